/*
 * Sends HTTP requests to a configurable base URL and turns the JSON replies into objects or typed
 * exceptions. callServiceMethod is the entry point. getJSONFromUrl issues a GET when no form
 * parameters are given and a POST otherwise, returns the status code and leaves the parsed body in
 * jObj, which callServiceMethod then reads according to that status. A session is kept across
 * instances in the static cookies list: it is captured after successful sign-up, authentication or
 * static-data calls and replayed on later requests. Error types from the service are shown as
 * toasts on the main thread.
 */
package com.valvomex.utility.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.AppUtils;
import app.error.AppException;
import app.error.AuthException;
import app.error.DataException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceCommunicationMgr {
    private final Context mContext;
    /**
     * Shared by every instance and thread. Null means no session, and it is reset to null whenever
     * a signup, authenticate or youtube URL is called.
     */
    public static List<Cookie> cookies;

    public ServiceCommunicationMgr(Context context) {
        mContext = context;
    }
    private InputStream is = null;
    /**
     * Written by getJSONFromUrl and read by callServiceMethod right after, so on one instance the
     * two must run in that order.
     */
    private JSONObject jObj = null;
    private String json = "";
    /**
     * Prefix for relative paths; a path starting with "http" is used as the full URL instead.
     */
    public static String ServiceBaseURL="";
    /**
     * Name of the wrapper object unpacked from successful replies, "d" unless changed.
     */
    public static String RootJsonObjName="d";
    private int getJSONFromUrl(String path, String formParams) throws IOException {
        String url = ServiceBaseURL + path;
        if (path.startsWith("http"))
            url = path;

        HttpResponse response=null;
        HttpParams myParams = new BasicHttpParams();
        myParams.setParameter("http.protocol.expect-continue", false);
        HttpProtocolParams.setVersion(myParams, HttpVersion.HTTP_1_1);
        // All three timeouts are 600000 ms, that is ten minutes.
        int timeoutConnection = 600000;
        HttpConnectionParams.setConnectionTimeout(myParams,timeoutConnection);
        int timeoutSocket =  600000;
        HttpConnectionParams.setSoTimeout(myParams, timeoutSocket);
        ConnManagerParams.setTimeout(myParams, 600000);

        DefaultHttpClient httpclient = new DefaultHttpClient (myParams);

        // session cookies are reused except for sign-up, authentication and youtube calls
        if(cookies!=null){
            if(!url.endsWith("signup") && !url.contains("authenticate") && !url.contains("youtube")){
                BasicCookieStore _BasicCookieStore= new BasicCookieStore();
                for (Cookie cookie : cookies) {
                    _BasicCookieStore.addCookie(cookie);
                }
                httpclient.setCookieStore(_BasicCookieStore);
            }
            else
                cookies=null;
        }
        if(formParams!=null && !formParams.equals(""))
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String[] paramPairs= formParams.split("&");
            StringBuilder requestJson=new StringBuilder();
            // Worked example: "a=1&b=x=y&c" gives the pairs a=1, b=x=y (split at the first '='
            // only) and c with an empty value. After the wrap below it becomes
            // {'a':'1','b':'x=y','c':''}, with values shown before AppUtils.escapeJson.
            for(String param : paramPairs) {
                String paramPair[] = param.split("=", 2);
                nameValuePairs.add(new BasicNameValuePair(paramPair[0], paramPair.length>1?paramPair[1]:""));
                requestJson.append(",'").append(paramPair[0]).append("':'")
                        .append(paramPair.length>1 ? AppUtils.escapeJson(paramPair[1]) : "").append("'");
            }
            HttpPost httppost = new HttpPost(url);
            // wrap in braces and drop the leading comma
            requestJson.insert(0,"{");
            requestJson.replace(1,2,"");
            requestJson.append("}");
            try
            {
                // usejsonrequest picks the single-quoted JSON body; otherwise the same pairs go as
                // a URL-encoded form.
                if(usejsonrequest) {
                    httppost.setHeader("Content-Type", "application/json");
                    httppost.setHeader("Accept", "application/json");
                    httppost.setEntity(new StringEntity(requestJson.toString(),"UTF-8"));
                }
                else
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                response = httpclient.execute(httppost);
            }
            catch(Exception ex)
            {
                Log.d("Error", "Error: "+ ex.toString());
                ex.printStackTrace();
                // Any send failure returns status 0 and leaves jObj as it was; on a fresh manager
                // jObj is still null, so callServiceMethod throws DataException("0").
                return 0;
            }
        }
        else
        {
            HttpGet httpget = new HttpGet(url);
            try {
                response = httpclient.execute(httpget);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();

        HttpEntity httpEntity = response.getEntity();
        is = httpEntity.getContent();
        // Cookies are captured only after a 200 from a signup, authenticate or get_static_data
        // URL, and they replace the whole shared list.
        if(statusCode == HttpStatus.SC_OK && (url.contains("signup") || url.contains("authenticate") || url.contains("get_static_data")))
        {
            cookies = httpclient.getCookieStore().getCookies();
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                is, "utf-8"), 8);
        StringBuilder sb = new StringBuilder();
        String line = null;
        // Each line gets a trailing newline, so json is empty only when the body had no lines.
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        is.close();
        json = sb.toString();
        // Only 200, 400 and 403 bodies are parsed; other statuses leave jObj null, and text that
        // does not parse also yields null through ToJSONObject.
        if((statusCode==HttpStatus.SC_OK || statusCode==HttpStatus.SC_BAD_REQUEST || statusCode==HttpStatus.SC_FORBIDDEN) && !json.equals(""))
            jObj = ToJSONObject(json);
        else
            jObj = null;

        return statusCode;
    }

    private int getJSONFromUrl2(String path, String formParams) throws IOException {
        if(!TextUtils.isEmpty(path)) {
            String url = ServiceBaseURL + path;
            if (path.startsWith("http"))
                url = path;
            Response response;
            OkHttpClient client = new OkHttpClient.Builder().build();
            Request.Builder request = new Request.Builder();
            request.url(url);
            if(!TextUtils.isEmpty(formParams)){
                String[] paramPairs= formParams.split("&");
                StringBuilder requestJson=new StringBuilder();
                for(String param : paramPairs) {
                    String paramPair[] = param.split("=", 2);
                    requestJson.append(",'").append(paramPair[0]).append("':'")
                            .append(paramPair.length>1 ? AppUtils.escapeJson(paramPair[1]) : "").append("'");
                }
            requestJson.insert(0,"{");
            requestJson.replace(1,2,"");
            requestJson.append("}");
            request.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJson.toString()));
            request.build();}
            else
                request.get();
            response = client.newCall(request.build()).execute();
            json = response.body().string();
            return response.code();
        }
        else
            return 0;
        }

    /**
     * Maps the status from getJSONFromUrl. A 200 returns data or throws for an embedded error, a
     * 403 throws AppException and a 400 throws AuthException. A 303 returns null only for
     * account/resend_password and otherwise throws DataException(""); any other status throws
     * DataException carrying the code.
     */
    public JSONObject callServiceMethod(String servicePath,String formParams)
            throws IOException, JSONException, AppException, AuthException, DataException {
        int statusCode = getJSONFromUrl(servicePath, formParams);
        Log.i("status", "" + statusCode);
        String errMsg = "";
        if (statusCode == HttpStatus.SC_OK) {
            JSONObject result = null;
            if (jObj != null) {
                JSONObject errJsonObj = null;
                try {
                    errJsonObj = jObj.getJSONObject("error");
                } catch (Exception jObjEx) {
                    // no error object in the response
                }
                // An error type of "LOGIN_ERROR" throws AppException, any type other than the text
                // "null" throws AuthException, and a "null" type lets the data be returned.
                if (errJsonObj != null) {
                    String errorType = errJsonObj.getString("type");
                    if (errorType.equals("LOGIN_ERROR"))
                        throw new AppException(errorType);
                    else  if(!errorType.equals("null")){
                        throw new AuthException("");
                    }
                }
                try {
                    // Absolute URLs and paths containing "comments" return the whole reply. Others
                    // return the child named RootJsonObjName, falling back to the whole reply when
                    // that child is missing or is not an object.
                    return (servicePath.startsWith("http") || servicePath.contains("comments"))?jObj: jObj.getJSONObject(RootJsonObjName);
                } catch (Exception jObjEx) {
                    result = jObj;
                    Log.e("jsonobject.getdata", jObjEx.getMessage());
                }
            }
            // Null when the 200 body was empty or did not parse; otherwise the whole reply kept by
            // the fallback above.
            return result;

        } else if (statusCode == HttpStatus.SC_FORBIDDEN) {
            if (jObj != null) {
                // A 403 reply without an error object throws JSONException here rather than
                // AppException; with no parsed body the exception carries an empty type.
                JSONObject errJsonObj = jObj.getJSONObject("error");
                errMsg = errJsonObj.getString("type");
                String errorMessage = errJsonObj.getString("msg");
                if(!errorMessage.equals("null"))
                    showToast(errJsonObj.getString("type"));
                Log.e("examplesoft.utility.service", "Error returned from service ["+servicePath+"]: "
                        + errMsg + " status code : " + statusCode);
            }
            throw new AppException(errMsg);
        } else if (statusCode == HttpStatus.SC_BAD_REQUEST) {
            // Same handling as the 403 branch, but it ends in AuthException.
            if (jObj != null) {
                JSONObject errJsonObj = jObj.getJSONObject("error");
                errMsg = errJsonObj.getString("type");
                String errorMessage = errJsonObj.getString("msg");
                if(!errorMessage.equals("null"))
                showToast(errJsonObj.getString("type"));
                Log.e("sampleworks.service", "Error returned from service ["+servicePath+"]: "
                        + errMsg + " status code : " + statusCode);
            }
            throw new AuthException(errMsg);
        }
        else if (statusCode == HttpStatus.SC_SEE_OTHER) {
            // For this path a 303 counts as success and yields null, which ServiceAsyncTask
            // reports as "done".
            if(servicePath.equals("account/resend_password"))
                return null;
            throw new DataException("");
        }else {
            if (jObj != null) {
                JSONObject errJsonObj = jObj.getJSONObject("error");
                if (errJsonObj != null) {
                    String errorType = errJsonObj.getString("type");
                    String errorMessage = errJsonObj.getString("msg");
                    if(!errorMessage.equals("null"))
                    showToast(errJsonObj.getString("type"));
                    Log.e("sampleworks.service", "Error returned from service ["+servicePath+"]: "
                            + errorType + " status code : " + statusCode);
                }
            }
            // The status code becomes the message; a 500, for example, gives DataException("500").
            throw new DataException(""+statusCode);
        }
    }

    /**
     * callServiceMethod runs on the worker thread of ServiceAsyncTask, which has no Looper for a
     * Toast: the error type is shown from the main thread.
     */
    private void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns null for empty text, invalid JSON, or when parsing runs out of memory; callers treat
     * null as no body.
     */
    public static JSONObject ToJSONObject(String jsonString) {
        JSONObject jobj = null;
        try {
            if(!jsonString.equals(""))
            jobj = new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        } catch (OutOfMemoryError e) {
            Log.e("JSON Parser", "Out of Memory " + e.toString());
            Runtime.getRuntime().gc();
        }
        return jobj;
    }

    /**
     * Public and per instance, so it can be switched before callServiceMethod to send form-encoded
     * bodies.
     */
    public boolean usejsonrequest =true;
}
