/*
 * Shows the kindergarten's video types in a pull-to-refresh list, lets the user pick at most one,
 * and returns that choice to the caller. A type id passed under KEY_SELECTED_VIDEO_TYPE_ID is
 * marked as selected each time refresh loads the types into mData. Taps toggle isSelected on mData
 * entries, and mSelectedPostion keeps the single selected index. The upload button returns the
 * first selected entry, or null, under KEY_RESULT_SELECTED_VIDEO_TYPE with RESULT_OK.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.adapter.VideoTypeAdapter;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.VideoTypeInfo;
import com.galnefen.pulltorefresh.library.PullToRefreshBase;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;
import com.galnefen.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoTypeActivity extends ActivityBase {
    public static final String KEY_SELECTED_VIDEO_TYPE_ID = "key_selected_video_type_id";
    public static final String KEY_RESULT_SELECTED_VIDEO_TYPE = "key_result_selected_video_type";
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

    private VideoTypeAdapter mAdapter;
    private List<VideoTypeInfo> mData = new ArrayList<>();
    private String mSelectedVideTypeId;
    /**
     * Index in mData of the selected entry, or -1 when none is selected.
     */
    private int mSelectedPostion = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_type);
        ButterKnife.bind(this);

        mBacklogTitTxt.setText("类型选择");
        // Read before refresh so that the reply can mark the matching entry as selected.
        mSelectedVideTypeId = getIntent().getStringExtra(KEY_SELECTED_VIDEO_TYPE_ID);
        refresh();
        mAdapter = new VideoTypeAdapter(this, mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position here runs one ahead of mData's index, so the first data row arrives as
                // position 1 and maps to index 0.
                int index = position - 1;
                boolean isSelected = mData.get(index).isSelected;
                mData.get(index).isSelected = !isSelected;
                // Deselecting the previous entry keeps at most one entry selected.
                if (mSelectedPostion >= 0 && mSelectedPostion != index) {
                    mData.get(mSelectedPostion).isSelected = false;
                }

                // Example: with index 2 selected, a tap on index 4 selects it, clears 2 and sets
                // mSelectedPostion to 4; a second tap on 4 clears it and sets -1.
                if (isSelected) {
                    mSelectedPostion = -1;
                } else {
                    mSelectedPostion = index;
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void refresh() {
        RequestParams params = new RequestParams();
        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        String kindgarten_Id = sp.getString("kindgarten_id", null);
        params.put("KindId", kindgarten_Id);
        Client.post("findKindVideoType", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    if (response.getInt("m_istatus") == 1) {
                        JSONArray ja = response.getJSONArray("m_object");
                        if (ja != null) {
                            Gson gson = new Gson();
                            // mData is replaced with a new list and passed to the adapter below;
                            // the click handler and getSelectedVideoType read the field, so they
                            // see the new list.
                            mData = gson.fromJson(ja.toString(), new TypeToken<List<VideoTypeInfo>>() {}.getType());
                            // Old indexes point into the replaced list, so the selection is reset
                            // before the preselected id is looked up again.
                            mSelectedPostion = -1;
                            // A blank id means no preselection; otherwise the first entry whose
                            // VideoTypeId matches is selected.
                            if (!StringUtils.isBlank(mSelectedVideTypeId)) {
                                for (int i = 0; i < mData.size(); i++) {
                                    if (mData.get(i).getVideoTypeId().equals(mSelectedVideTypeId)) {
                                        mData.get(i).isSelected = true;
                                        mSelectedPostion = i;
                                        break;
                                    }
                                }
                            }

                            mAdapter.notifyDataSetChanged(mData);
                        }
                    }
                    // Also reached when the status is not 1, so the indicator stops on every
                    // parsed reply.
                    mListView.onRefreshComplete();

                } catch (JSONException e) {
                    e.printStackTrace();
                    mListView.onRefreshComplete();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                mListView.onRefreshComplete();
            }
        });
    }

    @OnClick({R.id.backlog_tit_back, R.id.upload})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlog_tit_back:
                finish();
                break;
            case R.id.upload:
                Intent i = new Intent();
                // The extra is null when no entry is selected.
                i.putExtra(KEY_RESULT_SELECTED_VIDEO_TYPE, getSelectedVideoType());
                setResult(RESULT_OK, i);
                finish();
                break;
        }
    }

    /**
     * Returns the first entry flagged as selected; the click handler keeps at most one flagged.
     */
    private VideoTypeInfo getSelectedVideoType() {
        for (VideoTypeInfo info : mData) {
            if (info.isSelected) {
                return info;
            }
        }
        return null;
    }
}
