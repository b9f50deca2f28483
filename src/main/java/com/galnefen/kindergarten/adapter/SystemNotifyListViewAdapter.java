/*
 * Shows received notifications with a selection mark on each row, and keeps a summary line and an
 * action button in step with that selection. The adapter holds its own copy of the notification
 * list and the sevemap selection keyed by notification id. Every change, whether from a row tap, a
 * bottom button through bottomOnClick, refresh or addListData, ends with updateShowInfoNumber and
 * notifyDataSetChanged, so counts, button state and row icons are redrawn together. Opening a row
 * starts SystemNoticeDetailActivity and marks an unread notice read in the database and in memory.
 */
package com.galnefen.kindergarten.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.SystemNoticeDetailActivity;
import com.galnefen.kindergarten.common.bean.Notification;
import com.galnefen.kindergarten.common.dao.NotificationDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 收到的通知列表（notification 表）。点勾选区选中/取消一条，点其余部分打开详情并标为已读。
 * sevemap 存选中的通知，键和值都是通知的 _id；selectsize 为选中条数。
 */
public class SystemNotifyListViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Copied in the constructor and in refresh, so later changes to the caller's list do not show
	 * here, and removals in bottomOnClick leave the caller's list alone.
	 */
	private ArrayList<Notification> list;
	private TextView showinfo;
	private Button tab;
	/**
	 * Selection is tracked by id rather than position, so it survives removals that shift
	 * positions.
	 */
	public Map<String, String> sevemap = new HashMap<String, String>();
	public int selectsize;

	public SystemNotifyListViewAdapter(Context context, List<Notification> list, TextView showinfo, Button tab) {
		this.context = context;
		this.list = new ArrayList<Notification>(list);
		this.showinfo = showinfo;
		this.tab = tab;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getListSize() {
		return list.size();
	}

	public void refresh(List<Notification> data) {
		list = new ArrayList<Notification>(data);
		// A new list drops all old selections, so ids that are no longer shown are not counted as
		// selected.
		sevemap.clear();
		updateShowInfoNumber(1);
		notifyDataSetChanged();
	}

	public void addListData(List<Notification> data) {
		// Appends without clearing sevemap, so selections made before more rows load stay in
		// place.
		list.addAll(data);
		updateShowInfoNumber(1);
		notifyDataSetChanged();
	}

	/**
	 * 显示共几条、未读几条、已选几条；type 只为与调用处一致。
	 */
	public void updateShowInfoNumber(int type) {
		// Example: 10 notices, 3 of them with type 0, and 2 selected give "共10条，未读3条，已选择2条" with
		// the button enabled; with nothing selected the button is disabled.
		selectsize = sevemap.size();
		int unread = 0;
		for (Notification n : list) {
			if (n.getType() == 0) {
				unread++;
			}
		}
		showinfo.setText("共" + list.size() + "条，未读" + unread + "条，已选择" + selectsize + "条");
		tab.setEnabled(selectsize > 0);
	}

	/**
	 * 底部按钮：1 选中的标为已读，2 全选/全不选，3 反选，4 选中的已从数据库删除，从列表移除。
	 */
	public void bottomOnClick(int which) {
		switch (which) {
		case 1:
			// The database update runs first with the whole selection, then the same ids get type
			// 1 in memory so the envelope icons change without a reload.
			NotificationDao.init(context).updateTypeMore(sevemap, 1);
			for (Notification n : list) {
				if (sevemap.containsKey(n.getId())) {
					n.setType(1);
				}
			}
			sevemap.clear();
			break;
		case 2:
			// Works as a toggle: if every row is already selected it clears the selection,
			// otherwise it selects all. Example: with 5 rows and 2 selected, all 5 become
			// selected; pressing again clears them.
			if (sevemap.size() >= list.size()) {
				sevemap.clear();
			} else {
				for (Notification n : list) {
					sevemap.put(n.getId(), n.getId());
				}
			}
			break;
		case 3:
			for (Notification n : list) {
				// remove returns null only when the id was not selected, so each row flips its
				// state.
				if (sevemap.remove(n.getId()) == null) {
					sevemap.put(n.getId(), n.getId());
				}
			}
			break;
		case 4:
			// Removing through the iterator lets rows be dropped while walking the list without a
			// ConcurrentModificationException.
			for (Iterator<Notification> it = list.iterator(); it.hasNext();) {
				if (sevemap.containsKey(it.next().getId())) {
					it.remove();
				}
			}
			sevemap.clear();
			break;
		}
		updateShowInfoNumber(1);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_notify, null);
		}
		final Notification no = list.get(position);
		((TextView) convertView.findViewById(R.id.activity_systemnotify_listview_adapter_title)).setText(no.getTitle());
		((TextView) convertView.findViewById(R.id.activity_systemnotify_listview_adapter_message)).setText(no.getMessage());
		((TextView) convertView.findViewById(R.id.tvTime)).setText(no.getMtime());
		((ImageView) convertView.findViewById(R.id.activity_systenmotify_type_id))
				.setImageResource(no.getType() == 0 ? R.drawable.closedenvelope : R.drawable.openedenvelope);
		ImageView check = (ImageView) convertView.findViewById(R.id.activity_systemnotify_ib);
		// The mark is drawn from sevemap on each bind, so a recycled row shows the state of the
		// notice now at this position.
		check.setBackgroundResource(sevemap.containsKey(no.getId()) ? R.drawable.checkbox_selected : R.drawable.checkbox_unselect);
		// Listeners are set again on each bind so they capture this row's notice and position, not
		// those of the row's earlier use.
		convertView.findViewById(R.id.activity_systemnotify_listview_adapter_re).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sevemap.remove(no.getId()) == null) {
					sevemap.put(no.getId(), no.getId());
				}
				updateShowInfoNumber(1);
				notifyDataSetChanged();
			}
		});
		convertView.findViewById(R.id.activity_systemnotify_re).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SystemNoticeDetailActivity.class);
				// The detail screen gets a copy of the whole list plus the tapped position;
				// Notification is Serializable, which lets the list go into the Intent.
				intent.putExtra("notification", new ArrayList<Notification>(list));
				intent.putExtra("position", position);
				context.startActivity(intent);
				// Only an unread notice is written back; opening a notice that is already read
				// changes nothing.
				if (no.getType() == 0) {
					NotificationDao.init(context).updateTypeOne(no.getId());
					no.setType(1);
					updateShowInfoNumber(1);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}
}
