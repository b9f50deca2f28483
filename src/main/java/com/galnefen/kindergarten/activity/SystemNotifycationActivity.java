/*
 * Lists notifications stored in the local database in a pull-to-refresh list, ten per load, with
 * bottom buttons for selection and deletion. Pull-down and resume reload from the start. Pull-up
 * appends the next batch and sets the footer text by comparing the list size with the DAO's total
 * count. Every reload goes through refresh, which posts a message code to the main-thread handler,
 * and the handler reads the DAO. Deleting asks for confirmation, passes the adapter's selected map
 * to the DAO and reloads.
 */
package com.galnefen.kindergarten.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.adapter.SystemNotifyListViewAdapter;
import com.galnefen.kindergarten.common.dao.NotificationDao;
import com.galnefen.kindergarten.view.PopupWindowUtil;
import com.galnefen.pulltorefresh.library.PullToRefreshBase;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;

//显示通知列表，通过一个listview来实现。
public class SystemNotifycationActivity extends ActivityBase implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView pulllistview;
	private View v;
	private LinearLayout notificationListView;
	private TextView notification_empty_data;
	public Button allselect;
	public Button counterselect;
	public Button tab;
	public Button delete;
	private Button titBack;
	private TextView titTxt;
	SystemNotifyListViewAdapter listviewAdapter;
	private AsyncHttpClient client;
	// 下方的区域
	private TextView showinfo; // 显示多少信息被选中
	View notifyBottom; // 显示底部菜单
	private View view_footer;
	private ProgressBar foot_progress;
	private TextView foot_more;
	/**
	 * Batch size for every DAO read. count tracks how far loading has advanced and grows by page
	 * on each pull-up: 0, 10, 20.
	 */
	private int page = 10;
	private int count = 0;
	/**
	 * Stored notification count from the DAO, compared with the adapter's list size to decide
	 * whether more remain; it is read only in initData and on code 1.
	 */
	private long total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.systemnotify);
		pulllistview = (PullToRefreshListView) findViewById(R.id.activity_systemnotify_lv);
		notificationListView = (LinearLayout) findViewById(R.id.notification_listview);
		notification_empty_data = (TextView) findViewById(R.id.notification_empty_data);
		v = findViewById(R.id.activity_systemnotify_linear);
		titBack = (Button) findViewById(R.id.backlog_tit_back);
		titTxt = (TextView) findViewById(R.id.backlog_tit_txt);
		titTxt.setText("通知");
		titBack.setOnClickListener(this);
		showinfo = (TextView) findViewById(R.id.activity_systemnotify_bottom_showinfo);
		// notifyBottom must be found before init, because init looks up the bottom buttons inside
		// it.
		notifyBottom = findViewById(R.id.activity_systemnotify_bottom_ly);
		client = new AsyncHttpClient();
		// init must run before initData, because initData hands tab to the adapter constructor.
		init();
		initData();
	}

	private void showEmptyStatus() {
		notificationListView.setBackgroundColor(getResources().getColor(
				R.color.hylein));
		notification_empty_data.setVisibility(View.VISIBLE);
	}

	private void showNotEmptyStatus() {
		notificationListView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.check_work_bg));
		notification_empty_data.setVisibility(View.GONE);
	}

	// 从本地数据库读取数据，填充listview
	public void initData() {
		view_footer = this.getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		foot_more = (TextView) view_footer
				.findViewById(R.id.listview_foot_more);
		foot_more.setTextColor(getResources().getColor(R.color.loadingTxtColor));
		foot_progress = (ProgressBar) view_footer
				.findViewById(R.id.listview_foot_progress);
		// The first batch is read with count 0 and page 10.
		listviewAdapter = new SystemNotifyListViewAdapter(this,
				NotificationDao.init(this).getList(count, page), showinfo, tab);

		pulllistview.getRefreshableView().addFooterView(view_footer);
		pulllistview.setAdapter(listviewAdapter);
		listviewAdapter.updateShowInfoNumber(1);
		total = NotificationDao.init(this).getCount();
		// With 8 stored rows and page 10 everything is already shown, so the footer's progress bar
		// is hidden and the done text is set.
		if (total <= page) {
			foot_progress.setVisibility(View.GONE);
			foot_more.setText("已加载完毕");
		}
		pulllistview.setOnRefreshListener(this);
	}

	/**
	 * The thread only posts the code. The DAO work happens in the handler on the main thread, and
	 * every code ends with onRefreshComplete to close the pull indicator.
	 */
	private void refresh(final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = type;
				handler.sendMessage(msg);
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			NotificationDao nodao = NotificationDao
					.init(SystemNotifycationActivity.this);
			switch (msg.what) {
			// Code 1 resets count, replaces the adapter data with the first batch, and picks the
			// empty or non-empty background from total.
			case 1:
				count = 0;

				listviewAdapter.refresh(nodao.getList(count, page));
				total = nodao.getCount();
				if (total == 0) {
					showEmptyStatus();
				} else {
					showNotEmptyStatus();
				}
				break;
			// Code 2 advances count by page and appends that batch. With total 25, the first
			// pull-up reaches 20 rows and shows the more text, and the second reaches 25 and shows
			// the done text.
			case 2:
				count = count + page;
				listviewAdapter.addListData(nodao.getList(count, page));
				if (listviewAdapter.getListSize() == total) {
					foot_more.setText("已加载完毕");
				} else {
					foot_more.setText("更多");
				}
				foot_progress.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			pulllistview.onRefreshComplete();
		}
	};

	private void init() {

		allselect = (Button) notifyBottom
				.findViewById(R.id.activity_systemnotify_bottom_allselect);
		counterselect = (Button) notifyBottom
				.findViewById(R.id.activity_systemnotify_bottom_counterselect);
		tab = (Button) notifyBottom
				.findViewById(R.id.activity_systemnotify_bottom_tab);
		delete = (Button) notifyBottom
				.findViewById(R.id.activity_systemnotify_bottom_delete);
		allselect.setOnClickListener(this);
		counterselect.setOnClickListener(this);
		counterselect.setOnClickListener(this);
		tab.setOnClickListener(this);
		delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Buttons map to adapter codes: tab to 1, select-all to 2 and counter-select to 3; code 4
		// is sent after a delete.
		if (v == tab) {
			listviewAdapter.bottomOnClick(1);

		} else if (v == allselect) {
			listviewAdapter.bottomOnClick(2);

		} else if (v == counterselect) {
			listviewAdapter.bottomOnClick(3);

		} else if (v == delete) {
			// With nothing selected no dialog opens, only a toast.
			if (listviewAdapter.sevemap.isEmpty()) {
				Toast.makeText(this, "没有选中的项", Toast.LENGTH_SHORT).show();
			} else {
				final AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("你确定删除已选中的" + listviewAdapter.selectsize + "条信息吗？");
				// The positive button closes the dialog and clears the selection without touching
				// the database.
				ab.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 清除选中的所有内容并刷新listview
						listviewAdapter.sevemap.clear();
						listviewAdapter.notifyDataSetChanged();
					}

				});
				// The negative button deletes the selected rows, passes code 4 to the adapter,
				// then reloads from the first batch.
				ab.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 删除数据库记录
						NotificationDao.init(SystemNotifycationActivity.this)
								.deleteMore(listviewAdapter.sevemap);
						listviewAdapter.bottomOnClick(4);
						dialog.cancel();
						refresh(1);
					}
				});
				ab.create().show();
			}
		} else if (v == titBack) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PopupWindowUtil.closePopupWindow();
	}

	@Override
	protected void onResume() {
		// Each resume reloads the first batch through refresh(1), which returns count to 0 and
		// reads total again.
		NotificationManager systemService = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		if (listviewAdapter != null) {
			refresh(1);
		}
		super.onResume();
	}


	@Override
	public void onBackPressed() {
		// When a teacher id is stored in "user_info", back opens MainActivity and closes this
		// screen instead of the default back behaviour.
		SharedPreferences shared = getSharedPreferences("user_info", MODE_PRIVATE);
		String personId = shared.getString("teacher_id", null);
		if (personId != null) {
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh(2);
	}
}
