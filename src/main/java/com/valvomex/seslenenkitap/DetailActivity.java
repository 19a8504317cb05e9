/*
 * Shows one book passed as intent extra param1, lets the user play its audio sample and start a
 * purchase, and reports book views, sample actions and checkout starts to AnalyticsManager. Sample
 * playback shares one MediaPlayer and the samplePlayingBook and samplePaused flags with
 * BookListAdapter through static fields, while samplePlaying holds this screen's own button state,
 * so what the list left playing decides how the button looks on open. The buy button reads login,
 * owned-books and address state from static AppPreferences fields and routes to LoginActivity,
 * PaymentOptionsActivity or AddedAddressActivity. Books with a validation hash get no sample or
 * buy buttons.
 */
package com.valvomex.seslenenkitap;

import static com.valvomex.seslenenkitap.adapter.BookListAdapter.samplePaused;
import static com.valvomex.seslenenkitap.adapter.BookListAdapter.samplePlayer;
import static com.valvomex.seslenenkitap.adapter.BookListAdapter.samplePlayingBook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.common.core.ImageLoader;
import app.ActivityLauncher;
import app.analytics.AnalyticsManager;
import app.analytics.trackers.AnalyticsTracker.AnalyticsEvent;
import app.dialog.AlertDialogs;
import app.services.ServiceHost;

import com.valvomex.seslenenkitap.dto.Book;
import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.utility.service.DTOBase;

import java.io.IOException;
import java.io.Serializable;

public final class DetailActivity extends BaseActivity {

    /**
     * Kept as a field so the anonymous listeners can use the activity as a Context and cast it to
     * Activity.
     */
    private final Context context = this;
    /**
     * Evaluated while the object is constructed, before onCreate runs, so the activity must
     * already be a ServiceHost whose getPreferences works at that point.
     */
    private  AppPreferences appPreferences=(AppPreferences) ((ServiceHost) context).getPreferences();

    /**
     * True while this screen treats its sample as started, including while it is paused; the
     * sample button branches on it.
     */
    private boolean samplePlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // get selected book
        final Book book = (Book) getIntent().getSerializableExtra("param1");

        // Without a book extra the layout is shown with no data, no listeners and no analytics.
        if (book != null) {

            // set book
            findTextView(R.id.detail_book_title).setText(book.getName());
            findTextView(R.id.detail_book_author).setText(book.getAuthor());
            findTextView(R.id.detail_book_info_value_narrator).setText(book.getNarrator());
            findTextView(R.id.detail_book_info_value_duration).setText(book.getTotalDurationAsHourText());
            findTextView(R.id.detail_book_info_value_size).setText(book.getTotalSizeAsMB() + " MB");
            findTextView(R.id.detail_book_price_value_size).setText(book.getPriceAsText());
            findTextView(R.id.detail_book_info_text).setText(book.getDescription());
            ImageLoader.load(findImageView(R.id.detail_book_cover), book.getDetailImageURL());

            // show sample indicator if previously clicked
            if (samplePlayingBook != null) {
                // Ids are compared ignoring case. A match means the shared player is on this book,
                // so the button opens in the pause state and the next tap pauses rather than
                // restarts.
                if (book.getId().equalsIgnoreCase(samplePlayingBook.getId())) {
                    samplePlaying = true;
                    findImageView(R.id.detail_button_sample).setImageResource(R.drawable.button_sample_pause);
                }
            }

            // back button
            findImageView(R.id.detail_back_button).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            // sample and buy buttons only for books without a validation hash
            if (book.getValidationHash() == null) {
                findImageView(R.id.detail_button_sample).setVisibility(View.VISIBLE);
                findImageView(R.id.detail_button_buy).setVisibility(View.VISIBLE);

                // sample sound
                findImageView(R.id.detail_button_sample).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // not playing
                        if (!samplePlaying) {
                            // Starting fresh clears any paused state, even one left by another
                            // book; the flags are set again only after a data source has been
                            // accepted.
                            samplePlaying = false;
                            samplePlayingBook = null;
                            samplePaused = false;

                            // create player
                            if (samplePlayer == null) {
                                samplePlayer = new MediaPlayer();
                            }
                            // set on each start, so the completion names this screen's book
                            samplePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // Does nothing once samplePlayingBook has been cleared;
                                        // otherwise it resets samplePlaying, restores the play
                                        // icon on this screen and logs a Completed event.
                                        if (samplePlayingBook != null) {
                                            samplePlayingBook = null;
                                            samplePlaying = false;
                                            findImageView(R.id.detail_button_sample).setImageResource(R.drawable.button_sample_play);
                                            AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                                            analyticsManager.onSample(new AnalyticsEvent.AnalyticsEventBuilder()
                                            .setName("Sample")
                                            .setAction("Completed")
                                            .setLabel(book.getName())
                                            .build());
                                        }

                                    }
                                });
                            // Resetting returns the player to its idle state, so a new data source
                            // can be set even after an earlier sample.
                            samplePlayer.reset();
                            // With a null or empty sample URL nothing plays and the button keeps
                            // the play icon, although the shared flags have already been cleared.
                            if (book.getSampleURL() != null && !book.getSampleURL().equals("")) {

                                // get book sample url, play async
                                try {
                                    samplePlayer.setDataSource(context, Uri.parse(book.getSampleURL()));
                                    // Preparation is asynchronous and playback starts only in
                                    // onPrepared, so the pause icon appears before any sound
                                    // begins.
                                    samplePlayer.prepareAsync();
                                    samplePlaying = true;
                                    samplePlayingBook = book;
                                    samplePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            mp.start();
                                        }
                                    });

                                    // display stop/pause button
                                    findImageView(R.id.detail_button_sample).setImageResource(R.drawable.button_sample_pause);
                                    AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                                    analyticsManager.onSample(new AnalyticsEvent.AnalyticsEventBuilder()
                                    .setName("Sample")
                                    .setAction("Started")
                                    .setLabel(book.getName())
                                    .build());

                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // stop/pause playing
                        else if (samplePlayer != null) {

                            // resume paused sample
                            if (samplePaused) {
                                // Resuming continues from the paused position and marks this book
                                // as the one playing again; it logs the same Started action as a
                                // fresh start.
                                samplePlaying = true;
                                samplePlayingBook = book;
                                samplePlayer.start();
                                samplePaused = false;

                                // display stop/pause button
                                findImageView(R.id.detail_button_sample).setImageResource(R.drawable.button_sample_pause);
                                AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                                analyticsManager.onSample(new AnalyticsEvent.AnalyticsEventBuilder()
                                .setName("Sample")
                                .setAction("Started")
                                .setLabel(book.getName())
                                .build());
                            }

                            // pause playing sample
                            else {
                                // Pausing clears samplePlayingBook but leaves samplePlaying true,
                                // so the next tap on this screen takes the resume branch above.
                                samplePlayer.pause();
                                samplePaused = true;
                                samplePlayingBook = null;
                                findImageView(R.id.detail_button_sample).setImageResource(R.drawable.button_sample_play);
                                AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                                analyticsManager.onSample(new AnalyticsEvent.AnalyticsEventBuilder()
                                .setName("Sample")
                                .setAction("Stopped")
                                .setLabel(book.getName())
                                .build());
                            }
                        }
                    }
                });

                // buy navigation
                findImageView(R.id.detail_button_buy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The purchase flow needs both a loaded MemberBookList and a non-empty
                        // CurrentUserEmail; if either is missing, the user is sent to
                        // LoginActivity instead.
                        if (com.valvomex.seslenenkitap.service.AppPreferences.MemberBookList != null) {
                            if (com.valvomex.seslenenkitap.service.AppPreferences.CurrentUserEmail!=null && !com.valvomex.seslenenkitap.service.AppPreferences.CurrentUserEmail.equals("")) {
                                boolean bAlmis=false;
                                // bAlmis turns true at the first owned book whose id equals this
                                // book's id; a match stops the purchase and shows the buyBookAgain
                                // toast.
                                for (Book item : com.valvomex.seslenenkitap.service.AppPreferences.MemberBookList)
                                {
                                    if(item.getId().equals(book.getId()))
                                    {
                                        bAlmis=true;
                                        break;
                                    }
                                }
                                if(!bAlmis)
                                {
                                    Bundle bundle  = new Bundle();
                                    bundle.putString("bookId", book.getBookId().toString());
                                    bundle.putString("bookName", book.getName());
                                    bundle.putString("bookAuthor", book.getAuthor());
                                    // The price text becomes a number by removing TL and turning
                                    // the decimal comma into a dot. For example, "12,50 TL" gives
                                    // "12.50 ", which parseDouble reads as 12.5 after trimming the
                                    // space; price text that still isn't a plain decimal makes it
                                    // throw.
                                    bundle.putDouble("bookPrice",Double.parseDouble(book.getPriceAsText().replace("TL","").replace(",",".")));
                                    AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                                    AnalyticsEvent analyticsEvent = new AnalyticsEvent.AnalyticsEventBuilder()
                                            .setName("Purchase")
                                            .setAction("Initiated")
                                            .setLabel(book.getName())
                                            .setParams(bundle)
                                            .build();
                                    // The checkout event is logged before navigation, whichever
                                    // address screen follows.
                                    analyticsManager.onCheckout(analyticsEvent);
                                    // With a saved address the user goes straight to payment
                                    // options, and the return keeps the address branch below from
                                    // also running.
                                    if (com.valvomex.seslenenkitap.service.AppPreferences.HaveAddress){
                                        Intent i = new Intent(context, PaymentOptionsActivity.class);
                                        Bundle params=new Bundle();
                                        // Both targets get the member id as a string and the whole
                                        // Book as a serializable extra under BOOK.
                                        params.putString("MemberId",Integer.toString(com.valvomex.seslenenkitap.service.AppPreferences.CurrentUserMemberId));
                                        params.putSerializable("BOOK", book);
                                        i.putExtras(params);
                                        context.startActivity(i);
                                        ((Activity)context).overridePendingTransition(0, 0);
                                        // Sets the static shopOnly flag on BookListActivity once
                                        // the next screen has been requested.
                                        BookListActivity.shopOnly=true;
                                        return;
                                    }
                                    // Without an address the user first goes to
                                    // AddedAddressActivity, with the same extras.
                                    if (!com.valvomex.seslenenkitap.service.AppPreferences.HaveAddress){
                                        Intent i = new Intent(context, AddedAddressActivity.class);
                                        Bundle params=new Bundle();
                                        params.putString("MemberId",Integer.toString(com.valvomex.seslenenkitap.service.AppPreferences.CurrentUserMemberId));
                                        params.putSerializable("BOOK", book);
                                        i.putExtras(params);
                                        context.startActivity(i);
                                        ((Activity)context).overridePendingTransition(0, 0);
                                        BookListActivity.shopOnly=true;
                                    }
                                }
                                else
                                {
                                    AlertDialogs.showLongToast(context, context.getResources().getString(R.string.buyBookAgain));
                                }
                            }
                            else
                            {
                                // Stores the book's key and id in BookListActivity's static
                                // pending fields and sets loginPending, then opens LoginActivity
                                // tagged fromPurchase with no transition.
                                BookListActivity.loginPending=true;
                                BookListActivity.pendingText=book.getBookKey();
                                BookListActivity.pendingValue=book.getId();
                                Serializable[] paramsBuyNow = {"fromPurchase"};
                                ActivityLauncher.launch((Activity) context, LoginActivity.class, paramsBuyNow, false, ActivityLauncher.Transition.NONE);
                            }
                        }
                        else
                        {
                            // Same login hand-off as above, for when the member book list has not
                            // been loaded.
                            BookListActivity.loginPending=true;
                            BookListActivity.pendingText=book.getBookKey();
                            BookListActivity.pendingValue=book.getId();
                            Serializable[] paramsBuyNow = {"fromPurchase"};
                            ActivityLauncher.launch((Activity) context, LoginActivity.class, paramsBuyNow, false, ActivityLauncher.Transition.NONE);
                        }
                    }
                });
            } else {
                // Books with a validation hash hide the info button layout as well as the sample
                // and buy buttons, and no click listeners are attached.
                findRelativeLayout(R.id.detail_book_info_button_layout).setVisibility(View.GONE);
                findImageView(R.id.detail_button_sample).setVisibility(View.GONE);
                findImageView(R.id.detail_button_buy).setVisibility(View.GONE);
            }
            // The viewed event is sent for every book that arrives, with the price parsed as on
            // checkout, so it needs the same plain-decimal price text.
            Bundle bundle  = new Bundle();
            bundle.putDouble("price",Double.parseDouble(book.getPriceAsText().replace("TL","").replace(",",".")));
            bundle.putString("bookId", book.getBookId().toString());
            AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
            AnalyticsEvent analyticsEvent = new AnalyticsEvent.AnalyticsEventBuilder()
                    .setName("Book")
                    .setAction("Viewed")
                    .setLabel(book.getName())
                    .setParams(bundle)
                    .build();
            analyticsManager.onBookViewed(analyticsEvent);
        }
    }
    
	@Override
	public void OnServiceResult(String method, DTOBase result, boolean isSuccess) {
		// boş olacak çünkü bu activitynin servis sonuçları yoktur. BaseActivityden implementle kaldırılamıyor
		
	}
}
