/*
 * Shows one album's pictures in a grid with checkboxes and keeps a running count. initData moves
 * this album's already-picked paths out of AlbumActivity.selectedPicturePathList and into picList,
 * as selected LocalImageInfo items. Taps then change picList through setSelect. Leaving by back or
 * by confirm merges picList back into the static list and returns 102 or 103 to AlbumActivity. Any
 * path deselected here is therefore no longer in the shared selection.
 */
package com.galnefen.getlocalpicture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.ActivityBase;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.imagecache.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LocalPicActivity extends ActivityBase implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout bottomBar;
	private Button btnPreView;
	private Button btnSure;
	private Button titBack;
	private TextView titTxt;
	private GridView mGridView;
	private TextView emptyData;
	private TextView selectCount;
	private PicAdapter mAdapter;
	private ArrayList<LocalImageInfo> mList;
	private AlbumInfo info;
	private List<LocalImageInfo> picList;
	private List<String> selectedPicturePathList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		mGridView.setOnItemClickListener(this);

	}

	private void initView() {
		setContentView(R.layout.local_pic_grid);

		titBack = (Button) findViewById(R.id.backlog_tit_back);
		titBack.setOnClickListener(LocalPicActivity.this);
		bottomBar = (RelativeLayout) findViewById(R.id.bottnBar);

		titTxt = (TextView) findViewById(R.id.backlog_tit_txt);

		mGridView = (GridView) findViewById(R.id.local_pic_grid);
		emptyData = (TextView) findViewById(R.id.empty_data);

		btnPreView = (Button) findViewById(R.id.local_list_preview);
		btnPreView.setOnClickListener(LocalPicActivity.this);
		btnSure = (Button) findViewById(R.id.local_list_sure);
		btnSure.setOnClickListener(LocalPicActivity.this);

		selectCount = (TextView) findViewById(R.id.local_select_pic_count);
	}

	/**
	 * [首先接收外面传过来的 list] 将list 赋值给一个ArrayList
	 */
	private void initData() {
		// 接收外面传过来的 info ALbumInfo
		Intent intent = getIntent();
		// Without an intent, an empty AlbumInfo is used and the empty view is shown.
		if (intent != null) {
			info = (AlbumInfo) intent.getSerializableExtra("info");
		} else {
			ShowToast.showToast(LocalPicActivity.this, "本相册为空", 0);
			emptyData.setVisibility(View.VISIBLE);
			info = new AlbumInfo();
		}
		
		// Must exist before any LocalImageInfo is created, and before getSelected reads its size.
		picList = new LinkedList<LocalImageInfo>();
		// 设置标题
		titTxt.setText("" + info.getAlbumName());

		// 遍历list 将list中的数据赋值给 mList
		if (info.getAlbumValue().size() > 0) {

			List<String> paths = info.getAlbumValue();
			mList = new ArrayList<LocalImageInfo>();
			for (int i = 0; i < paths.size(); i++) {
				// 给list中的bean 实例化一个LocalImageInfo对象
				LocalImageInfo imageInfo = new LocalImageInfo(picList);
				imageInfo.setPath(paths.get(i));
				// 遍历已经选中的list 查看是否被包含
				if(AlbumActivity.selectedPicturePathList.contains(paths.get(i))){
					imageInfo.setSelect(true);
					AlbumActivity.selectedPicturePathList.remove(paths.get(i));
				}else{
					imageInfo.setSelect(false);
				}
				mList.add(imageInfo);
			}
			// 绑定adapter
			mAdapter = new PicAdapter(LocalPicActivity.this, mList);
			mGridView.setAdapter(mAdapter);
		} else {
			emptyData.setVisibility(View.VISIBLE);
		}
		// Sets the count label for the picks carried in from the shared list.
		getSelected();
	}

	@Override
	public void onClick(View v) {
		if (v == titBack) {
			// Only picks still in picList go back, so anything deselected here stays removed. The
			// contains check prevents duplicate paths. Result 102 tells AlbumActivity to redraw
			// its counts.
			if(picList != null){
				for(LocalImageInfo item : picList){
					String path = item.getPath();
					if(!AlbumActivity.selectedPicturePathList.contains(path)){
						AlbumActivity.selectedPicturePathList.add(path);
					}
				}
			}
			LocalPicActivity.this.setResult(102);
			this.finish();
		}  else if (v == btnPreView) {
			// Marks every picture in the grid as selected.
			mAdapter.selectedAll(true);
		} else if (v == btnSure) {
			// Blocks confirm only when nothing is picked in this album or in any other album.
			if (AlbumActivity.selectedPicturePathList.size() == 0) {
				if(picList.size() == 0){
					Toast.makeText(LocalPicActivity.this, "您还没选择任何照片",
							Toast.LENGTH_SHORT).show();
					return;
				}
			} 
			if(picList != null){
				for(LocalImageInfo item : picList){
					String path = item.getPath();
					if(!AlbumActivity.selectedPicturePathList.contains(path)){
						AlbumActivity.selectedPicturePathList.add(path);
					}
				}
			}
			// 103 makes AlbumActivity finish as well, returning the selection to its caller.
			LocalPicActivity.this.setResult(103);
			this.finish();
		}
	}

	private class PicAdapter extends BaseAdapter {

		private Context context;

		public PicAdapter(Context context, ArrayList<LocalImageInfo> list) {
			this.context = context;
			dataList = list;
		}

		List<LocalImageInfo> dataList;

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public LocalImageInfo getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each item's setSelect runs only when its state actually changes. This keeps picList free
		 * of duplicates and avoids removing absent entries.
		 */
		public void selectedAll(boolean isChecked) {
			for (int i = 0; i < dataList.size(); i++) {
				LocalImageInfo info = dataList.get(i);
				if (isChecked) {
					if (!info.isSelect()) {
						info.setSelect(isChecked);
					}
				} else {
					if (info.isSelect()) {
						info.setSelect(isChecked);
					}
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SurfaceHolder holder = new SurfaceHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(LocalPicActivity.this)
						.inflate(R.layout.local_pic_item_new, null);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.cb = (CheckBox) convertView.findViewById(R.id.check);
				// The checkbox is made non-clickable and non-focusable so taps reach the grid's
				// item click listener, which owns the toggling.
				holder.cb.setClickable(false);
				holder.cb.setFocusable(false);
				convertView.setTag(holder);
			} else {
				holder = (SurfaceHolder) convertView.getTag();
			}

			LocalImageInfo info = getItem(position);

			// Checked state is reapplied on every bind, because recycled views keep the state of
			// their previous item.
			holder.cb.setChecked(info.isSelect());

			ImageLoader.init(holder.iv, info.getPath())
					.load();
			return convertView;
		}

		/**
		 * Both notify overrides refresh the count label, so it follows every bulk change such as
		 * selectedAll.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			getSelected();
		}

		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
			getSelected();
		}
	}

	static class SurfaceHolder {
		ImageView iv;
		CheckBox cb;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemId returns the position, so id indexes dataList. The tapped view's checkbox is
		// set directly instead of redrawing the whole grid.
		if (id > -1) {
			LocalImageInfo imageInfo = mAdapter.getItem((int) id);
			boolean select;
			if (imageInfo.isSelect()) {
				select = false;
			} else {
				select = true;
			}

			imageInfo.setSelect(select);
			((CheckBox) view.findViewById(R.id.check)).setChecked(select);
			getSelected();
		}
	}

	/**
	 * The count covers this album only: the size of picList, not the shared list.
	 */
	private void getSelected() {
		selectCount.setText("已选中" + picList.size() + "张");
	}

	@Override
	public void onBackPressed() {
		// The system back key copies the picks back just like the title back button.
		onClick(titBack);
	}

	@Override
	protected void onDestroy() {
		ImageLoader.release();
		super.onDestroy();
	}

}
