/*
 * Builds the discovery tab from two server lists: image/link pairs for a banner ViewPager, and
 * title/url items for a grid whose taps open OpenUrlActivity. The inflated view is cached in mView
 * and reused across onCreateView calls. onActivityCreated wires the widgets and sends both GET
 * requests only the first time, using mGridView as the done flag. The grid adapter is created over
 * mGridItems before any data arrives, and the grid reply is handed to it through updateRes. The
 * click handler looks up the tapped position in mGridItems.
 */
package com.evmelin.wclm1041.UI.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.UI.activity.OpenUrlActivity;
import com.evmelin.wclm1041.adapter.AdsViewPagerAdapter;
import com.evmelin.wclm1041.adapter.GridViewAdapter;
import com.evmelin.wclm1041.mode.FindGriditemView;
import com.evmelin.wclm1041.request.Urls;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The 发现 tab: an ad banner and a grid of links from the server. */
public class FindFragments extends Fragment {

    /**
     * Kept across view re-creation, so the layout is inflated once per fragment instance.
     */
    private View mView;
    private ViewPager mViewPager;
    private GridView mGridView;
    private List<FindGriditemView.DataBean> mGridItems = new ArrayList<FindGriditemView.DataBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.activity_find, container, false);
        } else {
            // A reused view may still be attached to its old container. It is detached first
            // because a view can have only one parent, and adding it again would throw.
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
        // mGridView is assigned only below, so a non-null value means the widgets and requests are
        // already set up, and returning keeps the requests from being sent twice.
        if (mGridView != null) {
            return;
        }
        // Views are found through the activity, not mView, so mView must already be attached to
        // the activity's hierarchy at this point.
        mViewPager = (ViewPager) getActivity().findViewById(R.id.vp_find);
        mGridView = (GridView) getActivity().findViewById(R.id.gv_find);
        mGridView.setAdapter(new GridViewAdapter(getActivity(), mGridItems));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OpenUrlActivity.class);
                intent.putExtra("title", mGridItems.get(position).getTitle());
                intent.putExtra("url", mGridItems.get(position).getUrl());
                startActivity(intent);
            }
        });

        // Both requests share one queue and are independent, so either reply may arrive first.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(new StringRequest(Urls.findcycle, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Example: data [{img:a,url:x},{img:b,url:y}] gives images [a,b] and links
                    // [x,y], aligned by index.
                    JSONArray data = new JSONObject(s).getJSONArray("data");
                    ArrayList<String> images = new ArrayList<String>();
                    ArrayList<String> links = new ArrayList<String>();
                    for (int i = 0; i < data.length(); i++) {
                        images.add(data.getJSONObject(i).getString("img"));
                        links.add(data.getJSONObject(i).getString("url"));
                    }
                    // An empty list leaves the pager without an adapter. A JSON error is
                    // swallowed, which has the same effect.
                    if (images.size() > 0) {
                        mViewPager.setAdapter(new AdsViewPagerAdapter(images, links, getActivity()));
                    }
                } catch (Exception e) {
                }
            }
        }, null));
        queue.add(new StringRequest(Urls.findGridView, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Gson fills FindGriditemView by field name, so the reply keys must be data,
                    // title, image and url.
                    FindGriditemView items = new Gson().fromJson(s, FindGriditemView.class);
                    ((GridViewAdapter) mGridView.getAdapter()).updateRes(items.getData());
                } catch (Exception e) {
                }
            }
        }, null));
    }
}
