/*
 * Shows a teacher's gender, class name, post name and mobile phone in four text views. The
 * TeacherInfo arrives in the fragment arguments under KEY_PERSONAL. Views are bound in
 * onCreateView, filled in onViewCreated and unbound in onDestroyView, so the fields are only
 * usable between those calls.
 */
package com.galnefen.kindergarten.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.TeacherInfo;

//老师的个人信息fragment, 通讯录„通讯录.老师.item对应的信息
public class OthersTeacherFragment extends Fragment {

    /**
     * Bundle key under which the caller must put a serializable TeacherInfo.
     */
    public static final String KEY_PERSONAL = "key_personal";
    private Activity mActivity;

    @Bind(R.id.gender)
    TextView mGender;
    @Bind(R.id.class_name)
    TextView mClassName;
    @Bind(R.id.class_teacher)
    TextView mClassTeacher;
    @Bind(R.id.phone)
    TextView mPhone;

    private TeacherInfo mTeacher;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_teacher, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        //接收传递过来的老师信息
        mTeacher = (TeacherInfo) getArguments().getSerializable(KEY_PERSONAL);
        mGender.setText(mTeacher.GENDER);
        mClassName.setText(mTeacher.CLASSNAME);
        // The class-teacher view is filled from POSTNAME.
        mClassTeacher.setText(mTeacher.POSTNAME);
        mPhone.setText(mTeacher.MOBILEPHONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields so they stop pointing at the destroyed view hierarchy.
        ButterKnife.unbind(this);
    }
}
