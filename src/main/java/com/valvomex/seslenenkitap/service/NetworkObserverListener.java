package com.valvomex.seslenenkitap.service;

import com.github.pwittchen.reactivenetwork.library.Connectivity;

public interface NetworkObserverListener {
    void onNetworkObserved(Connectivity Events);
    void onInternetObserved(Boolean available);
}
