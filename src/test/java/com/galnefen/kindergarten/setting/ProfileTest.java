/*
 * Covers the profile screens through three paths: viewing and editing li's own data, picking and
 * cropping a head photo for wang, and opening a parent's profile from a person click. Each test
 * logs in first. It then checks its result either in the store or in the window text, and waits
 * wherever the app writes back asynchronously.
 */
package com.galnefen.kindergarten.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.AlbumActivity;
import com.galnefen.kindergarten.activity.CroppedPhotoActivity;
import com.galnefen.kindergarten.activity.MainActivity;
import com.galnefen.kindergarten.activity.OthersPeopleActivity;
import com.galnefen.kindergarten.activity.PersonalData;
import com.galnefen.kindergarten.view.listener.OnPersonClickListener;
import com.galnefen.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class ProfileTest extends AppTest {

    /**
     * Joins the texts of the whole window, so a test can match text that spans several views.
     */
    static String shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void profileIsShownEditedAndSaved() {
        login("li", "123456");
        PersonalData screen = start(PersonalData.class, null);
        waitFor(() -> shown(screen).contains("班主任"));
        // Name, role and class must appear as consecutive texts in this order.
        assertTrue(shown(screen).contains("李老师\n班主任\n大一班"));
        // Edit mode is entered before the ethnic field is set; the later click on
        // local_list_preview sends the edit.
        screen.findViewById(R.id.personal_edit_btn).performClick();
        ((EditText) screen.findViewById(R.id.personal_ethnic_et)).setText("汉族");
        screen.findViewById(R.id.local_list_preview).performClick();
        Map<String, Object> li = StubServer.store.first("teacher", "account", "li");
        // The save is asynchronous, so the store row is polled until ethnic changes.
        waitFor(() -> "汉族".equals(li.get("ethnic")));
        // Fields that were not edited, such as the phone, keep their stored values.
        assertEquals("13800000002", li.get("phone"));
    }

    @Test
    public void headPhotoIsPickedCroppedAndUploaded() throws Exception {
        // External storage is reported as mounted before the photo flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("wang", "123456");
        PersonalData screen = start(PersonalData.class, null);
        screen.findViewById(R.id.baby_image).performClick();
        // The many_photo_upload choice of the dialog starts AlbumActivity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.many_photo_upload).performClick();
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // A real 60x40 JPEG is written so that the cropper has an image it can decode.
        File picture = new File(App.getInstance().getFilesDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The album result carries the file's Uri as data; the screen answers by starting the crop
        // activity for a result.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        CroppedPhotoActivity cropper = start(CroppedPhotoActivity.class, crop);
        cropper.findViewById(R.id.local_list_sure).performClick();
        // Clicking sure finishes the cropper; its result Intent is then handed back as the result
        // of the crop request.
        waitFor(cropper::isFinishing);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // the uploaded photo became wang's, and the app keeps its address once it has loaded it back
        Map<String, Object> wang = StubServer.store.first("teacher", "account", "wang");
        // The wait ends only when wang's photo is non-empty and also equals teacher_photo in the
        // user_info preferences.
        waitFor(() -> !"".equals(wang.get("photo"))
                && wang.get("photo").equals(App.getInstance().getSharedPreferences("user_info", 0).getString("teacher_photo", null)));
    }

    @Test
    public void parentProfileOpensFromAPersonClick() {
        login("li", "123456");
        MainActivity main = start(MainActivity.class, null);
        // The listener is called directly with a null view, the id F1 and the argument 1; the
        // Intent it starts opens OthersPeopleActivity.
        new OnPersonClickListener(main, "F1", 1).onClick(null);
        Intent next = shadowOf(main).getNextStartedActivity();
        OthersPeopleActivity screen = start(OthersPeopleActivity.class, next);
        // F1's profile loads asynchronously and shows 张小明 in class 大一班.
        waitFor(() -> shown(screen).contains("张小明"));
        assertTrue(shown(screen).contains("大一班"));
    }
}
