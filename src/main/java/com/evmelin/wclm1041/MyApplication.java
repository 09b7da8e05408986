/*
 * Process-wide setup. At start it stores itself as a static instance, records the screen size and
 * a storage root in Common, inflates the floating call widget, starts T9Service and schedules a
 * contact query. The query runs 80 ms later through an AsyncQueryHandler. Its callback rebuilds
 * mContactInfoList with a name, a processed number and a pinyin for each phone row that passes the
 * length check.
 */
package com.evmelin.wclm1041;

import android.app.Application;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import com.evmelin.wclm1041.mode.ContactInfo;
import com.evmelin.wclm1041.outplan.Contactbeen;
import com.evmelin.wclm1041.outplan.T9Service;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.Log;
import com.evmelin.wclm1041.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Cleared and refilled in place by each completed query, so every holder of this list object
     * sees the newest contacts.
     */
    public ArrayList<ContactInfo> mContactInfoList;

	private AsyncQueryHandler mAsyncQueryHandler;

    private Handler mHandler;

	public static final String DIAL_CALL_BAR_TAG = "DialCallBar";

	public static final String IN_COMING_CALLING_ACTION = "com.common.in.coming.calling.action";

    public static MyApplication mInstance;

	public View mCallPhoneWidget;
	private List<Contactbeen> ContactInf=new ArrayList<Contactbeen>();

	public List<Contactbeen> getContactInf() {
		return ContactInf;
	}

	/**
	 * Swaps the reference rather than copying, so the caller's list becomes the shared one.
	 */
	public void setContactInfo(List<Contactbeen> mContactInfo) {
		this.ContactInf = mContactInfo;
	}

	// 应用程序初始化
	@Override
	public void onCreate () {
		super.onCreate();	
		mInstance=this;
        mHandler=new Handler();
        mContactInfoList=new ArrayList<ContactInfo>();
		// Created on the main thread, so onQueryComplete also runs there and mContactInfoList is
		// only changed on that thread.
		mAsyncQueryHandler=new MyAsyncQueryHanlder(getContentResolver());
		// 延迟查询联系人
		startQueryContactInfos(80);
		// 获取屏幕尺寸
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		Common.mHeightPixels = dm.heightPixels;
		Common.mWidthPixels = dm.widthPixels;
		// 赋值拨号浮动框
		mCallPhoneWidget = LayoutInflater.from(this).inflate(R.layout.widget_callphone, null);
		// 开启拨号Service服务
		Intent t9Intent = new Intent(this, T9Service.class);
		startService(t9Intent);

		// Uses an szdh folder on shared storage when it is mounted. Otherwise it uses the
		// app-specific external directory, and falls back to the internal files directory when
		// that returns null.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			Common.mRootDirPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/szdh";
		}else {
			// sdcard is no ready
			if(getExternalFilesDir(null) != null){
				Common.mRootDirPath = getExternalFilesDir(null).getAbsolutePath();
			}else{
				Common.mRootDirPath = getFilesDir().getAbsolutePath();
			}
		}
	}

    public static MyApplication getInstance() {
        return mInstance;
    }

	/**
	 * delayTime is in milliseconds. The query uses token 0 and no cookie, and sorts rows by the
	 * primary sort key with locale-aware collation.
	 */
	private void startQueryContactInfos(int delayTime) {

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String[] projection = {BaseColumns._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
						ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID };
				mAsyncQueryHandler.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
						ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
			}
		}, delayTime);
	}
	private class MyAsyncQueryHanlder extends AsyncQueryHandler {
		private MyAsyncQueryHanlder(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			// A null or empty cursor leaves the previous list unchanged.
			if (cursor != null && cursor.getCount() > 0) {
				mContactInfoList.clear();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					if (name == null) {
						name = "";
					}
					String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Checks the raw string before Utils.analysePhoneNumber runs, so a 5-character
                    // number is skipped while an 11-character one, spaces included, is kept.
                    if (phoneNumber == null || phoneNumber.length() < 11) {
                        continue;
                    }
                    phoneNumber = Utils.analysePhoneNumber(phoneNumber);
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.setName(name);
					contactInfo.setPhone1(phoneNumber);
					contactInfo.setPinYin(Utils.getPinYin(name));
					mContactInfoList.add(contactInfo);
				}
				cursor.close();
				Log.i("MyApplication", "mContactInfoList size = " + mContactInfoList.size(), true);
			} else if (cursor != null) {
				cursor.close();
			}
		}
	}

}
