/*
 * Intent service named by BaseActivity.gcmProjectNumber, whose handler ignores every incoming
 * intent.
 */
package com.valvomex.seslenenkitap;

import android.app.IntentService;
import android.content.Intent;

public class GCMIntentService extends IntentService {
	
    @Override
    protected void onHandleIntent(Intent intent) {
    	// incoming intents are not handled
    }
    
    public GCMIntentService() {
        super(BaseActivity.gcmProjectNumber);
    }
}
