/*
 * Binds the five views of SendSpeakActivity's layout into the activity's fields and releases them
 * again. bind looks up each view by resource id through the finder as a required view, then casts
 * it to the field's declared type; the quoted string names the field for the finder's error
 * message. unbind sets every field back to null so the target no longer references those views.
 */
package com.galnefen.kindergarten.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galnefen.kindergarten.R;

public class SendSpeakActivity$$ViewBinder<T extends SendSpeakActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sendspeak_btnback, "field 'mSendspeakBtnback'");
    target.mSendspeakBtnback = finder.castView(view, R.id.sendspeak_btnback, "field 'mSendspeakBtnback'");
    view = finder.findRequiredView(source, R.id.sendspeak_tvtitle, "field 'mSendspeakTvtitle'");
    target.mSendspeakTvtitle = finder.castView(view, R.id.sendspeak_tvtitle, "field 'mSendspeakTvtitle'");
    view = finder.findRequiredView(source, R.id.send, "field 'mSend'");
    target.mSend = finder.castView(view, R.id.send, "field 'mSend'");
    view = finder.findRequiredView(source, R.id.speach_content, "field 'mSpeachContent'");
    target.mSpeachContent = finder.castView(view, R.id.speach_content, "field 'mSpeachContent'");
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.grid_view, "field 'mGridView'");
  }

  @Override public void unbind(T target) {
    target.mSendspeakBtnback = null;
    target.mSendspeakTvtitle = null;
    target.mSend = null;
    target.mSpeachContent = null;
    target.mGridView = null;
  }
}
