/*
 * Holds one book's catalogue and purchase fields, and plays the Playlist role by handing out its
 * chapter list as tracks and keeping the last played track index in memory. Derived getters turn
 * the total duration in seconds into clock or hour-and-minute text, and the total size in bytes
 * into whole megabytes. The static sort orders a list in place with three passes of
 * Collections.sort, which is stable, so each pass reorders only books its own key tells apart and
 * keeps the previous order for ties. The result puts downloaded books first, paid before free
 * within those, and the newest purchase date first within each group. Downloaded status comes from
 * IsAudioDownloaded, which asks each Chapter for a size-checked local audio file through the app
 * preferences.
 */
package com.valvomex.seslenenkitap.dto;

import android.content.Context;
import android.support.annotation.NonNull;

import app.AppUtils;
import app.services.ServiceHost;
import audio.player.Playlist;
import audio.player.Track;

import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.utility.service.DTOBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Book DTO filled from service results. As a Playlist, its chapters are its track list.
 */
public final class Book extends DTOBase implements Playlist {

    public static final String TAG = Book.class.getSimpleName();
	
	/* Constants */
	private static final long serialVersionUID = 8601210661097481905L;

    /**
     * The last played chapter id is stored apart from lastPlayingIndex, and neither setter updates
     * the other.
     */
    private String LastPlayingChapterId;
    public String getLastPlayingChapterId() { return LastPlayingChapterId; }
    public void setLastPlayingChapterId(String lastPlayingChapterId) { LastPlayingChapterId = lastPlayingChapterId; }
    public ArrayList<Chapter> getChapters() { return chapters; }
    public void setChapters(ArrayList<Chapter> chapters) {
        this.chapters = chapters;
    }
	/**
	 * Starts as an empty list so IsAudioDownloaded and getTrackList work on a fresh book;
	 * setChapters stores whatever reference it gets, including null.
	 */
	private ArrayList<Chapter> chapters = new ArrayList<Chapter>();
	
	private String AppleProductId; public String getAppleProductId() { return AppleProductId; } public void setAppleProductId(String appleProductId) { AppleProductId = appleProductId; }
	private String Author; public String getAuthor() { return Author; } public void setAuthor(String author) { Author = author; }
	
	private String BeforeDiscountPriceAsText; public String getBeforeDiscountPriceAsText() { return BeforeDiscountPriceAsText; } public void setBeforeDiscountPriceAsText(String beforeDiscountPriceAsText) { BeforeDiscountPriceAsText = beforeDiscountPriceAsText; }
	private Integer BookId; public Integer getBookId() { return BookId; } public void setBookId(Integer bookId) { BookId = bookId; }
	private String BookKey; public String getBookKey() { return BookKey; } public void setBookKey(String bookKey) { BookKey = bookKey; }
	private boolean isLock; public boolean isLock() { return isLock; } public void setLock(boolean isLock) { this.isLock = isLock; }
	private boolean queued; public boolean isQueued() { return queued; } public void setQueued(boolean v) { this.queued = v; }
	private Boolean IsAvailableAtAppleStore; public Boolean getIsAvailableAtAppleStore() { return IsAvailableAtAppleStore; } public void setIsAvailableAtAppleStore(Boolean isAvailableAtAppleStore) { IsAvailableAtAppleStore = isAvailableAtAppleStore; }
	private Boolean IsDiscounted; public Boolean getIsDiscounted() { return IsDiscounted; } public void setIsDiscounted(Boolean isDiscounted) { IsDiscounted = isDiscounted; }
	private Boolean IsFree; public Boolean getIsFree() { return IsFree; } public void setIsFree(Boolean isFree) { IsFree = isFree; }
	private Boolean IsGift; public Boolean getIsGift() { return IsGift; } public void setIsGift(Boolean isGift) { IsGift = isGift; }
	private Integer TotalDurationAsSec; public Integer getTotalDurationAsSec() { return TotalDurationAsSec; } public void setTotalDurationAsSec(Integer totalDurationAsSec) { TotalDurationAsSec = totalDurationAsSec; }
	private Integer TotalSizeAsByte; public Integer getTotalSizeAsByte() { return TotalSizeAsByte; } public void setTotalSizeAsByte(Integer totalFileSizeAsByte) { TotalSizeAsByte = totalFileSizeAsByte; }
	private Integer Sort; public Integer getSort() { return Sort; } public void setSort(Integer sort) { Sort = sort; }
	/**
	 * These two fields have no getters here; getName and getNarrator below read them as Playlist
	 * methods.
	 */
	private String Name; public void setName(String name) { Name = name; }
	private String Narrator; public void setNarrator(String narrator) { Narrator = narrator; }
	
	private String MemberProductCreateDate; public String getMemberProductCreateDate() { return MemberProductCreateDate; } public void setMemberProductCreateDate(String memberProductCreateDate) { MemberProductCreateDate = memberProductCreateDate; }
	private String ProductCreateDate; public String getProductCreateDate() { return ProductCreateDate; } public void setProductCreateDate(String productCreateDate) { ProductCreateDate = productCreateDate; }
	
	private String PurchaseDate; public String getPurchaseDate() { return PurchaseDate; } public void setPurchaseDate(String purchaseDate) { PurchaseDate = purchaseDate; }
	private String PurchaseDateCustomFormat; public String getPurchaseDateCustomFormat() { return PurchaseDateCustomFormat; } public void setPurchaseDateCustomFormat(String purchaseDateCustomFormat) { PurchaseDateCustomFormat = purchaseDateCustomFormat; }
	private String PriceAtAppleStoreAsText; public String getPriceAtAppleStoreAsText() { return PriceAtAppleStoreAsText; } public void setPriceAtAppleStoreAsText(String priceAtAppleStoreAsText) { PriceAtAppleStoreAsText = priceAtAppleStoreAsText; }
	private String PriceAsText; public String getPriceAsText() { return PriceAsText; } public void setPriceAsText(String priceAsText) { PriceAsText = priceAsText; }
	private String OrderDateAsText; public String getOrderDateAsText() { return OrderDateAsText; } public void setOrderDateAsText(String orderDateAsText) { OrderDateAsText = orderDateAsText; }
	
	private String OrderLineKey; public String getOrderLineKey() { return OrderLineKey; } public void setOrderLineKey(String orderLineKey) { OrderLineKey = orderLineKey; }
	private String SampleURL; public String getSampleURL() { return SampleURL; } public void setSampleURL(String sampleURL) { SampleURL = sampleURL; }
	private String DetailImageURL; public String getDetailImageURL() { return DetailImageURL; } public void setDetailImageURL(String detailImageURL) { DetailImageURL = detailImageURL; }
	private String PlayerImageURL; public String getPlayerImageURL() { return PlayerImageURL; } public void setPlayerImageURL(String playerImageURL) { PlayerImageURL = playerImageURL; }
	private String ListImageURL; public String getListImageURL() { return ListImageURL; } public void setListImageURL(String listImageURL) { ListImageURL = listImageURL; }
	private String ImageSign; public String getImageSign() { return ImageSign; } public void setImageSign(String imageSign) { ImageSign = imageSign; }
	private String Description; public String getDescription() { return Description; } public void setDescription(String description) { Description = description; }
	private String ValidationHash; public String getValidationHash() { return ValidationHash; } public void setValidationHash(String validationHash) { ValidationHash = validationHash; }
	
	
	/* Additional */
	public Boolean IsDownloadingAudio;
	private int downloadProgress; public int getDownloadProgress() { return downloadProgress; } public void setDownloadProgress(int downloadProgress) { this.downloadProgress = downloadProgress; }
	
	@Override
	public String getId() {
		// BookId is an Integer, so a book without one throws NullPointerException here.
		return getBookId().toString();
	}

	public String getTotalDurationAsText()
	{
		// Unboxing a null TotalDurationAsSec throws NullPointerException. For 3725 seconds: hour =
		// 1, min = (3725 - 3600) / 60 = 2, sec = 3725 - 3600 - 120 = 5, and each part is then
		// passed to AppUtils.pad with width 2.
		int duration = this.TotalDurationAsSec;
		int hour = duration / 60 / 60;
		int min = (duration - hour*60*60) / 60;
		int sec = (duration - hour*60*60 - min*60);
		return AppUtils.pad(hour, 2) + ":" + AppUtils.pad(min, 2) + ":" + AppUtils.pad(sec, 2);
	}
	
	public String getTotalDurationAsHourText()
	{
		int duration = this.TotalDurationAsSec;
		int hour = duration / 60 / 60;
		// Seconds are dropped, and the hour part is left out when it is zero: 3725 seconds gives
		// "1 Saat 2 Dk." and 125 seconds gives "2 Dk.".
		int min = (duration - hour*60*60) / 60;
		if(hour > 0) {
			return hour + " Saat " + min + " Dk.";
		}
		else {
			return min + " Dk." ;
		}
	}
	
	public Integer getTotalSizeAsMB(){
		// Rounds up to whole mebibytes: 1,048,577 bytes is just over 1.0 and becomes 2, while
		// exactly 1,048,576 stays 1; a null size throws on unboxing.
		return (int) Math.ceil( ((double) this.TotalSizeAsByte) / 1024 / 1024);		
	}
	
	/**
	 * Package-private and starting at 0, so a new playlist begins at its first track.
	 */
	int lastPlayingIndex = 0;

	@Override
	public int getLastPlayingTrackIndex() {
        return this.lastPlayingIndex;
    }

    @Override
    public String getName() {
        return this.Name;
    }

    @Override
    public String getNarrator() {
        return this.Narrator;
    }

    @Override
    public ArrayList<? extends Track> getTrackList() {
        // Hands out the chapters field itself, so changes made through the track list show in
        // getChapters and the reverse.
        return getChapters();
    }

    @Override
    public void setLastPlayingTrackIndex(int index) {
        this.lastPlayingIndex = index;
    }


    public static void sort(@NonNull final Context context, @NonNull final List<Book> books) {
        final AppPreferences preferences = (AppPreferences)((ServiceHost)context).getPreferences();
        // The pattern puts the day before the month, so purchase dates must be written in that
        // order to parse; one formatter instance serves every comparison of the first pass.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.dd.MM HH:mm", Locale.getDefault());
        try {
            //1. Satın alma tarihine göre sırala
            Collections.sort(books, new Comparator<Book>() {
                @Override
                public int compare(final Book minBook, final Book maxBook) {
                    // Each book's date is parsed again on every comparison; an unparseable string
                    // prints its stack trace and leaves the date null.
                    Date minDate = null;
                    Date maxDate = null;
                    try {
                        minDate = simpleDateFormat.parse(minBook.getPurchaseDateCustomFormat());
                    } catch (final ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        maxDate = simpleDateFormat.parse(maxBook.getPurchaseDateCustomFormat());
                    } catch (final ParseException e) {
                        e.printStackTrace();
                    }

                    // The later date sorts first and equal dates return 0. A date missing after
                    // parsing sorts after any date; two missing dates return 0.
                    if (minDate != null && maxDate != null) {
                        return maxDate.compareTo(minDate);
                    } else return minDate != null ? -1 : maxDate != null ? 1 : 0;
                }
            });

            //2. Bedava olanlar en sonda kalıyor.
            Collections.sort(books, new Comparator<Book>() {
                @Override
                public int compare(final Book minBook, final Book maxBook) {
                    // Unboxing a null IsFree throws NullPointerException, which the outer catch
                    // takes, so the last pass is skipped.
                    final boolean min = minBook.getIsFree();
                    final boolean max = maxBook.getIsFree();
                    // When exactly one book is free, the free one sorts after: (free, paid)
                    // returns 1 and (paid, free) returns -1, while two free or two paid books
                    // return 0.
                    return (max ^ min) ? (min ? 1 : -1) : 0;
                }
            });

            //3. İndirilmişleri öne alıyoruz
            Collections.sort(books, new Comparator<Book>() {
                @Override
                public int compare(final Book minBook, final Book maxBook) {
                    // IsAudioDownloaded runs for both books on each comparison, so chapter files
                    // are checked again many times, about n log n comparisons for n books.
                    final boolean min = minBook.IsAudioDownloaded(preferences);
                    final boolean max = maxBook.IsAudioDownloaded(preferences);
                    final boolean desc = min & !max;
                    final boolean asc = !min & max;
                    // A downloaded book ahead of one not downloaded gives -1, the reverse gives 1,
                    // and equal status gives 0, which leaves the order from earlier passes.
                    return desc ? -1 : asc ? 1: 0;
                }
            });
        } catch(final Exception e) {
            e.printStackTrace();
        }
    }

    public boolean IsAudioDownloaded(final AppPreferences preferences) {
        // A book with no chapters counts as not downloaded.
        if (this.chapters.size() == 0) return false;
        boolean downloaded = true;
        for (final Chapter chapter: this.chapters) {
            // Stops at the first chapter without a size-checked local file, so the result is true
            // only when every chapter has one.
            downloaded = chapter.getLocalAudioPath(preferences) != null;
            if (!downloaded) break;
        }
        return downloaded;
    }

    /* Constructor */
	public Book() {
	}

}
