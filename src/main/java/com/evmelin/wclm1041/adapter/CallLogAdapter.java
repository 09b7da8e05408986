/*
 * Backs a call-history list. Each row shows a name (or the number when there is no name), area,
 * repeat count, call-type icon and colour, and a relative call time, plus an action panel that can
 * be opened and closed. Whether a row's panel is open is stored on its CallLogInfo through
 * setShow/isShow, so recycled rows show the same state again. Tapping the row copies the entry's
 * number, area and name into static fields on Common and then calls HttpWifi.wificall, which reads
 * the call target from those fields. The panel's buttons add the number as a new contact, start
 * InviteActivity, delete the number's entries from the system call log, or close the panel.
 */
package com.evmelin.wclm1041.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.UI.activity.InviteActivity;
import com.evmelin.wclm1041.mode.CallLogInfo;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.utils.HttpWifi;

import java.util.ArrayList;
import java.util.List;

public class CallLogAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList<CallLogInfo> mList;

    /**
     * The list is kept by reference, so addRes and updateRes change the caller's own list.
     */
    public CallLogAdapter(Activity context, ArrayList<CallLogInfo> list) {

        this.mContext = context;
        this.mList = list;
    }

    /**
     * Appends to the current rows and refreshes; a null argument is ignored.
     */
    public void addRes(List<CallLogInfo> data) {

        if (data != null) {

            mList.addAll(data);

            notifyDataSetChanged();
        }
    }

    /**
     * Replaces every row with the new data; a null argument leaves the list unchanged, while an
     * empty list clears it.
     */
    public void updateRes(List<CallLogInfo> data) {

        if (data != null) {
            mList.clear();
            mList.addAll(data);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;

        // ViewHolder pattern: child views are looked up once per inflated row and then reused from
        // the tag. For this reason every field below is set again on each bind, for both branches.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_calllog, null);
            holder.tvCallName = (TextView) convertView.findViewById(R.id.tv_call_name);
            holder.tvCallPhone = (TextView) convertView.findViewById(R.id.tv_call_phone);
            holder.tvCallAera = (TextView) convertView.findViewById(R.id.tv_call_area);
            holder.tvCallCount = (TextView) convertView.findViewById(R.id.tv_call_count);
            holder.ivCallType = (ImageView) convertView.findViewById(R.id.iv_call_type);
            holder.rlytItem = convertView.findViewById(R.id.rlyt_item);
            holder.ivCall = (ImageView) convertView.findViewById(R.id.iv_call);
            holder.lytItem = convertView.findViewById(R.id.lyt_item);
            holder.tvCallTime = (TextView) convertView.findViewById(R.id.tv_call_time);
            holder.tvAddItem = (TextView) convertView.findViewById(R.id.tv_add_item);
            holder.tvDelItem = (TextView) convertView.findViewById(R.id.tv_del_item);
            holder.tvInviteItem = (TextView) convertView.findViewById(R.id.tv_invite_item);
            holder.tvReturnItem = (TextView) convertView.findViewById(R.id.tv_return_item);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final CallLogInfo info = mList.get(position);
        // An empty or null name falls back to the phone1 number as the title.
        if (info.getName() == null || info.getName().length() == 0) {

            holder.tvCallName.setText(info.getPhone1());

        } else {

            holder.tvCallName.setText(info.getName());
        }

        // The add-contact action is only offered for entries that have no saved name.
        if (info.getName() == null || info.getName().length() <= 0) {

            holder.tvAddItem.setVisibility(View.VISIBLE);

        } else {

            holder.tvAddItem.setVisibility(View.GONE);
        }

        holder.tvCallAera.setText(info.getPhoneAera());

        // A count of 3 shows "(3)", while a count of 1 or 0 shows nothing.
        if (info.getCallCount() > 1) {
            holder.tvCallCount.setText("(" + info.getCallCount() + ")");
        } else {
            holder.tvCallCount.setText("");
        }

        // Types other than incoming, outgoing and missed show no icon and plain colours.
        if (info.getCallLogType() == CallLog.Calls.INCOMING_TYPE) {

            holder.ivCallType.setVisibility(View.VISIBLE);

            holder.ivCallType.setImageResource(R.drawable.ic_call_in);

            // 0xff000000 is opaque black in ARGB, the normal colour; missed calls use a different
            // colour below.
            holder.tvCallName.setTextColor(0xff000000);

            holder.tvCallCount.setTextColor(0xff000000);

        } else if (info.getCallLogType() == CallLog.Calls.OUTGOING_TYPE) {

            holder.ivCallType.setVisibility(View.VISIBLE);

            holder.ivCallType.setImageResource(R.drawable.ic_call_out);

            holder.tvCallName.setTextColor(0xff000000);

            holder.tvCallCount.setTextColor(0xff000000);

        } else if (info.getCallLogType() == CallLog.Calls.MISSED_TYPE) {

            holder.ivCallType.setVisibility(View.INVISIBLE);

            holder.tvCallName.setTextColor(0xffee900a);

            holder.tvCallCount.setTextColor(0xffee900a);

        } else {

            holder.ivCallType.setVisibility(View.INVISIBLE);

            holder.tvCallName.setTextColor(0xff000000);

            holder.tvCallCount.setTextColor(0xff000000);

        }

        // Calltime holds epoch milliseconds as a decimal string. It is shown relative to now at
        // minute resolution, such as "5 min. ago".
        if (info.getCalltime() != null) {
            Long longDate = Long.parseLong(info.getCalltime());
            try {
                CharSequence date = DateUtils.getRelativeTimeSpanString(longDate, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                holder.tvCallTime.setText(date);
            } catch (Resources.NotFoundException e) {
                //获取异常
            }
        }

        // The panel state comes from the model rather than the view, because a recycled row may
        // last have shown a different entry.
        if (info.isShow()) {
            holder.lytItem.setVisibility(View.VISIBLE);
        } else {
            holder.lytItem.setVisibility(View.GONE);
        }

        // The Common fields must be set before wificall runs, since the call reads its target from
        // them.
        holder.rlytItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.mCallPhone = info.getPhone1();
                Common.mCallAera = info.getPhoneAera();
                Common.mCallName = info.getName();

                HttpWifi.wificall(mContext);

            }
        });

        // The panel is stored on the button's tag so the listener toggles the panel of the row it
        // is bound to.
        holder.ivCall.setTag(holder.lytItem);

        holder.ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View rlyt = (View) view.getTag();

                // isShown also checks the visibility of ancestor views. The model flag is updated
                // together with the view so the state survives recycling.
                if (rlyt.isShown()) {
                    rlyt.setVisibility(View.GONE);
                    info.setShow(false);
                } else {
                    rlyt.setVisibility(View.VISIBLE);
                    info.setShow(true);
                }
            }
        });


        holder.tvAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the system insert-contact screen with the number filled in; nothing is
                // saved until the user confirms there.
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, info.getPhone1());
                mContext.startActivity(intent);
            }
        });

        holder.tvInviteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, InviteActivity.class);
                mContext.startActivity(intent);
            }
        });

        holder.tvDelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deletes every call-log row whose NUMBER equals phone2 (not phone1, which is
                // displayed). The count returned picks the toast: more than 0 gives the success
                // message, otherwise the failure message.
                int result = mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=?", new String[]{
                        info.getPhone2()
                });

                if (result > 0) {
                    Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Closing the panel does the same thing as the second tap on the call button: it hides the
        // panel and clears the model flag.
        holder.tvReturnItem.setTag(holder.lytItem);
        holder.tvReturnItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View rlyt = (View) view.getTag();
                rlyt.setVisibility(View.GONE);
                info.setShow(false);

            }
        });


        return convertView;
    }

    /**
     * Caches one row's child views so getView does not search the layout each time the row is
     * bound.
     */
    private class Holder {

        private TextView tvCallName;
        private TextView tvCallPhone;
        private TextView tvCallAera;
        private TextView tvCallCount;
        private ImageView ivCallType;
        private View rlytItem;
        private ImageView ivCall;
        private View lytItem;
        private TextView tvCallTime;
        private TextView tvAddItem;
        private TextView tvDelItem;
        private TextView tvInviteItem;
        private TextView tvReturnItem;
    }
}
