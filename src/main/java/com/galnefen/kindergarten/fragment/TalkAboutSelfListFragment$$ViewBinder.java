/*
 * ButterKnife binder that finds the list_view view in the source, casts it and stores it in the
 * fragment's mListView; unbind sets that field back to null.
 */
package com.galnefen.kindergarten.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.galnefen.kindergarten.R;

public class TalkAboutSelfListFragment$$ViewBinder<T extends com.galnefen.kindergarten.fragment.TalkAboutSelfListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
