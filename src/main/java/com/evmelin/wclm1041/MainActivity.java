/*
 * Hosts the app's six-tab main screen and starts its background work. On create it posts a message
 * to its own handler that triggers an HTTP version check. It then builds the tab host and its
 * custom tab bar, loads saved login and settings into Common's static fields, schedules a
 * repeating alarm for the system-message service, requests manifest permissions and starts the
 * call-phone service. Tab bar clicks go through onClick to setCurrentFragment, which switches the
 * tab host and keeps the indicator selection in step. A second update path runs through
 * RequestTask and DownLoadAPK; postExecute uses the shared requestType to tell a check reply from
 * a finished download.
 */
package com.evmelin.wclm1041;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.evmelin.wclm1041.UI.main.CallLogFragment;
import com.evmelin.wclm1041.UI.main.ContactFragment;
import com.evmelin.wclm1041.UI.main.DialActivity;
import com.evmelin.wclm1041.UI.main.FindFragments;
import com.evmelin.wclm1041.UI.main.FragmentTabHost;
import com.evmelin.wclm1041.UI.main.MoreFragment;
import com.evmelin.wclm1041.UI.main.WebSiteFragment;
import com.evmelin.wclm1041.mode.UpdatesBeen;
import com.evmelin.wclm1041.request.DownLoadAPK;
import com.evmelin.wclm1041.request.RequestTask;
import com.evmelin.wclm1041.request.RequestTaskInterface;
import com.evmelin.wclm1041.request.UpdateProcessInterface;
import com.evmelin.wclm1041.request.Urls;
import com.evmelin.wclm1041.runtimepermissions.PermissionsManager;
import com.evmelin.wclm1041.runtimepermissions.PermissionsResultAction;
import com.evmelin.wclm1041.service.AddDeletCallPhoneService;
import com.evmelin.wclm1041.service.SysMessageIntentService;
import com.evmelin.wclm1041.service.UpdateService;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.FileUtils;
import com.evmelin.wclm1041.tools.ParseXML;
import com.evmelin.wclm1041.tools.Preferences;

import java.io.File;
import java.io.IOException;

public class MainActivity extends FragmentActivity implements View.OnClickListener,UpdateProcessInterface, RequestTaskInterface {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity, so a
	 * newer instance created before an older one is destroyed keeps its reference.
	 */
	private static MainActivity		mInstance					= null;
	private FragmentTabHost			mTabHost;
	public LinearLayout				mTabbar;
	private AlertDialog				mProgressDialog;
	ImageView						circle;
	Animation						animation;
	/**
	 * 1 while checkUpdateAPK's request is pending, 2 once downloadAPK has been called; postExecute
	 * reads it to pick a branch and does nothing while it is still 0.
	 */
	private int						requestType					= 0;
	/**
	 * Filled from the url element of a successful check reply; downloadAPK starts nothing while
	 * this is empty.
	 */
	private String					mAPKUrlPath					= "";
	// 进度条
	private ProgressBar				mProgressBar;
    TextView mtvTab1;
    TextView  mtvTab3;
    TextView    mtvTab4;
    TextView mtvTab5;
    TextView mtvTab6;
    LinearLayout mtvTab2;
    ImageView iv_tab2;
	LinearInterpolator				lin;
    /**
     * Toggled by each click on the second tab item. It starts false, so the first click rotates
     * the arrow from 180 to 0 and shows tab 2; the next click rotates it from 0 to 180 and shows
     * tab 1.
     */
    boolean mpopup;
    /**
     * Stays -1 until update's success callback parses the server's version_code. It is then
     * compared against the installed versionCode.
     */
    private int versionCode=-1;
    /**
     * Created while the activity is being built on the main thread, so handleMessage, and with it
     * update, runs on the main thread even though the message is sent from a background thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            update();
    }};
    private AbHttpUtil mAbHttpUtil;


	/**
	 * Parallel arrays indexed by tab position: entry i of each gives the fragment class, the icon
	 * and the tag/label for tab i, so all three must keep the same length and order.
	 */
	private Class					mFragmentArray[]			= { WebSiteFragment.class, DialActivity.class, CallLogFragment.class, ContactFragment.class, FindFragments.class, MoreFragment.class };
	private int						mImageViewArray[]			= { R.drawable.tabbar_1, R.drawable.tabbar_2, R.drawable.tabbar_3, R.drawable.tabbar_4, R.drawable.tabbar_5, R.drawable.tabbar_4 };
	private String					mTextViewArray[]			= { "官网", "拨号", "通话记录", "通讯录", "发现", "设置" };

	/**
	 * Returns null before any onCreate and after the current instance's onDestroy.
	 */
	public static final MainActivity getInstance () {
		return mInstance;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_main);
		mInstance = this ;
        // Only queues work: the main looper is busy running onCreate, so the posted message, and
        // the version check it triggers, is handled after onCreate returns.
        updateApk();
		initView();
		// Copies the saved login and settings into Common's static fields, so other screens read
		// them from there rather than from preferences.
		Preferences prefer = new Preferences(this);
		Common.myPhone = prefer.getPreferenceStringValue("my_phone");
		Common.myPassword = prefer.getPreferenceStringValue("my_password");
		Common.mIsAutoAnswer = prefer.getPreferenceBooleanValue("auto_ring");

		Common.myclientnumber = prefer.getPreferenceStringValue("client_number");
		Common.myclentpwd = prefer.getPreferenceStringValue("clent_pwd");
		Common.mymoble = prefer.getPreferenceStringValue("moble");
		Common.mystatus = prefer.getPreferenceStringValue("status");
		Log.e("[][][][]",Common.myclientnumber+Common.mymoble);
		startPendingIntent(this);
		requestPermissions();

        initService();
	}

    /**
     * 开启拨出去电话的服务的服务
     */
    private void initService() {

        Intent intent = new Intent(this,AddDeletCallPhoneService.class);
        Bundle bundle = new Bundle();
        bundle.putString("param", "addDelet");
        intent.putExtras(bundle);
        startService(intent);
    }

	@TargetApi(23)
	private void requestPermissions () {
		// Both callbacks are empty, so granting or denying a permission changes nothing in this
		// activity.
		PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
			@Override
			public void onGranted () {
			}

			@Override
			public void onDenied (String permission) {
			}
		});
	}

	private void initView () {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab; each tab's fragment is placed in realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		int count = mFragmentArray.length;

		for (int i = 0; i < count; i++) {
			
			// The same text serves as the tab's tag and its label, so the labels must stay unique.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextViewArray[i]).setIndicator(mTextViewArray[i], getResources().getDrawable(mImageViewArray[i]));
		
			mTabHost.addTab(tabSpec, mFragmentArray[i], null);
		}
		
		mTabbar = (LinearLayout) findViewById(R.id.tabbar);
		mtvTab1 = (TextView) findViewById(R.id.tv_tab_1);
		mtvTab1.setOnClickListener(this);
        mtvTab2 = (LinearLayout) findViewById(R.id.tv_tab_2);
        mtvTab2.setOnClickListener(this);
        // Preselected to match setCurrentTab(1) at the end of this method, so the dial screen
        // opens first.
        mtvTab2.setSelected(true);
		mtvTab3 = (TextView) findViewById(R.id.tv_tab_3);
		mtvTab3.setOnClickListener(this);
		mtvTab4 = (TextView) findViewById(R.id.tv_tab_4);
		mtvTab4.setOnClickListener(this);
		mtvTab5 = (TextView) findViewById(R.id.tv_tab_5);
		mtvTab5.setOnClickListener(this);
		mtvTab6 = (TextView) findViewById(R.id.tv_tab_6);
		mtvTab6.setOnClickListener(this);
		iv_tab2=(ImageView) findViewById(R.id.iv_tab2);
		mTabHost.setCurrentTab(1);
	}

	/**
	 * Deselects all six indicators, so setCurrentFragment can then mark a single one.
	 */
	private void clearIndicatorState () {
		mtvTab1.setSelected(false);
        mtvTab2.setSelected(false);
		mtvTab3.setSelected(false);
		mtvTab4.setSelected(false);
		mtvTab5.setSelected(false);
		mtvTab6.setSelected(false);
	}

	/**
	 * Does nothing when index is already the current tab, so repeated clicks leave the indicators
	 * untouched. Otherwise it switches the tab and selects the matching indicator; for example,
	 * index 4 selects mtvTab5. Indices 1 and 2 both select mtvTab2.
	 */
	public void setCurrentFragment (int index) {
		if (mTabHost.getCurrentTab() != index) {
			mTabHost.setCurrentTab(index);
			clearIndicatorState();
			switch (index) {
			case 0:
				mtvTab1.setSelected(true);
				break;
			case 1:
                mtvTab2.setSelected(true);
				break;
			case 2:
                mtvTab2.setSelected(true);
				break;
			case 3:
				mtvTab4.setSelected(true);
				break;
			case 4:
				mtvTab5.setSelected(true);
				break;
			case 5:
				mtvTab6.setSelected(true);
				break;
			}
		} else if (mTabHost.getCurrentTab() == 0 && index == 0) {
			
		}
	}


	@Override
	public void onClick (View v) {
        RotateAnimation rotate;
		// Maps each indicator id to a fixed tab index. The second item has no fixed tab and
		// alternates through mpopup.
		switch (v.getId()) {
        case R.id.tv_tab_1:
            setCurrentFragment(0);
            break;
		case R.id.tv_tab_2:
            if (mpopup){
                // Half a turn about the icon's own centre over 500 ms, with the final angle kept
                // so the arrow stays flipped.
                rotate = new RotateAnimation(0, 180,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                // 动画持续时间
                rotate.setDuration(500);

                // 保持动画状态
                rotate.setFillAfter(true);
                iv_tab2.startAnimation(rotate);
                if(animation != null){
                    iv_tab2.startAnimation(animation);
                }
                setCurrentFragment(1);
                mpopup=false;

                
				
            }else {
                rotate = new RotateAnimation(180, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                // 动画持续时间
                rotate.setDuration(500);

                // 保持动画状态
                rotate.setFillAfter(true);
                iv_tab2.startAnimation(rotate);

                if(animation != null){
                    iv_tab2.startAnimation(animation);
                }
                setCurrentFragment(2);
                mpopup=true;
            }
			break;
		case R.id.tv_tab_3:
			setCurrentFragment(2);
			break;
		case R.id.tv_tab_4:
			setCurrentFragment(3);
			break;
		case R.id.tv_tab_5:
			setCurrentFragment(4);
			break;
		case R.id.tv_tab_6:
			setCurrentFragment(5);
			break;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Runs FileUtils.deleteFileByDate on the dial image directory off the main thread at each
        // resume, so the file I/O does not block the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils fileUtils = new FileUtils();
                fileUtils.deleteFileByDate(Common.getDialImageDirPath());
            }
        }).start();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Static, so the most recent alarm's PendingIntent and AlarmManager are kept across activity
     * instances.
     */
    private static PendingIntent pendingIntent;
    private static AlarmManager am;
    /**
	 * 定时启动系统消息服务
	 * @param context
	 */
	public static void startPendingIntent(Context context){
		// Starts SysMessageIntentService 5 s from now and then repeats it. The interval is 30
		// minutes plus a random extra: Math.random()*1000 is truncated to 0..999 and multiplied by
		// 100, giving 0 to 99 900 ms. For example, a random value of 0.5 adds 50 000 ms, for 1 850
		// 000 ms in all. RTC alarms do not wake the device. A later call builds an equal
		// PendingIntent, so setRepeating replaces the earlier alarm.
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context,SysMessageIntentService.class);
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);	
		long firstime = System.currentTimeMillis();
		long troubleTime=1000*60*30+((long) (Math.random()*1000)*100);
		firstime += 5000;
		am.setRepeating(AlarmManager.RTC,firstime, troubleTime, pendingIntent);
	}
    /**
     * Hops to a background thread only to send a message back to handler, whose handleMessage
     * calls update on the main thread whatever the message carries.
     */
    private void updateApk() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = versionCode;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void checkUpdateAPK() {
        // Set before the task starts, so the reply that comes back through postExecute is handled
        // as a version check.
        requestType = 1;
        //构造访问网络的async
        RequestTask _RequestTask = new RequestTask(this, Urls.update,
                "", "POST", this);
        _RequestTask.execute();
    }

    private void showUpdateVersionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("软件更新")
                .setMessage("检查到新的版本,是否更新")
                .setPositiveButton("更新",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                //进行apk下载
                                //显示正在更新的弹出框
                                showUpdateDialog();
                                // showUpdateDialog runs first, so mProgressBar exists before the
                                // download reports progress through processUpate.
                                downloadAPK();
                            }
                        })
                .setNegativeButton("暂不更新",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    private void downloadAPK() {
        // Set to 2 even when mAPKUrlPath is empty and no download starts.
        requestType = 2;
        if (mAPKUrlPath.length() > 0) {
            DownLoadAPK _DownLoadAPK = new DownLoadAPK(MainActivity.this,
                    mAPKUrlPath, this, this);
            _DownLoadAPK.execute();
        }
    }

    /**
     * Builds the progress dialog from update_probar and keeps its bar for processUpate.
     * postExecute dismisses the dialog in both of its branches.
     */
    private void showUpdateDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.update_probar,
                null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        AlertDialog.Builder _AlertDialog = new AlertDialog.Builder(this);
        _AlertDialog.setTitle("正在更新...                              ").setView(view);
        mProgressDialog = _AlertDialog.create();
        mProgressDialog.show();
    }

    @Override
    public void postExecute(String result) {
        // Check reply: a null or empty reply is ignored. When the Ret element equals "0", the url
        // element is stored and the user is asked whether to update.
        if (requestType == 1) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (result == null || result.length() == 0) {
                return;
            }
            String str = ParseXML.parseResponseXML(result, "Ret");
            if (str != null && str.equals("0")) {
                mAPKUrlPath = ParseXML.parseResponseXML(result, "url");
                showUpdateVersionDialog();
            }

        }
        // Download result: result is the path of the saved package, and null means nothing can be
        // installed.
        if (requestType == 2) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (result == null) {
                return;
            }
            String filename = Environment.getExternalStorageDirectory() + "/" + Common.mApkName;
            // When the file is at the default external-storage name, the installer opens directly.
            // Any other path first has its mode set to 644 (owner read/write, others read) so the
            // package installer can read it.
            if (result.equals(filename)) {
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setDataAndType(Uri.fromFile(new File(result)), "application/vnd.android.package-archive");
                startActivity(in);
            } else {
                // 先修改安装包的文件权限再安装
                String[] cmd = {"chmod", "644", result};
                ProcessBuilder pb = new ProcessBuilder(cmd);
                try {
                    pb.start();
                    Intent in = new Intent(Intent.ACTION_VIEW);
                    in.setDataAndType(Uri.fromFile(new File(result)), "application/vnd.android.package-archive");
                    startActivity(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void processUpate(int value) {
        // Requires showUpdateDialog to have run, since mProgressBar is only assigned there.
        mProgressBar.setProgress(value);
    }
    /**
     * Posts to the version endpoint with a 10 s timeout. On success the JSON is parsed into
     * UpdatesBeen, and data.version_code becomes versionCode. Any exception during parsing,
     * including a non-numeric code, is logged and ends the callback without showing a dialog.
     */
    private void update() {
      mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setTimeout(10000);
        mAbHttpUtil.post("http://update.example/api/check_version.php", new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                UpdatesBeen mData;
                try {
                    mData = gson.fromJson(content, UpdatesBeen.class);
                    versionCode = Integer.parseInt(mData.getData().getVersion_code());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Log.e("handlerversionCode", "" + versionCode);
                Log.e("updateApkversionCode", "" + versionCode);
                final String must = mData.getData().getIs_must();
                // A dialog appears only when the server code is strictly higher: for example, 12
                // against an installed 11 shows it, while equal codes show nothing.
                if (versionCode > getlocalVersion(MainActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("检查到新版本");
                    builder.setMessage("是否更新");
                    // is_must "0" makes cancel just close the dialog. Any other value makes cancel
                    // end the process, so the user cannot keep running the old version.
                    if (must.equals("0")) {
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    } else {
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                                Toast.makeText(MainActivity.this, "请更新后重新登陆", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming hands the download and install to UpdateService instead
                            // of the DownLoadAPK path.
                            Intent intent = new Intent(MainActivity.this, UpdateService.class);
                            startService(intent);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }
    /**
     * 获取本地软件版本号
     */
    public int getlocalVersion(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int version = info.versionCode;
        Log.e("msg", version + "");

        return version;
    }
	/**
	 * Back sends the whole task to the background instead of finishing the activity, so the tabs
	 * and their state survive, and the key is reported as handled. With false as the argument,
	 * moveTaskToBack only acts when this activity is the task's root.
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.moveTaskToBack(false);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
