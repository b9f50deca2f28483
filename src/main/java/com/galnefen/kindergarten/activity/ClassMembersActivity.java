/*
 * Shows the students of a class fetched from the server in a pull-to-refresh list, and lets the
 * user mark one or many of them. Students the caller passed in as already selected are matched by
 * STUDENTGUID and pre-marked. The upload view acts on the marked rows according to
 * KEY_TO_NEXT_ACTIVITY. It can return them as a result, open a family-archives screen for the
 * first one, or hand them to video upload. In single-select mode, or when the server returns
 * exactly one student, a tap or the load itself triggers the upload action at once.
 */
package com.galnefen.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.adapter.ClassMembersAdapter;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.ClassMembersInfo;
import com.galnefen.kindergarten.common.bean.ClassUploadInfo;
import com.galnefen.kindergarten.event.UploadVideoPersonalSelectedEvent;
import com.galnefen.pulltorefresh.library.PullToRefreshBase;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassMembersActivity
 * @描述 班级成员列表
 */
public class ClassMembersActivity extends ActivityBase {

    /**
     * Boolean extra; when true the upload view is hidden and each row tap submits immediately.
     */
    public static final String KEY_SET_CLASS_MEMBERS_SINGLE = "key_set_class_members_single";
    public static final String KEY_SELECTED_CLASS_MEMBERS = "key_selected_class_members";
    public static final String KEY_CLASS_LIST = "key_class_list";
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
    /**
     * Int extra naming the follow-up screen. When it is absent the value is -1, which means the
     * selection is returned as an activity result.
     */
    public static final String KEY_TO_NEXT_ACTIVITY = "key_to_next_activity";
    public static final int TAG_NEXT_ACTIVITY_FAMILY_ARCHIVES_DETAIL = 1;
    public static final int TAG_NEXT_ACTIVITY_FAMILY_ARCHIVES_LIST = 2;
    public static final int TAG_NEXT_ACTIVITY_VIDEO_UPLOAD = 3;
    public static final String KEY_RESULT_SELECTED_MEMBERS = "key_result_selected_class_members";
    /**
     * Members chosen earlier by the caller; null when the extra is absent, in which case nothing
     * is pre-marked.
     */
    private List<ClassMembersInfo> mSelectedClassMembers;
    private ClassMembersAdapter mAdapter;
    private int mNextActivity;
    private boolean mSingleSelect;
    /**
     * Classes passed by the caller; only the first entry's CLASSID is used when loading.
     */
    private List<ClassUploadInfo> mSelectedClass;
    /**
     * Replaced wholesale by each successful load, so the adapter is handed the new list in
     * refresh.
     */
    private List<ClassMembersInfo> mData = new ArrayList<ClassMembersInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_members);

        ButterKnife.bind(this);
        Intent i = getIntent();
        mSelectedClassMembers = i.getParcelableArrayListExtra(KEY_SELECTED_CLASS_MEMBERS);
        mNextActivity = i.getIntExtra(KEY_TO_NEXT_ACTIVITY, -1);
        mSingleSelect = i.getBooleanExtra(KEY_SET_CLASS_MEMBERS_SINGLE, false);
        if (mSingleSelect)
            mUpload.setVisibility(View.GONE);
        mSelectedClass = (ArrayList<ClassUploadInfo>) i.getSerializableExtra(KEY_CLASS_LIST);


        // Shows the refresh indicator right away, since the first load is started without a pull
        // gesture.
        mListView.setRefreshing(true);
        refresh();
        mAdapter = new ClassMembersAdapter(ClassMembersActivity.this, mData);
        mBacklogTitTxt.setText("学生列表");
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
                // position is offset by one because of the pull-to-refresh header
                boolean isSelected = mData.get(position - 1).isSelected;
                if (isSelected)
                    mData.get(position - 1).isSelected = false;
                else {
                    if (mSingleSelect) {
                        // A single-select tap marks the row, submits through the upload handler,
                        // then unmarks it. This leaves nothing marked if the screen stays open, as
                        // it does for the family-archives list.
                        mData.get(position - 1).isSelected = true;
                        onClick(mUpload);
                        mData.get(position - 1).isSelected = false;

                    } else
                        mData.get(position - 1).isSelected = isSelected ? false : true;
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取班级成员列表
     */
    private void refresh() {
        RequestParams params = new RequestParams();
        params.put("userId", getSharedPreferences("user_info", Activity.MODE_PRIVATE).getString("teacher_id", null));
        // Throws if the caller passed no class list or an empty one, since the first element is
        // required.
        params.put("classId", mSelectedClass.get(0).CLASSID);
        Client.post("findStudentListByClassId",
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            if (response.getInt("m_istatus") == 1) {
                                JSONArray ja = response.getJSONArray("m_object");
                                if (ja != null) {
                                    Gson gson = new Gson();
                                    // Gson builds a new list, so selections from the previous load
                                    // are lost unless re-applied from mSelectedClassMembers.
                                    mData = gson.fromJson(ja.toString(), new TypeToken<List<ClassMembersInfo>>() {
                                    }.getType());

                                    if (mData.size() == 0) {
                                        Toast.makeText(ClassMembersActivity.this, "没有数据", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                    if (mSelectedClassMembers != null) {
                                        // Each preselected member is compared with each loaded row
                                        // by STUDENTGUID. A match in the fresh data is marked even
                                        // though it is a different object.
                                        for (ClassMembersInfo s : mSelectedClassMembers) {
                                            for (ClassMembersInfo c : mData) {
                                                if (s.getSTUDENTGUID().equals(c.getSTUDENTGUID())) {
                                                    c.isSelected = true;
                                                }
                                            }

                                        }
                                    }
                                    // Passes the new list, because mData now refers to a different
                                    // list than the one the adapter was built with.
                                    mAdapter.notifyDataSetChanged(mData);
                                    mListView.onRefreshComplete();
                                    // With exactly one student there is nothing to choose, so it
                                    // is marked, submitted and the screen closed.
                                    if (mData != null && mData.size() == 1) {
                                        mData.get(0).isSelected = true;
                                        onClick(mUpload);
                                        finish();
                                    }

                                }
                            } else {
                                Toast.makeText(ClassMembersActivity.this,
                                        response.getString("m_strMessage"),
                                        Toast.LENGTH_SHORT).show();
                            }
                            // The refresh indicator is stopped on both status branches, and also
                            // in the catch and failure paths.
                            mListView.onRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody,
                                error);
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
                // No next screen was requested, so the marked members go back to the caller under
                // KEY_RESULT_SELECTED_MEMBERS with RESULT_OK.
                if (mNextActivity < 0) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(KEY_RESULT_SELECTED_MEMBERS, getSelectedClassMembers());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (mNextActivity == TAG_NEXT_ACTIVITY_FAMILY_ARCHIVES_DETAIL) {
                    ArrayList<ClassMembersInfo> list = getSelectedClassMembers();
                    if (list != null && list.size() != 0) {
                        Intent i = new Intent(this, UploadFamilyArchivesActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Only the first marked student, in list order, is passed on; later
                        // selections are ignored.
                        i.putExtra("key_selected_students", list.get(0));
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(this, "请选择学生", Toast.LENGTH_LONG).show();
                    }
                } else if (mNextActivity == TAG_NEXT_ACTIVITY_FAMILY_ARCHIVES_LIST) {
                    ArrayList<ClassMembersInfo> list = getSelectedClassMembers();
                    if (list.size() != 0) {
                        // This screen is not finished, so returning from the archives list lands
                        // here again.
                        Intent i = new Intent(this, FamilyArchivesActivity.class);
                        i.putExtra("key_class_members_data", list.get(0));
                        startActivity(i);
                    } else {
                        Toast.makeText(this, "请选择学生", Toast.LENGTH_LONG).show();
                    }
                } else if (mNextActivity == TAG_NEXT_ACTIVITY_VIDEO_UPLOAD) {
                    ArrayList<ClassMembersInfo> list = getSelectedClassMembers();
                    if (list != null && list.size() != 0) {
                        Intent i = new Intent(this, UploadVideoActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // All marked students are passed. A negative request code makes
                        // startActivityForResult behave like startActivity, so no result comes
                        // back.
                        i.putExtra("key_class_member", list);
                        startActivityForResult(i, -1);
                        // The same list is also broadcast on the default EventBus for subscribers
                        // already running.
                        EventBus.getDefault().post(new UploadVideoPersonalSelectedEvent(list));
                        finish();
                    } else {
                        Toast.makeText(this, "请选择学生", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Collects the marked rows in display order; it returns an empty list, never null, when none
     * are marked.
     */
    private ArrayList<ClassMembersInfo> getSelectedClassMembers() {
        ArrayList<ClassMembersInfo> res = new ArrayList<ClassMembersInfo>();
        for (ClassMembersInfo i : mData) {
            if (i.isSelected) {
                res.add(i);
            }
        }
        return res;
    }
}
