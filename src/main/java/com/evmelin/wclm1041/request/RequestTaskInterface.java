/*
 * Receives a task's result; DownLoadAPK passes the saved path or null.
 */
package com.evmelin.wclm1041.request;

public interface RequestTaskInterface {

	void postExecute(String result);
}
