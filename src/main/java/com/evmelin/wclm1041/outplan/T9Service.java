/*
 * Loads the contact phone rows once per start. It queries the phone data table for name and
 * number, normalises each number with Utils.analysePhoneNumber and computes a pinyin string for
 * the name. It then replaces MyApplication's contact list and stops itself. The work runs in
 * onStartCommand, on the main thread.
 */
package com.evmelin.wclm1041.outplan;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.evmelin.wclm1041.MyApplication;
import com.evmelin.wclm1041.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/** Reads the phone's contacts into MyApplication's list for the dial pad's search, then stops. */
public class T9Service extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		List<Contactbeen> list = new ArrayList<Contactbeen>();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// A null name becomes empty so that getPinYin and later matching get a string.
				// Rows without a number are skipped.
				String name = cursor.getString(0) == null ? "" : cursor.getString(0);
				String number = cursor.getString(1);
				if (number != null) {
					list.add(new Contactbeen(name, Utils.analysePhoneNumber(number), Utils.getPinYin(name)));
				}
			}
			cursor.close();
		}
		MyApplication.getInstance().setContactInfo(list);
		stopSelf();
		// Not sticky, so if the process dies, the system does not restart the service to redo the
		// load.
		return START_NOT_STICKY;
	}
}
