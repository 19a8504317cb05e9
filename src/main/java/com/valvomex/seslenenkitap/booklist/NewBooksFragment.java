/*
 * New-books tab that shows a web page instead of a book list. onCreateView inflates its own web
 * layout without calling the base version. onViewCreated runs the base subscriptions, then loads
 * the page with JavaScript enabled. A swipe refresh reloads the page when a network is available.
 */
package com.valvomex.seslenenkitap.booklist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.AppUtils;
import app.dialog.AlertDialogs;

import com.valvomex.seslenenkitap.BaseActivity;
import com.valvomex.seslenenkitap.R;
import com.valvomex.seslenenkitap.adapter.BookListAdapter;
import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.service.AppPreferences;

import java.util.List;

public final class NewBooksFragment extends BaseBookListFragment {
    private WebView webView;
    public static NewBooksFragment newInstance() {
        return new NewBooksFragment();
    }

    @Override
    public final List<Book> loadBooks() {
        // The shared list is returned as is, so it may be null and is neither filtered nor sorted.
        return AppPreferences.NewBookList;
    }

    /**
     * Method that corresponds to text that is displayed on TabLayout
     **/
    @Override
    public final String getTitle() {
        return BaseActivity.newTab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_tab, container, false);

        books = loadBooks();
        // The adapter is built but attached to no view; it gives the base class's filterBooks and
        // setBooks an adapter to act on.
        adapter = new BookListAdapter(getContext(), books, shouldHideEmptyText());
        return rootView;
    }

    @Override
    public void onRefresh() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            // A fresh WebViewClient keeps the page loading inside this WebView.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl("https://books.example/storytel-android");
        } else {
            AlertDialogs.showLongToast(getContext(), getContext().getString(R.string.no_internet_connection));
            stopRefreshing();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.webview_new_tab);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://books.example/storytel-android");
    }

    @Override
    public final boolean shouldHideEmptyText() {
        // The empty-list message stays hidden because this tab never shows the list.
        return true;
    }
}
