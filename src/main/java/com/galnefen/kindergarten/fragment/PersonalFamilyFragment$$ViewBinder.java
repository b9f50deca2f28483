/*
 * Binds three text views of PersonalFamilyFragment and clears them again. bind finds each required
 * id in the source and casts it into the matching field. unbind sets the same three fields back to
 * null.
 */
package com.galnefen.kindergarten.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galnefen.kindergarten.R;

/**
 * 通讯录的家庭信息fragment, 通讯录.家长.item对应的信息
 */

public class PersonalFamilyFragment$$ViewBinder<T extends PersonalFamilyFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.birthday, "field 'mBirthday'");
    target.mBirthday = finder.castView(view, R.id.birthday, "field 'mBirthday'");
    view = finder.findRequiredView(source, R.id.joindate, "field 'mJoindate'");
    target.mJoindate = finder.castView(view, R.id.joindate, "field 'mJoindate'");
    view = finder.findRequiredView(source, R.id.classname, "field 'mClassname'");
    target.mClassname = finder.castView(view, R.id.classname, "field 'mClassname'");
  }

  /**
   * Clearing the fields lets the old view hierarchy be released after the fragment's view is
   * destroyed.
   */
  @Override public void unbind(T target) {
    target.mBirthday = null;
    target.mJoindate = null;
    target.mClassname = null;
  }
}
