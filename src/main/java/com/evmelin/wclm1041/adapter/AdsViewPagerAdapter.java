/*
 * Pages a ViewPager through an endlessly repeating carousel of downloaded images, each of which
 * can open its link in OpenUrlActivity when tapped. The pager is told there are Integer.MAX_VALUE
 * pages. instantiateItem folds each page position onto two things: an index into the image-URL
 * list, and one of three pooled ImageViews that are reused in turn. The index into the URL list
 * also selects the link in mImageToUrlList. It is stored on the view's tag, and the shared click
 * listener reads it from there. A new URL list passed to setImageUrlList only takes effect when
 * the next page is instantiated.
 */
package com.evmelin.wclm1041.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evmelin.wclm1041.UI.activity.OpenUrlActivity;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.ImageDownLoader;
import com.evmelin.wclm1041.tools.Rotate3dAnimation;

import java.util.ArrayList;

public class AdsViewPagerAdapter extends PagerAdapter {

    /**
     * The URL list actually used to pick images; instantiateItem overwrites it from
     * mRefreshImageUrlList each time.
     */
    private ArrayList<String> mImageUrlList;
    private Activity mContext;
    private ImageDownLoader mImageDownLoader;
    private ArrayList<ImageView> mImageViewList;
    /**
     * The pending URL list; it starts as the constructor's list and is replaced by
     * setImageUrlList.
     */
    private ArrayList<String> mRefreshImageUrlList;
    /**
     * Click targets, indexed in parallel with the image-URL list; an empty string means the image
     * has no link.
     */
    private ArrayList<String> mImageToUrlList;

    public AdsViewPagerAdapter(ArrayList<String> imageUrlList, ArrayList<String> imageToUrlList, Activity activity) {
        this.mImageUrlList = imageUrlList;
        this.mContext = activity;
        this.mImageDownLoader = new ImageDownLoader(mContext);
        this.mImageViewList = new ArrayList<>();
        this.mRefreshImageUrlList = imageUrlList;
        this.mImageToUrlList = imageToUrlList;


        // Exactly three views are pooled. Because the pager keeps neighbouring pages attached, a
        // view may still sit in another page's slot when it is reused, which instantiateItem
        // handles.
        for (int i = 0; i < 3; i++) {
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams
                    .FILL_PARENT);
            imageView.setLayoutParams(params);
            imageView.setOnClickListener(new ImageOnClickListener());
            mImageViewList.add(imageView);
        }
    }

    public void setImageUrlList(ArrayList<String> imageUrlList) {
        this.mRefreshImageUrlList = imageUrlList;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Swapping lists here means pages already on screen keep their old images until the pager
        // instantiates them again.
        mImageUrlList = mRefreshImageUrlList;

        // The list must not be empty, because its size is the divisor. For example, with 4 URLs,
        // position 7 gives URL index 3.
        int urlPosition = position % mImageUrlList.size();

        // This branch only matters for a negative position; Java's % keeps the sign of the
        // dividend, so adding the size brings the result back into 0..size-1.
        if (urlPosition < 0) {
            urlPosition = urlPosition + mImageUrlList.size();
        }

        String url = mImageUrlList.get(urlPosition);

        // The same folding picks the pooled view: position 7 with 3 views gives view 1, while its
        // URL index is 3.
        position = position % mImageViewList.size();
        if (position < 0) {
            position = position + mImageViewList.size();
        }

        final ImageView imageView = mImageViewList.get(position);
        // The click handler reads this, so a click acts on the tapped page's own link.
        imageView.setTag(urlPosition);
        // A view can have only one parent, and addView fails on a view that is still attached, so
        // the view is first detached from the slot it last filled.
        ViewParent vp = imageView.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(imageView);
        }
        container.addView(imageView);

        // A non-null return is applied straight away below. The listener sets the background later
        // when the loader calls back, then calls notifyDataSetChanged so the pager refreshes.
        Bitmap bitmap = mImageDownLoader.downloadImage(Common.getDialImageDirPath(), url, new
                ImageDownLoader.onImageLoaderListener() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String url) {

                        Drawable drawable = new BitmapDrawable(mContext.getResources(),
                                bitmap);
                        imageView.setBackgroundDrawable(drawable);
                        notifyDataSetChanged();
                    }
                });

        if (bitmap != null) {
            imageView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
        }

        // The returned key is the view itself, which is what isViewFromObject compares against.
        return mImageViewList.get(position);

    }

    @Override
    public void destroyItem(View container, int position, Object object) {


        // A view is removed only when the raw position is below the pool size (0, 1 or 2). For
        // other positions the view stays attached until instantiateItem next reuses it and
        // detaches it.
        if (mImageViewList.size() != 0 && position < mImageViewList.size()) {

            ((ViewGroup) container).removeView(mImageViewList.get(position));

        }

    }

    /**
     * Builds a five-second 3D rotation from start to end degrees around (centerX, centerY), with
     * accelerating speed.
     */
    private Rotate3dAnimation applyRotation(int position, float start, float end, float
            centerX, float centerY) {

        Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
                centerX, centerY, 0, true);
        rotation.setDuration(5000);
        rotation.setFillAfter(true);//ture：图片停在动画结束位置
        rotation.setInterpolator(new AccelerateInterpolator());
        return rotation;
    }


    /**
     * Clears the animation on the pooled view at the given index once the animation ends, so the
     * view no longer holds on to it.
     */
    private class onAnimationListener implements Animation.AnimationListener {

        private int mPosition;

        public onAnimationListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            mImageViewList.get(mPosition).clearAnimation();

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }


    /**
     * One instance is attached to each pooled view; which link it opens depends only on the tag
     * that the last instantiateItem call wrote.
     */
    private class ImageOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            // Opens a link only when the tag index is within the link list and the link is
            // non-empty. For example, tag 2 with links ["a", "", "c"] opens "c", while tag 1 does
            // nothing.
            if (position < mImageToUrlList.size() && mImageToUrlList.get(position).length() > 0) {
                Intent intent = new Intent(mContext, OpenUrlActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", mImageToUrlList.get(position));
                mContext.startActivity(intent);
            }
        }
    };

}
