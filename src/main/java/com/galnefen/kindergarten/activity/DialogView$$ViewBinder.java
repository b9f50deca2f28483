/*
 * Looks up the four dialog widgets by resource id in the given source and stores them in the
 * matching package-private fields of DialogView. findRequiredView fails with the quoted field name
 * if a view is missing, and unbind clears the fields.
 */
package com.galnefen.kindergarten.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galnefen.kindergarten.R;

public class DialogView$$ViewBinder<T extends DialogView> implements ButterKnife.ViewBinder<T> {
  /**
   * Called from ButterKnife.bind(this) in the DialogView constructor, after setContentView, so the
   * ids must exist in that layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_title, "field 'mDialogTitle'");
    target.mDialogTitle = finder.castView(view, R.id.dialog_title, "field 'mDialogTitle'");
    view = finder.findRequiredView(source, R.id.dialog_message, "field 'mDialogMessage'");
    target.mDialogMessage = finder.castView(view, R.id.dialog_message, "field 'mDialogMessage'");
    view = finder.findRequiredView(source, R.id.dialog_cancel, "field 'mDialogCancel'");
    target.mDialogCancel = finder.castView(view, R.id.dialog_cancel, "field 'mDialogCancel'");
    view = finder.findRequiredView(source, R.id.dialog_ok, "field 'mDialogOk'");
    target.mDialogOk = finder.castView(view, R.id.dialog_ok, "field 'mDialogOk'");
  }

  /**
   * Only the field references are cleared; the views themselves are not touched.
   */
  @Override public void unbind(T target) {
    target.mDialogTitle = null;
    target.mDialogMessage = null;
    target.mDialogCancel = null;
    target.mDialogOk = null;
  }
}
