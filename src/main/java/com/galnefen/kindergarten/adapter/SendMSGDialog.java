/*
 * Walks a teacher through choosing a notification's send type and its receivers, then packs both
 * into one SendMSGInfo. A type picked in sendTypeDialog or sendTypeDialogFew is stored in the
 * static sendTypeId, which every instance shares. receviceDialog then uses that type to choose
 * between two paths. One path posts a lookup through Client and shows the results in a
 * CheckBoxDialog kept in the dialog field. The other path opens the Notify host's student
 * selector, whose answer comes back through multipleSeleted into sid and sname, which getStudents
 * also fills. returnMSG must run after these steps, because it reads sendTypeId and then takes the
 * receivers from whichever source that type uses.
 */
package com.galnefen.kindergarten.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.activity.Notify;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.AllCheckDialogItem;
import com.galnefen.kindergarten.common.bean.SendMSGInfo;
import com.galnefen.kindergarten.common.bean.SendTypeInfo;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.view.AllClickDialog;
import com.galnefen.kindergarten.view.CheckBoxDialog;
import com.galnefen.kindergarten.view.RadioDialog;
import com.galnefen.selectewigdet.StudentInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Notify.SeletedStudent so that a hosting Notify activity can hand picked students back
 * through multipleSeleted.
 */
public class SendMSGDialog implements Notify.SeletedStudent {
	private static final boolean IS_LOG = false;
	private static final String TAG = "SendMSGDialog";

	private Context context;
	private TextView receive_user;
	private String ids;
	private String names;
	/**
	 * Last CheckBoxDialog built by mcDialog or classNotifyFew; returnMSG reads its ids and names
	 * for types 1, 2, 4 and 5.
	 */
	CheckBoxDialog dialog;
	/**
	 * Static, so the choice outlives any single instance; -1 means no type yet, which also leaves
	 * every radio row unchecked.
	 */
	public static int sendTypeId = -1;
	/**
	 * Each index is a sendTypeId: receviceDialog treats 0 as no receiver choice, 1 as grades, 2 as
	 * classes, 3 as individual students, and 4 and 5 as teacher lists.
	 */
	public static final String[] item = new String[] { "全园通知", "年级通知", "班级通知", "个人通知", "教师通知", "教师通知(转发全园家长)" };
	/**
	 * These are item[2] and item[3], so position p here corresponds to sendTypeId p + 2.
	 */
	public static final String[] itemFew = new String[] { "班级通知", "个人通知" };
	/**
	 * Shared buffers that oneDialog recreates and that setOneStuName and setOneStuId append to.
	 */
	public static StringBuffer oneStuName = null;
	public static StringBuffer oneStuId = null;
	String userid = null;
	ProgressDialog progressDialog = null;
	private SendMSGInfo msg;
	/**
	 * Comma-joined receiver ids and names set by the getStudents dialog or by multipleSeleted;
	 * returnMSG uses them for types 3 and 6.
	 */
	String sid = null;
	String sname = null;

	/**
	 * IS_LOG is a compile-time false, so these messages are dropped.
	 */
	private void printLog(String msg) {
		if (IS_LOG) {
			Log.i(TAG, msg);
		}
	}

	/**
	 * 弹出发送方式的单选Dialog，选择后更新发送方式和接收人显示；选择全园通知时接收人直接显示为全园
	 */
	public void sendTypeDialog(final TextView send_type, final TextView receive_user,
			final ItemClickListener itemClickListener) {
		final RadioDialog dialog = new RadioDialog(context);

		dialog.setSingleChoiceItems(item, sendTypeId, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The receiver prompt is reset only when the type actually changes, because
				// receivers picked for another type would no longer match.
				if (which != sendTypeId) {
					receive_user.setText("点击选择接收人");
				}
				sendTypeId = which;
				if (itemClickListener != null) {
					itemClickListener.onClick(sendTypeId);
				}
				msg.setSendTypeId(sendTypeId);
				// Type 0 addresses the whole school, so the label is filled at once and no
				// receiver dialog is needed.
				if (which == 0) {
					receive_user.setText("全园");
				} else {
					receive_user.setVisibility(View.VISIBLE);
				}

				send_type.setText("" + item[which]);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 只提供班级通知和个人通知两种发送方式，选中项对应item中下标加2的位置
	 */
	public void sendTypeDialogFew(final TextView send_type, final TextView receive_user) {
		final RadioDialog dialog = new RadioDialog(context);
		// Maps the current type back to a row: 2 checks row 0, 3 checks row 1, and any other type
		// checks nothing.
		dialog.setSingleChoiceItems(itemFew, (sendTypeId == 2 || sendTypeId == 3) ? sendTypeId - 2 : -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For example, which = 1 gives i = 3, the individual type in item.
				int i = which + 2;
				if (i != sendTypeId) {
					receive_user.setText("点击选择接收人");
				}
				sendTypeId = i;
				msg.setSendTypeId(sendTypeId);
				send_type.setText("" + item[i]);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public interface ItemClickListener {
		void onClick(int position);
	}

	public SendMSGDialog(Context context) {
		msg = new SendMSGInfo();
		this.context = context;
		// Reads userId from the "settings" preferences, while the request methods below read
		// teacher_id from "user_info".
		this.userid = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE).getString("userId", null);
		// Registration lets the host call multipleSeleted once its student selector closes.
		if (context instanceof Notify) {
			((Notify) context).register(this);
		}
	}

	/**
	 * Leaves context and msg null, so the dialog and returnMSG paths need the Context constructor.
	 */
	public SendMSGDialog() {

	}

	/**
	 * Builds the message from the current sendTypeId and returns the same msg object every time;
	 * for type 0 only the type fields are written.
	 */
	public SendMSGInfo returnMSG() {
		if (sendTypeId == 0) {
			msg.setSendTypeId(sendTypeId);
			msg.setSendTypeName("" + item[sendTypeId].toString());

			printLog("sendTypeId == 0:" + sendTypeId);

		} else if (sendTypeId == 3) {

			msg.setReceiverIds(sid);
			msg.setReceiverNames(sname);
			msg.setSendTypeName("" + item[sendTypeId].toString());
			msg.setSendTypeId(sendTypeId);

			printLog("sendTypeId == 3:" + sendTypeId);
			printLog("sendTypeId == 3:" + sname);
		} else if (sendTypeId > 0 && sendTypeId <= 5 && dialog != null) {

			// Drops the trailing comma: "12,15," is cut at its last comma, at index 5, leaving
			// "12,15".
			msg.setReceiverIds(dialog.getIds().substring(0,
					dialog.getIds().lastIndexOf(",")));
			msg.setReceiverNames(dialog.getNames().substring(0,
					dialog.getNames().lastIndexOf(",")));
			msg.setSendTypeName("" + item[sendTypeId].toString());
			msg.setSendTypeId(sendTypeId);

			printLog("(sendTypeId > 0 && sendTypeId <= 5 && dialog != null:"
					+ sendTypeId);
			printLog("(sendTypeId > 0 && sendTypeId <= 5 && dialog != null:"
					+ dialog.getNames().substring(0,
							dialog.getNames().lastIndexOf(",")));
		} else if (sendTypeId == 6) {
			msg.setReceiverIds(sid);
			msg.setReceiverNames(sname);
			msg.setSendTypeId(3);
			msg.setSendTypeName("个人通知");

			printLog("sendTypeId == 6:" + sendTypeId);
			printLog("sendTypeId == 6:" + sname);
		}
		return msg;
	}

	/**
	 * 年级/班级/教师通知通过网络请求得到列表并弹出选择Dialog，个人通知打开学生选择器
	 */
	public void receviceDialog(final TextView send_type, final TextView receive_user) {
		RequestParams params = new RequestParams();
		// Concatenating with "" turns a missing preference into the text "null" rather than a null
		// parameter.
		params.put("userId", ""
				+ receive_user.getContext()
				.getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.getString("teacher_id", null));
		params.put("kindId", ""
				+ receive_user.getContext()
				.getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.getString("kindgarten_id", null));
		// Types 1, 2, 4 and 5 load a list from the server; type 3 uses the host's selector
		// instead; 0 and anything else do nothing.
		switch (sendTypeId) {
		case 1:// 年级通知
			
			mcDialog(params, "findClassTypeList", "ClassTypeID", "ClassTypeName", receive_user, send_type);
			break;
		case 2:// 班级通知
			
			mcDialog(params, "findClassList", "CLASSID", "CLASSNAME", receive_user, send_type);
			break;
		case 3:// 个人通知
			// Kept so multipleSeleted can write the chosen names into this label later; the cast
			// below requires the context to be a Notify.
			this.receive_user = receive_user;
			((Notify) context).openSeletor(1);
			break;
		case 4:// 教师通知
		case 5:
			
			mcDialog(params, "findTeacherList", "TeacherID", "TeacherName", receive_user, send_type);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the named method and expects m_istatus 1 with an m_object array; idKey and nameKey
	 * choose which fields become each entry's id and name.
	 */
	public void mcDialog(RequestParams params, String mothed, final String idKey, final String nameKey,
			final TextView receive_user, final TextView send_type) {
		Client.post(mothed, params, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					if (response.getInt("m_istatus") == 1) {
						JSONArray ja = response.getJSONArray("m_object");
						// An empty list shows nothing and leaves the previous dialog field in
						// place.
						if (ja.length() > 0) {
							SendTypeInfo[] infos = new SendTypeInfo[ja.length()];
							for (int i = 0; i < ja.length(); i++) {
								SendTypeInfo info = new SendTypeInfo();
								JSONObject jo = ja.getJSONObject(i);
								info.setId(jo.getString("" + idKey));
								info.setName(jo.getString("" + nameKey));
								info.setTrue(false);
								infos[i] = info;
							}
							// Replacing the field is what makes returnMSG read this selection
							// rather than an older one.
							dialog = new CheckBoxDialog(context, infos,
									receive_user);
							dialog.show();
						}
					} else {
						// Any status other than 1 shows the server's m_strMessage with a fixed
						// suffix appended.
						ShowToast.showToast(context, response.getString(
								"m_strMessage") + "请重新选择班级", 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowToast.showToast(context, "数据解析错误，请联系管理员", 0);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	/**
	 * Loads the teacher's classes: with more than one a chooser appears, with exactly one it
	 * proceeds directly, and with none nothing happens.
	 */
	public void oneDialog(final TextView receive_user, RequestParams params,
			final TextView send_type) {
		Client.post("findClassList", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Log.i("response--->", "-" + response);
						try {
							if (response.getInt("m_istatus") == 1) {
								JSONArray ja = response.getJSONArray("m_object");
								final String strs[] = new String[ja.length()];
								final SendTypeInfo[] infos = new SendTypeInfo[ja
										.length()];
								for (int i = 0; i < strs.length; i++) {
									SendTypeInfo info = new SendTypeInfo();
									JSONObject jo = ja.getJSONObject(i);
									info.setName(jo.getString("CLASSNAME"));
									info.setId(jo.getString("CLASSID"));
									info.setTrue(false);
									infos[i] = info;
									strs[i] = info.getName();
								}
								// Both buffers are recreated before each new choice so names from
								// a previous run are not carried over.
								oneStuName = new StringBuffer();
								oneStuId = new StringBuffer();
								if (strs.length > 1) {
									final RadioDialog dialog = new RadioDialog(context);
									dialog.setItems(strs, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											one(infos[which].getId(), receive_user, send_type);
											dialog.dismiss();
										}
									});
									dialog.show();
								} else if (strs.length == 1) {
									one(infos[0].getId(), receive_user, send_type);
								}
							} else {
								ShowToast.showToast(context,
										response.getString("m_strMessage"), 80);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ShowToast.showToast(context, "数据解析错误，请联系管理员", 0);
						}
					}
				});
	}

	/**
	 * 一对一通知操作
	 * 
	 * @param classId
	 */
	private void one(String classId, final TextView receive_user, TextView send_type) {
		RequestParams params = new RequestParams();
		params.put("classId", classId);
		params.put("userId", "" + send_type
				.getContext()
				.getSharedPreferences(
						"user_info",
						Context.MODE_PRIVATE)
				.getString("teacher_id", null));
		mcDialog(params, "findStudentListByClassId", "STUDENTID", "STUDENTNAME", receive_user, send_type);
	}

	/**
	 * 一对一通知接收者 添加姓名
	 * 
	 * @param str
	 */
	public void setOneStuName(String str) {
		// oneStuName exists only after oneDialog has run, so this method must be called after it.
		oneStuName.append("" + str);
	}

	public void setOneStuId(String str) {
		oneStuId.append("" + str);
	}

	/**
	 * 班级老师只有一个班级时直接弹出学生选择框，有多个班级时先弹出班级选择框
	 * 
	 * @param classNameIds 格式为"班级名;班级ID"
	 */
	public void ToneDialog(List<String> classNameIds, final TextView received) {
		if (classNameIds.size() == 1) { // 班级老师只有一个班级返回一个班级ID;id
			String id = classNameIds.get(0).substring(classNameIds.get(0).indexOf(";") + 1);
			getStudents(id, received);
		} else {
			final RadioDialog dialog = new RadioDialog(context);
			final String[] names = new String[classNameIds.size()];
			final String[] ids = new String[classNameIds.size()];
			for (int i = 0; i < ids.length; i++) {
				String str = classNameIds.get(i);
				ids[i] = str.substring(str.indexOf(";") + 1);
				Log.i("ids[i]---", "" + ids[i]);
				names[i] = str.substring(0, str.indexOf(";"));
				Log.i("names[i]---", "" + names[i]);
			}
			dialog.setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getStudents(ids[which], received);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * onStart creates the progress dialog, and the success, finally and failure paths dismiss it.
	 */
	private void getStudents(String id, final TextView received) {
		RequestParams params = new RequestParams();
		params.put("classId", id);
		params.put("userId", ""
				+ received.getContext()
				.getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.getString("teacher_id", null));

		Client.post("findStudentListByClassId", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				progressDialog.dismiss();
				try {
					if (response.getInt("m_istatus") == 1) {
						final JSONArray ja = response.getJSONArray("m_object");
						final AllCheckDialogItem[] items = new AllCheckDialogItem[ja.length()];
						final ArrayList<String> array = new ArrayList<String>();
						for (int i = 0; i < ja.length(); i++) {
							AllCheckDialogItem item = new AllCheckDialogItem();
							item.setCheck(false);
							JSONObject jo = ja.getJSONObject(i);
							item.setId("" + jo.getString("STUDENTID"));
							item.setItem("" + jo.getString("STUDENTNAME"));
							items[i] = item;
						}
						final AllClickDialog dialog = new AllClickDialog(context, items);
						dialog.setOnChecked(new AllClickDialog.YesOnclick() {
							// Confirming a selection writes the names into the label and stores
							// ids and names in sid and sname for returnMSG.
							public void onClick(String ids, String names) {
								dialog.dismiss();
								printLog("ids："+ids);
								printLog("names："+names);
								received.setText("" + names);
								sid = ids;
								sname = names;
							}
						});
						dialog.show();
					} else if (response.getInt("m_istatus") == 2) {
						Log.i("response.getInt(m_istatus) == 2", ""
								+ response);
						ShowToast.showToast(context,
								"" + response.getString("m_strMessage"), 80);
					} else {
						Log.i("else=====", "" + response);
						ShowToast.showToast(context,
								"" + response.getString("m_strMessage"), 80);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowToast.showToast(context, "服务器出现异常，请联系管理员", 80);
				} finally {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = new ProgressDialog(context);
				progressDialog.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				progressDialog.dismiss();
				// Failure handling, including any message to the user, is left to FailureHandle.
				FailureHandle.failureHandle(statusCode, headers, responseBody, error, context);
			}
		});
	}

	@Override
	public void multipleSeleted(List<StudentInfo> seleted) {
		printLog("multipleSeleted");
		if (seleted == null) {
			printLog("null");
		} else {
			StringBuffer ids = new StringBuffer();
			StringBuffer names = new StringBuffer();
			for (int i = 0; i < seleted.size(); i++) {
				ids.append(seleted.get(i).getStudentId()).append(",");
				names.append(seleted.get(i).getStudentName()).append(",");
			}
			ids.deleteCharAt(ids.length() - 1);
			names.deleteCharAt(names.length() - 1);
			sid = ids.toString();
			sname = names.toString();
			printLog(sname);
			// The label is set only if receviceDialog's type-3 branch stored one.
			if (receive_user != null && receive_user instanceof TextView) {
				printLog("setText");
				receive_user.setText(sname);
			}
		}
	}

	/**
	 * Builds the checkbox list from local "name;id" strings without a request; split gives "Class
	 * A;42" the id "42" and the name "Class A", and the new dialog feeds returnMSG.
	 */
	public void classNotifyFew(List<String> classNameIds, TextView received) {
		SendTypeInfo[] infos = new SendTypeInfo[classNameIds.size()];
		for (int i = 0; i < classNameIds.size(); i++) {
			SendTypeInfo info = new SendTypeInfo();
			String[] strs = classNameIds.get(i).split(";");
			info.setId(strs[1]);
			info.setName(strs[0]);
			info.setTrue(false);
			infos[i] = info;
		}
		dialog = new CheckBoxDialog(context, infos, received);
		dialog.show();
	}
}
