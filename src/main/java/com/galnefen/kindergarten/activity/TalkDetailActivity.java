/*
 * Shows one posted talk with its photos, praises and a paged list of comments and replies, and
 * lets the user praise, share, comment and reply. onCreate adds a header view to a pull-to-refresh
 * list. initHeader then loads the post and wires the header buttons, while getComments fills
 * mData, which TalkDetailAdapter renders. Each reply line is a SpannableString whose spans open a
 * person's page or start a reply. One bottom input bar serves three send modes held in the static
 * commentAddType, and the click that picks a mode also swaps the send button's listener and
 * records the target. Touches outside the bar hide it and the soft keyboard.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnefen.kindergarten.ImageLoaderConfig;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.SpeakDetailComments;
import com.galnefen.kindergarten.common.bean.SpeakDetailHeader;
import com.galnefen.kindergarten.model.ShareModel;
import com.galnefen.kindergarten.view.CircleImageView;
import com.galnefen.kindergarten.view.DbGridView;
import com.galnefen.kindergarten.view.NoUnderlineSpan;
import com.galnefen.kindergarten.view.SoftKeyBoardEditText;
import com.galnefen.kindergarten.view.XxtyGridView;
import com.galnefen.kindergarten.view.dialog.ShareDialog;
import com.galnefen.kindergarten.view.listener.OnPersonClickListener;
import com.galnefen.pulltorefresh.library.PullToRefreshBase;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;
import com.galnefen.util.SoftKeyboardUtil;
import com.galnefen.util.StringUtils;
import com.galnefen.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests go through Client.post and take effect only when the answer's m_istatus is 1. Other
 * statuses and failures are printed or ignored, apart from the page rollback in getComments.
 */
public class TalkDetailActivity extends ActivityBase
{

    private TextView mName;
    private TextView mTime;
    private TextView mSpeakContent;
    private TextView mZanBtn;
    private TextView mShareBtn;
    private TextView mCommentsBtn;
    private TextView mTalkDetailCommentsCount;
    private XxtyGridView mSpeakListItemGrid;
    private CircleImageView mListItemAvt;
    private ShareDialog mShareDialog;
    private DbGridView mPraiseAssetGrid;
    private LinearLayout mPraiseLl;

    /**
     * Identify the post. Both are read from the launching intent under KEY_DATA_ID and
     * KEY_DATA_TYPE, and both are sent with the header, praise and new-comment requests.
     */
    private String mDataId;
    private String mDataType;

    private PullToRefreshListView mListView;
    private TalkDetailAdapter mAdapter;
    /**
     * The current user's id, read from the user_info preferences under teacher_id and null when
     * none is stored. It is sent as UserId and compared with authors to refuse replies to oneself.
     */
    private String mUserId;

    private PraiseAssetAdapter mPraiseAssetAdapter;
    private SpeakDetailHeader mSpeakDetailHeader;
    /**
     * Page size and 1-based page number for findTalkCommentsList. A refresh resets mPageNo to 1
     * and a load-more moves it by one.
     */
    private int PAGE_SIZE = 10;
    private int mPageNo = 1;
    /**
     * The comment data the adapter renders. It starts empty, so getCount reads its null list as 0
     * until a page arrives.
     */
    private SpeakDetailComments mData = new SpeakDetailComments();
    public static final String KEY_DATA_ID = "key_data_id";
    public static final String KEY_DATA_TYPE = "key_data_type";
    TextView addCommentsBtn;
    SoftKeyBoardEditText commentEt;
    RelativeLayout commentsRL;
    /**
     * Send mode of the bottom bar: 0 posts a new comment, 1 replies to a comment and 2 replies to
     * a reply. Being static, it is shared by every instance of this activity.
     */
    public static int commentAddType = 0;
    /**
     * Target of a mode-1 reply: the comment's id, and below it that comment's reply list, which
     * receives the new reply. OnReplyBtnClickListener sets both.
     */
    private String mCommentId;
    private String LogFlag;
    private String AccountId;
    private List<SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity> mReplyList;
    private LinearLayout mCommentLayout;
    /**
     * Index of the reply last clicked, written by ReplyContentClick.
     */
    public static int commenti = 0;
    /**
     * Replaced in onCreate and in each onResume, so it belongs to the instance created or resumed
     * last. onDestroy clears it only from that instance.
     */
    public static SoftKeyboardUtil mSoftKeyboardUtil;
    /**
     * Listeners call toggleCommentsView through this; it refers to the instance last resumed.
     */
    public static TalkDetailActivity mTalkDetailActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_detail);
        findViewById(R.id.friendship_btnback).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        // Inflated without a parent and then added as a list header, so the post scrolls with the
        // comments while the adapter's positions count comments only.
        View header = LayoutInflater.from(this).inflate(R.layout.view_talk_detail_header, null, false);
        mName = (TextView) header.findViewById(R.id.name);
        mTime = (TextView) header.findViewById(R.id.time);
        mSpeakContent = (TextView) header.findViewById(R.id.speak_content);
        mZanBtn = (TextView) header.findViewById(R.id.zanBtn);
        mShareBtn = (TextView) header.findViewById(R.id.shareBtn);
        mCommentsBtn = (TextView) header.findViewById(R.id.commentsBtn);
        mTalkDetailCommentsCount = (TextView) header.findViewById(R.id.talk_detail_comments_count);
        mSpeakListItemGrid = (XxtyGridView) header.findViewById(R.id.speak_list_item_grid);
        mListItemAvt = (CircleImageView) header.findViewById(R.id.list_item_avt);
        mPraiseAssetGrid = (DbGridView) header.findViewById(R.id.praise_asset_grid);
        mPraiseLl = (LinearLayout) header.findViewById(R.id.praise_ll);

        // Null when no teacher_id has been saved.
        mUserId = getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null);

        ((TextView) findViewById(R.id.friendship_tvtitle)).setText("说说详情");
        mDataId = getIntent().getStringExtra(KEY_DATA_ID);
        mDataType = getIntent().getStringExtra(KEY_DATA_TYPE);
        commentEt = (SoftKeyBoardEditText) findViewById(R.id.talk_detail_comments_et);
        addCommentsBtn = (TextView) findViewById(R.id.talk_detail_add_comment_btn);
        commentsRL = (RelativeLayout) findViewById(R.id.talk_detail_add_comment_rl);
        mSoftKeyboardUtil = new SoftKeyboardUtil(this);
        commentEt.setHideView(commentsRL);
        // Set before any click handler can run, because those handlers reach toggleCommentsView
        // through this static.
        mTalkDetailActivity = this;
        // Must come before setAdapter below, since older ListView versions refuse addHeaderView
        // once an adapter is set.
        mListView.getRefreshableView().addHeaderView(header);
        initHeader();
        // The first page is requested before mAdapter is created. The response handler runs later
        // on the main thread, after onCreate has assigned the adapter.
        getComments(true);
        mAdapter = new TalkDetailAdapter();
        mListView.setAdapter(mAdapter);
        // BOTH enables pull-down to reload page 1 and pull-up to fetch the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                getComments(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                getComments(false);
            }
        });
        // The send button starts in new-comment mode. OnReplyBtnClickListener,
        // AddCommentClickListener and ReplyContentClick later replace this listener.
        addCommentsBtn.setOnClickListener(new TalkAddCommentClickListenerc());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilt on every resume so that, with several instances alive, the statics point at the
        // one in the foreground.
        mSoftKeyboardUtil = new SoftKeyboardUtil(this);
        mTalkDetailActivity = this;
    }

    @Override
    public void onDestroy()
    {
        // Only the instance the static still refers to clears the statics, so destroying an older
        // instance leaves a newer one working.
        if (mTalkDetailActivity == this)
        {
            mTalkDetailActivity = null;
            mSoftKeyboardUtil = null;
        }
        super.onDestroy();
    }


    /**
     * Loads the post with findTalkMsgById and, on status 1, fills the header and wires its praise,
     * share, comment and avatar handlers. On any other status or a failure, the header stays empty
     * and those buttons get no handler. The praise adapter is created on this success path too.
     */
    private void initHeader()
    {
        RequestParams p = new RequestParams();
        p.put("UserId", mUserId);
        p.put("DataId", mDataId);
        p.put("DataType", mDataType);
        Client.post("findTalkMsgById", p, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                super.onSuccess(statusCode, response);
                try
                {
                    // A missing m_istatus or m_object key throws JSONException, which is caught
                    // below and leaves the header unfilled.
                    if (response.getInt("m_istatus") == 1)
                    {
                        JSONObject ja = response.getJSONObject("m_object");
                        Gson gson = new Gson();
                        // Stored in the field because PraiseAssetAdapter and the praise toggle
                        // read it later and edit its PRAISELIST in place.
                        mSpeakDetailHeader = gson.fromJson(ja.toString(), SpeakDetailHeader.class);
                        mListItemAvt.setOnClickListener(new OnPersonClickListener(TalkDetailActivity.this, mSpeakDetailHeader.getDATAACCOUNTID(), mSpeakDetailHeader.getDATAACCOUNTTYPE()));
                        mName.setOnClickListener(new OnPersonClickListener(TalkDetailActivity.this, mSpeakDetailHeader.getDATAACCOUNTID(), mSpeakDetailHeader.getDATAACCOUNTTYPE()));
                        mName.setText(mSpeakDetailHeader.getDATAACCOUNTNAME());
                        ImageLoader.getInstance().displayImage(mSpeakDetailHeader.getHEADPHOTOURL(), mListItemAvt, ImageLoaderConfig.getDefDisplayImageOptions(R.drawable.app_icon).build());
                        // LOGDATE is parsed with the pattern yy-MM-dd HH:mm:ss and shown as
                        // relative time.
                        mTime.setText(TimeUtils.getTimeAgo(mSpeakDetailHeader.getLOGDATE(), "yy-MM-dd HH:mm:ss"));
                        mSpeakContent.setText(mSpeakDetailHeader.getLOGCONTENT());
                        // IS_PRAISE 0 shows the unpraised icon; any other value shows the praised
                        // one.
                        if (mSpeakDetailHeader.getIS_PRAISE() == 0)
                        {
                            mZanBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.talk_zan_1, 0, 0, 0);
                        } else
                        {
                            mZanBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.talk_zan_2, 0, 0, 0);
                        }
                        // The share listener captures the header values now, passing the post text
                        // as both title and content.
                        mShareBtn.setOnClickListener(new ShareClickListener(mSpeakDetailHeader.getLOGCONTENT(), mSpeakDetailHeader.getLOGCONTENT(), mSpeakDetailHeader.getSHAREHTML(), mSpeakDetailHeader.getPHOTOURLLIST()));
                        mZanBtn.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The request carries no praise state. On status 1 the client
                                // flips its local state based on the IS_PRAISE value at that
                                // moment.
                                RequestParams params = new RequestParams();
                                params.put("UserId", mUserId);
                                params.put("DataId", mDataId);
                                params.put("DataType", mDataType);
                                Client.post("talkMsgPraiseAdd", params, new JsonHttpResponseHandler()
                                {
                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response)
                                    {
                                        super.onSuccess(statusCode, response);
                                        try
                                        {
                                            if (response.getInt("m_istatus") == 1)
                                            {
                                                // An entry for the current user, whose avatar comes
                                                // from teacher_photo in user_info.
                                                SpeakDetailHeader.PRAISELISTEntity entity = new SpeakDetailHeader.PRAISELISTEntity();
                                                entity.setACCOUNTID(mUserId);
                                                entity.setACCOUNTTYPE(2);
                                                entity.setPHOTOHEADURL(getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_photo", null));
                                                // Example: IS_PRAISE 1 becomes 0, the icon becomes
                                                // talk_zan_1, and List.remove drops the entry only
                                                // if the entity type's equals matches it. Otherwise
                                                // IS_PRAISE becomes 1 and the user is put first in
                                                // the list.
                                                if (mSpeakDetailHeader.getIS_PRAISE() == 1)
                                                {
                                                    mSpeakDetailHeader.setIS_PRAISE(0);
                                                    mZanBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.talk_zan_1, 0, 0, 0);
                                                    mSpeakDetailHeader.getPRAISELIST().remove(entity);
                                                } else
                                                {
                                                    mSpeakDetailHeader.setIS_PRAISE(1);
                                                    mSpeakDetailHeader.getPRAISELIST().add(0, entity);
                                                    mZanBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.talk_zan_2, 0, 0, 0);
                                                }
                                                // Hides the praise row once the list is empty, for
                                                // example after taking back the only praise.
                                                if (mSpeakDetailHeader.getPRAISELIST() != null && mSpeakDetailHeader.getPRAISELIST().size() > 0)
                                                {
                                                    mPraiseLl.setVisibility(View.VISIBLE);
                                                } else
                                                {
                                                    mPraiseLl.setVisibility(View.GONE);
                                                }
                                                // mPraiseAssetAdapter is created on the same header
                                                // success path that installs this handler, so it is
                                                // already set here.
                                                mPraiseAssetAdapter.notifyDataSetChanged();
                                            }
                                        } catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable e, JSONObject errorResponse)
                                    {
                                        super.onFailure(e, errorResponse);
                                        e.printStackTrace();
                                    }
                                });
                            }
                        });
                        // The comment button gets its handler only here, so it does nothing until
                        // the header has loaded.
                        mCommentsBtn.setOnClickListener(new AddCommentClickListener());
                        // The comments loaded so far (0 before getComments answers); getComments and
                        // the send handlers set it from the list size.
                        mTalkDetailCommentsCount.setText("共有" + (mData.getCOMMENTSLIST() == null ? 0 : mData.getCOMMENTSLIST().size()) + "条评论" + ">");
                        // The grid appears only with at least one photo. photoList is final so the
                        // item-click handler can pass every URL and the tapped index to
                        // ActivityViewOnePic.
                        if (mSpeakDetailHeader.getPHOTOURLLIST() != null && mSpeakDetailHeader.getPHOTOURLLIST().size() > 0)
                        {
                            final ArrayList<String> photoList = new ArrayList<String>();
                            for (SpeakDetailHeader.PHOTOURLLISTEntity photo : mSpeakDetailHeader.getPHOTOURLLIST())
                            {
                                photoList.add(photo.getPHOTOURL());
                            }
                            mSpeakListItemGrid.setVisibility(View.VISIBLE);
                            mSpeakListItemGrid.bindView(TalkDetailActivity.this, photoList);
                            mSpeakListItemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                {
                                    Intent i = new Intent(TalkDetailActivity.this, ActivityViewOnePic.class);
                                    i.putStringArrayListExtra("photoUrl", photoList);
                                    i.putExtra("currentItem", position);
                                    startActivity(i);
                                }
                            });
                        } else
                        {
                            mSpeakListItemGrid.setVisibility(View.GONE);
                        }
                        // Created only after a successful header load, because its getCount reads
                        // mSpeakDetailHeader.
                        mPraiseAssetAdapter = new PraiseAssetAdapter();
                        mPraiseAssetGrid.setAdapter(mPraiseAssetAdapter);
                        if (mSpeakDetailHeader.getPRAISELIST() != null && mSpeakDetailHeader.getPRAISELIST().size() > 0)
                        {
                            mPraiseLl.setVisibility(View.VISIBLE);
                        } else
                        {
                            mPraiseLl.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse)
            {
                super.onFailure(e, errorResponse);
                e.printStackTrace();
            }
        });
    }

    /**
     * isRefresh true reloads page 1 and replaces mData; false fetches the next page and appends
     * it. Example with PAGE_SIZE 10: after two load-mores mPageNo is 3, and if that request fails
     * it returns to 2, so the next pull asks for page 3 again.
     */
    public void getComments(final boolean isRefresh)
    {
        if (isRefresh)
        {
            mPageNo = 1;
        } else
        {
            // mPageNo advances before the request and steps back if the request fails or returns
            // an error status.
            mPageNo++;
        }
        RequestParams p = new RequestParams();
        p.put("UserId", mUserId);
        p.put("TalkId", mDataId);
        p.put("PageSize", PAGE_SIZE + "");
        p.put("PageNo", mPageNo + "");
        Client.post("findTalkCommentsList", p, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, JSONObject response)
            {
                super.onSuccess(statusCode, response);
                try
                {
                    if (response.getInt("m_istatus") == 1)
                    {
                        JSONObject ja = response.getJSONObject("m_object");
                        Gson gson = new Gson();
                        SpeakDetailComments s = gson.fromJson(ja.toString(), SpeakDetailComments.class);
                        // An empty page changes nothing. A refresh that returns no comments keeps
                        // the old list, and a load-more past the end leaves mPageNo advanced.
                        if (s != null)
                        {
                            if (s.getCOMMENTSLIST() != null && s.getCOMMENTSLIST().size() > 0)
                            {
                                if (isRefresh)
                                {
                                    mData = s;
                                } else if (mData.getCOMMENTSLIST() == null)
                                {
                                    mData = s;
                                } else
                                {
                                    // Load-more appends to the existing list.
                                    mData.getCOMMENTSLIST().addAll(s.getCOMMENTSLIST());
                                }
                                mAdapter.notifyDataSetChanged();
                                mTalkDetailCommentsCount.setText("共有" + mData.getCOMMENTSLIST().size() + "条评论" + ">");
                            }
                        }
                    } else if (!isRefresh)
                    {
                        mPageNo--;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Placed after the try block, so the pull indicator stops on every success
                // callback, including error statuses and parse exceptions.
                mListView.onRefreshComplete();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse)
            {
                super.onFailure(e, errorResponse);
                e.printStackTrace();
                // A failed refresh keeps mPageNo at 1; only load-more steps back.
                if (!isRefresh)
                {
                    mPageNo--;
                }
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * Shows the avatars in the header's PRAISELIST, and tapping one opens that user's page.
     */
    private class PraiseAssetAdapter extends BaseAdapter
    {
        /**
         * Used only after initHeader succeeded, so it assumes mSpeakDetailHeader is non-null; a
         * null PRAISELIST counts as empty.
         */
        @Override
        public int getCount()
        {
            return mSpeakDetailHeader.getPRAISELIST() == null ? 0 : mSpeakDetailHeader.getPRAISELIST().size();
        }

        @Override
        public Object getItem(int position)
        {
            // Assumes a non-null list, which holds whenever getCount has reported a positive
            // count.
            return mSpeakDetailHeader.getPRAISELIST().get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CircleImageView imageView;
            // The row's CircleImageView is stored as the view's tag, so recycled rows skip
            // findViewById.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(TalkDetailActivity.this).inflate(R.layout.gridview_item, parent, false);
                imageView = (CircleImageView) convertView.findViewById(R.id.grid_icon);
                convertView.setTag(imageView);
            } else
            {
                imageView = (CircleImageView) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage(mSpeakDetailHeader.getPRAISELIST().get(position).getPHOTOHEADURL(), imageView, ImageLoaderConfig.getDefDisplayImageOptions(R.drawable.app_icon).build());
            // A fresh listener is set on every bind, so a recycled avatar opens the person now
            // shown at this position.
            imageView.setOnClickListener(new OnPersonClickListener(TalkDetailActivity.this, mSpeakDetailHeader.getPRAISELIST().get(position).getACCOUNTID(), mSpeakDetailHeader.getPRAISELIST().get(position).getACCOUNTTYPE()));
            return convertView;
        }
    }

    /**
     * 获取点击部分
     *
     * @param replyList
     * @param reply
     * @param commentsId
     * @param i
     * @return
     */
    private SpannableString getClickableSpan(
            final List<SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity> replyList, SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity reply, String commentsId, int i)
    {
        // Gives 'name: content' when no replied-to name is set, and otherwise 'name 回复 other:
        // content'. The ' 回复 ' part is 4 characters, hence the len1 + 4 offsets. Example: replier
        // Ann, target Bo and content hi give a 13-character text in which Bo covers 7 to 9 and hi
        // covers 11 to 13.
        final SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity r = reply;
        // The replier name and content must be non-null; a null replied-to name counts as length
        // 0. Offsets come from these raw lengths but are applied
        // to the converted string, so fullWidthToHalfWidth has to keep the string length or every
        // span below shifts.
        final int len1 = reply.getREPLYACCOUNTNAME().length(); // 回复人name的长度
        final int len2 = reply.getBYREPLYACCOUNTNAME() == null ? 0 : reply.getBYREPLYACCOUNTNAME().length(); // 被回复人name的长度
        final int len3 = reply.getREPLYCONTENT().length(); // 回复内容的长度
        SpannableString ss;
        String fullReply;
        // A replied-to name that StringUtils.isBlank accepts selects the short form, which has no
        // clickable target span.
        if (StringUtils.isBlank(reply.getBYREPLYACCOUNTNAME()))
        {
            fullReply = StringUtils.fullWidthToHalfWidth(reply.getREPLYACCOUNTNAME() + ": " + reply.getREPLYCONTENT());
            ss = new SpannableString(fullReply);
        } else
        {
            fullReply = StringUtils.fullWidthToHalfWidth(reply.getREPLYACCOUNTNAME() + " 回复 " + reply.getBYREPLYACCOUNTNAME() + ": " + reply.getREPLYCONTENT());
            ss = new SpannableString(fullReply);
            // The target's account type becomes text here and is parsed back to an integer by
            // ByReplyClickable.
            ss.setSpan(new ByReplyClickable(r.getBYREPLYACCOUNTID(), r.getBYREPLYACCOUNTTYPE() + ""), len1 + 4,
                    len1 + 4 + len2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_f49f5c)), len1 + 4,
                    len1 + 4 + len2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 内容前的空格位置，两种格式下都适用
        final int contentStart = fullReply.length() - len3 - 1;

        // Only content that isBlank rejects gets the reply span. Its start is clamped to 0, so it
        // never becomes negative.
        if (!StringUtils.isBlank(reply.getREPLYCONTENT()))
        {
            ss.setSpan(new ReplyContentClick(replyList, r, commentsId, i), fullReply.length() - len3 > 0 ? fullReply.length() - len3 : 0, fullReply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 去掉下划线
        ss.setSpan(new NoUnderlineSpan(), contentStart,
                fullReply.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The replier's name, from 0 to len1, opens that person's page. The color span further
        // down paints the same range.
        ss.setSpan(new ReplyClickable(reply.getREPLYACCOUNTID(),
                        reply.getREPLYACCOUNTTYPE()), 0, len1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 文本颜色
        ss.setSpan(
                new ForegroundColorSpan(0xff262626),
                contentStart,
                fullReply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 回复name颜色
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_f49f5c)), 0,
                len1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // These spans respond to taps only if the TextView uses LinkMovementMethod, which the
        // adapter sets for each reply line.
        return ss;
    }

    /**
     * 点击空白位置 隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Runs for every touch before any view sees it. A touch outside a visible bar, for example
        // on the list, hides the bar and keyboard, and the event is still passed on so that the
        // tap takes effect too.
        if (!isEventInView(ev, commentsRL))
        {
            if (commentsRL.getVisibility() == View.VISIBLE)
            {
                commentsRL.setVisibility(View.GONE);
                if (null != mSoftKeyboardUtil)
                {
                    mSoftKeyboardUtil.HideSoftKeyboard();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断触摸点是否在view范围内
     *
     * @param ev
     * @param view
     * @return
     */
    private boolean isEventInView(MotionEvent ev, View view)
    {
        // Compares the event's window coordinates with the view's position in the window. The
        // bounds are strict, so a touch exactly on an edge counts as outside: a view at x 0 with
        // width 720 accepts x only between 0 and 720.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return ev.getX() > location[0] && ev.getX() < location[0] + view.getWidth() && ev.getY() > location[1]
                && ev.getY() < location[1] + view.getHeight();
    }

    /**
     * Opens the bar, focuses the field and raises the keyboard, or hides both when the bar is on
     * screen. isShown also requires every ancestor to be visible. If onDestroy has cleared the
     * static keyboard helper, a new one is built first.
     */
    public void toggleCommentsView()
    {
        if (null == mSoftKeyboardUtil)
        {
            mSoftKeyboardUtil = new SoftKeyboardUtil(this);
        }
        if (commentsRL.isShown())
        {
            commentsRL.setVisibility(View.GONE);
            mSoftKeyboardUtil.HideSoftKeyboard();
        } else
        {
            commentsRL.setVisibility(View.VISIBLE);
            commentEt.requestFocus();
            mSoftKeyboardUtil.ShowSoftKeyboard(-1);
        }
    }

    /**
     * Builds a ShareModel with fixed title text, the given content and link, and the first photo's
     * URL as image when photos exist. The dialog is kept in a field so onActivityResult can reach
     * it.
     */
    private void share(String title, String content, String targetUrl, List<SpeakDetailHeader.PHOTOURLLISTEntity> photoUrls)
    {
        final ShareModel model = new ShareModel();
        model.title = "分享说说";
        model.content = content;
        model.targetUrl = targetUrl;
        if (photoUrls != null && photoUrls.size() > 0)
        {
            model.shareImage = photoUrls.get(0).getPHOTOURL();
        }
        mShareDialog = new ShareDialog(this, model);
        mShareDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is forwarded until a share dialog has been opened at least once.
        if (mShareDialog != null)
        {
            mShareDialog.onSinaActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Holds the values captured when the header loaded, so each click shares those same values.
     */
    private class ShareClickListener implements View.OnClickListener
    {

        private String title;
        private String content;
        private String targetUrl;
        private List<SpeakDetailHeader.PHOTOURLLISTEntity> photoUrls;

        public ShareClickListener(String title, String content, String targetUrl, List<SpeakDetailHeader.PHOTOURLLISTEntity> photoUrls)
        {

            this.title = title;
            this.content = content;
            this.targetUrl = targetUrl;
            this.photoUrls = photoUrls;
        }

        @Override
        public void onClick(View v)
        {
            share(title, content, targetUrl, photoUrls);
        }
    }

    /**
     * The generated ViewBinder fills these fields when the constructor calls ButterKnife.bind. An
     * id missing from list_item_talk_detail fails at that point.
     */
    static class ViewHolder
    {
        @Bind(R.id.home_list_item_avt)
        CircleImageView mHomeListItemAvt;
        @Bind(R.id.img_detail_list_item_name)
        TextView mImgDetailListItemName;
        @Bind(R.id.img_detail_list_item_time)
        TextView mImgDetailListItemTime;
        @Bind(R.id.img_detail_list_item_commments)
        TextView mImgDetailListItemCommments;
        @Bind(R.id.comments_reply_list)
        LinearLayout mCommentsReplyList;
        @Bind(R.id.linearLayout)
        LinearLayout mLinearLayout;
        @Bind(R.id.comments_reply_btn)
        TextView mCommentsReplyBtn;

        ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * 评论
     */
    public class TalkAddCommentClickListenerc implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {

            // Handles modes 0 and 1. In mode 2 no request is made, but the field is still cleared
            // and the bar toggled.
            if (!TextUtils.isEmpty(commentEt.getText()))
            {
                if (commentAddType == 0)
                {
                    // Mode 0 posts a new comment on the post with the trimmed text.
                    RequestParams params = new RequestParams();
                    params.put("UserId", mUserId);
                    params.put("DataId", mDataId);
                    params.put("DataType", mDataType);
                    params.put("Content", commentEt.getText().toString().trim());
                    Client.post("talkMsgCommentsAdd", params, new JsonHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response)
                        {
                            super.onSuccess(statusCode, response);
                            try
                            {
                                if (response.getInt("m_istatus") == 1)
                                {
                                    JSONObject ja = response.getJSONObject("m_object");
                                    Gson gson = new Gson();
                                    SpeakDetailComments.COMMENTSLISTEntity comments = gson.fromJson(ja.toString(), SpeakDetailComments.COMMENTSLISTEntity.class);
                                    if (mData.getCOMMENTSLIST() == null)
                                    {
                                        mData.setCOMMENTSLIST(new ArrayList<SpeakDetailComments.COMMENTSLISTEntity>());
                                    }
                                    // Name and photo are taken from the user's own preferences
                                    // before the comment is shown.
                                    comments.setACCOUNTNAME(getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_nick_name", null));
                                    comments.setHEADPHOTO(getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_photo", null));
                                    // Inserted at index 0 so the new comment appears first. The
                                    // count text then grows by one, for example from 10 to 11.
                                    mData.getCOMMENTSLIST().add(0, comments);
                                    mAdapter.notifyDataSetChanged();
                                    mListView.onRefreshComplete();
                                    mTalkDetailCommentsCount.setText("共有" + mData.getCOMMENTSLIST().size() + "条评论" + ">");
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, JSONObject errorResponse)
                        {
                            super.onFailure(e, errorResponse);
                            e.printStackTrace();
                        }
                    });

                } else if (commentAddType == 1)
                {
                    // Mode 1 replies to the comment chosen by OnReplyBtnClickListener, reading
                    // mCommentId when send is pressed.
                    RequestParams params = new RequestParams();
                    params.put("UserId", mUserId);
                    params.put("CommentsId", mCommentId);
                    params.put("ReplyContent", commentEt.getText().toString().trim());
                    Client.post("replyCommentsAdd", params, new JsonHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response)
                        {
                            super.onSuccess(statusCode, response);
                            try
                            {
                                if (response.getInt("m_istatus") == 1)
                                {
                                    JSONObject jo = response.getJSONObject("m_object");
                                    Gson g = new Gson();
                                    SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity r = g.fromJson(jo.toString(),
                                            SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity.class);
                                    // mReplyList is the chosen comment's REPLYLIST as the adapter
                                    // passed it. When that comment had no list, page 1 is reloaded
                                    // instead to show the reply.
                                    if (mReplyList != null)
                                    {
                                        mReplyList.add(r);
                                    } else
                                    {
                                        getComments(true);
                                    }
                                    // Replies do not change the number of comments, so the same
                                    // count is written again.
                                    mTalkDetailCommentsCount.setText("共有" + mData.getCOMMENTSLIST().size() + "条评论" + ">");
                                    mAdapter.notifyDataSetChanged();
                                    mListView.onRefreshComplete();
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, JSONObject errorResponse)
                        {
                            super.onFailure(e, errorResponse);
                            e.printStackTrace();
                        }
                    });
                }
                // Runs as soon as the request is queued rather than after the answer, so the bar
                // closes and the text is gone even when sending fails.
                commentEt.getText().clear();
                toggleCommentsView();
            } else
            {
                Toast.makeText(TalkDetailActivity.this, "评论不能为空！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 回复的人点击事件
     */
    public class TalkAddReplyClickListener implements View.OnClickListener
    {

        /**
         * replyList receives the new reply. commentID holds the id of the reply being answered and
         * is sent as ReplyId.
         */
        public List<SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity> replyList;
        private int i;
        private String commentID;

        public TalkAddReplyClickListener(List<SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity> replyList, int i, String commentID)
        {
            this.replyList = replyList;
            this.i = i;
            this.commentID = commentID;
        }

        @Override
        public void onClick(View v)
        {
            if (!TextUtils.isEmpty(commentEt.getText()))
            {
                // Only mode 2 sends; ReplyContentClick sets that mode together with this listener.
                if (commentAddType == 2)
                {
                    RequestParams params = new RequestParams();
                    params.put("UserId", mUserId);
                    params.put("ReplyId", commentID);
                    params.put("ReplyContent", commentEt.getText().toString().trim());
                    Client.post("replyMsgAdd", params, new JsonHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response)
                        {
                            super.onSuccess(statusCode, response);
                            try
                            {
                                if (response.getInt("m_istatus") == 1)
                                {
                                    JSONObject jo = response.getJSONObject("m_object");
                                    Gson g = new Gson();
                                    SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity r = g.fromJson(jo.toString(),
                                            SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity.class);
                                    // Appends to the list the adapter passed for that comment when
                                    // the span was built, then redraws the rows.
                                    replyList.add(r);
                                    mAdapter.notifyDataSetChanged();
                                    mListView.onRefreshComplete();
                                    mTalkDetailCommentsCount.setText("共有" + mData.getCOMMENTSLIST().size() + "条评论" + ">");
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, JSONObject errorResponse)
                        {
                            super.onFailure(e, errorResponse);
                            e.printStackTrace();
                        }
                    });
                }
                commentEt.getText().clear();
                // As in the comment listener, the field is cleared and the bar toggled before any
                // answer arrives, here through the static instance.
                mTalkDetailActivity.toggleCommentsView();
            } else
            {
                Toast.makeText(TalkDetailActivity.this, "评论不能为空！", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * 回复点击事件
     */
    class OnReplyBtnClickListener implements View.OnClickListener
    {
        private String accountID;
        private String commentsID;
        private String accountName;
        private List<SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity> replyList;

        public OnReplyBtnClickListener(String commentsID, String accountID, String accountName, List<SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity> replyList)
        {
            this.commentsID = commentsID;
            this.accountName = accountName;
            this.accountID = accountID;
            this.replyList = replyList;
        }

        @Override
        public void onClick(View v)
        {
            // Stored before the self-check, so even a refused click replaces mCommentId and
            // mReplyList. accountID must be non-null, or equals throws.
            mCommentId = commentsID;
            mReplyList = replyList;
            if (accountID.equals(mUserId))
            {
                Toast.makeText(TalkDetailActivity.this, "不能回复自己的评论", Toast.LENGTH_SHORT).show();
            } else
            {
                commentEt.getText().clear();
                commentEt.setHint(" 回复：" + accountName);
                commentAddType = 1;
                // Mode and listener are set together so the send button posts a reply to this
                // comment.
                addCommentsBtn.setOnClickListener(new TalkAddCommentClickListenerc());
                toggleCommentsView();
            }
        }
    }

    /**
     * 评论点击事件
     */
    private class AddCommentClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Returns the bar to new-comment mode, undoing any earlier reply setup, then toggles
            // the bar through the static instance.
            commentEt.setHint("有什么感想快来评论下吧 ...");
            commentAddType = 0;
            addCommentsBtn.setOnClickListener(new TalkAddCommentClickListenerc());
            mTalkDetailActivity.toggleCommentsView();
        }
    }

    /**
     * 评论的回复内容
     */
    class ReplyContentClick extends ClickableSpan
    {
        private int i;
        private String commentsID;
        private List<SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity> replyList;
        private SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity reply;
        private String AcctounId;

        public ReplyContentClick(List<SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity> replyList, SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity reply, String commentsID, int i)
        {
            this.reply = reply;
            this.commentsID = commentsID;
            this.replyList = replyList;
            this.i = i;
            // Copied from the reply when the span is built. A null REPLYACCOUNTID makes equals in
            // onClick throw.
            AcctounId = reply.getREPLYACCOUNTID();
        }

        @Override
        public void onClick(View v)
        {
            // Refuses replies to the user's own reply. Otherwise it sets mode 2, opens the bar and
            // aims the send button at this reply's REPLYID.
            if (AcctounId.equals(mUserId))
            {
                Toast.makeText(TalkDetailActivity.this, "不能回复自己", Toast.LENGTH_SHORT).show();
            } else
            {
                commentEt.getText().clear();
                commentEt.setHint(" 回复：" + reply.getREPLYACCOUNTNAME());
                commentAddType = 2;
                mTalkDetailActivity.toggleCommentsView();
                commenti = i;
                TalkAddReplyClickListener replyListener = new TalkAddReplyClickListener(replyList, i, reply.getREPLYID());
                // The send button keeps this listener until 评论 or a comment's reply button
                // puts the comment listener back.
                addCommentsBtn.setOnClickListener(replyListener);
            }
        }
    }

    /**
     * 回复人
     */
    class ReplyClickable extends ClickableSpan
    {
        private String acctounId;
        private OnPersonClickListener mClickListener;

        /**
         * One person listener is built per span. onClick also puts the account id in the tapped
         * view's tag before passing the click on.
         */
        public ReplyClickable(String id, Integer type)
        {
            acctounId = id;
            mClickListener = new OnPersonClickListener(TalkDetailActivity.this, id, type);
        }

        @Override
        public void onClick(View v)
        {
            v.setTag(acctounId);
            mClickListener.onClick(v);
        }

        /**
         * Uses the paint's link color and turns off the underline that ClickableSpan draws by
         * default.
         */
        @Override
        public void updateDrawState(TextPaint ds)
        {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * 被回复人
     */
    class ByReplyClickable extends ClickableSpan
    {
        private String byAcctounId;
        private OnPersonClickListener mClickListener;

        public ByReplyClickable(String id, String byAcctounType)
        {
            byAcctounId = id;
            // byAcctounType must parse as an integer. A null type reaches this point as the text
            // null, and parseInt then throws NumberFormatException while the reply line is built.
            mClickListener = new OnPersonClickListener(TalkDetailActivity.this, id, Integer.parseInt(byAcctounType));
        }

        @Override
        public void onClick(View v)
        {
            v.setTag(byAcctounId);
            mClickListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * 适配器
     */
    class TalkDetailAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {

            // Counts the loaded comments; a null list, as before the first page, gives 0.
            return mData.getCOMMENTSLIST() == null ? 0 : mData.getCOMMENTSLIST().size();
        }

        @Override
        public Object getItem(int position)
        {
            return mData.getCOMMENTSLIST().get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(TalkDetailActivity.this).inflate(R.layout.list_item_talk_detail, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            SpeakDetailComments.COMMENTSLISTEntity item = mData.getCOMMENTSLIST().get(position);
            holder.mImgDetailListItemCommments.setText(item.getCONTENT());
            holder.mImgDetailListItemName.setText(item.getACCOUNTNAME());
            holder.mImgDetailListItemTime.setText(TimeUtils.getTimeAgo(item.getCOMMENTSDATE(), "yyyy-MM-dd HH:mm:ss"));
            String path = item.getHEADPHOTO();
            // The tag records which URL the avatar shows, so a recycled row with the same URL is
            // not loaded again. A null path never matches and always goes to the loader.
            if (holder.mHomeListItemAvt.getTag() == null || !holder.mHomeListItemAvt.getTag().equals(path))
            {
                ImageLoader.getInstance().displayImage(path, holder.mHomeListItemAvt, ImageLoaderConfig.getDefDisplayImageOptions(R.drawable.app_icon).build());
                holder.mHomeListItemAvt.setTag(path);
            }
            // Replaced on every bind so a recycled row opens the person of its current comment.
            holder.mHomeListItemAvt.setOnClickListener(new OnPersonClickListener(TalkDetailActivity.this, item.getACCOUNTID(), item.getACCOUNTTYPE()));
            holder.mImgDetailListItemName.setOnClickListener(new OnPersonClickListener(TalkDetailActivity.this, item.getACCOUNTID(), item.getACCOUNTTYPE()));
            List<SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity> replies = item.getREPLYLIST();
            if (replies == null || replies.isEmpty())
            {
                holder.mCommentsReplyList.setVisibility(View.GONE);
            } else
            {
                holder.mCommentsReplyList.setVisibility(View.VISIBLE);
            }
            // Reply lines are rebuilt on every bind, because a recycled row still holds the
            // previous comment's replies.
            holder.mCommentsReplyList.removeAllViews();
            View v;
            if (replies != null)
            {
                for (int i = 0; i < replies.size(); i++)
                {
                    // Inflated without a parent, so the line's root layout params from XML are not
                    // applied and addView uses defaults.
                    v = LayoutInflater.from(TalkDetailActivity.this).inflate(R.layout.list_item_photo_comments_reply, null);
                    final TextView tv = (TextView) v.findViewById(R.id.photo_comments_reply_tv);
                    SpeakDetailComments.COMMENTSLISTEntity.REPLYLISTEntity reply = replies.get(i);
                    // Each span gets the whole reply list, so a new reply can be appended to it,
                    // together with that reply's own COMMENTSID and index.
                    tv.setText(getClickableSpan(replies, reply,
                            replies.get(i).getCOMMENTSID(), i));
                    tv.setMovementMethod(LinkMovementMethod.getInstance()); // 开始响应点击事件
                    holder.mCommentsReplyList.addView(v);
                }
            }
            // The name comes from the TextView just set. replies may be null, and the mode-1 send
            // handler answers that case with a reload.
            holder.mCommentsReplyBtn.setOnClickListener(new OnReplyBtnClickListener(mData.getCOMMENTSLIST().get(position).getCOMMENTSID(),
                    mData.getCOMMENTSLIST().get(position).getACCOUNTID(),
                    holder.mImgDetailListItemName.getText().toString(), replies));
            return convertView;
        }
    }

}
