/*
 * Shows and edits a teacher's profile and replaces the teacher's head photo. On creation it binds
 * the views, then posts "findUserMsg" and fills the fields from the reply. The edit checkbox
 * switches between a locked mode and an editable mode; saving posts "userMsgUpdate" and locks the
 * form again once the server reports success. A head photo goes from camera or album (request
 * codes 2 or 1), through CroppedPhotoActivity (code 3), to an upload whose returned URL is shown
 * and stored in the "user_info" preferences. Progress is shown through progressDialog, which this
 * class uses but does not declare.
 */
package com.galnefen.kindergarten.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.view.UploadPhotoDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both request callbacks write into the view fields, so those fields must already be bound when
 * the first reply arrives.
 */
public class PersonalData extends ActivityBase implements OnClickListener {
	private Button back;
	private TextView tit_txt;
	private ImageView ivHeadPhoto;
	private TextView mTeacherNickNameTv;// 昵称
	private TextView mTeacherPost;// 职务
	private TextView mTeacherGrade;// 负责年级
	private CheckBox editInfo;// 编辑和保持
	private TextView birthday_tv;// 生日
	private LinearLayout birthday_ll;
	private EditText ethnic_et;// 民族
	private LinearLayout gender_ll;
	private TextView gender_tv;// 性别
	private EditText phone_et;// 手机
	private EditText accountaddress_et;// 籍贯
	private EditText idnumber_et;// 身份证
	private RelativeLayout bottnBar;
	private Button btnSave;
	private Button btnCancel;
	private ProgressBar progress;
	private boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_personal_data);
		// findView must run before getData, because the reply handler in getData writes into the
		// views that findView binds.
		findView();
		getData();
	}

	private void findView() {
		back = (Button) findViewById(R.id.backlog_tit_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalData.this.finish();
			}
		});
		tit_txt = (TextView) findViewById(R.id.backlog_tit_txt);
		tit_txt.setText("个人资料");
		mTeacherNickNameTv = (TextView) findViewById(R.id.kindergarten_name);
		mTeacherPost = (TextView) findViewById(R.id.baby_name);
		mTeacherGrade = (TextView) findViewById(R.id.grade_name);
		ivHeadPhoto = (ImageView) findViewById(R.id.baby_image);
		ivHeadPhoto.setOnClickListener(this);
		progress = (ProgressBar) findViewById(R.id.baby_image_progressbar);
		editInfo = (CheckBox) findViewById(R.id.personal_edit_btn);
		// The form starts locked: the checkbox is unchecked, the text fields are disabled and the
		// date and gender rows are not clickable, matching personalInfoIsNormal.
		editInfo.setChecked(false);
		editInfo.setOnClickListener(this);
		birthday_ll = (LinearLayout) findViewById(R.id.personal_birthday_ll);
		birthday_ll.setOnClickListener(this);
		birthday_tv = (TextView) findViewById(R.id.personal_birthday_tv);
		ethnic_et = (EditText) findViewById(R.id.personal_ethnic_et);
		ethnic_et.setEnabled(false);
		gender_ll = (LinearLayout) findViewById(R.id.personal_gender_ll);
		gender_ll.setOnClickListener(this);
		gender_tv = (TextView) findViewById(R.id.personal_gender_tv);
		phone_et = (EditText) findViewById(R.id.personal_mobilephone_et);
		phone_et.setEnabled(false);
		accountaddress_et = (EditText) findViewById(R.id.personal_accountaddress_et);
		accountaddress_et.setEnabled(false);
		idnumber_et = (EditText) findViewById(R.id.personal_id_et);
		idnumber_et.setEnabled(false);

		birthday_ll.setClickable(false);
		gender_ll.setClickable(false);

		bottnBar = (RelativeLayout) findViewById(R.id.bottnBar);
		btnSave = (Button) findViewById(R.id.local_list_preview);
		btnSave.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.local_list_sure);
		btnCancel.setOnClickListener(this);

		// The last stored photo URL is shown at once. When no URL has been stored yet, the key
		// returns null and the loader shows the empty-photo drawable.
		String headPhoto = getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_photo", null);
		ImageLoader.getInstance().displayImage(headPhoto, ivHeadPhoto, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.headphoto_empty_photo).showImageOnFail(R.drawable.headphoto_empty_photo).build());
	}

	// 获取数据
	private void getData() {
		// The date picker's starting values are reset to today on every call, so after a reload
		// the picker opens at today rather than at the shown birthday.
		calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		RequestParams params = new RequestParams();
		// The request is keyed by the teacher id kept in the "user_info" preferences.
		params.put("UserId", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
		Client.post("findUserMsg", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Fields are filled only when m_istatus is 1; any other status leaves the
					// views as they were.
					if (response.getInt("m_istatus") == 1) {
						JSONObject user = response.getJSONObject("m_object");
						// A JSON null read with getString comes back as the text "null", so each
						// field compares against that text and shows an empty string in its place.
						if (user.getString("UserName").equals("null")) {
							mTeacherNickNameTv.setText("");
						} else {
							mTeacherNickNameTv.setText(user.getString("UserName"));
						}
						if (user.getString("PostName").equals("null")) {
							mTeacherPost.setText("");
						} else {
							mTeacherPost.setText(user.getString("PostName"));
						}
						if (user.getString("ClassNames").equals("null")) {
							mTeacherGrade.setText("");
						} else {
							mTeacherGrade.setText(user.getString("ClassNames"));
						}
						if (user.getString("BIRTHDAY").equals("null")) {
							birthday_tv.setText("");
						} else {
							birthday_tv.setText(user.getString("BIRTHDAY"));
						}
						if (user.getString("Ethnic").equals("null")) {
							ethnic_et.setText("");
						} else {
							ethnic_et.setText(user.getString("Ethnic"));
						}
						if (user.getString("Gender").equals("null")) {
							gender_tv.setText("");
						} else {
							gender_tv.setText(user.getString("Gender"));
						}
						if (user.getString("MobilePhone").equals("null")) {
							phone_et.setText("");
						} else {
							phone_et.setText(user.getString("MobilePhone"));
						}
						if (user.getString("AccountAddress").equals("null")) {
							accountaddress_et.setText("");
						} else {
							accountaddress_et.setText(user.getString("AccountAddress"));
						}
						if (user.getString("Idnumber").equals("null")) {
							idnumber_et.setText("");
						} else {
							idnumber_et.setText(user.getString("Idnumber"));
						}

					}
				} catch (JSONException e) {

				} finally {
					// The dialog is dismissed in finally, so it closes even when a field is
					// missing and the JSON parsing throws.
					progressDialog.dismiss();
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				progressDialog.dismiss();
				FailureHandle.failureHandle(statusCode, headers, responseBody, error, PersonalData.this);
			};

			@Override
			public void onStart() {
				super.onStart();
				// onStart shows the shared dialog and each completion path dismisses it, so every
				// request is paired with one show and one dismiss.
				progressDialog.show();
			}
		});

	}

	private void setPicToView(Intent picdata) {
		// The crop result's URI is read as a plain file path, which is then sent as a file in the
		// upload.
		String selectpath = picdata.getData().getPath();
		if (selectpath != null) {
			RequestParams rp = new RequestParams();
			// The photo name is the current time in milliseconds plus ".jpg", for example 1000
			// gives "1000.jpg".
			final String filename = System.currentTimeMillis() + ".jpg";
			rp.put("KindId", getSharedPreferences("user_info", MODE_PRIVATE).getString("kindgarten_id", null));
			rp.put("UserId", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
			rp.put("PartitionCode", getSharedPreferences("user_info", MODE_PRIVATE).getString("partition_code", null));
			rp.put("PhotoName", filename);
			final File f = new File(selectpath);
			try {
				// If the file cannot be found, the exception is printed and the upload is still
				// sent without the photoRes part.
				rp.put("photoRes", f, "application/octet-stream");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			Client.upLoadPhoto("headPhotoUpload", rp, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					progress.setVisibility(View.GONE);
					Toast.makeText(PersonalData.this, "头像更新失败", Toast.LENGTH_SHORT).show();
					FailureHandle.failureHandle(statusCode, headers, responseBody, error, PersonalData.this);
				};

				public void onStart() {
					progress.setVisibility(View.VISIBLE);
					super.onStart();
				};

				@Override
				public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// The local cropped file is deleted as soon as the server answers, whatever
					// the status in the reply.
					if (f.exists()) {
						f.delete();
					}
					try {
						if (response.getInt("m_istatus") == 1) {
							final String photoUrl = response.getString("m_object");
							// The new URL is saved to preferences only after the image loads, so a
							// later findView shows the stored photo only when it has loaded here.
							ImageLoader.getInstance().displayImage(photoUrl, ivHeadPhoto, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									Toast.makeText(PersonalData.this, "头像更新失败", Toast.LENGTH_SHORT).show();
									progress.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									progress.setVisibility(View.GONE);
									getSharedPreferences("user_info", MODE_PRIVATE).edit().putString("teacher_photo", photoUrl).commit();
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});

						} else {
							progress.setVisibility(View.GONE);
							Toast.makeText(PersonalData.this, "头像更新失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {

					} finally {
						progressDialog.dismiss();
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

			});
		}

	}

	private boolean changePersonalInfo() {
		RequestParams params = new RequestParams();
		params.put("UserId", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
		// The name and post views are never enabled for editing, so the name sent back is the
		// value last loaded from the server.
		params.put("UserName", mTeacherNickNameTv.getText());
		params.put("Birthday", birthday_tv.getText());
		params.put("Ethnic", ethnic_et.getText().toString());
		params.put("Gender", gender_tv.getText());
		params.put("MobilePhone", phone_et.getText().toString());
		params.put("AccountAddress", accountaddress_et.getText().toString());
		params.put("Idnumber", idnumber_et.getText().toString());

		// The reply is handled asynchronously, so this method finishes before the server answers.
		Client.post("userMsgUpdate", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(final int statusCode, final JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					if (response.getInt("m_istatus") == 1) {
						Toast.makeText(PersonalData.this, "更新资料成功", Toast.LENGTH_SHORT).show();
						// Returning to the locked mode happens here, on a confirmed update, rather
						// than in the caller.
						personalInfoIsNormal();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("数据解析出错");
				} finally {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(final int statusCode, Header[] headers, byte[] responseBody, final Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				progressDialog.dismiss();
				FailureHandle.failureHandle(statusCode, headers, responseBody, error, PersonalData.this);
			};

			public void onStart() {
				super.onStart();
				progressDialog.show();
			};
		});
		return false;
	}

	private void changePhotoDialog() {
		// The dialog offers three actions, cancel, take a photo, or pick from the album, and each
		// action dismisses it.
		final UploadPhotoDialog dialog = new UploadPhotoDialog(this, R.style.uploadPhotoDialogTheme);
		dialog.setOnCancel(new UploadPhotoDialog.CancelOnClick() {

			@Override
			public void onClick() {
				dialog.dismiss();
			}
		});
		dialog.setOnPhoto(new UploadPhotoDialog.PhotoOnclick() {

			@Override
			public void onClick() {
				dialog.dismiss();
				Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes into a fixed temporary file; onActivityResult reads the same
				// path for request code 2, so the two paths must stay identical.
				intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kindergarten/Update/headPhoto1.tmp")));
				startActivityForResult(intent1, 2);
			}
		});
		dialog.setOnMany(new UploadPhotoDialog.ManyOnClick() {

			@Override
			public void onClick() {
				Intent i = new Intent();
				i.setClass(PersonalData.this, AlbumActivity.class);
				i.putExtra("selection_type", AlbumActivity.SINGLE_SELECTION);
				// The album is opened in single-selection mode, and only the single URI it returns
				// in data is used in onActivityResult.
				i.putExtra("key_max_select", 30);
				startActivityForResult(i, 1);
				dialog.dismiss();
			}
		});
		dialog.setShowProcess(false);
		// The dialog window is pinned to the bottom of the screen, at full width and with the
		// height of its content.
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.y = 1;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with RESULT_OK are handled, so a cancelled camera, album or crop step
		// simply ends the photo flow.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Code 1 is the album; the chosen image URI arrives in the result intent.
				startCroppedPhoto(data.getData());
				break;
			case 2:
				// Code 2 is the camera. The image is read from the file named in EXTRA_OUTPUT
				// rather than from data.
				File temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kindergarten/Update/headPhoto1.tmp");
				startCroppedPhoto(Uri.fromFile(temp));
				break;
			case 3:
				// Code 3 is the crop step; setPicToView reads the URI from data, so a null intent
				// is skipped.
				if (data != null) {
					setPicToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startCroppedPhoto(Uri uri) {
		Intent i = new Intent();
		i.setClass(this, CroppedPhotoActivity.class);
		i.setData(uri);
		// The crop result comes back with request code 3, which leads on to the upload.
		startActivityForResult(i, 3);
	}

	private Calendar calendar;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * The picker keeps the chosen date in mYear, mMonth and mDay, so reopening it before the next
	 * getData starts from the last choice.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// DatePicker months count from zero, so a monthOfYear of 0 is written as 1, and the
			// text takes the form year-month-day without padding.
			birthday_tv.setText(new StringBuilder().append(mYear).append("-").append((mMonth + 1)).append("-").append(mDay));
		}
	};

	@Override
	public void onClick(View v) {
		if (v == ivHeadPhoto) {
			changePhotoDialog();
		} else if (v == editInfo) {
			// A CheckBox has already toggled its state when onClick runs, so isChecked gives the
			// mode the user just asked for.
			if (editInfo.isChecked()) {
				personalInfoIsEditStatus();
			} else {
				personalInfoIsNormal();
				// Leaving edit mode without saving reloads from the server, which replaces any
				// unsaved edits with the stored values.
				getData();
			}

		} else if (v == btnSave) {
			// changePersonalInfo returns false; the form locks only when the server confirms the
			// save.
			if (changePersonalInfo()) {
				personalInfoIsNormal();
			}
		} else if (v == btnCancel) {
			personalInfoIsNormal();
			getData();
		} else if (v == birthday_ll) {
			// These rows are only clickable in edit mode, so the pickers open only while editing.
			DatePickerDialog dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			dialog.show();
		} else if (v == gender_ll) {
			final String[] strs = new String[] { "男", "女" };
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			// The first option is pre-selected each time, whatever gender is currently shown.
			dialog.setSingleChoiceItems(strs, 0, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen label is copied into the gender view and is sent to the server
					// only when the form is saved.
					gender_tv.setText("" + strs[which]);
					dialog.dismiss();
				}
			}).show();
		}
	}

	/**
	 * Unlocks the editable fields and the two picker rows and shows the save and cancel bar.
	 */
	private void personalInfoIsEditStatus() {
		isEdit = true;
		ethnic_et.setEnabled(true);
		phone_et.setEnabled(true);
		accountaddress_et.setEnabled(true);
		idnumber_et.setEnabled(true);
		birthday_ll.setClickable(true);
		gender_ll.setClickable(true);

		// The checkbox state is set here too, so calling this method from code keeps the checkbox
		// in step with the form.
		editInfo.setChecked(true);
		bottnBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverses personalInfoIsEditStatus and hides the save and cancel bar. It is used on cancel,
	 * on leaving edit mode, and after a confirmed save.
	 */
	private void personalInfoIsNormal() {
		isEdit = false;
		ethnic_et.setEnabled(false);
		phone_et.setEnabled(false);
		accountaddress_et.setEnabled(false);
		idnumber_et.setEnabled(false);
		birthday_ll.setClickable(false);
		gender_ll.setClickable(false);

		editInfo.setChecked(false);
		bottnBar.setVisibility(View.GONE);
	}

}
