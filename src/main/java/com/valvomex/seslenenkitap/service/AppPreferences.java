/*
 * Keeps the signed-in user's session and the book, bookmark and last-play lists in static fields
 * shared across the app, and persists them through shared preferences and serialized files under a
 * data folder on external storage. Preference flags record which files have been written, and each
 * read method checks its flag before touching the file, so a read before the matching save gives
 * false, an empty list or null. Login details are encrypted with the default key on save and
 * decrypted on read. BindBookListDataFromService merges a service result with the saved list,
 * keeping local playback and download state, then writes it back.
 */
package com.valvomex.seslenenkitap.service;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import base.core.app.ObjectFileUtil;
import app.error.LicenseException;
import app.prefs.PreferenceStore;
import app.crypto.CryptoUtil;

import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.dto.Bookmark;
import com.valvomex.seslenenkitap.dto.Chapter;
import com.valvomex.seslenenkitap.dto.GetBookListResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AppPreferences extends PreferenceStore {

	/**
	 * Static state shared by every instance and the rest of the app; the login methods below set
	 * only the email, password, member key, member id and HaveAddress.
	 */
	public static String CurrentUserEmail = "";
	public static String CurrentUserPassword = "";
	public static String CurrentUserMemberKey = "";
	public static String CurrentUserMembershipDate = "";
	public static String CurrentUserMembershipDateLong = "";
	public static String CurrentUserLoginCount = "";
	public static String CurrentUserOrderCount = "";
	public static String CurrentUserFirstOrderDate = "";
	public static String CurrentUserFirstOrderDateLong = "";
	public static String CurrentUserLastOrderDate = "";
	public static String CurrentUserLastOrderDateLong = "";
	public static String CurrentUserMembershipPartnerCode = "";
	public static String CurrentUserOrderPartnerCode = "";
	public static String LastUsedEmail = "";
	public static int CurrentUserMemberId;
	public static Boolean HaveAddress = false;
	/**
	 * Format pattern for the per-book achieved flag key; %s takes the book id, so book 42 gives
	 * KEY_IS_ACHIEVED_EVENT_SENT_WITH_BOOK_ID_42.
	 */
	public static String KEY_IS_ACHIEVED_EVENT_SENT_WITH_BOOK_ID = "KEY_IS_ACHIEVED_EVENT_SENT_WITH_BOOK_ID_%s";

	public static ArrayList<Book> ShopBookList = new ArrayList<Book>();
	public static ArrayList<Book> MemberBookList;
	public static ArrayList<Book> NewBookList;
	public static ArrayList<Bookmark> BookmarkList = new ArrayList<Bookmark>();
	public static Book PlayingBook = null;
	public static int NotificationBookId = -1;
	public static boolean isShopBooksLoaded = false;

	/**
	 * Preference key under which saveEmailToLocal stores the last email as plain text.
	 */
	String LastEmail = "lastEmail";

	public AppPreferences(Context context) {
		super(context);
	}

	/**
	 * The first call stores the default external-storage path, so later calls return the saved
	 * path. mkdir creates only the last folder level, and each call re-creates the folder and its
	 * .nomedia marker if they are missing.
	 */
	public String GetDataDirectory() {
		String path = appSharedPrefs.getString("SKDataDirectory", "");

		if (path.equals("")) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SeslenenKitap/";
			prefsEditor.putString("SKDataDirectory", path);
			prefsEditor.commit();
		}
		File dir = new File(path);
		if(!(dir.exists() && dir.isDirectory()))
			dir.mkdir();
		// Keeps media scanners out of the app's folder.
		File f = new File(path+".nomedia");
		if(!f.exists())
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		return path;
	}

	/**
	 * Each call goes through GetDataDirectory, so the base folder exists before the Data subfolder
	 * is made; the mkdir result is only logged.
	 */
	public String GetDataDir() {
		String path = GetDataDirectory() + "Data/";
		File dir = new File(path);
		if(!dir.exists() || !dir.isDirectory())
			Log.e("s", "s"+dir.mkdir());
		return path;
	}

	public String GetAudioDir() {
		String path = GetDataDirectory() + "Audio/";
		File dir = new File(path);
		if(!dir.exists() || !dir.isDirectory())
			dir.mkdir();
		return path;
	}

	public void SavePlayingBookId(String Id) {
		prefsEditor.putString("CurrentPlayingBookId", Id);
		prefsEditor.commit();
	}

	public String GetPlayingBookId() {
		return appSharedPrefs.getString("CurrentPlayingBookId", "");
	}

	/**
	 * The file and its flag are keyed by CurrentUserMemberId, so each member keeps a separate
	 * list; the flag is committed only when the write did not throw.
	 */
	public void SaveBookListToLocal() {
		try {
			ObjectFileUtil.writeObject(MemberBookList, GetDataDir() + "SeslenenKitapBookList_" + CurrentUserMemberId + ".dat");

			prefsEditor.putBoolean("IsLocalBookListExists_" + CurrentUserMemberId, true);
			prefsEditor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SaveBookmarkListToLocal() {
		ObjectFileUtil.writeObject(BookmarkList, GetDataDir() + "SeslenenKitapBookmarkList.dat");

		prefsEditor.putBoolean("IsLocalBookmarkListExists", true);
		prefsEditor.commit();
	}
	/**
	 * Stores a one-element list in a per-book file; a bookmark with book id 0, no chapter or a
	 * time of zero or less is only logged and not saved.
	 */
	public void SaveLastPlayTime(Bookmark lastPlayTime){
		ArrayList<Bookmark> bookmarkArrayList = new ArrayList<Bookmark>();

		if(lastPlayTime.getBookId() == 0 || lastPlayTime.getChapterId() == null || lastPlayTime.getTimeAsSecond() <= 0){

			Log.i("TAG","Bookmark could not save");
		}
		else{
			bookmarkArrayList.add(lastPlayTime);
			ObjectFileUtil.writeObject(bookmarkArrayList,GetDataDir()+"SeslenenKitapLastPlayList"+lastPlayTime.getBookId()+".dat");
			// The flag is one key for all books, so it says that some book has a saved position,
			// not that this one has.
			SaveLastPlayTime(true);
		}

	}
	public void SaveLastPlayTime(Boolean flag){
		prefsEditor.putBoolean("IsSaveLastPlayTimeExists",flag);
		prefsEditor.commit();
	}

	/**
	 * Reads the member id first; only a positive id leads to decrypting the stored credentials,
	 * and a decrypt failure or an id of 0 clears the email, password, key and id and returns
	 * false, leaving HaveAddress unchanged.
	 */
	public boolean ReadLoginInfoFromLocal() {

		CurrentUserMemberId = appSharedPrefs.getInt("CurrentUserMemberId", 0);
		LastUsedEmail = readEmailFromLocal();

		try {
			if (CurrentUserMemberId > 0) {
				CurrentUserEmail = CryptoUtil.decryptWithDefaultKey(appSharedPrefs.getString("CurrentUserEmail", ""));
				CurrentUserPassword = CryptoUtil.decryptWithDefaultKey(appSharedPrefs.getString("CurrentUserPassword", ""));
				CurrentUserMemberKey = CryptoUtil.decryptWithDefaultKey(appSharedPrefs.getString("CurrentUserMemberKey", ""));
				HaveAddress = appSharedPrefs.getBoolean("HaveAddress", false);
				return true;
			}
		} catch (LicenseException e) {
			e.printStackTrace();
		}
		CurrentUserMemberId = 0;
		CurrentUserEmail = "";
		CurrentUserPassword = "";
		CurrentUserMemberKey = "";
		return false;
	}

	/**
	 * Returns true whenever the file read gives a list. If a non-empty in-memory list exists, each
	 * read book first takes the download flag, progress and queue state of the first in-memory
	 * book with the same id, so a running download is not lost when the list is reloaded.
	 */
	public boolean ReadBookListFromLocal() {
		if (IsLocalBookListExists()) {
			ArrayList<Book> lst= (ArrayList<Book>) ObjectFileUtil.readObject(
					GetDataDir() + "SeslenenKitapBookList_" + CurrentUserMemberId + ".dat");
			if(lst != null && MemberBookList !=null && !MemberBookList.isEmpty()){
				// Carry the in-memory download state over to the books read from disk.
				for(Book book: lst){
					if(book != null) {
						for (Book f : MemberBookList) {
							if (f != null && f.getId().equals(book.getId())) {
								book.IsDownloadingAudio = f.IsDownloadingAudio;
								book.setDownloadProgress(f.getDownloadProgress());
								book.setQueued(f.isQueued());
								break;
							}
						}
					}
				}
				MemberBookList = lst;
				return true;
			}
			else if (lst!= null){
				MemberBookList = lst;
				return true;
			}
		}
		return false;
	}

	public boolean IsLocalBookListExists() {
		return appSharedPrefs.getBoolean("IsLocalBookListExists_" + CurrentUserMemberId, false);
	}

	/**
	 * Replaces BookmarkList with the whole file as a side effect and returns only the entries for
	 * bookId; entries for books 3, 5, 3 with bookId 3 give two bookmarks.
	 */
	public ArrayList<Bookmark> ReadBookmarkListFromLocal(int bookId) {
		ArrayList<Bookmark> retList = new ArrayList<Bookmark>();
		if (IsLocalBookmarkListExists()) {
			ArrayList<Bookmark> lst = (ArrayList<Bookmark>) ObjectFileUtil.readObject(GetDataDir() + "SeslenenKitapBookmarkList.dat");
			if (lst != null) {
				BookmarkList = lst;
				for (Bookmark b : lst) {
					if (b.getBookId().equals(bookId))
						retList.add(b);
				}
			}
		}
		return retList;
	}
	/**
	 * Returns null when no last-play flag is set or the book's file yields no entries; otherwise
	 * the first entry, the only one SaveLastPlayTime writes.
	 */
	public Bookmark ReadLastPlayTimeFromLocal(int bookId) {

		Bookmark bookmark = null;

		if (IsSaveLastPlayTimeExists()) {
			ArrayList<Bookmark> retList = new ArrayList<Bookmark>();
			ArrayList<Bookmark> lst = (ArrayList<Bookmark>) ObjectFileUtil.readObject(GetDataDir() + "SeslenenKitapLastPlayList"+bookId+".dat");
            if(lst != null && !lst.isEmpty()){
			 bookmark = lst.get(0);
			Log.i("Take Book Id",bookmark.getBookId()+"--"+bookmark.getChapterId()+"--"+bookmark.getTimeAsSecond());

            }
		}
		return bookmark;
	}

	public boolean IsLocalBookmarkListExists() {
		return appSharedPrefs.getBoolean("IsLocalBookmarkListExists", false);
	}
	public boolean IsSaveLastPlayTimeExists(){
		return appSharedPrefs.getBoolean("IsSaveLastPlayTimeExists", false);
	}

	/**
	 * The static fields are set before encryption, so if encryption throws they already hold the
	 * new values while nothing has been committed.
	 */
	public void SaveLoginInfoToLocal(String email, String password, String memberkey, int memberId, Boolean haveAddress) throws LicenseException {
		CurrentUserEmail = email;
		CurrentUserPassword = password;
		CurrentUserMemberKey = memberkey;
		CurrentUserMemberId = memberId;

		prefsEditor.putString("CurrentUserEmail", CryptoUtil.encryptWithDefaultKey(email));
		prefsEditor.putString("CurrentUserPassword",CryptoUtil.encryptWithDefaultKey(password));
		prefsEditor.putString("CurrentUserMemberKey", CryptoUtil.encryptWithDefaultKey(memberkey));
		prefsEditor.putInt("CurrentUserMemberId", memberId);
		prefsEditor.putBoolean("HaveAddress", haveAddress);
		prefsEditor.commit();
	}

	/**
	 * Writes encrypted empty strings and member id 0, so the next ReadLoginInfoFromLocal returns
	 * false.
	 */
	public void ClearLocalLoginInfo() throws LicenseException {
		SaveLoginInfoToLocal("", "", "", 0, false);
	}

	/**
	 * ReadBookListFromLocal runs first so MemberBookList holds the saved list with the current
	 * download state. Each service book matched by book id takes the last chapter, download state
	 * and each chapter's last position, matched by chapter id; unmatched books keep the service
	 * values. The service list then becomes MemberBookList and is saved.
	 */
	public void BindBookListDataFromService(GetBookListResult data) {
		ReadBookListFromLocal();
		Book lb = null;

		for (Book b : data.getMemberBooks()) {
			b.setLock(false);
			lb = null;

			if (MemberBookList != null) {
				for (Book fb : MemberBookList) {
					if (fb.getBookId().equals(b.getBookId())) {
						lb = fb;
						b.setLastPlayingChapterId(fb.getLastPlayingChapterId());
						b.IsDownloadingAudio = fb.IsDownloadingAudio;
						b.setDownloadProgress(fb.getDownloadProgress());
						b.setQueued(fb.isQueued());
						break;
					}
				}
			}
			if (lb != null) {
				for (Chapter c : b.getChapters()) {
					for (Chapter fc : lb.getChapters()) {
						if(fc.getId().equals(c.getId())){
						c.setLastPosition(fc.getLastPosition());
						break;}
					}

				}
			}
		}

		MemberBookList = data.getMemberBooks();

		SaveBookListToLocal();
	}

	public void SetAchievedEventSentWithBookId(int bookId) {
		prefsEditor.putBoolean(String.format(KEY_IS_ACHIEVED_EVENT_SENT_WITH_BOOK_ID, Integer.toString(bookId)), true);
		prefsEditor.commit();
	}

	public boolean IsAchievedEventSentWithBookId(int bookId) {
		return appSharedPrefs.getBoolean(String.format(KEY_IS_ACHIEVED_EVENT_SENT_WITH_BOOK_ID, Integer.toString(bookId)), false);
	}

	public void saveEmailToLocal(String email) {

		prefsEditor.putString(LastEmail, email);
		prefsEditor.commit();
		Log.d("email","email saved");
	}

	String readEmailFromLocal() {
		return appSharedPrefs.getString(LastEmail, "");
	}
}
