/*
 * Drives the video upload form under Robolectric against the stub server. The first test makes a
 * real mp4 with ffmpeg and serves it through Videos. It fills the form through the class, category
 * and file pickers, uploads, then checks the stored record, its files and the on-demand list. The
 * second test takes the personal path through a class member. videoPath is shared by the first
 * test and Videos, so it must be set before the provider is queried; answer feeds each picker's
 * result back to the form.
 */
package com.galnefen.kindergarten.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.ClassActivity;
import com.galnefen.kindergarten.activity.ClassMembersActivity;
import com.galnefen.kindergarten.activity.PhotoUploadProcessActivity;
import com.galnefen.kindergarten.activity.UploadVideoActivity;
import com.galnefen.kindergarten.activity.VideoOnDemand;
import com.galnefen.kindergarten.activity.VideoTypeActivity;
import com.galnefen.stubserver.StubServer;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import vn.tungdx.mediapicker.activities.MediaPickerActivity;

public class UploadVideoTest extends AppTest {

    static String videoPath;

    /** The device's video library: one recorded video. */
    public static class Videos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its arguments, gets the same single row whose _data is the
            // temp file's path, so a picker reading the path reaches the ffmpeg output.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "_display_name", "_data"});
            c.addRow(new Object[] {1L, "outing.mp4", videoPath});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Runs the screen the activity started, hands its result back and returns it. */
    static <T extends Activity> T answer(Activity caller, Class<T> type, java.util.function.Consumer<T> drive) {
        // Pops the caller's next launch from Robolectric's queue, so each call consumes one; with
        // none started this is null and the next line throws.
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T screen = start(type, started);
        drive.accept(screen);
        // Delivers the picker's result code and data to the caller's onActivityResult, as the
        // system would when the picker finishes.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    @Test
    public void uploadedVideoShowsUnderItsCategory() throws Exception {
        File video = File.createTempFile("outing", ".mp4");
        video.deleteOnExit();
        videoPath = video.getPath();
        // Needs ffmpeg on the PATH. testsrc renders a 320x240 pattern at 10 fps for 2 seconds; -y
        // overwrites the empty file that createTempFile made, which ffmpeg would otherwise ask
        // about.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-loglevel", "quiet", "-f", "lavfi", "-i",
                "testsrc=size=320x240:rate=10:duration=2", "-pix_fmt", "yuv420p", videoPath).start().waitFor());
        // Robolectric's retriever answers only with metadata registered for a data source, so each
        // key and value is added for this path.
        for (String[] m : new String[][] {{"9", "2000"}, {"18", "320"}, {"19", "240"}}) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(videoPath), Integer.parseInt(m[0]), m[1]);
        }
        Robolectric.setupContentProvider(Videos.class, "media");
        login("li", "123456");

        UploadVideoActivity upload = start(UploadVideoActivity.class, null);
        ((EditText) upload.findViewById(R.id.et_name)).setText("户外游戏");
        upload.findViewById(R.id.classes).performClick();
        answer(upload, ClassActivity.class, c -> {
            ListView classes = (ListView) c.findViewById(R.id.class_list);
            classes.performItemClick(null, 0, 0);
            c.findViewById(R.id.class_ok).performClick();
        });
        upload.findViewById(R.id.video_type).performClick();
        answer(upload, VideoTypeActivity.class, t -> {
            ListView types = ((com.galnefen.pulltorefresh.library.PullToRefreshListView) t.findViewById(R.id.list_view)).getRefreshableView();
            // The categories load asynchronously; waits for more than four rows before clicking
            // position 3.
            waitFor(() -> types.getAdapter().getCount() > 4);
            types.performItemClick(null, 3, 0);
            t.findViewById(R.id.upload).performClick();
        });
        ((RadioButton) upload.findViewById(R.id.time_radio_temporary)).setChecked(true);
        waitFor(() -> true);
        upload.findViewById(R.id.select_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.video_select_local).performClick();
        // Position 0 is the single row Videos returns.
        answer(upload, MediaPickerActivity.class, p -> first(p.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0));
        // The class name on the form shows that the class picker's result was applied.
        assertTrue(texts(upload.getWindow().getDecorView()).contains("大一班"));
        upload.findViewById(R.id.upload).performClick();
        waitFor(upload::isFinishing);
        assertEquals(PhotoUploadProcessActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> stored = StubServer.store.first("video", "VIDEOTITILE", "户外游戏");
        assertEquals("[\"C1\"]", stored.get("CLASSLIST"));
        // Files arrive after the record, so this waits until its BATCH has at least one stored
        // file.
        waitFor(() -> !StubServer.store.files((String) stored.get("BATCH")).isEmpty());

        VideoOnDemand vod = start(VideoOnDemand.class, null);
        RadioGroup categories = (RadioGroup) vod.findViewById(R.id.rgCategory);
        // Waits for the four categories and checks the third; the list must then come to show the
        // uploaded title.
        waitFor(() -> categories.getChildCount() == 4);
        ((RadioButton) categories.getChildAt(2)).setChecked(true);
        ListView videos = VideoOnDemandTest.list(vod, R.id.prlvShowInfo);
        waitFor(() -> texts(videos).contains("户外游戏"));
    }

    @Test
    public void videoForChildrenTakesThePickedChildrenAndTheirCategory() throws Exception {
        login("li", "123456");
        UploadVideoActivity upload = start(UploadVideoActivity.class, null);
        upload.findViewById(R.id.personal).performClick();
        // Screens here are started straight from the launch queue, not through answer, so no
        // result is handed back to the form.
        ClassActivity classes = start(ClassActivity.class, shadowOf(upload).getNextStartedActivity());
        ((ListView) classes.findViewById(R.id.class_list)).performItemClick(null, 0, 0);
        ClassMembersActivity members = start(ClassMembersActivity.class, shadowOf(classes).getNextStartedActivity());
        ListView children = ((com.galnefen.pulltorefresh.library.PullToRefreshListView) members.findViewById(R.id.list_view)).getRefreshableView();
        waitFor(() -> texts(children).contains("张小明"));
        children.performItemClick(null, 1, 0);
        members.findViewById(R.id.upload).performClick();
        // This launch is only checked, not started, so the form text below is read from the form
        // opened first.
        assertEquals(UploadVideoActivity.class.getName(), shadowOf(members).getNextStartedActivity().getComponent().getClassName());
        String form = texts(upload.getWindow().getDecorView());
        assertTrue(form, form.contains("张小明") && form.contains("有趣瞬间"));
    }

    /**
     * Depth-first search in child order: v itself if it has the type, else the first matching
     * descendant, or null.
     */
    static <T> T first(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = first(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
