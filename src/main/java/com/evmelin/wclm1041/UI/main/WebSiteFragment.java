/*
 * Shows one clickable website banner that opens its link in OpenUrlActivity. When the activity is
 * created, the banner is first filled from a JSON text file cached on disk. Then request_web
 * fetches fresh data through RequestTask, and a reply with status 1 passes its data array to
 * getlbAdsFromLocal. That method shows the first entry and rewrites the cache file. The inflated
 * view is kept in mView and reused across onCreateView calls.
 */
package com.evmelin.wclm1041.UI.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.UI.activity.OpenUrlActivity;
import com.evmelin.wclm1041.request.RequestTask;
import com.evmelin.wclm1041.request.RequestTaskInterface;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.FileUtils;
import com.evmelin.wclm1041.tools.ImageDownLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebSiteFragment extends Fragment {

	private ImageDownLoader mImageDownLoader;
	private FileUtils mFileUtils;
	private ImageView mImageView;
	/**
	 * Link of the current banner; it stays null until an entry with a non-empty img has been
	 * shown, and clicks are ignored while it is null.
	 */
	private String mUrl;
	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageDownLoader = new ImageDownLoader(getActivity());
		mFileUtils = new FileUtils();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Before mView is reused it must be detached from its old parent, since a view that
		// already has a parent cannot be added to the new container.
		if (mView == null) {
			mView = inflater.inflate(R.layout.activity_web_site, container,
					false);
		} else {
			// 复用视图前先从原父容器中移除
			ViewGroup vp = (ViewGroup) mView.getParent();
			if (vp != null) {
				vp.removeView(mView);
			}
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The click listener and the cache load happen once per fragment instance, while
		// request_web runs on every onActivityCreated.
		if (mImageView == null) {
			// Looked up through the activity, so iv_web must already be in the activity's view
			// hierarchy at this point.
			mImageView = (ImageView) getActivity().findViewById(R.id.iv_web);
			mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mUrl != null) {
						Intent intent = new Intent(getActivity(),
								OpenUrlActivity.class);
						intent.putExtra("title", "官网");
						intent.putExtra("url", mUrl);
						startActivity(intent);
					}
				}
			});
			getlbAdsFromLocal(null);
		}

		request_web();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	// 获取官网图片
	private void request_web() {

		String url = Common.submitQueryPicPath();
		// XML request body of type website_pic with the current uid and phone; the reply is parsed
		// as JSON.
		String param = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<data>"
				+ "<type>" + "website_pic" + "</type>" + "<uid>"
				+ Common.mInfoId + "</uid>" + "<phone>" + Common.myPhone
				+ "</phone>" + "</data>";
		RequestTask requestTask = new RequestTask(new RequestTaskInterface() {

			@Override
			public void postExecute(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("status");
						// Only status 1 updates the banner; other statuses and parse errors leave
						// it as it was.
						if (code == 1) {
							JSONArray dataArr = jsonObject
									.getJSONArray("data");
							getlbAdsFromLocal(dataArr);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, url, param, "POST", getActivity());
		requestTask.execute();
	}

	/**
	 * A null dataArr means read the cached array from Common.mWebsiteTxtFileName, and a null read
	 * from that file returns at once. If parsing fails, array stays null and the lookup below
	 * throws and is caught, so nothing changes.
	 */
	private void getlbAdsFromLocal(JSONArray dataArr) {
		JSONArray array = null;
		if (dataArr == null) {
			try {
				String str = mFileUtils.readTxt(Common.getDialImageDirPath(),
						Common.mWebsiteTxtFileName);
				if (str == null) {
					return;
				}
				array = new JSONArray(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			array = dataArr;
		}

		try {
			// Only the first entry is used, and an entry whose img is empty is skipped, keeping
			// the previous banner and link.
			JSONObject jsonObject = array.getJSONObject(0);
			if (!jsonObject.getString("img").equals("")) {
				String imgUrl = jsonObject.getString("img");
				mUrl = jsonObject.getString("url");
				// A bitmap returned right away is applied directly; one delivered later through
				// the listener is applied there, as long as the fragment still has an activity.
				Bitmap bitmap = mImageDownLoader.downloadImage(
						Common.getDialImageDirPath(), imgUrl,
						new ImageDownLoader.onImageLoaderListener() {
							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								if (getActivity() == null) {
									return;
								}
								Drawable drawable = new BitmapDrawable(
										getActivity().getResources(), bitmap);
								mImageView.setBackgroundDrawable(drawable);
							}
						});
				if (bitmap != null) {
					Drawable drawable = new BitmapDrawable(getActivity()
							.getResources(), bitmap);
					mImageView.setBackgroundDrawable(drawable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The file is rewritten only with data fresh from the server, not after reading the cache
		// itself; a status 1 reply is saved even if its first img is empty.
		if (dataArr != null)
			try {
				mFileUtils.saveTxtFile(Common.getDialImageDirPath(),
						Common.mWebsiteTxtFileName, array.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
