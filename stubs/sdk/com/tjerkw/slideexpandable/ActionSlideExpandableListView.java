// Replacement for the SlideExpandableListView library's ActionSlideExpandableListView (not on any Maven registry):
// tapping an item shows/hides its view with id "expandable"; taps on the given action views go to the listener.
package com.tjerkw.slideexpandable;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.BitSet;

public class ActionSlideExpandableListView extends ListView {

	public interface OnActionClickListener {
		void onClick(View itemView, View clickedView, int position);
	}

	private OnActionClickListener listener;
	private int[] buttonIds = new int[0];
	/** positions whose action area is open */
	private final BitSet expanded = new BitSet();

	public ActionSlideExpandableListView(Context context) {
		super(context);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
		this.listener = listener;
		this.buttonIds = buttonIds;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		expanded.clear();
		super.setAdapter(adapter == null ? null : new ActionAdapter(adapter));
	}

	private class ActionAdapter implements WrapperListAdapter {

		private final ListAdapter wrapped;

		ActionAdapter(ListAdapter wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View itemView = wrapped.getView(position, convertView, parent);
			final View area = itemView.findViewById(getResources().getIdentifier("expandable", "id",
					getContext().getPackageName()));
			if (area != null) {
				area.setVisibility(expanded.get(position) ? View.VISIBLE : View.GONE);
				// A tap anywhere on the item flips its area at once; the library instead toggles
				// from a button with the id expandable_toggle_button and slides the area open with
				// an animation.
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						expanded.flip(position);
						area.setVisibility(expanded.get(position) ? View.VISIBLE : View.GONE);
					}
				});
			}
			for (int id : buttonIds) {
				View button = itemView.findViewById(id);
				if (button != null) {
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onClick(itemView, v, position);
							}
						}
					});
				}
			}
			return itemView;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return wrapped;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return wrapped.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return wrapped.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			wrapped.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			wrapped.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return wrapped.getCount();
		}

		@Override
		public Object getItem(int position) {
			return wrapped.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return wrapped.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return wrapped.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return wrapped.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return wrapped.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return wrapped.isEmpty();
		}
	}
}
