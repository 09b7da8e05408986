/*
 * Decides the app's start screen: on the very first launch it shows a swipeable three-page guide
 * with a row of indicator dots, and on later launches it forwards to SplashActivity when a phone
 * number is stored or to LoginActivity otherwise. The first-run flag lives in this activity's
 * private preferences, while the stored phone and password are copied into Common before the
 * branch. The guide is built by initView, which wires the dots, and then initViewPager, which
 * needs mViewPager and llDotsId to be set already.
 */
package com.evmelin.wclm1041;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.UI.activity.LoginActivity;
import com.evmelin.wclm1041.UI.activity.SplashActivity;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.Preferences;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用引导页--第一次启动时显示
 */
public class MyLauncherActivity extends Activity {
    private ViewPager mViewPager;
    private List<View> dataSouce; // 数据源集合
    private LinearLayout llDotsId; // 装点的容器linearLayout
    private SharedPreferences.Editor editor;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        Preferences myPreferences = new Preferences(MyLauncherActivity.this);
        Common.myPhone = myPreferences.getPreferenceStringValue("my_phone");
        Common.myPassword = myPreferences.getPreferenceStringValue("my_password");

        // 创建sp对象
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        // A missing key reads as 0, so a fresh install takes the guide branch.
        int flag = sp.getInt("welcome", 0);
        if (flag == 0) {
            // 设置为欢迎页面已显示
            SharedPreferences.Editor editor = sp.edit();
            // The flag is committed before the guide is built, so the guide shows only once even
            // if the user leaves it midway.
            editor.putInt("welcome", 1);
            editor.commit();
            initView();
            initViewPager();
        } else {
            // An empty stored phone counts the same as none and leads to login.
            if (Common.myPhone != null && Common.myPhone.length() > 0) {
                // 创建意图对象
                Intent intent = new Intent(MyLauncherActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(MyLauncherActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    private void initView() {
        // viewpager
        mViewPager = (ViewPager) findViewById(R.id.vpContainerId);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());//设置切换动画
        llDotsId = (LinearLayout) findViewById(R.id.llDotsId);
        // 给dot设置点击监听
        View.OnClickListener listener = new MyOnClickListener();
        // Each dot's tag is its index, which MyOnClickListener reads back as the page to open.
        for (int i = 0; i < llDotsId.getChildCount(); i++) {
            ImageView icon = (ImageView) llDotsId.getChildAt(i);
            icon.setEnabled(true);
            icon.setTag(i);
            icon.setOnClickListener(listener);
        }
        // 默认进入第一页, 执行不点亮
        llDotsId.getChildAt(0).setEnabled(false);
    }

    private void initViewPager() {
        // 数据源
        dataSouce = new LinkedList<View>();
        // 创建数据
        // 创建ImageView并设置相关参数
        int[] viewIds = {R.drawable.bg_welcome, R.drawable.bg_welcome2};
        // Builds two full-bleed image pages; the third page, inflated below, carries the button
        // that leaves the guide.
        for (int i = 0; i < viewIds.length; i++) {
            ImageView image = new ImageView(this);
            image.setImageResource(viewIds[i]);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // 将创建的数据加入数据源
            dataSouce.add(image);
        }
        View view3 = LayoutInflater.from(this).inflate(R.layout.slide3, null);
        ImageView button3 = (ImageView) view3.findViewById(R.id.imageView1);
        button3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This last-page button always goes to login, whether or not a phone is stored.
                startActivity(new Intent(MyLauncherActivity.this, LoginActivity.class));
                finish();
            }
        });
        // 将创建的数据加入数据源
        dataSouce.add(view3);
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 设置所有dot
                for (int i = 0; i < llDotsId.getChildCount(); i++) {
                    // Every dot is re-enabled and then the selected one disabled, so exactly one
                    // dot is marked; llDotsId needs a child for every page position, e.g. 0 to 2
                    // for three pages.
                    ImageView icon = (ImageView) llDotsId.getChildAt(i);
                    icon.setEnabled(true);
                }
                // 按当前位置点亮相应的dot
                llDotsId.getChildAt(position).setEnabled(false);
            }
        });
    }

    /**
     * Jumps the pager to the dot's tag index; onPageSelected then updates the dots.
     */
    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 跳转到指定页数
            int currentItem = (Integer) v.getTag();
            mViewPager.setCurrentItem(currentItem);
        }
    }

    // 自定义PagerAdapter
    public class MyPagerAdapter extends PagerAdapter {
        // 获得当前数据源的大小
        @Override
        public int getCount() {
            return dataSouce.size();
        }

        // 决定某个视图是否和特定的key关联起来
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        // 实例化将要显示的视图,在这里完成视图的创建和加载
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the prebuilt views in dataSouce; the same instance is reattached each
            // time, and destroyItem detaches it so it can be added again later.
            View view = dataSouce.get(position);
            container.addView(view);
            return view;
        }

        // 销毁滑动出屏幕视图
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(dataSouce.get(position));

        }
    }
}
