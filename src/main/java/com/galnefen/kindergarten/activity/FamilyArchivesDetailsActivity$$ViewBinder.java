/*
 * Butter Knife binding for FamilyArchivesDetailsActivity. bind looks up eight views in the source
 * and casts each into the matching field of the target. It routes clicks on the back button and
 * the upload view to the target's single onClick, which tells them apart by view id. unbind clears
 * the same eight fields, so the activity holds no view references after it is unbound.
 */
package com.galnefen.kindergarten.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.galnefen.kindergarten.R;

public class FamilyArchivesDetailsActivity$$ViewBinder<T extends com.galnefen.kindergarten.activity.FamilyArchivesDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the described field when the id is absent from
    // the layout, so each id here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.backlog_tit_back, "field 'mBacklogTitBack' and method 'onClick'");
    target.mBacklogTitBack = finder.castView(view, R.id.backlog_tit_back, "field 'mBacklogTitBack'");
    // The debouncing listener drops a repeat click that arrives before the previous one has
    // finished, so a fast double tap reaches onClick once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
    target.mBacklogTitTxt = finder.castView(view, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
    view = finder.findRequiredView(source, R.id.upload, "field 'mUpload' and method 'onClick'");
    target.mUpload = finder.castView(view, R.id.upload, "field 'mUpload'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBar'");
    target.mActionBar = finder.castView(view, R.id.action_bar, "field 'mActionBar'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.count, "field 'count'");
    target.count = finder.castView(view, R.id.count, "field 'count'");
  }

  @Override public void unbind(T target) {
    target.mBacklogTitBack = null;
    target.mBacklogTitTxt = null;
    target.mUpload = null;
    target.mActionBar = null;
    target.viewPager = null;
    target.content = null;
    target.title = null;
    target.count = null;
  }
}
