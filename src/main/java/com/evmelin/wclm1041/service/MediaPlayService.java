/*
 * Plays the default ringtone in a loop for as long as the service lives: playback starts in
 * onCreate and is stopped and released in onDestroy, so starting and stopping the service turns
 * the sound on and off.
 */
package com.evmelin.wclm1041.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;

/** Loops the phone's default ringtone while a callback is awaited. */
public class MediaPlayService extends Service {

	private MediaPlayer mPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		// MediaPlayer.create returns null when the ringtone can't be prepared; then nothing plays
		// and onDestroy has nothing to release.
		if (mPlayer != null) {
			mPlayer.setLooping(true);
			mPlayer.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
	}
}
