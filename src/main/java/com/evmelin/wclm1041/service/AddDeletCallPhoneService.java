/*
 * When started with the extra param "addDelet", posts to Urls.mCallNumber and rebuilds one device
 * contact named 秒拨 whose numbers are the phone values in the reply's data array. replaceContact
 * first deletes every raw contact with that display name. It then applies one batch that inserts
 * an account-less raw contact, its name row and one phone row per number. After the reply, success
 * or failure, the service stops itself. A start without that extra neither sends a request nor
 * calls stopSelf.
 */
package com.evmelin.wclm1041.service;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.evmelin.wclm1041.request.Urls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Keeps the contact 秒拨 holding the server's callback caller numbers, so a callback shows as 秒拨. */
public class AddDeletCallPhoneService extends Service {

	private static final String NAME = "秒拨";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "addDelet".equals(intent.getStringExtra("param"))) {
			AbHttpUtil http = AbHttpUtil.getInstance(this);
			http.setTimeout(10000);
			http.post(Urls.mCallNumber, new AbStringHttpResponseListener() {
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
					try {
						// A non-JSON body or a missing data key throws before replaceContact runs,
						// so the existing 秒拨 contact is left as it was and the error is only
						// printed.
						replaceContact(new JSONObject(content).getJSONArray("data"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					stopSelf();
				}
			});
		}
		return START_NOT_STICKY;
	}

	private void replaceContact(JSONArray numbers) throws Exception {
		// Deleting by name first keeps repeated runs from piling up duplicate 秒拨 contacts.
		getContentResolver().delete(RawContacts.CONTENT_URI, RawContacts.DISPLAY_NAME_PRIMARY + " = ?", new String[] { NAME });
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A null account type and name create a local raw contact that belongs to no account.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
		// The back reference to index 0 fills RAW_CONTACT_ID with the id produced by the first
		// operation, so every data row attaches to the new raw contact, and that insert must stay
		// first in ops.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, NAME).build());
		for (int i = 0; i < numbers.length(); i++) {
			// Example: data [{phone:A},{phone:B}] adds two phone rows, giving four operations in
			// total.
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, numbers.getJSONObject(i).getString("phone"))
					.withValue(Phone.TYPE, Phone.TYPE_OTHER).build());
		}
		getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}
}
