/*
 * Backs the "more" tab. Each row in its layout opens another screen, the exit row logs out, and
 * the update row asks a server for a newer build. On creation the fragment builds a Volley queue.
 * From onCreateView it posts an XML "more_info" request, and the reply stores the service hotline
 * and website in preferences; the queue is stopped in onDestroy. The update check starts in
 * updateApk, which hands a message from a background thread to handler. Handler's network callback
 * then compares the server's version code, kept in versionCode, with the installed one from
 * getlocalVersion.
 */
package com.evmelin.wclm1041.UI.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.evmelin.wclm1041.MainActivity;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.UI.activity.AbountActivity;
import com.evmelin.wclm1041.UI.activity.ChangePasswordActivity;
import com.evmelin.wclm1041.UI.activity.DialSetActivity;
import com.evmelin.wclm1041.UI.activity.InviteActivity;
import com.evmelin.wclm1041.UI.activity.LoginActivity;
import com.evmelin.wclm1041.UI.activity.MyAccountActivity;
import com.evmelin.wclm1041.UI.activity.OpenUrlActivity;
import com.evmelin.wclm1041.UI.activity.PayCardActivity;
import com.evmelin.wclm1041.UI.activity.PhoneList;
import com.evmelin.wclm1041.mode.UpdatesBeen;
import com.evmelin.wclm1041.request.RequestTaskInterface;
import com.evmelin.wclm1041.request.UpdateProcessInterface;
import com.evmelin.wclm1041.request.Urls;
import com.evmelin.wclm1041.service.UpdateService;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.ParseXML;
import com.evmelin.wclm1041.tools.Preferences;
import com.evmelin.wclm1041.tools.Utils;

public class MoreFragment extends Fragment implements View.OnClickListener,
		RequestTaskInterface,UpdateProcessInterface {
	/**
	 * mtvServiceCall is the right-hand title view; request_more_info shows it only when the server
	 * returns a non-empty service hotline.
	 */
	private TextView mTitle, mtvServiceCall;
	private View contentView;

	/**
	 * Created in onCreate and written by request_more_info's response listener.
	 */
	private Preferences mPreferences;
	private TextView number_duoduomao;
	/**
	 * Built in onCreate, used by request_more_info and stopped in onDestroy, so requests only go
	 * out between those two callbacks.
	 */
	private RequestQueue mRequestQueue;
	private int requestType = 0;
	private AlertDialog mProgressDialog;
	private ProgressBar mProgressBar;
	private String mAPKUrlPath = "";
	private AbHttpUtil mAbHttpUtil;



	/**
	 * Stays -1 until an update reply is parsed; it then holds the server's version code and is
	 * also copied into the what field of each later update message.
	 */
	int versionCode = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPreferences = new Preferences(getActivity());
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		// 清空请求缓存
		mRequestQueue.getCache().clear();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so no more_info reply is handled after the
		// fragment is destroyed.
		mRequestQueue.stop();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is inflated with a null root, so it is not tied to container; the more_info
		// request below is sent again each time the view is recreated.
		contentView = inflater.inflate(R.layout.activity_tab_more, null);
		initView();
		request_more_info();
		return contentView;
	}

	/**
	 * Registers this fragment as the click handler for every row that onClick switches on, then
	 * sets the title and shows the stored phone number from Common.myPhone.
	 */
	private void initView() {
		contentView.findViewById(R.id.rlyt_balance).setOnClickListener(this);						//我的帐户
		contentView.findViewById(R.id.rlyt_setpwd).setOnClickListener(this);						//修改密码
		contentView.findViewById(R.id.phone_list).setOnClickListener(this);
		contentView.findViewById(R.id.rlyt_about).setOnClickListener(this);     //关于
		contentView.findViewById(R.id.rlyt_exit).setOnClickListener(this);         //退出
		contentView.findViewById(R.id.rlyt_setdial).setOnClickListener(this);
		contentView.findViewById(R.id.rlyt_recharge).setOnClickListener(this);
		contentView.findViewById(R.id.rlyt_update).setOnClickListener(this);
		contentView.findViewById(R.id.rlyt_flow_recharge).setOnClickListener(this);
		contentView.findViewById(R.id.rlyt_recommend).setOnClickListener(this);


		mTitle =(TextView ) contentView.findViewById(R.id.tv_title);
		mTitle.setText("更多");

		mtvServiceCall = (TextView) contentView
				.findViewById(R.id.tv_title_right);
		number_duoduomao = (TextView) contentView.findViewById(R.id.tv_number_duoduomao);
		number_duoduomao.setText(Common.myPhone);

	}

	@Override
	public void onClick(View v) {
		// Every case except exit and update just starts an activity; ids not listed fall to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.rlyt_about:
			Intent intent2 = new Intent(getActivity(), AbountActivity.class);
			startActivity(intent2);
			break;
		case R.id.rlyt_balance:
			Intent intent3 = new Intent(getActivity(), MyAccountActivity.class);
			startActivity(intent3);
			break;
		case R.id.rlyt_exit:
			// Logging out stores null for the saved phone and password, opens the login screen,
			// and finishes MainActivity through its static instance so the main screens are not
			// left in the back stack.
			Preferences p = new Preferences(getActivity());
			p.setPreferenceStringValue("my_phone", null);
			p.setPreferenceStringValue("my_password", null);
			Intent intent4 = new Intent(getActivity(),LoginActivity.class);
			startActivity(intent4);
			MainActivity.getInstance().finish();
			break;
		case R.id.rlyt_recommend:
			Intent intent9 = new Intent(getActivity(),InviteActivity.class);
			startActivity(intent9);
			break;
		case R.id.rlyt_setdial:
			Intent intent6 = new Intent(getActivity(), DialSetActivity.class);
			startActivity(intent6);
			break;
		case R.id.rlyt_setpwd:
			Intent intent7 = new Intent(getActivity(),
					ChangePasswordActivity.class);
			startActivity(intent7);
			break;
		case R.id.rlyt_recharge:
			Intent intent8 = new Intent(getActivity(), PayCardActivity.class);
			startActivity(intent8);
			break;

		case R.id.rlyt_flow_recharge:		//流量充值
			// The recharge page is opened in OpenUrlActivity, which receives the page title and
			// address as the "title" and "url" extras.
			Intent intent10 = new Intent(getActivity(),OpenUrlActivity.class);
			intent10.putExtra("title" , "流量充值");
			intent10.putExtra("url" , "http://203.0.113.10/net/net_pay.php?action=pay_send&webid=2");
			startActivity(intent10);
			break;
		case R.id.phone_list:
			Intent intent11 = new Intent(getActivity(),PhoneList.class);
			startActivity(intent11);
			break;

		case R.id.rlyt_update:	//版本更新

				updateApk();
				break;

		default:
			break;
		}
	}

	/**
	 * 联网获取最新apk信息
	 */
	private void updateApk() {
		// The thread only builds a message carrying the current versionCode and sends it to
		// handler; the network call itself is started from handleMessage.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Message message = Message.obtain();
				Log.e("message" , ""+versionCode);
				message.what = versionCode;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that constructs
	 * the fragment, and handleMessage runs there.
	 */
	private Handler handler = new Handler() {

		// Whatever the message holds, each delivery starts one update check: a post to Urls.update
		// with a ten-second timeout. Only onSuccess reacts; the start, finish and failure
		// callbacks do nothing.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
			mAbHttpUtil.setTimeout(10*1000);
			mAbHttpUtil.post(Urls.update, new AbStringHttpResponseListener() {
				@Override
				public void onStart() {

				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onFailure(int i, String s, Throwable throwable) {

				}

				@Override
				public void onSuccess(int i, String s) {
					// The fragment may be detached by the time the reply arrives; without an
					// activity there is no context for the dialog or toast.
					if (getActivity() == null) {
						return;
					}
					// A reply that fails to parse as UpdatesBeen, or whose version_code is not an
					// integer, ends the check silently with no dialog or toast.
					try {
						UpdatesBeen bean = new Gson().fromJson(s,UpdatesBeen.class);
						versionCode = Integer.parseInt(bean.getData().getVersion_code());
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					Log.e("versionCode","" + versionCode);
					// Example: a server version_code of "12" against installed 11 gives 12 > 11
					// and the update dialog; 11 against 11 falls to the up-to-date toast.
					if (versionCode > getlocalVersion()) {// 说明有新版本
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle("检查到新版本");
						builder.setMessage("是否更新");

						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {

									}
								});

						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// Confirming starts UpdateService; cancelling only closes
										// the dialog.
										getActivity().startService(
												new Intent(getActivity(),UpdateService.class));

								}
								});

						builder.create().show();
					} else {

						Toast.makeText(getActivity(), "当前是最新版本",
								Toast.LENGTH_LONG).show();

					}
				}
			});
		};
	};


	/**
	 * Reads versionCode from the PackageInfo of this app's own package; flag 0 requests no extra
	 * data.
	 */
	public int getlocalVersion() {
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int version = packInfo.versionCode;
		Log.e("msg", "" +  version);
		return version;
	}


	/**
	 * Posts an XML body of type more_info and parses the reply as XML; the hotline and website
	 * values are stored only when Ret is "0".
	 */
	private void request_more_info() {
		// 清空请求缓存
		mRequestQueue.getCache().clear();
		String url = Common.submitQueryMoreInfoPath();
		int method = Request.Method.POST;
		StringRequest request = new StringRequest(method, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						// Any exception while parsing ends processing quietly, leaving whatever
						// was already written to the views and preferences.
						try {
							String ret = ParseXML.parseResponseXML(s, "Ret");

							if (ret.equals("0")) {

								// 获取客服热线信息
								String service_call = ParseXML.parseResponseXML(
										s, "service_call");
								// A missing or empty hotline hides the title view and stores null,
								// so no value from an earlier reply is kept.
								if (service_call != null
										&& service_call.length() > 0) {
									mtvServiceCall.setVisibility(View.VISIBLE);
									mPreferences.setPreferenceStringValue(
											"service_call", service_call);
								} else {
									mtvServiceCall.setVisibility(View.GONE);
									mPreferences.setPreferenceStringValue(
											"service_call", null);
								}

								// 获取官网地址
								String website = ParseXML.parseResponseXML(s,
										"website");
								if (website != null && website.length() > 0) {
									mPreferences.setPreferenceStringValue(
											"web_site", website);
								} else {
									mPreferences.setPreferenceStringValue(
											"web_site", null);
								}

							}

						} catch (Exception e) {
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				}) {
			@Override
			public byte[] getBody() {
				// Volley calls getBody when it sends the request, so the body uses Common.mInfoId
				// and Common.myPhone as they are at that moment.
				String params = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ "<data>" + "<type>" + "more_info" + "</type>"
						+ "<uid>" + Common.mInfoId + "</uid>" + "<phone>"
						+ Common.myPhone + "</phone>" + "</data>";
				byte[] body = null;
				// UTF-8 is requested by name; if that throws, the platform default charset is used
				// instead.
				try {
					body = params.getBytes("utf-8");
				} catch (Exception e) {
					body = params.getBytes();
				}
				return body;
			}
		};
		mRequestQueue.add(request);

	}

	// 获取话费余额
	private void request_balance() {

		// The progress dialog is neither indeterminate nor cancelable, so it stays up until one of
		// the listeners below dismisses it.
		mProgressDialog = ProgressDialog.show(getActivity(), "提示", "系统正在处理，请稍后…", false,
				false);

		RequestQueue queue = Volley.newRequestQueue(getActivity());
		// Credentials go in the query string: the account name is Common.myPhone and the password
		// is the MD5 of Common.myPassword from Utils.getMD5.
		String url = Common.submitQueryBalancePath() + "action=wap_getbalance"
				+ "&" + "acctname=" + Common.myPhone + "&" + "password="
				+ Utils.getMD5(Common.myPassword);
		int method = Request.Method.POST;

		StringRequest request = new StringRequest(method, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {

						com.evmelin.wclm1041.tools.Log.i("MoreFragment", s, true);

						// The dialog is dismissed here only for a non-empty reply; on error it is
						// dismissed after a failure toast.
						if (s != null && s.length() > 0) {
							mProgressDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT)
							 .show();
						mProgressDialog.dismiss();
					}
				});
		queue.add(request);
	}

	@Override
	public void postExecute(String result) {

	}

	@Override
	public void processUpate(int value) {
		mProgressBar.setProgress(value);
	}
}
