/*
 * Callback receiving a request's path, its DTO (possibly null) and the success flag.
 */
package com.valvomex.utility.service;

public interface IServiceResultListener {
	
	void OnServiceResult(String servicePath, DTOBase dtoData, boolean isSuccess);
}
