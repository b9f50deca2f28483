/*
 * Base activity for screens that pick students from a side drawer. A subclass calls
 * setContentView(activity, layout) to wrap its layout in a MenuDrawer whose menu lists classes,
 * each with a grid of student check boxes. openSeletor sets single or multiple mode, opens the
 * drawer and loads classes from the local ORMLite cache or the server. Checking boxes records the
 * choice in selectedStudentMap or mSeletedSingle; when the drawer closes, the result goes to the
 * overridable singleSeleted or multipleSeleted and the boxes are reset.
 */
package com.galnefen.selectewigdet;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.ActivityBase;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.SaveAllStudent;
import com.galnefen.kindergarten.common.bean.Student;
import com.galnefen.kindergarten.common.db.ORMDBOpenHelper;
import com.galnefen.kindergarten.menudrawer.MenuDrawer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class SeletedActivity extends ActivityBase{

	private MenuDrawer mMenuDrawer;
	private ListView listview;
	private ListAdapter listAdapter;
	private List<ClassInfo> classData;
	private ORMDBOpenHelper dbHelper;
	
	/**
	 * Values for openSeletor; with any other mode, closing the drawer delivers nothing and check
	 * changes are not recorded.
	 */
	public static final int CHOICE_MODE_MULTIPLE = 1;
	public static final int CHOICE_MODE_SINGLE = 0;
	private int mChoiceMode;
	/**
	 * Keyed by student id in check order, so the delivered list keeps that order; it holds the
	 * live CheckBox views, whose tags the close listener reads back into StudentInfo.
	 */
	private Map<String, CheckBox> selectedStudentMap;
	/**
	 * The box last touched in single mode; it is cleared after delivery.
	 */
	private CheckBox mSeletedSingle;
	private SideBar mSideBar;
	private TextView cateIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// OpenHelperManager counts references, so this getHelper is balanced by the releaseHelper
		// in onDestroy.
		dbHelper = OpenHelperManager.getHelper(App.getInstance(), ORMDBOpenHelper.class);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null) {
			OpenHelperManager.releaseHelper();
			// Nulling stops a second release for the same acquire.
			dbHelper = null;
		}
	}
	
	/**
	 * Must be called before openSeletor, because it creates the map, drawer, adapter and list that
	 * the other methods use.
	 */
	public void setContentView(Activity activity, int layoutResID) {
		selectedStudentMap = new LinkedHashMap<String, CheckBox>();
		mMenuDrawer = MenuDrawer.attach(activity, 1);
		mMenuDrawer.setContentView(layoutResID);
		// With touch disabled, the drawer cannot be swiped open and opens only through
		// openSeletor.
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
		mMenuDrawer.setMenuView(R.layout.student_layout);
		
		// Delivers the selection once the drawer has closed
		mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				if (newState == MenuDrawer.STATE_CLOSED) {
					if (mChoiceMode == CHOICE_MODE_MULTIPLE) {
						int len = selectedStudentMap.size();
						if (len == 0) {
							return;
						}
						List<StudentInfo> list = new ArrayList<StudentInfo>(len);
						// The boxes are copied out first because setChecked(false) below fires
						// each box's listener, which removes that entry from selectedStudentMap
						// while the loop runs.
						List<CheckBox> cbList = new ArrayList<CheckBox>(len);
						cbList.addAll(selectedStudentMap.values());
						for (CheckBox c : cbList) {
							// class_pos is the class row index set by GridAdapter; for example, a
							// tag of 2 takes its class id from classData.get(2).
							list.add(new StudentInfo(c.getTag(R.id.student_id).toString(), c.getTag(R.id.student_guid).toString(), c.getText().toString(), classData.get(Integer.parseInt(c.getTag(R.id.class_pos).toString())).getClassId()));
							c.setChecked(false);
						}
						multipleSeleted(list);
						selectedStudentMap.clear();
						listAdapter.clearClassStatus();
					} else if (mChoiceMode == CHOICE_MODE_SINGLE) {
						if (mSeletedSingle == null) {
							return;
						}
						singleSeleted(new StudentInfo(mSeletedSingle.getTag(R.id.student_id).toString(), mSeletedSingle.getTag(R.id.student_guid).toString(), mSeletedSingle.getText().toString(), classData.get(Integer.parseInt(mSeletedSingle.getTag(R.id.class_pos).toString())).getClassId()));
						mSeletedSingle.setChecked(false);
						// This must follow setChecked(false), since that call re-enters the check
						// listener, which sets this same box as mSeletedSingle again.
						mSeletedSingle = null;
					}
				}
			}
		});
		
		listview = (ListView) findViewById(R.id.student_list);
		mSideBar = (SideBar) findViewById(R.id.sidrbar);
		cateIndicator = (TextView) findViewById(org.litepal.R.id.dialog);
		mSideBar.setTextView(cateIndicator);
		
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Sidebar entries come from setClz with the same tab-prefixed class names, so a
				// touched entry matches a row by exact string; with no match the position is -1.
				listview.setSelection(listAdapter.getPositionByItem(s));
			}
		});
		
		classData = new ArrayList<ClassInfo>();
		// The adapter shares classData by reference, so later additions show after
		// notifyDataSetChanged without passing a new list.
		listAdapter = new ListAdapter(this, classData);
		listview.setAdapter(listAdapter);
		
		findViewById(R.id.reload_data).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getClasss fetches only while classData is empty, so once data has loaded this
				// click keeps the current list.
				getClasss();
			}
		});
		
	}
	
	public void openSeletor(int mode) {
		mChoiceMode = mode;
		mMenuDrawer.openMenu(true);
		getClasss();
		// On the server path the data arrive later, and updateData then makes the list visible.
		if (classData == null || classData.size() == 0) {
			listview.setVisibility(View.GONE);
		} else {
			listview.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Class check boxes are enabled only in multiple mode, so whole-class toggling is available
	 * only there.
	 */
	private void updateData() {
		if (classData != null) {
			for (ClassInfo info : classData) {
				if (mChoiceMode == CHOICE_MODE_MULTIPLE) {
					info.setEnable(true);
				}else {
					info.setEnable(false);
				}
			}
			listview.setVisibility(View.VISIBLE);
			listAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Subclass hooks that receive the selection; by default they do nothing.
	 */
	protected void singleSeleted(StudentInfo studentInfo) {}
	
	protected void multipleSeleted(List<StudentInfo> seleted) {}
	
	private void getClasss() {
		if (classData == null || classData.size() == 0) {
		try {
			// The cache flag chooses between reading the local Student table and asking the
			// server; a DAO SQLException is caught and printed.
			if (SaveAllStudent.isCache()) {
				showData(dbHelper.getDao(Student.class).queryForAll());
			} else {
				RequestParams params = new RequestParams();
				// Both ids come from the user_info preferences, and a missing one is sent as null.
				params.put("KindId", getSharedPreferences("user_info", MODE_PRIVATE).getString("kindgarten_id", null));
				params.put("UserId", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
				// 请求
				Client.post("findStudentMsgByUser", params,new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,final org.json.JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							JSONArray ja = response.getJSONArray("m_object");
							int len = ja.length();
							// An empty array leaves classData unchanged, and the dialog is
							// cancelled on both success and failure.
							if (len != 0) {
								showData(SaveAllStudent.students(ja, getSharedPreferences("user_info", MODE_PRIVATE).getString("kindgarten_id", null)));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progressDialog.cancel();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						progressDialog.cancel();
					};
					
					@Override
					public void onStart() {
						super.onStart();
						// Showing only when hidden keeps repeated starts from showing the dialog
						// again.
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}
				});
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Groups students by class. For example, A in Sun, B in Moon and C in Sun give the keys
	 * "\tSun" then "\tMoon" in first-seen order, with Sun holding [A, C] and Moon holding [B].
	 */
	private void showData(List<Student> data){
		int len = data.size();
		System.out.println("len:"+len);
		if (len != 0) {
			Map<String, ClassInfo> classMap = new LinkedHashMap<String, ClassInfo>(len);
			List<StudentInfo> studentList = new ArrayList<StudentInfo>();
			for (Student stu : data) {
				ClassInfo classInfo = new ClassInfo();
				String id = stu.getClassid();
				// The tab prefix is carried into the shown name and the sidebar entries, and
				// getPositionByItem matches against it.
				String name = "\t"+stu.getClassname();
				StudentInfo si = new StudentInfo(stu.getStudentid(), stu.getStudentguid(), stu.getStudentname(), false, id);
				classInfo.setClassId(id);
				classInfo.setClassName(name);
				// Keys are class names, so entries with the same name merge into one key at its
				// first position, holding the ClassInfo and id seen last.
				classMap.put(name, classInfo);
				studentList.add(si);
			}
			
			String[] classes = new String[classMap.size()];
			int i = 0;
			Iterator<Map.Entry<String, ClassInfo>> it = classMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ClassInfo> entry = it.next();
				String key =  entry.getKey();
				classes[i] = key;
				i++;
				ClassInfo value = entry.getValue();
				List<StudentInfo> list = new ArrayList<StudentInfo>();
				for (StudentInfo info : studentList) {
					if (value.getClassId().equals(info.getClassId())) {
						list.add(info);
					}
				}
				value.setStudentList(list);
				classData.add(value);
				updateData();
				mSideBar.setClz(classes);
			}
		}
	}
	
	class ListAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater=(LayoutInflater) SeletedActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

		private List<ClassInfo> class_data;
		
		/**
		 * Checked state of each class header by row position; getView reads it back, so the state
		 * survives view recycling.
		 */
		private SparseBooleanArray status;
		
		private Context context ;
		
		public ListAdapter(Context ctx,List<ClassInfo> data) {
			class_data = data;
			status = new SparseBooleanArray();
			context = ctx;
		}
		
		public void clearClassStatus() {
			status.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return class_data.size();
		}

		@Override
		public Object getItem(int position) {
			return class_data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListHloder lHloder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.class_list_item, null);
				lHloder = new ListHloder();
				lHloder.className = (CheckBox) convertView.findViewById(R.id.class_name);
				lHloder.studentGrid = (MesureGridView) convertView.findViewById(R.id.student_name_grid);
				convertView.setTag(lHloder);
			} else {
				lHloder = (ListHloder) convertView.getTag();
			}
			
			final ClassInfo ci = (ClassInfo) getItem(position);
			final List<StudentInfo> studentInfo = ci.getStudentList();
			// A class without students is returned as inflated or recycled, with no text, grid
			// adapter or listener bound.
			if (studentInfo == null || studentInfo.size() == 0) {
				return convertView;
			}
			// A new grid adapter is made on each bind, and its box array fills as the grid draws
			// its cells.
			final GridAdapter ag = new GridAdapter(context, studentInfo,position);
			lHloder.studentGrid.setAdapter(ag);
			
			lHloder.className.setText(ci.getClassName());
			lHloder.className.setEnabled(ci.isEnable());
			lHloder.className.setChecked(status.get(position));
			// Toggles the whole class and all of its students
			lHloder.className.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					CheckBox cb = (CheckBox) v;
					boolean oldStatus = status.get(position);
					// Setting the grid boxes through selectedAll fires their check listeners, and
					// that is how, in multiple mode, the whole class enters or leaves
					// selectedStudentMap.
					cb.setChecked(!oldStatus);
					status.put(position, !oldStatus);
					for (StudentInfo info : studentInfo) {
						info.setCheck(!oldStatus);
						ag.selectedAll(!oldStatus);
						System.out.println("className click:" + info.toString());
					}
				}
			});
			
			return convertView;
		}
		
		/**
		 * Searches linearly for an exact name match and returns -1 when no class matches.
		 */
		public int getPositionByItem(String s) {
        	int count = getCount();
        	int i = 0;
        	for (i = 0; i < count; i++) {
        		ClassInfo info = (ClassInfo) getItem(i);
				if (info.getClassName().equals(s)) {
					return i;
				}
			}
        	if (i == count) {
        		return -1;
			}
			return i;
        }

		class ListHloder {
			CheckBox className;
			MesureGridView studentGrid;
		}
		
		class GridHolder{
			CheckBox cb;
		}
		
		class GridAdapter extends BaseAdapter{

			private LayoutInflater mInflater= (LayoutInflater) SeletedActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); ;;
			private List<StudentInfo> stu_data;
			/**
			 * One slot per student, used by selectedAll to check or uncheck the whole class.
			 */
			private CheckBox[] cbArray;
			
			public void selectedAll(boolean isChecked){
				for (int i = 0; i < cbArray.length; i++) {
					if (cbArray[i] != null) {
						cbArray[i].setChecked(isChecked);
					}
				}
			};
			
			private int pos;

			public GridAdapter(Context ctx,List<StudentInfo> data,int pos) {
				this.pos = pos;
				cbArray = new CheckBox[data.size()];
				stu_data = data;
			}

			@Override
			public int getCount() {
				return stu_data.size();
			}

			@Override
			public Object getItem(int position) {
				return stu_data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				GridHolder gHolder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.student_name_grid_item, null);
					gHolder = new GridHolder();
					gHolder.cb = (CheckBox) convertView.findViewById(R.id.student_name);
					convertView.setTag(gHolder);
				} else {
					gHolder = (GridHolder) convertView.getTag();
				}
				StudentInfo si = (StudentInfo) getItem(position);
				// Names of four or more characters get 12sp text so they fit the grid cell.
				if (si.getStudentName().length() >= 4) {
					gHolder.cb.setTextSize(12);
				}
				
				// Only the first box bound to a position is kept, so later binds do not replace
				// it.
				cbArray[position] = cbArray[position] == null ? gHolder.cb : cbArray[position];
				
				gHolder.cb.setText(si.getStudentName());
				gHolder.cb.setTag(R.id.student_id, si.getStudentId());
				gHolder.cb.setTag(R.id.student_guid, si.getStuGuid());
				// Lets the close listener find this student's class in classData.
				gHolder.cb.setTag(R.id.class_pos, pos);
				gHolder.cb.setChecked(si.isCheck());
				
				gHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Writes the change to the model, so a redraw through
						// setChecked(si.isCheck()) restores it.
						classData.get(pos).getStudentList().get(position).setCheck(isChecked);
						
						CheckBox cb = (CheckBox) buttonView;
						if (mChoiceMode == CHOICE_MODE_MULTIPLE) {
							System.out.println("isCheck:" + isChecked);
							System.out.println("containsKey:" + !selectedStudentMap.containsKey(cb.getTag(R.id.student_id).toString()));
							if (isChecked) {
								// The first box seen for a student id stays in the map.
								if (!selectedStudentMap.containsKey(cb.getTag(R.id.student_id).toString())) {
									selectedStudentMap.put(cb.getTag(R.id.student_id).toString(), cb);
									System.out.println("CHOICE_MODE_MULTIPLE:PUT" + cb.getTag(R.id.student_id).toString());
								}
							} else {
								selectedStudentMap.remove(String.valueOf(cb.getTag(R.id.student_id)));
								System.out.println("CHOICE_MODE_MULTIPLE:REMOVE"+cb.getTag(R.id.student_id).toString());
							}
						} else if (mChoiceMode == CHOICE_MODE_SINGLE) {
							// Any change, checked or unchecked, records this box and closes the
							// drawer; delivery happens in the close listener.
							mSeletedSingle = cb;
							mMenuDrawer.closeMenu(true);
						}
					}
				});
				
				return convertView;
			}
		}

	}
	
	/**
	 * Reads all students from the database off the main thread and builds classData the same way
	 * showData does; onPostExecute then refreshes the list and sidebar and cancels the dialog on
	 * the main thread.
	 */
	private class DealData extends AsyncTask<Void, Void, Void>{
		
		private String[] classes;

		@Override
		protected void onPreExecute() {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			if (classData == null || classData.size() == 0) {
				List<Student> data = null;
				try {
					data = dbHelper.getDao(Student.class).queryForAll();
				} catch (java.sql.SQLException e) {
					e.printStackTrace();
				}
				int len = data.size();
				if (len != 0) {
					Map<String, ClassInfo> classMap = new LinkedHashMap<String, ClassInfo>(len);
					List<StudentInfo> studentList = new ArrayList<StudentInfo>();
					for (Student stu : data) {
						ClassInfo classInfo = new ClassInfo();
						String id = stu.getClassid();
						String name = "\t"+stu.getClassname();
						StudentInfo si = new StudentInfo(stu.getStudentid(), stu.getStudentguid(), stu.getStudentname(), false, id);
						classInfo.setClassId(id);
						classInfo.setClassName(name);
						classMap.put(name, classInfo);
						studentList.add(si);
					}
					
					classes = new String[classMap.size()];
					int i = 0;
					Iterator<Map.Entry<String, ClassInfo>> it = classMap.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, ClassInfo> entry = it.next();
						String key =  entry.getKey();
						classes[i] = key;
						i++;
						ClassInfo value = entry.getValue();
						List<StudentInfo> list = new ArrayList<StudentInfo>();
						for (StudentInfo info : studentList) {
							if (value.getClassId().equals(info.getClassId())) {
								list.add(info);
							}
						}
						value.setStudentList(list);
						classData.add(value);
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			updateData();
			mSideBar.setClz(classes);
			progressDialog.cancel();
			super.onPostExecute(result);
		}
		
	}
}
