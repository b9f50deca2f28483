/*
 * Covers writing a post on SendSpeakActivity. An empty post is refused, and a text post is stored
 * under li's id T2. Pictures from the album picker or the camera join the grid, and picked
 * pictures are uploaded under the post's batch. Picker and camera results are handed back with
 * receiveResult, and the tests wait for the screen to finish and for the store's files before they
 * assert.
 */
package com.galnefen.kindergarten.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.AlbumActivity;
import com.galnefen.kindergarten.activity.SendSpeakActivity;
import com.galnefen.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SendSpeakTest extends AppTest {

    @Test
    public void textPostIsStoredAndEmptyPostRefused() {
        login("li", "123456");
        SendSpeakActivity send = start(SendSpeakActivity.class, null);
        send.findViewById(R.id.send).performClick();
        // A send with no text and no picture is refused with a toast, and the screen stays open.
        assertEquals("您的说说还没有内容哦", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        ((EditText) send.findViewById(R.id.speach_content)).setText("今天天气很好");
        send.findViewById(R.id.send).performClick();
        waitFor(send::isFinishing);
        // The stored post is found by its text, and its accountId must be li's T2.
        assertTrue(StubServer.store.find("talk", t -> "今天天气很好".equals(t.get("content"))).get(0).get("accountId").equals("T2"));
    }

    @Test
    public void pictureFromThePickerIsUploadedWithThePost() throws Exception {
        login("li", "123456");
        File picture = new File(App.getInstance().getFilesDir(), "park.jpg");
        // A small file is written so that the picked path exists when the post is uploaded.
        Files.write(picture.toPath(), new byte[] {1, 2, 3, 4, 5});
        SendSpeakActivity send = start(SendSpeakActivity.class, null);
        GridView grid = (GridView) send.findViewById(R.id.grid_view);
        // At first the grid's only cell is item 0; clicking its image opens the dialog for
        // choosing a picture source.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivChoosePicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.many_photo_upload).performClick();
        Intent picker = shadowOf(send).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>(List.of(picture.getAbsolutePath()));
        // The album result returns the chosen paths as a list under photoUrlList.
        shadowOf(send).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photoUrlList", picked));
        // With one picture the grid has two cells: the picture and the cell for adding another.
        assertEquals(2, grid.getAdapter().getCount());
        send.findViewById(R.id.send).performClick();
        waitFor(send::isFinishing);
        // This post has no text, so it is found by its empty content; its batch is the key for the
        // uploaded files.
        String batch = (String) StubServer.store.find("talk", t -> "".equals(t.get("content"))).get(0).get("batch");
        // The upload can finish after the screen closes, so the store is polled until the batch
        // holds one file.
        waitFor(() -> StubServer.store.files(batch).size() == 1);
    }

    @Test
    public void pickerCancelledAfterAPictureWasPickedKeepsThePictureInThePost() throws Exception {
        login("li", "123456");
        File picture = new File(App.getInstance().getFilesDir(), "swing.jpg");
        Files.write(picture.toPath(), new byte[] {6, 7, 8, 9});
        SendSpeakActivity send = start(SendSpeakActivity.class, null);
        GridView grid = (GridView) send.findViewById(R.id.grid_view);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivChoosePicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.many_photo_upload).performClick();
        ArrayList<String> picked = new ArrayList<>(List.of(picture.getAbsolutePath()));
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photoUrlList", picked));
        // After one pick, cell 1 is the adding cell; a second pick is started from it and then
        // cancelled.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ivChoosePicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.many_photo_upload).performClick();
        // A cancelled result with null data must keep the earlier picture, so the grid still has
        // two cells.
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(2, grid.getAdapter().getCount());
        ((EditText) send.findViewById(R.id.speach_content)).setText("荡秋千");
        send.findViewById(R.id.send).performClick();
        waitFor(send::isFinishing);
        String batch = (String) StubServer.store.find("talk", t -> "荡秋千".equals(t.get("content"))).get(0).get("batch");
        // Only the picture from the first pick is uploaded with the post.
        waitFor(() -> StubServer.store.files(batch).size() == 1);
    }

    @Test
    public void cameraPictureComesThroughTheProvider() throws Exception {
        login("li", "123456");
        // The camera feature and mounted storage are both set, so the photo_upload choice starts a
        // camera Intent.
        shadowOf(App.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SendSpeakActivity send = start(SendSpeakActivity.class, null);
        GridView grid = (GridView) send.findViewById(R.id.grid_view);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivChoosePicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_upload).performClick();
        Intent camera = shadowOf(send).getNextStartedActivity();
        // EXTRA_OUTPUT names where the camera should write; the test writes the shot itself.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(send.getFilesDir(), output.getLastPathSegment()); // where the provider puts what the camera writes
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        // The camera result carries no data, so the screen must take the picture from the output
        // it named.
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        // The shot becomes item 0 of the grid, by its absolute path.
        assertEquals(shot.getAbsolutePath(), grid.getAdapter().getItem(0));
    }
}
