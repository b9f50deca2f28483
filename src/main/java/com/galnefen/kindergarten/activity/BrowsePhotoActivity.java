/*
 * Shows a student's photos in a grid and lets the user select and delete them on the server.
 * onCreate binds the views and reads the student and photo-type ids from the launching intent.
 * localData then posts findStudentPhotoByID and refills three parallel lists from the JSON reply:
 * image URLs and descriptions for the full-screen viewer, and PhotoGridItemInfo entries for the
 * grid adapter. The edit checkbox and the select-all and delete buttons drive selection through
 * the adapter. Delete asks in a dialog which kind of deletion to make, posts photosDel, and on
 * success calls localData again so the grid is rebuilt from the server's reply.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.PhotoGridItemInfo;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.view.AlertDialogC;
import com.galnefen.kindergarten.view.BrowsePhotoListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class BrowsePhotoActivity extends ActivityBase implements View.OnClickListener{

	private TextView tit; 
	private Button back;
	private GridView imgGridView;
	private String photoTypeId; 
	/**
	 * URLs in server order; position i here, in photoDiscribe and in photoCheckDatas all describe
	 * the same photo, which is why a grid position can be handed straight to the viewer.
	 */
	private ArrayList<String> photoUrlDatas;		//照片网站
	private BrowsePhotoListAdapter imgAdapter;		//照片适配器
	private ArrayList<PhotoGridItemInfo> photoCheckDatas; 		//照片源数据
	private CheckBox editPhoto = null;
	private Button  allSelect;
	private  Button delete;		//删除
	private LinearLayout delLayout;
	private HashSet<String> photoName = new HashSet<String>(); 
	/**
	 * Selection string from the adapter, kept between the delete click and deletePhoto, which
	 * removes its last comma before sending it.
	 */
	private StringBuilder tmpString = null;
	private  String stuId;
	private  String activityId;
	private  ArrayList<String> photoDiscribe;
	private TextView noData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse_photo_grid);
		initView();
		initData();
	}
	private void initView(){
		tit = (TextView) findViewById(R.id.backlog_tit_txt);
		tit.setText("照片浏览");
		noData = (TextView) findViewById(R.id.non_data);
		back = (Button) findViewById(R.id.backlog_tit_back);
		back.setOnClickListener(this);
		imgGridView = (GridView) findViewById(R.id.browse_pic_grid_img);
		editPhoto = (CheckBox) findViewById(R.id.edit_photo);
		editPhoto.setOnClickListener(this);
		allSelect = (Button) findViewById(R.id.browse_photo_allCheck);
		allSelect.setOnClickListener(this);
		delete = (Button) findViewById(R.id.browse_photo_delete);
		delete.setOnClickListener(this);
		delLayout = (LinearLayout) findViewById(R.id.browse_delete_layout);
		photoUrlDatas = new ArrayList<String>();
		photoDiscribe = new ArrayList<String>();
		photoCheckDatas =  new ArrayList<PhotoGridItemInfo>();
		// A tap opens the single-photo viewer at the tapped index and passes the full URL and
		// description lists, so the viewer gets every photo rather than only the tapped one.
		imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BrowsePhotoActivity.this,ActivityViewOnePic.class );
				intent.putStringArrayListExtra("photoUrl", photoUrlDatas);
				intent.putExtra("currentItem", position);
				intent.putStringArrayListExtra("photoDescribe", photoDiscribe);
				startActivity(intent);
				
			}
		});
	}
	
	private void initData(){
		Intent intent = getIntent();
		stuId = intent.getStringExtra("stuId");
		photoTypeId = intent.getStringExtra("photoTypeId");
		activityId = intent.getStringExtra("activityId");
		localData();
	}
	private void localData(){
		
		RequestParams params = new RequestParams();
		// The kindergarten and teacher ids are read from the user_info preferences; the activityId
		// parameter is filled from photoTypeId, not from the activityId field.
		params.put("studentId", "" + stuId);
		params.put("kindId", ""+ getSharedPreferences("user_info", MODE_PRIVATE)
				.getString("kindgarten_id", null));
		params.put("userId", "" +  getSharedPreferences("user_info", MODE_PRIVATE)
				.getString("teacher_id", null));
		params.put("activityId", "" +  photoTypeId);
		
		Client.post("findStudentPhotoByID",params , new JsonHttpResponseHandler(){
			@Override 
			public void onSuccess(int statusCode, JSONObject response) {
				Timber.e("-->" + response.toString());
				super.onSuccess(statusCode, response);
				try {
					// Status 1 carries the photo array in m_object and status 2 an error text in
					// m_strMessage; any other status leaves the current grid as it is.
					if(response.getInt("m_istatus")==1){
						JSONArray ja = response.getJSONArray("m_object");
						// The lists are cleared first because this method also runs after a
						// deletion, and appending would show the remaining photos twice.
						photoUrlDatas.clear();
						photoDiscribe.clear();
						photoCheckDatas.clear();
						// With no photos the grid is hidden and the placeholder is shown. The
						// finally block still dismisses the progress dialog after this return.
						if(ja.length()==0){
							setResult(RESULT_OK);
							noData.setVisibility(View.VISIBLE);
							imgGridView.setVisibility(View.GONE);
							setResult(RESULT_OK);
							return;
						}
						for(int i=0;i<ja.length();i++){
			        		PhotoGridItemInfo  photoDataBean = new PhotoGridItemInfo();
			        		JSONObject jo = ja.getJSONObject(i);
			        		photoUrlDatas.add(jo.getString("PHOTOURL"));
			        		photoDiscribe.add(jo.getString("PHOTODESCRIBE"));
			        		// Each item starts unselected with its checkbox hidden, so a reload
			        		// always shows the grid outside edit mode.
			        		photoDataBean.setSelected(false);
			        		photoDataBean.setUrl(jo.getString("PHOTOURL"));
			        		photoDataBean.setVisibility(false);
			        		photoDataBean.setOrgUrl(jo.getString("ORGPHOTOURL"));
			        		photoDataBean.setId(jo.getString("PHOTOID"));
			        		photoCheckDatas.add(photoDataBean);
						}
						// The adapter exists only once a reply has been parsed, which is why every
						// click handler checks imgAdapter for null.
						imgAdapter = new BrowsePhotoListAdapter(BrowsePhotoActivity.this, 
								R.layout.browse_photo_item, photoCheckDatas);
						imgGridView.setAdapter(imgAdapter);
					}else if(response.getInt("m_istatus")==2){
						ShowToast.showToast(BrowsePhotoActivity.this, ""+response.getString("m_strMessage"), Gravity.BOTTOM);
					}
				} catch (JSONException e) {
					// the grid is rebound to the photos parsed so far
					imgAdapter = new BrowsePhotoListAdapter(BrowsePhotoActivity.this, 
							R.layout.browse_photo_item, photoCheckDatas);
					imgGridView.setAdapter(imgAdapter);
					ShowToast.showToast(BrowsePhotoActivity.this, "数据解析出现问题", Gravity.BOTTOM);
				}finally{
					progressDialog.dismiss();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				// progressDialog from ActivityBase is shown here and dismissed in the finally
				// block or in onFailure, so a completed request hides it either way.
				progressDialog.show();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				progressDialog.dismiss();
				FailureHandle.failureHandle(statusCode, headers, responseBody, error, BrowsePhotoActivity.this);
			}
			
		});
	}

	
	
	@Override
	public void onClick(View v) {
		if(v==back){

			finish();
		}else if(v == editPhoto){
			// A CheckBox flips its checked state before the click listener runs, so isChecked is
			// the new state: checked enters edit mode, unchecked leaves it and clears every
			// selection.
			if((((CheckBox) v).isChecked())){
				editPhoto.setText("取消");
				delLayout.setVisibility(View.VISIBLE);
				if(imgAdapter != null){
					imgAdapter.setCBVisiable(true);
				}
			}else{
				editPhoto.setText("编辑");
				delLayout.setVisibility(View.GONE);
				if(imgAdapter != null){
					imgAdapter.setCBVisiable(false);
					imgAdapter.selectedAll(false);
				}
			}
		}else if(v == allSelect){
			if(imgAdapter != null){
				// Select-all toggles: with every photo selected it clears them all, otherwise it
				// selects all.
				if(imgAdapter.isAllSelect()){
					imgAdapter.selectedAll(false);
				}else{
					imgAdapter.selectedAll(true);
				}
			}
		}else if(v== delete && imgAdapter != null){

			tmpString = imgAdapter.deleteNames();  
			// An empty string means nothing is selected and no dialog is shown.
			if(tmpString.length()<1){
				ShowToast.showToast(this, "当前未选中照片", Toast.LENGTH_SHORT);
			}else{
				// The two options are given to the dialog in this order, and both show the number
				// of selected photos.
				List<String> strs = new ArrayList<String>();
				strs.add("删除这"+imgAdapter.deleteCount()+"张照片");
				strs.add("删除与该"+imgAdapter.deleteCount()+"张照片相同的所有照片");
				
					AlertDialogC dialog = new AlertDialogC(this);
					dialog.setRadioGroup(strs);
					dialog.setYesOnclick(new AlertDialogC.YesOnclick() {
						
						@Override
						public void onClick(View v, int id) {
							// The chosen option id plus one is sent as delType. setChecked does
							// not run the click listener, so the adapter's checkboxes stay visible
							// until the reload after a successful delete installs a fresh adapter.
							deletePhoto(id+1);
							delLayout.setVisibility(View.GONE);
							editPhoto.setChecked(false);
							editPhoto.setText("编辑");					
						}						
					});
					dialog.setCancelOnClick(new AlertDialogC.CancelOnClick() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					dialog.setTitle("");
					dialog.show();
		
			}
		}
		
	}
	
	private void deletePhoto(int type){
		RequestParams rp = new RequestParams();
		rp.put("userId", getSharedPreferences("user_info", MODE_PRIVATE)
				.getString("teacher_id", null));
		rp.put("kindId", getSharedPreferences("user_info", MODE_PRIVATE)
				.getString("kindgarten_id", null));
		rp.put("studentId", stuId);
		// photoId is the selected ids with the final comma removed, e.g. "12,15," becomes "12,15".
		rp.put("photoId", tmpString.deleteCharAt(tmpString.lastIndexOf(",")).toString());
		rp.put("delType", String.valueOf(type));
		Client.post("photosDel", rp, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				progressDialog.show();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				progressDialog.dismiss();
				FailureHandle.failureHandle(statusCode, headers, responseBody, error,BrowsePhotoActivity.this);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				photoName.clear(); 
				progressDialog.dismiss();
				// Reloading from the server refreshes the grid and the viewer lists after the
				// deletion.
				localData();
				
			}
		});		
	}

}
