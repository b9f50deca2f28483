/*
 * Shows one class's weekly plan photos as swipeable pages under a week picker. onCreate adds a
 * DateTimeFragment in week mode. When the fragment reports it was created, week 1 is selected and
 * getWeekData posts findWeekPlanMsg with the teacher id, the first class id and the first and last
 * selected dates, then refills mPhotoUrl, the list the pager adapter reads. Each DatePickEvent
 * from EventBus reloads the same way. The delete text posts weekPlanDelByWeek for the same range
 * after confirmation and empties the pager, while updateTitle rebuilds the title line from the
 * picked week and the page counter.
 */
package com.galnefen.kindergarten.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnefen.kindergarten.ImageLoaderConfig;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.ClassUploadInfo;
import com.galnefen.kindergarten.event.DatePickEvent;
import com.galnefen.kindergarten.view.AlertDialogC;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 功能:周计划一览
 */
public class WeekPlanActivity extends ActivityBase implements DateTimeFragment.OnDateTimeFragmentCreatedListener{
    /**
     * Intent extra key for a parcelable ArrayList of ClassUploadInfo. Only the CLASSID of its
     * first entry is sent in requests, so the list must be present and non-empty.
     */
    public static final String KEY_CLASS_DATA = "key_class_data";

    @Bind(R.id.backlog_tit_back)
    Button mBacklogTitBack;
    @Bind(R.id.backlog_tit_txt)
    TextView mBacklogTitTxt;
    @Bind(R.id.week_del)
    TextView del;
    @Bind(R.id.action_bar)
    RelativeLayout mActionBar;
    @Bind(R.id.container)
    FrameLayout mContainer;
    @Bind(R.id.detail)
    TextView mDetail;
    @Bind(R.id.viewpager)
    ViewPager mViewpager;

    private ArrayList<ClassUploadInfo> mClassData;

    /**
     * Week picker whose selected dates give both the request range and the title; it calls
     * onDateTimeFragmentCreated when ready.
     */
    private DateTimeFragment mFragment;

    /**
     * This is the same list instance the adapter reads, so every change here must be followed by
     * notifyDataSetChanged to keep the pager's count in step.
     */
    private ArrayList<String> mPhotoUrl = new ArrayList<>();

    /**
     * Declared after mPhotoUrl because field initializers run in order; placed earlier, the
     * adapter would receive null.
     */
    private SamplePagerAdapter pagerAdapter = new SamplePagerAdapter(mPhotoUrl);

    /**
     * Photo count from the last successful load. It is written in getWeekData, reset to 0 after a
     * successful delete, and used for
     * the page counter and to block deletion when nothing is loaded.
     */
    private int currentSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_plan);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy; onEventMainThread receives DatePickEvent
        // on the UI thread.
        EventBus.getDefault().register(this);
        mBacklogTitTxt.setText("周计划");
        mClassData = getIntent().getParcelableArrayListExtra(KEY_CLASS_DATA);
        mFragment = new DateTimeFragment();
        Bundle b = new Bundle();
        // Week selection mode with the toggle disabled. The listener is set before commit so the
        // created callback reaches this activity.
        b.putInt(DateTimeFragment.KEY_DATE_SELECT_TYPE, DateTimeFragment.TAG_DATE_SELECT_TYPE_WEEK);
        b.putBoolean(DateTimeFragment.KEY_DATE_SELECT_TYPE_TOOGLE, false);
        mFragment.setArguments(b);
        mFragment.setCreatedListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment).commit();
        mViewpager.setAdapter(pagerAdapter);
        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updates the counter while scrolling, using position + 1 so the first page reads
                // 1 of currentSize.
                updateTitle(position + 1, currentSize);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @OnClick({R.id.backlog_tit_back, R.id.week_del})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlog_tit_back:
                finish();
                break;
            case R.id.week_del:
                // There is nothing to delete when the last load returned no photos or a delete
                // already cleared them.
                if (currentSize == 0)
                    return;
                final AlertDialogC dialog = new AlertDialogC(this);
                dialog.setTitle("删除");
                dialog.setMessage("确认删除？");
                dialog.setYesOnclick(new AlertDialogC.YesOnclick() {
                    @Override
                    public void onClick(View v, int id) {
                        // The request and the dismiss run only when the dialog reports
                        // BUTTON_NEGATIVE; any other id does nothing here.
                        if (id == DialogInterface.BUTTON_NEGATIVE) {
                            List<String> selectedDate = mFragment.getSelectedDate();
                            RequestParams rp = new RequestParams();
                            String userId = getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null);
                            rp.put("UserId", userId);
                            rp.put("ClassId", mClassData.get(0).CLASSID);
                            // StartTime and EndTime are the first and last selected dates, the
                            // same range getWeekData loads, so the deleted week is the one shown.
                            rp.put("StartTime", selectedDate.get(0));
                            rp.put("EndTime", selectedDate.get(selectedDate.size() - 1));
                            Client.post("weekPlanDelByWeek", rp, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    super.onSuccess(statusCode, response);
                                    try {
                                        if (response.getInt("m_istatus") == 1) {
                                            Toast.makeText(WeekPlanActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                            // On success the local list is emptied instead of
                                            // reloaded, and the count and title reset to 0/0.
                                            mPhotoUrl.clear();
                                            currentSize = 0;
                                            updateTitle(0, 0);
                                            pagerAdapter.notifyDataSetChanged();

                                        } else {
                                            // When the server rejects the delete, its message is
                                            // shown and the pages are kept.
                                            Toast.makeText(WeekPlanActivity.this, response.getString("m_strMessage"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                                    super.onFailure(statusCode, headers, responseBody, e);
                                    Toast.makeText(WeekPlanActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                                }
                            });
                            dialog.dismiss();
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
                break;
        }

    }

    public void onEventMainThread(DatePickEvent event) {
        getWeekData();
    }

    /**
     * Loads the photo URLs for the selected week. Each handler path closes the progress dialog; a
     * status other than 1 leaves the list and title unchanged.
     */
    private void getWeekData() {
        final List<String> selectedDate = mFragment.getSelectedDate();
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("UserId", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
        params.put("ClassId", mClassData.get(0).CLASSID);
        params.put("StartTime", selectedDate.get(0));
        params.put("EndTime", selectedDate.get(selectedDate.size() - 1));
        Client.post("findWeekPlanMsg", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                progressDialog.cancel();
                try {
                    if (response.getInt("m_istatus") == 1) {
                        JSONArray ja = response.getJSONArray("m_object");
                        // currentSize and the loop bound take the array length together; with 3
                        // entries the title becomes (1/3), with none (0/0).
                        int size = currentSize = ja.length();
                        // Cleared before filling so a reload replaces the previous week's photos
                        // instead of appending to them.
                        mPhotoUrl.clear();
                        for (int index = 0; index < size; index++) {
                            mPhotoUrl.add(ja.getJSONObject(index).getString("PHOTOURL"));
                            Timber.e("urls:%s", ja.getJSONObject(index).getString("PHOTOURL"));
                        }
                        pagerAdapter.notifyDataSetChanged();
                        updateTitle(size == 0 ? 0 : 1, size);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.cancel();
                    // If parsing fails mid-loop, the list may hold only the first entries; taking
                    // the count from the list keeps it equal to the pages the adapter reports.
                    currentSize = mPhotoUrl.size();
                    pagerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                progressDialog.cancel();
                e.printStackTrace();
            }
        });

    }

    /**
     * Takes the first selected date, cuts off the part from its last dash on, and turns its first
     * dash into 年. It then appends 月第, the week number and (cur/size), so week 2 on page 1 of 4
     * ends in 月第2周(1/4). The first date must contain a dash, or substring(0, -1) throws.
     */
    private void updateTitle(int cur, int size) {
        String date = mFragment.getSelectedDate().get(0);
        date = date.substring(0, date.lastIndexOf("-")).replaceFirst("-", "年");
        date = date + "月第" + mFragment.getSelectedWeek() + "周(" + cur + "/" + size + ")";
        mDetail.setText(date);
    }

    @Override
    public void onDateTimeFragmentCreated() {
        // Starts on week 1 and loads it. This is the first load, because getWeekData needs the
        // fragment's selected dates.
        mFragment.setSelectedWeek(1);
        getWeekData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops DatePickEvent calls into a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each page is an ImageView built for its position from the shared URL list, loaded through
     * the ImageLoader singleton with the colorful display options.
     */
    class SamplePagerAdapter extends PagerAdapter {

        private List<String> data;

        public SamplePagerAdapter(List<String> list) {
            this.data = list;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(WeekPlanActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(data.get(position), imageView, ImageLoaderConfig.getColorfulDisplayImageOptions().build());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The position is captured per page so a tap opens the viewer at that index.
            imageView.setOnClickListener(new OnViewPagerClickListener(position));
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages passed here are ImageViews, which no string in the URL list equals, so the
            // result is POSITION_NONE. notifyDataSetChanged then rebuilds every page, which keeps
            // the pager in step after a clear or a reload.
            int index = data.indexOf(object);
            if (index == -1) {
                index = POSITION_NONE;
            }
            return index;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key object is the ImageView itself, so identity decides the match.
            return view == object;
        }
    }

    class OnViewPagerClickListener implements View.OnClickListener {
        private int pos;

        public OnViewPagerClickListener(int position) {
            pos = position;
        }

        @Override
        public void onClick(View v) {
            // Hands the whole shared list and the tapped index to ActivityViewOnePic under
            // photoUrl and currentItem.
            Intent i = new Intent(WeekPlanActivity.this, ActivityViewOnePic.class);
            i.putStringArrayListExtra("photoUrl", mPhotoUrl);
            i.putExtra("currentItem", pos);
            startActivity(i);
        }
    }
}
