/*
 * Home screen with one list row per feature, each tied to a prepared Intent. pictureFirst and
 * classFirst store the real target in afterPick under the row's future position and return a
 * picker Intent instead. That position serves as the request code, so onActivityResult can forward
 * the picked image path or class. Each helper must be called inside its entry call, because both
 * read intents.size() at that moment. onCreate also starts the notification service.
 */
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
import com.galnefen.kindergarten.common.bean.ClassUploadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面: 进入各功能界面
 */
public class MainActivity extends ActivityBase implements AdapterView.OnItemClickListener {

	private final List<String> names = new ArrayList<String>();
	private final List<Intent> intents = new ArrayList<Intent>();
	/**
	 * Maps a position to its final Intent for rows that open a picker first; having a key here
	 * also selects startActivityForResult.
	 */
	private final Map<Integer, Intent> afterPick = new HashMap<Integer, Intent>();
	/**
	 * Maps a position to the extra name under which the picked class is also passed as a one-item
	 * list; a null value means no list is passed.
	 */
	private final Map<Integer, String> listKeys = new HashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 功能入口
		entry("照片浏览", classes(0));
		entry("考勤", classes(1));
		entry("一日记录", classes(2));
		entry("家访档案", classFirst(members(ClassMembersActivity.TAG_NEXT_ACTIVITY_FAMILY_ARCHIVES_LIST), ClassMembersActivity.KEY_CLASS_LIST));
		entry("记录家访", classFirst(members(ClassMembersActivity.TAG_NEXT_ACTIVITY_FAMILY_ARCHIVES_DETAIL), ClassMembersActivity.KEY_CLASS_LIST));
		entry("待办事务", new Intent(this, BacklogAffair.class));
		entry("聊天联系人", new Intent(this, ChatUserActivity.class));
		entry("我的说说", new Intent(this, TalkSelfActivity.class));
		entry("朋友圈", new Intent(this, FriendShipActivity.class));
		entry("个人资料", new Intent(this, PersonalData.class));
		entry("设置", new Intent(this, Setting.class));
		entry("上传照片", pictureFirst(new Intent(this, ImageUploadActivity.class)));
		entry("上传食谱", new Intent(this, UploadCookbookActivity.class));
		entry("上传周计划", new Intent(this, UploadWeekPlanActivity.class));
		entry("食谱", classFirst(new Intent(this, CookbookViewActivity.class), null));
		entry("周计划", classFirst(new Intent(this, WeekPlanActivity.class), WeekPlanActivity.KEY_CLASS_DATA));
		entry("视频点播", new Intent(this, VideoOnDemand.class));
		entry("校车", new Intent(this, SchoolBus.class));
		entry("通知", new Intent(this, Notify.class));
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
	 * 先选一张图片 (AlbumActivity 单选), 再以 picUri 交给 next
	 */
	private Intent pictureFirst(Intent next) {
		// intents.size() is the position the coming entry will take: the photo upload row is the
		// twelfth entry, so it is stored under 11.
		afterPick.put(intents.size(), next);
		return new Intent(this, AlbumActivity.class).putExtra("selection_type", AlbumActivity.SINGLE_SELECTION).putExtra("key_max_select", 1);
	}

	/**
	 * 先选班级 (ClassActivity), 再进入 next: 选中的班级放在 key_selected_class, listKey 不为空时也以班级列表放在 listKey
	 */
	private Intent classFirst(Intent next, String listKey) {
		afterPick.put(intents.size(), next);
		listKeys.put(intents.size(), listKey);
		// ClassActivity in single mode returns the tapped class under key_selected_class, which
		// onActivityResult reads.
		return new Intent(this, ClassActivity.class).putExtra("key_to_next_activity", 6);
	}

	/**
	 * 班级选择界面; 年级和班级是登录时存的老师所带班级 (ClassActivity.classes)
	 */
	private Intent classes(int target) {
		ArrayList<String> classType = new ArrayList<String>();
		ArrayList<ClassInfo> classInfos = new ArrayList<ClassInfo>();
		for (ClassUploadInfo c : ClassActivity.classes(this)) {
			// Keeps each class type once, in the order it is first seen.
			if (!classType.contains(c.CLASSTYPENAME)) {
				classType.add(c.CLASSTYPENAME);
			}
			classInfos.add(new ClassInfo(c.CLASSID, c.CLASSNAME, c.CLASSTYPENAME));
		}
		return new Intent(this, ClassInfoActivity.class).putExtra("classType", classType)
				.putExtra("classinfos", classInfos).putExtra("target", target);
	}

	/**
	 * 班级成员列表 (单选), 选中一个幼儿后进入 next 指定的界面
	 */
	private Intent members(int next) {
		return new Intent(this, ClassMembersActivity.class).putExtra(ClassMembersActivity.KEY_TO_NEXT_ACTIVITY, next)
				.putExtra(ClassMembersActivity.KEY_SET_CLASS_MEMBERS_SINGLE, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (afterPick.containsKey(position)) {
			// The list position doubles as the request code, matching the afterPick key.
			startActivityForResult(intents.get(position), position);
		} else {
			startActivity(intents.get(position));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && afterPick.containsKey(requestCode)) {
			// Copies the stored Intent so extras from one pick are not left on it for the next.
			Intent next = new Intent(afterPick.get(requestCode));
			// A result carrying a data Uri is taken as a picked image; any other result is taken
			// as a class pick.
			if (data.getData() != null) {
				next.putExtra("picUri", data.getData().getPath());
			} else {
				ClassUploadInfo selected = data.getParcelableExtra("key_selected_class");
				next.putExtra("key_selected_class", selected);
				// For example, the weekly plan row also gets the class under
				// WeekPlanActivity.KEY_CLASS_DATA, while the cookbook row has a null key and gets
				// only key_selected_class.
				if (listKeys.get(requestCode) != null) {
					next.putParcelableArrayListExtra(listKeys.get(requestCode), new ArrayList<ClassUploadInfo>(Collections.singletonList(selected)));
				}
			}
			startActivity(next);
		}
	}
}
