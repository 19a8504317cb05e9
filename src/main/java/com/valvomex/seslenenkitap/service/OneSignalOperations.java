/*
 * Builds a set of user tags from the static session fields in AppPreferences plus the platform
 * name and device class, sends them to OneSignal and then mirrors the sent values in a private
 * preferences file. storeUpdateTags is the public entry point and simply runs storeTags. The
 * helpers convert between epoch-millisecond strings and a fixed date-time text format, and read
 * the first text value of a named XML element.
 */
package com.valvomex.seslenenkitap.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.onesignal.OneSignal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class OneSignalOperations {
    String prefName = "com.valvomex.seslenenkitap.onesignal";
    Context context;

    /**
     * These strings serve both as the OneSignal tag names and as the keys of the local mirror, so
     * renaming one changes both.
     */
    String MemberId = "MemberId";
    String MemberEMail = "MemberEMail";
    String MembershipDate = "MembershipDate";
    String MembershipDateLong = "MembershipDateLong";
    String LoginCount = "LoginCount";
    String OrderCount = "OrderCount";
    String FirstOrderDate = "FirstOrderDate";
    String FirstOrderDateLong = "FirstOrderDateLong";
    String LastOrderDate = "LastOrderDate";
    String LastOrderDateLong = "LastOrderDateLong";
    String MembershipPartnerCode = "MembershipPartnerCode";
    String OrderPartnerCode = "OrderPartnerCode";
    String App = "App";
    String DeviceType = "DeviceType";

    public OneSignalOperations(Context context) {
        this.context = context;
    }


    String tag = "Onesignal-1";

    /**
     * ticks is epoch milliseconds as text; formatting uses the device's default time zone and
     * locale, and non-numeric input throws NumberFormatException to the caller.
     */
    String dateTimeFromLong(String ticks) {
        Date date = new Date(Long.parseLong(ticks));
        String format = "yyyy-MM-dd'T'HH:mm:ss.S";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Inverse of dateTimeFromLong: text that does not match the pattern returns an empty string
     * instead of throwing.
     */
    String dateTimeToLong(String dateTime) {
        String format = "yyyy-MM-dd'T'HH:mm:ss.S";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return sdf.parse(dateTime).getTime() + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    Boolean tagsFound = false;

    /**
     * A missing element makes item(0) null, and the resulting exception is swallowed, so the
     * result is an empty string.
     */
    String getValueByTag(Document xml, String tagname) {
        String value = "";
        try {
            value = xml.getElementsByTagName(tagname).item(0).getTextContent();
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Long.parseLong on any of the three date-long fields throws for an empty or non-numeric
     * string, which lands in the catch below, so nothing is sent or mirrored. A value of 0 or less
     * only omits that date-long tag, while the matching date text tag is still added.
     */
    void storeTags() {
        try {
            JSONObject tags = new JSONObject();
            tags.put(MemberId, AppPreferences.CurrentUserMemberId + "");
            tags.put(MemberEMail, AppPreferences.CurrentUserEmail);

            tags.put(MembershipDate, AppPreferences.CurrentUserMembershipDate);
            if (Long.parseLong(AppPreferences.CurrentUserMembershipDateLong) > 0) {
                tags.put(MembershipDateLong, AppPreferences.CurrentUserMembershipDateLong);
            }

            tags.put(LoginCount, AppPreferences.CurrentUserLoginCount);
            tags.put(OrderCount, AppPreferences.CurrentUserOrderCount);

            tags.put(FirstOrderDate, AppPreferences.CurrentUserFirstOrderDate);

            if (Long.parseLong(AppPreferences.CurrentUserFirstOrderDateLong) > 0) {
                tags.put(FirstOrderDateLong, AppPreferences.CurrentUserFirstOrderDateLong);
            }

            tags.put(LastOrderDate, AppPreferences.CurrentUserLastOrderDate);

            if (Long.parseLong(AppPreferences.CurrentUserLastOrderDateLong) > 0) {
                tags.put(LastOrderDateLong, AppPreferences.CurrentUserLastOrderDateLong);
            }

            // Partner codes are added only when non-null, which is why update checks has() before
            // copying them.
            if (AppPreferences.CurrentUserMembershipPartnerCode != null)
                tags.put(MembershipPartnerCode, AppPreferences.CurrentUserMembershipPartnerCode);

            if (AppPreferences.CurrentUserOrderPartnerCode != null)
                tags.put(OrderPartnerCode, AppPreferences.CurrentUserOrderPartnerCode);

            tags.put(App, "Android");
            tags.put(DeviceType, AppGlobal.isTablet(context) ? "Tablet" : "Phone");


            Log.i(tag, "Performing sendTags()");
            OneSignal.sendTags(tags);

            // The mirror is written only after sendTags returns without throwing.
            update(tags);
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }

    Boolean checkForTagsRunning = true;

    public void storeUpdateTags() {
        storeTags();
    }

    // Keeps a local copy of the tags last sent to OneSignal.
    void update(JSONObject tags) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.clear();
            editor.commit();

            editor.putString(MemberId, tags.getString(MemberId));
            editor.putString(MemberEMail, tags.getString(MemberEMail));

            editor.putString(MembershipDate, tags.getString(MembershipDate));
            editor.putString(MembershipDateLong, tags.optString(MembershipDateLong));

            editor.putString(LoginCount, tags.getString(LoginCount));
            editor.putString(OrderCount, tags.getString(OrderCount));

            editor.putString(FirstOrderDate, tags.getString(FirstOrderDate));
            editor.putString(FirstOrderDateLong, tags.optString(FirstOrderDateLong));

            editor.putString(LastOrderDate, tags.getString(LastOrderDate));
            editor.putString(LastOrderDateLong, tags.optString(LastOrderDateLong));

            if (tags.has(MembershipPartnerCode))
                editor.putString(MembershipPartnerCode, tags.getString(MembershipPartnerCode));

            if (tags.has(OrderPartnerCode))
                editor.putString(OrderPartnerCode, tags.getString(OrderPartnerCode));

            editor.putString(App, tags.getString(App));
            editor.putString(DeviceType, tags.getString(DeviceType));

            editor.commit();

            Log.i(tag, "Tags updated locally");
        } catch (JSONException e) {
            Log.d(tag, "Error: " + e.toString());
        }

    }

}
