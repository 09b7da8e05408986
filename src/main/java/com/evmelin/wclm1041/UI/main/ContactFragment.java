/*
 * Loads phone numbers from the contacts provider with a CursorLoader sorted by the primary sort
 * key, builds ContactInfo entries carrying a pinyin form of each name, and shows them in a
 * ContactAdapter. A letter index records the first list position of each initial, so touching
 * AlphaView scrolls the list and briefly shows the letter in a floating TextView added to the
 * window. Text in the search box swaps in a second adapter over a filtered list, and clearing it
 * restores the full one. A tap on a search result starts CallingActivity, while a tap in the full
 * list toggles that row's call item and closes the previously opened row. The overlay is added to
 * the window in initView and removed in onDestroy, together with any pending hide.
 */
package com.evmelin.wclm1041.UI.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.UI.activity.CallingActivity;
import com.evmelin.wclm1041.UI.widget.AlphaView;
import com.evmelin.wclm1041.adapter.ContactAdapter;
import com.evmelin.wclm1041.mode.ContactInfo;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.HanziToPinyin;
import com.evmelin.wclm1041.tools.Log;
import com.evmelin.wclm1041.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	private TextView mAddContact, mTitle;
	private View view;
	private ListView mListView;
	private EditText metSearch;
	private TextView mtvShowAlpha;
	private AlphaView mAlphaView;
	private ContactAdapter mContactAdapter;
	private AbHttpUtil mAbHttpUtil;
	private LoaderManager mLoaderManager;
	private ImageView mivSearchDel;
	private ArrayList<ContactInfo> mContactInfoList = new ArrayList<ContactInfo>();
	private int CONTACT_LOADER_MANAGER_ID = 1000;
	private int mPosition = 0;
	/**
	 * Position of the row whose call item is open in the full list, or -1 when none is open.
	 */
	private int mPreClickPosition = -1;
	/**
	 * Non-empty only while search text has matches. onItemClick uses its size to decide whether
	 * the search adapter is showing.
	 */
	private ArrayList<ContactInfo> mSearchContactInfoList = new ArrayList<ContactInfo>();
	/**
	 * Maps each initial letter to the index of its first contact in mContactInfoList. It is
	 * cleared and rebuilt on each load.
	 */
	private HashMap<String, Integer> mAlphaIndex = new HashMap<String, Integer>();
	private Handler mHandler = new Handler();
	private HideAlphaRunnable mHideAlphaRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A single runnable instance lets removeCallbacks cancel an earlier post before a new one
		// is made.
		mHideAlphaRunnable = new HideAlphaRunnable();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.activity_tab_contact, null);
		} else {
			ViewGroup vp = (ViewGroup) view.getParent();
			if (vp != null) {
				vp.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mListView == null) {
			initView();
			mLoaderManager = getLoaderManager();
			mLoaderManager.initLoader(CONTACT_LOADER_MANAGER_ID, null, this);
			Log.i("ContactFragment", "onViewCreated", true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pending hide is cancelled first so it cannot run against the overlay after
		// removeViewImmediate has detached it from the window.
		mHandler.removeCallbacks(mHideAlphaRunnable);
		WindowManager windowManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeViewImmediate(mtvShowAlpha);
	}

	private void initView() {
		mListView = (ListView) getActivity().findViewById(R.id.lv_contact);
		//初始化字母提示浮层
		mtvShowAlpha = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.widget_alpha, null);
		mtvShowAlpha.setVisibility(View.GONE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(mtvShowAlpha, params);

		mTitle = (TextView) getActivity().findViewById(R.id.tv_title);
		mTitle.setText("联系人");
		mAddContact = (TextView) getActivity().findViewById(R.id.tv_title_right);
		mAddContact.setVisibility(View.VISIBLE);
		mAddContact.setOnClickListener(this);
		mAddContact.setText("添加");
		metSearch = (EditText) getActivity().findViewById(R.id.et_search);
		mivSearchDel = (ImageView) getActivity().findViewById(R.id.bt_search_del);
		mivSearchDel.setOnClickListener(this);
		mAlphaView = (AlphaView) getActivity().findViewById(R.id.alpha);
		
		initListener();
	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mSearchContactInfoList.size() > 0)
				{
					ContactInfo info = (ContactInfo) parent.getAdapter().getItem(position);
					Common.mCallAera = info.getPhoneAera();
					Common.mCallName = info.getName();
					Common.mCallPhone = info.getPhone1();
					Intent intent = new Intent(getActivity(), CallingActivity.class);
					startActivity(intent);
				}else{
					// Example: with row 2 open, tapping row 5 closes row 2, opens row 5 and stores
					// 5. Tapping row 5 again closes it and resets the position to -1.
					if(mPreClickPosition >= 0){
						if(mPreClickPosition != position){
							ContactInfo preInfo = (ContactInfo) parent.getAdapter().getItem(mPreClickPosition);
							if(preInfo.isShowCallItem()){
								preInfo.setShowCallItem(false);
							}
						}
					}
					ContactInfo info = (ContactInfo) parent.getAdapter().getItem(position);
					info.setShowCallItem(!info.isShowCallItem());
					if(info.isShowCallItem())
					{
						mPreClickPosition = position;
					}else{
						mPreClickPosition = -1;
					}
					mContactAdapter.notifyDataSetChanged();
				}
			}
		});
		
		metSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length() > 0)
				{
					mivSearchDel.setVisibility(View.VISIBLE);
					// Each change rebuilds the filtered list and wraps it in a new non-default
					// ContactAdapter.
					queryContact(s.toString());
					ContactAdapter adapter = new ContactAdapter(getActivity(), mSearchContactInfoList, false);
					mListView.setAdapter(adapter);
				}else{
					mivSearchDel.setVisibility(View.GONE);
					// The full adapter returns with its ContactInfo objects unchanged, so a row
					// whose call item was open stays open.
					mListView.setAdapter(mContactAdapter);
					mSearchContactInfoList.clear();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mAlphaView.setOnTouchingAlphaChangedListener(new AlphaView.OnTouchingAlphaChangedListener() {
			@Override
			public void onTouchingAlphaChanged(String alpha) {
				// Touches are ignored until a load has built the index.
				if (mAlphaIndex.size() != 0) {
					Integer index = mAlphaIndex.get(alpha);
					mtvShowAlpha.setText(alpha);
					mtvShowAlpha.setVisibility(View.VISIBLE);
					mHandler.removeCallbacks(mHideAlphaRunnable);
					// Each letter change restarts the 1000 ms hide, so the letter stays visible
					// until one second after the last change.
					mHandler.postDelayed(mHideAlphaRunnable, 1000);
					// A letter with no contacts leaves the list where it is.
					if (index != null) {
						mListView.setSelection(index);
					}
				}
			}
		});
	}

	/**
	 * 简单实现核心算法，获取每个字母的第一个字符在集合中的索引封装到Map中
	 */
	private void getConatctAlpha(List<ContactInfo> list) {
		// Relies on the list being sorted so that each initial forms a contiguous run, and records
		// where each run starts. Example: initials A, A, B, D give A→0, B→2, D→3. If an initial
		// shows up again in a later run, put overwrites it with the later start. The map is not
		// cleared here.
		for (int i = 0; i < list.size(); i++) {
			ContactInfo info = list.get(i);
			
			String alpha = Utils.getFirstLetter(getPinYin(info.getSortKey()));
			if(i == 0){
				mAlphaIndex.put(alpha, i);
			}else{
				ContactInfo preInfo = list.get(i-1);
				String preAlpha = Utils.getFirstLetter(getPinYin(preInfo.getSortKey()));
				if(!preAlpha.equals(alpha)){
					mAlphaIndex.put(alpha, i);
				}
			}
		}
	}
	
	/**
	 * 搜索联系人
	 */
	private void queryContact(String input)
	{
		// Unlike the call log search, the input is matched as letters against the initial of every
		// pinyin piece, without stopping at the first mismatch. Example: input "zs" matches pinyin
		// "zhang san" if the initials come out as Z and S.
		mSearchContactInfoList.clear();
		for(int i = 0; i < mContactInfoList.size(); i++){
			ContactInfo info = mContactInfoList.get(i);
			String name = info.getName();
			String phone = info.getPhone1();
			String pinYin = info.getPinYin().toLowerCase();
			boolean tip = true;

			// 通过拼音匹配
			String[] allPinyin = pinYin.split(" ");
			if(input.length() <= allPinyin.length){
				for(int j = 0; j < input.length(); j++){
					String inputAlpha = input.substring(j, j+1);
					String nameAlpha = Utils.getFirstLetter(getPinYin(allPinyin[j]));
					if(!inputAlpha.toUpperCase().equals(nameAlpha.toUpperCase())){
						tip = false;
					}
				}
			}else{
				tip = false;
			}

			// A substring hit in the name, the number or the lowercased pinyin overrides a failed
			// initial match. The input itself is not lowercased, so only lowercase input can match
			// the pinyin this way.
			if(name.contains(input)||phone.contains(input)||pinYin.contains(input))
			{
				tip = true;
			}
			
			if(tip){
				mSearchContactInfoList.add(info);
			}
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Log.i("onCreateLoader", "id = " + id, true);
		CursorLoader loader = new CursorLoader(getActivity());
		// Phone data rows are queried, so a contact with several numbers yields one row per
		// number.
		Uri contactUri = CommonDataKinds.Phone.CONTENT_URI;
		loader.setUri(contactUri);
		String[] projection = new String[]{
				Contacts._ID,
				Contacts.DISPLAY_NAME,
				CommonDataKinds.Phone.NUMBER,
				Contacts.SORT_KEY_PRIMARY,
				Contacts.PHOTO_ID,
				CommonDataKinds.Phone.CONTACT_ID
		};
		loader.setProjection(projection);
		// Sorting by sort key with locale collation puts contacts with the same initial together,
		// which getConatctAlpha depends on.
		loader.setSortOrder(Contacts.SORT_KEY_PRIMARY+" COLLATE LOCALIZED asc");
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Cursor cursor) {
		mContactInfoList.clear();
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
			if(name == null)
				name = "";
			String phone = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
			// The length check is on the raw number before analysePhoneNumber, unlike the call
			// log, which checks after normalizing.
			if((phone == null) || (phone.length() < 11))
			{
				continue;
			}
			phone = Utils.analysePhoneNumber(phone);
			String sortKey = cursor.getString(cursor.getColumnIndex(Contacts.SORT_KEY_PRIMARY));
			
			ContactInfo info = new ContactInfo();
			info.setName(name);
			info.setPhone1(phone);
			info.setPinYin(Utils.getPinYin(name));
			info.setSortKey(sortKey);
			mContactInfoList.add(info);
		}
		// As with the call log, an empty cursor empties the list, adapter and letter index.
		mContactAdapter = new ContactAdapter(getActivity(), mContactInfoList);
		mListView.setAdapter(mContactAdapter);
		// Cleared before rebuilding so that letters from an earlier load do not keep stale
		// positions.
		mAlphaIndex.clear();
		getConatctAlpha(mContactInfoList);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_right:
			// Opens the contacts insert screen. A saved contact reaches this list when the
			// CursorLoader sees the provider change and delivers a new cursor.
			Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI);
			getActivity().startActivity(intent);
			break;
		case R.id.bt_search_del:
			// Clearing the text fires onTextChanged with empty input, which restores the full
			// adapter and empties the search list.
			metSearch.setText("");
			break;
		}
	}
	
	/**
	 * Appends each token's target when the token type is PINYIN and its source otherwise, then
	 * uppercases the result. A null or empty token list gives an empty string.
	 */
	public static String getPinYin(String hanzi) {
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(hanzi);
		StringBuilder sb = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {
			for (HanziToPinyin.Token token : tokens) {
				if (HanziToPinyin.Token.PINYIN == token.type) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}
		return sb.toString().toUpperCase();
	}
	
	/**
	 * Posted to mHandler on the main thread.
	 */
	private class HideAlphaRunnable implements Runnable {
		@Override
		public void run() {
			// Hides the overlay 1000 ms after the last letter change.
			mtvShowAlpha.setVisibility(View.GONE);
		}
	}
}
