/*
 * Connects UploadCookbookActivity's annotated fields and click handler to the views in its layout.
 * bind looks up each view by id and stores it in the matching field. The back button and the
 * upload view also get listeners that call the activity's onClick. unbind clears the same five
 * fields, so views are only reachable between the two calls.
 */
package com.galnefen.kindergarten.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.view.DbGridView;

public class UploadCookbookActivity$$ViewBinder<T extends UploadCookbookActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing, and the description string names the field and
    // method in that error.
    view = finder.findRequiredView(source, R.id.backlog_tit_back, "field 'mBacklogTitBack' and method 'onClick'");
    target.mBacklogTitBack = finder.castView(view, R.id.backlog_tit_back, "field 'mBacklogTitBack'");
    // The debouncing listener filters out rapid repeat clicks, then forwards the view to onClick,
    // which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
    target.mBacklogTitTxt = finder.castView(view, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
    view = finder.findRequiredView(source, R.id.upload, "field 'mUpload' and method 'onClick'");
    target.mUpload = finder.castView(view, R.id.upload, "field 'mUpload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.action_bar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.grid_view, "field 'mGridView'");
  }

  /**
   * Clears the fields so the activity no longer holds views from a layout that is gone.
   */
  @Override public void unbind(T target) {
    target.mBacklogTitBack = null;
    target.mBacklogTitTxt = null;
    target.mUpload = null;
    target.mActionBar = null;
    target.mGridView = null;
  }
}
