/*
 * Shows one day's menu photos for a class in a swipeable pager, with a day-picker fragment above
 * them and a delete action for that day. Loading starts when the picker fragment reports it was
 * created and runs again on each DatePickEvent from EventBus. Both paths post the teacher id, the
 * picked date and the class id to findCookMsgByDay, then refill the URL list that backs the pager
 * adapter. mCurrentSize holds the photo count; it drives the "(current/total)" caption and gates
 * deletion, which posts the same three values to cookMsgDelByDay. Tapping a photo opens a
 * full-screen viewer with the whole list.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galnefen.kindergarten.ImageLoaderConfig;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.ClassUploadInfo;
import com.galnefen.kindergarten.event.DatePickEvent;
import com.galnefen.kindergarten.view.AlertDialogC;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookbookViewActivity extends ActivityBase implements
		DateTimeFragment.OnDateTimeFragmentCreatedListener {

	@Bind(R.id.backlog_tit_back)
	Button mBacklogTitBack;
	@Bind(R.id.backlog_tit_txt)
	TextView mBacklogTitTxt;
	@Bind(R.id.del)
	TextView mDel;
	@Bind(R.id.action_bar)
	RelativeLayout mActionBar;
	@Bind(R.id.viewpager)
	ViewPager mViewpager;
	@Bind(R.id.container)
	FrameLayout mContainer;
	@Bind(R.id.detail)
	TextView mDetail;

	@Bind(R.id.cook_status)
	TextView mCookStatus;

	/**
	 * Every request and caption reads getSelectedDate().get(0), so the fragment must hold a
	 * selection before getCookData or updateTitile runs.
	 */
	private DateTimeFragment mFragment;
	private ClassUploadInfo classInfo;
	/**
	 * Number of photos for the selected day; 0 hides the delete action and makes the caption show
	 * 0 as the current page.
	 */
	private int mCurrentSize;
	private SamplePagerAdapter spa;
	/**
	 * Index of the last page selected by swiping; it starts at 0 and is passed to the full-screen
	 * viewer.
	 */
	private int curPos;
	/**
	 * The same list instance is handed to the adapter, so it must be changed in place (clear/add)
	 * and followed by notifyDataSetChanged, never replaced.
	 */
	private ArrayList<String> mPhotoUrl = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cookbook_view);
		ButterKnife.bind(this);
		EventBus.getDefault().register(this);

		mBacklogTitTxt.setText("查看食谱");
		mFragment = new DateTimeFragment();
		Bundle b = new Bundle();
		// The fragment is set up to pick a single day, with its type toggle turned off.
		b.putInt(DateTimeFragment.KEY_DATE_SELECT_TYPE,
				DateTimeFragment.TAG_DATE_SELECT_TYPE_DAY);
		b.putBoolean(DateTimeFragment.KEY_DATE_SELECT_TYPE_TOOGLE, false);
		mFragment.setArguments(b);

		spa = new SamplePagerAdapter(mPhotoUrl);

		// The intent must carry key_selected_class, because every request reads classInfo.CLASSID.
		classInfo = getIntent().getParcelableExtra("key_selected_class");

		mViewpager.setAdapter(spa);

		mFragment.setCreatedListener(this);

		mViewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int i, float v, int i1) {

					}

					@Override
					public void onPageSelected(int i) {

						// The caption is 1-based: selecting index 2 of 5 photos shows (3/5). With
						// no photos it shows (0/0).
						updateTitile(mCurrentSize == 0 ? 0 : i + 1,
								mCurrentSize);
						curPos = i;
					}

					@Override
					public void onPageScrollStateChanged(int i) {

					}
				});
		// The created-listener is set before the fragment is added, so the fragment's creation
		// callback can trigger the first load.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, mFragment).commit();
	}

	@OnClick({ R.id.backlog_tit_back, R.id.del })
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlog_tit_back:
			finish();
			break;
		case R.id.del:
			// A confirm dialog is shown only when the day has photos.
			if (mCurrentSize != 0) {
				final AlertDialogC dialog = new AlertDialogC(this);
				dialog.setTitle("删除");
				dialog.setMessage("确认删除？");
				dialog.setYesOnclick(new AlertDialogC.YesOnclick() {
																
					@Override
					public void onClick(View v, final int id) {
						// Only the id -2 from the yes callback starts the delete; any other id
						// leaves the dialog open.
						if (id == -2) {
							dialog.dismiss();
							progressDialog.show();
							RequestParams rp = new RequestParams();
							// The teacher id is read from the user_info preferences and is null if
							// it was never saved.
							rp.put("UserId",
									getSharedPreferences("user_info", MODE_PRIVATE)
											.getString("teacher_id", null));
							rp.put("CookTime", mFragment.getSelectedDate()
									.get(0));
							rp.put("ClassId", classInfo.CLASSID);

							Client.post("cookMsgDelByDay", rp,
									new JsonHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												JSONObject response) {
											super.onSuccess(statusCode,
													response);
											progressDialog.cancel();
											try {
												int m_istatus = response
														.getInt("m_istatus");
												// Only status 1 resets the screen. Any other status
												// or a parse error just closes the progress dialog
												// and leaves the photos shown.
												if (m_istatus == 1) {
													mCurrentSize = 0;
													updateTitile(0, 0);
													mDel.setVisibility(View.GONE);
													mPhotoUrl.clear();
													spa.notifyDataSetChanged();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}

										@Override
										public void onFailure(int statusCode,
												Throwable e,
												JSONObject errorResponse) {
											super.onFailure(statusCode, e,
													errorResponse);
											progressDialog.cancel();
										}

									});
						}
					}
				});
				dialog.setCancelOnClick(new AlertDialogC.CancelOnClick() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onDateTimeFragmentCreated() {
		// This is the first load of the day's photos; later loads come from DatePickEvent.
		getCookData();

	}

	private void getCookData() {
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("UserId",
				getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id",
						null));
		params.put("CookTime", mFragment.getSelectedDate().get(0));
		params.put("ClassId", classInfo.CLASSID);

		Client.post("findCookMsgByDay", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						progressDialog.cancel();
						try {
							int m_istatus = response.getInt("m_istatus");
							// A status other than 1 leaves the list, the count and the caption
							// unchanged.
							if (m_istatus == 1) {
								JSONArray ja = response.getJSONArray("m_object");
								int size = ja.length();
								mCurrentSize = size;
								// For an empty day the caption becomes (0/0), the status text is
								// set and delete is hidden. For a non-empty day the caption starts
								// at (1/size).
								if (size == 0) {
									updateTitile(0, size);
									mCookStatus.setText("当天没有食谱");
									mDel.setVisibility(View.GONE);
								}else{
									updateTitile(1, size);
									mDel.setVisibility(View.VISIBLE);
								}
								

								// The list is rebuilt from the PHOTOURL field of each array
								// element, in server order.
								mPhotoUrl.clear();
								for (int i = 0; i < size; i++) {
									JSONObject jo = ja.getJSONObject(i);
									mPhotoUrl.add(jo.getString("PHOTOURL"));
								}

								spa.notifyDataSetChanged();

							}
						} catch (JSONException e) {
							e.printStackTrace();
							// If parsing fails midway, the count is resynced to the URLs added so
							// far, so the caption total and the adapter agree.
							mCurrentSize = mPhotoUrl.size();
							spa.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						progressDialog.cancel();
						super.onFailure(e, errorResponse);
						e.printStackTrace();
					}
				});
	}

	/**
	 * Replaces the first two hyphens of the selected date with year and month characters, then
	 * appends the day suffix and "(current/total)". A value shaped Y-M-D becomes Y年M月D日食谱(1/3),
	 * for example.
	 */
	private void updateTitile(int current, int total) {
		String date = mFragment.getSelectedDate().get(0)
				.replaceFirst("-", "年").replaceFirst("-", "月");
		date += "日食谱" + "(" + current + "/" + total + ")";
		mDetail.setText(date);
	}

	/**
	 * EventBus calls this on the main thread for each posted DatePickEvent, so a newly picked day
	 * reloads the pager.
	 */
	public void onEventMainThread(DatePickEvent event) {
		getCookData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from delivering events to, and keeping a reference to, the
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	class SamplePagerAdapter extends PagerAdapter {

		private List<String> urls;

		public SamplePagerAdapter(List<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			// The page count follows the shared mPhotoUrl list directly.
			return urls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// Each page is a new center-cropped ImageView. Its image loads asynchronously, and the
			// status text changes when loading starts.
			ImageView imageView = new ImageView(CookbookViewActivity.this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader
					.getInstance()
					.displayImage(
							urls.get(position),
							imageView,
							ImageLoaderConfig.getColorfulDisplayImageOptions()
									.build(),
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									mCookStatus.setText("食谱加载中");

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
			// The returned view doubles as the page key; isViewFromObject depends on that
			// identity, and destroyItem removes the same view.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setOnClickListener(new OnViewPagerClickListener(position));
			return imageView;
		}

		@Override
		public int getItemPosition(Object object) {
			// Page objects are ImageViews, so indexOf on the URL strings gives -1 and each page is
			// reported as POSITION_NONE. As a result, notifyDataSetChanged rebuilds every page.
			int index = urls.indexOf(object);
			if (index == -1)
				index = POSITION_NONE;
			return index;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	class OnViewPagerClickListener implements View.OnClickListener {

		public OnViewPagerClickListener(int position) {
		}

		@Override
		public void onClick(View v) {
			// The viewer receives the full URL list and curPos, the last page selected by swiping.
			Intent i = new Intent(CookbookViewActivity.this,
					ActivityViewOnePic.class);
			i.putStringArrayListExtra("photoUrl", mPhotoUrl);
			i.putExtra("currentItem", curPos);
			startActivity(i);
		}

	}
}
