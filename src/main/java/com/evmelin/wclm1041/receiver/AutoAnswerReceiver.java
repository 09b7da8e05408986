/*
 * Reacts to phone-state broadcasts. On ringing, it can start AutoAnswerIntentService, send
 * IN_COMING_CALLING_ACTION, and add the shared overlay view from MyApplication to the
 * WindowManager showing the caller's name or number. On idle, it removes that overlay. The static
 * flags in Common gate the ringing work, and mShowAutoAnswer is reset after it.
 */
package com.evmelin.wclm1041.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evmelin.wclm1041.MainActivity;
import com.evmelin.wclm1041.MyApplication;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.service.AutoAnswerIntentService;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.Log;

public class AutoAnswerReceiver extends BroadcastReceiver {

	/**
	 * Refreshed from MyApplication on each onReceive when the application instance exists; while
	 * null, show and clear do nothing.
	 */
	private View mCallPhoneWidget;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Both the live call state and the broadcast's EXTRA_STATE are read; a match on either one
		// picks the ringing or idle branch.
		int callState = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getCallState();
		String state = intent
				.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (MyApplication.getInstance() != null) {
			mCallPhoneWidget = MyApplication.getInstance().mCallPhoneWidget;
		}

		Log.i("AutoAnswerReceiver", "callState = " + callState + " state = " + state, true);
		try {
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)
					|| callState == TelephonyManager.CALL_STATE_RINGING) {
				// Auto-answer needs both flags, while mShowAutoAnswer alone still sends the
				// broadcast and shows the overlay.
				if (Common.mShowAutoAnswer && Common.mIsAutoAnswer) {
					Intent answer = new Intent(context,
							AutoAnswerIntentService.class);
					context.startService(answer);
				}
				if (Common.mShowAutoAnswer) {
					Intent tvCallingIntent = new Intent(MyApplication.IN_COMING_CALLING_ACTION);
					context.sendBroadcast(tvCallingIntent);
					if (MainActivity.getInstance() != null) {
						showCallPhoneWidget(context);
					}
				}

				// Cleared after a ringing event, so later ringing broadcasts skip the service,
				// broadcast and overlay until other code sets it again.
				Common.mShowAutoAnswer = false;
			} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)
					|| callState == TelephonyManager.CALL_STATE_IDLE) {
				if (MainActivity.getInstance() != null) {
					clearCallPhoneWidget(context);
				}
			}
		} catch (Exception e) {
			// A broadcast without EXTRA_STATE makes state.equals throw, so this path also clears
			// the flag.
			Common.mShowAutoAnswer = false;
		}
	}

	private void showCallPhoneWidget(final Context context) {

		if (mCallPhoneWidget != null) {
			mCallPhoneWidget.findViewById(R.id.ic_cha).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clearCallPhoneWidget(context);
				}
			});
			
			// Prefers Common.mCallName when it is non-empty, otherwise shows Common.mCallPhone.
			if (Common.mCallName != null && Common.mCallName.length() > 0) {
				((TextView) mCallPhoneWidget.findViewById(R.id.tv_callphone))
						.setText(Common.mCallName);
			} else {
				((TextView) mCallPhoneWidget.findViewById(R.id.tv_callphone))
						.setText(Common.mCallPhone);
			}
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
			// FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.x = 0;
			// Shifts the window up by half of Common.mHeightPixels, e.g. 1920 gives y = -960.
			params.y = -Common.mHeightPixels/2;
			windowManager.addView(mCallPhoneWidget, params);
		}

	}

	public void clearCallPhoneWidget(Context context) {
		// The isShown check limits removeView to a view that is attached and visible.
		if (mCallPhoneWidget != null && mCallPhoneWidget.isShown()) {
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mCallPhoneWidget);
		}
	}

}
