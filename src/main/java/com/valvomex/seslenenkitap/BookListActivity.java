/*
 * Runs the main book list screen: a tabbed pager of three book list fragments, a search box that
 * filters the visible list, and a menu for login or logout, help, exit and reset. onCreate loads
 * the stored login and book lists, builds the pager, asks the service for member info and, five
 * seconds later, checks the storage permission. onResume picks the tab from the static flags and
 * the stored lists, then listens for local broadcasts that open a shop book's detail screen.
 * Static fields carry tab and login state across instances and other screens. Storage permission
 * goes from a dialog to a system request to onRequestPermissionsResult, which asks again or sends
 * the user to the app settings.
 */
package com.valvomex.seslenenkitap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import app.ActivityLauncher;
import audio.player.AudioFocus;
import app.dialog.Action;
import app.dialog.AlertDialogs;
import app.error.LicenseException;
import app.prefs.PreferenceStore;
import app.services.PermissionRequester;
import app.services.PermissionResultListener;
import app.services.ServiceHost;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;
import com.valvomex.seslenenkitap.booklist.BaseBookListFragment;
import com.valvomex.seslenenkitap.booklist.FreeBookListFragment;
import com.valvomex.seslenenkitap.booklist.NewBooksFragment;
import com.valvomex.seslenenkitap.booklist.PaidBookListFragment;
import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.service.AppGlobal;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.seslenenkitap.service.OneSignalOperations;
import com.valvomex.seslenenkitap.service.SeslenenKitapService;
import com.valvomex.utility.service.BaseService;
import com.valvomex.utility.service.DTOBase;
import com.valvomex.utility.service.IServiceResultListener;
import com.valvomex.utility.service.ServiceAsyncTask;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class BookListActivity extends AppCompatActivity implements ServiceHost, IServiceResultListener, PermissionRequester, SearchView.OnQueryTextListener {

    public  static String pendingText;
    public  static String pendingValue;
    public  static boolean loginPending = false;
    /**
     * When true, onCreate and onResume skip choosing a tab from the member book list and use the
     * fallback choice instead.
     */
    public  static boolean shopOnly = false;
    /**
     * Pager index the user last selected, or -1 for none; it is written by PageChangeListener and
     * reset to -1 on logout.
     */
    public  static int selectedTab = -1;
    /**
     * Read only when selectedTab is 1, and set back to false at the end of every onResume.
     */
    public  static boolean resumedFromTab = false;
    public  static boolean reloadPending;
    private Context context;
    private SeslenenKitapService service;
    private ViewPager viewPager;
    private BookListPagerAdapter pagerAdapter;
    /**
     * Set true only at the end of setupPager, so page events fired while the adapter is being
     * attached do not change selectedTab or open the login screen.
     */
    private boolean pagerReady = false;
    @SuppressWarnings("FieldCanBeLocal")
    private int requestCount;
    /**
     * Static, so it is replaced on each onCreate and shared with every instance; getPreferences
     * returns it.
     */
    private static AppPreferences appPreferences;
    /**
     * Stored by requestPermission, replacing any earlier callback, and called only when a grant
     * arrives for MY_PERMISSION_REQUESTS.
     */
    private static PermissionResultListener permissionCallback;

    /**
     * The menu's close item goes through the same confirmation dialog as the back button.
     */
    private void closeApp() {
        confirmExit();
    }

    /**
     * A book counts as paid only when its free flag is present and false; null lists, null books
     * and null flags all count as not paid. Example: a list holding one free book, one null and
     * one book with a null flag gives false.
     */
    private boolean hasPaidBooks() {
        if(AppPreferences.MemberBookList != null) {
            for (Book book : AppPreferences.MemberBookList) {
                if (book != null && book.getIsFree() != null && !book.getIsFree())
                    return true;
            }
        }
        return false;
    }

    /**
     * Runs only after the exit dialog is confirmed. It cancels any running service task, then
     * saves the playback position before the player is paused, cleaned up and cleared, and stops
     * audio focus.
     */
    private void exitApp() {
        if (service.task != null) {
            if (!service.task.isCancelled()) {
                service.task.cancel(true);
            }
        }
        if (PlayerActivity.player != null) {
            PlayerActivity.saveCurrentPositionAsync();
            PlayerActivity.player.Pause();
            PlayerActivity.player.cleanup();
            PlayerActivity.player = null;
            AudioFocus.StopAudioFocus();
        }

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(AudioNotification.notificationId);
        // The playback notification is cancelled just above, before the process is killed; finish
        // runs only if killing the process throws.
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    @Override
    public void OnServiceResult(String methodName, DTOBase result, boolean status) {
        // Only a successful MemberInfo result for a signed-in member (id above zero) updates the
        // push tags. The method name is compared without regard to case, and all other results are
        // ignored.
        if (!TextUtils.isEmpty(methodName) && methodName.equalsIgnoreCase("MemberInfo") && status && AppPreferences.CurrentUserMemberId > 0) {
            OneSignalOperations opr = new OneSignalOperations(this);
            opr.storeUpdateTags();
        }
    }

    @Override
    public void requestPermission(PermissionResultListener callback) {
        Log.d("requestPemission", "BookListActivity requestForStorage");
        permissionCallback = callback;
        showPermissionDialog(null);
    }

    /**
     * The two codes keep the two prompt paths apart: the first comes from requestPermission, where
     * a grant calls the callback and a denial shows the same dialog again; the second comes from
     * the startup rationale, where a grant is only logged and a denial shows the rationale again.
     */
    private static final int MY_PERMISSION_REQUESTS = 202;
    private static final int MY_PERMISSION_REQUESTS_AGAIN = 203;

    protected void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                MY_PERMISSION_REQUESTS);
    }

    protected void requestStoragePermissionAgain() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                MY_PERMISSION_REQUESTS_AGAIN);
    }

    @Override
    public BaseService getService() {
        return service;
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored login and book list are read before the pager is built, so the fragments and
        // the first tab choice see MemberBookList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        requestCount = 0;
        context = this;
        appPreferences = new AppPreferences(this);
        boolean hasLocalUser = appPreferences.ReadLoginInfoFromLocal();

        AppGlobal.Init();
        appPreferences.ReadBookListFromLocal();
        service  = new SeslenenKitapService(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        setupPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // With a non-empty member list, a stored local user opens on page 0 and a guest on page 2;
        // otherwise the pager stays on its first page.
        if (AppPreferences.MemberBookList != null && AppPreferences.MemberBookList.size() > 0 && !shopOnly)
            viewPager.setCurrentItem(hasLocalUser ? 0 : 2);

        // Asked on every create; OnServiceResult reacts when a MemberInfo result succeeds.
        service.MemberInfo(AppPreferences.CurrentUserEmail);

        // After 5000 ms the storage rationale is shown, but only on API 23 and later and only
        // while the permission is not granted; its button uses the AGAIN request code.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        showStorageRationale(null);
                    }
                },
                5000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search));
        // The label reflects the login state at the moment the menu is built: logout for a
        // non-zero member id, login otherwise.
        int index = AppPreferences.CurrentUserMemberId != 0 ? R.string.logout_menu : R.string.login_menu;
        menu.findItem(R.id.login_logout).setTitle(getResources().getString(index));
        menu.findItem(R.id.close_app).setTitle(getResources().getString(R.string.close_app));
        menu.findItem(R.id.reset_app).setTitle(getResources().getString(R.string.reset_app));
        menu.findItem(R.id.help).setTitle(getResources().getString(R.string.help));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.login_logout:
                if (AppPreferences.CurrentUserMemberId != 0)
                    confirmLogout();
                else
                    ActivityLauncher.launch(this, LoginActivity.class, new Serializable[]{"fromMenu"}, true, ActivityLauncher.Transition.NONE);
                break;
            case R.id.help:
                final Intent urlIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://uye.store.example/Iletisim"));
                startActivity(urlIntent);
                break;
            case R.id.close_app:
                closeApp();
                break;
            case R.id.reset_app:
                showResetDialog(true);
                break;
        }

        // Every item, handled or not, also goes to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so book id broadcasts are handled only
        // between resume and pause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        int pagerIndex;
        if (viewPager != null && pagerAdapter != null) {
            pagerIndex = viewPager.getCurrentItem();
            BaseBookListFragment fragment = pagerAdapter.getItem(pagerIndex);
            if (fragment != null)
                fragment.filterBooks(newText);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.i("onRequestResult", "requestCount : "+requestCount);
        requestCount ++;
        // Counts every permission result since onCreate; the third and later denials are ignored,
        // which stops the deny, explain and ask again loop after two rounds (results 1 and 2 are
        // handled, a denial as result 3 returns here). A grant is always handled.
        if(requestCount > 2 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) return;
        if (requestCode == MY_PERMISSION_REQUESTS) {
            // Below API 23 the rationale flag stays true, so a denial there always shows the
            // explanation dialog again. On 23 and later a false flag means the system will not
            // prompt again, so the dialog offers the settings page instead.
            if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.d("requestPemission", "(((((((((( NOT Accepted )))))))))");
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    builder = new AlertDialog.Builder(this, R.style.DefaultDialog);
                else
                    builder = new AlertDialog.Builder(this);

                boolean rationablePermission = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    rationablePermission = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                //noinspection PointlessBooleanExpression,ConstantConditions
                if(!rationablePermission){
                    builder.setTitle(R.string.permission_WRITE_EXTERNAL_STORAGE_Never_Title);
                    builder.setMessage(R.string.permission_WRITE_EXTERNAL_STORAGE_Never);
                    builder.setPositiveButton(R.string.permission_WRITE_EXTERNAL_STORAGE_Never_Button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's own details page in system settings, where the user
                            // can grant the permission by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    // Not cancelable, so the dialog is left only through its button.
                    builder.setCancelable(false);
                    builder.show();
                }else{
                    // The styled builder made above is reused to show the explanation dialog
                    // again, whose button asks once more with the first request code.
                    showPermissionDialog(builder);
                }
            }else{
                Log.d("onRequestResult", "Granted");
                // The callback gets the raw request code and arrays; it is not called on denial.
                permissionCallback.onPermissionResult(requestCode, permissions, grantResults);
            }
        }else if (requestCode == MY_PERMISSION_REQUESTS_AGAIN) {
            if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.d("requestPemission", "(((((((((( NOT Accepted )))))))))");
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    builder = new AlertDialog.Builder(this, R.style.DefaultDialog);
                else
                    builder = new AlertDialog.Builder(this);

                boolean rationablePermission = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    rationablePermission = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                //noinspection PointlessBooleanExpression,ConstantConditions
                if(!rationablePermission){
                    builder.setTitle(R.string.permission_WRITE_EXTERNAL_STORAGE_Never_Title);
                    builder.setMessage(R.string.permission_WRITE_EXTERNAL_STORAGE_Never);
                    builder.setPositiveButton(R.string.permission_WRITE_EXTERNAL_STORAGE_Never_Button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }else{
                    showStorageRationale(builder);
                }
            }else{
                Log.d("requestPemission", "(((((((((( Accepted )))))))))");
            }
        }
    }

    @Override
    protected void onResume() {
        // A missing ShopBookList extra is treated as "NO", so the member list rules below apply.
        Bundle extras = getIntent().getExtras();
        String shopBookList = null;
        if(extras != null) {
            shopBookList = extras.getString("ShopBookList");
        }
        if(shopBookList == null){
            shopBookList = "NO";
        }

        if(AppPreferences.MemberBookList == null || AppPreferences.MemberBookList.isEmpty()){
            viewPager.setCurrentItem(3);
        }


        // Trace with a non-empty list, shopOnly false and no extra: selectedTab 0 gives page 0;
        // selectedTab 1 gives page 1 if resumedFromTab is set, else page 0 when there are paid
        // books and page 2 when not; any other value gives page 2 without paid books and leaves
        // the page as it is with them. Example: selectedTab -1 and only free books gives page 2.
        if (AppPreferences.MemberBookList != null && AppPreferences.MemberBookList.size() > 0 && !shopOnly && shopBookList.equals("NO")){
            if (selectedTab == 0) {
                viewPager.setCurrentItem(0);
            } else if (selectedTab == 1) {
                if (resumedFromTab)
                    viewPager.setCurrentItem(1);
                else {
                    if (hasPaidBooks())
                        viewPager.setCurrentItem(0);
                    else
                        viewPager.setCurrentItem(2);
                }
            } else {
                if (!hasPaidBooks())
                    viewPager.setCurrentItem(2);
            }
        }else{
            // Covers an empty list, shopOnly or any extra other than "NO": page 2 if that was last
            // selected, otherwise page 0.
            if(selectedTab == 2){
                viewPager.setCurrentItem(2);
            }else{
                viewPager.setCurrentItem(0);
            }
        }

        // loginPending is cleared only once an email is known, so it survives resumes while no
        // user is signed in.
        if (loginPending && AppPreferences.CurrentUserEmail != null && !AppPreferences.CurrentUserEmail.equals("")) {
            loginPending = false;
        } else {
            if ((AppPreferences.ShopBookList != null ? AppPreferences.ShopBookList.size() : 0) > 0) {
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("sendingBookId"));
        // A pending notification book id is above -1. openBookDetail clears it only once the shop
        // list is loaded, so until then the id stays pending for a later resume.
        if (AppPreferences.NotificationBookId > -1) {
            openBookDetail(AppPreferences.NotificationBookId);
        }
        boolean isOrderPayment = false;
        // getExtras returns null when the intent has no extras, and the catch then keeps
        // isOrderPayment false.
        try {
            isOrderPayment = getIntent().getExtras().getBoolean("KEY_IS_ORDER ");
            if (isOrderPayment) {
                viewPager.setCurrentItem(0);
            }
        } catch (Exception exc) {
        }
        // While a book is playing, the list on the current page is refreshed so it shows the
        // latest state.
        if(AppPreferences.PlayingBook!=null){
            pagerAdapter.refreshPage(viewPager.getCurrentItem());
        }

        resumedFromTab = false;
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((SeslenenKitapApplication) getApplication()).onActivityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public ServiceAsyncTask getAsyncTask() {
        return null;
    }

    public void confirmExit() {
        // exitApp runs only from the dialog's action.
        AlertDialogs.showMessage(context, getResources().getString(R.string.exsit), new Action() {
            @Override
            public void Do() {
                exitApp();
            }
        });
    }

    public BookListPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public void confirmLogout() {
        // On confirmation it clears the tab choice, the stored login and the member list, stops
        // the service task and releases the player, then opens the login screen and logs out of
        // the Facebook login session. If ClearLocalLoginInfo throws, the member list is not set to
        // null.
        AlertDialogs.showMessage(this, getString(R.string.list_message_logout), new Action() {
            @Override
            public void Do() {
                selectedTab = -1;
                try {
                    appPreferences.ClearLocalLoginInfo();
                    AppPreferences.MemberBookList = null;
                } catch (LicenseException e) {
                    e.printStackTrace();
                }
                if (service.task != null) {
                    if (!service.task.isCancelled()) {
                        service.task.cancel(true);
                    }
                }
                if (PlayerActivity.player != null) {
                    PlayerActivity.saveCurrentPositionAsync();
                    PlayerActivity.player.cleanup();
                    PlayerActivity.player = null;
                }
                ActivityLauncher.launch(BookListActivity.this, LoginActivity.class, new Serializable[]{"fromLogout"}, true, ActivityLauncher.Transition.NONE);
                LoginManager.getInstance().logOut();
            }
        });
    }

    /**
     * Keeps the fragments that setupPager creates once and returns those same instances, in the
     * order they were added, rather than making new ones.
     */
    public static final class BookListPagerAdapter extends FragmentPagerAdapter {
        private final List<BaseBookListFragment> pages = new ArrayList<>();
        BookListPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        public void refreshPage(int pageIndex){
            // pageIndex must be below getCount, or List.get throws IndexOutOfBoundsException.
            if(pages!=null)
                pages.get(pageIndex).refreshList();
        }

        @Override
        public int getCount() { return pages.size(); }

        @Override
        public CharSequence getPageTitle(int page) {
            // Each tab's title comes from its own fragment.
            return getItem(page).getTitle();
        }

        @Override
        public BaseBookListFragment getItem(int index) {
            return pages.get(index);
        }

        public void addFragment(BaseBookListFragment fragment) {
            pages.add(fragment);
        }
    }

    public final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override public void onPageScrolled(int i, float v, int i2) { }
        @Override public void onPageScrollStateChanged(int i) { }

        /**
         * The index argument is ignored and the current item is read instead. Pages 0 and 1, the
         * paid and free lists, need a signed-in email, otherwise the login screen opens tagged
         * "fromTabs"; page 2 is open to guests.
         */
        @Override public void onPageSelected(int i) {
            if (pagerReady) {
                int pagerIndex = viewPager.getCurrentItem();
                selectedTab = pagerIndex;
                viewPager.setCurrentItem(pagerIndex);
                if(pagerIndex < 2){
                    if (TextUtils.isEmpty(AppPreferences.CurrentUserEmail)) {
                            ActivityLauncher.launch((Activity) context, LoginActivity.class, new Serializable[]{"fromTabs"}, false, ActivityLauncher.Transition.NONE);
                    }
                }
            }
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id arrives as a string extra; a missing or non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            int bookId = Integer.parseInt(intent.getStringExtra("bookId"));
            openBookDetail(bookId);
        }
    };

    /**
     * Called with null from the delayed startup runnable, and with the styled builder after a
     * denial on the AGAIN path. It acts only on API 23 and later and only while the permission is
     * missing; exceptions from show are swallowed.
     */
    private void showStorageRationale(AlertDialog.Builder builder){
        if(builder == null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder = new AlertDialog.Builder(this, R.style.DefaultDialog);
            else
                builder = new AlertDialog.Builder(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if(!permissionCheck){
                builder.setTitle(R.string.permission_WRITE_EXTERNAL_STORAGE_Title);
                builder.setMessage(R.string.permission_WRITE_EXTERNAL_STORAGE);
                builder.setPositiveButton(R.string.permission_WRITE_EXTERNAL_STORAGE_Button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestStoragePermissionAgain();
                    }
                });
                builder.setCancelable(false);
                try {
                    builder.show();
                }catch (Exception e){

                }
            }
        }
    }

    private void openBookDetail(int bookId) {
        // Returns early while the shop list is missing or not loaded, which leaves
        // NotificationBookId pending for a later call.
        if (AppPreferences.ShopBookList == null || !AppPreferences.isShopBooksLoaded)
            return;

        // The pending id is cleared before the search, so an id with no matching shop book is
        // dropped and opens nothing.
        AppPreferences.NotificationBookId = -1;
        Log.i("ShopBookList", "Size: " + AppPreferences.ShopBookList.size());
        Book selectedBook = null;
        // A linear search takes the first book whose id matches.
        for (Book bookObj : AppPreferences.ShopBookList) {
            if (bookObj.getBookId() == bookId) {
                selectedBook = bookObj;
                break;
            }
        }
        if (selectedBook != null) {
            Intent detailIntent = new Intent(getApplicationContext(), DetailActivity.class);
            // The matched Book is passed to DetailActivity under the "param1" extra.
            detailIntent.putExtra("param1", selectedBook);
            startActivity(detailIntent);
        }
    }

    @Override
    public PreferenceStore getPreferences() {
        return appPreferences;
    }

    /**
     * Shows the same text as the startup rationale but with no permission check, and its button
     * asks with the first request code, whose grant reaches permissionCallback.
     */
    private void showPermissionDialog(AlertDialog.Builder builder){
        if(builder == null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder = new AlertDialog.Builder(this, R.style.DefaultDialog);
            else
                builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.permission_WRITE_EXTERNAL_STORAGE_Title);
        builder.setMessage(R.string.permission_WRITE_EXTERNAL_STORAGE);
        builder.setPositiveButton(R.string.permission_WRITE_EXTERNAL_STORAGE_Button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestStoragePermission();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void setupPager(ViewPager viewPager) {
        pagerAdapter = new BookListPagerAdapter(getSupportFragmentManager());
        // The order of adding sets the indices used throughout the activity: 0 paid, 1 free, 2
        // new.
        pagerAdapter.addFragment(PaidBookListFragment.newInstance());
        pagerAdapter.addFragment(FreeBookListFragment.newInstance());
        pagerAdapter.addFragment(NewBooksFragment.newInstance());
        viewPager.setAdapter(pagerAdapter);
        // With three pages the limit is 2, so every page's fragment stays loaded; filtering and
        // refreshPage then always act on live fragments.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        pagerReady = true;
    }

    /**
     * Only called with true in this activity.
     */
    private void showResetDialog(final boolean resetApp){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.reset_app);
        builder.content(resetApp ?R.string.reset_app_message : R.string.reset_settings_message);
        builder.positiveText(R.string.permission_yes);
        builder.negativeText(R.string.no);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // true deletes the whole SeslenenKitap folder on external storage; false deletes
                // only its Data subfolder. Either way the app then restarts at LaunchActivity and
                // this activity finishes.
                String path = resetApp ? Environment.getExternalStorageDirectory() + "/SeslenenKitap" :
                        Environment.getExternalStorageDirectory() + "/SeslenenKitap/Data";
                File dir = new File(path);
                deleteRecursively(dir);
                startActivity(new Intent(BookListActivity.this, LaunchActivity.class));
                finish();
            }
        });
        builder.show();
    }

    /**
     * Children are deleted before their parent, because File.delete cannot remove a directory that
     * still has entries. The boolean each delete returns is not checked. A folder that cannot be
     * listed (listFiles gives null) keeps its entries.
     */
    void deleteRecursively(File fileOrDirectory){
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null)
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        fileOrDirectory.delete();
    }
}
