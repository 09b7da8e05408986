/*
 * Answers the phone's ringing call when started: onHandleIntent runs on the IntentService worker
 * thread and asks the system telecom service to accept whatever call is ringing.
 */
package com.evmelin.wclm1041.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;

/** Answers the ringing callback call. */
public class AutoAnswerIntentService extends IntentService {

	public AutoAnswerIntentService() {
		super("AutoAnswerIntentService");
	}

	/**
	 * acceptRingingCall exists only from API level 26, which the annotation marks.
	 */
	@TargetApi(26)
	@Override
	protected void onHandleIntent(Intent intent) {
		((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
	}
}
