package com.valvomex.seslenenkitap.service;

import com.github.pwittchen.reactivenetwork.library.a_2;

public interface NetworkObserverListener {
    void onNetworkObserved(a_2 Events);
    void onInternetObserved(Boolean available);
}
