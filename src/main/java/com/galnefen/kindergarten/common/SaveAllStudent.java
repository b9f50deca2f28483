/*
 * Keeps a local copy of the school's students in the ORMLite student table. saveAllStudent posts
 * the kindergarten and teacher ids from the user_info preferences to findStudentMsgByUser, turns
 * the m_object array into Student objects with students, then empties the table and inserts them.
 * isCache reports whether the table holds any row.
 */
package com.galnefen.kindergarten.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.common.bean.Student;
import com.galnefen.kindergarten.common.db.ORMDBOpenHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本园学生的本地缓存（student 表）：选人界面有缓存时从这张表读取
 */
public class SaveAllStudent {

	/** student 表里已存有学生时为 true */
	public static boolean isCache() throws SQLException {
		return OpenHelperManager.getHelper(App.getInstance(), ORMDBOpenHelper.class).getDao(Student.class).countOf() > 0;
	}

	/** findStudentMsgByUser 返回的学生; 园所 id 取自偏好设置, 不在返回里 */
	public static List<Student> students(JSONArray ja, String kindId) throws JSONException {
		// Sized to the array up front; an empty array gives an empty list.
		List<Student> list = new ArrayList<Student>(ja.length());
		for (int i = 0; i < ja.length(); i++) {
			// getString throws JSONException when a field is missing, which ends the loop, so no
			// partial list is returned.
			JSONObject o = ja.getJSONObject(i);
			Student stu = new Student();
			stu.setClassid(o.getString("CLASSID"));
			stu.setClassname(o.getString("CLASSNAME"));
			stu.setStudentid(o.getString("STUDENTID"));
			stu.setStudentname(o.getString("STUDENTNAME"));
			stu.setStudentguid(o.getString("STUDENTGUID"));
			// Every student gets the same kindergarten id passed in by the caller.
			stu.setKindid(kindId);
			list.add(stu);
		}
		return list;
	}

	/** 从服务器取学生，替换 student 表的内容；showResult 为 true 时提示结果 */
	public static void saveAllStudent(final boolean showResult) {
		final App app = App.getInstance();
		final SharedPreferences sp = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("KindId", sp.getString("kindgarten_id", null));
		params.put("UserId", sp.getString("teacher_id", null));
		Client.post("findStudentMsgByUser", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				String result = "学生信息已更新";
				try {
					JSONArray ja = response.getJSONArray("m_object");
					// Parsing finishes before the table is touched, so a JSONException leaves the
					// old rows in place.
					List<Student> list = students(ja, sp.getString("kindgarten_id", null));
					Dao<Student, Integer> dao = OpenHelperManager.getHelper(app, ORMDBOpenHelper.class).getDao(Student.class);
					// The table is emptied before inserting, so afterwards it holds only the list
					// from this response.
					TableUtils.clearTable(dao.getConnectionSource(), Student.class);
					for (Student stu : list) {
						dao.create(stu);
					}
				} catch (JSONException e) {
					result = "学生信息更新失败";
				} catch (SQLException e) {
					result = "学生信息更新失败";
				}
				// Messages appear only when the caller asked for them; a silent refresh still
				// rewrites the table.
				if (showResult) {
					Toast.makeText(app, result, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The base handler runs before the optional failure message.
				super.onFailure(statusCode, headers, responseBody, error);
				if (showResult) {
					Toast.makeText(app, "学生信息更新失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
