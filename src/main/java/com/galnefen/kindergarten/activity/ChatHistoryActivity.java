/*
 * Shows a stored chat conversation seven messages per page. onCreate reads the chat partner from
 * the intent and posts message 0 to mHandler. The handler loads the conversation from the local
 * database into mMessages and computes PAGE_TOTAL. The paging buttons only move mPageNo and
 * refresh the list. ChatHistoryAdapter reads mMessages, mPageNo and PAGE_TOTAL directly and turns
 * each row position into an index into the full message list.
 */
package com.galnefen.kindergarten.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.hx.HxUtil;
import com.galnefen.kindergarten.model.ChatUserModel;
import com.galnefen.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录（7条记录一页）
 */
public class ChatHistoryActivity extends ActivityBase implements View.OnClickListener {

    public static final String KEY_CHAT_USER = "key_chat_user";

    private ListView mListView;

    private ChatUserModel.EASEMOBUSERLISTEntity mChatUser;
    private String mUserId;


    /**
     * 分页,每一页
     */
    private final int PAGE_SIZE = 7;

    private ChatHistoryAdapter mAdapter;
    private int mPageNo = 1;
    private int PAGE_TOTAL;

    /**
     * Replaced by the handler with the conversation's own list; its first element is the anchor
     * for loading further messages.
     */
    private List<EMMessage> mMessages = new ArrayList<>();

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    //从数据库获取消息
                    EMConversation conversation = EMChatManager.getInstance().getConversation(mChatUser.getEASEMOBACCOUNT());
                    mMessages = conversation.getAllMessages();
                    // While fewer messages are held than stored, each pass loads at most PAGE_SIZE
                    // more before the first one held. The loop ends only once mMessages.size()
                    // reaches getAllMsgCount, so it depends on loadMoreMsgFromDB adding to this
                    // same list. Example: 20 stored and 5 held loads 7, then 7, then 1.
                    while (mMessages.size() < conversation.getAllMsgCount()){
                        int loadcount = conversation.getAllMsgCount() - mMessages.size();
                        if(loadcount >= PAGE_SIZE){
                            loadcount = PAGE_SIZE;
                        }
                        //加载更多聊天记录
                        conversation.loadMoreMsgFromDB(mMessages.get(0).getMsgId(), loadcount);
                    }
                    // Ceiling division: 15 messages give (15 + 6) / 7 = 3 pages, 14 give 2, and
                    // none give 0.
                    PAGE_TOTAL = (mMessages.size() + PAGE_SIZE -1)/PAGE_SIZE;
                    mAdapter.notifyDataSetChanged();
                    break;
                }

            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_history);

        ButterKnife.bind(this);
        findViewById(R.id.backlog_tit_back).setOnClickListener(this);
        // mUserId is compared with each message's sender in getView to colour the user's own
        // messages differently.
        mUserId = getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null);
        ((TextView) findViewById(R.id.backlog_tit_txt)).setText("聊天记录");

        mChatUser = getIntent().getParcelableExtra(KEY_CHAT_USER);
        mListView = (ListView) findViewById(R.id.listView);

        // The message is handled on the main looper after onCreate returns, so mAdapter is already
        // assigned when the handler notifies it.
        mHandler.sendEmptyMessage(0);
        mAdapter = new ChatHistoryAdapter(this);
        mListView.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlog_tit_back:
                finish();
                break;
        }
    }

    @OnClick({R.id.page_left, R.id.page_lastest, R.id.page_original, R.id.page_next})
    void onPageClick(View v) {
        // Left and first stop at page 1 with a toast; next and last stop when mPageNo equals
        // PAGE_TOTAL. A move only changes mPageNo and lets getCount and getItem pick the new
        // slice.
        switch (v.getId()) {
            case R.id.page_left:
                if (mPageNo == 1) {
                    Toast.makeText(this, "已是第一页", Toast.LENGTH_LONG).show();
                } else {
                    mPageNo--;
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.page_original:
                if (mPageNo == 1) {
                    Toast.makeText(this, "已是第一页", Toast.LENGTH_LONG).show();
                } else {
                    mPageNo = 1;
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.page_next:
                if (mPageNo == PAGE_TOTAL) {
                    Toast.makeText(this, "已是最后一页", Toast.LENGTH_LONG).show();
                } else {
                    mPageNo++;
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.page_lastest:
                if (mPageNo == PAGE_TOTAL) {
                    Toast.makeText(this, "已是最后一页", Toast.LENGTH_LONG).show();
                } else {
                    mPageNo = PAGE_TOTAL;
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private static class ViewHolder {
        TextView mName;
        TextView mTime;
        TextView mContent;

        public ViewHolder(View v) {
            mName = (TextView) v.findViewById(R.id.tvName);
            mTime = (TextView) v.findViewById(R.id.tvTime);
            mContent = (TextView) v.findViewById(R.id.tvContent);
        }
    }

    private class ChatHistoryAdapter extends BaseAdapter {

        private Activity mActivity;

        public ChatHistoryAdapter(Activity activity) {
            mActivity = activity;
        }

        @Override
        public int getCount() {
            // Full pages hold PAGE_SIZE rows and the last page holds the remainder: with 15
            // messages, pages 1 and 2 show 7 rows and page 3 shows 15 - 2*7 = 1.
            return mMessages.size() == 0 ? 0 : PAGE_TOTAL == mPageNo ? mMessages.size() - (mPageNo -1)*PAGE_SIZE : PAGE_SIZE;
        }

        @Override
        public Object getItem(int position) {
            // Converts a row on the current page to its index in mMessages, e.g. row 0 of page 3
            // is message 14.
            return mMessages.get(position + (mPageNo -1)*PAGE_SIZE);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled through the ViewHolder stored as the view's tag, so the three
            // lookups run once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_chat_history, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EMMessage msg = (EMMessage) getItem(position);
            // Messages whose sender equals the teacher's id, ignoring case, get color_d50101; all
            // others get color_ff8e4e.
            if (mUserId.equalsIgnoreCase(msg.getFrom())) {
                holder.mName.setTextColor(mActivity.getResources().getColor(R.color.color_d50101));
            } else {
                holder.mName.setTextColor(mActivity.getResources().getColor(R.color.color_ff8e4e));
            }
            holder.mName.setText(HxUtil.getFromUserName(msg));
            holder.mTime.setText(TimeUtils.parseTimestamp(msg.getMsgTime(), "yyyy-MM-dd HH:mm"));
            holder.mContent.setText(HxUtil.getEmPushTitle(msg));
            return convertView;
        }
    }

}
