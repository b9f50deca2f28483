/*
 * Shows one lesson plan, chosen by the id in the launching intent. It posts a detail request
 * through Client, fills the title, author, date and browse-count views, and loads the HTML body
 * into a WebView. It also builds a photo ViewPager that advances on its own: a Timer runs
 * SlideTask, which posts page indexes to a Handler created in onStart. After a successful load, a
 * second request asks the server to add a browse. The pager listener, SlideTask and the photo
 * click handler share photoInfo, currentItem and photoIndex. Pausing cancels the sliding,
 * restarting rebuilds it, and tapping a photo opens a single-picture viewer at the current page.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.SuperBean;
import com.galnefen.kindergarten.common.exception.FailureHandle;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeachingPlanDetail extends ActivityBase {
	/**
	 * Read from the "LESSONPLANID" extra and sent as "LessonPlanId" in both requests.
	 */
	private String lessonPlanId;
	private TextView tit_txt;
	private Button tit_back;
	private WebView mWebView;
	private TextView news_datail_title;
	private TextView news_detail_author;
	private TextView news_detail_date;
	private TextView news_browse_count;
	private ViewPager photo_browse;

	private PAdapter pageAdapter;
	private ArrayList<PhotoInfo> photoInfo;
	private Timer timer;
	private SlideTask slideTask = null;
	/**
	 * Created in onStart; SlideTask runs on the Timer thread and changes pages only by sending
	 * messages through this handler.
	 */
	private Handler handler = null;
	/**
	 * Count that SlideTask reduces modulo the photo count to pick the next page. It is not itself
	 * a page index.
	 */
	private int currentItem = 0;
	/**
	 * Page currently shown, passed to the viewer as "currentItem" when a photo is tapped.
	 */
	private int photoIndex = 0;
	private ArrayList<String> url;	//图片列表
	/**
	 * Parallel to url: entry j describes the image at url entry j.
	 */
	private ArrayList<String> imgDescribe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
	}

	/**
	 * Sets the layout first, because every findViewById below depends on it, then starts the
	 * detail request.
	 */
	public void findView() {
		setContentView(R.layout.activity_teaching_plan_detail);
		
		lessonPlanId = getIntent().getStringExtra("LESSONPLANID");
		
		tit_txt = (TextView) findViewById(R.id.backlog_tit_txt);
		tit_txt.setText("资讯正文");
		tit_back = (Button) findViewById(R.id.backlog_tit_back);
		tit_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		news_datail_title = (TextView) findViewById(R.id.news_datail_title);
		news_detail_author = (TextView) findViewById(R.id.news_detail_author);
		news_detail_date = (TextView) findViewById(R.id.news_detail_date);
		news_browse_count = (TextView) findViewById(R.id.browse_count);

		photo_browse = (ViewPager) findViewById(R.id.parenting_info_photo_browse);
		photo_browse.removeAllViews();
		// The adapter is attached only after photos arrive, because getCount reads photoInfo,
		// which stays null until then.
		pageAdapter = new PAdapter();
		photo_browse.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps auto-sliding going from a manual swipe: swiping to page 2 of 3 sets
				// currentItem to 3, so the next tick shows 3 % 3 = page 0.
				photoIndex = position;
				currentItem = position + 1;
			}
		});

		mWebView = (WebView) findViewById(R.id.parenting_info_detail_webview);

		mWebView.getSettings().setJavaScriptEnabled(false);
		mWebView.getSettings().setDefaultFontSize(15);

		getNewDetail();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Each message's arg1 is used directly as the pager position.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				photo_browse.setCurrentItem(msg.arg1);
			}
		};
	}

	/**
	 * The progress dialog opens in the handler's onStart and is closed on success, on a parse
	 * error and on failure. The views are filled only when m_istatus equals 1.
	 */
	private void getNewDetail() {
		RequestParams params = new RequestParams();
		params.put("LessonPlanId", lessonPlanId);

		Client.post("findLessonPlanMsg", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							if (response.getInt("m_istatus") == 1) {
								JSONObject obj = response
										.getJSONObject("m_object");

								news_datail_title.setText(obj
										.getString("NEWSTITLE"));
								news_detail_author.setText(obj
										.getString("AUTHOR"));
								news_detail_date.setText(obj
										.getString("RELEASETIME"));
								news_browse_count.setText(obj
										.getString("BROWSE"));
								// A non-empty PHOTOURL is read as a JSON array. If getJSONArray
								// throws, the catch skips everything after it, including the HTML
								// body and the browse count.
								if (!obj.getString("PHOTOURL").isEmpty()) {
									JSONArray pobj = obj.getJSONArray(
											"PHOTOURL");
									
									photoInfo = new ArrayList<PhotoInfo>();
									for (int i = 0; i < pobj.length(); i++) {
										JSONObject jo = pobj.getJSONObject(i);
										PhotoInfo pi = new PhotoInfo();
										pi.setPhotoPath(jo.getString("PHOTOPATH"));
										pi.setPhotoDscribe(jo.getString("PHOTORAMRK"));
										photoInfo.add(pi);
									}

									// Built in the same order as photoInfo so the viewer gets
									// matching URL and description lists.
									url = new ArrayList<String>(photoInfo.size());	//图片列表
									imgDescribe = new ArrayList<String>(photoInfo.size());
									for (int j = 0; j < photoInfo.size(); j++) {
										url.add(j, photoInfo.get(j).getPhotoPath());
										imgDescribe.add(j, photoInfo.get(j).getPhotoDscribe());
									
									}

									photo_browse.setAdapter(pageAdapter);

									timer = new Timer();
									slideTask = new SlideTask();

									// Sliding starts only with two or more photos: the first step
									// comes after 1000 ms, then one every 2000 ms. With 3 photos
									// the pages go 0, 1, 2, 0, and so on.
									if (photoInfo.size() > 0) {
										photo_browse.setVisibility(View.VISIBLE);

										if (photoInfo.size() > 1) {
											timer.schedule(slideTask, 1000, 2000);
										}
									}
								}

								// The fixed stylesheet comes before the server's NEWSCONTENT so it
								// styles the whole body.
								String body = "<style>* {font-size:16px;line-height:20px;} p {color:#6F5B4A;} a {color:#3E62A6;} img {max-width:310px;} img.alignleft {float:left;max-width:120px;margin:0 10px 5px 0;border:1px solid #ccc;background:#fff;padding:2px;} pre {font-size:9pt;line-height:12pt;font-family:Courier New,Arial;border:1px solid #ddd;border-left:5px solid #6CE26C;background:#f6f6f6;padding:5px;} a.tag {font-size:15px;text-decoration:none;background-color:#bbd6f3;border-bottom:2px solid #3E6D8E;border-right:2px solid #7F9FB6;color:#284a7b;margin:2px 2px 2px 0;padding:2px 4px;white-space:nowrap;}</style>"
										+ obj.getString("NEWSCONTENT");
								// Adds 80px of empty space after the content.
								body += "<div style='margin-bottom: 80px'/>";
								mWebView.loadDataWithBaseURL(null, body,
										"text/html", "utf-8", null);
				            // The browse is counted only after the detail has loaded with status
				            // 1.
				            addBrowseCount();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs even when parsing throws, so the dialog is always closed after
							// a response.
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						progressDialog.dismiss();
						FailureHandle.failureHandle(statusCode, headers,
								responseBody, error, TeachingPlanDetail.this);
					}

					@Override
					public void onStart() {
						super.onStart();
						progressDialog.show();
					}
				});
	}

  /**
   * Fire-and-forget: each callback only calls super, so the result is ignored.
   */
  private void addBrowseCount() {
    RequestParams params = new RequestParams();
    params.put("LessonPlanId", lessonPlanId);

    Client.post("lessonPlanBrowseAdd", params,
        new JsonHttpResponseHandler() {
          @Override
          public void onSuccess(int statusCode, Header[] headers,
              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
          }

          @Override
          public void onFailure(int statusCode, Header[] headers,
              byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
          }

          @Override
          public void onStart() {
            super.onStart();
          }
        });
  }

	@Override
	protected void onPause() {
		super.onPause();

		// A cancelled Timer or TimerTask cannot be scheduled again, so onRestart creates new ones.
		if (slideTask != null) {
			slideTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (timer != null) {
			timer.cancel();
		}
		// Any running timer is cancelled first so two timers never move the pager at once.
		timer = new Timer();
		slideTask = new SlideTask();
		// photoInfo is null if the detail request has not succeeded yet; in that case no sliding
		// starts.
		if (photoInfo != null && photoInfo.size() > 0) {
			photo_browse.setVisibility(View.VISIBLE);
			if (photoInfo.size() > 1) {
				timer.schedule(slideTask, 1000, 2000);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the Timer thread so no more page messages are sent once the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * One photo entry, filled from the PHOTOPATH and PHOTORAMRK fields of a PHOTOURL element.
	 */
	public class PhotoInfo extends SuperBean {
		private static final long serialVersionUID = 1L;

		private String photoPath;
		private String photoDscribe;

		public String getPhotoPath() {
			return photoPath;
		}

		public void setPhotoPath(String photoPath) {
			this.photoPath = photoPath;
		}

		public String getPhotoDscribe() {
			return photoDscribe;
		}

		public void setPhotoDscribe(String photoDscribe) {
			this.photoDscribe = photoDscribe;
		}

		@Override
		public String toString() {
			return "PhotoInfo [photoPath=" + photoPath + ", photoDscribe="
					+ photoDscribe + "]";
		}
	}

	/**
	 * Picks the page as currentItem modulo the photo count, then increments the counter. With
	 * currentItem 4 and 3 photos it shows page 1 and leaves currentItem at 5.
	 */
	class SlideTask extends TimerTask {
		@Override
		public void run() {
			Message ms = handler.obtainMessage();
			photoIndex = (currentItem % photoInfo.size());
			ms.arg1 = photoIndex;
			handler.sendMessage(ms);
			currentItem++;
		}
	}

	/**
	 * Makes one ImageView per photo when the pager asks for it and removes it when the page is
	 * destroyed. isViewFromObject can compare by identity because each page's key is the view
	 * itself.
	 */
	public class PAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return photoInfo.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(container.getContext());
      image.setScaleType(ImageView.ScaleType.CENTER);
      
      // Shows a loading drawable while the image loads and an error drawable when the URI is
      // empty, with memory and disc caching on.
      ImageLoader.getInstance().displayImage(photoInfo.get(position).getPhotoPath().toString(), image, 
          new DisplayImageOptions.Builder()
      .showStubImage(R.drawable.photo_loading)
      .showImageForEmptyUri(R.drawable.photo_error)
      .cacheInMemory(true)
      .cacheOnDisc(true)
      .build());
      image.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Stops auto-sliding before the viewer opens; onRestart starts it again on return.
          if (slideTask != null) {
            slideTask.cancel();
          }
          if (timer != null) {
            timer.cancel();
          }
          Intent intent = new Intent();
          intent.setClass(TeachingPlanDetail.this, ActivityViewOnePic.class);
          // The viewer gets both full lists plus the shown page, so it can open at the tapped
          // photo.
          intent.putStringArrayListExtra("photoUrl", url);
          intent.putStringArrayListExtra("photoDescribe", imgDescribe);
          intent.putExtra("currentItem", photoIndex);
          
          startActivity(intent);
        }
      });

			container.addView(image);

			return image;
		}
	}
}
