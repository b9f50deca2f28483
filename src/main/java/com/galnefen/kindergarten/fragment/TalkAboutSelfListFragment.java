/*
 * Shows a paged, pull-to-refresh list of posts loaded from the findTalkMsgList endpoint, and lets
 * the user like, comment on, reply to, share, delete and open each post. mDatas holds the posts:
 * refresh replaces it with the current page, loadMore appends the next page, and TalkAboutAdapter
 * draws the rows from it. Commenting takes two steps that share fields. First,
 * AddCommentClickListener or ReplyContentClick stores the target (post id, type, position, reply
 * index, layout) and opens the input panel. Then TalkAddCommentClickListener reads those fields
 * when the send button is tapped. The input panel views live in the host activity's layout and are
 * looked up in onViewCreated, so onAttach must already have set mActivity.
 */
package com.galnefen.kindergarten.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnefen.kindergarten.ImageLoaderConfig;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.ActivityViewOnePic;
import com.galnefen.kindergarten.activity.TalkDetailActivity;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.SpeakBean;
import com.galnefen.kindergarten.model.ShareModel;
import com.galnefen.kindergarten.view.AlertDialogC;
import com.galnefen.kindergarten.view.SoftKeyBoardEditText;
import com.galnefen.kindergarten.view.XxtyGridView;
import com.galnefen.kindergarten.view.dialog.ShareDialog;
import com.galnefen.kindergarten.view.listener.OnPersonClickListener;
import com.galnefen.pulltorefresh.library.PullToRefreshBase;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;
import com.galnefen.util.SoftKeyboardUtil;
import com.galnefen.util.StringUtils;
import com.galnefen.util.TimeUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 说说列表
 */
public class TalkAboutSelfListFragment extends Fragment {
	/**
	 * Argument keys written by get() and read back in onViewCreated; the fragment expects both to
	 * be present in its arguments.
	 */
	public static final String KEY_LOG_FLAG = "key:talk_log_flag";
	public static final String KEY_TALK_ACCOUNTID = "key:talk_account_id";
	/**
	 * This field is static, so an instance's keyboard helper, built with its activity, is kept
	 * until that instance is destroyed.
	 */
	public static SoftKeyboardUtil mSoftKeyboardUtil;
	/**
	 * Set in onAttach and used for resources, preferences, inflation, dialogs and the
	 * activity-level view lookups.
	 */
	private Activity mActivity;
	private ShareDialog mShareDialog;
	@Bind(R.id.list_view)
	PullToRefreshListView mListView;
	/**
	 * Data id of the post that a new top-level comment goes to; set by AddCommentClickListener and
	 * sent as DataId.
	 */
	private String mLogId;
	private String commentsId;
	/**
	 * 0 means the next send posts a new comment on the post. Any other value (ReplyContentClick
	 * sets 1) means it replies to the reply at index commenti.
	 */
	private int commentAddType = 0;
	/**
	 * Index into the REPLYLIST of the post at mPosition; it picks the reply whose REPLYFLAG and
	 * REPLYID decide the reply endpoint.
	 */
	private int commenti = 0;
	private String mDataType;
	/** 与个人相关的说说，需要传入AccountId **/
	private String AccountId;
	/**
	 * COMMENTSID of the tapped reply, sent as CommentsId when answering a reply whose REPLYFLAG is
	 * "0".
	 */
	private String mCommentId;
	/**
	 * Current user's id from the user_info preferences; it is sent with every request and compared
	 * with account ids to show the delete button and block self-replies.
	 */
	private String mUserId;
	/**
	 * Row layout that receives the new reply view after a successful send; captured together with
	 * mPosition.
	 */
	private LinearLayout mCommentsLayout;
	private int mPosition;
	private TalkAboutAdapter mAdapter;
	/**
	 * Page size and 1-based page counter. Pull-down and onResume reset the counter to 1, pull-up
	 * increments it, and a failed loadMore decrements it again.
	 */
	private final int PAGE_SIZE = 10;
	private int mPageNo = 1;
	private List<SpeakBean> mDatas = new ArrayList<SpeakBean>();
	/**
	 * A message here only redraws the list. refresh posts one two seconds after each successful
	 * load, so the rows are drawn a second time. Returning false leaves the message to the
	 * Handler's own handling as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Timber.e("刷新");
			mAdapter.notifyDataSetChanged();
			return false;
		}
	});

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * Factory that stores the account id and flag in the arguments; onViewCreated reads both back,
	 * so an instance built another way has no arguments to read.
	 */
	public static TalkAboutSelfListFragment get(String AccountId, int LogFlag) {
		TalkAboutSelfListFragment fragment = new TalkAboutSelfListFragment();

		Bundle bundle = new Bundle();

		bundle.putString(KEY_TALK_ACCOUNTID, AccountId);
		bundle.putInt(KEY_LOG_FLAG, LogFlag);

		fragment.setArguments(bundle);

		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_talk_about_self,
				container, false);
		// Fills mListView from the inflated view; it is unbound again in onDestroyView.
		ButterKnife.bind(this, view);
		return view;
	}

	private int LogFlag;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reads teacher_id, or null when the preference is absent.
		mUserId = mActivity.getSharedPreferences("user_info",
				Context.MODE_PRIVATE).getString("teacher_id", null);
		AccountId = getArguments().getString(KEY_TALK_ACCOUNTID);
		LogFlag = getArguments().getInt(KEY_LOG_FLAG);
		mAdapter = new TalkAboutAdapter();
		mListView.setAdapter(mAdapter);
		// BOTH enables pull-down (reload page one) and pull-up (next page) through the listener
		// below.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setDividerDrawable(mActivity.getResources().getDrawable(
				R.color.color_ddd0c1));
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPageNo = 1;
						refresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The counter moves before the request. loadMore moves it back on any
						// failure, so the next pull-up asks for the same page again. Example: page
						// 2 fails, mPageNo returns to 1, and the next pull-up requests 2.
						mPageNo++;
						loadMore();
					}
				});

		// These views belong to the activity's layout, not the fragment's, so the host activity
		// must contain all three ids.
		commentEt = (SoftKeyBoardEditText) mActivity
				.findViewById(R.id.talk_comments_et);
		addCommentsBtn = (TextView) mActivity
				.findViewById(R.id.talk_add_comment_btn);
		commentsRL = (RelativeLayout) mActivity
				.findViewById(R.id.talk_add_comment_rl);
		commentEt.setHideView(commentsRL);
		addCommentsBtn.setOnClickListener(new TalkAddCommentClickListener());
	}

	/**
	 * Fetches page mPageNo and appends its posts to mDatas, keeping what is already loaded.
	 */
	private void loadMore() {
		RequestParams params = new RequestParams();
		params.put("UserId", mUserId);
		params.put("PageSize", PAGE_SIZE + "");
		params.put("PageNo", mPageNo + "");

		// Parameters go as strings; UserId is the logged-in user's id, not the AccountId argument.
		Client.post("findTalkMsgList", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							// Only m_istatus 1 counts as success; any other status rolls the page
							// counter back, just as a parse error or a network failure does.
							if (response.getInt("m_istatus") == 1) {
								JSONArray ja = response
										.getJSONArray("m_object");
								Gson gson = new Gson();
								// Gson needs the TypeToken to turn the m_object array into a typed
								// List<SpeakBean>.
								List<SpeakBean> l = gson.fromJson(
										ja.toString(),
										new TypeToken<List<SpeakBean>>() {
										}.getType());
								for (SpeakBean t : l) {
									// Posts whose content equals the removed-content notice are
									// skipped, so a page may add fewer than PAGE_SIZE rows.
									if (!"该数据内容已被移除".equals(t.getNTCONTENT())) {
										mDatas.add(t);
									}
								}
								mAdapter.notifyDataSetChanged();
							} else {
								mPageNo--;
							}
						} catch (JSONException e) {
							mPageNo--;
							e.printStackTrace();
						}
						// Runs on every success path, including a bad status and a parse error, so
						// the pull indicator is always released.
						mListView.onRefreshComplete();
					}

					@Override
					public void onFailure(Throwable e,
							org.json.JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						e.printStackTrace();
						mPageNo--;
						mListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Fetches page mPageNo (both callers first set it to 1) and replaces mDatas with the result.
	 */
	private void refresh() {
		RequestParams params = new RequestParams();
		params.put("UserId", mUserId);
		params.put("PageSize", PAGE_SIZE + "");
		params.put("PageNo", mPageNo + "");

		Client.post("findTalkMsgList", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							if (response.getInt("m_istatus") == 1) {
								JSONArray ja = response
										.getJSONArray("m_object");
								Gson gson = new Gson();
								List<SpeakBean> temp = gson.fromJson(
										ja.toString(),
										new TypeToken<List<SpeakBean>>() {
										}.getType());
								// The list is cleared only after a successful parse, so a failed
								// request or a bad status leaves the old rows on screen.
								mDatas.clear();
								for (SpeakBean t : temp) {
									// Unlike loadMore, this keeps only posts with a non-blank
									// NTYPEID; that value is later sent as the post's data type.
									if (!StringUtils.isBlank(t.getNTYPEID())) {
										mDatas.add(t);
									}
								}
								mAdapter.notifyDataSetChanged();
								mHandler.sendEmptyMessageDelayed(0, 2000);
								mListView.onRefreshComplete();
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mListView.onRefreshComplete();
					}

					@Override
					public void onFailure(Throwable e,
							org.json.JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						e.printStackTrace();
						mListView.onRefreshComplete();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the first page on every resume, which includes returning from the detail screen.
		mPageNo = 1;
		refresh();
	}

	/**
	 * Comment input panel, text field and send button, all found in the activity in onViewCreated.
	 */
	RelativeLayout commentsRL;
	SoftKeyBoardEditText commentEt;
	TextView addCommentsBtn;

	/**
	 * Creates the shared keyboard helper on first use, then flips the panel. isShown is false when
	 * the panel or any of its ancestors is hidden, and in that case the panel is opened and the
	 * text field is focused.
	 */
	public void toggleCommentsView() {
		if (null == mSoftKeyboardUtil) {
			mSoftKeyboardUtil = new SoftKeyboardUtil(mActivity);
		}
		if (commentsRL.isShown()) {
			commentsRL.setVisibility(View.GONE);
			mSoftKeyboardUtil.HideSoftKeyboard();
		} else {
			commentsRL.setVisibility(View.VISIBLE);
			commentEt.requestFocus();
			mSoftKeyboardUtil.ShowSoftKeyboard(-1);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// From here until the next onCreateView, mListView is null.
		ButterKnife.unbind(this);
	}

	/**
	 * Holds the row's views so a recycled convertView does not repeat the id lookups; the fields
	 * are public because the ButterKnife binder assigns them directly.
	 */
	static class ViewHolder {
		@Bind(R.id.list_item_avt)
		public ImageView avt;
		@Bind(R.id.name)
		public TextView name;
		@Bind(R.id.time)
		public TextView time;
		@Bind(R.id.del)
		public LinearLayout delBtn;
		@Bind(R.id.speak_content)
		public TextView content;// 内容
		@Bind(R.id.speak_list_item_grid)
		public XxtyGridView picGrid;
		@Bind(R.id.zanBtn)
		public TextView zanBtn;
		@Bind(R.id.commentsBtn)
		public TextView commentsBtn;
		@Bind(R.id.shareBtn)
		public TextView shareBtn;
		@Bind(R.id.speak_see_more_btn)
		public TextView seeMoreBtn;
		@Bind(R.id.speak_comments_list)
		public LinearLayout commentsList;// 评论列表布局

		public ViewHolder(View v) {
			ButterKnife.bind(this, v);
		}
	}

	/**
	 * Sends the text in commentEt to one of three endpoints, chosen from the target fields that
	 * were set when the panel was opened.
	 */
	private class TalkAddCommentClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(commentEt.getText())) {
				// Copies the target into locals so the response is applied to the row chosen at
				// send time, even if the user picks another row before it arrives.
				final int position = mPosition;
				final LinearLayout commentsLayout = mCommentsLayout;
				if (commentAddType == 0) {
					/** 添加评论接口 **/
					RequestParams params = new RequestParams();
					params.put("UserId", mUserId);
					params.put("DataId", mLogId);
					params.put("DataType", mDataType);
					params.put("Content", commentEt.getText().toString().trim());
					Client.post("talkListCommentsAdd",
							params, new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										JSONObject response) {
									super.onSuccess(statusCode, response);
									try {
										if (response.getInt("m_istatus") == 1) {
											JSONObject jo = response
													.getJSONObject("m_object");
											Gson g = new Gson();
											SpeakBean.REPLYLISTEntity r = g
													.fromJson(
															jo.toString(),
															SpeakBean.REPLYLISTEntity.class);
											// The position and layout are the ones taken when the
											// request was sent. The
											// new reply is appended to the model and a row is
											// added straight to the layout without a full adapter
											// refresh. size() - 1 is the new reply's index for its
											// span.
											mDatas.get(position)
													.getREPLYLIST().add(r);
											View v = LayoutInflater
													.from(getActivity())
													.inflate(
															R.layout.list_item_photo_comments_reply,
															null);
											TextView tv = (TextView) v
													.findViewById(R.id.photo_comments_reply_tv);
											tv.setText(getClickableSpan(
													r,
													mDatas.get(position).getREPLYLIST().size() - 1,
													commentsLayout, position));
											tv.setMovementMethod(LinkMovementMethod.getInstance());
											commentsLayout.addView(v);
											commentsLayout
													.setVisibility(View.VISIBLE);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(Throwable e,
										org.json.JSONObject errorResponse) {
									super.onFailure(e, errorResponse);
									e.printStackTrace();
								}
							});
				} else {
					// A reply whose REPLYFLAG is "0" is answered through replyCommentsAdd with its
					// comment id. Any other flag goes to replyMsgAdd with that reply's own
					// REPLYID.
					if ("0".equals(mDatas.get(mPosition).getREPLYLIST()
							.get(commenti).getREPLYFLAG())) {
						/** 回复评论 **/
						RequestParams params = new RequestParams();
						params.put("UserId", mUserId);
						params.put("CommentsId", mCommentId);
						params.put("ReplyContent", commentEt.getText()
								.toString().trim());
						Client.post("replyCommentsAdd",
								params, new JsonHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode,
											JSONObject response) {
										super.onSuccess(statusCode, response);
										try {
											if (response.getInt("m_istatus") == 1) {
												JSONObject jo = response
														.getJSONObject("m_object");
												Gson g = new Gson();
												SpeakBean.REPLYLISTEntity r = g
														.fromJson(
																jo.toString(),
																SpeakBean.REPLYLISTEntity.class);
												mDatas.get(position)
														.getREPLYLIST()
														.add(r);
												View v = LayoutInflater
														.from(getActivity())
														.inflate(
																R.layout.list_item_photo_comments_reply,
																null);
												TextView tv = (TextView) v
														.findViewById(R.id.photo_comments_reply_tv);
												tv.setText(getClickableSpan(
														r,
														mDatas.get(position).getREPLYLIST().size() - 1,
														commentsLayout, position));
												tv.setMovementMethod(LinkMovementMethod.getInstance());
												commentsLayout.addView(v);
												commentsLayout
														.setVisibility(View.VISIBLE);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Throwable e,
											org.json.JSONObject errorResponse) {
										super.onFailure(e, errorResponse);
										e.printStackTrace();
									}
								});

					} else {
						/** 回复某条回复 **/
						RequestParams params = new RequestParams();
						params.put("UserId", mUserId);
						// The reply id is read again from the list at this moment, using mPosition
						// and commenti as they are now.
						params.put("ReplyId",
								mDatas.get(mPosition).getREPLYLIST()
										.get(commenti).getREPLYID());
						params.put("ReplyContent", commentEt.getText()
								.toString().trim());
						Client.post("replyMsgAdd", params,
								new JsonHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode,
											JSONObject response) {
										super.onSuccess(statusCode, response);
										try {
											if (response.getInt("m_istatus") == 1) {
												JSONObject jo = response
														.getJSONObject("m_object");
												Gson g = new Gson();
												SpeakBean.REPLYLISTEntity r = g
														.fromJson(
																jo.toString(),
																SpeakBean.REPLYLISTEntity.class);
												mDatas.get(position)
														.getREPLYLIST()
														.add(r);
												View v = LayoutInflater
														.from(getActivity())
														.inflate(
																R.layout.list_item_photo_comments_reply,
																null);
												TextView tv = (TextView) v
														.findViewById(R.id.photo_comments_reply_tv);
												tv.setText(getClickableSpan(
														r,
														mDatas.get(position).getREPLYLIST().size() - 1,
														commentsLayout, position));
												tv.setMovementMethod(LinkMovementMethod.getInstance());
												commentsLayout.addView(v);
												commentsLayout
														.setVisibility(View.VISIBLE);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Throwable e,
											org.json.JSONObject errorResponse) {
										super.onFailure(e, errorResponse);
										e.printStackTrace();
									}
								});
					}
				}
				// The field is cleared and the panel closed right after the request is queued,
				// before the server answers, so a failed send loses the typed text.
				commentEt.getText().clear();
				toggleCommentsView();
			} else {
				Toast.makeText(mActivity, "评论不能为空！", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * 获取SpannableString
	 */
	private SpannableString getClickableSpan(
			final SpeakBean.REPLYLISTEntity c,
			final int i,
			final LinearLayout commentsLayout,
			final int position) {
		// Builds "author: content", or "author 回复 target: content" when there is a target name,
		// and marks the author, the target and the content as clickable. Span offsets are taken
		// from the names' lengths before fullWidthToHalfWidth is applied to the whole string.
		SpannableString spanableInfo = null;
		int len1 = c.getREPLYACCOUNTNAME().length();
		String fullReply = null;
		if (StringUtils.isBlank(c.getBYREPLYACCOUNTNAME())) {
			fullReply = StringUtils.fullWidthToHalfWidth(c.getREPLYACCOUNTNAME()
					+ ": " + c.getREPLYCONTENT());
			spanableInfo = new SpannableString(fullReply);
		} else {
			int len2 = c.getBYREPLYACCOUNTNAME().length();
			fullReply = StringUtils.fullWidthToHalfWidth(c.getREPLYACCOUNTNAME()
					+ " 回复 "
					+ c.getBYREPLYACCOUNTNAME()
					+ ": "
					+ c.getREPLYCONTENT());
			spanableInfo = new SpannableString(fullReply);
			// len1 + 4 skips the author name and the four separator characters (space, two
			// characters, space). Example: author "Ann" (len1 3) and target "Bo" (len2 2) give
			// "Ann 回复 Bo: hi", and the target span covers 7 to 9.
			spanableInfo.setSpan(
					new ByReplyClickable(c.getBYREPLYACCOUNTID(), c
							.getBYREPLYACCOUNTTYPE() + ""), len1 + 4, len1 + 4
							+ len2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(
					new ForegroundColorSpan(mActivity.getResources().getColor(
							R.color.color_f49f5c)), len1 + 4, len1 + 4 + len2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (!StringUtils.isBlank(c.getREPLYCONTENT())) {
			int len3 = c.getREPLYCONTENT().length();
			// The content span runs from the end of the string back by the content length, clamped
			// at 0. Example: "Ann: hi" has length 7 and len3 2, so the span covers 5 to 7.
			spanableInfo.setSpan(
					new ReplyContentClick(c, i, commentsLayout, position),
					fullReply.length() - len3 > 0 ? fullReply.length() - len3
							: 0, fullReply.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The author span covers 0 to len1 in both layouts because the author name always comes
		// first.
		spanableInfo.setSpan(
				new ReplyClickable(c.getREPLYACCOUNTID(), c
						.getREPLYACCOUNTTYPE() + ""), 0, len1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(
				new ForegroundColorSpan(mActivity.getResources().getColor(
						R.color.color_f49f5c)), 0, len1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	/**
	 * Clickable span on a reply's author name that opens that person through
	 * OnPersonClickListener.
	 */
	class ReplyClickable extends ClickableSpan {
		private String acctounId;
		private OnPersonClickListener mClickListener;

		/**
		 * type must parse as a decimal integer, or the constructor throws NumberFormatException
		 * while the row is being built.
		 */
		public ReplyClickable(String id, String type) {
			acctounId = id;
			mClickListener = new OnPersonClickListener(mActivity, id,
					Integer.parseInt(type));
		}

		@Override
		public void onClick(View v) {
			// The view's tag is set to the account id before the click is passed on to the person
			// listener.
			v.setTag(acctounId);
			mClickListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// The span is drawn in the paint's link color with no underline.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Clickable span on a reply's text; tapping it prepares a reply to that reply.
	 */
	class ReplyContentClick extends ClickableSpan {
		private SpeakBean.REPLYLISTEntity c;
		private int i;
		private String AcctounId;
		private LinearLayout commentlayout;
		private int position;

		public ReplyContentClick(SpeakBean.REPLYLISTEntity c, int i, LinearLayout commentlayout, int position) {
			this.c = c;
			this.i = i;
			AcctounId = c.getREPLYACCOUNTID();
			this.commentlayout = commentlayout;
			this.position = position;
		}

		@Override
		public void onClick(View widget) {
			// A reply written by the current user is refused with a toast. Otherwise the fields
			// below make the next send use the reply branch.
			if (AcctounId.equals(mUserId)) {
				Toast.makeText(mActivity, "不能回复自己", Toast.LENGTH_SHORT).show();
			} else {
				commentEt.getText().clear();
				commentEt.setHint(" 回复：" + c.getREPLYACCOUNTNAME());
				commentAddType = 1;
				commenti = i;
				mCommentId = c.getCOMMENTSID();
				mPosition = position;
				mCommentsLayout = commentlayout;
				toggleCommentsView();
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false); // 设置超链接无下划线
		}
	}

	class ByReplyClickable extends ClickableSpan {
		private String byAcctounId;
		private OnPersonClickListener mClickListener;

		/**
		 * byAcctounType must parse as an integer, like ReplyClickable's type.
		 */
		public ByReplyClickable(String id, String byAcctounType) {
			byAcctounId = id;
			mClickListener = new OnPersonClickListener(mActivity, id,
					Integer.parseInt(byAcctounType));
		}

		@Override
		public void onClick(View v) {
			v.setTag(byAcctounId);
			mClickListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Captures one post's share data at bind time; the adapter passes the post content as both
	 * title and content.
	 */
	private class ShareClickListener implements View.OnClickListener {
		private String title;
		private String content;
		private String targetUrl;
		private List<SpeakBean.NTFILESEntity> photoUrls;

		public ShareClickListener(String title, String content,
				String targetUrl, List<SpeakBean.NTFILESEntity> photoUrls) {
			this.title = title;
			this.content = content;
			this.targetUrl = targetUrl;
			this.photoUrls = photoUrls;
		}

		@Override
		public void onClick(View v) {
			share(title, content, targetUrl, photoUrls);
		}
	}

	/**
	 * Draws one row per entry of mDatas. Because convertView is recycled, every listener,
	 * visibility and text is set again on each call so nothing is left over from the previous row.
	 */
	private class TalkAboutAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.list_item_talk_about_self, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// ACCOUNTTYPE must be an integer string, and NTIME a long, for the row to bind.
			holder.name.setOnClickListener(new OnPersonClickListener(mActivity,
					mDatas.get(position).getACCOUNTID(), Integer
							.parseInt(mDatas.get(position).getACCOUNTTYPE())));
			holder.avt.setOnClickListener(new OnPersonClickListener(mActivity,
					mDatas.get(position).getACCOUNTID(), Integer
							.parseInt(mDatas.get(position).getACCOUNTTYPE())));
			holder.name.setText(mDatas.get(position).getACCOUNTNAME());
			holder.time.setText(TimeUtils.getTimeAgo(
					Long.parseLong(mDatas.get(position).getNTIME()),
					"yy-MM-dd HH:mm:ss"));
			// IS_PRAISE "1" shows talk_zan_2 and anything else shows talk_zan_1, the same mapping
			// AddZanClickListener uses when it flips the flag.
			if (!"1".equals(mDatas.get(position).getIS_PRAISE()))
				holder.zanBtn.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.talk_zan_1, 0, 0, 0);
			else {
				holder.zanBtn.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.talk_zan_2, 0, 0, 0);
			}

			final List<SpeakBean.NTFILESEntity> photoUrls = mDatas.get(position)
					.getNTFILES();
			final List<SpeakBean.REPLYLISTEntity> comments = mDatas.get(
					position).getREPLYLIST();
			holder.shareBtn.setOnClickListener(new ShareClickListener(mDatas
					.get(position).getNTCONTENT(), mDatas.get(position)
					.getNTCONTENT(), mDatas.get(position).getSHAREHTML(),
					photoUrls));

			holder.zanBtn.setOnClickListener(new AddZanClickListener(position,
					mDatas.get(position).getDATAID(), mDatas.get(position)
							.getNTYPEID(), holder.zanBtn));

			String logContent = mDatas.get(position).getNTCONTENT();
			// The content view is made visible first because a recycled row may have hidden it.
			holder.content.setVisibility(View.VISIBLE);
			if (!StringUtils.isBlank(logContent)) {
				holder.content.setText(logContent);
			} else {
				holder.content.setVisibility(View.GONE);
			}
			
			
				// The delete button appears only on posts whose ACCOUNTID equals the current
				// user's id.
				if (mUserId.equals(mDatas
						.get(position).getACCOUNTID())) {
					holder.delBtn.setVisibility(View.VISIBLE);
					holder.delBtn.setOnClickListener(new DelClickListener(
							position,AccountId,
							mDatas.get(position).getDATAID()));
				} else {
					holder.delBtn.setVisibility(View.GONE);
				}
			
			// Tapping anywhere else in the row opens the detail screen for this post.
			convertView.setOnClickListener(new TalkDetailClickListener(mDatas
					.get(position).getDATAID(), mDatas.get(position)
					.getNTYPEID()));

			holder.commentsBtn.setOnClickListener(new AddCommentClickListener(
					position, mDatas.get(position).getDATAID(), mDatas.get(
							position).getNTYPEID(), holder.commentsList));

			String path = mDatas.get(position).getHEADURL();
			// The avatar is reloaded only when the path differs from the tag left by the last
			// load, so rebinding the same row does not fetch it again.
			if (null == holder.avt.getTag() || !holder.avt.getTag().equals(path)) {
				ImageLoader.getInstance().displayImage(path, holder.avt,
						ImageLoaderConfig.getDefDisplayImageOptions(R.drawable.app_icon).build());
				holder.avt.setTag(path);
			}
			// Photo URLs are copied into a plain list for the grid and the viewer. Inside
			// onItemClick, position is the tapped photo's index, not the row's.
			if (photoUrls.size() > 0) {
				final ArrayList<String> photos = new ArrayList<String>();
				for (SpeakBean.NTFILESEntity entity : photoUrls) {
					photos.add(entity.getPHOTOURL());
				}
				// 设置相册
				holder.picGrid.setVisibility(View.VISIBLE);
				holder.picGrid.bindView(mActivity, photos);
				holder.picGrid
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent i = new Intent(mActivity,
										ActivityViewOnePic.class);
								i.putStringArrayListExtra("photoUrl", photos);
								i.putExtra("currentItem", position);
								startActivity(i);
							}
						});
			} else {
				holder.picGrid.setVisibility(View.GONE);
			}

			// Reply rows are removed and re-added on each bind.
			holder.commentsList.removeAllViews();
			if (null != comments && comments.size() > 0) {
				// Each reply is given its index, the row's layout and the row position, so tapping
				// its text can later set up a reply to it.
				int commentSize = mDatas.get(position).getREPLYLIST().size();
				for (int i = 0; i < commentSize; i++) {
					View v = LayoutInflater.from(getActivity()).inflate(
							R.layout.list_item_photo_comments_reply, null);
					TextView tv = (TextView) v
							.findViewById(R.id.photo_comments_reply_tv);
					tv.setText(getClickableSpan(mDatas.get(position)
							.getREPLYLIST().get(i), i, holder.commentsList,
							position));
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					holder.commentsList.addView(v);
				}
				holder.commentsList.setVisibility(View.VISIBLE);
			} else {
				holder.commentsList.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}

	private class DelClickListener implements View.OnClickListener {
		private String alogId;
		private String auserId;
		private int position;
		/**
		 * position and the ids are captured at bind time. The entry with that id is removed
		 * once the server confirms.
		 */
		public DelClickListener(int position, String muserId, String mlogId) {
			alogId = mlogId;
			auserId = muserId;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			final AlertDialogC dialog = new AlertDialogC(mActivity);
			dialog.setTitle("提示");
			dialog.setMessage("确定删除该说说吗？");
			dialog.setYesOnclick(new AlertDialogC.YesOnclick() {
				
				@Override
				public void onClick(View v, int id) {
					// UserId here is the AccountId argument captured in the constructor, not
					// mUserId.
					RequestParams params = new RequestParams();
					params.put("UserId", auserId);
					params.put("TalkId", alogId);
					Client.post("teaTalkMsgDel",
							params, new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										JSONObject response) {
									super.onSuccess(statusCode, response);
									try {
										if (response.getInt("m_istatus") == 1) {
											// The post is removed by its id rather than by the
											// captured position, so a list that changed after
											// binding still loses the right entry; the first match
											// is removed.
											for (int k = 0; k < mDatas.size(); k++) {
												if (TextUtils.equals(alogId, mDatas.get(k).getDATAID())) {
													mDatas.remove(k);
													break;
												}
											}
											mAdapter.notifyDataSetChanged();
											Toast.makeText(mActivity, "删除成功", Toast.LENGTH_LONG).show();
										}else{
											Toast.makeText(mActivity, "网络异常", Toast.LENGTH_LONG).show();
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The dialog closes after any response, including a bad status
									// or a parse error; onFailure closes it too.
									dialog.dismiss();
								}

								@Override
								public void onFailure(Throwable e,
										org.json.JSONObject errorResponse) {
									super.onFailure(e, errorResponse);
									e.printStackTrace();
									dialog.dismiss();
								}
							});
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
	}
	
	/**
	 * Opens the detail screen with request code 11. onActivityResult leaves that code alone, and
	 * onResume reloads the list when the user comes back.
	 */
	private class TalkDetailClickListener implements View.OnClickListener {
		private String mDataId;
		private String mDataType;
		public TalkDetailClickListener(String dataId, String dataType) {
			mDataId = dataId;
			mDataType = dataType;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(mActivity, TalkDetailActivity.class);
			i.putExtra("key_data_id", mDataId);
			i.putExtra("key_data_type", mDataType);
			startActivityForResult(i, 11);
		}
	}

	/**
	 * Stores this post as the comment target in the shared fields, sets commentAddType to 0 and
	 * opens the input panel; nothing is sent until the send button is tapped.
	 */
	private class AddCommentClickListener implements View.OnClickListener {
		private int position;
		private String alogId;
		private String dataType;
		private LinearLayout commentsList;

		public AddCommentClickListener(final int position, final String dataid,
				final String dataType, final LinearLayout commentsList) {
			this.position = position;
			this.alogId = dataid;
			this.dataType = dataType;
			this.commentsList = commentsList;
		}

		@Override
		public void onClick(View v) {
			mLogId = alogId;
			mPosition = position;
			mDataType = dataType;
			mCommentsLayout = commentsList;
			commentAddType = 0;
			commentEt.setHint("有什么感想快来评论下吧 ...");
			toggleCommentsView();
		}

	}
	/**
	 * Sends a like request for one post and, on success, updates that row's icon through the
	 * TextView captured at bind time.
	 */
	private class AddZanClickListener implements View.OnClickListener {
		private String alogId;
		private String adataType;
		private int position;
		private TextView mTextView;

		public AddZanClickListener(int position, String mlogId,
				String dataType, TextView textView) {
			alogId = mlogId;
			adataType = dataType;
			this.position = position;
			this.mTextView = textView;
		}

		@Override
		public void onClick(View v) {
			/** 说说点赞接口 **/
			RequestParams params = new RequestParams();
			params.put("UserId", mUserId);
			params.put("DataId", alogId);
			params.put("DataType", adataType);
			Client.post("talkMsgPraiseAdd", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							try {
								// On success only the stored IS_PRAISE flag is flipped between "1"
								// and "0" and the icon set as the row shows it (talk_zan_2 when
								// liked). The list is not refreshed.
								if (response.getInt("m_istatus") == 1) {
									if ("1".equals(mDatas.get(position)
											.getIS_PRAISE())) {
										mDatas.get(position).setIS_PRAISE("0");
										mTextView
												.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.talk_zan_1, 0, 0,
														0);
									} else {
										mDatas.get(position).setIS_PRAISE("1");
										mTextView
												.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.talk_zan_2, 0, 0,
														0);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable e,
								org.json.JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							e.printStackTrace();
						}
					});
		}

	}

	/**
	 * The title is always the fixed share label. The first photo, if the post has any, becomes the
	 * share image.
	 */
	private void share(String title, String content, String targetUrl,
			List<SpeakBean.NTFILESEntity> photoUrls) {
		ShareModel model = new ShareModel();
		model.title = "分享说说";
		model.content = content;
		model.targetUrl = targetUrl;
		if (null != photoUrls && photoUrls.size() > 0) {
			model.shareImage = photoUrls.get(0).getPHOTOURL();
		}
		mShareDialog = new ShareDialog(mActivity, model);
		mShareDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The keyboard helper is static, so it is cleared here and the next toggleCommentsView
		// builds a new one for the current activity.
		mSoftKeyboardUtil = null;
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 11 is the detail screen; every other result is passed to the share dialog's result
		// handler, if a dialog has been created.
		if (requestCode != 11) {
			if (mShareDialog != null) {
				mShareDialog.onSinaActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
