/*
 * Lets the user browse the device's pictures grouped by folder, with a per-folder count of picked
 * pictures, and confirm a selection. initData queries MediaStore on a background thread, and a
 * main-thread Handler hands the grouped albums to MAdapter. Tapping an album opens
 * LocalPicActivity for result. The static selectedPicturePathList is the selection they share:
 * that screen edits it directly, and the result codes it returns decide whether this screen only
 * redraws (102) or finishes with result 102 itself (103).
 */
package com.galnefen.getlocalpicture;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.ActivityBase;
import com.galnefen.kindergarten.imagecache.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumActivity extends ActivityBase implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button titBack;
	private TextView emptyData;
	private TextView titTxt;
	private Button titSure;
	private ListView listV;
	private MAdapter adapter;
	/**
	 * Picked paths from every album. It is static so LocalPicActivity can read and rewrite the
	 * same list. Its size decides whether confirm is allowed.
	 */
	public static List<String> selectedPicturePathList;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		initView();

		// Created once and cleared on every onCreate, so each visit starts with no selection, even
		// if an earlier instance left paths behind.
		if (selectedPicturePathList == null) {
			selectedPicturePathList = new ArrayList<String>();
		}
		selectedPicturePathList.clear();
		adapter = new MAdapter(this);
		listV.setAdapter(adapter);
		listV.setOnItemClickListener(this);
		initData();
	}

	private void initView() {
		titBack = (Button) findViewById(R.id.backlog_tit_back);
		titBack.setOnClickListener(this);

		titTxt = (TextView) findViewById(R.id.backlog_tit_txt);
		titTxt.setText("本地相册");

		titSure = (Button) findViewById(R.id.new_tit_sure);
		titSure.setOnClickListener(this);
		listV = (ListView) findViewById(R.id.album_listV);
		emptyData = (TextView) findViewById(R.id.empty_data);
	}

	private void initData() {
		progressDialog.show();
		selectedPicturePathList.clear();
		// Built on the main thread, so handleMessage runs there and can touch the adapter and
		// views. what 1 carries a non-empty album list; what 2 means no pictures were found. The
		// dialog is dismissed in both cases.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					adapter.getDataList().addAll((List<AlbumInfo>) msg.obj);
					adapter.notifyDataSetChanged();
				} else if (msg.what == 2) {
					emptyData.setVisibility(View.VISIBLE);
				}
				progressDialog.dismiss();
			};
		};

		// The MediaStore query runs off the main thread. Only the Message crosses back, through
		// handler.
		new Thread() {
			public void run() {
				super.run();
				Message msg = handler.obtainMessage();
				List<AlbumInfo> list = initFile();
				msg.obj = list;
				if (list.size() > 0) {
					msg.what = 1;
				} else {
					msg.what = 2;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 获取搜索出来的图片list
	private List<AlbumInfo> initFile() {
		List<AlbumInfo> list = new ArrayList<AlbumInfo>();
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		List<String> sonList = null;
		Cursor c = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				null);

		
		try {
		// moveToFirst is false on an empty result, so no albums are built and the empty list leads
		// to what 2.
		if (c != null && c.moveToFirst()) {
			do {
				String sPath = c.getString(c
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				// Albums are keyed by parent directory. For example, /sdcard/DCIM/a.jpg and
				// /sdcard/DCIM/b.jpg both go under /sdcard/DCIM.
				String sPf = new File(sPath).getParent();
				if (map.containsKey(sPf)) {
					sonList = map.get(sPf);
				} else {
					sonList = new ArrayList<String>();
				}
				// Each path is inserted at index 0, so every album lists its paths in reverse
				// cursor order. Element 0, used as the thumbnail, is the last row read.
				sonList.add(0, sPath);
				map.put(sPf, sonList);
			} while (c.moveToNext());
			c.close();
			Iterator<Map.Entry<String, List<String>>> it = map.entrySet()
					.iterator();
			// A do-while is used here: the map holds at least one entry because the cursor had a
			// row. HashMap iteration gives the albums no fixed order.
			do {
				Map.Entry<String, List<String>> entry = it.next();
				String sPath = entry.getKey().toString();
				AlbumInfo info = new AlbumInfo();
				// The name is the text after the last slash, so /sdcard/DCIM becomes "DCIM".
				info.setAlbumName(sPath.substring(sPath.lastIndexOf("/") + 1));
				info.setAlbumValue(entry.getValue());
				list.add(info);
			} while (it.hasNext());
		}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		if(v == titBack){
			this.finish();
		}else if(v == titSure){
			// Confirming with no picks shows a toast and keeps the screen open.
			if(selectedPicturePathList.size() > 0){
				this.setResult(102);
				this.finish();
			}else{
				Toast.makeText(this, "您还没选择任何照片", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 每个相册的tag类
	private class Holder {
		ImageView img;
		TextView itemName;
		TextView itemCount;
	}

	private class MAdapter extends BaseAdapter {
		private List<AlbumInfo> dataList = null;

		public MAdapter(Context context) {
			this.context = context;
			dataList = new ArrayList<AlbumInfo>();
		}

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public AlbumInfo getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(AlbumActivity.this).inflate(
						R.layout.album_list_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.album_item_img);
				holder.itemName = (TextView) convertView
						.findViewById(R.id.album_item_name);
				holder.itemCount = (TextView) convertView
						.findViewById(R.id.album_item_Count);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			AlbumInfo info = getItem(position);
			// Every album has at least one path by construction, so get(0) always has a thumbnail
			// to load.
			ImageLoader.init(holder.img, info.getAlbumValue().get(0)).load();
			holder.itemName.setText(info.getAlbumName() + "("
					+ info.getAlbumValue().size() + ")");

			// Counts how many of this album's paths are in the shared selection. The counter is
			// hidden when none are picked.
			int count = 0;
			for (String path : info.getAlbumValue()) {
				if (selectedPicturePathList.contains(path)) {
					count++;
				}
			}

			if (count == 0) {
				holder.itemCount.setVisibility(View.GONE);
			} else {
				holder.itemCount.setVisibility(View.VISIBLE);
				holder.itemCount.setText(" " + count + " ");
			}

			return convertView;
		}

		public List<AlbumInfo> getDataList() {
			return dataList;
		}

		private Context context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemId returns the position, so id indexes dataList directly.
		if (id > -1) {
			AlbumInfo info = adapter.getItem((int) id);
			Intent intent = new Intent(this, LocalPicActivity.class);
			// The album is passed as a serializable extra, and request code 101 matches
			// onActivityResult.
			intent.putExtra("info", info);
			startActivityForResult(intent, 101);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 101){
			// 102 means the user went back from the picture grid, so only the per-album counts
			// need redrawing. 103 means the user confirmed there, so this screen finishes with 102
			// as well.
			if(resultCode == 102){
				adapter.notifyDataSetChanged();
			}else if(resultCode == 103){
				setResult(102);
				finish();
			}
		}
	}
	
	public List<String> getSelectList(){
		return selectedPicturePathList;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the counts after returning to this screen. The adapter is null only if onCreate
		// has not run.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		ImageLoader.release();
		super.onDestroy();
	}
}
