/*
 * Connects UploadVideoActivity to its layout. bind looks up each required view in the source by
 * resource id, casts it to the type of the matching activity field and stores it there. For seven
 * of those views it also installs a click listener that forwards to the activity's single
 * onClick(View) method. unbind clears the same fields afterwards. The target's bound fields and
 * onClick are assigned and called directly from this class, so they need at least package access.
 */
package com.galnefen.kindergarten.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galnefen.kindergarten.R;

/**
 * The generic bound lets bind and unbind reach the fields of UploadVideoActivity, or of a
 * subclass, without casts.
 */
public class UploadVideoActivity$$ViewBinder<T extends com.galnefen.kindergarten.activity.UploadVideoActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each view is found, cast and assigned on its own, so the order of lookups does not affect
     * the result. The first view that is missing or of the wrong class stops binding with an
     * exception, leaving later fields unset.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent from the source. The description string
        // only feeds that error message, naming the field and, where present, the method that
        // needed the view.
        view = finder.findRequiredView(source, R.id.video_title_require, "field 'mVideoTitleRequire'");
        // castView casts to the field's declared type, TextView here, and reports the same
        // description when the view is of another class.
        target.mVideoTitleRequire = finder.castView(view, R.id.video_title_require, "field 'mVideoTitleRequire'");
        view = finder.findRequiredView(source, R.id.max_num_tip, "field 'mMaxNumTip'");
        target.mMaxNumTip = finder.castView(view, R.id.max_num_tip, "field 'mMaxNumTip'");
        view = finder.findRequiredView(source, R.id.video_type, "field 'mVideoType' and method 'onClick'");
        target.mVideoType = finder.castView(view, R.id.video_type, "field 'mVideoType'");
        // DebouncingOnClickListener ignores a click that arrives while an earlier click's handling
        // is still pending on the main thread, so a quick double tap reaches onClick once.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    // Every listener passes the clicked view through unchanged, so onClick must
                    // tell the seven sources apart by v.getId().
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.classes, "field 'mClasses' and method 'onClick'");
        target.mClasses = finder.castView(view, R.id.classes, "field 'mClasses'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.personal, "field 'mPersonal' and method 'onClick'");
        target.mPersonal = finder.castView(view, R.id.personal, "field 'mPersonal'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.button_ll, "field 'mButtonLl'");
        target.mButtonLl = finder.castView(view, R.id.button_ll, "field 'mButtonLl'");
        view = finder.findRequiredView(source, R.id.selected_info, "field 'mSelectedInfo'");
        target.mSelectedInfo = finder.castView(view, R.id.selected_info, "field 'mSelectedInfo'");
        view = finder.findRequiredView(source, R.id.select_video, "field 'mSelectVideo' and method 'onClick'");
        target.mSelectVideo = finder.castView(view, R.id.select_video, "field 'mSelectVideo'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.et_name, "field 'mEtName'");
        target.mEtName = finder.castView(view, R.id.et_name, "field 'mEtName'");
        view = finder.findRequiredView(source, R.id.tv_upload_type, "field 'mTvUploadType'");
        target.mTvUploadType = finder.castView(view, R.id.tv_upload_type, "field 'mTvUploadType'");
        view = finder.findRequiredView(source, R.id.et_description, "field 'mEtDescription'");
        target.mEtDescription = finder.castView(view, R.id.et_description, "field 'mEtDescription'");
        view = finder.findRequiredView(source, R.id.img_video, "field 'mImgVideo' and method 'onClick'");
        target.mImgVideo = finder.castView(view, R.id.img_video, "field 'mImgVideo'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.time_radio_group, "field 'mTimeRadioGroup'");
        target.mTimeRadioGroup = finder.castView(view, R.id.time_radio_group, "field 'mTimeRadioGroup'");
        view = finder.findRequiredView(source, R.id.backlog_tit_back, "field 'mBacklogTitBack' and method 'onClick'");
        target.mBacklogTitBack = finder.castView(view, R.id.backlog_tit_back, "field 'mBacklogTitBack'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
        target.mBacklogTitTxt = finder.castView(view, R.id.backlog_tit_txt, "field 'mBacklogTitTxt'");
        // The upload button takes the same route; onClick disables it before starting the upload
        // checks.
        view = finder.findRequiredView(source, R.id.upload, "field 'mUpload' and method 'onClick'");
        target.mUpload = finder.castView(view, R.id.upload, "field 'mUpload'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.action_bar, "field 'mActionBar'");
        target.mActionBar = finder.castView(view, R.id.action_bar, "field 'mActionBar'");
    }

    /**
     * Nulls all 17 fields assigned in bind, so the activity keeps no view references afterwards.
     * The click listeners set on the views stay in place.
     */
    @Override public void unbind(T target) {
        target.mVideoTitleRequire = null;
        target.mMaxNumTip = null;
        target.mVideoType = null;
        target.mClasses = null;
        target.mPersonal = null;
        target.mButtonLl = null;
        target.mSelectedInfo = null;
        target.mSelectVideo = null;
        target.mEtName = null;
        target.mTvUploadType = null;
        target.mEtDescription = null;
        target.mImgVideo = null;
        target.mTimeRadioGroup = null;
        target.mBacklogTitBack = null;
        target.mBacklogTitTxt = null;
        target.mUpload = null;
        target.mActionBar = null;
    }
}
