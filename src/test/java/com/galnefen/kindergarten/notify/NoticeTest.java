/*
 * Covers the notice screens against the stub server and the app's local database. Sending goes
 * through Notify or the older SendMSGActivity, and the tests check the stored notice through
 * notice() and the local sent copies through sentRows(). Receiving goes through the Notify tabs,
 * the older list screen and the polling service with its system alert. The send helper posts
 * notices as another teacher over HTTP, and seeding writes straight into the stub store or the
 * local tables. Most tests begin with login, since which account is signed in decides the send
 * rights and the receivers.
 */
package com.galnefen.kindergarten.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.ActivityViewOnePic;
import com.galnefen.kindergarten.activity.FragmentHaveReceived;
import com.galnefen.kindergarten.activity.MainActivity;
import com.galnefen.kindergarten.activity.Notify;
import com.galnefen.kindergarten.activity.SendMSGActivity;
import com.galnefen.kindergarten.activity.SystemNoticeDetailActivity;
import com.galnefen.kindergarten.activity.SystemNotifycationActivity;
import com.galnefen.kindergarten.common.bean.Notification;
import com.galnefen.kindergarten.common.dao.NotificationDao;
import com.galnefen.kindergarten.common.dao.XXTYUserDao;
import com.galnefen.kindergarten.common.db.ORMDBOpenHelper;
import com.galnefen.kindergarten.service.GetMessageService;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;
import com.galnefen.stubserver.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NoticeTest extends AppTest {

    @Test
    public void principalSendsWholeKindergartenNoticeWithCameraPhoto() throws Exception {
        // Signs in as wang, the account this test uses for whole-kindergarten notices, and goes
        // from the main list to the 通知 entry.
        MainActivity main = start(MainActivity.class, login("wang", "123456"));
        ListView entries = main.findViewById(R.id.main_list);
        tapItem(entries, "通知");
        Notify notify = start(Notify.class, shadowOf(main).getNextStartedActivity());
        // For this account the type starts on 全园通知, so no type has to be picked.
        assertEquals("全园通知", text(notify, R.id.tvType));
        ((EditText) notify.findViewById(R.id.etContent)).setText("明天停水");
        notify.findViewById(R.id.btnSure).performClick();
        // With only content filled in, sending is refused with a toast about the empty title.
        assertEquals("通知标题不能为空", toast());

        // The camera feature and mounted external storage are set before tapping, so the photo
        // option launches the camera intent that is read back below.
        shadowOf(notify.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LinearLayout pictures = notify.findViewById(R.id.llPictureSet);
        pictures.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_upload).performClick();
        Intent camera = shadowOf(notify).getNextStartedActivityForResult().intent;
        // The send screen supplies its own output URI. The test writes the picture to that URI, as
        // a camera app would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes through the provider (left open: Robolectric cannot close its descriptor on Java 17)
        OutputStream out = notify.getContentResolver().openOutputStream(output);
        // A 40 by 30 bitmap compressed to JPEG stands in as the captured picture.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.flush();
        // The result carries no data intent, so the screen must take the picture from the output
        // URI it chose.
        shadowOf(notify).receiveResult(camera, Activity.RESULT_OK, null);
        // The picture strip grows to two children and the total-size label fills in once the photo
        // has been processed.
        waitFor(() -> pictures.getChildCount() == 2 && text(notify, R.id.tv_total_size).startsWith("共"));

        ((EditText) notify.findViewById(R.id.etTitle)).setText("停水通知");
        notify.findViewById(R.id.btnSure).performClick();
        waitFor(notify::isFinishing);
        Map<String, Object> sent = notice("停水通知");
        assertEquals("0", sent.get("typeId"));
        // A whole-kindergarten notice from this account goes to teachers T2 and T3.
        assertEquals(List.of("T2", "T3"), sent.get("receivers"));
        assertEquals(1, ((List<?>) sent.get("photos")).size());
        String photo = (String) ((List<?>) sent.get("photos")).get(0);
        // The sender also keeps a local copy whose imgurl is exactly the photo URL the stub
        // stored.
        assertTrue(sentRows().contains("停水通知|明天停水|" + photo));
        // Confirms that the stub serves the uploaded photo at that URL.
        assertEquals(200, ((HttpURLConnection) new URL(photo).openConnection()).getResponseCode());
    }

    @Test
    public void principalPicksStudentsInTheDrawerForPersonalNotice() {
        login("wang", "123456");
        Notify notify = start(Notify.class, null);
        notify.findViewById(R.id.tvType).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lvRadio);
        // Picks the fourth type in the radio list, which is the type sent below as typeId 3.
        types.performItemClick(null, 3, 3);
        notify.findViewById(R.id.tvRecipients).performClick();
        ListView classes = notify.findViewById(R.id.student_list);
        waitFor(() -> classes.getVisibility() == View.VISIBLE && classes.getChildCount() == 2);
        ((CheckBox) classes.getChildAt(0).findViewById(R.id.class_name)).performClick();
        // a tap outside the drawer closes it and hands the checked students to the send page
        View drawer = ((android.view.ViewGroup) notify.findViewById(android.R.id.content)).getChildAt(0);
        // A down and up at x width - 1 is a tap at the right edge of the root view, outside the
        // drawer's area.
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, drawer.getWidth() - 1, 100, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, drawer.getWidth() - 1, 100, 0));
        waitFor(() -> text(notify, R.id.tvRecipients).contains("张小明"));
        // important notice: an SMS template fills title and content
        ((CheckBox) notify.findViewById(R.id.sms)).setChecked(true);
        // Checking sms opens a list dialog of templates asynchronously, so the test waits until
        // the dialog's list exists.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("接送提醒", text(notify, R.id.etTitle));
        notify.findViewById(R.id.btnSure).performClick();
        waitFor(notify::isFinishing);
        Map<String, Object> sent = notice("接送提醒");
        assertEquals("3", sent.get("typeId"));
        assertEquals("S1,S2", sent.get("typeDataId"));
        assertEquals(true, sent.get("sms"));
    }

    @Test
    public void teacherWithoutSendRoleOpensOnReceivedAndCannotSend() {
        login("zhao", "123456");
        Notify notify = start(Notify.class, null);
        // zhao lacks the send role, so Notify opens with the received tab already checked.
        assertTrue(((CheckedTextView) notify.findViewById(R.id.ctvHaveReceived)).isChecked());
        notify.findViewById(R.id.ctvSendNotification).performClick();
        // The send tab's views are inflated only after switching, so rlNotify is looked up in a
        // wait.
        waitFor(() -> notify.findViewById(R.id.rlNotify) != null);
        assertEquals(View.VISIBLE, notify.findViewById(R.id.tvEmptyData).getVisibility());
        assertEquals(View.GONE, notify.findViewById(R.id.rlNotify).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void receivedNoticesListMarkAndDelete() throws Exception {
        login("li", "123456");
        // Both older titles are five characters long, so each date becomes 2025-01-05 08:00:00.
        for (String old : new String[] {"去年通知一", "去年通知二"}) {
            // received earlier on another phone: only the older-notice list gives them again
            send("T1", "4", "T2", old, "旧内容");
            notice(old).put("date", "2025-01-0" + old.length() + " 08:00:00");
            ((List<Object>) notice(old).get("delivered")).add("T2");
        }
        send("T1", "4", "T2", "园务会议", "下午三点开会");
        Notify notify = start(Notify.class, null);
        notify.findViewById(R.id.ctvHaveReceived).performClick();
        waitFor(() -> rows(notify).contains("园务会议"));
        assertTrue(!rows(notify).contains("去年通知"));
        ((FragmentHaveReceived) notify.getSupportFragmentManager().findFragmentByTag("HaveReceived")).onPullUpToRefresh(null);
        waitFor(() -> rows(notify).contains("去年通知一") && rows(notify).contains("去年通知二"));
        NotificationDao dao = NotificationDao.init(notify);
        assertEquals("园务会议", dao.getList(0, 20).get(0).getTitle());
        // In the local table the newest notice is first and has type 0, which marking switches to
        // 1.
        assertEquals(0, dao.getList(0, 20).get(0).getType());
        View row = list(notify).getChildAt(list(notify).getHeaderViewsCount());
        // Clicking this area of the first data row selects the row for the mark action that
        // follows.
        row.findViewById(R.id.activity_systemnotify_listview_adapter_re).performClick();
        notify.findViewById(R.id.btnMarked).performClick();
        assertEquals(1, dao.getList(0, 20).get(0).getType());
        // After btnCounterSelect, the delete button and the dialog's negative button clear every
        // received row.
        notify.findViewById(R.id.btnCounterSelect).performClick();
        notify.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !rows(notify).contains("通知"));
        assertEquals(0, dao.getCount());
    }

    @Test
    public void sentNoticesOpenWithPicturesAndDelete() {
        login("li", "123456");
        ContentValues v = new ContentValues();
        v.put("userid", "T2");
        v.put("title", "春游通知");
        v.put("message", "周五去公园");
        v.put("mtime", "2026-12-01 10:00:00");
        v.put("imgurl", "http://127.0.0.1:8086/files/1.jpg");
        // Writes a sent notice straight into the local notifysasbeensent table, so the sent tab
        // has a row to show without sending first.
        new ORMDBOpenHelper(App.getInstance()).getWritableDatabase().insert("notifysasbeensent", null, v);
        Notify notify = start(Notify.class, null);
        notify.findViewById(R.id.ctvHasBeenSent).performClick();
        waitFor(() -> rows(notify).contains("春游通知"));
        assertEquals("共1条，已选择0条。", text(notify, R.id.tvShowCountInfo));
        list(notify).getChildAt(list(notify).getHeaderViewsCount()).performClick();
        Intent open = shadowOf(notify).getNextStartedActivity();
        // The detail screen is built through a controller rather than start, so it can be paused
        // at the end of the test.
        ActivityController<SystemNoticeDetailActivity> shown = Robolectric.buildActivity(SystemNoticeDetailActivity.class, open).setup();
        SystemNoticeDetailActivity detail = shown.get();
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("周五去公园"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("李老师"));
        View strip = detail.findViewById(R.id.notice_viewpager);
        // A lone ACTION_UP on the picture strip opens the viewer with the notice's image URL.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent pictures = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityViewOnePic.class.getName(), pictures.getComponent().getClassName());
        assertEquals(List.of("http://127.0.0.1:8086/files/1.jpg"), pictures.getStringArrayListExtra("photoUrl"));
        shown.pause(); // stops its picture-strip timer thread

        notify.findViewById(R.id.btnCounterSelect).performClick();
        notify.findViewById(R.id.btnDelete).performClick();
        // This delete confirmation is a custom dialog, so its alert_dialog_yes view is clicked
        // instead of an alert button.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_yes).performClick();
        assertEquals("共0条，已选择0条。", text(notify, R.id.tvShowCountInfo));
        assertTrue(sentRows().isEmpty());
    }

    @Test
    public void pollerStoresNewNoticeAndItsAlertOpensReceivedTab() throws Exception {
        login("li", "123456");
        // Type 0 with an empty receiver field is the notice the poller should pick up for the
        // signed-in teacher.
        send("T1", "0", "", "停电通知", "周六停电");
        GetMessageService service = Robolectric.buildService(GetMessageService.class).create().get();
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polling runs in the background, so the test waits until the alert appears under the id
        // the service posts it with.
        waitFor(() -> shadowOf(nm).getNotification(123655) != null);
        android.app.Notification alert = shadowOf(nm).getNotification(123655);
        assertEquals("停电通知", alert.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("周六停电", alert.tickerText);
        // The alert's tap intent opens Notify on the received tab.
        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        Notify notify = start(Notify.class, tap);
        assertTrue(((CheckedTextView) notify.findViewById(R.id.ctvHaveReceived)).isChecked());
        waitFor(() -> rows(notify).contains("停电通知"));
        assertEquals(1, NotificationDao.init(notify).getCount());
        // Destroying the service ends its polling before the next test.
        service.onDestroy();
    }

    @Test
    public void pollerRaisesNoAlertWhenNotificationsAreSwitchedOff() throws Exception {
        login("li", "123456");
        ContentValues off = new ContentValues();
        off.put("SETTINGS_NOTIFICATION_ENABLED", "false");
        // Turns alerts off in the stored user settings row with _id 1. The poller then still saves
        // the notice but posts no alert.
        XXTYUserDao.getIstance().getHelper().getWritableDatabase().update("xxtyuser", off, "_id=?", new String[] {"1"});
        send("T1", "0", "", "放假通知", "元旦放假");
        GetMessageService service = Robolectric.buildService(GetMessageService.class).create().get();
        waitFor(() -> NotificationDao.init(App.getInstance()).getCount() == 1);
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(123655));
        service.onDestroy();
    }

    @Test
    public void receiverStartsPollerOnlyWhenLoggedIn() {
        App app = App.getInstance();
        // A teacher_id in user_info marks a signed-in user. The receiver reads it to decide
        // whether to start the poller.
        app.getSharedPreferences("user_info", 0).edit().putString("teacher_id", "T2").commit();
        app.sendBroadcast(new Intent("com.galnefen.kindergarten.RESTART").setPackage(app.getPackageName()));
        // A condition that is always true only lets the queued broadcast be handled before the
        // service checks.
        waitFor(() -> true);
        assertEquals(GetMessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.getSharedPreferences("user_info", 0).edit().remove("teacher_id").commit();
        // Without teacher_id, the boot broadcast starts nothing and stops the poller instead.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(GetMessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        app.getSharedPreferences("user_info", 0).edit().putString("teacher_id", "T2").commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // With a user signed in but no mobile or wifi network, destroying the service must not
        // start it again.
        Robolectric.buildService(GetMessageService.class).create().destroy();
        waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void olderSendScreenSendsToPickedStudentsOfTheClass() {
        login("li", "123456");
        ArrayList<String> classes = new ArrayList<>(List.of("大一班;C1"));
        // classNameIds entries take the form of a class name and id joined by a semicolon.
        SendMSGActivity send = start(SendMSGActivity.class, new Intent().putExtra("permission", "2").putStringArrayListExtra("classNameIds", classes));
        send.findViewById(R.id.receive_user).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.allCheckAll) != null);
        Dialog students = ShadowDialog.getLatestDialog();
        students.findViewById(R.id.allCheckAll).performClick();
        // Selecting all and confirming writes every student's name, each followed by a semicolon,
        // into the receivers field.
        students.findViewById(R.id.allCheckOk).performClick();
        assertEquals("张小明;刘小红;", text(send, R.id.receive_user));
        send.findViewById(R.id.deadLine).performClick();
        ((ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 2, 2);
        ((EditText) send.findViewById(R.id.no_title)).setText("家长会");
        send.findViewById(R.id.send_sure).performClick();
        waitFor(send::isFinishing);
        assertEquals("3", notice("家长会").get("typeId"));
        // This older screen sends the ids with a trailing comma, which differs from the drawer
        // path's S1,S2.
        assertEquals("S1,S2,", notice("家长会").get("typeDataId"));
    }

    @Test
    public void olderListShowsStoredNotices() {
        login("li", "123456");
        Notification n = new Notification();
        n.setNotifyId("n-old");
        n.setTitle("旧通知");
        n.setMessage("内容");
        n.setMtime("2026-11-30 08:00:00");
        // Stores the notice straight through the DAO, so the older list screen reads it from the
        // local database only.
        NotificationDao.init(App.getInstance()).add(n);
        SystemNotifycationActivity screen = start(SystemNotifycationActivity.class, null);
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("旧通知"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // The toast's view is assumed to be a single TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static ListView list(Activity a) {
        // Unwraps the pull-to-refresh widget. The inner list holds the header, so data rows start
        // at getHeaderViewsCount.
        return ((PullToRefreshListView) a.findViewById(R.id.activity_systemnotify_lv)).getRefreshableView();
    }

    private static String rows(Activity a) {
        return texts(list(a));
    }

    private static Map<String, Object> notice(String title) {
        // Returns the first stub notice with that title.
        return StubServer.store.first("notice", "title", title);
    }

    private static List<String> sentRows() {
        // Joins each local sent copy as title|message|imgurl, so a single string can check all
        // three columns.
        List<String> out = new ArrayList<>();
        android.database.Cursor c = new ORMDBOpenHelper(App.getInstance()).getReadableDatabase()
                .rawQuery("select title, message, imgurl from notifysasbeensent", null);
        while (c.moveToNext()) {
            out.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        }
        c.close();
        return out;
    }

    /** Sends a notice as another teacher would (the replacement server's send endpoint). */
    private static void send(String sender, String type, String to, String title, String content) throws Exception {
        // Only the title and content are URL-encoded, so sender, type and receivers must not
        // contain characters reserved in form encoding.
        String body = "m_strUserID=" + sender + "&typeId=" + type + "&typeDataId=" + to + "&pnTitle=" + URLEncoder.encode(title, "UTF-8")
                + "&pnContent=" + URLEncoder.encode(content, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8095/WebService/teacherServerV2_2_2_3/pnMessageAddNew3.do").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // The send counts only once the stub answers 200. The input stream is then closed to
        // release the connection.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
