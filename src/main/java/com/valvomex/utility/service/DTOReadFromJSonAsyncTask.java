/*
 * Fills a DTO from a JSONObject on AsyncTask's background thread, then reports success to the
 * listener on the main thread. The background step always returns "done", so success is reported
 * even when some keys were skipped inside readFromJSon. BaseService creates this task only when
 * both the dto and the JSONObject are present.
 */
package com.valvomex.utility.service;

import android.os.AsyncTask;

import org.json.JSONObject;

public class DTOReadFromJSonAsyncTask extends AsyncTask<Void, Void, String>{

	JSONObject data;
	DTOBase dto;
	IServiceResultListener serviceResultListener = null;
	String servicePath;
	private String errorCode = "";

	
	
	public DTOReadFromJSonAsyncTask(JSONObject data, DTOBase dto, String servicePath,
			IServiceResultListener serviceResultListener) {
		super();
		this.data = data;
		this.dto = dto;
		this.servicePath = servicePath;
		this.serviceResultListener = serviceResultListener;
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Void... params) {
		// dto must be non-null, since it is dereferenced directly.
		dto.readFromJSon(data);
		
		return "done";
	}
	
	@Override
	protected void onPostExecute(String result) {
        // Exceptions thrown by the listener are caught and printed here rather than propagating
        // out of onPostExecute.
        try {
            if (result.equals("done") && serviceResultListener != null)
            {
                serviceResultListener.OnServiceResult(servicePath, dto, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	
}
