/*
 * Shows the kindergarten's school buses in a grid and lets a teacher view, dispatch or delete each
 * one through a popup, or open the add screen. Every time the activity starts, getBusInfo posts to
 * findBusMsgList with the teacher id from the user_info preferences, refills the shared infoList
 * and binds a new MAdapter to the grid. Tapping a bus photo opens a popup with three actions. One
 * starts SchoolbusDetail with the bus id, one posts pnMsgByBus, and one asks for confirmation and
 * posts busMsgDel, after which the list is fetched again.
 */
package com.galnefen.kindergarten.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.SchoolBusInfo;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.common.utils.AndroidUtils;
import com.galnefen.kindergarten.view.AlertDialogC;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolBus extends ActivityBase implements android.view.View.OnClickListener{
   private GridView mGridView;
   /**
    * This single list is reused across reloads. It is cleared at the start of each successful
    * response and handed to every new MAdapter, which keeps the reference and reads from it
    * directly.
    */
   private ArrayList<SchoolBusInfo> infoList;
   private Button back;
   private TextView tit;
   /**
    * Holds the most recently opened action popup; the click handlers inside it dismiss it through
    * this field before acting.
    */
   private PopupWindow pw;
   private Button edit;
   private MAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schoolbas);
        findView();
        initData();
    }

    private void findView() {
       mGridView = (GridView)findViewById(R.id.schoolbas_gridview);
       back = (Button) findViewById(R.id.backlog_tit_back);
       back.setOnClickListener(this);
       tit = (TextView) findViewById(R.id.backlog_tit_txt);
       tit.setText("校车");
       edit = (Button) findViewById(R.id.edit_school_bus);
       edit.setOnClickListener(this);
    }

    private void initData() {
          infoList = new ArrayList<SchoolBusInfo>();
    }
    
    /**
     * Loading here rather than in onCreate refreshes the grid each time the screen becomes visible
     * again, such as after returning from SchoolBusAdd or SchoolbusDetail.
     */
    @Override
    protected void onStart() {

    	super.onStart();
        getBusInfo();
    }
    
    private void getBusInfo(){
    	 RequestParams params = new RequestParams();
         
         // When no teacher_id is stored, the value sent is null.
         params.put("UserId", getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("teacher_id", null));
           
         // The handler's onStart shows the progress dialog, and both outcome callbacks dismiss it,
         // so the dialog stays up for the whole request; the other requests here follow the same
         // pattern.
         Client.post("findBusMsgList", params, new JsonHttpResponseHandler() {
             public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
             	super.onSuccess(statusCode, headers, response);
             	// The list is cleared before parsing so a reload does not append to the previous
             	// entries; if m_istatus is not 1, nothing is added and the grid is bound to an
             	// empty list.
             	infoList.clear();
             	try {
             	  if(response.getInt("m_istatus")==1){
             		  JSONArray ja = response.getJSONArray("m_object");
						for(int i =  0 ; i < ja.length() ; i++) {
							JSONObject jo = ja.getJSONObject(i);
							SchoolBusInfo info = new SchoolBusInfo();
							info.setBusId(jo.getString("BUSID"));
							info.setBusPhotoUrl(jo.getString("PHOTOURL"));
							info.setBusName(jo.getString("BUSNAME"));
							infoList.add(info);
						}
             	  }
             	  // A fresh adapter over the same list is bound on each load instead of notifying
             	  // the old one of the change.
             	  mAdapter = new MAdapter(infoList);
             	  mGridView.setAdapter(mAdapter);
				} catch (JSONException e) {
					// malformed response: the grid is rebound to the entries parsed so far
					mAdapter = new MAdapter(infoList);
					mGridView.setAdapter(mAdapter);
					showToast("数据解析失败");
				}finally{
					progressDialog.dismiss();
				}
             }
             public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
             	super.onFailure(statusCode, headers, responseBody, error);
             	progressDialog.dismiss();
             	FailureHandle.failureHandle(statusCode,headers, responseBody, error,SchoolBus.this);
             }
             public void onStart() {
             	super.onStart();
             	progressDialog.show();
             }
         });
    }
    
    private void showPopupWindow(final View v,final String busId) {    	
    	  View popupView = getLayoutInflater().inflate(R.layout.school_bas_popupwindow, null);
    	  // The popup is 180 by 60 dip, converted to pixels by AndroidUtils.dip2px, and is
    	  // focusable. With outside touches enabled and a background drawable set (which
    	  // PopupWindow needs on older platforms for outside touches to dismiss it), tapping
    	  // elsewhere closes it.
    	  pw = new PopupWindow(popupView, AndroidUtils.dip2px(this, 180), AndroidUtils.dip2px(this, 60),true);
    	  pw.setTouchable(true);
    	  pw.setOutsideTouchable(true);         
          pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
          // Shifting the drop-down up by half the anchor's height puts the popup's top at the
          // vertical middle of the tapped image; for a 200 px tall image, H is 100 and the popup
          // starts 100 px above the image's bottom edge.
          int W = v.getWidth() / 2;
          int H = v.getHeight() / 2;
          pw.showAsDropDown(v, 0, -H);      
        	  
          TextView check = (TextView) popupView.findViewById(R.id.school_bus_check);
          TextView going = (TextView) popupView.findViewById(R.id.school_bus_going);
          TextView delete = (TextView) popupView.findViewById(R.id.school_bus_delete);
          
          check.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                  pw.dismiss();
                  Intent intent = new Intent();
                  intent.setClass(SchoolBus.this,SchoolbusDetail.class);
                  intent.putExtra("BusId",busId);
                  startActivity(intent);
              }
          });
          delete.setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(View view) {
      			pw.dismiss();
      		AlertDialogC dialog = new AlertDialogC(SchoolBus.this);
      		dialog.setTitle("提示");
      		dialog.setMessage("  确定要删除该校车吗？ ");
      		   dialog.setYesOnclick(new AlertDialogC.YesOnclick() {	
  				@Override
  				public void onClick(View view, int which) {
  					// deleteSchoolBus runs only when the dialog reports
  					// DialogInterface.BUTTON_NEGATIVE as which; any other value leaves the bus in
  					// place.
  					if(which == DialogInterface.BUTTON_NEGATIVE){
  					   deleteSchoolBus(busId);
  					}
  				}
  			});
      		
      		dialog.setCancelOnClick(new AlertDialogC.CancelOnClick() {
  				@Override
  				public void onClick(View view) {
  					
  				}
  			});
      	 dialog.show();
      	  }
      });         
          going.setOnClickListener(new View.OnClickListener() {  
              public void onClick(View v) {
            	  pw.dismiss();
            	  schoolBusGo(busId);
            	  }
          });      	
    }
    
    /**
     * Posts busMsgDel with the bus id and teacher id. When the server answers m_istatus 1, the
     * whole list is reloaded through getBusInfo, which raises its own progress dialog.
     */
    private void deleteSchoolBus(String busId){
   	 RequestParams params = new RequestParams();   	 
        params.put("BusId", busId);
        params.put("UserId", getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("teacher_id", null));
        
	      Client.post("busMsgDel", params, new JsonHttpResponseHandler() {
	          public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
	          	super.onSuccess(statusCode, headers, response);
	            try {
	          	  if(response.getInt("m_istatus")==1){
	          		  getBusInfo();
	          	  }
				} catch (JSONException e) {			
					// malformed response is ignored
				}finally{
					progressDialog.dismiss();
				}
	          }
	          public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
	          	super.onFailure(statusCode, headers, responseBody, error);
	          	progressDialog.dismiss();
	          	FailureHandle.failureHandle(statusCode,headers, responseBody, error,SchoolBus.this);
	          }
	          public void onStart() {
	          	super.onStart();
	          	progressDialog.show();
	          }
	      });
    }
    
    /**
     * Posts pnMsgByBus for the chosen bus and shows a toast only when m_istatus is 1; the grid is
     * not reloaded afterwards.
     */
    private void schoolBusGo(String busId){
      	RequestParams params = new RequestParams();
           params.put("BusId", busId); 
           params.put("UserId", getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("teacher_id", null));
           
           Client.post("pnMsgByBus", params, new JsonHttpResponseHandler() {
               public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
               	super.onSuccess(statusCode, headers, response);
               	try {
				if(response.getInt("m_istatus") == 1){
				   showToast("校车已出发");
				}
               	} catch (JSONException e) {			
					// malformed response is ignored
				}finally{
					progressDialog.dismiss();
				}
               }
               public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
               	super.onFailure(statusCode, headers, responseBody, error);
               	progressDialog.dismiss();
               	FailureHandle.failureHandle(statusCode,headers, responseBody, error,SchoolBus.this);
               }
               
               public void onStart() {
               	super.onStart();
               	progressDialog.show();
               }
               
               public void onFinish() {
               	super.onFinish();
               }
           });           
     }
    
    
    
    
    /**
     * The grid adapter works over the list reference it is given; item ids are simply the
     * positions.
     */
    private class MAdapter extends BaseAdapter  {
    	private ArrayList<SchoolBusInfo> list = null;
    	
    	public MAdapter(ArrayList<SchoolBusInfo> list) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			 // A view is inflated only when the grid supplies no recycled one; otherwise the
			 // Holder stored as its tag supplies the image and text views without another lookup.
			 Holder holder = new Holder();
            if(convertView==null){
            	convertView = LayoutInflater.from(SchoolBus.this).inflate(R.layout.schoolbas_item, null);
            	holder.iv = (ImageView) convertView.findViewById(R.id.schoolbas_image);
            	holder.tv = (TextView) convertView.findViewById(R.id.school_number);
                	convertView.setTag(holder);
            }else{
               holder = (Holder) convertView.getTag();
			} 
			holder.tv.setText(list.get(position).getBusName());
			// A new listener is set on every bind because a recycled view still carries the
			// listener of its previous position; the captured position makes the popup get the bus
			// id of the item now shown.
			holder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupWindow(v, list.get(position).getBusId());
				}
     });
     String url = list.get(position).getBusPhotoUrl();
         // Universal Image Loader shows photo_loading while the image loads and photo_error when
         // the URL is empty, caching results in memory and on disk.
         ImageLoader.getInstance().displayImage(url, holder.iv, new DisplayImageOptions.Builder().showStubImage(R.drawable.photo_loading)
        	       .showImageForEmptyUri(R.drawable.photo_error).cacheInMemory(true).cacheOnDisc(true).build() );
			
			return convertView;
		}    	
    }
    
    private class Holder {
         ImageView iv;
         TextView tv;
     }  
    
	/**
	 * Shared click handler for the title bar: back closes the screen and edit opens SchoolBusAdd.
	 */
	@Override
	public void onClick(View v) {
		if(v == back){
			finish();
		}else if(v==edit){
			startActivity(new Intent(SchoolBus.this, SchoolBusAdd.class));
		}
	}
	
	
}
