/*
 * Loads the device call log through a CursorLoader, newest first, folds the rows into one entry
 * per raw number, and shows them in a CallLogAdapter. A tap on an entry starts CallingActivity.
 * The view is inflated once and kept. The first onViewCreated finds the list and title button in
 * the activity's layout and starts the loader, so initView has run before onLoadFinished touches
 * mCallLogListView. onActivityCreated takes the contact list held by the application object, which
 * queryContact searches by keypad digits mapped to letters. The static mInstance exposes the most
 * recently created instance through getInstance.
 */
package com.evmelin.wclm1041.UI.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evmelin.wclm1041.MyApplication;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.UI.activity.CallingActivity;
import com.evmelin.wclm1041.UI.activity.InviteActivity;
import com.evmelin.wclm1041.adapter.CallLogAdapter;
import com.evmelin.wclm1041.mode.CallLogInfo;
import com.evmelin.wclm1041.mode.ContactInfo;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.FileUtils;
import com.evmelin.wclm1041.tools.Log;
import com.evmelin.wclm1041.tools.Preferences;
import com.evmelin.wclm1041.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class CallLogFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "CallLogFragment";
	private View mView;
	private ArrayList<CallLogInfo> mCallLogList = new ArrayList<CallLogInfo>();
	private ListView mCallLogListView;
	private CallLogAdapter mCallLogAdapter;
	private ArrayList<ContactInfo> mContactInfoList;
	/**
	 * Assigned in onCreate, so getInstance returns null until some instance has been created and
	 * then returns the latest one.
	 */
	private static CallLogFragment mInstance;
	private Button mivAddContact;
	private LoaderManager mLoaderManager;
	private int CALLLOG_LOADER_MANAGER_ID = 1000;
	private AudioManager mAudioManager;
	private Preferences mPreferences;
	private FileUtils mFileUtils;
	private ArrayList<ContactInfo> mSearchContactInfoList = new ArrayList<ContactInfo>();
	/**
	 * Keypad table filled in onCreate: digits 0 and 1, and any non-digit, have no entry, which
	 * queryContact treats as a failed letter match.
	 */
	private HashMap<String, String> mNumberToAlpha = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mInstance = this;
		mFileUtils = new FileUtils();

		mNumberToAlpha.put("2", "ABC");
		mNumberToAlpha.put("3", "DEF");
		mNumberToAlpha.put("4", "GHI");
		mNumberToAlpha.put("5", "JKL");
		mNumberToAlpha.put("6", "MNO");
		mNumberToAlpha.put("7", "PQRS");
		mNumberToAlpha.put("8", "TUV");
		mNumberToAlpha.put("9", "WXYZ");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused for the life of this instance. On later calls it is
		// detached from its parent before being returned.
		if(mView == null)
		{
			mView = inflater.inflate(R.layout.activity_tab_calllog,
					null);
		}else{
			ViewGroup vp =(ViewGroup) mView.getParent();
			if (vp != null) {
				vp.removeView(mView);
			}
		}
		return mView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mCallLogListView is null only before the first initView, so a later view re-creation
		// reuses the kept mView without adding listeners again or restarting the loader.
		if(mCallLogListView == null)
		{
			initView();
			mLoaderManager = getLoaderManager();
			mLoaderManager.initLoader(CALLLOG_LOADER_MANAGER_ID, null, this);
			Log.i(TAG, "onViewCreated", true);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The reference is read again each time the activity is created, so queryContact searches
		// whatever list the application object holds at that point.
		mContactInfoList = MyApplication.getInstance().mContactInfoList;
		if(mPreferences == null)
			mPreferences = new Preferences(getActivity());
		if(mAudioManager == null)
			mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	public static CallLogFragment getInstance()
	{
		return mInstance;
	}

	private void initView() {
		// Views are looked up through the activity rather than mView, so the fragment layout must
		// already be attached to the activity when this runs.
		mCallLogListView = (ListView) getActivity().findViewById(
				R.id.lv_calllog);
		mivAddContact = (Button) getActivity().findViewById(R.id.iv_title_right);
		mivAddContact.setOnClickListener(this);
		initListener();
	}

	private void initListener() {
		mCallLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactInfo info = (ContactInfo) parent.getAdapter().getItem(position);
				// The chosen name, area and number reach CallingActivity only through static
				// Common fields, so they must be set before startActivity.
				Common.mCallName = info.getName();
				Common.mCallAera = info.getPhoneAera();
				Common.mCallPhone = info.getPhone1();
				Intent intent = new Intent(getActivity(), CallingActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 搜索联系人
	 */
	private void queryContact(String input)
	{
		// Results are rebuilt from scratch for each input.
		mSearchContactInfoList.clear();
		for(int i = 0; i < mContactInfoList.size(); i++){
			ContactInfo info = mContactInfoList.get(i);
			String name = info.getName();
			String phone = info.getPhone1();
			// The pinyin is lowercased and split on spaces, and input digit j is checked against
			// piece j.
			String pinYin = info.getPinYin().toLowerCase();
			boolean tip = true;

			// 通过拼音匹配
			String[] allPinyin = pinYin.split(" ");
			// Input with more digits than there are pinyin pieces cannot match by letters.
			// Example: for pinyin "zhang san" and input "97", 9 maps to WXYZ and 7 to PQRS, so the
			// contact matches if getFirstLetter yields Z and S for the two pieces.
			if(input.length() <= allPinyin.length){
				for(int j = 0; j < input.length(); j++){
					String inputNumber = input.substring(j, j+1);
					String inputAlpha = mNumberToAlpha.get(inputNumber);
					if((inputAlpha != null) && (inputAlpha.length() > 0)){
						String nameAlpha = Utils.getFirstLetter(allPinyin[j]);
						if(!inputAlpha.toUpperCase().contains(nameAlpha.toUpperCase())){
							tip = false;
							break;
						}
					}else{
						tip = false;
						break;
					}
				}
			}else{
				tip = false;
			}
			
			// 通过数字匹配
			if(input.startsWith("0")||input.startsWith("1"))
			{
				if(phone.contains(input))
					tip = true;
			}
			if(tip){
				mSearchContactInfoList.add(info);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title's right button is handled. It opens InviteActivity with a right-to-left
		// slide.
		switch (v.getId()) {
		case R.id.iv_title_right:
			Intent intent = new Intent(getActivity(), InviteActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fling_in_right2left, R.anim.fling_out_left2right);
			break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id,
			Bundle args) {
		Log.i("onCreateLoader", "id = " + id, true);
		CursorLoader loader = new CursorLoader(getActivity());
		Uri calllogUri = CallLog.Calls.CONTENT_URI;
		loader.setUri(calllogUri);
		String[] projection = new String[]{
				CallLog.Calls._ID,
				CallLog.Calls.DATE,
				CallLog.Calls.NUMBER,
				CallLog.Calls.CACHED_NAME,
				CallLog.Calls.TYPE,
		};
		loader.setProjection(projection);
		// Newest first matters because the first row seen for a number becomes that number's
		// entry, so each entry keeps the name, type and time of its latest call.
		loader.setSortOrder("date DESC");
		return loader;
	}

	@Override
	public void onLoadFinished(
			Loader<Cursor> loader, Cursor data) {
		Log.i("onLoadFinished", "id = " + loader.getId(), true);
		// The old list is cleared first, so an empty cursor empties the list.
		mCallLogList.clear();
		while (data.moveToNext()) {
			CallLogInfo info = new CallLogInfo();
			String phone2 = data.getString(data.getColumnIndex(CallLog.Calls.NUMBER));
			if((phone2 != null) && phone2.length() != 0)
			{
				String phone1 = Utils.analysePhoneNumber(phone2);
				// Rows whose number is shorter than 7 characters after analysePhoneNumber are
				// dropped entirely and are not counted toward any entry.
				if(phone1.length() < 7)
				{
					continue;
				}
				String name = data.getString(data.getColumnIndex(CallLog.Calls.CACHED_NAME));
				info.setName(name);
				info.setPhone1(phone1);
				info.setPhone2(phone2);
				info.setCallLogType(data.getInt(data.getColumnIndex(CallLog.Calls.TYPE)));
				info.setCalltime(data.getString(data.getColumnIndex(CallLog.Calls.DATE)));
				boolean isExist = false;
				// Entries are matched on the raw number phone2, not the normalized phone1.
				// Example: three rows with the same raw number give one entry, and the second and
				// third rows each add one to its call count.
				for(int i = 0; i < mCallLogList.size(); i++){
					String prePhone2 = mCallLogList.get(i).getPhone2();
					if(prePhone2.equals(phone2))
					{
						int callCount = mCallLogList.get(i).getCallCount() + 1;
						mCallLogList.get(i).setCallCount(callCount);
						isExist = true;
						break;
					}
				}
				if(!isExist)
				{
					mCallLogList.add(info);
				}
			}
			
		}
		// A new adapter is set on every load, also when it produced no row.
		mCallLogAdapter = new CallLogAdapter(getActivity(), mCallLogList);
		mCallLogListView.setAdapter(mCallLogAdapter);
	}

	/**
	 * Nothing is cleared here, so the list keeps the entries of the last load.
	 */
	@Override
	public void onLoaderReset(
			Loader<Cursor> loader) {
		
	}
}
