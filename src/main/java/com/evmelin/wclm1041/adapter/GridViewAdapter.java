/*
 * Backs a grid in which each cell shows an item's title and an image loaded by Picasso from a
 * fixed base address followed by the item's image name. A placeholder is shown while the image
 * loads. addRes appends items and updateRes replaces them; both ignore null and refresh the grid.
 */
package com.evmelin.wclm1041.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.mode.FindGriditemView;
import com.evmelin.wclm1041.tools.ImageDownLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private Activity mContext;
    private List<FindGriditemView.DataBean> mGridItemInfoList;
    private LayoutInflater inflater;
    private int selectPostion;
    private ImageDownLoader mImageDownLoader;

    /**
     * The list is kept by reference, so addRes and updateRes change the caller's list.
     */
    public GridViewAdapter(Activity context, List<FindGriditemView.DataBean> gridItemInfoListList) {

        mContext = context;
        mGridItemInfoList = gridItemInfoListList;
        mImageDownLoader = new ImageDownLoader(mContext);
    }

    /**
     * Appends the given items and refreshes; null is ignored.
     */
    public void addRes(List<FindGriditemView.DataBean> data) {

        if (data != null) {

            mGridItemInfoList.addAll(data);

            notifyDataSetChanged();
        }
    }

    /**
     * Clears and refills the list; an empty argument empties the grid, while null leaves it
     * unchanged.
     */
    public void updateRes(List<FindGriditemView.DataBean> data) {

        if (data != null) {
            mGridItemInfoList.clear();
            mGridItemInfoList.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mGridItemInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return mGridItemInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;

        // Inflates a cell and caches its two child views the first time; recycled cells reuse them
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview, null);
            holder = new Holder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_g_item);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_g_item);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }


        holder.textView.setText(mGridItemInfoList.get(position).getTitle());

        // Picasso binds the request to the ImageView, so when a cell is recycled the new load
        // takes the place of the old one for that view.
        Picasso.with(mContext).load("http://images.example/net/" + mGridItemInfoList.get(position).getImage())
                .placeholder(R.drawable.ic_picture_loadfailed)
                .into(holder.imageView);
        return convertView;
    }

    private class Holder {
        private ImageView imageView;
        private TextView textView;
    }
}
