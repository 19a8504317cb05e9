/*
 * Runs one service call off the main thread and turns its outcome into callbacks. onPreExecute may
 * show a loading dialog. doInBackground checks the network, calls
 * ServiceCommunicationMgr.callServiceMethod and turns each exception into a short status string.
 * onPostExecute dismisses the dialog and sends that string to onSuccess or onError. A successful
 * MemberInfo reply is copied into static AppPreferences fields before onSuccess runs; the
 * no-internet retry builds a fresh task with the same arguments.
 */
package com.valvomex.utility.service;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.AppUtils;
import app.core.common.UiStrings;
import app.dialog.Action;
import app.dialog.AlertDialogs;
import app.dialog.LoadingDialog;
import app.error.AppException;
import app.error.AuthException;
import app.error.DataException;

import com.valvomex.seslenenkitap.service.AppPreferences;

import java.io.IOException;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAsyncTask extends AsyncTask<Void, Void, String> {
    /**
     * When null, a "done" result calls nothing, and the member data below is not stored either.
     */
    ServiceDelegate onSuccess;
    /**
     * Receives the status string "err", "errAuth", "errBadReq" or "nointernet". Only the last
     * constructor sets it, so tasks built by the others report no failures.
     */
    ServiceDelegate onError;
    JSONObject resObj;
    JSONArray resArr;
    Context context;
    String servpath="";
    /**
     * Ampersand-joined name=value pairs. Empty means the manager sends a GET, otherwise a POST,
     * and a "retry=false" pair also turns off the no-internet dialog.
     */
    String formParams="";
    boolean isResArr=false;
    /**
     * When true no dialog is shown, so progress stays null.
     */
    boolean noProgress=false;
    Dialog progress;

    public ServiceAsyncTask(Context context,String servpath,ServiceDelegate onSuccess) {
        this.context = context;
        this.servpath=servpath;
        this.onSuccess=onSuccess;
    }

    public ServiceAsyncTask(Context context,String servpath,ServiceDelegate onSuccess,boolean noProgress) {
        this.context = context;
        this.servpath=servpath;
        this.onSuccess=onSuccess;
        this.noProgress=noProgress;
    }

    public ServiceAsyncTask(Context context,String servpath,String formParams,ServiceDelegate onSuccess) {
        this.context = context;
        this.servpath=servpath;
        this.onSuccess=onSuccess;
        this.formParams=formParams;
    }

    /**
     * The only constructor taking onError; the retry path uses it to carry every setting onto the
     * new task.
     */
    public ServiceAsyncTask(Context context,String servpath,String formParams,ServiceDelegate onSuccess,ServiceDelegate onError, boolean noProgress) {
        this.context = context;
        this.servpath=servpath;
        this.onSuccess=onSuccess;
        this.formParams=formParams;
        this.noProgress=noProgress;
        this.onError=onError;
    }

    @Override
    protected void onPreExecute() {
        try{
            if(!noProgress){
                // Dialog errors are only printed, so a context that cannot show a dialog does not
                // stop the call.
                progress = LoadingDialog.showLoading(context);
            }}catch (Exception ex){ex.printStackTrace();}
        Log.i("ServiceAsycnTask", "Start: "+new Date().toString());

    }

    @Override
    protected String doInBackground(Void... arg0) {


        // Without a network the request is not attempted and "nointernet" is returned.
        if(AppUtils.isNetworkAvailable(context)) {
            ServiceCommunicationMgr service=new ServiceCommunicationMgr(context);
            try {
                // A fresh manager per call, so its parsed-reply state starts empty; a null return,
                // as for the resend_password 303 case, still counts as "done".
                resObj = service.callServiceMethod(servpath, formParams);
            return "done";
            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
                return "err";
            }catch (IOException e1) {
                e1.printStackTrace();
                return "err";
            } catch (JSONException e2) {
                e2.printStackTrace();
                return "err";
            }catch (AppException e2) {
                e2.getMessage();
                return "errAuth";
            }catch (AuthException e2) {
                e2.getMessage();
                return "errBadReq";
            }catch (DataException e2) {
                e2.getMessage();
                return "err";
            }
        }
        else
            return "nointernet";
    }

    @Override
    protected void onPostExecute(final String res) {
        Log.i("ServiceAsycnTask", "End: "+new Date().toString());
        Log.i("ServiceAsycnTask", "End: "+resObj);
        try {
            // progress is null when noProgress was set or showing the dialog failed; dismissal
            // errors are only printed so the callbacks below still run.
            if(!noProgress && progress != null && progress.isShowing()){
                progress.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (res.equals("done")) {
                if(onSuccess!=null){
                    // getString throws JSONException when "__type" or any date or count field is
                    // missing. The catch at the end then reports "err" to onError instead.
                    if(resObj != null && resObj.getString("__type").contains("MemberInfo")){
                        // Non-digits are stripped, so a value such as "x12y3" is stored as "123".
                        AppPreferences.CurrentUserMembershipDate = resObj.getString("MembershipDate").replaceAll("\\D", "");
                        AppPreferences.CurrentUserMembershipDateLong = resObj.getString("MembershipDateLong").replaceAll("\\D","");
                        AppPreferences.CurrentUserLoginCount = resObj.getString("LoginCount");
                        AppPreferences.CurrentUserOrderCount = resObj.getString("OrderCount");
                        AppPreferences.CurrentUserFirstOrderDate = resObj.getString("FirstOrderDate").replaceAll("\\D","");
                        AppPreferences.CurrentUserFirstOrderDateLong = resObj.getString("FirstOrderDateLong").replaceAll("\\D","");
                        AppPreferences.CurrentUserLastOrderDate = resObj.getString("LastOrderDate").replaceAll("\\D","");
                        AppPreferences.CurrentUserLastOrderDateLong = resObj.getString("LastOrderDateLong").replaceAll("\\D","");

                        // The partner codes are optional; when they are absent they become "", so
                        // no code of an earlier member stays.
                        AppPreferences.CurrentUserOrderPartnerCode = resObj.optString("OrderPartnerCode");
                        AppPreferences.CurrentUserMembershipPartnerCode = resObj.optString("MembershipPartnerCode");
                    }
                    // Runs whether or not the reply was a MemberInfo, and resObj may be null here.
                    onSuccess.Do(resObj);
                }
            } else if (res.equals("errAuth")) {
                if (onError!=null) {
                    if(res!=null)
                        onError.Do(res);
                }
            } else if (res.equals("nointernet")) {
                // The retry dialog appears only when the request has no "retry=false" pair, a
                // context exists and ReadLoginInfoFromLocal() returns false; otherwise onError
                // gets "nointernet" at once.
                if (!formParams.contains("retry=false") && context!=null && !new AppPreferences(context).ReadLoginInfoFromLocal()) {
                    // let the user retry the same request or give up
                    AlertDialogs.showConfirmById(context, UiStrings.noInternetConnection, new Action() {
                        @Override
                        public void Do() {
                            // An AsyncTask executes only once, so a retry needs a new task with
                            // the same path, params, callbacks and noProgress.
                            new ServiceAsyncTask(context,servpath,formParams,onSuccess,onError,noProgress).execute();
                        }
                    }, new Action() {
                        @Override
                        public void Do() {
                            // Declining passes "nointernet" on to onError, if one was given.
                            if (onError != null) {
                                onError.Do(res);
                            }
                        }
                    });
                }
                else {
                    if (onError != null) {
                        if(res!=null)
                            onError.Do(res);
                    }
                }
            } else if (res.equals("err")||res.equals("errBadReq")) {
                if (onError != null) {
                    if(res!=null)
                        onError.Do(res);
                }
            }
        }
        catch(JSONException e){
            e.printStackTrace();
            if (onError != null)
                onError.Do("err");
        }
    }
}
