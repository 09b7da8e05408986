/*
 * Plays a reward sound once it has loaded and drops fifteen icons across the top of the screen,
 * each with a random height and fall duration. Any touch closes the screen, and onDestroy releases
 * the SoundPool.
 */
package com.evmelin.wclm1041.UI.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.tools.Common;

import java.util.Random;

public class LoginGetfeeActivity extends Activity {

    private RelativeLayout mrlytLoginGetfee;

    private SoundPool mSoundPool;

    /**
     * One ImageView is created per entry, so drawables listed more than once appear more than
     * once.
     */
    private int[] mIcons = {
            R.drawable.login_getfee_icon1, R.drawable.login_getfee_icon2, R.drawable.login_getfee_icon3,
            R.drawable.login_getfee_icon4, R.drawable.login_getfee_icon5, R.drawable.login_getfee_icon6,
            R.drawable.login_getfee_icon7, R.drawable.login_getfee_icon8, R.drawable.login_getfee_icon9,
            R.drawable.login_getfee_icon2, R.drawable.login_getfee_icon4, R.drawable.login_getfee_icon3,
            R.drawable.login_getfee_icon1, R.drawable.login_getfee_icon5, R.drawable.login_getfee_icon5
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_getfee);

        mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        // Playback is triggered from the load listener because play has no effect before loading
        // completes. The listener plays sourceid whatever sampleId or status it receives.
        final int sourceid = mSoundPool.load(this, R.raw.getfee_ring, 0);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sourceid, 1, 1, 0, 0, 1);
            }
        });


        mrlytLoginGetfee = (RelativeLayout) findViewById(R.id.rlyt_login_getfee);

        // Each left margin is width + 50, after which width grows by 100, giving margins of 10,
        // 110, 210 and so on. Once width reaches Common.mWidthPixels it wraps to 0, so the next
        // margin is 50.
        int width = -40;
        Random random = new Random();
        for (int i = 0; i < mIcons.length; i++) {
            ImageView imageView = new ImageView(this);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = width + 50;
            width += 100;
            if (width >= Common.mWidthPixels) {
                width = 0;
            }
            // Random top margin from 0 to 49 pixels.
            layoutParams.topMargin = random.nextInt(50);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(mIcons[i]);

            mrlytLoginGetfee.addView(imageView);

            Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.login_getfee_down);
            inAnimation.setFillAfter(true);
            // Each fall lasts 1000 to 1999 ms so the icons land at different times; setFillAfter
            // keeps each icon at its end position.
            inAnimation.setDuration(1000 + random.nextInt(1000));
            imageView.startAnimation(inAnimation);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSoundPool.release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event ends the activity, and returning true consumes it.
        finish();
        return true;
    }

}
