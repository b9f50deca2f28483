/*
 * Tests uploading week plans and cookbooks through shared helpers that AlbumTest and
 * UploadServiceTest also call. picture writes small PNG files, and firstWeek sets the date
 * fragment. answer replays a result for the screen's last startActivityForResult, and uploadsDone
 * waits until the upload manager and the socket server are idle. Each test fills an upload screen
 * and sends, reads the stub store through cook or plan, then opens the view screen to delete what
 * was sent.
 */
package com.galnefen.kindergarten.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.ClassActivity;
import com.galnefen.kindergarten.activity.CookbookViewActivity;
import com.galnefen.kindergarten.activity.DateTimeFragment;
import com.galnefen.kindergarten.activity.UploadCookbookActivity;
import com.galnefen.kindergarten.activity.UploadWeekPlanActivity;
import com.galnefen.kindergarten.activity.WeekPlanActivity;
import com.galnefen.stubserver.StubServer;
import com.galnefen.stubserver.UploadSocketServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UploadTest extends AppTest {

    /** A picture file of one colour in the app's files dir. */
    static String picture(String name, int color) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // 60 × 40 ARGB_8888 filled with one colour; PNG ignores the quality value of 100.
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** Picks the first week of the month in the screen's date picker. */
    static void firstWeek(FragmentActivity screen) {
        DateTimeFragment dates = (DateTimeFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        GridView grid = (GridView) ((FrameLayout) screen.findViewById(R.id.date_gridview)).getChildAt(0);
        // Clicks grid position 6 until the fragment reports week 1 and a non-empty date list; the
        // loop runs until both hold.
        while (dates.getSelectedWeek() != 1 || dates.getSelectedDate().isEmpty()) {
            grid.performItemClick(null, 6, 6);
        }
    }

    /** Waits until the screen has handed its files to the upload queue, the queue is empty again and the socket closed. */
    static void uploadsDone(Activity screen) {
        waitFor(screen::isFinishing);
        // getNSize is read once through toBlocking().first(); the wait needs both an empty queue
        // and no open socket session.
        waitFor(() -> App.getInstance().getUploadManager().getNSize().toBlocking().first() == 0 && UploadSocketServer.sessions() == 0);
        // The extra 100 ms lets main-thread callbacks posted after the last block run before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Answers the screen's last request for another screen with what that screen returns. */
    static void answer(Activity screen, int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the recorded request, so each call answers the
        // next one in order.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(asked.intent, resultCode, data);
    }

    @Test
    public void weekPlanUploadedForAClassShowsInItsWeekAndIsDeleted() throws Exception {
        login("li", "123456");
        UploadWeekPlanActivity up = start(UploadWeekPlanActivity.class, null);
        firstWeek(up);
        up.findViewById(R.id.classes).performClick();
        // peek leaves the request recorded, so answer at 628 can still take it.
        ClassActivity classes = start(ClassActivity.class, shadowOf(up).peekNextStartedActivityForResult().intent);
        shadowOf((ListView) classes.findViewById(R.id.class_list)).performItemClick(0);
        // Passes on the class screen's own result code and intent.
        answer(up, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
        assertEquals("大一班", ((TextView) up.findViewById(R.id.class_name)).getText().toString());
        GridView pics = (GridView) up.findViewById(R.id.grid_view);
        // Grid item 0 opens the picture dialog; many_photo_upload asks for a multi-pick, answered
        // with two files under photoUrlList.
        pics.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.many_photo_upload).performClick();
        answer(up, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photoUrlList",
                new ArrayList<String>(Arrays.asList(picture("w1.png", Color.RED), picture("w2.png", Color.BLUE)))));
        up.findViewById(R.id.upload).performClick();
        uploadsDone(up);
        // Both files landed under the batchId of class C1's plan.
        assertEquals(2, StubServer.store.files((String) plan("C1").get("batchId")).size());

        WeekPlanActivity view = start(WeekPlanActivity.class, new Intent()
                .putParcelableArrayListExtra(WeekPlanActivity.KEY_CLASS_DATA, ClassActivity.classes(up)));
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
        // Two pages, one per picture; after the confirmed delete there are none and the plan row
        // is gone.
        waitFor(() -> pager.getAdapter().getCount() == 2);
        view.findViewById(R.id.week_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_yes).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(null, plan("C1"));

    }

    @Test
    public void cookbookUploadedForTodayShowsAndIsDeletedAndASecondOneRefused() throws Exception {
        login("li", "123456");
        UploadCookbookActivity up = start(UploadCookbookActivity.class, null);
        ((GridView) up.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.many_photo_upload).performClick();
        answer(up, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photoUrlList",
                new ArrayList<String>(Arrays.asList(picture("c1.png", Color.GREEN)))));
        up.findViewById(R.id.upload).performClick();
        // LocalDate.toString gives yyyy-MM-dd, the form the cookbook lookup below matches.
        String today = LocalDate.now().toString();
        uploadsDone(up);
        assertEquals(1, StubServer.store.files((String) cook(today).get("batchId")).size());

        UploadCookbookActivity again = start(UploadCookbookActivity.class, null);
        // A second send for the same day, with no pictures picked, is refused with the toast
        // 所选日期已上传食谱.
        again.findViewById(R.id.upload).performClick();
        waitFor(() -> "所选日期已上传食谱".equals(ShadowToast.getTextOfLatestToast()));

        CookbookViewActivity view = start(CookbookViewActivity.class, new Intent().putExtra("key_selected_class", ClassActivity.classes(up).get(0)));
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter().getCount() == 1);
        view.findViewById(R.id.del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_yes).performClick();
        waitFor(() -> pager.getAdapter().getCount() == 0);
        assertEquals(null, cook(today));
    }

    @Test
    public void cookbookWhoseFirstPictureIsAnEmptyFileStillUploadsTheNextPicture() throws Exception {
        login("li", "123456");
        UploadCookbookActivity up = start(UploadCookbookActivity.class, null);
        // Switching to the next month then picking its first week sets the day the cookbook is
        // filed under.
        up.findViewById(R.id.next_month).performClick();
        firstWeek(up);
        String day = ((DateTimeFragment) up.getSupportFragmentManager().findFragmentById(R.id.container)).getSelectedDate().get(0);
        File empty = new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty.png");
        // createNewFile leaves a 0-byte file at the head of the picture list.
        empty.createNewFile();
        ((GridView) up.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.many_photo_upload).performClick();
        answer(up, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photoUrlList",
                new ArrayList<String>(Arrays.asList(empty.getPath(), picture("c2.png", Color.YELLOW)))));
        up.findViewById(R.id.upload).performClick();
        uploadsDone(up);
        // The fragment gives dates like 2026-5-3 (pattern y-M-d); parsing and toString turn that
        // into 2026-05-03 for the lookup.
        String batch = (String) cook(LocalDate.parse(day, DateTimeFormatter.ofPattern("y-M-d")).toString()).get("batchId");
        // Only the second picture's file is stored: one file, not two.
        assertEquals(1, StubServer.store.files(batch).size());
    }

    static Map<String, Object> cook(String day) {
        synchronized (StubServer.store) {
            // Returns null when no row has that day.
            return StubServer.store.first("cookbook", "day", day);
        }
    }

    static Map<String, Object> plan(String classId) {
        synchronized (StubServer.store) {
            return StubServer.store.first("weekplan", "classId", classId);
        }
    }
}
