/*
 * Checks the order Book.sort produces. Books whose chapter file is on disk come first, then paid
 * books before free ones, then newer purchase dates first, and a date that cannot be read goes
 * last.
 */
package com.valvomex.seslenenkitap.dto;

import static org.junit.Assert.*;

import com.valvomex.seslenenkitap.DetailActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class BookTest {

    /**
     * Each book has one 10-byte chapter whose id names its file, so a 10-byte "<id>.ses" file in
     * the audio directory marks that book as downloaded.
     */
    private static Book book(String name, boolean free, String purchased, String chapterId) {
        Book book = new Book();
        book.setName(name);
        book.setIsFree(free);
        book.setPurchaseDateCustomFormat(purchased);
        Chapter chapter = new Chapter();
        chapter.setId(chapterId);
        chapter.setFileSizeAsByte(10);
        book.setChapters(new ArrayList<>(Arrays.asList(chapter)));
        return book;
    }

    @Test
    public void sortPutsDownloadedFirstThenPaidBeforeFreeThenNewestPurchase() throws Exception {
        // The activity is only created to give Book.sort a context whose preferences have an audio
        // directory.
        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class).create().get();
        Files.write(new File(screen.getPreferences().GetAudioDir() + "d.ses").toPath(), new byte[10]);
        // Purchase dates read as year.day.month: 2024.20.01 is 20 January and 2024.01.06 is 1
        // June. The free June book is newest but sorts last, behind both paid books, while the
        // oldest, downloaded book sorts first.
        List<Book> books = new ArrayList<>(Arrays.asList(
                book("free, newest", true, "2024.01.06 09:00", "a"),
                book("paid, 20 January", false, "2024.20.01 14:00", "b"),
                book("paid, 5 March", false, "2024.05.03 10:00", "c"),
                book("free, downloaded, oldest", true, "2023.01.01 08:00", "d")));
        assertEquals(Arrays.asList("free, downloaded, oldest", "paid, 5 March", "paid, 20 January", "free, newest"), sorted(screen, books));

        // A date that cannot be read sorts after the others.
        assertEquals(Arrays.asList("new", "old", "unread"), sorted(screen, Arrays.asList(
                book("old", false, "2023.01.01 08:00", "e"), book("unread", false, "?", "f"), book("new", false, "2024.01.01 08:00", "g"))));
    }

    private static List<String> sorted(DetailActivity screen, List<Book> books) {
        // Book.sort reorders the list in place, and the names are read back afterwards.
        Book.sort(screen, books);
        List<String> order = new ArrayList<>();
        for (Book book : books)
            order.add(book.getName());
        return order;
    }
}
