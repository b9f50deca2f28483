/*
 * Fills the two image views of a SendSpeakActivity.ViewHolder from a grid row: bind finds each by
 * id as a required view and casts it to the field type, and unbind nulls both fields. The holder's
 * constructor reaches this through ButterKnife.bind.
 */
package com.galnefen.kindergarten.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.galnefen.kindergarten.R;

public class SendSpeakActivity$ViewHolder$$ViewBinder<T extends SendSpeakActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivChoosePicture, "field 'mIvChoosePicture'");
    target.mIvChoosePicture = finder.castView(view, R.id.ivChoosePicture, "field 'mIvChoosePicture'");
    view = finder.findRequiredView(source, R.id.ivDeletePicture, "field 'mIvDeletePicture'");
    target.mIvDeletePicture = finder.castView(view, R.id.ivDeletePicture, "field 'mIvDeletePicture'");
  }

  @Override public void unbind(T target) {
    target.mIvChoosePicture = null;
    target.mIvDeletePicture = null;
  }
}
