/*
 * Wires VideoTypeActivity's views to its fields: bind looks up each required view in the source by
 * id, casts it into the target field, and on the back button and the upload view attaches a click
 * listener that calls target.onClick; unbind sets all five fields back to null.
 */
package com.galnefen.kindergarten.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.galnefen.kindergarten.R;

public class VideoTypeActivity$$ViewBinder<T extends com.galnefen.kindergarten.activity.VideoTypeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required view must be present under this id; the quoted text names the field and method in
    // the error raised when it is missing.
    view = finder.findRequiredView(source, R.id.backlog_tit_back, "field 'mBacklogTitBack' and method 'onClick'");
    target.mBacklogTitBack = finder.castView(view, R.id.backlog_tit_back, "field 'mBacklogTitBack'");
    // DebouncingOnClickListener ignores a click that comes right after another one, so a quick
    // double tap calls onClick once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
    target.mBacklogTitTxt = finder.castView(view, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
    view = finder.findRequiredView(source, R.id.upload, "field 'mUpload' and method 'onClick'");
    target.mUpload = finder.castView(view, R.id.upload, "field 'mUpload'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.action_bar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  /**
   * Clears every bound field so the target no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.mBacklogTitBack = null;
    target.mBacklogTitTxt = null;
    target.mUpload = null;
    target.mActionBar = null;
    target.mListView = null;
  }
}
