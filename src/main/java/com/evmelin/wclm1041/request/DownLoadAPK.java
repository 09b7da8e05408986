/*
 * Downloads the URL given to the constructor on an AsyncTask background thread and saves it under
 * Common.mApkName. The file goes to external storage when mounted, otherwise to the app-private
 * "aaa" directory. Both paths GET the URL, copy it in 1 KB chunks and publish percent progress,
 * which onProgressUpdate hands to UpdateProcessInterface. doInBackground returns the saved path,
 * or null on a bad URL, non-200 status or I/O error, and onPostExecute passes that to
 * RequestTaskInterface. Arguments given to execute are ignored.
 */
package com.evmelin.wclm1041.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.evmelin.wclm1041.tools.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadAPK extends AsyncTask<String, Integer, String> {

	private Context mContext;
	private RequestTaskInterface mTaskObserver;
	private UpdateProcessInterface mProcessObserver;
	private String mUrl;
	private String TAG = "DownLoadAPK";

	/**
	 * The observers and context are used without null checks later, so they must be non-null.
	 */
	public DownLoadAPK(RequestTaskInterface pRequestTaskInterface,
			String pUrl, UpdateProcessInterface pUpdateProcessInterface, Context pContext) {
		super();
		this.mUrl = pUrl;
		this.mTaskObserver = pRequestTaskInterface;
		this.mProcessObserver = pUpdateProcessInterface;
		this.mContext = pContext;
	}

	@Override
	protected String doInBackground(String... params) {
		String SDcardRoot = "";
		// External storage is used only when its state is exactly MEDIA_MOUNTED; any other state,
		// such as read-only, falls back to the private directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			SDcardRoot = updateForSD();
		} else {
			SDcardRoot = updateForChache();
		}

		return SDcardRoot;
	}

	private String updateForSD() {
		String SDcardRoot;
		SDcardRoot = Environment.getExternalStorageDirectory()+"/"+Common.mApkName;
		URL url = null;
		try {
			url = new URL(this.mUrl);
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect phase is limited to 60 seconds; no read timeout is set here.
			conn.setConnectTimeout(60 * 1000);//Milliseconds
			conn.setRequestMethod("GET");
			if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
				// getContentLength gives -1 when the server sends no length, and progress is then
				// never published.
				int lenght = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(SDcardRoot);
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len = 0;
				int totalLenght = 0;

				while ((len=is.read(buffer))!=-1) {
					fileOutputStream.write(buffer, 0, len);
					//upate the progress dialog through AsyncTask.onProgressUpdate()
					totalLenght +=len;
					// Float division keeps small fractions from truncating to 0; e.g. 512000 of
					// 2048000 bytes gives 25.
					int progress = (int) ((float) totalLenght / (float)lenght * 100f);
					if (lenght > 0) {
						publishProgress(progress);
					}
				}

				is.close();
				fileOutputStream.close();
			} else {
				// Any status other than 200, including redirects, returns null.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return SDcardRoot;
	}

	private String updateForChache() {
		String SDcardRoot;
		// Same download loop as updateForSD; only the destination differs, a file in the app's
		// private "aaa" directory that getDir creates if needed.
		SDcardRoot = mContext.getDir("aaa", Context.MODE_PRIVATE).getPath()+"/"+Common.mApkName;
		URL url = null;
		try {
			url = new URL(this.mUrl);
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(60 * 1000);//Milliseconds
			conn.setRequestMethod("GET");
			if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
				int lenght = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(SDcardRoot);
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len = 0;
				int totalLenght = 0;

				while ((len=is.read(buffer))!=-1) {
					fileOutputStream.write(buffer, 0, len);
					//upate the progress dialog through AsyncTask.onProgressUpdate()
					totalLenght +=len;
					int progress = (int) ((float) totalLenght / (float)lenght * 100f);
					if (lenght > 0) {
						publishProgress(progress);
					}
				}

				is.close();
				fileOutputStream.close();
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return SDcardRoot;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread with the saved path or null.
		this.mTaskObserver.postExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Forwards only the first published value, a percent from 0 to 100.
		mProcessObserver.processUpate(values[0]);
	}

}
