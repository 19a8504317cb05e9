/*
 * Callback that hands a refresh result to the listener as a string.
 */
package com.valvomex.seslenenkitap.service;

public interface RefreshListener {
    void onRefresh(String strData);
}
