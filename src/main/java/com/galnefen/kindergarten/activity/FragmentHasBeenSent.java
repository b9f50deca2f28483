/*
 * Lists the notifications the current teacher has sent, read newest first from the local
 * notifysasbeensent table, with per-row check boxes, a select-all toggle and a confirmed bulk
 * delete. The adapter keeps the selection as a map keyed by row _id. Every change to the list or
 * the selection goes through updateStateView, which refreshes the count label and the empty-data
 * view. Views are looked up in onCreateView, and onActivityCreated then opens the database helper,
 * loads the list and attaches the adapter, so getList cannot run before it. Deleting removes the
 * chosen rows from memory first, then from the database by the same ids.
 */
package com.galnefen.kindergarten.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.Notification;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.common.db.ORMDBOpenHelper;
import com.galnefen.kindergarten.view.AlertDialogC;
import com.galnefen.pulltorefresh.library.PullToRefreshBase;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FragmentHasBeenSent extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private TextView tvShowCountInfo;
	private PullToRefreshListView prListView;
	// 数据源
	private ORMDBOpenHelper dbHelper;
	private SQLiteDatabase db;
	private ArrayList<Notification> dataList;
	private MAdapter adapter;
	private Button btnCounterSelect;
	private Button btnDelete;
	private TextView tvEmptyData;

	private Handler mInternalHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_hasbeensent, container, false);
		findView(v);
		return v;
	}

	private void findView(View v) {
		tvShowCountInfo = (TextView) v.findViewById(R.id.tvShowCountInfo);
		btnCounterSelect = (Button) v.findViewById(R.id.btnCounterSelect);
		btnDelete = (Button) v.findViewById(R.id.btnDelete);
		tvEmptyData = (TextView) v.findViewById(R.id.tvEmptyData);
		prListView = (PullToRefreshListView) v.findViewById(R.id.activity_systemnotify_lv);
		btnCounterSelect.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dbHelper = new ORMDBOpenHelper(getActivity());
		dataList = getList();
		// The adapter constructor already calls updateStateView, which needs tvShowCountInfo and
		// tvEmptyData from findView.
		adapter = new MAdapter(getActivity(), dataList, tvShowCountInfo);
		prListView.setAdapter(adapter);
		prListView.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCounterSelect:
			adapter.chooseAllItem();
			break;
		case R.id.btnDelete:
			// The confirmation dialog opens only when at least one row is selected; confirming
			// deletes, and cancel does nothing.
			if (adapter.chooseId.size() > 0) {
				final AlertDialogC dialog = new AlertDialogC(getActivity());
				dialog.setTitle("提示");
				dialog.setMessage("确定要删除选中的已发通知吗？ ");
				dialog.setYesOnclick(new AlertDialogC.YesOnclick() {
					@Override
					public void onClick(View v, int id) {
						adapter.deleteChooseItem();
					}
				});
				dialog.setCancelOnClick(new AlertDialogC.CancelOnClick() {
					@Override
					public void onClick(View v) {

					}
				});
				dialog.show();
			} else {
				ShowToast.showToast(getActivity(), "没有选中的项。", Toast.LENGTH_SHORT);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Posting defers the reload to a later message on the handler's looper, so
		// onRefreshComplete runs after the refresh callback has returned.
		mInternalHandler.post(new Runnable() {

			@Override
			public void run() {
				// A reload replaces the list and, through setDataSrc, clears any selection, since
				// the chosen ids may no longer be shown.
				dataList = getList();
				adapter.setDataSrc(dataList);
				prListView.onRefreshComplete();
			}
		});
	}

	private void showEmptyDataView(boolean isShow) {
		if (isShow) {
			tvEmptyData.setVisibility(View.VISIBLE);
		} else {
			tvEmptyData.setVisibility(View.GONE);
		}
	}

	/**
	 * Rows are filtered by the teacher_id stored in "user_info" and ordered by _id descending, so
	 * the newest sent item comes first; every row's sender is the stored nickname, not a table
	 * column.
	 */
	public ArrayList<Notification> getList() {
		ArrayList<Notification> list = new ArrayList<>();
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from notifysasbeensent where userid=? order by _id desc;", new String[] { String.valueOf(getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("teacher_id", null)) });
		while (cursor.moveToNext()) {
			Notification notification = new Notification();
			notification.setIid(cursor.getInt(cursor.getColumnIndex("_id")));
			notification.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			notification.setMessage(cursor.getString(cursor.getColumnIndex("message")));
			notification.setMtime(cursor.getString(cursor.getColumnIndex("mtime")));
			notification.setUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
			notification.setSender(getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("teacher_nick_name", null));
			list.add(notification);
		}
		// The database, cursor and helper are closed on each call, so every load opens a fresh
		// connection.
		db.close();
		cursor.close();
		dbHelper.close();
		return list;
	}

	/**
	 * Nothing runs for an empty map. For two selected ids the loop builds "?,?," and the trailing
	 * comma is cut to give "?,?", while in receives both ids before the teacher id.
	 */
	public void deleteMore(Map<Integer, Integer> map) {
		if (!map.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			Set<Integer> key = map.keySet();
			// the ids, followed by the user id as the last bind argument
			Object[] in = new Object[map.size() + 1];
			int i = 0;
			for (Integer s : key) {
				sb.append('?').append(',');
				in[i] = map.get(s);
				i++;
			}
			in[i] = String.valueOf(getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("teacher_id", null));
			sb.deleteCharAt(sb.length() - 1);
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			database.execSQL("delete from notifysasbeensent where _id in(" + sb.toString() + ") and userid=?", in);
			database.close();
			dbHelper.close();
		}
	}

	private class MAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Notification> srcList;
		private TextView stateView;
		private LayoutInflater mInflater;
		/**
		 * Used as a set: each selected _id maps to itself, and a non-null get means the row is
		 * checked.
		 */
		public Map<Integer, Integer> chooseId;

		public MAdapter(Context context, ArrayList<Notification> srcList, TextView stateView) {
			this.context = context;
			this.srcList = srcList;
			this.stateView = stateView;
			chooseId = new HashMap<Integer, Integer>();
			updateStateView();
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return srcList != null ? srcList.size() : 0;
		}

		@Override
		public Notification getItem(int position) {
			return srcList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip the
			// lookups and only rebind the data below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_notify, null);
				holder = new ViewHolder();
				holder.bt = (ImageView) convertView.findViewById(R.id.activity_systemnotify_ib);
				holder.bt.setVisibility(View.VISIBLE);
				holder.title = (TextView) convertView.findViewById(R.id.activity_systemnotify_listview_adapter_title);
				holder.message = (TextView) convertView.findViewById(R.id.activity_systemnotify_listview_adapter_message);
				holder.re = (RelativeLayout) convertView.findViewById(R.id.activity_systemnotify_re);
				holder.rebtn = (RelativeLayout) convertView.findViewById(R.id.activity_systemnotify_listview_adapter_re);
				holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
				holder.typeiv = (ImageView) convertView.findViewById(R.id.activity_systenmotify_type_id);
				holder.typeiv.setImageResource(R.drawable.openedenvelope);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setBackgroundColor(0);
			final Notification notifi = getItem(position);
			holder.message.setText(notifi.getMessage());
			holder.title.setText(notifi.getTitle());

			String date = "";
			try {
				// The stored time is parsed with a date-only pattern and reformatted, so any
				// trailing time text is dropped; if parsing fails the label stays empty.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				date = sdf.format(sdf.parse(notifi.getMtime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.timeView.setText(date);
			holder.title.setTextColor(context.getResources().getColor(R.color.c6F5B4A));
			holder.message.setTextColor(context.getResources().getColor(R.color.c8F806F));
			holder.timeView.setTextColor(context.getResources().getColor(R.color.c8F806F));

			final int selectId = notifi.getIid();
			// The check box drawable is set from the selection map on every call, because a
			// recycled row may still show another position's state.
			if (chooseId.get(selectId) != null) {
				holder.bt.setBackgroundResource(R.drawable.checkbox_selected);
			} else {
				holder.bt.setBackgroundResource(R.drawable.checkbox_unselect);
			}
			// Tapping the check box area toggles this row's id in the selection, then redraws the
			// list and the count label.
			holder.rebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int selId = notifi.getIid();
					if (chooseId.get(selId) != null) {
						chooseId.remove(selId);
					} else {
						chooseId.put(selId, selId);
					}
					updateStateView();
					notifyDataSetChanged();
				}
			});
			// The detail screen gets the whole list and this row's position, so it can show the
			// tapped item among the others.
			holder.re.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SystemNoticeDetailActivity.class);
					intent.putExtra("notification", srcList);
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			});
			return convertView;
		}

		public void setDataSrc(ArrayList<Notification> srcList) {
			// Null input is ignored and leaves the current list and selection in place.
			if (srcList != null) {
				this.srcList = srcList;
				chooseId.clear();
				updateStateView();
				notifyDataSetInvalidated();
			}
		}

		private void updateStateView() {
			if (stateView != null) {
				stateView.setText("共" + getCount() + "条，已选择" + chooseId.size() + "条。");
			}
			if (getCount() > 0) {
				showEmptyDataView(false);
			} else {
				showEmptyDataView(true);
			}
		}

		// 删除所有的选择项
		void deleteChooseItem() {
			// The iterator's remove avoids a concurrent modification while filtering; deleteMore
			// must run before chooseId is cleared, because it reads the ids from that map.
			for (Iterator<Notification> iterator = srcList.iterator(); iterator.hasNext();) {
				Notification notify = iterator.next();
				if (chooseId.containsKey(notify.getIid())) {
					iterator.remove();
				}
			}
			deleteMore(chooseId);
			chooseId.clear();
			updateStateView();
			notifyDataSetChanged();
		}

		// 全选 || 不全选
		void chooseAllItem() {
			// Clears when everything is already selected and otherwise selects every row: with
			// three rows and one chosen it selects all three, with three of three chosen it
			// clears, and an empty list just clears.
			if (chooseId.size() >= srcList.size()) {
				chooseId.clear();
			} else {
				chooseId.clear();
				for (Notification n : srcList) {
					chooseId.put(n.getIid(), n.getIid());
				}
			}
			updateStateView();
			notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		TextView title;
		TextView message;
		RelativeLayout rebtn;
		ImageView bt;
		TextView timeView;
		ImageView typeiv;
		RelativeLayout re;
	}
}
