/*
 * Implements the dial pad. Key presses build a number in a text view, each change refilters the
 * contact list held by MyApplication, and the call button hands the number to SelectCallActivity.
 * setNumber is the single path that updates the display, so mMatches and the adapter rows stay
 * index-aligned for item clicks. A contact matches when its phone contains the typed text or when
 * the digits spell the keypad keys of its pinyin initials. The number and name for a call travel
 * through static fields of Common rather than intent extras.
 */
package com.evmelin.wclm1041.UI.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelin.wclm1041.MyApplication;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.UI.activity.SelectCallActivity;
import com.evmelin.wclm1041.outplan.Contactbeen;
import com.evmelin.wclm1041.tools.Common;

import java.util.ArrayList;
import java.util.List;

/** The dial pad tab: keypad, typed number, contacts matching it (T9), call. */
public class DialActivity extends Fragment implements View.OnClickListener {

	/**
	 * Keypad digit for each letter A to Z by position, e.g. index 0 (A) gives '2' and index 18 (S)
	 * gives '7'.
	 */
	private static final String T9 = "22233344455566677778889999";
	/**
	 * KEYS and KEY_IDS are parallel: the button at KEY_IDS[i] types KEYS.charAt(i), so both must
	 * keep the same order and length.
	 */
	private static final String KEYS = "0123456789*#";
	private static final int[] KEY_IDS = { R.id.bt_dial_0, R.id.bt_dial_1, R.id.bt_dial_2, R.id.bt_dial_3,
			R.id.bt_dial_4, R.id.bt_dial_5, R.id.bt_dial_6, R.id.bt_dial_7, R.id.bt_dial_8, R.id.bt_dial_9,
			R.id.bt_dial_star, R.id.bt_dial_pound };

	private TextView mtvNumber;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Contacts behind the list rows, in the same order as mAdapter, so a row position indexes this
	 * list directly.
	 */
	private List<Contactbeen> mMatches = new ArrayList<Contactbeen>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_dial, container, false);
		mtvNumber = (TextView) view.findViewById(R.id.tv_dial_number);
		for (int id : KEY_IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		view.findViewById(R.id.bt_dial_call).setOnClickListener(this);
		View delete = view.findViewById(R.id.bt_dial_delete);
		delete.setOnClickListener(this);
		delete.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				setNumber("");
				return true;
			}
		});
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		ListView list = (ListView) view.findViewById(R.id.lv_dial_contacts);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Picking a match replaces the typed text with that contact's number, which also
				// refilters the list.
				setNumber(mMatches.get(position).getPhone());
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		String number = mtvNumber.getText().toString();
		if (v.getId() == R.id.bt_dial_delete) {
			// Delete on an empty number does nothing.
			if (number.length() > 0) {
				setNumber(number.substring(0, number.length() - 1));
			}
		} else if (v.getId() == R.id.bt_dial_call) {
			call(number);
		} else {
			for (int i = 0; i < KEY_IDS.length; i++) {
				if (KEY_IDS[i] == v.getId()) {
					setNumber(number + KEYS.charAt(i));
				}
			}
		}
	}

	private void call(String number) {
		// An empty number starts no call.
		if (number.length() == 0) {
			return;
		}
		Common.mCallPhone = number;
		Common.mCallName = "";
		// Scans every contact and keeps the last one whose phone equals the number exactly, so
		// with duplicates the later name wins. With no match, the name stays empty.
		for (Contactbeen contact : MyApplication.getInstance().getContactInf()) {
			if (number.equals(contact.getPhone())) {
				Common.mCallName = contact.getName();
			}
		}
		startActivity(new Intent(getActivity(), SelectCallActivity.class));
	}

	private void setNumber(String number) {
		mtvNumber.setText(number);
		mMatches.clear();
		mAdapter.clear();
		if (number.length() == 0) {
			return;
		}
		for (Contactbeen contact : MyApplication.getInstance().getContactInf()) {
			// Example: typing 86 matches a phone containing "86", or pinyin "TANG MING", since T
			// is on key 8 and M on key 6.
			if (contact.getPhone().contains(number) || matchesInitials(contact.getPinyin(), number)) {
				mMatches.add(contact);
				mAdapter.add(contact.getName() + "  " + contact.getPhone());
			}
		}
	}

	/** True when digit i is the keypad key of the initial of pinyin syllable i, for every digit. */
	private boolean matchesInitials(String pinyin, String number) {
		// Syllables are split on single spaces. Upper-casing lets T9 be indexed by initial - 'A'.
		String[] syllables = pinyin.toUpperCase().split(" ");
		// More digits than syllables can never match.
		if (number.length() > syllables.length) {
			return false;
		}
		for (int i = 0; i < number.length(); i++) {
			// An empty syllable, from doubled spaces, becomes a space. That space fails the A-Z
			// check below, as does any non-letter initial, so it rejects the contact instead of
			// indexing outside T9.
			char initial = syllables[i].length() > 0 ? syllables[i].charAt(0) : ' ';
			if (initial < 'A' || initial > 'Z' || T9.charAt(initial - 'A') != number.charAt(i)) {
				return false;
			}
		}
		return true;
	}
}
