/*
 * Receives progress; DownLoadAPK passes the download percent, 0 to 100.
 */
package com.evmelin.wclm1041.request;

public interface UpdateProcessInterface {
	
	void processUpate(int i);
}
