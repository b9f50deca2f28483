/*
 * Binds four text views of OthersTeacherFragment and clears them again. bind looks up each id in
 * the source with findRequiredView and casts it into the matching field. unbind nulls the same
 * four fields so the fragment no longer holds views after its view is gone.
 */
package com.galnefen.kindergarten.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galnefen.kindergarten.R;

/**
 * "老师"的个人信息fragment, 通讯录„通讯录.老师.item对应的信息
 */
public class OthersTeacherFragment$$ViewBinder<T extends OthersTeacherFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted field name in each call is only used in ButterKnife's error message if the view is
   * missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gender, "field 'mGender'");
    target.mGender = finder.castView(view, R.id.gender, "field 'mGender'");
    view = finder.findRequiredView(source, R.id.class_name, "field 'mClassName'");
    target.mClassName = finder.castView(view, R.id.class_name, "field 'mClassName'");
    view = finder.findRequiredView(source, R.id.class_teacher, "field 'mClassTeacher'");
    target.mClassTeacher = finder.castView(view, R.id.class_teacher, "field 'mClassTeacher'");
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.phone, "field 'mPhone'");
  }

  @Override public void unbind(T target) {
    target.mGender = null;
    target.mClassName = null;
    target.mClassTeacher = null;
    target.mPhone = null;
  }
}
