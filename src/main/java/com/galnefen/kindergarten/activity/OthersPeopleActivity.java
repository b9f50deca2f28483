/*
 * Shows another user's profile. The caller passes the user's id and type (family or teacher) in
 * the intent. onCreate begins a fragment transaction and starts the matching request, and the
 * success callback fills in the name and avatar and adds a profile fragment to the container. Both
 * requests post to findOtherUserMsgById; they differ in the model the m_object payload is parsed
 * into and in the fragment built from it. Only the teacher request reacts to a non-success status
 * or a network failure.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnefen.kindergarten.ImageLoaderConfig;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.ProfileOtherFamilyModel;
import com.galnefen.kindergarten.common.bean.TeacherInfo;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.fragment.OthersTeacherFragment;
import com.galnefen.kindergarten.fragment.PersonalFamilyFragment;
import com.galnefen.kindergarten.view.CircleImageView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class OthersPeopleActivity extends ActivityBase {
    /**
     * Intent extra keys. KEY_USER_TYPE must hold TAG_USER_TYPE_FAMILY or TAG_USER_TYPE_TEACHER,
     * and that value is also sent to the server as AccountType.
     */
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_USER_TYPE = "key_user_type";

    public static final int TAG_USER_TYPE_FAMILY = 1;
    public static final int TAG_USER_TYPE_TEACHER = 2;

    private FrameLayout mContainer;
    private String mUserGuid;
    private int mUserType;

    private FragmentTransaction mTransaction;

    private CircleImageView mAvatar;
    private TextView mName;

    private RelativeLayout commentsRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_others);

        mAvatar = (CircleImageView) findViewById(R.id.avatar);
        mName = (TextView) findViewById(R.id.name);

        mContainer = (FrameLayout) findViewById(R.id.container);

        setTitle("个人中心");

        Intent intent = getIntent();
        mUserGuid = intent.getStringExtra(KEY_USER_ID);
        // A missing type defaults to -1, which falls to the default case below and makes onCreate
        // throw.
        mUserType = intent.getIntExtra(KEY_USER_TYPE, -1);

        findViewById(R.id.friendship_btnback).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // Transaction used to add the profile fragment once the data is loaded
        mTransaction = getSupportFragmentManager().beginTransaction();

        // The transaction begun above is committed later from a network callback. It can be
        // committed only once, and it is committed allowing state loss because the activity's
        // state may already have been saved by then.
        switch (mUserType) {
            case TAG_USER_TYPE_FAMILY:
                loadFamilyInfo();
                break;
            case TAG_USER_TYPE_TEACHER:
                loadTeacherInfo();
                break;
            default:
                throw new IllegalArgumentException("用户类型错误 - mUserType = " + mUserType);
        }
    }

    /**
     * Requests a family account's profile. A status other than 1 is ignored, and with no failure
     * override a network error leaves the name, avatar and container as the layout set them.
     */
    private void loadFamilyInfo() {
        RequestParams params = new RequestParams();
        // UserId is the signed-in user's teacher_id from user_info, or null if it was never
        // stored; AccountType is the type as text, for example "1" for family.
        params.put("UserId", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
        params.put("AccountId", mUserGuid);
        params.put("AccountType", "" + mUserType);
        Client.post("findOtherUserMsgById", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    if (response.getInt("m_istatus") == 1) {
                        // getJSONObject throws when m_object is missing or is not an object; the
                        // catch below swallows that, so no fragment is added.
                        JSONObject ja = response.getJSONObject("m_object");
                        if (null != ja) {
                            Gson gson = new Gson();
                            ProfileOtherFamilyModel info = gson.fromJson(ja.toString(), ProfileOtherFamilyModel.class);
                            mName.setText(info.STUDENTNAME);
                            ImageLoader.getInstance().displayImage(info.HEADPHOTOURL, mAvatar, ImageLoaderConfig.getDefDisplayImageOptions(R.drawable.app_icon).build());

                            // The fragment gets the parsed model under key_personal and the viewed
                            // account's id under key_other_guid.
                            PersonalFamilyFragment fragment = new PersonalFamilyFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("key_personal", info);
                            bundle.putString("key_other_guid", mUserGuid);
                            fragment.setArguments(bundle);
                            mTransaction.add(R.id.container, fragment).commitAllowingStateLoss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the same request as loadFamilyInfo, but parses the payload as TeacherInfo, shows
     * USERNAME as the name, and passes only key_personal to the fragment.
     */
    private void loadTeacherInfo() {
        RequestParams params = new RequestParams();
        params.put("UserId", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
        params.put("AccountId", mUserGuid);
        params.put("AccountType", "" + mUserType);
        Client.post("findOtherUserMsgById", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Timber.e("response = %s", response);
                try {
                    if (response.getInt("m_istatus") == 1) {
                        JSONObject ja = response.getJSONObject("m_object");
                        if (null != ja) {
                            Gson gson = new Gson();
                            TeacherInfo info = gson.fromJson(ja.toString(), TeacherInfo.class);
                            mName.setText(info.USERNAME);
                            ImageLoader.getInstance().displayImage(info.HEADPHOTOURL, mAvatar, ImageLoaderConfig.getDefDisplayImageOptions(R.drawable.app_icon).build());
                            OthersTeacherFragment fragment = new OthersTeacherFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("key_personal", info);
                            fragment.setArguments(bundle);
                            mTransaction.add(R.id.container, fragment).commitAllowingStateLoss();
                        }
                    } else {
                        // Unlike the family request, a status other than 1 shows the server's
                        // m_strMessage in a toast at the bottom of the screen.
                        ShowToast.showToast(OthersPeopleActivity.this, "" + response.getString("m_strMessage"), Gravity.BOTTOM);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The failure is logged and then passed to the default handler; nothing in this
                // override shows anything to the user.
                Timber.e("error = %s", error);
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }
}
