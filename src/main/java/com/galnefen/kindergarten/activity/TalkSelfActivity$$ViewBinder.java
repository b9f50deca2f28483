/*
 * Binds the talk-self screen's layout views into the activity's annotated fields, wires its two
 * clickable views to the activity's click handler, and clears those fields again on unbind. bind
 * looks each view up in source by resource id and casts it to the field's type, and unbind is
 * meant to follow it once the activity no longer needs the views.
 */
package com.galnefen.kindergarten.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnefen.kindergarten.R;

// CHECKSTYLE_JAVADOC_OFF

public class TalkSelfActivity$$ViewBinder<T extends com.galnefen.kindergarten.activity.TalkSelfActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes a field description that is used only in the error raised when the id is
    // absent from source, so a layout missing any of these ids stops binding at that view.
    view = finder.findRequiredView(source, R.id.talk_add_comment_rl, "field 'commentsRL'");
    target.commentsRL = finder.castView(view, R.id.talk_add_comment_rl, "field 'commentsRL'");
    view = finder.findRequiredView(source, R.id.friendship_btnback, "field 'mFriendshipBtnback' and method 'onClick'");
    target.mFriendshipBtnback = finder.castView(view, R.id.friendship_btnback, "field 'mFriendshipBtnback'");
    // The back button and the write button both route to target.onClick, which tells them apart by
    // view id; the debouncing wrapper ignores further clicks until the main thread has run a pass
    // after the first one.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.friendship_tvtitle, "field 'mFriendshipTvtitle'");
    target.mFriendshipTvtitle = finder.castView(view, R.id.friendship_tvtitle, "field 'mFriendshipTvtitle'");
    view = finder.findRequiredView(source, R.id.write, "field 'mWrite' and method 'onClick'");
    target.mWrite = finder.castView(view, R.id.write, "field 'mWrite'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.frame_layout, "field 'mFrameLayout'");
    target.mFrameLayout = finder.castView(view, R.id.frame_layout, "field 'mFrameLayout'");
    view = finder.findRequiredView(source, R.id.talk_add_comment_btn, "field 'mTalkAddCommentBtn'");
    target.mTalkAddCommentBtn = finder.castView(view, R.id.talk_add_comment_btn, "field 'mTalkAddCommentBtn'");
    view = finder.findRequiredView(source, R.id.talk_comments_et, "field 'mTalkCommentsEt'");
    target.mTalkCommentsEt = finder.castView(view, R.id.talk_comments_et, "field 'mTalkCommentsEt'");
  }

  /**
   * Nulls each field set in bind so the activity stops referencing these views; the click
   * listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.commentsRL = null;
    target.mFriendshipBtnback = null;
    target.mFriendshipTvtitle = null;
    target.mWrite = null;
    target.mTitleBar = null;
    target.mFrameLayout = null;
    target.mTalkAddCommentBtn = null;
    target.mTalkCommentsEt = null;
  }
}
