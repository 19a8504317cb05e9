/*
 * Holds process-wide device facts and hands the app's string, style and animation resource ids to
 * the shared UI helper before any member is used. InitDeviceInfo fills the window size and device
 * id from an Activity, so those fields stay 0 and "" until it has been called; isTablet reads the
 * screen size class on demand.
 */
package com.valvomex.seslenenkitap.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.provider.Settings;

import app.core.common.UiStrings;

import com.valvomex.seslenenkitap.R;

public final class AppGlobal
{
    public static int WindowWidth;
    public static int WindowHeight;
    public static String DeviceId = "";

    public static void Init()
    {

    }

    /**
     * Overwrites all three static fields on each call; the device id comes from the secure
     * settings ANDROID_ID entry.
     */
    @SuppressLint("HardwareIds")
    public static void InitDeviceInfo(Activity screen)
    {
        Point size = new Point();
        screen.getWindowManager().getDefaultDisplay().getSize(size);

        WindowHeight = size.y;
        WindowWidth = size.x;

        DeviceId = Settings.Secure.getString(screen.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Runs once, on first use of the class, so the UI helper has its resource ids before any
     * AppGlobal method returns.
     */
    static
    {
        InitUtilityResources();
    }

    // Hands the app's resource ids to the shared UI helpers.
    private static void InitUtilityResources()
    {
        UiStrings.okMessage = R.string.ok_message;
        UiStrings.cancelMessage = R.string.cancel_message;
        UiStrings.noInternetConnection = R.string.no_internet_connection;
        UiStrings.loadingDialogStyle = R.style.SimpleLodingDialog;
        UiStrings.slideInRight = R.anim.slide_in_right;
        UiStrings.slideOutLeft = R.anim.slide_out_left;
    }

    /**
     * True for the large and extra-large screen size classes; normal and small screens count as
     * phones.
     */
    public static boolean isTablet(Context context) {
        boolean tabletLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        boolean tableSmall = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;

        return (tabletLarge || tableSmall);
    }

}
