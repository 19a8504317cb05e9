/*
 * Exercises DTOBase.readFromJSon, which fills an object from a JSON reply by matching keys to
 * members. It covers three cases: a typed reply with nested book and chapter lists, a bare DTOBase
 * whose numeric values arrive as strings, and a subclass whose only setter takes a List. The
 * asserts show that the string 'null' is read as a Java null and that quoted numbers are parsed
 * into int and long fields.
 */
package com.valvomex.utility.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.dto.Chapter;
import com.valvomex.seslenenkitap.dto.GetBookListResult;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DTOBaseTest {

    @Test
    public void fillsBooksAndChaptersFromAReply() throws Exception {
        GetBookListResult result = new GetBookListResult();
        // org.json accepts single-quoted strings, so the reply needs no escaping.
        result.readFromJSon(new JSONObject("{'__type':'GetBookListResult:#Service','ResponseCode':0,"
                + "'ErrorMessage':null,'MemberBooks':[{'BookId':7,'Author':'Yazar','IsFree':true,'SampleURL':'null',"
                + "'Chapters':[{'Id':'71','Name':'Bir','FileSizeAsByte':2048},{'Id':'72','Name':'İki'}]}]}"));

        // The reply's ResponseCode of 0 is expected to equal the rcSuccess constant.
        assertEquals(GetBookListResult.rcSuccess, result.getResponseCode());
        assertNull(result.getErrorMessage());
        assertEquals(1, result.getMemberBooks().size());
        Book book = result.getMemberBooks().get(0);
        assertEquals(Integer.valueOf(7), book.getBookId());
        assertEquals("Yazar", book.getAuthor());
        assertTrue(book.getIsFree());
        // SampleURL holds the text 'null', which must come back as a real null rather than the
        // four-letter string.
        assertNull(book.getSampleURL());
        assertEquals(2, book.getChapters().size());
        assertEquals("İki", book.getChapters().get(1).getName());
        // FileSizeAsByte is given only for the first chapter, the one checked here.
        assertEquals(Integer.valueOf(2048), book.getChapters().get(0).getFileSizeAsByte());
    }

    /** A reply type whose setter takes a List. */
    public static class Shelf extends DTOBase {
        /**
         * Package-private so the test can read it directly; the test checks that readFromJSon
         * fills it through setChapters.
         */
        List<Chapter> chapters;
        public void setChapters(List<Chapter> chapters) { this.chapters = chapters; }
    }

    @Test
    public void fillsPrimitiveAndListSetters() throws Exception {
        DTOBase info = new DTOBase();
        info.readFromJSon(new JSONObject("{'__type':'MemberInfo:#Service','LoginCount':3,'OrderCount':2,"
                + "'MembershipDateLong':'1700000000000','OrderPartnerCode':'7'}"));
        // The values are read reflectively by field name, which matches the JSON key.
        assertEquals(3, (int) ReflectionHelpers.getField(info, "LoginCount"));
        assertEquals(2, (int) ReflectionHelpers.getField(info, "OrderCount"));
        // The value is quoted in the JSON but expected as a long, so string values are parsed to
        // the field's numeric type.
        assertEquals(1700000000000L, (long) ReflectionHelpers.getField(info, "MembershipDateLong"));
        assertEquals(7, (int) ReflectionHelpers.getField(info, "OrderPartnerCode"));

        Shelf shelf = new Shelf();
        shelf.readFromJSon(new JSONObject("{'Chapters':[{'Id':'71','Name':'Bir'}]}"));
        assertEquals("Bir", shelf.chapters.get(0).getName());
    }
}
