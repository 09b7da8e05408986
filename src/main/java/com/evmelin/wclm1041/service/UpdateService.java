/*
 * Fetches update information, downloads the apk and hands it to the package installer.
 * onStartCommand posts to Urls.update; a successful answer is parsed with Gson and its URL given
 * to DownLoadAPK, which reports the saved file path, or null, back through postExecute. A request
 * failure and both outcomes of postExecute end with stopSelf.
 */
package com.evmelin.wclm1041.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.evmelin.wclm1041.mode.UpdatesBeen;
import com.evmelin.wclm1041.request.DownLoadAPK;
import com.evmelin.wclm1041.request.RequestTaskInterface;
import com.evmelin.wclm1041.request.UpdateProcessInterface;
import com.evmelin.wclm1041.request.Urls;
import com.google.gson.Gson;

import java.io.File;

/** Downloads the server's newest apk and opens the installer on it, then stops. */
public class UpdateService extends Service implements RequestTaskInterface, UpdateProcessInterface {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AbHttpUtil http = AbHttpUtil.getInstance(this);
		http.setTimeout(10000);
		http.post(Urls.update, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				stopSelf();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				UpdatesBeen bean = new Gson().fromJson(content, UpdatesBeen.class);
				// The service is passed as the context and as both callbacks, so the finished
				// download arrives in postExecute and progress in processUpate.
				new DownLoadAPK(UpdateService.this, bean.getData().getUrl(), UpdateService.this, UpdateService.this).execute();
			}
		});
		// NOT_STICKY: if the process is killed mid-download the system does not recreate the
		// service to resume it.
		return START_NOT_STICKY;
	}

	@Override
	public void postExecute(String result) {
		// A null result means no apk file was produced, so the service just stops.
		if (result == null) {
			stopSelf();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The apk MIME type makes the system route this view intent to the package installer.
		intent.setDataAndType(Uri.fromFile(new File(result)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		stopSelf();
	}

	@Override
	public void processUpate(int i) {
	}
}
