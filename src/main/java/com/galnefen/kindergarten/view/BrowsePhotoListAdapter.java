/*
 * Feeds a photo grid from a list of PhotoGridItemInfo, each row an image loaded by Universal Image
 * Loader plus a CheckBox. Each item's selected and visibility flags hold the state. getView copies
 * them onto the row it binds, and the row's box writes clicks back into the item. selectedAll and
 * setCBVisiable change both the flags and the boxes already bound. deleteNames, deleteCount and
 * isAllSelect read the selected flags.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.PhotoGridItemInfo;
import com.galnefen.kindergarten.menudrawer.ColorDrawable;

import java.util.List;

public class BrowsePhotoListAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater mInflater;
	private List<PhotoGridItemInfo> datas = null;
	private final int mLayoutId;
	/**
	 * Holds the first CheckBox bound for each position, sized once to the list's length at
	 * construction.
	 */
	private CheckBox[] cbArray;
	private static boolean isCheck;

	public BrowsePhotoListAdapter(Context context, int layoutId,
			List<PhotoGridItemInfo> datas) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.datas = datas;
		this.mLayoutId = layoutId;
		this.context = context;
		cbArray = new CheckBox[datas.size()];
	}

	@Override
	public int getCount() {

		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void selectedAll(boolean isChecked) {
		for (int i = 0; i < cbArray.length; i++) {
			if (cbArray[i] != null) {
				cbArray[i].setChecked(isChecked);
			}
		}
		for (int i = 0; i < datas.size(); i++) {
			// The flags are set as well, since rows bound later take their state from the flags,
			// not from cbArray.
			datas.get(i).setSelected(isChecked);
		}
	}

	public void setCBVisiable(boolean isVisiable) {
		for (int i = 0; i < cbArray.length; i++) {
			if (cbArray[i] != null) {
				if (isVisiable) {
					cbArray[i].setVisibility(View.VISIBLE);
				} else {
					cbArray[i].setVisibility(View.GONE);
				}
			}
		}
		for (int j = 0; j < datas.size(); j++) {
			datas.get(j).setVisibility(isVisiable);
		}
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mLayoutId, parent, false);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.img_item);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// convertView may be a recycled row, so its checked state, visibility and click listener
		// are set again on every bind.
		final PhotoGridItemInfo info = datas.get(position);
		cbArray[position] = cbArray[position] == null ? viewHolder.cb
				: cbArray[position];
		viewHolder.cb.setChecked(info.isSelected());
		if (info.isVisibility()) {
			viewHolder.cb.setVisibility(View.VISIBLE);
		} else {
			viewHolder.cb.setVisibility(View.GONE);
		}
		// Replaces any listener left from the row's earlier position, so a click goes to the item
		// now shown.
		viewHolder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				info.setSelected(((CheckBox) v).isChecked());
			}
		});
		if (viewHolder.iv != null) {
			// Shows a light gray placeholder while loading, notexist_photo on failure and
			// photo_error for an empty URL. Images are cached on disc but not in memory and
			// decoded as RGB_565.
			ImageLoader.getInstance()
					.displayImage(
							datas.get(position).getUrl(),
							viewHolder.iv,
							new DisplayImageOptions.Builder()
									.showImageOnLoading(
											new ColorDrawable(Color.LTGRAY))
									.showImageOnFail(
											R.drawable.notexist_photo)
									.cacheOnDisc(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.imageScaleType(ImageScaleType.EXACTLY)
									.showImageForEmptyUri(
											R.drawable.photo_error)
									.cacheInMemory(false).build());
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv;
		CheckBox cb;
	}

	/**
	 * Joins the ids of selected items, each followed by a comma: ids 4 and 9 give "4,9,". If
	 * nothing is selected the builder is empty.
	 */
	public StringBuilder deleteNames() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).isSelected()) {
				sb.append(datas.get(i).getId() + ",");
			}
		}
		return sb;
	}

	public int deleteCount() {
		int count = 0;
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).isSelected()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns true for an empty list, since no item fails the test.
	 */
	public boolean isAllSelect() {
		for (int i = 0; i < datas.size(); i++) {
			if (!datas.get(i).isSelected()) {
				return false;
			}
		}
		return true;
	}

}
