/*
 * Connects the four paging buttons of ChatHistoryActivity's layout to its onPageClick method when
 * ButterKnife.bind runs in onCreate. findRequiredView fails with the given method description if
 * an id is missing from the layout, and DebouncingOnClickListener ignores a click that follows
 * another too quickly. onPageClick is package-private, so this binder must stay in the same
 * package; unbind has nothing to release.
 */
package com.galnefen.kindergarten.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnefen.kindergarten.R;

public class ChatHistoryActivity$$ViewBinder<T extends ChatHistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.page_left, "method 'onPageClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0
      ) {
        target.onPageClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.page_lastest, "method 'onPageClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0
      ) {
        target.onPageClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.page_original, "method 'onPageClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0
      ) {
        target.onPageClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.page_next, "method 'onPageClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0
      ) {
        target.onPageClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
