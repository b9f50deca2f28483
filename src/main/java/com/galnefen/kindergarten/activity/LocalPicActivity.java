/*
 * Shows one album's images as a grid and collects the chosen file paths in photoUrlList, either
 * one image by tapping it (single mode) or many by ticking checkboxes up to a limit. The intent
 * supplies the mode, the album and the already chosen paths, and initData turns each album path
 * into a LocalImageInfo whose select flag starts true when that path is already chosen. Every
 * tick, untick and select-all updates the item flag and photoUrlList together, then refreshes the
 * count label. Confirming compresses each chosen file on a worker thread and posts a
 * CompressImgEvent, whose main-thread handler returns the compressed paths as the result and as a
 * sticky PhotoUrlEevent; leaving returns the uncompressed list with SELECT_CONTINUE.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnefen.getlocalpicture.LocalImageInfo;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.event.CompressImgEvent;
import com.galnefen.kindergarten.event.PhotoUrlEevent;
import com.galnefen.kindergarten.imagecache.ImageLoader;
import com.galnefen.util.PictureUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPicActivity extends ActivityBase implements View.OnClickListener {

	private TextView emptyData;

	private GridView mGridView;

	private PicAdapter mAdapter;

	/**
	 * Static, so it is shared by every instance; each initData with a non-empty album replaces it.
	 */
	private static ArrayList<LocalImageInfo> mList;
	/**
	 * Comes from the caller's "photoUrlList" extra and is read without a null check in initData,
	 * the adapter and onClick, so a caller must always pass it.
	 */
	private ArrayList<String> photoUrlList;

	private RelativeLayout bottomBar;
	private TextView titTxt;
	private Button titBack;
	private Button btnSelectAll;
	private Button btnSure;
	private TextView selectCount;

	private AlbumInfo info;
	private int selection_type;
	public static final int SINGLE_SELECTION = 0x1;// 单选
	public static final int MULTI_SELECT = 0x2;// 多选
	public static final int SELECT_COMPLETE = 0x3;// 完成

	/**
	 * Read from "key_max_select" (0 when absent); the value -1 switches off every limit check in
	 * the adapter.
	 */
	private int mMaxSelect;
	private int mLimit;// 本次总上限 = 剩余名额 + 已选

	public static final int SELECT_CONTINUE = 0x4;// 继续
	private ArrayList<String> compressUrlList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initData, which needs it to compute mLimit.
		mMaxSelect = getIntent().getIntExtra("key_max_select", 0);
		initView();
		initData();

	}

	protected void onResume() {
		super.onResume();
		// Registration starts at the first resume and lasts until destroy, so the compression
		// result reaches onEventMainThread even if the screen was left meanwhile.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	private void initView() {
		setContentView(R.layout.local_pic_grid);
		titBack = (Button) findViewById(R.id.backlog_tit_back);
		titBack.setOnClickListener(this);
		bottomBar = (RelativeLayout) findViewById(R.id.bottnBar);
		titTxt = (TextView) findViewById(R.id.backlog_tit_txt);
		mGridView = (GridView) findViewById(R.id.local_pic_grid);
		emptyData = (TextView) findViewById(R.id.empty_data);
		btnSelectAll = (Button) findViewById(R.id.local_list_preview);
		btnSelectAll.setOnClickListener(this);
		btnSure = (Button) findViewById(R.id.local_list_sure);
		btnSure.setOnClickListener(this);
		selectCount = (TextView) findViewById(R.id.local_select_pic_count);

	}

	private void initData() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// The default -1 matches neither mode, so the bottom bar stays visible as in
			// multi-select.
			selection_type = intent.getIntExtra("selection_type", -1);
			if (selection_type == SINGLE_SELECTION) {// 单选展示，去除多选工具
				bottomBar.setVisibility(View.GONE);
			}
			photoUrlList = intent.getStringArrayListExtra("photoUrlList");
			info = (AlbumInfo) intent.getSerializableExtra("info");
		} else {
			ShowToast.showToast(this, "本相册为空", 0);
			emptyData.setVisibility(View.VISIBLE);
			info = new AlbumInfo();

		}
		titTxt.setText("" + info.getAlbumName());
		if (info.getAlbumValue().size() > 0) {
			List<String> paths = info.getAlbumValue();
			mList = new ArrayList<LocalImageInfo>();
			List<LocalImageInfo> picList = new ArrayList<LocalImageInfo>();
			for (int i = 0; i < paths.size(); i++) {
				// This local shadows the album field of the same name inside the loop.
				LocalImageInfo info = new LocalImageInfo(picList);
				info.setPath(paths.get(i));
				// Paths already chosen earlier start ticked.
				if(photoUrlList.contains(paths.get(i))){
					info.setSelect(true);
				}else{
					info.setSelect(false);
				}
				mList.add(info);
			}
			mAdapter = new PicAdapter(mList);
			mGridView.setAdapter(mAdapter);
		} else {
			emptyData.setVisibility(View.VISIBLE);
		}
		selectCount.setText("已选中"+photoUrlList.size()+"张");
		// For example, mMaxSelect 5 with 3 paths already chosen gives mLimit 8, so 5 more ticks
		// are accepted.
		mLimit = mMaxSelect + photoUrlList.size();
	}



	/**
	 * Binds each LocalImageInfo to a thumbnail and checkbox; cbArray keeps, per position, the
	 * first CheckBox bound there and stays null for positions never drawn.
	 */
	private class PicAdapter extends BaseAdapter {

		List<LocalImageInfo> list;
		private CheckBox[] cbArray;// 保存当前的checkbox对象
		private int size;

		public PicAdapter(ArrayList<LocalImageInfo> list) {
			this.list = list;
			cbArray = new CheckBox[list.size()];
			// Fixed at construction, so the count does not follow later changes to the list.
			size = list.size();
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position).getPath();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Ticking adds items in order only while the selection is below mLimit; clearing
		 * clears every item. Example: 50 items with mMaxSelect 30 and none chosen ticks items 0
		 * to 29 and shows the toast.
		 */
		public void selectedAll(boolean isChecked) {
			final int length = cbArray.length;
			int size;
			// With -1 every recorded checkbox is set; otherwise only the first min(length,
			// mMaxSelect) positions are.
			if (mMaxSelect == -1) {
				size = cbArray.length;
			} else {
				size = Math.min(cbArray.length, mMaxSelect);
				if(size == mMaxSelect && size != cbArray.length){
					showToast("最多只能选择30张图片");
				}
			}

			// This loop only changes visible boxes; the model loop below decides the selection,
			// and the caller's notifyDataSetChanged redraws boxes from the flags.
			for (int i = 0; i < size; i++) {
				if (cbArray[i] != null) {
					cbArray[i].setChecked(isChecked);
				}
			}
			for (int i = 0; i < length; i++) {
				LocalImageInfo localImageInfo = list.get(i);
				if (isChecked) {
					if (!localImageInfo.isSelect() && (mMaxSelect == -1 || photoUrlList.size() < mLimit)) {// 只保存一次，防止多次保存
						photoUrlList.add(localImageInfo.getPath());
						localImageInfo.setSelect(isChecked);
					}
				} else {
					if (localImageInfo.isSelect()) {
						photoUrlList.remove(localImageInfo.getPath());
						localImageInfo.setSelect(isChecked);
					}
				}

			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is only used when inflating; a recycled view brings its own through
			// the tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(LocalPicActivity.this)
						.inflate(R.layout.local_pic_item_new, null);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.cb = (CheckBox) convertView
						.findViewById(R.id.check);
				// Hidden once at inflation, which holds because the mode does not change while the
				// screen lives.
				if (selection_type == SINGLE_SELECTION) {
					holder.cb.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final LocalImageInfo info = list.get(position);
			final String path = info.getPath();
			for (String url : photoUrlList) {
				if (path.equals(url)) {
					holder.cb.setChecked(true);
				}
			}
			holder.cb.setChecked(info.isSelect());// 因为在拖动的时候checkbox重新获取新的实例，所以状态要恢复
			cbArray[position] = cbArray[position] == null ? holder.cb
					: cbArray[position];
			// Rebound on every getView because the view is recycled, so the listener always acts
			// on the item now shown.
			holder.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag first follows the box; the limit branch below may reset it to
					// false.
					list.get(position).setSelect(((CheckBox) v).isChecked());
					if (((CheckBox) v).isChecked()) {// 选中
						if (mMaxSelect == -1 ) {
							photoUrlList.add(info.getPath());
						} else {
							// Once mLimit are chosen, a new tick is undone both on screen and
							// in the model.
							if(photoUrlList!=null && photoUrlList.size() >= mLimit){
								showToast("最多只能选择" + mLimit + "张图片");
								((CheckBox) v).setChecked(false);
								info.setSelect(false);
							} else {
								photoUrlList.add(info.getPath());
								info.setSelect(true);
							}
						}
					} else {
						// Removes the first equal path, the one added when it was ticked.
						photoUrlList.remove(info.getPath());
						info.setSelect(false);
					}
					getSelected();
				}
			});
			// Only single mode reacts to a tap: the file URI goes back as both the "data" extra
			// and the intent data with RESULT_OK.
			holder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (selection_type == SINGLE_SELECTION) {
						Intent it = new Intent();
						File temp = new File(info.getPath());
						it.putExtra("data", Uri.fromFile(temp));
						it.setData(Uri.fromFile(temp));
						setResult(RESULT_OK, it);
						finish();
					}

				}
			});

			ImageLoader.init(holder.iv, path).load();
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView iv;
		CheckBox cb;
	}

	/**
	 * True when every album path is in photoUrlList, so the select-all button acts as a toggle.
	 */
	private boolean isAllSelected() {
		for (LocalImageInfo lii : mList) {
			if(!photoUrlList.contains(lii.getPath())){
				return false;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == titBack) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("photoUrlList",photoUrlList);
			setResult(SELECT_CONTINUE, intent);
			finish();
		} else if (v == btnSelectAll) {
			// At exactly 30 chosen the button only warns and changes nothing.
			if(photoUrlList.size()==30){
				showToast("最多只能选择30张图片");
			} else {
				if (isAllSelected()) {
					mAdapter.selectedAll(false);
				} else {
					mAdapter.selectedAll(true);
				}
				// Redraws visible boxes from the updated flags, since recycled boxes may not match
				// the positions selectedAll set.
				mAdapter.notifyDataSetChanged();
				getSelected();
			}
		} else if (v == btnSure) {
			if(photoUrlList.size()==0){
				Toast.makeText(this, "您还没选择任何照片", Toast.LENGTH_SHORT).show();
			}else{
				saveImgs();
			}

		}
	}

	/**
	 * 图片存储至本地
	 */
	void saveImgs() {
		// The dialog cannot be cancelled, keeping the selection unchanged while the worker reads
		// photoUrlList.
		if (photoUrlList != null && photoUrlList.size() > 0) { // 选择了图片
			progressDialog.setCancelable(false);
			progressDialog.setTitle("正在压缩图片，请勿进行其他操作");
			progressDialog.show();

			new Thread(new Runnable() {

				@Override
				public void run() {
					// Posted from the worker thread; delivery to the UI is done by
					// onEventMainThread, which needs the registration made in onResume.
					EventBus.getDefault().post(
							new CompressImgEvent(compressImgs()));
				}
			}).start();
		} else { // 未选择图片
			ShowToast.showToast(this, "请选择图片", 1);
		}
	}

	/**
	 * 压缩图片
	 */
	public boolean compressImgs() {
		// One missing output makes the result false but the loop still compresses the rest, and
		// compressUrlList keeps only the files that exist.
		boolean res = true;
		compressUrlList.clear();
		for (int i = 0; i < photoUrlList.size(); i++) {
			String path = photoUrlList.get(i);
			// For example, "/sdcard/DCIM/a.jpg" at index 0 is written to "<cache>/c_0_a.jpg".
			String name = path.substring(path.lastIndexOf("/") + 1);
			// The index prefix keeps outputs apart when two chosen paths share a file name.
			String comPath = getExternalCacheDir() + File.separator + "c_" + i + "_"
					+ name;

			String comUrl = PictureUtils.create().from(path).compress(
					comPath);
			if (!new File(comUrl).exists()) {
				res = false;
			} else {
				compressUrlList.add(comUrl);
			}
		}
		return res;
	}

	public void onEventMainThread(CompressImgEvent event) {
		// On failure the dialog closes and the selection stays, so the user can confirm again.
		if (event.isSuccess) {
			progressDialog.dismiss();

			Intent intent = new Intent();
			intent.putStringArrayListExtra("photoUrlList", compressUrlList);
			// Sticky, so a receiver registering after this screen closes still gets both
			// compressed and original lists.
			EventBus.getDefault().postSticky(new PhotoUrlEevent(compressUrlList,photoUrlList));
			setResult(SELECT_COMPLETE, intent);
			finish();

		} else {
			progressDialog.dismiss();
			Toast.makeText(this, "压缩图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the same SELECT_CONTINUE result as the title back button.
	 */
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("photoUrlList",photoUrlList);
		setResult(SELECT_CONTINUE, intent);
		finish();
		super.onBackPressed();
	}

	/**
	 * 刷新已选择数目
	 */
	private void getSelected() {
		selectCount.setText("已选中" + photoUrlList.size() + "张");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Ends the registration made in onResume and frees the image loader before the activity is
		// torn down.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		ImageLoader.release();
		super.onDestroy();
	}
}
