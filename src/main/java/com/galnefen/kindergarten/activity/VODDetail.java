/*
 * Shows one video's details and its comment list, lets the user post a comment, and collapses the
 * video header while the comments are scrolled. onCreate reads the video id from the intent, then
 * starts two requests: fillData loads the video fields and reports a view, and fillDiscussData
 * loads the first page of comments. The comment responses write into mDiscussDataList, the same
 * list instance MAdapter reads, and the adapter's notifyDataSetChanged also toggles the empty-data
 * label. Pulling down reloads the first page, and pulling up asks for the next page using the last
 * loaded comment's COMMENTSDATE as a cursor. Posting disables the send button until the request
 * finishes, and on success it reloads the first page.
 */
package com.galnefen.kindergarten.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.pulltorefresh.library.PullToRefreshBase;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VODDetail extends ActivityBase implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private InputMethodManager imm;
	private Button tit_back;
	private TextView tit_txt;
	private ImageView ivVideoCover;
	private ImageView ivAvatar, ivMoreDiscuss;
	private TextView tvDiscussNum,tvVideoTitle, tvAuthor, tvDate, tvBrowseCount;
	private EditText etMsgDiscuss;
	private TextView btnSendDiscuss;
	private TextView empty_data;
	private PullToRefreshListView prlvShowDiscuss;
	private RelativeLayout rlVideoInfo;
	private View vTopLine, vBottomLine;
	private List<Map<String, Object>> mDiscussDataList;
	private MAdapter mAdapter;
	/**
	 * Page size sent as PageNum with every comment request; it is kept as a String because it goes
	 * straight into RequestParams.
	 */
	private final String PAGE_ITEM_NUM = "20";
	/**
	 * Set from the findKindVideoMessage response; bindView renders nothing unless URL, title,
	 * photo URL and content are all non-null.
	 */
	private String mVideoId, mVideoUrl, mVideoTitle, mPhotoUrl, mVideoContent,
			mVideoAuthor, mVideoDate, mVideoBrowseCount;
	/**
	 * Server-side total from the COUNT field, not the number of comments loaded so far.
	 */
	private int mDiscussNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mDiscussDataList = new ArrayList<Map<String, Object>>();
		mAdapter = new MAdapter(this, mDiscussDataList);
		prlvShowDiscuss.setAdapter(mAdapter);
		prlvShowDiscuss.getRefreshableView().setOnScrollListener(
				new AbsListView.OnScrollListener() {
					// First visible row when a touch scroll began. For example, if the touch
					// starts at row 3 and the list is showing row 7 first when the fling begins, 7
					// > 0 and 7 > 3, so the header is hidden. A fling that begins back at row 1
					// leaves it alone.
					private int postion = 0;

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
							postion = view.getFirstVisiblePosition();
							break;
						}
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
							// The header returns only when scrolling settles with row 0 at the
							// top.
							if (view.getFirstVisiblePosition() == 0) {
								showView();
							}
							break;
						}
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
							int firstPos = view.getFirstVisiblePosition();
							if (firstPos > 0 && firstPos > postion) {
								goneView();
							}
							break;
						}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}
				});

		// 加载头像
		String avatarStr = null;
		// If no photo is stored, the URI is null and ImageLoader shows the empty-photo drawable
		// instead.
		SharedPreferences sf = getSharedPreferences("user_info", MODE_PRIVATE);
		avatarStr = sf.getString("teacher_photo", null);
		ImageLoader.getInstance().displayImage(
				avatarStr,
				ivAvatar,
				new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.photo_loading)
						.showImageForEmptyUri(
								R.drawable.headphoto_empty_photo)
						.cacheInMemory(true).cacheOnDisc(true).build());
		// Without VIDEOID no request is sent, so the screen keeps its placeholders and a count of
		// "0".
		mVideoId = getIntent().getStringExtra("VIDEOID");
		if (mVideoId != null) {
			fillData(mVideoId);
			fillDiscussData(mVideoId, PAGE_ITEM_NUM, null);
		}
	}

	private void findView() {
		// The content view is set here, so findView must run before any other view lookup, as
		// onCreate does.
		setContentView(R.layout.activity_vod_detail);
		tit_back = (Button) findViewById(R.id.backlog_tit_back);
		tit_txt = (TextView) findViewById(R.id.backlog_tit_txt);
		ivVideoCover = (ImageView) findViewById(R.id.ivVideoCover);
		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		ivMoreDiscuss = (ImageView) findViewById(R.id.ivMoreDiscuss);
		tvDiscussNum = (TextView) findViewById(R.id.tvDiscussNum);
		tvVideoTitle = (TextView) findViewById(R.id.tvVideoTitle);
		tvAuthor = (TextView) findViewById(R.id.tvAuthor);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvBrowseCount = (TextView) findViewById(R.id.tvBrowseCount);
		etMsgDiscuss = (EditText) findViewById(R.id.etMsgDiscuss);
		btnSendDiscuss = (TextView) findViewById(R.id.btnSendDiscuss);
		prlvShowDiscuss = (PullToRefreshListView) findViewById(R.id.prlvShowDiscuss);
		empty_data = (TextView) findViewById(R.id.empty_data);
		rlVideoInfo = (RelativeLayout) findViewById(R.id.rl11);
		vTopLine = findViewById(R.id.vTopLine);
		vBottomLine = findViewById(R.id.vBottomLine);

		tit_txt.setText(getResources().getString(R.string.video_on_demand));
		tit_back.setOnClickListener(this);
		ivVideoCover.setOnClickListener(this);
		btnSendDiscuss.setOnClickListener(this);
		ivMoreDiscuss.setOnClickListener(this);
		prlvShowDiscuss.setOnRefreshListener(this);

		// Placeholder until a comment response supplies COUNT.
		tvDiscussNum.setText("0");
	}

	private void fillData(String videoId) {
		RequestParams params = new RequestParams();
		// This params object is reused for the browse-count request below, so both requests send
		// only VideoId.
		params.put("VideoId", videoId);
		Client.post("findKindVideoMessage", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					// Only status 1 is handled; any other value leaves the fields as they were,
					// and no bind is posted.
					if (response.getInt("m_istatus") == 1) {
						JSONObject obj = response.getJSONObject("m_object");
						mVideoUrl = obj.getString("VIDEOURL"); // 视频地址
						mVideoTitle = obj.getString("VIDEOTITILE");// 视频标题
						mPhotoUrl = obj.getString("PHOTOURL");// 缩略图地址
						mVideoContent = obj.getString("VIDEOCONTENT");// 视频描述
						// These three fields are optional as a group. If any one is missing, all
						// three reset to "", "" and "0", even if an earlier one was already read.
						try {
							mVideoAuthor = obj.getString("VIDEOUSER");
							mVideoDate = obj.getString("VIDEODATE");// date
							mVideoBrowseCount = obj.getString("BNUMBER");// 播放次数
						} catch (Exception e) {
							mVideoAuthor = "";
							mVideoDate = "";
							mVideoBrowseCount = "0";
						}

						// View.post runs bindView on the UI thread after all fields are assigned.
						tvVideoTitle.post(new Runnable() {
							@Override
							public void run() {
								bindView();
							}
						});

					}
				} catch (Exception e) {
					// A missing required key throws before the bind is posted; clearing all four
					// keeps bindView's null guard from accepting a half-filled set.
					mVideoUrl = null;
					mVideoTitle = null;
					mPhotoUrl = null;
					mVideoContent = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				FailureHandle.failureHandle(statusCode, headers, responseBody,
						error, VODDetail.this);
			}

		});

		// Reports a view of this video, using the same VideoId-only params.
		Client.post("videoBrowseAdd", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					response.getInt("m_istatus");
				} catch (JSONException e) {
				}
			}
		});
	}

	private void bindView() {
		if (mVideoUrl == null || mVideoTitle == null || mPhotoUrl == null
				|| mVideoContent == null)
			return;
		tvVideoTitle.setText(mVideoTitle);
		tvAuthor.setText(mVideoAuthor);
		tvDate.setText(mVideoDate);
		tvBrowseCount.setText(mVideoBrowseCount);
		ImageLoader.getInstance().displayImage(
				mPhotoUrl,
				ivVideoCover,
				new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.photo_loading)
						.showImageForEmptyUri(R.drawable.photo_error)
						.cacheInMemory(true).cacheOnDisc(true).build());
	}

	/**
	 * commentsDate null means a first-page load that replaces the list; a non-null date asks for
	 * the page after that comment and appends it.
	 */
	private void fillDiscussData(String videoId, String pageNum,
			final String commentsDate) {
		RequestParams params = new RequestParams();
		// The kindergarten id comes from the stored user info; if it is absent, null is put.
		params.put("KindId", getSharedPreferences("user_info",
				MODE_PRIVATE).getString("kindgarten_id",
				null));
		params.put("VideoId", videoId);
		if (commentsDate != null)
			params.put("CommentsDate", commentsDate);
		params.put("PageNum", pageNum);
		Client.get("findVideoCommentsList", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					if (response.getInt("m_istatus") != 1)
						return;
					// The list is cleared only after the status check, so a failed reload keeps
					// the old rows visible.
					if (commentsDate == null) {
						mDiscussDataList.clear();
					}
					JSONObject m_object = response.getJSONObject("m_object");
					// COUNT is written to the label as is, or as "0" when it is zero or negative.
					mDiscussNum = m_object.getInt("COUNT");
					tvDiscussNum.post(new Runnable() {
						@Override
						public void run() {
							if (mDiscussNum > 0)
								tvDiscussNum.setText(String.valueOf(mDiscussNum));
							else
								tvDiscussNum.setText("0");
						}
					});

					JSONArray arr = m_object.getJSONArray("DATA");
					// Each DATA entry is copied into a map with the five keys getView reads back.
					// If an entry lacks a key, the catch below still notifies, so the rows added
					// before it stay shown.
					for (int i = 0; i < arr.length(); i++) {
						Map<String, Object> tMap = new HashMap<String, Object>();
						JSONObject obj = arr.getJSONObject(i);
						tMap.put("ACCOUNTID", obj.getString("ACCOUNTID"));
						tMap.put("COMMENTSDATE",
								obj.getString("COMMENTSDATE"));
						tMap.put("CONTENT", obj.getString("CONTENT"));
						tMap.put("ACCOUNTNAME",
								obj.getString("ACCOUNTNAME"));
						tMap.put("HEADPHOTO", obj.getString("HEADPHOTO"));
						mDiscussDataList.add(tMap);
					}
					// Calls MAdapter's override, which also shows or hides the empty-data label.
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				FailureHandle.failureHandle(statusCode, headers, responseBody,
						error, VODDetail.this);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, ending the pull spinner for the initial load as
				// well as for user pulls.
				prlvShowDiscuss.onRefreshComplete();
			}
		});
	}

	private void sendDiscuss(String videoId, String content) {
		RequestParams params = new RequestParams();
		// The poster's id is taken from the stored teacher_id.
		params.put("UserId", getSharedPreferences("user_info",
				MODE_PRIVATE).getString("teacher_id", null));
		params.put("VideoId", videoId);
		params.put("Content", content);
		Client.post("kindVideoCommentsAdd", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					// On a non-1 status the typed text is kept; only a successful post clears it.
					if (response.getInt("m_istatus") != 1)
						return;
					etMsgDiscuss.setText("");
					// Reloading the first page brings in the new comment and refreshes COUNT.
					if (mVideoId != null)
						fillDiscussData(mVideoId, PAGE_ITEM_NUM, null);
					Toast.makeText(
							VODDetail.this,
							getResources()
									.getString(
											R.string.comments_success),
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				FailureHandle.failureHandle(statusCode, headers, responseBody,
						error, getResources()
								.getString(
										R.string.comments_fail),
						VODDetail.this);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Re-enables the send button after any outcome, matching the disable in onClick.
				btnSendDiscuss.setEnabled(true);
			}
		});
	}

	/**
	 * 显示/隐藏"暂无数据"给出用户提示
	 * 
	 * @param isShow
	 *            true : 显示 false : 隐藏
	 */
	private void ShowEmptyDataView(boolean isShow) {
		// 是否显示"暂无数据"
		if (isShow) {
			empty_data.setVisibility(View.VISIBLE);
		} else {
			empty_data.setVisibility(View.GONE);
		}
	}

	/**
	 * Expanded header state: video info and cover shown, the triangle icon set, and the bottom
	 * divider used instead of the top one. goneView is the exact inverse.
	 */
	private void showView() {
		rlVideoInfo.setVisibility(View.VISIBLE);
		ivVideoCover.setVisibility(View.VISIBLE);
		ivMoreDiscuss.setImageResource(R.drawable.triangle);
		vBottomLine.setVisibility(View.VISIBLE);
		vTopLine.setVisibility(View.GONE);
	}

	private void goneView() {
		rlVideoInfo.setVisibility(View.GONE);
		ivVideoCover.setVisibility(View.GONE);
		ivMoreDiscuss.setImageResource(R.drawable.inverted_triangle);
		vBottomLine.setVisibility(View.GONE);
		vTopLine.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlog_tit_back:
			VODDetail.this.finish();
			break;
		// Before fillData succeeds, mVideoUrl is still null and is passed to the player as is.
		case R.id.ivVideoCover:
			Intent intent = new Intent(VODDetail.this,
					PlayVideoActivity.class);
			intent.putExtra("video_path", mVideoUrl);
			startActivity(intent);
			break;
		case R.id.ivMoreDiscuss:
			// Cover visibility serves as the header's state flag for this toggle.
			if (ivVideoCover.getVisibility() != View.VISIBLE)
				showView();
			else
				goneView();
			break;
		case R.id.btnSendDiscuss:
			String cont = etMsgDiscuss.getText().toString();
			// Only length is checked, so whitespace-only text is still sent.
			if (mVideoId == null || cont == null || cont.length() <= 0) {
				Toast.makeText(this,
						getResources().getString(R.string.input_comments),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Disabled before the request so repeated taps cannot post twice; onFinish in
			// sendDiscuss turns it back on.
			btnSendDiscuss.setEnabled(false);
			sendDiscuss(mVideoId, cont);
			// Hides the keyboard that was opened for the comment field.
			imm.hideSoftInputFromWindow(etMsgDiscuss.getWindowToken(), 0);
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (mVideoId != null) {
			fillDiscussData(mVideoId, PAGE_ITEM_NUM, null);
		} else {
			// No request is started here, so no onFinish would stop the spinner; it is ended
			// directly.
			prlvShowDiscuss.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (mVideoId != null) {
			String time = null;
			// Cursor for the next page is the date of the last loaded comment. With an empty list
			// it stays null, and the pull-up becomes a first-page reload that clears the list.
			if (mDiscussDataList.size() > 0) {
				time = (String) mDiscussDataList.get(mDiscussDataList.size() - 1)
						.get("COMMENTSDATE");
			}
			fillDiscussData(mVideoId, PAGE_ITEM_NUM, time);
		} else {
			prlvShowDiscuss.onRefreshComplete();
		}
	}

	/**
	 * Cached in each row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView ivPicture;
		TextView tvUserName;
		TextView tvContent;
		TextView tvTime;
	}

	/**
	 * dataList is the activity's mDiscussDataList itself, so rows added in fillDiscussData appear
	 * after notifyDataSetChanged.
	 */
	private class MAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;
		private List<Map<String, Object>> dataList;

		public MAdapter(Context context, List<Map<String, Object>> src) {
			mContext = context;
			dataList = src;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder = null;
			// A row is inflated only when the list offers no recycled view; otherwise its holder
			// is read back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_voddetail_discuss, null);
				viewHolder.ivPicture = (ImageView) convertView
						.findViewById(R.id.ivPicture);
				viewHolder.tvUserName = (TextView) convertView
						.findViewById(R.id.tvUserName);
				viewHolder.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			viewHolder.tvUserName.setText((String) getItem(position)
					.get("ACCOUNTNAME"));
			viewHolder.tvContent.setText((String) getItem(position).get(
					"CONTENT"));
			viewHolder.tvTime.setText((String) getItem(position).get(
					"COMMENTSDATE"));
			// A null or empty HEADPHOTO shows the error drawable.
			ImageLoader.getInstance().displayImage(
					(String) getItem(position).get("HEADPHOTO"),
					viewHolder.ivPicture,
					new DisplayImageOptions.Builder()
							.showStubImage(R.drawable.photo_loading)
							.showImageForEmptyUri(R.drawable.photo_error)
							.cacheInMemory(true).cacheOnDisc(true).build());
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// The empty-data label is shown exactly when the list has no rows, including after a
			// failed first load.
			ShowEmptyDataView(getCount() > 0 ? false : true);
		}
	}
}
