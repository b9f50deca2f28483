/*
 * Shows a family member's birthday, join date and class name, read from a ProfileOtherFamilyModel
 * in the fragment arguments under KEY_PERSONAL. Views are bound in onCreateView, filled in
 * onViewCreated and released in onDestroyView. If the model is missing, a toast is shown instead.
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
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.ProfileOtherFamilyModel;

//通讯录的家庭信息fragment, 通讯录.家长.item对应的信息
public class PersonalFamilyFragment extends Fragment {

    public static final String KEY_PERSONAL = "key_personal";
    public static final String KEY_OTHER_GUID = "key_other_guid";

    private Activity mActivity;

    @Bind(R.id.birthday)
    TextView mBirthday;
    @Bind(R.id.joindate)
    TextView mJoindate;
    @Bind(R.id.classname)
    TextView mClassname;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the Toast context in onViewCreated; onAttach runs before the view is created, so
        // it is set by then.
        this.mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_family, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        //接收传递过来的个人信息
        ProfileOtherFamilyModel family = (ProfileOtherFamilyModel) getArguments()
                .getSerializable(KEY_PERSONAL);

        // A null model leaves the three views with their layout text and shows a long toast;
        // getArguments itself must still be non-null.
        if (family != null) {
            mBirthday.setText(family.BIRTHDAY);
            mJoindate.setText(family.JOINDATE);
            mClassname.setText(family.CLASSNAME);
        } else {
            Toast.makeText(mActivity, "没有个人信息", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds after the view is destroyed so the fields no longer hold stale views.
        ButterKnife.unbind(this);
    }
}
