/*
 * Binds the title-bar back button, the title text, the upload text, the action bar layout and the
 * pull-to-refresh list into FamilyArchivesActivity's fields. The back and upload views also get a
 * DebouncingOnClickListener that forwards to the activity's onClick(View), which collapses rapid
 * repeated taps into one call. If a required id is absent from the activity layout, binding fails
 * with the quoted description.
 */
package com.galnefen.kindergarten.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnefen.kindergarten.R;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;

public class FamilyArchivesActivity$$ViewBinder<T extends FamilyArchivesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so a missing view is reported as
    // breaking both bindings.
    view = finder.findRequiredView(source, R.id.backlog_tit_back, "field 'mBacklogTitBack' and method 'onClick'");
    target.mBacklogTitBack = finder.castView(view, R.id.backlog_tit_back, "field 'mBacklogTitBack'");
    // Each click goes to target.onClick, where the activity tells the views apart with a switch on
    // getId().
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
    target.mBacklogTitTxt = finder.castView(view, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
    // Upload gets a listener even though the activity hides it and onClick has no branch for it.
    view = finder.findRequiredView(source, R.id.upload, "field 'mUpload' and method 'onClick'");
    target.mUpload = finder.castView(view, R.id.upload, "field 'mUpload'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.action_bar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  /**
   * Only fields are cleared; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mBacklogTitBack = null;
    target.mBacklogTitTxt = null;
    target.mUpload = null;
    target.mActionBar = null;
    target.mListView = null;
  }
}
