package com.galnefen.kindergarten.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;

import java.io.File;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void uploadPhotosEntryPicksAPictureThenPreviewsItBeforeTheUploadForm() throws Exception {
        MainActivity main = start(MainActivity.class, login("li", "123456"));
        ListView list = main.findViewById(R.id.main_list);
        tapItem(list, "上传照片");
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), pick.getComponent().getClassName());
        String picture = PickerTest.picture("p.jpg");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture))));
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(picture, preview.getStringExtra("picUri"));
        ImageUploadActivity upload = start(ImageUploadActivity.class, preview);
        upload.findViewById(R.id.pull_photo_chioce_pull).performClick();
        assertEquals(ManyPicUploadActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
    }
}
