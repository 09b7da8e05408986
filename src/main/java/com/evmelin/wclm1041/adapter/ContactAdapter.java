/*
 * Backs a contact list. Each row has a name, a phone number, an optional call button, and an
 * optional letter header that starts a new alphabetical section. A row's header letter comes from
 * the pinyin of its sort key. The header is shown for the first row and for any row whose letter
 * differs from the row before it, so the list must already be sorted for each letter to get one
 * header. Tapping the call button stores the contact in static fields on Common and starts
 * CallingActivity. Rows whose name contains a fixed marker text are removed from the backing list
 * while they are being bound.
 */
package com.evmelin.wclm1041.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.UI.activity.CallingActivity;
import com.evmelin.wclm1041.mode.ContactInfo;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.HanziToPinyin;
import com.evmelin.wclm1041.tools.Utils;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ContactInfo> mContactInfoList;
    /**
     * When false, no letter headers are drawn at all; the two-argument constructor keeps it true.
     */
    private boolean isShowLetter = true;

    public ContactAdapter(Context context, ArrayList<ContactInfo> list) {
        this.mContext = context;
        this.mContactInfoList = list;
    }

    /**
     * The list is kept by reference, so removals made in getView also change the caller's list.
     */
    public ContactAdapter(Context context, ArrayList<ContactInfo> list, boolean isShowLetter) {
        this.mContext = context;
        this.mContactInfoList = list;
        this.isShowLetter = isShowLetter;
    }

    @Override
    public int getCount() {
        return mContactInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return mContactInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Holder holder;

        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_contact, null);
            holder.tvName = (TextView) view.findViewById(R.id.tv_contact_name);
            holder.tvPhone = (TextView) view.findViewById(R.id.tv_contact_phone);
            holder.tvArea = (TextView) view.findViewById(R.id.tv_contact_area);
            holder.tvLetter = (TextView) view.findViewById(R.id.tv_letter);
            holder.lineLetter = view.findViewById(R.id.line_letter);
            holder.btCallItem = (ImageView) view.findViewById(R.id.bt_call_item);
            holder.item = (LinearLayout) view.findViewById(R.id.items_list_contacts);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }


        // Any RuntimeException while binding is swallowed; the view is then returned as far as it
        // was filled, possibly still holding a recycled row's values.
        try {
            final ContactInfo info = mContactInfoList.get(position);

            // Headers are hidden first so a recycled view that showed a header does not keep it
            // for a row in the middle of a section.
            holder.lineLetter.setVisibility(View.GONE);
            holder.tvLetter.setVisibility(View.GONE);

            if (isShowLetter) {

                String curLetter = Utils.getFirstLetter(getPinYin(info.getSortKey()));

                // The first row always starts a section.
                if (position == 0) {

                    holder.lineLetter.setVisibility(View.VISIBLE);
                    holder.tvLetter.setVisibility(View.VISIBLE);
                    holder.tvLetter.setText(curLetter);

                } else {
                    // Comparing with the previous row's letter keeps runs of the same letter under
                    // one header. For example, sort keys that give W, W, Z show headers on the
                    // first and third rows.
                    ContactInfo preInfo = mContactInfoList.get(position - 1);
                    String preLetter = Utils.getFirstLetter(getPinYin(preInfo.getSortKey()));
                    if (!preLetter.equals(curLetter)) {

                        holder.lineLetter.setVisibility(View.VISIBLE);
                        holder.tvLetter.setVisibility(View.VISIBLE);
                        holder.tvLetter.setText(curLetter);

                    }

                }
            }


            if (info.isShowCallItem()) {
                holder.btCallItem.setVisibility(View.VISIBLE);
            } else {
                holder.btCallItem.setVisibility(View.GONE);
            }


            // The matching contact is removed from the backing list, and its name and number are
            // not written to this view. The adapter is notified now and again after the parent's
            // message queue runs, so the list asks for its rows again with the shorter data.
            if (info.getName().indexOf("秒拨") != -1) {
                mContactInfoList.remove(position);
                this.notifyDataSetChanged();
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.tvName.setText(info.getName());
                holder.tvPhone.setText(info.getPhone1());
            }


            // The Common fields have to be filled before CallingActivity starts.
            holder.btCallItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Common.mCallPhone = info.getPhone1();
                    Common.mCallAera = info.getPhoneAera();
                    Common.mCallName = info.getName();

                    Intent intent = new Intent(mContext, CallingActivity.class);


                    mContext.startActivity(intent);

                }
            });
        } catch (RuntimeException e) {

        }
        return view;

    }


    //+++++++++++++++++++++汉字转拼音+++++++++++++++++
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
     * Caches one row's child views for reuse when the row is recycled.
     */
    private class Holder {
        private TextView tvName;
        private TextView tvPhone;
        private TextView tvArea;
        private TextView tvLetter;
        private View lineLetter;
        private ImageView btCallItem;
        private LinearLayout item;
    }

}
