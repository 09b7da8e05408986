/*
 * A dialog built from the app's progress style and loading layout, whose message text can be set
 * after creation.
 */
package com.evmelin.wclm1041.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evmelin.wclm1041.R;

/** A small loading box with a message. */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.progress_dialog);
        dialog.setContentView(R.layout.diaolog);
        return dialog;
    }

    public void setMessage(String message) {
        // Works only on a dialog made by createDialog: the text view exists only after
        // setContentView, otherwise findViewById returns null.
        TextView msg = (TextView) findViewById(R.id.id_tv_loadingmsg);
        msg.setText(message);
    }
}
