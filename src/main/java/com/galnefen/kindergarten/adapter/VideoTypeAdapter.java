/*
 * Lists video types, one row per VideoTypeInfo with its name and a check box set from its
 * isSelected flag; the caller owns the list and passes a new one through
 * notifyDataSetChanged(List) to redraw.
 */
package com.galnefen.kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.VideoTypeInfo;

import java.util.List;

/**
 * 视频类型列表,选中的一行打勾
 */
public class VideoTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<VideoTypeInfo> mData;

    public VideoTypeAdapter(Context context, List<VideoTypeInfo> data) {
        mContext = context;
        mData = data;
    }

    public void notifyDataSetChanged(List<VideoTypeInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows rather than failing before
        // data arrives.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public VideoTypeInfo getItem(int position) {
        // Returns the typed item, so getView reads its fields without a cast.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Old rows are reused, and both views are rebound each time so no earlier name or check
        // mark remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_type, null);
        }
        ((TextView) convertView.findViewById(R.id.video_type_name)).setText(getItem(position).getVideoTypeName());
        ((CheckBox) convertView.findViewById(R.id.video_type_check)).setChecked(getItem(position).isSelected);
        return convertView;
    }
}
