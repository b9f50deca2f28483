/*
 * Lists the device's image folders, built from a MediaStore query on a background thread, and lets
 * the user open one folder at a time in LocalPicActivity to pick images. The caller sets single or
 * multi selection and a maximum count through intent extras. The running pick list, photoUrlList,
 * goes out with each LocalPicActivity launch and comes back on SELECT_CONTINUE, after which each
 * folder's pick count is recounted. In single mode a picked result is passed straight back. In
 * multi mode the confirm button compresses the picks into the external cache dir on a worker
 * thread and returns them as a result extra and as a sticky PhotoUrlEevent.
 */
package com.galnefen.kindergarten.activity;

import android.annotation.SuppressLint;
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
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.event.CompressImgEvent;
import com.galnefen.kindergarten.event.PhotoUrlEevent;
import com.galnefen.kindergarten.imagecache.ImageLoader;
import com.galnefen.util.PictureUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 系统相册 */
@SuppressLint("HandlerLeak")
public class AlbumActivity extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private Button titBack, titSure;
	private TextView titTxt, emptyData;
	private ListView listV;
	private Handler handler;
	private MAdapter adapter;
	/**
	 * Built by initFile on the loader thread and assigned before the handler message is sent, so
	 * the handler and onActivityResult see it filled.
	 */
	private List<AlbumInfo> albumList;
	
	/**
	 * Original paths of every picked image across all folders; it is replaced by the list
	 * LocalPicActivity returns with result code SELECT_CONTINUE.
	 */
	private ArrayList<String> photoUrlList;// 接收上一页传递过来的图片列表
	/**
	 * Filled by compressImgs in photoUrlList order and cleared at the start of each run.
	 */
	private ArrayList<String> compressUrlList = new ArrayList<String>();// 压缩后的图片列表
	
	/**
	 * Stays -1 when the extra is absent, and then onItemClick launches nothing, since it only
	 * handles 1 and 2.
	 */
	private int selection_type; // 启动方式
	public static final String KEY_SELECT_TYPE = "selection_type";
	public static final int SINGLE_SELECTION = 1;
	public static final int MULTI_SELECT = 2;
	public static final String KEY_MAX_SELECT = "key_max_select";// 最大选择个数
	/**
	 * Defaults to 0; onItemClick sends LocalPicActivity only the remaining quota.
	 */
	private int mMaxSelect;// 最大选择图片个数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive CompressImgEvent; onPause is the only place
		// that unregisters.
		EventBus.getDefault().register(this);
		initView();
		initData();
	}
	
	private void initView() {
		setContentView(R.layout.activity_album);
		titBack = (Button) findViewById(R.id.backlog_tit_back);
		titBack.setOnClickListener(this);
		titTxt = (TextView) findViewById(R.id.backlog_tit_txt);
		titTxt.setText("本地相册");
		titSure = (Button)findViewById(R.id.new_tit_sure);
		titSure.setOnClickListener(this);
		listV = (ListView) findViewById(R.id.album_listV);
		emptyData = (TextView)findViewById(R.id.empty_data);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			selection_type = intent.getIntExtra(KEY_SELECT_TYPE, -1);
			if (selection_type == SINGLE_SELECTION) {// 单选时没有确定按钮
				titSure.setVisibility(View.GONE);
			}

			// 接收上一页传递过来的图片列表
			photoUrlList = intent.getStringArrayListExtra("photoUrlList");
			if (photoUrlList == null) {
				photoUrlList = new ArrayList<String>();
			}
			mMaxSelect = intent.getIntExtra(KEY_MAX_SELECT, 0);
		}
		
		// The dialog stays up until handleMessage runs, whichever of the two cases the loader
		// reports.
		progressDialog.show();
		// Created on the main thread, so handleMessage runs there and may touch views; what 1
		// means at least one folder was found, 2 means none.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {// 有照片
					// 处理选择照片个数
					for (int j = 0; j < albumList.size(); j++) {
						// Counts are reset first so each folder reflects only the current
						// photoUrlList and not an earlier recount.
						albumList.get(j).setPickSize(0);
					}
					// 给有选择完图片的文件夹标注选择了几张
					for (String photoUrl : photoUrlList) {
						// A pick is counted for each folder whose path list contains it, e.g. two
						// picks from DCIM/Camera give that folder a count of 2.
						for (int i = 0; i < albumList.size(); i++) {
							if (albumList.get(i).getAlbumValue()
									.contains(photoUrl)) {
								albumList.get(i).setPickSize(
										albumList.get(i).getPickSize() + 1);
							}
						}
					}
					// msg.obj is the same list object as albumList, so later count changes show
					// after notifyDataSetChanged.
					adapter = new MAdapter((List<AlbumInfo>) msg.obj);
					listV.setAdapter(adapter);
				} else if (msg.what == 2) {// 没有照片
					emptyData.setVisibility(View.VISIBLE);
				}
				progressDialog.dismiss();
			};
		};
		
		// The MediaStore query runs off the main thread to keep the UI responsive while folders
		// are scanned.
		new Thread() {
			public void run() {
				super.run();
				Message msg = handler.obtainMessage();
				albumList = initFile();
				msg.obj = albumList;
				if (albumList.size() > 0) {
					msg.what = 1;
				} else {
					msg.what = 2;
				}
				handler.sendMessage(msg);
			}
		}.start();
		
		listV.setOnItemClickListener(this);
	}
	
	/**
	 * Groups each image path from MediaStore by parent directory into one AlbumInfo per directory.
	 * Each path is inserted at index 0, so a folder's list is in reverse cursor order and the row
	 * thumbnail is the last row the cursor gave for that folder. Returns an empty list when the
	 * cursor is null or has no rows.
	 */
	private List<AlbumInfo> initFile() {
		List<AlbumInfo> infoList = new ArrayList<AlbumInfo>();
		HashMap<String,List<String>> albumPaths = new HashMap<String,List<String>>();
		String absPath = null;
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.ImageColumns.DATA },
				null, null, null);
		// moveToFirst is false on an empty result, so the do-while loops below run only when there
		// is at least one row.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// 取得图片的绝对路径
				String path = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
				// 取得相应的文件
				File itemF = new File(path);
				// The parent directory is the grouping key, e.g. /sdcard/DCIM/Camera/a.jpg groups
				// under /sdcard/DCIM/Camera.
				absPath = itemF.getParent();
				List<String> list;
				if (albumPaths.containsKey(absPath)) {// 已有此路径
					list = albumPaths.get(absPath);
				} else {
					list = new ArrayList<String>();
				}
				list.add(0, path);
				albumPaths.put(absPath, list);
			} while (cursor.moveToNext());
			cursor.close();

			Iterator<Map.Entry<String, List<String>>> iter = albumPaths.entrySet()
					.iterator();
			// At least one row put an entry, so the first next() has an element; folder order
			// follows HashMap iteration, not cursor order.
			do {
				Map.Entry<String, List<String>> entry = iter.next();
				absPath = entry.getKey().toString();
				AlbumInfo album = new AlbumInfo();
				// The name is the text after the last slash, e.g. /sdcard/DCIM/Camera gives
				// Camera.
				album.setAlbumName(absPath.substring(absPath.lastIndexOf("/") + 1));
				album.setAlbumValue(entry.getValue());
				infoList.add(album);
			} while (iter.hasNext());
		} else if (cursor != null) {
			cursor.close();
		}
		return infoList;
	}

	@Override
	public void onClick(View v) {
		if (v == titBack) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == titSure){
			// Confirm with no picks only shows a toast; otherwise compression starts.
			if (photoUrlList.size() == 0) {
				Toast.makeText(this, "您还没选择任何照片", Toast.LENGTH_SHORT).show();
			} else {
				saveImgs();
			}
		}
	}
	
	/** 压缩完后 */
	public void onEventMainThread(CompressImgEvent event) {
		if (event.isSuccess) {
            progressDialog.dismiss();
            Intent data = new Intent();
            data.putStringArrayListExtra("photoUrlList", photoUrlList); // 图片路径
            EventBus.getDefault().postSticky(new PhotoUrlEevent(compressUrlList, photoUrlList));
            setResult(RESULT_OK, data);
            finish();
		} else {
			progressDialog.dismiss();
			Toast.makeText(this, "压缩图片失败", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Shows a non-cancelable dialog, then compresses on a worker thread. On success the result
	 * carries compressUrlList under the photoUrlList key, and a sticky PhotoUrlEevent carries both
	 * lists so a subscriber can still read it after this activity finishes.
	 */
	private void saveImgs() {
		if (photoUrlList != null && photoUrlList.size() > 0) {
			progressDialog.setCancelable(false);
			progressDialog.setTitle("正在压缩图片，请勿进行其他操作");
			progressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (compressImgs()) {
						progressDialog.dismiss();
						Intent data = new Intent();
						data.putStringArrayListExtra("photoUrlList",
								compressUrlList); // 图片路径
						EventBus.getDefault().postSticky(
								new PhotoUrlEevent(compressUrlList, photoUrlList));
						setResult(RESULT_OK, data);
						finish();
					} else {
						// The failure dialog and toast changes are posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(AlbumActivity.this, "压缩图片失败",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		} else {
			ShowToast.showToast(this, "请选择图片", 1);
		}
	}

	/**
	 * Writes each image as "c_" plus its index and file name into the external cache dir, e.g.
	 * the first pick .../Camera/a.jpg becomes <cache>/c_0_a.jpg. Two originals with the same name
	 * get distinct target paths. compressUrlList keeps the index order of photoUrlList.
	 */
	public boolean compressImgs() {
		// One missing output marks the whole run failed, but the loop still compresses the
		// remaining images.
		boolean compressSuccess = true;
		compressUrlList.clear();
		for (int i = 0; i < photoUrlList.size(); i++) {
			String path = photoUrlList.get(i);
			// 压缩后的图片命名为“c_序号_原图片名”
			String name = path.substring(path.lastIndexOf("/") + 1);
			// 压缩后的图片存放在应用的外部缓存目录（getExternalCacheDir()）下面
			String comPath = getExternalCacheDir() + File.separator + "c_"
					+ i + "_" + name;
			String compressPath = PictureUtils.create().from(path)
					.compress(comPath);
			// Success is judged only by whether the returned path exists as a file.
			if (!new File(compressPath).exists()) {
				compressSuccess = false;
			}
			compressUrlList.add(compressPath);
		}
		return compressSuccess;
	}
	
	/**
	 * Once paused, CompressImgEvent is no longer delivered here, as registration happens only in
	 * onCreate.
	 */
	protected void onPause() {  
	    super.onPause();  
	    if (EventBus.getDefault().isRegistered(this)) {  
	        EventBus.getDefault().unregister(this);  
        }  
	}  

	/**
	 * One row per folder from the list given at construction, showing thumbnail, name with image
	 * count, and pick count.
	 */
	private class MAdapter extends BaseAdapter {
		private List<AlbumInfo> list = null;

		public MAdapter(List<AlbumInfo> list) {
			this.list = list;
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
			// Rows are reused through convertView, with child views cached in a Holder tag to
			// avoid repeated findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.album_list_item, null);
				holder.img = (ImageView)convertView.findViewById(R.id.album_item_img);
				holder.itemName = (TextView)convertView.findViewById(R.id.album_item_name);
				holder.itemCount = (TextView)convertView.findViewById(R.id.album_item_Count);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			// Each folder from initFile holds at least one path, so get(0) below has an element.
			AlbumInfo info = (AlbumInfo)getItem(position);
			// 显示第一张图片
			ImageLoader.init(holder.img, info.getAlbumValue().get(0)).load();
			// 显示相册名字和图片数量
			holder.itemName.setText(info.getAlbumName() + "(" + info.getAlbumValue().size() + ")");
			// 显示已经选择的图片数量
			if (info.getPickSize() == 0) {
				// Visibility is set in both branches because a reused row could still show a
				// previous folder's count.
				holder.itemCount.setVisibility(View.GONE);
			} else {
				holder.itemCount.setVisibility(View.VISIBLE);
				holder.itemCount.setText(" " + info.getPickSize() + " ");
			}
			return convertView;
		}
		
	}
	
	private class Holder {
		ImageView img;
		TextView itemName, itemCount;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Request code 1 for single and 2 for multi selects the branch in onActivityResult.
		AlbumInfo info = (AlbumInfo) parent.getAdapter().getItem(position);
		Intent intent  = new Intent(this,LocalPicActivity.class);
		intent.putExtra("info", info);
		intent.putExtra(KEY_SELECT_TYPE, selection_type);
		intent.putStringArrayListExtra("photoUrlList", photoUrlList);
		// Remaining quota, e.g. a maximum of 9 with 3 already picked sends 6.
		intent.putExtra(KEY_MAX_SELECT, mMaxSelect - photoUrlList.size());
		
		if (selection_type == SINGLE_SELECTION) {
			startActivityForResult(intent, 1);
		} else if (selection_type == MULTI_SELECT) {
			startActivityForResult(intent, 2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from LocalPicActivity is passed up unchanged and this activity closes; other
		// codes keep it open.
		if (requestCode == 1) {// 单选
			// 接收 LocalPicActivity 传递过来的图片列表
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}
		} else if (requestCode == 2) {// 多选
			// SELECT_CONTINUE returns to this list with updated picks; SELECT_COMPLETE ends the
			// selection and passes the data up.
			if (resultCode == LocalPicActivity.SELECT_CONTINUE) {
				// 接收 LocalPicActivity 传递过来的图片列表
				photoUrlList = data.getStringArrayListExtra("photoUrlList");
				if (photoUrlList == null) {
					photoUrlList = new ArrayList<String>();
				}
				// 处理选择照片个数
				for (int j = 0; j < albumList.size(); j++) {
					// Same recount as in the handler, now against the returned list.
					albumList.get(j).setPickSize(0);
				}
				// 给有选择完图片的文件夹标注选择了几张
				for (String photoUrl : photoUrlList) {
					for (int i = 0; i < albumList.size(); i++) {
						if (albumList.get(i).getAlbumValue()
								.contains(photoUrl)) {
							albumList.get(i).setPickSize(
									albumList.get(i).getPickSize() + 1);
						}
					}
				}
				// adapter is still null if the loader thread has not delivered yet.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (resultCode == LocalPicActivity.SELECT_COMPLETE) {
				// 接收 LocalPicActivity 传递过来的图片列表
				setResult(RESULT_OK, data);
				finish();
			}
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the pick counts shown on return from LocalPicActivity.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		ImageLoader.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_CANCELED like the title back button.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	
}
