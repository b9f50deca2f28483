/*
 * Loads the teacher's chat contacts, grouped by class, from the server and shows them in an
 * expandable list with every class expanded. The response handler replaces mClasses, the list the
 * adapter reads, and then notifies the adapter. Tapping a contact passes that contact's entity to
 * ChatHistoryActivity.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.model.ChatUserModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天联系人（按班级），点击联系人查看聊天记录
 */
public class ChatUserActivity extends ActivityBase {

    private ExpandableListView mListView;
    /**
     * Starts empty, so the adapter reports zero groups until the response arrives.
     */
    private List<ChatUserModel> mClasses = new ArrayList<>();
    private ChatUserAdapter mAdapter = new ChatUserAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_user);
        ((TextView) findViewById(R.id.backlog_tit_txt)).setText("联系人");
        findViewById(R.id.backlog_tit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ExpandableListView) findViewById(R.id.chat_user_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                startActivity(new Intent(ChatUserActivity.this, ChatHistoryActivity.class)
                        .putExtra(ChatHistoryActivity.KEY_CHAT_USER, mAdapter.getChild(groupPosition, childPosition)));
                return true;
            }
        });
        RequestParams params = new RequestParams();
        // teacher_id is stored by LoginActivity at login.
        params.put("UserId", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
        Client.post("findEasemobUserList", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // Status 1 means success; any other status shows the server's message.
                    if (response.getInt("m_istatus") == 1) {
                        // The list is replaced rather than filled, which works because the adapter
                        // reads mClasses on every call and sees the new list once notified.
                        mClasses = new Gson().fromJson(response.getJSONArray("m_object").toString(),
                                new TypeToken<List<ChatUserModel>>() {
                                }.getType());
                        mAdapter.notifyDataSetChanged();
                        // Groups can be expanded only after the adapter knows about them, so this
                        // runs after notifyDataSetChanged.
                        for (int i = 0; i < mClasses.size(); i++) {
                            mListView.expandGroup(i);
                        }
                    } else {
                        showToast(response.getString("m_strMessage"));
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and the list stays as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Groups are classes, and the children of each group are the contacts in that class's
     * EASEMOBUSERLIST.
     */
    private class ChatUserAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mClasses.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mClasses.get(groupPosition).getEASEMOBUSERLIST().size();
        }

        @Override
        public ChatUserModel getGroup(int groupPosition) {
            return mClasses.get(groupPosition);
        }

        @Override
        public ChatUserModel.EASEMOBUSERLISTEntity getChild(int groupPosition, int childPosition) {
            return getGroup(groupPosition).getEASEMOBUSERLIST().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions double as ids, so hasStableIds reports false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return row(android.R.layout.simple_expandable_list_item_1, convertView, parent,
                    getGroup(groupPosition).getCLASSNAME());
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return row(android.R.layout.simple_list_item_1, convertView, parent,
                    getChild(groupPosition, childPosition).getEASEMOBNAME());
        }

        /**
         * Both row layouts hold a TextView with id text1; a recycled convertView is reused and
         * only its text changes.
         */
        private View row(int layout, View convertView, ViewGroup parent, String text) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(layout, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must return true for the child click listener to fire.
            return true;
        }
    }
}
