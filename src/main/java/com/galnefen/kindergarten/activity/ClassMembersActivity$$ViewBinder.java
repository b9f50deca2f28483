/*
 * View-binding glue for ClassMembersActivity in ButterKnife's binder form. bind looks up five
 * required views by id and assigns them to the activity's package-visible fields. It sends clicks
 * on the back button and the upload view to the activity's onClick, while unbind clears the same
 * fields.
 */
package com.galnefen.kindergarten.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnefen.kindergarten.R;

public class ClassMembersActivity$$ViewBinder<T extends ClassMembersActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field and method description when the layout
        // lacks this id.
        view = finder.findRequiredView(source, R.id.backlog_tit_back, "field 'mBacklogTitBack' and method 'onClick'");
        target.mBacklogTitBack = finder.castView(view, R.id.backlog_tit_back, "field 'mBacklogTitBack'");
        // The debouncing wrapper drops rapid repeated taps before they reach target.onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
        target.mBacklogTitTxt = finder.castView(view, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
        view = finder.findRequiredView(source, R.id.upload, "field 'mUpload' and method 'onClick'");
        target.mUpload = finder.castView(view, R.id.upload, "field 'mUpload'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBar'");
        target.mActionBar = finder.castView(view, R.id.action_bar, "field 'mActionBar'");
        view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    }
    @Override
    public void unbind(T target) {
        // Nulling the fields releases the views; the listeners set in bind stay attached to the
        // views themselves.
        target.mBacklogTitBack = null;
        target.mBacklogTitTxt = null;
        target.mUpload = null;
        target.mActionBar = null;
        target.mListView = null;
    }
}
