/*
 * Shows the general settings screen and keeps each switch in step with SharedPreferences
 * "main_setting": initView finds the views, then initData reads the stored flags, sets the
 * switches and attaches listeners that write each change back. The notification switch acts as a
 * master. Turning it off greys out and locks the vibration and sound switches and writes false for
 * all three flags; turning it on unlocks them and sets all three to true. The three notification
 * flags are also copied into row _id 1 of table xxtyuser through savaSql, while the tab and cache
 * flags live only in preferences.
 */
package com.galnefen.kindergarten.activity;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.SaveAllStudent;
import com.galnefen.kindergarten.common.dao.XXTYUserDao;
import com.galnefen.kindergarten.common.db.ORMDBOpenHelper;
import com.galnefen.kindergarten.view.SlideSwitch;

public class NormalSetting extends ActivityBase implements View.OnClickListener {
	private Button titBack;
	private TextView titText;

	private TextView voiceTv;
	private TextView vibrationTv;

	private SlideSwitch showTable;
	private SlideSwitch msgHint;
	private SlideSwitch vibrationHint;
	private SlideSwitch voiceHint;
	private SlideSwitch cacheHint;

	private SharedPreferences preferences;
	/**
	 * One editor is shared by every listener; each commit writes the keys put just before it
	 * synchronously.
	 */
	private SharedPreferences.Editor tEditor;

	/**
	 * These are read once in initData and the listeners never update them, so after a change they
	 * still hold the values from creation.
	 */
	private boolean showTableState;
	private boolean msgHintState;
	private boolean vibrationHintState;
	private boolean voiceHintState;
	private boolean cacheHintState;

	private LinearLayout llSync;

	private TextView tvDescription;
	private TextView update_Kindergarten_Info_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_setting);
		initView();
		// initView must run first because initData uses the views it finds. The update entry's
		// setClickable(false) in initData also has to come after initView's setOnClickListener,
		// since setting a click listener makes a view clickable again.
		initData();
	}

	private void initView() {
		titBack = (Button) findViewById(R.id.backlog_tit_back);
		titBack.setOnClickListener(this);
		titText = (TextView) findViewById(R.id.backlog_tit_txt);
		titText.setText("常规设置");
		showTable = (SlideSwitch) findViewById(R.id.show_table_name);
		msgHint = (SlideSwitch) findViewById(R.id.msg_hint);
		vibrationHint = (SlideSwitch) findViewById(R.id.vibration_hint);
		voiceHint = (SlideSwitch) findViewById(R.id.voice_hint);
		cacheHint= (SlideSwitch) findViewById(R.id.cache_hint);

		vibrationTv = (TextView) findViewById(R.id.vibration_tv);
		voiceTv = (TextView) findViewById(R.id.voice_prompt_tv);
		
		llSync=(LinearLayout) findViewById(R.id.llSync);
		tvDescription=(TextView) findViewById(R.id.tvDescription);
		
		update_Kindergarten_Info_ll=(TextView) findViewById(R.id.update_Kindergarten_Info_ll);
		update_Kindergarten_Info_ll.setOnClickListener(this);

	}

	private void initData() {
		preferences = getSharedPreferences("main_setting",
				MODE_PRIVATE);
		tEditor = preferences.edit();

		// Defaults apply when a key was never written: on first launch the tab, notification,
		// vibration and sound switches start on and the cache switch off, so the update entry
		// starts grey and not clickable.
		showTableState = preferences.getBoolean("isShowTab", true);
		msgHintState = preferences.getBoolean(
				"SETTINGS_NOTIFICATION_ENABLED", true);
		vibrationHintState = preferences.getBoolean(
				"SETTINGS_VIBRATE_ENABLED", true);
		voiceHintState = preferences.getBoolean(
				"SETTINGS_SOUND_ENABLED", true);
		
		cacheHintState= preferences.getBoolean(
				"SETTINGS_CACHE_ENABLED", false);

		showTable.setNowChoose(showTableState);
		// With notifications off, the stored vibration and sound flags are not shown: both
		// switches display off, are locked, and their labels turn grey.
		if (msgHintState) {
			msgHint.setNowChoose(true);
			vibrationHint.setNowChoose(vibrationHintState);
			voiceHint.setNowChoose(voiceHintState);
		} else {
			msgHint.setNowChoose(false);
			vibrationHint.setNowChoose(false);
			vibrationHint.setUntouchable(true);
			voiceHint.setNowChoose(false);
			voiceHint.setUntouchable(true);
			vibrationTv.setTextColor(Color.parseColor("#BEC2C9"));
			voiceTv.setTextColor(Color.parseColor("#BEC2C9"));
		}
		// Listeners are attached only after the initial setNowChoose calls above, so restoring the
		// saved state does not pass through them.
		showTable.SetOnChangedListener(new SlideSwitch.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				tEditor.putBoolean("isShowTab", checkState);
				tEditor.commit();
			}
		});
		msgHint.SetOnChangedListener(new SlideSwitch.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				if (checkState) {
					vibrationTv.setTextColor(Color.parseColor("#6F5B4A"));
					voiceTv.setTextColor(Color.parseColor("#6F5B4A"));
				} else {
					vibrationTv.setTextColor(Color.parseColor("#BEC2C9"));
					voiceTv.setTextColor(Color.parseColor("#BEC2C9"));
				}

				// The sub-switches are forced to the master's state rather than restored, so
				// turning notifications back on sets vibration and sound to true even if one was
				// off before.
				vibrationHint.setUntouchable(!checkState);
				vibrationHint.setNowChoose(checkState);

				voiceHint.setUntouchable(!checkState);
				voiceHint.setNowChoose(checkState);

				tEditor.putBoolean("SETTINGS_NOTIFICATION_ENABLED",
						checkState);
				tEditor.putBoolean("SETTINGS_VIBRATE_ENABLED",
						checkState);
				tEditor.putBoolean("SETTINGS_SOUND_ENABLED",
						checkState);
				tEditor.commit();
				// Each savaSql call opens and closes the database by itself, so these are three
				// separate transactions; one failing does not undo the others.
				savaSql("SETTINGS_NOTIFICATION_ENABLED", String.valueOf(checkState));
				savaSql("SETTINGS_VIBRATE_ENABLED", String.valueOf(checkState));
				savaSql("SETTINGS_SOUND_ENABLED", String.valueOf(checkState));
			}
		});
		vibrationHint.SetOnChangedListener(new SlideSwitch.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				tEditor.putBoolean("SETTINGS_VIBRATE_ENABLED",
						checkState);
				tEditor.commit();
				savaSql("SETTINGS_VIBRATE_ENABLED", String.valueOf(checkState));
			}
		});

		voiceHint.SetOnChangedListener(new SlideSwitch.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				tEditor.putBoolean("SETTINGS_SOUND_ENABLED",
						checkState);
				tEditor.commit();
				savaSql("SETTINGS_SOUND_ENABLED", String.valueOf(checkState));
			}
		});

		// The update entry's clickability is set here from the value stored at creation. The
		// cache listener below toggles llSync visibility and updates it to match.
		cacheHint.setNowChoose(cacheHintState);
		if(cacheHintState){
			update_Kindergarten_Info_ll.setClickable(true);
			update_Kindergarten_Info_ll.setTextColor(Color.parseColor("#6F5B4A"));
		}else{
			update_Kindergarten_Info_ll.setTextColor(Color.parseColor("#BEC2C9"));
			update_Kindergarten_Info_ll.setClickable(false);
		}
		
		cacheHint.SetOnChangedListener(new SlideSwitch.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				tEditor.putBoolean("SETTINGS_CACHE_ENABLED",checkState);
				tEditor.commit();
				// Turning caching on shows llSync and makes the update entry clickable; turning it
				// off hides llSync and locks the entry, so its branch in onClick cannot be
				// reached.
				if(checkState)
				{
				    llSync.setVisibility(View.VISIBLE);
				    update_Kindergarten_Info_ll.setClickable(true);
				    update_Kindergarten_Info_ll.setTextColor(Color.parseColor("#6F5B4A"));
				}else{
					llSync.setVisibility(View.GONE);	
					update_Kindergarten_Info_ll.setTextColor(Color.parseColor("#BEC2C9"));
					update_Kindergarten_Info_ll.setClickable(false);
				}
			}
		});

	}
	/**
	 * Writes one value into the column named by field in the xxtyuser row with _id 1, storing the
	 * boolean as the text "true" or "false". If no such row exists, nothing changes and no error
	 * is raised. An exception skips setTransactionSuccessful, so endTransaction rolls the update
	 * back, and the finally block closes both the database and the helper.
	 */
	private void savaSql(String field,String value){
		ORMDBOpenHelper mDBOpenHelper = XXTYUserDao.getIstance().getHelper();
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(field, value);

			long update = db.update("xxtyuser", values, "_id=?",
					new String[] { "1" });
		db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
			mDBOpenHelper.close();
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v == titBack) {
			finish();
		}else if(v==update_Kindergarten_Info_ll){
			SaveAllStudent.saveAllStudent(true);
		}

	}
}
