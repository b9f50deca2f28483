/*
 * Process-wide registry of open screens keyed by class name, kept in insertion order, so they can
 * be finished together. A second screen of the same class replaces the first one under its key.
 */
package com.galnefen.kindergarten.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 记录打开的界面(以类名为键), 用于退出登录时全部关闭
 */
public class ActivityTaskManager {

	private static final ActivityTaskManager INSTANCE = new ActivityTaskManager();
	private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();

	public static ActivityTaskManager getInstance() {
		return INSTANCE;
	}

	public void putActivity(String name, Activity activity) {
		activities.put(name, activity);
	}

	public void removeActivity(String name, Activity activity) {
		// Removes the entry only if it holds this exact screen, so a destroyed older instance
		// cannot unregister a newer one with the same name.
		if (activities.get(name) == activity) {
			activities.remove(name);
		}
	}

	public void closeAllActivity() {
		closeAllActivityExceptOne(null);
	}

	public void closeAllActivityExceptOne(String name) {
		// Iterates a copy because entries are removed inside the loop; a null name matches no key,
		// so every screen is closed.
		for (Map.Entry<String, Activity> entry : new ArrayList<Map.Entry<String, Activity>>(activities.entrySet())) {
			if (!entry.getKey().equals(name)) {
				entry.getValue().finish();
				activities.remove(entry.getKey());
			}
		}
	}
}
