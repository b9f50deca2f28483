/*
 * Looks up each view of CookbookViewActivity by id from the given source, casts it into the
 * matching field of the target, and attaches click handlers that forward to the target's onClick
 * for the back button and the delete view. bind must run before the activity reads any of those
 * fields. unbind sets all eight fields back to null so the views can be released.
 */
package com.galnefen.kindergarten.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnefen.kindergarten.R;

public class CookbookViewActivity$$ViewBinder<T extends CookbookViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView does not leave a null field when the id is missing from the layout; it
    // fails and uses this description string in the message.
    view = finder.findRequiredView(source, R.id.backlog_tit_back, "field 'mBacklogTitBack' and method 'onClick'");
    target.mBacklogTitBack = finder.castView(view, R.id.backlog_tit_back, "field 'mBacklogTitBack'");
    // The debouncing listener suppresses rapid repeated clicks, so one quick double tap on back
    // leads to a single onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
    target.mBacklogTitTxt = finder.castView(view, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
    // The delete view shares the target's onClick with the back button; the target tells them
    // apart by view id.
    view = finder.findRequiredView(source, R.id.del, "field 'mDel' and method 'onClick'");
    target.mDel = finder.castView(view, R.id.del, "field 'mDel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.action_bar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewpager'");
    target.mViewpager = finder.castView(view, R.id.viewpager, "field 'mViewpager'");
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.detail, "field 'mDetail'");
    target.mDetail = finder.castView(view, R.id.detail, "field 'mDetail'");
    view = finder.findRequiredView(source, R.id.cook_status, "field 'mCookStatus'");
    target.mCookStatus = finder.castView(view, R.id.cook_status, "field 'mCookStatus'");
  }

  /**
   * Only the field references are cleared; the click listeners stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.mBacklogTitBack = null;
    target.mBacklogTitTxt = null;
    target.mDel = null;
    target.mActionBar = null;
    target.mViewpager = null;
    target.mContainer = null;
    target.mDetail = null;
    target.mCookStatus = null;
  }
}
