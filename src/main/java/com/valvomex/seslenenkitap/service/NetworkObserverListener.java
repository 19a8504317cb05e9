/*
 * Callback for network connectivity changes and for internet availability results.
 */
package com.valvomex.seslenenkitap.service;

import com.github.pwittchen.reactivenetwork.library.Connectivity;

public interface NetworkObserverListener {
    void onNetworkObserved(Connectivity connectivity);
    void onInternetObserved(Boolean available);
}
