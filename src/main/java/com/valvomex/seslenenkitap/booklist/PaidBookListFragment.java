/*
 * Paid-books tab, the counterpart of the free tab. loadBooks picks the books whose free flag is
 * false from the shared AppPreferences.MemberBookList. onRefresh, once a network and stored
 * credentials are present, requests an updated list with this fragment as the listener.
 * OnServiceResult stores the result, moves books with downloaded audio to the front of the shared
 * list, shows the paid ones and tells tab 1 to reload.
 */
package com.valvomex.seslenenkitap.booklist;

import android.text.TextUtils;

import app.AppUtils;
import app.dialog.AlertDialogs;

import com.valvomex.seslenenkitap.BaseActivity;
import com.valvomex.seslenenkitap.R;
import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.dto.GetBookListResult;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.seslenenkitap.service.SeslenenKitapService;
import com.valvomex.utility.service.DTOBase;
import com.valvomex.utility.service.IServiceResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PaidBookListFragment extends BaseBookListFragment implements IServiceResultListener {

    public static PaidBookListFragment newInstance() {
        return new PaidBookListFragment();
    }

    @Override
    public void OnServiceResult(final String serviceName, DTOBase result, boolean isSuccess) {
        // The spinner stops on every callback, whatever the outcome, before the result is
        // inspected.
        stopRefreshing();

        if (!TextUtils.isEmpty(serviceName) && serviceName.equalsIgnoreCase("GetBookList") && isSuccess) {
            GetBookListResult theResult = (GetBookListResult) result;
            if (theResult.getResponseCode().equals(GetBookListResult.rcSuccess)) {
                preferences.BindBookListDataFromService(theResult);
                // Books with downloaded audio sort first. Collections.sort is stable, so books on
                // the same side keep their order. The sort reorders the shared list that all tabs
                // read.
                Collections.sort(AppPreferences.MemberBookList, new Comparator<Book>() {
                    @Override
                    public int compare(Book book1, Book book2) {
                        if (book1.IsAudioDownloaded(preferences) && !book2.IsAudioDownloaded(preferences))
                            return -1; // Less than
                        if (!book1.IsAudioDownloaded(preferences) && book2.IsAudioDownloaded(preferences))
                            return 1; // Greater than
                        return 0; // Equal
                    }
                });

                /**
                 * set or reset paid books
                 */
                List<Book> idlePaidList = new ArrayList<>();
                try {
                    for (Book book : AppPreferences.MemberBookList) {
                        // Unlike in loadBooks, a book here also needs a non-null id.
                        if (null != book && null != book.getBookId() && null != book.getIsFree() && !book.getIsFree())
                            idlePaidList.add(book);
                    }
                } catch (Exception error) {
                    // On an error the partial list is dropped, so the finally block leaves the
                    // current display unchanged; an empty result does the same.
                    idlePaidList.clear();
                    error.printStackTrace();
                } finally {
                    if (!idlePaidList.isEmpty()) {
                        setBooks(idlePaidList);
                        // Tab 1 rebuilds its list through loadBooks from the updated shared data.
                        selectTab(1);
                    }
                }
            }
        }
    }
    @Override
    public final List<Book> loadBooks() {
        List<Book> paidBooks = new ArrayList<>();
        /* Association with preferences class and getting info from there */
        if (null != AppPreferences.MemberBookList && !AppPreferences.MemberBookList.isEmpty()) {
            for (Book book : AppPreferences.MemberBookList) {
                // A book with a null free flag is left out here, just as in the free tab.
                if (null != book && null != book.getIsFree() && !book.getIsFree()) paidBooks.add(book);
            }
            Book.sort(getContext(), paidBooks);
        }
        return paidBooks;
    }

    @Override
    public final String getTitle() {
        return BaseActivity.myTab;
    }

    @Override
    public void onRefresh() {
        // With no network a toast gives the reason, and the spinner stops here because no service
        // callback will come.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            AlertDialogs.showLongToast(getContext(), getContext().getString(R.string.no_internet_connection));
            stopRefreshing();
            return;
        }

        // No request is sent without stored credentials, and the spinner stops.
        if (TextUtils.isEmpty(AppPreferences.CurrentUserEmail) || TextUtils.isEmpty(AppPreferences.CurrentUserPassword)) {
            stopRefreshing();
            return;
        }

        SeslenenKitapService service = new SeslenenKitapService(getContext(), this);

        service.GetUpdatedBookList(AppPreferences.CurrentUserEmail, AppPreferences.CurrentUserPassword, false);
    }
}
