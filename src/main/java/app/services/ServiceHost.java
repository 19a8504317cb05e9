/*
 * Exposes a preference store, an async task and a base service; implementations decide how each
 * one is supplied.
 */
package app.services;

import app.prefs.PreferenceStore;
import com.valvomex.utility.service.BaseService;
import com.valvomex.utility.service.ServiceAsyncTask;

public interface ServiceHost {

    PreferenceStore getPreferences();

    ServiceAsyncTask getAsyncTask();

    BaseService getService();
}
