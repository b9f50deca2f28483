/*
 * Copies views from a comment row into the fields of TalkDetailActivity.ViewHolder, and clears
 * those fields again, for ButterKnife's generated binding.
 */
package com.galnefen.kindergarten.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.galnefen.kindergarten.R;

/**
 * ButterKnife.bind(holder, view) in the holder's constructor reaches this class. The target is the
 * holder and the source is the inflated row.
 */
public class TalkDetailActivity$ViewHolder$$ViewBinder<T extends TalkDetailActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // If an id is absent from the source, findRequiredView throws with the quoted field
    // description. castView then converts the view to the field's declared type.
    View view;
    view = finder.findRequiredView(source, R.id.home_list_item_avt, "field 'mHomeListItemAvt'");
    target.mHomeListItemAvt = finder.castView(view, R.id.home_list_item_avt, "field 'mHomeListItemAvt'");
    view = finder.findRequiredView(source, R.id.img_detail_list_item_name, "field 'mImgDetailListItemName'");
    target.mImgDetailListItemName = finder.castView(view, R.id.img_detail_list_item_name, "field 'mImgDetailListItemName'");
    view = finder.findRequiredView(source, R.id.img_detail_list_item_time, "field 'mImgDetailListItemTime'");
    target.mImgDetailListItemTime = finder.castView(view, R.id.img_detail_list_item_time, "field 'mImgDetailListItemTime'");
    view = finder.findRequiredView(source, R.id.img_detail_list_item_commments, "field 'mImgDetailListItemCommments'");
    target.mImgDetailListItemCommments = finder.castView(view, R.id.img_detail_list_item_commments, "field 'mImgDetailListItemCommments'");
    view = finder.findRequiredView(source, R.id.comments_reply_list, "field 'mCommentsReplyList'");
    target.mCommentsReplyList = finder.castView(view, R.id.comments_reply_list, "field 'mCommentsReplyList'");
    view = finder.findRequiredView(source, R.id.linearLayout, "field 'mLinearLayout'");
    target.mLinearLayout = finder.castView(view, R.id.linearLayout, "field 'mLinearLayout'");
    view = finder.findRequiredView(source, R.id.comments_reply_btn, "field 'mCommentsReplyBtn'");
    target.mCommentsReplyBtn = finder.castView(view, R.id.comments_reply_btn, "field 'mCommentsReplyBtn'");
  }

  @Override
  public void unbind(T target) {
    // Sets only the holder's references to null and does not touch the row's view tree.
    target.mHomeListItemAvt = null;
    target.mImgDetailListItemName = null;
    target.mImgDetailListItemTime = null;
    target.mImgDetailListItemCommments = null;
    target.mCommentsReplyList = null;
    target.mLinearLayout = null;
    target.mCommentsReplyBtn = null;
  }
}
