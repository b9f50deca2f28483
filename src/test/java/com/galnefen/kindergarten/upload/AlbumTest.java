/*
 * Checks photo albums end to end against StubServer. pickChild and fill complete the upload form,
 * and a sticky PhotoUrlEevent hands the picture paths to ManyPicUploadActivity. After sending, the
 * tests read StubServer.store or walk the album, browse and viewer screens to see the result.
 * Counts go through photos(), which counts a photo only when a file row has its md5, so a photo
 * row whose file has not arrived adds nothing. Store reads that may overlap a running upload are
 * done while holding the store's lock.
 */
package com.galnefen.kindergarten.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.ActivityViewOnePic;
import com.galnefen.kindergarten.activity.AlbumActivity;
import com.galnefen.kindergarten.activity.BrowsePhotoActivity;
import com.galnefen.kindergarten.activity.ImageUploadActivity;
import com.galnefen.kindergarten.activity.MainActivity;
import com.galnefen.kindergarten.activity.ManyPicUploadActivity;
import com.galnefen.kindergarten.activity.PhotoAlbumActivity;
import com.galnefen.kindergarten.activity.PhotoUploadProcessActivity;
import com.galnefen.kindergarten.activity.SendSpeakActivity;
import com.galnefen.kindergarten.event.PhotoUrlEevent;
import com.galnefen.stubserver.StubServer;
import com.galnefen.uploadlib.MD5;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AlbumTest extends AppTest {

    static CheckBox checkBox(View view, String text) {
        // contentEquals compares characters with the CharSequence label, so styled text still
        // matches.
        if (view instanceof CheckBox && text.contentEquals(((CheckBox) view).getText())) {
            return (CheckBox) view;
        }
        // Recurses depth first into children only when the view is a ViewGroup; the first match in
        // child order wins, and null means no match anywhere.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = checkBox(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Ticks a child in the student drawer; a tap beside the open drawer then closes it and hands the choice over. */
    static void pickChild(ManyPicUploadActivity screen, String name) {
        screen.findViewById(R.id.local_up_stu).performClick();
        // The drawer's check boxes appear only after the child list loads, hence the wait before
        // the lookup that clicks.
        waitFor(() -> checkBox(screen.getWindow().getDecorView(), name) != null);
        checkBox(screen.getWindow().getDecorView(), name).performClick();
        // The first child of the content frame is taken as the drawer layout; x = width - 1, y =
        // 10 puts the touch at its far right edge, beside the open drawer.
        View drawer = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, drawer.getWidth() - 1, 10, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, drawer.getWidth() - 1, 10, 0));
        // Advances the main looper by 500 ms so the close and the hand-over finish before the
        // caller reads the child button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Fills the upload form: a child, a new theme and the type at that place of the type list. */
    static void fill(ManyPicUploadActivity up, String child, String theme, int type) {
        pickChild(up, child);
        ((EditText) up.findViewById(R.id.manyUpLoad_newTheme)).setText(theme);
        up.findViewById(R.id.local_up_type).performClick();
        // clickOnItem takes a position in the type list; in these tests 0 ends as 生活, 1 as 活动 and
        // 3 as 游戏, going by the album types asserted.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
    }

    @Test
    public void photosUploadedForAChildShowInTheChildsNewAlbumAndAreViewedAndDeleted() throws Exception {
        login("li", "123456");
        ManyPicUploadActivity up = start(ManyPicUploadActivity.class, null);
        fill(up, "刘小红", "六一", 1);
        // The child button lists each picked name followed by a comma.
        assertEquals("刘小红,", ((Button) up.findViewById(R.id.local_up_stu)).getText().toString());
        ArrayList<String> pictures = new ArrayList<String>(Arrays.asList(
                UploadTest.picture("a1.png", Color.CYAN), UploadTest.picture("a2.png", Color.GRAY)));
        // Posted sticky so the screen can receive the paths whenever it registers.
        EventBus.getDefault().postSticky(new PhotoUrlEevent(pictures, pictures));
        up.findViewById(R.id.many_upload_photo).performClick();
        UploadTest.uploadsDone(up);
        // Both pictures arrived: two photos with file rows in S2's 六一/活动 album.
        assertEquals(2, photos("S2", "六一", "活动"));

        PhotoAlbumActivity albums = start(PhotoAlbumActivity.class, new Intent().putExtra("selectStudentId", "S2"));
        ListView list = (ListView) albums.findViewById(R.id.activity_photoalbum_listview);
        waitFor(() -> texts(list).contains("六一"));
        assertTrue(texts(list).contains("活动\n"));
        shadowOf(list).performItemClick(0);
        // The album list starts the browse screen for a result; Robolectric only records that
        // intent, so the test starts the screen with it.
        BrowsePhotoActivity browse = start(BrowsePhotoActivity.class, shadowOf(albums).getNextStartedActivityForResult().intent);
        GridView grid = (GridView) browse.findViewById(R.id.browse_pic_grid_img);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        // Opening position 1 shows "2/2"; paging to item 0 changes the counter to "1/2".
        grid.performItemClick(null, 1, 1);
        ActivityViewOnePic viewer = start(ActivityViewOnePic.class, shadowOf(browse).getNextStartedActivity());
        TextView count = (TextView) viewer.findViewById(R.id.photo_count_item);
        assertEquals("2/2", count.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.photo_pager)).setCurrentItem(0);
        assertEquals("1/2", count.getText().toString());
        viewer.findViewById(R.id.image_download).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith does not throw while
        // waiting.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("照片已保存到"));
        String first = viewer.getIntent().getStringArrayListExtra("photoUrl").get(0);
        // This button starts SendSpeakActivity carrying one of the viewer's URLs under the extra
        // "caonima".
        viewer.findViewById(R.id.single_pic_btn).performClick();
        Intent post = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SendSpeakActivity.class.getName(), post.getComponent().getClassName());
        assertTrue(viewer.getIntent().getStringArrayListExtra("photoUrl").contains(post.getStringExtra("caonima")));
        // The saved copy is under DCIM/宝贝相册 in external storage, named by the last path segment of
        // the first URL; it is checked only after the toast.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/宝贝相册/" + first.substring(first.lastIndexOf('/') + 1)).exists());

        // Edit mode shows the check boxes; ticking cell 0 and confirming takes the album from 2
        // photos to 1.
        browse.findViewById(R.id.edit_photo).performClick();
        grid.getChildAt(0).findViewById(R.id.cb_item).performClick();
        browse.findViewById(R.id.browse_photo_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_yes).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(1, photos("S2", "六一", "活动"));

        // The long-press listener is called directly with the first row; confirming removes the
        // album from the list and from the store.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_yes).performClick();
        waitFor(() -> !texts(list).contains("六一"));
        assertEquals(null, StubServer.store.first("album", "title", "六一"));
    }

    @Test
    public void editAndDeleteInAnAlbumWhosePhotosHaveNotArrivedShowTheDeleteBarWithoutCrashing() throws Exception {
        login("li", "123456");
        String albumId = StubServer.store.newId();
        StubServer.store.add("album", "id", albumId, "studentId", "S2", "title", "秋游", "type", "活动", "time", "2026-10-01 09:00");
        // The photo's md5 has no file row, so the album holds one photo that counts as not
        // arrived.
        StubServer.store.add("photo", "id", StubServer.store.newId(), "albumId", albumId, "studentId", "S2",
                "batchId", StubServer.store.newId(), "md5", "notyetsent", "describe", "");
        BrowsePhotoActivity browse = start(BrowsePhotoActivity.class, new Intent()
                .putExtra("stuId", "S2").putExtra("photoTypeId", albumId).putExtra("activityId", albumId));
        // With nothing arrived, the screen shows non_data and hides the grid.
        waitFor(() -> browse.findViewById(R.id.non_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, browse.findViewById(R.id.browse_pic_grid_img).getVisibility());

        // Edit then delete with no cells shown: the delete bar still appears, the edit box reads
        // 取消 and the screen does not finish.
        browse.findViewById(R.id.edit_photo).performClick();
        browse.findViewById(R.id.browse_photo_delete).performClick();
        assertEquals(View.VISIBLE, browse.findViewById(R.id.browse_delete_layout).getVisibility());
        assertEquals("取消", ((CheckBox) browse.findViewById(R.id.edit_photo)).getText().toString());
        assertFalse(browse.isFinishing());
    }

    @Test
    public void pictureFromTheUploadPhotosEntryArrivesInTheChildsAlbum() throws Exception {
        // The intent that login returns is the one MainActivity starts with.
        MainActivity main = start(MainActivity.class, login("li", "123456"));
        tapItem((ListView) main.findViewById(R.id.main_list), "上传照片");
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), pick.getComponent().getClassName());
        File picture = new File(UploadTest.picture("hua1.png", Color.RED));
        // The picker is answered with a file Uri of a red test picture.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImageUploadActivity preview = start(ImageUploadActivity.class, shadowOf(main).getNextStartedActivity());
        preview.findViewById(R.id.pull_photo_chioce_pull).performClick();
        // The preview starts the upload screen for a result; the test starts it from that recorded
        // intent and expects one picture in its grid.
        ManyPicUploadActivity up = start(ManyPicUploadActivity.class, shadowOf(preview).getNextStartedActivityForResult().intent);
        assertEquals(1, ((GridView) up.findViewById(R.id.local_pic_grid)).getAdapter().getCount());
        fill(up, "刘小红", "春日写生", 3);
        // With yuan clicked, the server's photo row must carry MD5.encode of the picked file
        // itself.
        up.findViewById(R.id.yuan).performClick();
        up.findViewById(R.id.many_upload_photo).performClick();
        UploadTest.uploadsDone(up);
        assertEquals(1, photos("S2", "春日写生", "游戏"));
        assertEquals(MD5.encode(picture), StubServer.store.first("photo", "albumId",
                StubServer.store.first("album", "title", "春日写生").get("id")).get("md5"));
    }

    @Test
    public void photosJoinAnAlbumTheChildHasAlready() throws Exception {
        login("li", "123456");
        ManyPicUploadActivity up = start(ManyPicUploadActivity.class, null);
        pickChild(up, "张小明");
        up.findViewById(R.id.local_up_theme).performClick();
        // The theme list is read only once both the dialog and its ListView exist.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ListView themes = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < themes.getCount(); i++) {
            // 毕业照 is chosen by its text, not by its position.
            if ("毕业照".equals(themes.getItemAtPosition(i))) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            }
        }
        assertEquals("毕业照", ((EditText) up.findViewById(R.id.manyUpLoad_newTheme)).getText().toString());
        ArrayList<String> pictures = new ArrayList<String>(Arrays.asList(UploadTest.picture("g1.png", Color.DKGRAY)));
        EventBus.getDefault().postSticky(new PhotoUrlEevent(pictures, pictures));
        up.findViewById(R.id.many_upload_photo).performClick();
        UploadTest.uploadsDone(up);
        assertEquals(1, photos("S1", "毕业照", "作品记录"));
        // Still one album titled 毕业照: the upload joined it rather than creating a second.
        assertEquals(1, StubServer.store.find("album", a -> "毕业照".equals(a.get("title"))).size());
    }

    @Test
    public void originalPhotoCancelledWhileUploadingNeverReachesTheAlbum() throws Exception {
        login("li", "123456");
        ManyPicUploadActivity up = start(ManyPicUploadActivity.class, null);
        fill(up, "张小明", "运动会", 0);
        // The event's first list holds a small PNG, its second the 4 MB file.
        File original = big("big.jpg");
        EventBus.getDefault().postSticky(new PhotoUrlEevent(
                new ArrayList<String>(Arrays.asList(UploadTest.picture("small.png", Color.WHITE))),
                new ArrayList<String>(Arrays.asList(original.getPath()))));
        up.findViewById(R.id.yuan).performClick();
        up.findViewById(R.id.many_upload_photo).performClick();
        // The upload screen hands off and finishes; the progress screen it starts is then run by
        // hand.
        waitFor(up::isFinishing);

        PhotoUploadProcessActivity progress = start(PhotoUploadProcessActivity.class, shadowOf(up).getNextStartedActivity());
        ListView queue = (ListView) progress.findViewById(R.id.photo_upload_list);
        waitFor(() -> queue.getAdapter().getCount() == 1);
        // Tapping the queued item opens a dialog; photo_upload and then the confirmation's
        // positive button remove it, shown by the 删除成功 toast.
        shadowOf(queue).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_upload).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast("删除成功"));
        UploadTest.uploadsDone(up);
        String md5 = MD5.encode(original);
        synchronized (StubServer.store) {
            // No file row has the big file's md5, and no photo counts for 运动会.
            assertEquals(null, StubServer.store.first("file", "md5", md5));
        }
        assertEquals(0, photos("S1", "运动会", "生活"));
    }

    @Test
    public void resumingWhileAFileIsBeingSentKeepsSendingIt() throws Exception {
        login("li", "123456");
        ManyPicUploadActivity up = start(ManyPicUploadActivity.class, null);
        fill(up, "张小明", "郊游", 0);
        ArrayList<String> pictures = new ArrayList<String>(Arrays.asList(big("trip.jpg").getPath()));
        EventBus.getDefault().postSticky(new PhotoUrlEevent(pictures, pictures));
        up.findViewById(R.id.many_upload_photo).performClick();
        waitFor(up::isFinishing);
        PhotoUploadProcessActivity progress = start(PhotoUploadProcessActivity.class, shadowOf(up).getNextStartedActivity());
        // The progress screen opens with a confirmation whose positive button is pressed first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView queue = (ListView) progress.findViewById(R.id.photo_upload_list);
        // Text containing " kB/" shows a transfer under way, so the resume below meets a file
        // mid-send.
        waitFor(() -> texts(queue).contains(" kB/"));
        // 恢复上传 while the server's answer to the last block is waiting on the main thread
        shadowOf(queue).performItemClick(0);
        // Thread.sleep, unlike idleFor, runs no main-looper tasks.
        Thread.sleep(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.many_photo_upload).performClick();
        UploadTest.uploadsDone(up);
        assertEquals(1, photos("S1", "郊游", "生活"));
    }

    /** a picture file of 4 MB, so that it is sent in many blocks */
    static File big(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // 4 << 20 is 4,194,304 bytes; seeding Random with the name's hash gives the same bytes,
        // and so the same MD5, for a given name on every run.
        byte[] bytes = new byte[4 << 20];
        new Random(name.hashCode()).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** photos of a child's album that have arrived */
    static int photos(String studentId, String title, String type) {
        // The lock is held for the whole count so album, photo and file rows are read together; an
        // album with two photo rows but one matching file row gives 1.
        synchronized (StubServer.store) {
            int n = 0;
            for (java.util.Map<String, Object> a : StubServer.store.find("album", a -> studentId.equals(a.get("studentId"))
                    && title.equals(a.get("title")) && type.equals(a.get("type")))) {
                for (java.util.Map<String, Object> p : StubServer.store.find("photo", p -> p.get("albumId").equals(a.get("id")))) {
                    n += StubServer.store.first("file", "md5", p.get("md5")) != null ? 1 : 0;
                }
            }
            return n;
        }
    }
}
