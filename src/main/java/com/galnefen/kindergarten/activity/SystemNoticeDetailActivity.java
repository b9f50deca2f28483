/*
 * Shows a swipeable set of notifications passed in through the launching intent, one page each,
 * with title, time, sender and message, plus a nested pager of images for notifications that carry
 * a URL. The outer NotificationPageAdapter keeps one Holder per position, so the main-thread
 * handler can find the nested image pager of the page in mCurrentPage. While the activity is
 * resumed, a background loop posts a growing counter every two seconds. The handler turns that
 * counter into an image index for the current page, and photoIndex also tells the full-screen
 * viewer which image to open. Touching or swiping to a notification of type 0 calls the DAO's
 * updateTypeOne with an id.
 */
package com.galnefen.kindergarten.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.Notification;
import com.galnefen.kindergarten.common.dao.NotificationDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SystemNoticeDetailActivity extends ActivityBase {

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	private ViewPager viewpager;
	private NotificationPageAdapter adapter;
	private Intent intent = null;
	private List<Notification> notifications;
	private Button back;
	private TextView titTxt;

	/**
	 * threadFlag and loopThread are volatile because the loop thread reads them while onResume and
	 * onPause write them on the main thread.
	 */
	private volatile boolean threadFlag;
	private volatile Thread loopThread;
	/**
	 * Counter the loop sends as arg1. It is never reset and is only used modulo the image count in
	 * the handler.
	 */
	private int currentItem = 0;
	private int noCount;
	private int position;
	private int titleColor;
	/**
	 * Image index of the current page's nested pager. The handler and onPageSelected write it, and
	 * the image touch listener reads it to open the viewer at that image.
	 */
	private int photoIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notify_viewpager);
		titleColor = getTitleColor();
		notifications = new ArrayList<Notification>();
		viewpager = (ViewPager) findViewById(R.id.system_notify_viewpager);
		intent = getIntent();
		// Replaces the empty list made above. The caller must put a list under "notification",
		// because its size is read below.
		notifications = (List<Notification>) intent.getSerializableExtra("notification");
		back = (Button) findViewById(R.id.backlog_tit_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titTxt = (TextView) findViewById(R.id.backlog_tit_txt);
		titTxt.setText("通知");
		noCount = notifications.size();
		// Page to open first, or 0 if the extra is missing.
		position = intent.getIntExtra("position", 0);
		adapter = new NotificationPageAdapter(notifications, this, titleColor);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(position);

		// The loop starts in onResume. mCurrentPage tells the handler which page's image strip to
		// advance.
		mCurrentPage = position;

		viewpager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs on every touch event before the pager handles it, and returning false
				// leaves scrolling to the pager.
				if (notifications.get(viewpager.getCurrentItem()).getType() == 0) {
					NotificationDao
							.init(SystemNoticeDetailActivity.this)
							.updateTypeOne(
									notifications.get(viewpager.getCurrentItem()).getId());
				}
				return false;
			}
		});
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (notifications.get(viewpager.getCurrentItem()).getType() == 0) {
					NotificationDao.init(SystemNoticeDetailActivity.this)
							.updateTypeOne(notifications.get(position).getId());
				}
				// The viewer index restarts at 0 for the new page, though the next tick still sets
				// it to the counter modulo that page's image count.
				mCurrentPage = position;
				photoIndex = 0;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the loop, but one more tick can still be posted if the thread is asleep when this
		// runs, since it sends before checking the flag again.
		threadFlag = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the loop, and starts it again after onPause stopped it.
		threadFlag = true;
		// A new thread is made on each resume, and an older one that is still sleeping sees it is
		// no longer loopThread and stops.
		loopThread = new Thread(new MyThread());
		loopThread.start();
	}

	private int mCurrentPage;

	public class NotificationPageAdapter extends PagerAdapter {

		private List<Notification> list;
		private LayoutInflater inflater;
		private Notification no;
		private Activity context;

		private String[] imageId = null;
		private ArrayList<String> li = new ArrayList<String>();
		private List<Holder> holders;

		/**
		 * Adds one placeholder Holder per notification with no nested pager, so getHolder works
		 * for pages never instantiated; the list size is taken once here.
		 */
		public NotificationPageAdapter(List<Notification> list,
				Activity context, int titleColor) {
			this.list = list;
			this.context = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holders = new ArrayList<Holder>();
			for (int i = 0; i < list.size(); i++) {
				Holder h = new Holder();
				holders.add(h);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		public Holder getHolder(int position) {
			return holders.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Builds a fresh page view and Holder on each call and replaces the Holder at this
			// position, so the handler always reaches the latest view for a page.
			View view = inflater.inflate(R.layout.system_notice_detail, null);
			Holder h = new Holder();
			no = list.get(position);

			if (no.getUrl() != null) {
				no.getUrl();
				h.picLayout = (LinearLayout) view.findViewById(R.id.picLL);
				h.mViewPager = (ViewPager) view
						.findViewById(R.id.notice_viewpager);
				h.mViewPager.setVisibility(View.VISIBLE);
				// URLs are separated by '#', so "a#b#c" gives three images and h.item = 3.
				final String[] urls = no.getUrl().split("#");
				h.item = urls.length;
				final ArrayList<String> photoUrl = new ArrayList<String>();
				// One empty description per URL, so both lists sent to the viewer have the same
				// length.
				final ArrayList<String> photoDiscribe = new ArrayList<String>();
				for (int i = 0; i < urls.length; i++) {
					photoUrl.add(urls[i]);
					photoDiscribe.add("");
				}
				PAdapter adapter = new PAdapter(urls);
				h.mViewPager.setAdapter(adapter);
				h.mViewPager.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_UP opens the viewer, passing all URLs and the current
						// photoIndex; returning false lets the nested pager still swipe.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							Intent intent = new Intent();
							intent.setClass(context,
									ActivityViewOnePic.class);
							intent.putExtra("photoUrl", photoUrl);
							intent.putExtra("currentItem", photoIndex);
							intent.putStringArrayListExtra("photoDescribe",
									photoDiscribe);
							context.startActivity(intent);
						}
						return false;
					}

				});
			}
			h.titleView = (TextView) view
					.findViewById(R.id.notice_detail_title);
			h.timeView = (TextView) view.findViewById(R.id.notice_detail_date);
			h.receiverView = (TextView) view
					.findViewById(R.id.notice_detail_receiver);
			h.contentView = (TextView) view
					.findViewById(R.id.notice_detail_contents);

			// Concatenating with "" turns each value into text whatever its type.
			h.titleView.setText("" + no.getTitle());
			h.timeView.setText("" + no.getMtime());
			h.receiverView.setText("" + no.getSender());
			h.contentView.setText("" + no.getMessage());

			holders.set(position, h);
			container.addView(view);
			return view;
		}
	}

	private class Holder {
		LinearLayout picLayout;
		TextView titleView;
		TextView timeView;
		TextView receiverView;
		TextView contentView;
		ViewPager mViewPager;
		int item;
	}

	/**
	 * Created on the main thread, so messages from the loop thread are handled there. A
	 * placeholder Holder not yet replaced by instantiateItem, or a page without URL, has a null
	 * mViewPager and is skipped. For arg1 = 7 and three images, photoIndex = 7 % 3 = 1.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Holder h = adapter.getHolder(mCurrentPage);
			if (h.mViewPager != null) {
				photoIndex = msg.arg1 % h.item;
				h.mViewPager.setCurrentItem(photoIndex);
			}
		}
	};

	/**
	 * Posts an increasing counter every 2000 ms until threadFlag is false or a newer loop replaces
	 * it. An interrupt is only
	 * logged, and the loop goes on.
	 */
	public class MyThread implements Runnable {
		@Override
		public void run() {
			while (threadFlag && loopThread == Thread.currentThread()) {
				try {
					Thread.sleep(2000);
					Message message = new Message();
					message.arg1 = currentItem;
					handler.sendMessage(message);
					currentItem++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Pages of one notification's images, one ImageView per URL, each loaded through the shared
	 * ImageLoader with memory and disk caching.
	 */
	public class PAdapter extends PagerAdapter {
		private String[] url;
		private Timer timer;

		public PAdapter(String[] url) {
			this.url = url;
		}

		@Override
		public int getCount() {
			return url.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView image = new ImageView(container.getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Shows the loading drawable while loading and on failure, and the error drawable for
			// an empty URI.
			ImageLoader.getInstance().displayImage(
					url[position],
					image,
					new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.photo_loading)
							.showImageForEmptyUri(R.drawable.photo_error)
							.showImageOnLoading(R.drawable.photo_loading)
							.showImageOnFail(R.drawable.photo_loading)
							.cacheInMemory(true).cacheOnDisc(true).build());

			container.addView(image);
			return image;

		}

	}

}
