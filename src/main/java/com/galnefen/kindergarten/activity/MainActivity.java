package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.ClassInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 主界面: 进入各功能界面
 */
public class MainActivity extends ActivityBase implements AdapterView.OnItemClickListener {

	private final List<String> names = new ArrayList<String>();
	private final List<Intent> intents = new ArrayList<Intent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 功能入口
		entry("照片浏览", classes(0));
		entry("考勤", classes(1));
		entry("一日记录", classes(2));
		entry("待办事务", new Intent(this, BacklogAffair.class));
		entry("聊天联系人", new Intent(this, ChatUserActivity.class));
		entry("我的说说", new Intent(this, TalkSelfActivity.class));
		entry("朋友圈", new Intent(this, FriendShipActivity.class));
		entry("个人资料", new Intent(this, PersonalData.class));
		entry("设置", new Intent(this, Setting.class));
		entry("上传照片", new Intent(this, ManyPicUploadActivity.class));
		entry("上传食谱", new Intent(this, UploadCookbookActivity.class));
		entry("上传周计划", new Intent(this, UploadWeekPlanActivity.class));
		entry("视频点播", new Intent(this, VideoOnDemand.class));
		entry("校车", new Intent(this, SchoolBus.class));
		entry("教案", new Intent(this, TeachingPlan.class));
		ListView list = (ListView) findViewById(R.id.main_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
		// 登录后开始轮询通知
		App.getInstance().getmServiceManager().startService();
	}

	private void entry(String name, Intent intent) {
		names.add(name);
		intents.add(intent);
	}

	/**
	 * 班级选择界面; 年级和班级取自登录时保存的 Permission
	 */
	private Intent classes(int target) {
		ArrayList<String> classType = new ArrayList<String>();
		ArrayList<ClassInfo> classInfos = new ArrayList<ClassInfo>();
		try {
			JSONArray data = new JSONObject(getSharedPreferences("user_info", MODE_PRIVATE)
					.getString("Permission", "{}")).optJSONArray("ClassData");
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject c = data.getJSONObject(i);
				ClassInfo info = new ClassInfo(c.getString("ClassID"), c.getString("ClassName"), c.getString("ClassType"));
				if (!classType.contains(info.getClassType())) {
					classType.add(info.getClassType());
				}
				classInfos.add(info);
			}
		} catch (JSONException e) {
			Timber.e(e, "Permission");
		}
		return new Intent(this, ClassInfoActivity.class).putExtra("classType", classType)
				.putExtra("classinfos", classInfos).putExtra("target", target);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(intents.get(position));
	}
}
