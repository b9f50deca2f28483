/*
 * Binds the activity's views by resource id and clears them again on unbind. The back button, the
 * upload label and the class picker all send clicks to the target's single onClick through
 * debouncing listeners. The class picker is wired for clicks only and is never stored, so unbind
 * clears just the six stored view fields.
 */
package com.galnefen.kindergarten.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnefen.kindergarten.R;

public class UploadWeekPlanActivity$$ViewBinder<T extends com.galnefen.kindergarten.activity.UploadWeekPlanActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the given description if the id is absent from source, so every
    // view bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.backlog_tit_back, "field 'mBacklogTitBack' and method 'onClick'");
    target.mBacklogTitBack = finder.castView(view, R.id.backlog_tit_back, "field 'mBacklogTitBack'");
    // DebouncingOnClickListener drops clicks that arrive before the previous click has been
    // handled, so rapid taps reach onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
    target.mBacklogTitTxt = finder.castView(view, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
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
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.grid_view, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.class_name, "field 'mClassName'");
    target.mClassName = finder.castView(view, R.id.class_name, "field 'mClassName'");
    // This view is looked up only to attach the click listener; no field keeps it.
    view = finder.findRequiredView(source, R.id.classes, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the fields are nulled; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mBacklogTitBack = null;
    target.mBacklogTitTxt = null;
    target.mUpload = null;
    target.mActionBar = null;
    target.mGridView = null;
    target.mClassName = null;
  }
}
