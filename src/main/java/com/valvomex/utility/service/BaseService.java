/*
 * Sends a POST request through ServiceAsyncTask and turns the outcome into at most one callback on
 * an IServiceResultListener. doPostCall fills a single DTO: on success it hands a JSONObject to
 * DTOReadFromJSonAsyncTask, so reading happens on a background thread. doPostForArrayResult
 * instead builds a DTOList from the response's "data" array. Error strings from either path are
 * mapped to the ERR_ codes and passed to OnGlobalServiceErrorHanler, which decides whether the
 * listener also hears about the failure. Each call overwrites the public task field with the task
 * it starts.
 */
package com.valvomex.utility.service;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseService {

	/**
	 * Codes given to OnGlobalServiceErrorHanler; an error string not matched below maps to
	 * ERR_SERVER_ERROR.
	 */
	public static final int ERR_AUTHENTICATION = 1;
	public static final int ERR_NOINTERNET = 2;
	public static final int ERR_BAD_REQUEST = 3;
	public static final int ERR_SERVER_ERROR = 4;
	/**
	 * Overwritten by every request, so it refers only to the most recently started one.
	 */
	public AsyncTask<Void, Void, String> task;
	private Context mContext;
	private IServiceResultListener mServiceResultListener;

	/**
	 * The context becomes the listener only if it implements IServiceResultListener; otherwise no
	 * result callbacks are made.
	 */
	public BaseService(Context context) {
        this(context, context instanceof IServiceResultListener ? (IServiceResultListener) context : null);
	}
	
	public BaseService(Context context, IServiceResultListener listener) {
		this.mContext = context;
		this.mServiceResultListener = listener;
	}

	/**
	 * Same as the four-argument form with the progress bar off, but the started task is not
	 * returned.
	 */
	protected void doPostCall(final String servicePath, String postBody, DTOBase dto) {
        doPostCall(servicePath, postBody, dto, false);
    }

    protected AsyncTask<Void, Void, String> doPostCall(final String servicePath, String postBody, final DTOBase dto, final boolean allowProgressBar) {

        ServiceDelegate success = new ServiceDelegate() {

            @Override
            public void Do(Object data) {
                if (mServiceResultListener != null) {
                    // Without a dto, or when the data is not a JSONObject, success is reported at
                    // once with the dto untouched; otherwise the listener is called later from the
                    // reading task.
                    if (dto != null && data != null && data instanceof JSONObject)
                        new DTOReadFromJSonAsyncTask((JSONObject) data, dto, servicePath,
                                mServiceResultListener).execute();
                    else {
                        mServiceResultListener.OnServiceResult(servicePath, dto, true);
                    }
                }
            }
        };

        ServiceDelegate error = new ServiceDelegate() {

            @Override
            public void Do(Object errorCode) {
                // Starts true so that non-String errors, such as a JSONObject body, skip the
                // global handler and still reach the listener.
                boolean isHandled = true;
                if (errorCode != null && errorCode instanceof String)
                {
                    // Example: "errAuth" gives 1, "nointernet" gives 2, and any other string gives
                    // 4.
                    int iErrcode = ERR_SERVER_ERROR;
                    if (errorCode.equals("errAuth"))
                    {
                        iErrcode = ERR_AUTHENTICATION;
                    }
                    else if (errorCode.equals("nointernet"))
                    {
                        iErrcode = ERR_NOINTERNET;
                    }
                    else if (errorCode.equals("errBadReq"))
                    {
                        iErrcode = ERR_BAD_REQUEST;
                    }
                    isHandled = OnGlobalServiceErrorHanler(iErrcode, servicePath, dto);
                }

                if (isHandled && mServiceResultListener != null)
                {
                    if (dto != null) {

                        // A JSONObject error body is read into the dto, so the listener can
                        // inspect fields such as ErrorMessage alongside the failure flag.
                        if (errorCode != null && errorCode instanceof JSONObject)
                            dto.readFromJSon((JSONObject) errorCode);
                    }
                    mServiceResultListener.OnServiceResult(servicePath, dto, false);
                }
            }
        };

        return task = new ServiceAsyncTask(mContext, servicePath, postBody, success, error, allowProgressBar).execute();
    }

    protected AsyncTask<Void, Void, String> doPostForArrayResult(final String servpath, String postBody, final Class dtoType, final boolean allowProgressBar) {

        ServiceDelegate success = new ServiceDelegate() {

            @Override
            public void Do(Object data) {
                if (mServiceResultListener != null) {

                    DTOList list = new DTOList();
                    list.setList(new ArrayList<DTOBase>());
                    boolean parsed = true;

                    // The result always comes with a DTOList; a missing "data" array or a failing
                    // item stops the loop, keeping the items parsed so far, and reports failure.
                    if (data != null && data instanceof JSONObject)
                    {
                        try {
                            final JSONObject dataJsonObject = (JSONObject) data;
                            final JSONArray dataArray = dataJsonObject.getJSONArray("data");
                            final int length = dataArray.length();

                            for (int j = 0; j< length; j++) {
                                final JSONObject json = dataArray.getJSONObject(j);
                                // dtoType must be a DTOBase subclass with an accessible
                                // no-argument constructor; otherwise the first item throws and the
                                // list stays empty with a failure flag.
                                final DTOBase dtoItem = ((DTOBase) dtoType.newInstance());
                                dtoItem.readFromJSon(json);
                                list.getList().add(dtoItem);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            parsed = false;
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                            parsed = false;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            parsed = false;
                        }
                    }
                    mServiceResultListener.OnServiceResult(servpath, list, parsed);
                }
            }
        };

        ServiceDelegate error = new ServiceDelegate() {

            @Override
            public void Do(Object errorCode) {
                boolean isHandled = true;

                if (errorCode != null && errorCode instanceof String)
                {
                    int iErrcode = ERR_SERVER_ERROR;
                    if (errorCode.equals("errAuth"))
                    {
                        iErrcode = ERR_AUTHENTICATION;
                    }
                    else if (errorCode.equals("nointernet"))
                    {
                        iErrcode = ERR_NOINTERNET;
                    }
                    else if (errorCode.equals("errBadReq"))
                    {
                        iErrcode = ERR_BAD_REQUEST;
                    }
                    // The array path passes no DTO to the global handler and reports a null DTO to
                    // the listener.
                    isHandled = OnGlobalServiceErrorHanler(iErrcode, servpath, null);
                }

                if (isHandled && mServiceResultListener != null)
                    mServiceResultListener.OnServiceResult(servpath, null, false);
            }
        };

        return task = new ServiceAsyncTask(mContext, servpath, postBody, success, error, allowProgressBar).execute();
    }

	/**
	 * Returning true lets the listener receive the failure; an override that returns false
	 * suppresses that callback.
	 */
	protected boolean OnGlobalServiceErrorHanler(int errorCode, String servicePath, DTOBase objectBaseDTO)
	{
		//errorCode = =1 auth error
		// code = 2 nointernet
		return true;
	}
}
