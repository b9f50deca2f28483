/*
 * Shows the signed-in teacher's posts in a list and lets the user delete a post or open the screen
 * for writing a new one. The list of posts is fetched from the server with the teacher id stored
 * in the "user_info" preferences. The activity and its inner adapter share one `datas` list: the
 * network callbacks change that list, then call `notifyDataSetChanged` and switch between the list
 * and the empty-state text. Each row's delete view carries its row index as a tag, which is later
 * used to find the post to remove.
 */
package com.galnefen.kindergarten.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.Speak;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.view.AlertDialogC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友圈界面
 */
public class FriendShipActivity extends ActivityBase implements OnClickListener {

	private Button back;
	private Button writeSpeach;

	private TextView emptyDataBg;
	
	private ListView listView;

	/**
	 * Backing list for the adapter; the same instance is passed to `ListViewAdapter`, so it must
	 * be changed in place, never replaced.
	 */
	private List<Speak> datas;

	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_ship);
		
		listView = (ListView) findViewById(R.id.speach_lisview);

		title = (TextView) findViewById(R.id.friendship_tvtitle);
		title.setText("朋友圈");

		back = (Button) findViewById(R.id.friendship_btnback);

		writeSpeach = (Button) findViewById(R.id.write);
		emptyDataBg = (TextView) findViewById(R.id.empty_data);
		
		datas = new ArrayList<Speak>();
		
		// `onActivityResult` reloads for any request and result code, so the request code 1 here
		// is never checked.
		writeSpeach.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(FriendShipActivity.this, SendSpeakActivity.class);
				startActivityForResult(mIntent, 1);
			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FriendShipActivity.this.finish();
			}
		});

		// The adapter must exist before `loadDatas` runs, because the response callbacks call
		// `adapter.notifyDataSetChanged()`.
		adapter = new ListViewAdapter(datas);
		listView.setAdapter(adapter);
		
		//下载服务器数据
		loadDatas();
	}

	//没有数据时显示提示语，listview隐藏
	private void showEmptyStatus() {
		listView.setVisibility(View.GONE);
		emptyDataBg.setVisibility(View.VISIBLE);
	}

	//有数据时才显示listview
	private void showNotEmptyStatus() {
		listView.setVisibility(View.VISIBLE);
		emptyDataBg.setVisibility(View.GONE);
	}
	
	/**
	 * Posts the teacher id to "findTeaTalkList" and rebuilds `datas` from the response's
	 * `m_object` array. Each element needs TALKID, TALKCONTENT and TALKDATE, plus an optional
	 * FILELIST of objects with FILEURL.
	 */
	private void loadDatas(){
		
		RequestParams rp = new RequestParams();
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// If no teacher id was saved, null is sent as the id.
		rp.put("UserId", sp.getString("teacher_id", null));
		Client.post("findTeaTalkList", rp, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				FailureHandle.failureHandle(statusCode, headers, responseBody,
						error, FriendShipActivity.this);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jo = new JSONObject(content);
					int status = jo.getInt("m_istatus");
					// Status 1 carries data and status 2 means there are no posts. Any other
					// status leaves the list and its visibility unchanged.
					if (status == 1) {
						JSONArray talks = jo.getJSONArray("m_object");
						// Clearing first lets a reload after returning from the send screen
						// replace old rows instead of adding duplicates.
						datas.clear();
						int len = talks.length();
						for(int i=0;i<len;i++){
							// A missing key throws JSONException. That ends the loop with only the
							// rows parsed so far in datas, which the catch shows. A post without
							// pictures may have no FILELIST.
							String talkId = talks.getJSONObject(i).getString("TALKID");
							String talkContent = talks.getJSONObject(i).getString("TALKCONTENT");
							String talkDate = talks.getJSONObject(i).getString("TALKDATE");
							JSONArray files = talks.getJSONObject(i).optJSONArray("FILELIST");
							List<String> fileList = new ArrayList<String>();
							if (files != null) {
								for (int j = 0; j < files.length(); j++) {
									String fileUrl = files.getJSONObject(j)
											.getString("FILEURL");
									fileList.add(fileUrl);
								}
							}
							Speak speach = new Speak(talkId,talkContent,talkDate,fileList);
							datas.add(speach);
						}
						adapter.notifyDataSetChanged();
						if(datas.size()==0){
							showEmptyStatus();
						}else{
							showNotEmptyStatus();
						}
					} else if (status == 2) {
						// `datas` is not cleared here, so rows from an earlier load stay in the
						// hidden list.
						showEmptyStatus();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
			}
		});
		
	}
	
	/**
	 * Handles clicks on a row's delete view. The tag read here is the `Integer` position that
	 * `getView` set, and deletion only happens after the user confirms the dialog.
	 */
	public void onFriendShipClick(View view){
		switch (view.getId()) {
		case R.id.del:
			AlertDialogC dialog = new AlertDialogC(this);
			dialog.setTitle("提示");
			dialog.setMessage("确定删除该说说吗？");
			dialog.setYesOnclick(new AlertDialogC.YesOnclick() {
				
				@Override
				public void onClick(View v, int id) {
					delSpeach((Integer) view.getTag());
				}
			});
			dialog.setCancelOnClick(new AlertDialogC.CancelOnClick() {
				
				@Override
				public void onClick(View v) {
					//取消，什么也不做
				}
			});
			dialog.show();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Removes the post at `position` in `datas` on the server. The local row is dropped only after
	 * the server returns status 1, so a failed delete leaves the list as it was.
	 */
	private void delSpeach(final int position){
		RequestParams rp = new RequestParams();
		rp.put("TalkId", datas.get(position).getTalkId());
		rp.put("UserId", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
		Client.post("teaTalkMsgDel", rp, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				FailureHandle.failureHandle(statusCode, headers, responseBody,
						error, FriendShipActivity.this);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					if(new JSONObject(content).getInt("m_istatus")==1){
						// Removing by index shifts later rows down. The next
						// `notifyDataSetChanged` re-binds them, so their delete tags get their new
						// positions.
						datas.remove(position);
						adapter.notifyDataSetChanged();
						if(datas.size()==0){
							showEmptyStatus();
						}else{
							showNotEmptyStatus();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on every return, including when the send screen was cancelled.
		loadDatas();
	}

	/**
	 * Required by the `OnClickListener` interface. The buttons use their own anonymous listeners
	 * instead.
	 */
	@Override
	public void onClick(View v) {

	}

	private ListViewAdapter adapter;

	/**
	 * Binds `Speak` items to rows. It reads the list it was given directly, so it always reflects
	 * the current contents of `datas`.
	 */
	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Speak> list;

		public ListViewAdapter(List<Speak> data) {
			this.list = data;
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

			final Holder holder;
			final Speak speach = (Speak) getItem(position);
			// Row views are recycled: a new view is inflated and its child views are cached in a
			// `Holder` only when none is passed in. After that, every field is rebound on each
			// call.
			if (convertView == null) {

				convertView = mInflater.inflate(
						R.layout.activity_frendship_circle_listview_item_img,
						null);
				holder = new Holder();
				holder.speach = (TextView) convertView
						.findViewById(R.id.speach_nick_speach);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.del = (TextView) convertView.findViewById(R.id.del);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Must be set on every bind, because a recycled view still carries the position of the
			// row it showed before.
			holder.del.setTag(position);

			holder.time.setText(speach.getTakeDate());

			String content = speach.getTalkContent();
			// `JSONObject.getString` turns a JSON null into the text "null", so that text is
			// treated as no content and the text view is hidden.
			if (content != null && !content.equals("null")) {
				holder.speach.setVisibility(View.VISIBLE);
				holder.speach.setText(content);
			} else {
				holder.speach.setVisibility(View.GONE);
			}
			// Only the first file URL is shown in the row; the click handler below passes the
			// whole file list to the viewer.
			if (speach.getFileList() != null
					&& speach.getFileList().size() != 0) {
				
				holder.img.setVisibility(View.VISIBLE);

				String[] imgUrls = null;
				String url = speach.getFileList().get(0);
				imgUrls = new String[] { url };

				ImageLoader.getInstance().displayImage(
						url,
						holder.img,
						new DisplayImageOptions.Builder()
								.showStubImage(R.drawable.photo_loading)
								.showImageForEmptyUri(
										R.drawable.notexist_photo)
								.showImageOnFail(R.drawable.notexist_photo)
								.cacheInMemory(true).cacheOnDisc(true)
								.displayer(new SimpleBitmapDisplayer())
								.build());
				
				holder.img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(FriendShipActivity.this, ActivityViewOnePic.class);	
						
						intent.putStringArrayListExtra("photoUrl",
								(ArrayList<String>) speach.getFileList());
						intent.putStringArrayListExtra("photoDescribe",
								nameFromUrl((ArrayList<String>) speach
										.getFileList()));
						startActivity(intent);
					}
				});
				
			} else {
				holder.img.setVisibility(View.GONE);
			}

			return convertView;
		}

		class Holder {
			public TextView name;
			public TextView speach;
			public ImageView img;
			public TextView time;
			public TextView del;
		}
	}
	
	private ArrayList<String> nameFromUrl(ArrayList<String> list) {

		List<String> newList = new ArrayList<String>();

		for (int i = 0; i < list.size(); i++) {

			String temp = list.get(i);

			String result = temp.substring(temp.lastIndexOf("/"));

			newList.add(result);

		}

		return (ArrayList<String>) newList;
	}
	
	private ArrayList<String> arrayToList(String[] strs){
		List<String> list = Arrays.asList(strs);
		return (ArrayList<String>)list;
	}
}
