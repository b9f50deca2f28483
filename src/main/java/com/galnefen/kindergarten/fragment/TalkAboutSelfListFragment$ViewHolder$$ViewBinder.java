/*
 * ButterKnife binder for one list row. bind finds each of the eleven views by id inside the row
 * view, casts it to the field's type and stores it in the matching ViewHolder field; unbind nulls
 * the same eleven fields. Each lookup goes through findRequiredView, so every id must exist in the
 * row layout that is passed in. The string argument only names the field in the error report. The
 * ViewHolder constructor calls ButterKnife.bind, which reaches this class, so the fields are
 * filled before the adapter uses them.
 */
package com.galnefen.kindergarten.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.galnefen.kindergarten.R;

public class TalkAboutSelfListFragment$ViewHolder$$ViewBinder<T extends com.galnefen.kindergarten.fragment.TalkAboutSelfListFragment.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The lookup pairs do not depend on each other, but if any id is missing the error stops binding
   * and the fields after it are not assigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_item_avt, "field 'avt'");
    target.avt = finder.castView(view, R.id.list_item_avt, "field 'avt'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.del, "field 'delBtn'");
    target.delBtn = finder.castView(view, R.id.del, "field 'delBtn'");
    view = finder.findRequiredView(source, R.id.speak_content, "field 'content'");
    target.content = finder.castView(view, R.id.speak_content, "field 'content'");
    view = finder.findRequiredView(source, R.id.speak_list_item_grid, "field 'picGrid'");
    target.picGrid = finder.castView(view, R.id.speak_list_item_grid, "field 'picGrid'");
    view = finder.findRequiredView(source, R.id.zanBtn, "field 'zanBtn'");
    target.zanBtn = finder.castView(view, R.id.zanBtn, "field 'zanBtn'");
    view = finder.findRequiredView(source, R.id.commentsBtn, "field 'commentsBtn'");
    target.commentsBtn = finder.castView(view, R.id.commentsBtn, "field 'commentsBtn'");
    view = finder.findRequiredView(source, R.id.shareBtn, "field 'shareBtn'");
    target.shareBtn = finder.castView(view, R.id.shareBtn, "field 'shareBtn'");
    view = finder.findRequiredView(source, R.id.speak_see_more_btn, "field 'seeMoreBtn'");
    target.seeMoreBtn = finder.castView(view, R.id.speak_see_more_btn, "field 'seeMoreBtn'");
    view = finder.findRequiredView(source, R.id.speak_comments_list, "field 'commentsList'");
    target.commentsList = finder.castView(view, R.id.speak_comments_list, "field 'commentsList'");
  }

  @Override public void unbind(T target) {
    target.avt = null;
    target.name = null;
    target.time = null;
    target.delBtn = null;
    target.content = null;
    target.picGrid = null;
    target.zanBtn = null;
    target.commentsBtn = null;
    target.shareBtn = null;
    target.seeMoreBtn = null;
    target.commentsList = null;
  }
}
