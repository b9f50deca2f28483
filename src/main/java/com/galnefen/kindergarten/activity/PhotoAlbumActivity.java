/*
 * Lists one student's activity albums and lets a teacher open or delete one. On create it reads
 * the student id from the launching intent. It then posts findStudentActivityList with that id and
 * the kindergarten and teacher ids from the user_info preferences, and parses the reply into
 * listAction, which backs the list adapter. A tap opens BrowsePhotoActivity, and a RESULT_OK
 * return reloads the list. A long press asks for confirmation and posts activityDel, whose success
 * also reloads. The inherited progressDialog is shown when each request starts and dismissed when
 * it ends.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.Action;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.view.AlertDialogC;
import com.galnefen.kindergarten.view.PhotoAlbumListViewAdapter;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAlbumActivity extends ActivityBase implements View.OnClickListener{

	private Button back;
	private TextView tit;
	private ListView listView;
	private PhotoAlbumListViewAdapter paliadapter;
	private TextView nonData;
	/**
	 * Null when the intent has no selectStudentId extra; the "" + studentId concatenations below
	 * then send the text "null".
	 */
	private String studentId;
	
	//适配数据源
	ArrayList<Action> listAction = new ArrayList<Action>();;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// initView must run first, because it sets studentId and finds listView and nonData, which
		// the request started by initData reads and changes.
		initView();
		initData();  //获取数据
	}
	
	private void initView(){
		setContentView(R.layout.activity_photoalbum);
		listView = (ListView)findViewById(R.id.activity_photoalbum_listview);
		back = (Button)findViewById(R.id.backlog_tit_back);
		nonData = (TextView)findViewById(R.id.non_data);
		back.setOnClickListener(this);
		tit =(TextView)findViewById(R.id.backlog_tit_txt);
		tit.setText("相册浏览");
		studentId = getIntent().getStringExtra("selectStudentId");
        //为listView添加条目的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//根据点击条目的id执行其他操作
				String actionId = ((Action)parent.getAdapter().getItem(position)).getId();
                // photoTypeId comes from the adapter's item and activityId from listAction at the
                // same position, so both carry the tapped row's ACTIVITYID.
                Intent i = new Intent(PhotoAlbumActivity.this,BrowsePhotoActivity.class);
                i.putExtra("stuId", ""+studentId);
                i.putExtra("photoTypeId",""+actionId);
                i.putExtra("activityId", listAction.get(position).getId());
                // onActivityResult does not check this request code; any RESULT_OK result reloads
                // the list.
                startActivityForResult(i, 1);
			}
			
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		            @Override
		            public boolean onItemLongClick(AdapterView<?> parent, View view,
		                    final int position, long id) {
		                
		            	// position is captured when the long press happens. If the list reloads
		            	// before the user confirms, the deletion uses whatever row now sits at
		            	// that index.
		            	AlertDialogC dialog = new AlertDialogC(PhotoAlbumActivity.this);
						dialog.setTitle("提示");
						dialog.setMessage("  确定要删除该主题吗？ ");
						dialog.setYesOnclick(new AlertDialogC.YesOnclick() {
							public void onClick(View v,int id) {
								// Only a callback with id -2 triggers the delete; any other id
								// does nothing.
								if(id == -2){
									String activityId = listAction.get(position).getId();
									deleteThisActivity(activityId);
								}
							}
						});
						dialog.setCancelOnClick(new AlertDialogC.CancelOnClick() {
							public void onClick(View v) {
								
							}
						});
						dialog.show();
		                // Returning true consumes the long press, so the item click listener does
		                // not also open the album.
		                return true;
		            }
		        });
		        
		        
		        
		        
		}

	//数据
	private void initData(){
		localData();
	}
	
	/**
	 * 从服务器加载活动列表
	 */
	private void localData(){
		// kindgarten_id and teacher_id are read fresh from user_info on every call; a missing key
		// becomes the text "null".
		RequestParams params = new RequestParams();
		params.put("studentId", "" + studentId);
		params.put("kindId",""
				+ getSharedPreferences("user_info", MODE_PRIVATE).getString(
						"kindgarten_id", null));
		params.put("userId",""
				+ getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id",
						null));
		Client.post("findStudentActivityList", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						// Clearing happens before parsing. A reply with an unexpected status or a
						// parse failure therefore leaves the list empty, and the adapter refresh
						// in finally shows no rows.
						listAction.clear();
						try {
							// Status 1 fills the list and status 2 shows the server's
							// m_strMessage. Any other value leaves the views as they are, with
							// listAction emptied.
							if (response.getInt("m_istatus") == 1) {
								listView.setVisibility(View.VISIBLE);
								nonData.setVisibility(View.GONE);
								// Every element must have all six keys, or getString or getInt
								// throws. Rows added before the failing element stay in
								// listAction.
								JSONArray ja = response.getJSONArray("m_object");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									Action action = new Action();
									// 活动Id
									action.setId("" + jo.getString("ACTIVITYID"));
									// 活动名称
									action.setName("" + jo.getString("ACTIVITYTYPE"));
									// 活动图片路径
									action.setPhoturi("" + jo.getString("PHOTOURL"));
									// 活动时间
									action.setTime("" + jo.getString("ACTIVITYTIME"));
									// 活动标题
									action.setTitle("" + jo.getString("TITLE"));
									// 图片个数
									action.setSize(jo.getInt("PHOTOSIZE"));
									listAction.add(action);
								}
								// For example, m_istatus 1 with an empty m_object array shows the
								// no-data view instead of the list.
								if (listAction.isEmpty()) {
									nonData.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								} else {
									// A new adapter is built on each non-empty reply. After the
									// first one, paliadapter stays non-null for the refresh in
									// finally.
									paliadapter = new PhotoAlbumListViewAdapter(PhotoAlbumActivity.this, listAction);
									listView.setAdapter(paliadapter);
								}
							} else if(response.getInt("m_istatus") == 2){
								// Status 2 hides the list and shows the server's message as a
								// bottom toast.
								ShowToast.showToast(PhotoAlbumActivity.this, response.getString("m_strMessage"),
										Gravity.BOTTOM);
								nonData.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} 
						} catch (JSONException e) {
							// Reached when m_istatus, m_object or any row field is missing or has
							// the wrong type.
							e.printStackTrace();
							ShowToast.showToast(PhotoAlbumActivity.this,
									"服务器数据解析出现错误", Gravity.BOTTOM);
						} finally {
							// Runs whatever the parse outcome, so a successful reply closes the
							// dialog opened in onStart, and a list already shown learns that
							// listAction was cleared or refilled.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							if (paliadapter != null) {
								paliadapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onStart() {
						// Runs before the request is sent, so the dialog covers the whole round
						// trip.
						super.onStart();
						if (progressDialog != null) {
							progressDialog.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						// On a failed request the list and listAction keep their previous
						// contents, and FailureHandle reports the error.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						FailureHandle.failureHandle(statusCode, headers,
								responseBody, error, PhotoAlbumActivity.this);
					}

				});
	}
	
	/**
	 * Deletes one activity on the server by its id, together with the teacher and kindergarten
	 * ids. The reply body is not inspected: any successful reply triggers localData.
	 */
	private void deleteThisActivity(String activityId) {
		RequestParams params = new RequestParams();
		params.put("userId", ""+getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
		params.put("kindId", ""+getSharedPreferences("user_info", MODE_PRIVATE).getString("kindgarten_id", null));
		params.put("activityId", ""+activityId);
		Client.post("activityDel", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// localData shows the progress dialog again from its own onStart, so it reappears
				// for the reload after this dismiss.
				localData();
			}

			@Override
			public void onStart() {
				super.onStart();
				if (progressDialog != null) {
					progressDialog.show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				FailureHandle.failureHandle(statusCode, headers,
						responseBody, error, PhotoAlbumActivity.this);
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this listener.
		if(v == back){
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with RESULT_OK reloads. A cancelled return leaves the list as it is.
		if(resultCode == RESULT_OK) {
			localData();
		}
	}
	
}
