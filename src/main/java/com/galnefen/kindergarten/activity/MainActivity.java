package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.R;

import java.util.ArrayList;
import java.util.List;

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
		entry("个人资料", new Intent(this, PersonalData.class));
		entry("设置", new Intent(this, Setting.class));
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(intents.get(position));
	}
}
