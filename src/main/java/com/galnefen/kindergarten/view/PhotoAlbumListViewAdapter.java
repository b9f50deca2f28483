/*
 * Binds a list of Action records to album rows, each showing title, time, size, name and a
 * thumbnail loaded by Universal Image Loader. getView inflates a row only when no recycled view is
 * passed in. It caches that row's child views in a Holder stored as the row's tag, so recycled
 * rows skip the lookups.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.Action;

import java.util.List;

/**
* 图集列表Adapter
*/

public class PhotoAlbumListViewAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * The list is kept by reference, so changes to the caller's list appear after
	 * notifyDataSetChanged; it must not be null.
	 */
	private List<Action> list;
	
	@SuppressWarnings("unused")
	private Context context;
	
	public PhotoAlbumListViewAdapter(Context context,List<Action> list)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null)
		{
			holder = new Holder();
			convertView = inflater.inflate(R.layout.stu_photo_type_list_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.photoTypeItemTit);
			holder.time = (TextView) convertView.findViewById(R.id.photoTypeItemTime);
			holder.size = (TextView) convertView.findViewById(R.id.tvCount);
			holder.type = (TextView) convertView.findViewById(R.id.photo_activity);
			holder.img = (ImageView) convertView.findViewById(R.id.photoTypeItemImg);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		
		// Concatenating with "" turns a null field into the text "null" rather than throwing.
		holder.title.setText(""+list.get(position).getTitle());
		holder.title.setMaxEms(12);
		holder.time.setText(""+list.get(position).getTime());
		holder.size.setText(""+list.get(position).getSize());
		holder.type.setText(""+list.get(position).getName());
		// The photo URI is trimmed, so it must not be null. A stub image shows while loading and
		// an error image for an empty URI, and results are cached in memory and on disk.
		ImageLoader.getInstance().displayImage(list.get(position).getPhoturi().trim(), holder.img, new DisplayImageOptions.Builder().showStubImage(R.drawable.photo_loading).showImageForEmptyUri(R.drawable.photo_error).cacheInMemory(true).cacheOnDisc(true).build());
		return convertView;
	}
	
	
	
	/**
	 * Child views of one row, looked up once when the row is inflated.
	 */
	class Holder
	{
		private TextView title;
		private TextView time;
		private TextView size;
		private TextView type;
		private ImageView img;
	}
	
	
}
