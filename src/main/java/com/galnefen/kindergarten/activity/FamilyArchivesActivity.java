/*
 * Shows a paged, pull-to-refresh list of home-visit records for one student, who is passed in
 * through the Intent. Pulling down reloads page 1 and replaces the list, and pulling up requests
 * the next page and appends to it. Both go through refresh, which posts findHomeVisitList and
 * turns m_object into HomeVisitInfo items with Gson when m_istatus is 1. The adapter holds the
 * same list object as mData, so changing mData and then calling notifyDataSetChanged updates the
 * screen. Tapping a row opens the details activity for that record. A row's swipe-revealed delete
 * posts homeVisitDelById and removes the row from mData on success.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.ClassMembersInfo;
import com.galnefen.kindergarten.common.bean.HomeVisitInfo;
import com.galnefen.pulltorefresh.library.PullToRefreshBase;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;
import com.galnefen.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家访档案列表
 */
public class FamilyArchivesActivity extends ActivityBase {

    /**
     * The same key is read here as a ClassMembersInfo and written for the details activity as a
     * HomeVisitInfo.
     */
    public final static String KEY_CLASS_MEMBERS_DATA = "key_class_members_data";

    @Bind(R.id.backlog_tit_back)
    Button mBacklogTitBack;
    @Bind(R.id.backlog_tit_txt)
    TextView mBacklogTitTxt;
    @Bind(R.id.upload)
    TextView mUpload;
    @Bind(R.id.action_bar)
    RelativeLayout mActionBar;
    @Bind(R.id.list_view)
    PullToRefreshListView mListView;

    private ClassMembersInfo mSelectedClassMember;
    private FAAdapter mAdapter;
    /**
     * Sent as PageSize in refresh.
     */
    private final int PAGE_SIZE = 15;
    /**
     * The 1-based number of the last page requested, moved forward before the response arrives and
     * rolled back on failure.
     */
    private int mPageNo = 1;

    /**
     * This same list object is handed to FAAdapter, so it must be changed in place rather than
     * replaced.
     */
    private List<HomeVisitInfo> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_archives);
        ButterKnife.bind(this);

        mBacklogTitTxt.setText("家访档案列表");
        mUpload.setVisibility(View.GONE);

        // refresh reads the student GUID from this value, so the extra must be present.
        mSelectedClassMember = getIntent().getParcelableExtra(KEY_CLASS_MEMBERS_DATA);

        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        // mAdapter is assigned further down, so the success handler relies on running after
        // onCreate returns.
        refresh(0);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(FamilyArchivesActivity.this, FamilyArchivesDetailsActivity.class);
                // The position includes a header row ahead of the data, so position 1 maps to
                // mData index 0.
                i.putExtra(KEY_CLASS_MEMBERS_DATA, mData.get(position-1));
                startActivity(i);
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh(1);
            }
        });
        mAdapter = new FAAdapter(mData);
        mListView.setAdapter(mAdapter);
    }

    /**
     * from == 0 restarts at page 1 and replaces the data; any other value asks for the next page
     * and appends.
     */
    private void refresh(final int from) {
        final RequestParams params = new RequestParams();
        params.put("UserId", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
        params.put("StudentGuid", mSelectedClassMember.getSTUDENTGUID());
        params.put("PageSize", String.valueOf(PAGE_SIZE));

        // For example, with mPageNo at 3, refresh(1) gives pn = 4 and mPageNo = 4, while
        // refresh(0) gives pn = 1 and mPageNo = 1. pn stays fixed for this request's callbacks.
        final int pn = from == 0 ? mPageNo = 1 : ++mPageNo;
        params.put("PageNo", new StringBuilder().append(pn).append("").toString());

        Client.post("findHomeVisitList", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    // An m_istatus of 1 marks success; any other status skips the list update.
                    if (response.getInt("m_istatus") == 1) {
                        JSONArray ja = response.getJSONArray("m_object");
                        if (ja != null) {
                            Gson gson = new Gson();
                            List<HomeVisitInfo> list = gson.fromJson(ja.toString(), new TypeToken<List<HomeVisitInfo>>() {
                            }.getType());
                            // Clearing happens only after a successful parse, so a failed
                            // pull-down keeps the old rows.
                            if (from == 0) {
                                mData.clear();
                            }
                            mData.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            mListView.onRefreshComplete();
                        }
                    } else if (from != 0 && mPageNo == pn) {
                        mPageNo--;
                    }
                    mListView.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                if (from != 0 && mPageNo == pn) {
                    mPageNo--;
                }
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * Upload is hidden in onCreate and has no case here, so in practice only back does anything.
     */
    @OnClick({R.id.backlog_tit_back, R.id.upload})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlog_tit_back:
                finish();
                break;
        }
    }

    /**
     * Shows mData by reference and builds one row per record; the item id is simply the position.
     */
    class FAAdapter extends BaseAdapter {

        private List<HomeVisitInfo> data;

        public FAAdapter(List<HomeVisitInfo> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled, and the ViewHolder kept in the tag avoids repeated view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(FamilyArchivesActivity.this).inflate(R.layout.list_item_archive_falily, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HomeVisitInfo info = (HomeVisitInfo) getItem(position);
            // OPERDATE must be a numeric string; otherwise Long.parseLong throws while the row is
            // being drawn.
            holder.time.setText(TimeUtils.parseTimestamp(Long.parseLong(info.OPERDATE), "yyyy-MM-dd HH:mm:ss"));
            holder.title.setText(info.VISITINFO);
            // A new listener is made on every bind, so a recycled row's delete always targets the
            // record it currently shows.
            holder.del.setOnClickListener(new OnDelListener(holder.sl, info));

            return convertView;
        }
    }

    static class ViewHolder {
        @Bind(R.id.swipe_layout)
        SwipeLayout sl;
        @Bind(R.id.title)
        TextView title;
        @Bind(R.id.time)
        TextView time;
        @Bind(R.id.del)
        TextView del;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Carries the row's swipe layout and record into the asynchronous delete callback.
     */
    class OnDelListener implements View.OnClickListener {

        SwipeLayout sl;
        HomeVisitInfo info;

        public OnDelListener(SwipeLayout sl, HomeVisitInfo info) {
            this.sl = sl;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            RequestParams params = new RequestParams();
            params.put("UserId", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
            params.put("VisitId", info.VISITID);
            Client.post("homeVisitDelById", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    try {
                        // On success the record is removed from mData by List.remove(Object), the
                        // list is redrawn and the swiped row is closed. Other statuses leave the
                        // row in place.
                        if (new JSONObject(responseBody).getInt("m_istatus") == 1) {
                            mData.remove(info);
                            mAdapter.notifyDataSetChanged();
                            sl.close(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A failed request changes nothing, so the row stays in the list.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                }
            });
        }
    }
}
