/*
 * Lets a user compose and send a notice with a title, body, expiry, recipients, optional pictures
 * and an optional SMS flag. onAttach and onCreate build the helpers, dialogs and EventBus
 * registration. onCreateView binds the views, and onActivityCreated reads the user's role from
 * shared preferences to choose which panel and defaults to show. Pictures come from the album
 * (request 101) or the camera (request 201); a background thread compresses them and delivers the
 * result through a PhotoUrlEevent that fills pictureList. Pressing send validates the form,
 * uploads the pictures through sendPicture, then posts the notice in sendMSG and, on success,
 * stores a copy in the local database before finishing the activity.
 */
package com.galnefen.kindergarten.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.adapter.SendMSGDialog;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.Notification;
import com.galnefen.kindergarten.common.bean.SendMSGInfo;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.common.db.ORMDBOpenHelper;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.common.utils.AndroidUtils;
import com.galnefen.kindergarten.event.PhotoUrlEevent;
import com.galnefen.kindergarten.imagecache.BitmapUtilities;
import com.galnefen.kindergarten.provider.ImagePickerContentProvider;
import com.galnefen.kindergarten.view.SendMsgDeadlineDialog;
import com.galnefen.kindergarten.view.UploadPhotoDialog;
import com.galnefen.util.PictureUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起通知
 * 
 */
public class FragmentSendNotification extends Fragment implements View.OnClickListener {
	/**
	 * Opened inside add for a single insert and closed again in its finally block.
	 */
	private SQLiteDatabase db;
	private ORMDBOpenHelper dbHelper;

	/**
	 * Filled by checkPermission with a "permission" role string and, for role 2, a "classNameIds"
	 * list; onActivityCreated reads it right after that call.
	 */
	private Bundle permissionInfo;
	/**
	 * 权限值
	 */
	private String permission = null;
	/**
	 * 班级Id与名称
	 */
	private List<String> classNameIds = null;

	/**
	 * 输出文件路径
	 */
	private String mImageFilePath;
	/**
	 * Taken from the activity in onAttach so addPicture can inflate picture tiles.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * Paths that will be uploaded; rebuilt from either compressUrlList or photoUrlList depending
	 * on useOriginals, and any entry here blocks the SMS checkbox.
	 */
	private List<String> pictureList;// 存储选取的图片路径或生成的文件

	/**
	 * Expiry as yyyy-MM-dd, computed as today plus the chosen number of days; findView sets it to
	 * tomorrow by default.
	 */
	private String expiryDate = null;
	/**
	 * Holds the type and recipient choices; the send button takes the current SendMSGInfo from it
	 * through returnMSG.
	 */
	private SendMSGDialog msgDialog;
	private Handler mHandler;
	/**
	 * Constant false, so printLog never writes anything.
	 */
	private static final boolean IS_LOG = false;
	private static final String TAG = "FragmentSend";

	private void printLog(String msg) {
		if (IS_LOG) {
			Log.i(TAG, msg);
		}
	}

	/**
	 * Runs before onCreate and onCreateView, so the helper, inflater, picture list and handler
	 * exist before the views that use them.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		dbHelper = new ORMDBOpenHelper(getActivity());
		layoutInflater = getActivity().getLayoutInflater();
		// 存储选取的图片路径或生成的文件
		pictureList = new LinkedList<>();
		mHandler = new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so onEventMainThread receives compression results; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		msgDialog = new SendMSGDialog(getActivity());
		// The list position is zero-based, so tapping position 2 shows "  3天" and sets expiryDate
		// to the date three days from today.
		deadLineDialog = new SendMsgDeadlineDialog(getActivity(), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tvExpiryDate.setText(String.valueOf("  " + (position + 1) + "天"));
				// 格式化显示有效日期
				Calendar strDate = Calendar.getInstance();
				strDate.add(Calendar.DATE, position + 1);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				expiryDate = sdf.format(strDate.getTime());
				deadLineDialog.dismiss(); // 选择好时间后,立即取消对话框
			}
		});
		// One progress dialog serves both the compression step and the sending step.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_send_notification, container, false);

		findView(v);
		return v;
	}

	/**
	 * Binds every view, wires the click listeners and sets the one-day default that matches
	 * position 0 of the deadline dialog.
	 */
	private void findView(View v) {
		tvEmptyData = (TextView) v.findViewById(R.id.tvEmptyData);
		rlNotify = (RelativeLayout) v.findViewById(R.id.rlNotify);
		tvType = (TextView) v.findViewById(R.id.tvType);
		tvRecipients = (TextView) v.findViewById(R.id.tvRecipients);
		tvExpiryDate = (TextView) v.findViewById(R.id.tvExpiryDate);
		etTitle = (EditText) v.findViewById(R.id.etTitle);
		etContent = (MaterialEditText) v.findViewById(R.id.etContent);
		llPictureSet = (LinearLayout) v.findViewById(R.id.llPictureSet);
		btnSure = (Button) v.findViewById(R.id.btnSure);
		btnCancle = (Button) v.findViewById(R.id.btnCancle);
		sms = (CheckBox) v.findViewById(R.id.sms);
		mTotalSize = (TextView) v.findViewById(R.id.tv_total_size);
		mQing = (TextView) v.findViewById(R.id.qing);
		mYuan = (TextView) v.findViewById(R.id.yuan);
		

		tvType.setOnClickListener(this);
		tvRecipients.setOnClickListener(this);
		tvExpiryDate.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		mQing.setOnClickListener(this);
		mYuan.setOnClickListener(this);
		
		tvExpiryDate.setText("1天");
		// 格式化显示有效日期
		Calendar strDate = Calendar.getInstance();
		strDate.add(Calendar.DATE, 1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		expiryDate = sdf.format(strDate.getTime());
		
		// Checking the box is reverted when pictures are already chosen; otherwise the server is
		// asked about SMS. Unchecking triggers no action.
		sms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (pictureList.size() != 0) {
						sms.setChecked(false);
						Toast.makeText(getActivity(), "重要通知不能包含图片", Toast.LENGTH_SHORT).show();
					}else {
						checkSMSNumber();
					}
				}
			}
		});
	}

	/**
	 * Posts the kindergarten id read from "user_info". On status 1 it shows the server message and
	 * a template picker, and picking a template fills the title and content. Any other status, or
	 * a network failure, unchecks the box. A JSON error leaves the box checked.
	 */
	private void checkSMSNumber() {
		RequestParams params = new RequestParams();
		SharedPreferences sp = getActivity().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		params.put("KindId",sp.getString("kindgarten_id", null));
		Client.post("checkSmsNumber", params, 
		        new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						sms.setChecked(false);
						Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							JSONObject response = new JSONObject(new String(responseBody));
							if (response.getInt("m_istatus") == 1) {
								Toast.makeText(getActivity(), response.getString("m_strMessage"), Toast.LENGTH_SHORT).show();
								JSONArray ja = response.getJSONObject("m_object").getJSONArray("ModelList");
								// Parallel arrays: the index that the dialog passes as which
								// selects both the title and the content of one template.
								final String[] moduleName = new String[ja.length()];
								final String[] moluleContent = new String[ja.length()];
								for (int i = 0; i < ja.length(); i++) {
									JSONObject j = ja.getJSONObject(i);
									moduleName[i] = j.getString("MODELNAME");
									moluleContent[i] = j.getString("MODELCONTENT");
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("模板选择");
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										etContent.setText(moluleContent[which]);
										etTitle.setText(moduleName[which]);
									}
								};
								builder.setItems(moduleName, listener);
								builder.create().show();
							}else {
								Toast.makeText(getActivity(), response.getString("m_strMessage"), Toast.LENGTH_SHORT).show();
								sms.setChecked(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
		
	}

	/**
	 * findView has already run in onCreateView, so the panels can be shown or hidden here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		checkPermission();
		// Stays null when the stored JSON could not be parsed or the role is not 1, 2 or 3; that
		// case falls to the empty-data view below.
		permission = permissionInfo.getString("permission");

		// 不同的权限进入不同的界面
		if (permission != null) {
			if ("1".equals(permission) || "2".equals(permission)) {
				tvEmptyData.setVisibility(View.GONE);
				rlNotify.setVisibility(View.VISIBLE);
				// 园长，默认发全园通知
				if ("1".equals(permission)) {
					// sendTypeId is a static field on SendMSGDialog, so this default is shared
					// with the dialog's later choices and with sendMSG.
					SendMSGDialog.sendTypeId = 0;
					tvType.setText("全园通知");
					tvRecipients.setText("全园");
					// 其他人默认发布个人通知
				} else if ("2".equals(permission)) {
					SendMSGDialog.sendTypeId = 3;
					tvType.setText("个人通知");
					tvRecipients.setText("点击选择接收人");
					// Each entry has the form "ClassName;ClassID", as built in checkPermission.
					classNameIds = permissionInfo.getStringArrayList("classNameIds");
				}
			} else if ("3".equals(permission)) {
				tvEmptyData.setVisibility(View.VISIBLE);
				rlNotify.setVisibility(View.GONE);
			}
			// Creates the "add picture" tile. Because the layout is still empty, it becomes the
			// single child that opens the picker.
			msg = new SendMSGInfo();
			addPicture(BitmapFactory.decodeResource(getResources(),R.drawable.add_picture),
					null,
					null);
		} else {
			tvEmptyData.setVisibility(View.VISIBLE);
			rlNotify.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发送
		case R.id.btnSure:
			// The button is disabled while a send is running; endMsg enables it again.
			if (!btnSure.isEnabled()) {
				return;
			}
			// Replaces msg with the dialog's current selection, so type and recipients are read
			// fresh on each press.
			msg = msgDialog.returnMSG();
			msg.setStrDate(expiryDate);
			if (msg.getReceiverNames() == null) {
				printLog("msg.getReceiverNames() == null");
			}
			if (msg.getSendTypeId() != 0) {
				printLog("msg.getSendTypeId() != 0");
			}
			// Checks run in order: recipients (unless sendTypeId is 0), expiry, title, then
			// content. Content may be empty when at least one picture is chosen.
			if (msg.getSendTypeId() != 0 && msg.getReceiverNames() == null) {
				ShowToast.showToast(getActivity(), "请选择接收人", Toast.LENGTH_SHORT);
			} else if (expiryDate == null) {
				ShowToast.showToast(getActivity(), "请选择正确的有效天数", Toast.LENGTH_SHORT);
			} else if (etTitle.getText().toString().equals("")) {
				ShowToast.showToast(getActivity(), "通知标题不能为空", Gravity.BOTTOM);
			} else if (etContent.getText().toString().equals("") && pictureList.size() == 0) {
				ShowToast.showToast(getActivity(), "通知内容不能为空", Gravity.BOTTOM);
			} else {
				msg.setStrTitle(etTitle.getText().toString());
				msg.setStrMessage(etContent.getText().toString());
				btnSure.setEnabled(false);
				progressDialog.show();
				progressDialog.setCancelable(false);
				// While sending, a first Back press dismisses the dialog and finishes the
				// activity. Every key event is consumed because the listener returns true.
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 返回键关闭对话框并退出页面
							dialog.dismiss();
							getActivity().finish();
						}
						return true;
					}
				});
				// A path whose file is missing is created empty, so the FileInputStream opened in
				// sendPicture finds a file rather than throwing.
				List<File> files = new ArrayList<>();
				if (pictureList != null) {
					File file;
					for (int j = 0; j < pictureList.size(); j++) {
						file = new File(pictureList.get(j));
						if(!file.exists()){
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						files.add(file);
					}
				}
				// 先上传图片，再发送通知
				sendPicture(files);
			}
			break;
		case R.id.btnCancle:
			getActivity().finish();
			break;
		// Role 1 gets the full type dialog and role 2 a reduced one. Under role 1, choice 4 hides
		// the SMS box without changing its checked state.
		case R.id.tvType:
			if ("1".equals(permission)) {
				msgDialog.sendTypeDialog(tvType, tvRecipients, new SendMSGDialog.ItemClickListener() {
					@Override
					public void onClick(int which) {
						if (4 == which) {
							sms.setVisibility(View.GONE);
						} else {
							sms.setVisibility(View.VISIBLE);
						}
					}
				});
			} else if ("2".equals(permission)) {
				msgDialog.sendTypeDialogFew(tvType, tvRecipients);
			}
			break;
		// Which recipient dialog opens depends on the role and, for role 2, on the static
		// sendTypeId; other combinations open nothing.
		case R.id.tvRecipients:
			if ("2".equals(permission)) {
				if (SendMSGDialog.sendTypeId == 3 || SendMSGDialog.sendTypeId == 6) {
					msgDialog.ToneDialog(classNameIds, tvRecipients);
				} else if (SendMSGDialog.sendTypeId == 2) {
					msgDialog.classNotifyFew(classNameIds, tvRecipients);
				}
			} else if ("1".equals(permission)) {
				msgDialog.receviceDialog(tvType, tvRecipients);
			}
			break;
		case R.id.tvExpiryDate:
			deadLineDialog.show();
			break;
		// Switches the upload to the compressed copies. Example: copies totaling 512,000 bytes
		// give 500 KB and show "共500K"; 1,536,000 bytes give 1500 KB, which is not under 1000, so
		// 1.46 MB rounds to "共1M".
		case R.id.qing:
			mQing.setTextColor(getResources().getColor(R.color.btn_blue_pressed));
			mYuan.setTextColor(getResources().getColor(R.color.color_adadad));
			if (compressUrlList != null || compressUrlList.size() != 0) {
				long totalSize = 0;
				pictureList.clear();
				for (String path : compressUrlList) {
					pictureList.add(path);
					File file = new File(path);
					totalSize += file.length();
				}
				if (totalSize/1024 < 1000) {
					mTotalSize.setText("共"+Math.round(totalSize/1024.0)+"K");
				}else{
					mTotalSize.setText("共"+Math.round(totalSize/1024.0/1024.0)+"M");
				}
			}
			// Records the mode that the tile delete handler and onEventMainThread read.
			useOriginals = false;
			break;
		// Same as the compressed case, but pictureList and the size label come from the original
		// photo paths.
		case R.id.yuan:
			mYuan.setTextColor(getResources().getColor(R.color.btn_blue_pressed));
			mQing.setTextColor(getResources().getColor(R.color.color_adadad));
			if (photoUrlList != null || pictureList.size() != 0) {
				long totalSize = 0;
				pictureList.clear();
				for (String path : photoUrlList) {
					pictureList.add(path);
					File file = new File(path);
					totalSize += file.length();
				}
				if (totalSize/1024 < 1000) {
					mTotalSize.setText("共"+Math.round(totalSize/1024.0)+"K");
				}else{
					mTotalSize.setText("共"+Math.round(totalSize/1024.0/1024.0)+"M");
				}
			}
			useOriginals = true;
			break;
		default:
			break;
		}
	}
	private LinearLayout llPictureSet;
	private Button btnSure;
	private Button btnCancle;
	private SendMsgDeadlineDialog deadLineDialog;
	/**
	 * The notice being sent; sendMSG and its response handler read the title, message, date and
	 * image paths from it.
	 */
	private SendMSGInfo msg;
	private TextView tvEmptyData;
	private RelativeLayout rlNotify;
	private TextView tvType;
	private TextView tvRecipients;
	private TextView tvExpiryDate;
	private EditText etTitle;
	private MaterialEditText etContent;
	private TextView mTotalSize;
	private TextView mQing;
	private TextView mYuan;
	private CheckBox sms;
	/**
	 * Builds the notice request. name is the semicolon-separated list of uploaded file names, or
	 * null when there are no pictures. On status 1 it saves a local Notification and finishes the
	 * activity; any other status only shows the message. Success and failure both call endMsg.
	 */
	private void sendMSG(String name) {
		RequestParams params = null;

		// Branches on the static SendMSGDialog.sendTypeId, while the sent typeId comes from msg.
		// Type 0 sends empty receiver fields; positive types send the receiver ids and names with
		// ";" turned into ",".
		if (SendMSGDialog.sendTypeId == 0) {
			params = new RequestParams();
			params.put("typeId", "" + msg.getSendTypeId());
			params.put("typeName", "" + msg.getSendTypeName());
			params.put("typeDataId", "");
			params.put("typeDataName", "");
		} else if (SendMSGDialog.sendTypeId > 0) {
			params = new RequestParams();
			params.put("typeId", "" + msg.getSendTypeId());
			params.put("typeName", msg.getSendTypeName());
			params.put("typeDataId", msg.getReceiverIds().replace(";", ","));
			params.put("typeDataName", msg.getReceiverNames().replace(";", ","));
		}
		params.put("pnTitle", msg.getStrTitle());
		params.put("pnContent", msg.getStrMessage());
		SharedPreferences sp = getActivity().getSharedPreferences("user_info",Activity.MODE_PRIVATE);
		params.put("m_strUserID", sp.getString("teacher_id", null));
		// Sent as the string "1" or "0".
		params.put("Is_sms", sms.isChecked()? 1+"": 0+"");
		params.put("kindId", ""+sp.getString("kindgarten_id", null));
		
		
		params.put("m_strTime", msg.getStrDate());
		if (name != null) {
			params.put("photoNames", name);
		} else{
			params.put("photoNames", "");
		}
		Client.post("pnMessageAddNew3", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						progressDialog.dismiss();
						// The response can arrive after the fragment has been detached, when
						// getActivity returns null.
						if (getActivity() == null) {
							return;
						}
						endMsg();
						try {
							if (response.getInt("m_istatus") == 1) {
								ShowToast.showToast(getActivity(), "" + response.getString("m_strMessage"),Gravity.BOTTOM);
								Notification no = new Notification();
								no.setUserid(getActivity().getSharedPreferences("user_info", Activity.MODE_PRIVATE).getString("teacher_id", null));
								no.setTitle(msg.getStrTitle());
								no.setMessage(msg.getStrMessage());
								// The local record is stamped with the device's current time, not
								// with the server's.
								no.setMtime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
								// strImgPaths is non-empty only when sendPicture's upload
								// succeeded; it holds "#"-joined full paths.
								if (msg.getStrImgPaths() != null && !"".equals(msg.getStrImgPaths())) {
									no.setUrl(msg.getStrImgPaths());
								}
								add(no);
								getActivity().finish();
							} else {
								ShowToast.showToast(getActivity(), ""+ response.getString("m_strMessage"),Gravity.BOTTOM);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						progressDialog.dismiss();
						if (getActivity() == null) {
							return;
						}
						endMsg();
						FailureHandle.failureHandle(statusCode, headers, responseBody, error, getActivity());
					}
				});
	}

	/**
	 * Clears the image paths first, so a send without pictures stores no URL. With no files it
	 * goes straight to sendMSG. Otherwise each file is opened as a stream under the keys
	 * photoRes0..photoResN-1, together with KindId and PartitionCode, and uploaded; sendMSG runs
	 * only after a successful upload.
	 */
	private void sendPicture(List<File> files) {
		msg.setStrImgPaths("");
		// 没有需要上传的图片
		if (files == null || files.size() <= 0) {
			sendMSG(null);
		}
		// 开始上传图片
		else {
			RequestParams params = new RequestParams();
			SharedPreferences sp = getActivity().getSharedPreferences("user_info",Activity.MODE_PRIVATE);
			params.put("KindId", sp.getString("kindgarten_id", null));
			params.put("PartitionCode", sp.getString("partition_code", null));
			final List<InputStream> inputs = new ArrayList<>();
			try {
				for (int i = 0; i < files.size(); i++) {
						InputStream input = new FileInputStream(files.get(i));
						inputs.add(input);
						params.put("photoRes"+i, input);
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				closeInputs(inputs);
				ShowToast.showToast(getActivity(), "消息发送失败", Gravity.BOTTOM);
				endMsg();
				return;
			}

			// 准备上传
			Client.upLoadPhoto("clientUploadCommon", params,new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {
								super.onSuccess(statusCode, headers,responseBody);
								if (getActivity() == null) {
									return;
								}
								try {
									JSONObject o = new JSONObject(
											new String(responseBody));
									// Example: fileNames "a.jpg;b.jpg" with path "p" stores
									// "p/a.jpg#p/b.jpg" in msg, while the raw "a.jpg;b.jpg" goes
									// to sendMSG as photoNames.
									if (o.getInt("m_istatus") == 1) {
										JSONObject joData = o.getJSONObject("m_object");
										String imgPaths = joData.getString("fileNames");
										String parentPaths = joData.getString("path");
										String[] names = imgPaths.split(";");
										StringBuffer sBuffer = new StringBuffer();
										for (int i = 0; i < names.length; i++) {
											sBuffer.append(parentPaths).append("/").append(names[i]);
											if (i < names.length - 1) {
												sBuffer.append("#");
											}
										}
										msg.setStrImgPaths(sBuffer.toString());
										sendMSG(imgPaths);
									} else {
										ShowToast.showToast(getActivity(),"消息发送失败", Gravity.BOTTOM);
										endMsg();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ShowToast.showToast(getActivity(), "消息发送失败", Gravity.BOTTOM);
									endMsg();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								super.onFailure(statusCode, headers,
										responseBody, error);
								if (getActivity() == null) {
									return;
								}
								endMsg();
								FailureHandle.failureHandle(statusCode, headers,
										responseBody, error, getActivity());
							}

						});
			}

	}

	/**
	 * Each stream is closed in its own try, so one failure does not stop the rest from closing.
	 */
	private void closeInputs(List<InputStream> inputs) {
		for (InputStream in : inputs) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restores the send button and hides the progress dialog after every finished or failed
	 * attempt.
	 */
	private void endMsg() {
		btnSure.setEnabled(true);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Inserts one row into the notifysasbeensent table inside a transaction. An exception returns
	 * before setTransactionSuccessful, so the row is rolled back. The finally block closes both
	 * the database and the helper; the next call reopens them through getWritableDatabase.
	 */
	public void add(Notification notification) {
		db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("userid", notification.getUserid());
			values.put("title", notification.getTitle());
			values.put("message", notification.getMessage());
			values.put("mtime", notification.getMtime());
			values.put("imgurl", notification.getUrl());
			db.insert("notifysasbeensent", "_id", values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			db.endTransaction();
			db.close();
			dbHelper.close();
		}
	}

	private ProgressDialog progressDialog;

	/**
	 * Inflates one tile. The first tile becomes the add button and opens the picker unless SMS is
	 * checked. Every later tile gets a delete handler that removes its original and compressed
	 * paths and rebuilds pictureList and the size label for the current mode. path and compress
	 * are null for the add tile.
	 */
	private void addPicture(Bitmap bitmap,final String path,final String compress) {
		View v = layoutInflater.inflate(R.layout.item_choose_picture, null);
		if (v instanceof RelativeLayout) {
			final RelativeLayout rl = (RelativeLayout) v;
			ImageView ivChoosePicture = (ImageView) rl.findViewById(R.id.ivChoosePicture);
			final ImageView ivDeletePicture = (ImageView) rl.findViewById(R.id.ivDeletePicture);
			ivChoosePicture.setImageBitmap(bitmap);
			// On an empty layout the index is -1, which appends. Otherwise the tile goes in before
			// the last child, so the add tile always stays at the end.
			llPictureSet.addView(rl, llPictureSet.getChildCount() - 1);
			if (llPictureSet.getChildCount() == 1) {
				ivDeletePicture.setVisibility(View.GONE);
				// 图片选取
				rl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!sms.isChecked()) {
							showGetLocalPictureDialog();
						}else {
							Toast.makeText(getActivity(), "重要通知不能包含图片", Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else {
				// 删除选取的图片
				ivDeletePicture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						long totalSize = 0;
						llPictureSet.removeView(rl);
						// Removes by value, dropping the first equal path from each list so both
						// stay aligned by index.
						photoUrlList.remove(path);
						compressUrlList.remove(compress);
						// 如果要发布的是压缩的
						if (!useOriginals) {
							pictureList.clear();
							for (String path : compressUrlList) {
								pictureList.add(path);
								File file = new File(path);
								totalSize += file.length();
							}
							if (totalSize/1024 < 1000) {
								mTotalSize.setText("共"+Math.round(totalSize/1024.0)+"K");
							}else{
								mTotalSize.setText("共"+Math.round(totalSize/1024.0/1024.0)+"M");
							}
						}else {
							pictureList.clear();
							for (String path : photoUrlList) {
								pictureList.add(path);
								File file = new File(path);
								totalSize += file.length();
							}
							if (totalSize/1024 < 1000) {
								mTotalSize.setText("共"+Math.round(totalSize/1024.0)+"K");
							}else{
								mTotalSize.setText("共"+Math.round(totalSize/1024.0/1024.0)+"M");
							}
						}
					}
				});			}
		}
	}

	/**
	 * The camera option requires mounted external storage and a camera feature. It launches a
	 * capture whose output URI comes from ImagePickerContentProvider, with request 201. The album
	 * option passes the current originals, a limit of 30 and multi-select mode, with request 101.
	 */
	private void showGetLocalPictureDialog(){
		final UploadPhotoDialog dialog = new UploadPhotoDialog(getActivity(), R.style.uploadPhotoDialogTheme);
		dialog.setOnCancel(new UploadPhotoDialog.CancelOnClick() {
			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});
		dialog.setOnPhoto(new UploadPhotoDialog.PhotoOnclick() {
			@Override
			public void onClick() {
				boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				if (sdCardExist) {
				
						// checkout mobile support camera
						if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
							// System Camera
							Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							i.putExtra(MediaStore.EXTRA_OUTPUT, ImagePickerContentProvider.getContentUri(getActivity(), String.valueOf(System.currentTimeMillis())));

							startActivityForResult(i, 201);
						} else {
							Toast.makeText(getActivity().getBaseContext(), "Camera is not available", Toast.LENGTH_LONG).show();
						}
				} else {
					Toast.makeText(getActivity(), "对不起，请先插入SD卡", Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});

		dialog.setOnMany(new UploadPhotoDialog.ManyOnClick() {
			@Override
			public void onClick() {
				Intent intent = new Intent(getActivity(), AlbumActivity.class);
				intent.putStringArrayListExtra("photoUrlList", photoUrlList);
				intent.putExtra("key_max_select", 30);
				intent.putExtra("selection_type", AlbumActivity.MULTI_SELECT);
				startActivityForResult(intent, 101);
				dialog.dismiss();
			}
		});
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Anchors the dialog at the bottom center, sized to its content, offset 1 pixel upward.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.y = 1;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
	/**
	 * False means the compressed copies are uploaded; true means the originals.
	 */
	private boolean useOriginals;
	/**
	 * Kept so the camera branch of onActivityResult can wait for compression to finish.
	 */
	private Thread compressThread;
	/**
	 * photoUrlList holds originals and compressUrlList their compressed copies at the same index;
	 * compressImgs uses compressUrlList.size() as the count already done.
	 */
	private ArrayList<String> photoUrlList = new ArrayList<String>();
	private ArrayList<String> compressUrlList = new ArrayList<String>();
	/**
	 * EventBus calls this on the main thread. It replaces both lists with the event's lists,
	 * refills pictureList from the compressed ones, updates the size label and switches back to
	 * compressed mode. saveImgs posts this event as sticky.
	 */
	public void onEventMainThread(PhotoUrlEevent event){
		long totalSize = 0;
		pictureList.clear();
		compressUrlList = event.getFiles();
		photoUrlList = event.getPaths();
		for (int i = 0; i < compressUrlList.size(); i++) {
			File file = new File(compressUrlList.get(i));
			totalSize += file.length();
			pictureList.add(compressUrlList.get(i));
		}
		if (totalSize/1024 < 1000) {
			mTotalSize.setText("共"+Math.round(totalSize/1024.0)+"K");
		}else{
			mTotalSize.setText("共"+Math.round(totalSize/1024.0/1024.0)+"M");
		}
		if (useOriginals) {
			useOriginals = false;
			mQing.setTextColor(getResources().getColor(R.color.btn_blue_pressed));
			mYuan.setTextColor(getResources().getColor(R.color.color_adadad));
		}

	}
	/**
	 * Request 101 rebuilds every tile: the add tile first, then one thumbnail per original paired
	 * with the compressed path at the same index. Request 201 appends the captured file,
	 * compresses it and adds its tile.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Thumbnails are decoded at 70dp square, converted to pixels for this screen.
		int picWide = AndroidUtils.dip2px(getActivity(), 70.0F);

		switch (requestCode) {
		case 101:
			// 多选图片返回
			if (Activity.RESULT_OK == resultCode) {
				llPictureSet.removeAllViews();
				addPicture(BitmapFactory.decodeResource(getResources(),R.drawable.add_picture),null,null);
				for (int i = 0; i < photoUrlList.size(); i++) {
					addPicture(BitmapUtilities.getBitmapThumbnail(photoUrlList.get(i),picWide,picWide),photoUrlList.get(i),compressUrlList.get(i));
				}
			}
			break;
		case 201:
			// 拍摄照片返回
			if (Activity.RESULT_OK == resultCode) {
				Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				if (uri != null) {
					// The camera wrote into the app's files directory under the name that
					// ImagePickerContentProvider reports, so the image is read from there rather
					// than from the MediaStore URI.
					File out = new File(getActivity().getFilesDir(), ImagePickerContentProvider.getFileName());
					if (!out.exists()) {
						Toast.makeText(getActivity(), "Error while capturing image", Toast.LENGTH_SHORT).show();
						return;
					}
					mImageFilePath = out.getAbsolutePath();
					photoUrlList.add(mImageFilePath);
					saveImgs();
					try {
						// Blocks until the compression thread ends, so the last entry of
						// compressUrlList is the copy of this photo when the tile is added.
						compressThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					addPicture(BitmapUtilities.getBitmapThumbnail(mImageFilePath, picWide, picWide),mImageFilePath,compressUrlList.get(compressUrlList.size() - 1));
				} else {
					Toast.makeText(getActivity(), "照片没找到", Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查是否有权限
	 */
	private void checkPermission() {
		SharedPreferences sp = getActivity().getSharedPreferences("user_info",Activity.MODE_PRIVATE);
		String permission = sp.getString("Permission", "");
		permissionInfo = new Bundle();
		try {
			JSONObject jo = new JSONObject(permission);
			if (jo.getInt("RoleType") == 1 || jo.getInt("RoleType") == 2) {
				permissionInfo.putString("permission", "" + jo.getInt("RoleType"));
				if (jo.getInt("RoleType") == 2) {
					ArrayList<String> cStr = new ArrayList<String>();
					JSONArray ja = jo.getJSONArray("ClassData");
					for (int i = 0; i < ja.length(); i++) {
						String cn = ja.getJSONObject(i).getString("ClassName");
						String ci = ja.getJSONObject(i).getString("ClassID");
						cStr.add(cn + ";" + ci);
					}
					permissionInfo.putStringArrayList("classNameIds", cStr);
				}
			} else if (jo.getInt("RoleType") == 3) {
				permissionInfo.putString("permission", "" + jo.getInt("RoleType"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With at least one original it shows a non-cancelable progress dialog and compresses on a new
	 * thread. Success posts a sticky PhotoUrlEevent; failure shows a toast on the UI thread. An
	 * empty list only shows a toast.
	 */
	private void saveImgs() {
		if(photoUrlList != null && photoUrlList.size() > 0){
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在压缩图片，请勿进行其他操作");
			progressDialog.show();
			compressThread = new Thread(new Runnable() {
				@Override
				public void run() {
					if (compressImgs()) {
						progressDialog.dismiss();
						EventBus.getDefault().postSticky(new PhotoUrlEevent(compressUrlList, photoUrlList));
					} else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(getActivity(), "压缩图片失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
			compressThread.start();
		}else {
			ShowToast.showToast(getActivity(), "请选择图片", 1);
		}
	}
	/**
	 * Each picture not yet compressed is compressed into the external cache as "c_" plus its file name; for example
	 * ".../x.jpg" becomes "<cache>/c_x.jpg". Stops with false at a picture whose copy was not written.
	 */
	public boolean compressImgs() {
			boolean res = true;
			// Starting at compressUrlList.size() compresses only new pictures: with 3 originals
			// and 2 copies, only index 2 is processed.
			for (int i = compressUrlList.size(); i < photoUrlList.size(); i++) {
				String path = photoUrlList.get(i);
				String name = path.substring(path.lastIndexOf("/")+1);
				String comPath = getActivity().getExternalCacheDir()+File.separator+"c_"+name;
				String out = PictureUtils.create().from(path).compress(comPath);
				if (!new File(out).exists()) {
					res = false;
					break;
				}
				compressUrlList.add(out);
			}
			return res;
	}

	/**
	 * Unregistration is guarded because unregistering an object that is not registered would be an
	 * error for EventBus.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
