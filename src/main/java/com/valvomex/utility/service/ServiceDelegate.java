/*
 * Callback receiving either the response JSONObject or an error status string.
 */
package com.valvomex.utility.service;

public interface ServiceDelegate {
	void Do(Object result);
}
