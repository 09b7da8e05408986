/*
 * Lets the user pick or type a phone number and send the invite text shown on screen to it as an
 * SMS. The add icon opens the contacts picker with request code 1. onActivityResult then takes the
 * chosen contact's id from the returned URI, and getPhoneByContactId fills the number field with
 * that contact's first phone row. The invite button calls sendSMS, which registers mSmsRet for the
 * sent broadcast and sets mSmsRetFlag so onDestroy knows to unregister it.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmelin.wclm1041.R;

import java.util.List;

/**
 * 邀请页面
 */
public class InviteActivity extends Activity implements View.OnClickListener {

    private ImageView mivAddRecom;
    private EditText metRecomNums;
    private TextView mtvInviteMsg;
    private Button mbtnInvite;

    /**
     * Set once sendSMS has registered mSmsRet. unregisterReceiver throws IllegalArgumentException
     * for a receiver that was never registered, so onDestroy checks this flag first.
     */
    private boolean mSmsRetFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mSmsRetFlag) {
            unregisterReceiver(mSmsRet);
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("邀请好友");
        ((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.drawable.ic_back);
        findViewById(R.id.iv_title_left).setOnClickListener(this);

        metRecomNums = (EditText) findViewById(R.id.recomNums);
        mtvInviteMsg = (TextView) findViewById(R.id.tv_invitemsg);

        mivAddRecom = (ImageView) findViewById(R.id.btnAddReocm);
        mivAddRecom.setOnClickListener(this);

        mbtnInvite = (Button) findViewById(R.id.bt_invite);
        mbtnInvite.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.bt_invite:
                sendSMS();
                break;
            // Request code 1 here must match the requestCode check in onActivityResult.
            case R.id.btnAddReocm:
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Queries the phone data rows whose CONTACT_ID equals contactId and returns the "data1" column
     * (the number) of the first row. Returns null when the contact has no phone row; if a contact
     * has several numbers, only the first one returned is used.
     */
    private String getPhoneByContactId(String contactId) {
        String tel = null;
        ContentResolver resolver = getContentResolver();
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
        if (phoneCursor.moveToFirst()) {
            tel = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
        }
        phoneCursor.close();
        return tel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick does not return RESULT_OK, so data is not read. The picked contact URI
        // ends with the contact id, e.g. .../contacts/42 yields "42".
        if (resultCode == RESULT_OK && requestCode == 1) {
            String contactId = data.getData().getLastPathSegment();
            metRecomNums.setText(getPhoneByContactId(contactId));
        }
    }

    /**
     * Receives the "SENT_SMS_ACTION" broadcast fired through the sent PendingIntent. Only a
     * RESULT_OK result code shows a toast; every other code is ignored without feedback.
     */
    private BroadcastReceiver mSmsRet = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(InviteActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void sendSMS() {
        // A blank number, including one of only spaces, shows a prompt and sends nothing.
        if (metRecomNums.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入要推荐的号码", Toast.LENGTH_SHORT).show();
        } else {
            SmsManager sms = SmsManager.getDefault();

            Intent SentIntent = new Intent("SENT_SMS_ACTION");
            // Both PendingIntents use request code 0, but their actions differ, so they are
            // distinct PendingIntents.
            PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, SentIntent, 0);

            Intent DeliverIntent = new Intent("DELIVERED_SMS_ACTION");
            PendingIntent deliverIntent = PendingIntent.getBroadcast(this, 0, DeliverIntent, 0);
            // Only the sent action gets a receiver; delivery broadcasts fired by deliverIntent are
            // not listened to here.
            registerReceiver(mSmsRet, new IntentFilter("SENT_SMS_ACTION"));
            mSmsRetFlag = true;

            String SMSMessage = mtvInviteMsg.getText().toString();
            String SMSNumber = metRecomNums.getText().toString();

            // 70 characters is the single-message limit for UCS-2 text such as Chinese. Longer
            // text is split by divideMessage, and each part is sent as its own message to the same
            // number, reusing the same sent and delivery intents.
            if (SMSMessage.length() > 70) {
                List<String> messages = sms.divideMessage(SMSMessage);
                for (String message : messages) {
                    Toast.makeText(getBaseContext(), "正在发送...", Toast.LENGTH_SHORT).show();
                    sms.sendTextMessage(SMSNumber, null, message, sentIntent, deliverIntent);
                }
            } else {
                sms.sendTextMessage(SMSNumber, null, SMSMessage, sentIntent, deliverIntent);
            }
        }
    }

    /**
     * Alternative path that hands the trimmed number and the message body to the system messaging
     * app via an smsto: URI instead of sending directly.
     */
    private void sendSMSFromSystem() {
        Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + metRecomNums.getText().toString().trim()));
        it.putExtra("sms_body", mtvInviteMsg.getText().toString());
        startActivity(it);
    }
}
