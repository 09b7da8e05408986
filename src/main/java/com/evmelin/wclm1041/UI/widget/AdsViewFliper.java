/*
 * A ViewFlipper subclass that only passes its constructor arguments up to the platform class and
 * adds no behaviour of its own.
 */
package com.evmelin.wclm1041.UI.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class AdsViewFliper extends ViewFlipper {

    public AdsViewFliper(Context context) {
        super(context);

    }

    public AdsViewFliper(Context context, AttributeSet attrs) {
        super(context, attrs);

    }



}
