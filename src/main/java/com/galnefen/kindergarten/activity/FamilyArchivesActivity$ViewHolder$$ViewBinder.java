/*
 * Binds one list row's swipe layout, title text, time text and delete text into the fields of
 * FamilyArchivesActivity.ViewHolder. This runs once per inflated row from the ViewHolder
 * constructor. unbind clears the same four fields.
 */
package com.galnefen.kindergarten.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.galnefen.kindergarten.R;

public class FamilyArchivesActivity$ViewHolder$$ViewBinder<T extends FamilyArchivesActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The swipe layout is later handed to the delete listener so that it can close the row after a
    // successful delete.
    view = finder.findRequiredView(source, R.id.swipe_layout, "field 'sl'");
    target.sl = finder.castView(view, R.id.swipe_layout, "field 'sl'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.del, "field 'del'");
    target.del = finder.castView(view, R.id.del, "field 'del'");
  }

  @Override public void unbind(T target) {
    target.sl = null;
    target.title = null;
    target.time = null;
    target.del = null;
  }
}
