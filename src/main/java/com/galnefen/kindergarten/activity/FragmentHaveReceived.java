/*
 * Shows received notifications from a local database in a pull-to-refresh list, and fills that
 * database from a server. A pull-down sends message 1 to the handler, which resets offset and asks
 * the server for new messages; these are stored and the first local page is reloaded into the
 * adapter. A pull-up sends message 2, which reads the next local page. If that page is empty, it
 * asks the server for older messages before the last shown time, stores them on a worker thread
 * and sends message 2 again until the server returns none, when message 3 stops the refresh. The
 * bottom buttons pass selection, marking and deletion to the adapter, and deletion is confirmed in
 * a dialog.
 */
package com.galnefen.kindergarten.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.adapter.SystemNotifyListViewAdapter;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.Const;
import com.galnefen.kindergarten.common.bean.Notification;
import com.galnefen.kindergarten.common.dao.NotificationDao;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.common.utils.AndroidUtils;
import com.galnefen.kindergarten.view.PopupWindowUtil;
import com.galnefen.pulltorefresh.library.PullToRefreshBase;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHaveReceived extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Page size for local reads, also sent to the server as PageNum for older messages.
	 */
	private final int PAGE_ITEM_NUM = 20;
	private SystemNotifyListViewAdapter listviewAdapter;
	private PullToRefreshListView pulllistview;
	/**
	 * Static, so every instance shares it: addSelf raises it and message 1 sets it back to zero.
	 * Message 2 adds it to the adapter's row count to find where the next local page starts.
	 */
	private static int offset = 0;
	/**
	 * Start row of the last local page read by message 2.
	 */
	private int count = 0;
	private long total;
	private TextView tvEmptyData;
	private Button btnDelete, btnMarked, btnCounterSelect;
	private TextView tvShowCountInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_havereceived, container,
				false);
		findView(v);
		return v;
	}

	/**
	 * Built with no looper argument, so messages run on the thread that constructs the fragment,
	 * and adapter and view changes happen there; 1 fetches new messages, 2 loads an older page, 3
	 * ends the refresh, and any other value is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			NotificationDao nodao = NotificationDao.init(getActivity());
			switch (msg.what) {
			case 1:

				// After a reset, later pull-ups count only the rows the adapter holds.
				offset = 0;
				newestData();
				break;
			case 2:
				// Example: with 20 rows shown and offset 2, the read starts at row 22 and takes up
				// to 20 rows.
				count = listviewAdapter.getCount() + offset;
				List<Notification> list = nodao.getList(count, PAGE_ITEM_NUM);
				listviewAdapter.addListData(list);
				// Nothing more is stored locally, so older rows must come from the server.
				if (list.size() <= 0) {
					String time = null;
					// The last shown row's time is the cutoff for older messages; with no rows,
					// the current time is formatted to the same pattern instead.
					if (listviewAdapter.getCount() > 0) {
						Notification notify = (Notification) listviewAdapter
								.getItem(listviewAdapter.getCount() - 1);
						time = notify.getMtime();
					} else {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date date = new Date(System.currentTimeMillis());
						time = formatter.format(date);
					}
					historyData(time, String.valueOf(PAGE_ITEM_NUM));
				} else {
					// The local page was enough, so the spinner stops here and no server call is
					// made.
					pulllistview.onRefreshComplete();
					if (listviewAdapter.getCount() > 0) {
						showNotEmptyStatus();
					} else {
						showEmptyStatus();
					}
				}
				break;
			case 3:
				// Reached when the older-message fetch ends with no rows, a bad status, a parse
				// error or a network failure.
				pulllistview.onRefreshComplete();
				if (listviewAdapter.getCount() > 0) {
					showNotEmptyStatus();
				} else {
					showEmptyStatus();
				}
				break;
			}

		}

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts with the first local page, then refresh(1) fetches new messages from the server.
		listviewAdapter = new SystemNotifyListViewAdapter(getActivity(),
				NotificationDao.init(getActivity()).getList(0, PAGE_ITEM_NUM),
				tvShowCountInfo, btnMarked);
		pulllistview.setAdapter(listviewAdapter);
		listviewAdapter.updateShowInfoNumber(1);
		refresh(1);
		total = NotificationDao.init(this.getActivity()).getCount();
		pulllistview.setOnRefreshListener(this);
	}

	private void findView(View v) {
		tvShowCountInfo = (TextView) v.findViewById(R.id.tvShowCountInfo);
		btnCounterSelect = (Button) v.findViewById(R.id.btnCounterSelect);
		btnMarked = (Button) v.findViewById(R.id.btnMarked);
		btnDelete = (Button) v.findViewById(R.id.btnDelete);
		tvEmptyData = (TextView) v.findViewById(R.id.tvEmptyData);
		pulllistview = (PullToRefreshListView) v
				.findViewById(R.id.activity_systemnotify_lv);
		btnCounterSelect.setOnClickListener(this);
		btnMarked.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		// Each start builds a new adapter from the first local page, which drops older pages added
		// by pull-ups and any selection the old adapter held; on first start this replaces the
		// adapter made in onActivityCreated.
		listviewAdapter = new SystemNotifyListViewAdapter(getActivity(),
				NotificationDao.init(getActivity()).getList(0, PAGE_ITEM_NUM),
				tvShowCountInfo, btnMarked);
		pulllistview.setAdapter(listviewAdapter);
		listviewAdapter.notifyDataSetChanged();
		super.onStart();
	};

	@Override
	public void onResume() {
		// Clears the system notification with this id while the list is on screen.
		NotificationManager nm = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(Const.NOTICE_NOTIFICATION_ID);
		if (listviewAdapter != null)
			listviewAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PopupWindowUtil.closePopupWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMarked:
			listviewAdapter.bottomOnClick(1);
			break;
		case R.id.btnCounterSelect:
			listviewAdapter.bottomOnClick(2);
			break;
		case R.id.btnDelete:
			// sevemap holds the selected items, and its emptiness decides whether anything is
			// chosen.
			if (listviewAdapter.sevemap.isEmpty()) {
				Toast.makeText(getActivity(), "没有选中的项", Toast.LENGTH_SHORT)
						.show();
			} else {

				AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
				ab.setTitle("你确定删除已选中的"+ listviewAdapter.selectsize + "条信息吗？");
				// The positive button carries the cancel label and only clears the selection; the
				// negative button carries the confirm label and deletes.
				ab.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								listviewAdapter.sevemap.clear();
								listviewAdapter.notifyDataSetChanged();
							}
						});
				ab.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 将通知信息从数据库中删除
								NotificationDao.init(getActivity()).deleteMore(
										listviewAdapter.sevemap);
								// After the selected rows are deleted from the database, the
								// adapter is told through code 4, and refresh(1) resets offset and
								// reloads from the server.
								listviewAdapter.bottomOnClick(4);
								dialog.cancel();
								refresh(1);
							}
						});
				ab.create().show();
				
			}
			break;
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

	/**
	 * @param type
	 *            请求刷新的类型从上部请求新的数据还是底部请求老的数据
	 */
	// 加数据
	private void refresh(final int type) {
		// The message is posted from a new thread, but the handler runs it on its own looper, so
		// it runs after the current callback returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = type;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void showEmptyStatus() {
		tvEmptyData.setVisibility(View.VISIBLE);
	}

	private void showNotEmptyStatus() {
		tvEmptyData.setVisibility(View.GONE);
	}

	/**
	 * 从服务器加载增量数据
	 */
	private void newestData() {
		RequestParams params = new RequestParams();
		// Kindergarten and teacher ids come from the "user_info" preferences; each is null when
		// not stored.
		params.put("KindId", getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.getString("kindgarten_id", null));
		params.put("Receiver", getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE).getString("teacher_id", null));

		String devicenumber = AndroidUtils.getDeviceId(this.getActivity());
		params.put("DeviceCode", devicenumber);

		Client.fullUrlPost(Client.findPnNewMsgAndroid, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						super.onSuccess(arg0, arg1, arg2);

						JSONObject response;
						try {
							response = new JSONObject(new String(arg2));
							// Only status 1 changes anything; any other status or a parse error
							// leaves the list unchanged, and onFinish still stops the spinner.
							if (response.getInt("m_istatus") == 1) {

								JSONArray ja = response
										.getJSONArray("m_object");
								List<Notification> noList = new ArrayList<Notification>();

								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.getJSONObject(i);
									Notification no = new Notification();
									no.setNotifyId(jo.getString("MSGID"));
									no.setUserid(getActivity().getSharedPreferences(
											"user_info", Context.MODE_PRIVATE).getString(
											"teacher_id", null));
									no.setMessage(jo.getString("PNCONTENT"));
									no.setMtime(jo.getString("PNENTERDATE"));
									no.setSender(jo.getString("PNSENDER"));
									no.setTitle(jo.getString("PNTITLE"));
									// Type 0 marks rows from the new-message fetch; older rows get
									// type 1.
									no.setType(0);
									// Each PHOTOURL is followed by '#', so two photos a and b give
									// "a#b#"; with no photos the url is left unset.
									StringBuffer sb = new StringBuffer();
									JSONArray jsona = jo
											.getJSONArray("FILEURL");
									for (int j = 0; j < jsona.length(); j++) {
										JSONObject oj = jsona.getJSONObject(j);
										sb.append(oj.getString("PHOTOURL")
												+ "#");
									}
									if (sb.length() > 0) {
										no.setUrl("" + sb.toString());
									}
									noList.add(no);
									// Each row is stored as soon as it is parsed; the adapter is
									// then reloaded from the first local page, not from noList.
									NotificationDao.init(getActivity()).add(no);
								}
								NotificationDao nodao = NotificationDao
										.init(getActivity());
								List<Notification> list = nodao.getList(0,
										PAGE_ITEM_NUM);
								listviewAdapter.refresh(list);
							}
						} catch (Exception e) {
							e.printStackTrace();

						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						FailureHandle.failureHandle(arg0, arg1, arg2, arg3,
								getActivity());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success or failure, so the spinner always stops and the
						// empty-data text matches the adapter.
						pulllistview.onRefreshComplete();

						if (listviewAdapter.getCount() > 0) {
							showNotEmptyStatus();

						} else {
							showEmptyStatus();
						}
					}
				});
	}

	/**
	 * 从服务器加载指定数目的数据
	 * 
	 */
	private void historyData(final String date, final String pageNum) {
		RequestParams params = new RequestParams();
		params.put("KindId", getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.getString("kindgarten_id", null));
		params.put("Receiver", getActivity().getSharedPreferences("user_info",
				Context.MODE_PRIVATE).getString("teacher_id", null));
		// Date is the cutoff time found by message 2; PageNum is the page size as text.
		params.put("Date", date);
		params.put("PageNum", pageNum);

		Client.fullUrlPost(Client.findPnOldMsgList, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, final byte[] arg2) {
						super.onSuccess(arg0, arg1, arg2);
						// Parsing and database writes run on a separate thread, and their results
						// reach the list only through handler messages.
						new Thread() {
							@Override
							public void run() {
								JSONObject response;
								try {
									response = new JSONObject(
											new String(arg2));
									if (response.getInt("m_istatus") == 1) {

										JSONArray ja = response
												.getJSONArray("m_object");

										List<Notification> noList = new ArrayList<Notification>();
										for (int i = 0; i < ja.length(); i++) {
											JSONObject jo = ja.getJSONObject(i);

											Notification no = new Notification();
											no.setNotifyId(jo
													.getString("MSGID"));
											no.setMessage(jo
													.getString("PNCONTENT"));
											no.setMtime(jo
													.getString("PNENTERDATE"));
											no.setSender(jo
													.getString("PNSENDER"));
											no.setTitle(jo.getString("PNTITLE"));
											no.setType(1);
											StringBuffer sb = new StringBuffer();
											JSONArray jsona = jo
													.getJSONArray("FILEURL");
											for (int j = 0; j < jsona.length(); j++) {
												JSONObject oj = jsona
														.getJSONObject(j);
												sb.append(oj
														.getString("PHOTOURL")
														+ "#");
											}
											if (sb.length() > 0) {
												no.setUrl("" + sb.toString());
											}
											noList.add(no);
											NotificationDao.init(getActivity())
													.add(no);
										}

										// Any row triggers another local page read, which now
										// includes the stored rows; no rows ends loading.
										if (ja.length() > 0) {
											// Going back through message 2 rereads the local page,
											// which now includes these rows.
											refresh(2);
										} else {
											// Every path that ends the fetch sends message 3, so
											// the spinner is never left running.
											handler.sendEmptyMessage(3);
										}

									} else {
										handler.sendEmptyMessage(3);
									}

								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(3);
								}
							}
						}.start();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						FailureHandle.failureHandle(arg0, arg1, arg2, arg3,
								getActivity());
						handler.sendEmptyMessage(3);
					}

				});
	}

	/**
	 * Raising the shared offset moves the start of the next local page read one row further on.
	 */
	public static void addSelf() {
		offset++;
	}
}
