package com.galnefen.kindergarten.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.ManyPicUploadActivity;
import com.galnefen.kindergarten.event.PhotoUrlEevent;
import com.galnefen.stubserver.StubServer;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AlbumTest extends AppTest {

    static CheckBox checkBox(View view, String text) {
        if (view instanceof CheckBox && text.contentEquals(((CheckBox) view).getText())) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = checkBox(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap beside the open student drawer closes it and hands the choice over. */
    static void closeDrawer(ManyPicUploadActivity screen) {
        View drawer = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, drawer.getWidth() - 1, 10, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, drawer.getWidth() - 1, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void photosUploadedForAChildGoToTheChildsNewAlbum() throws Exception {
        login("li", "123456");
        ManyPicUploadActivity up = start(ManyPicUploadActivity.class, null);
        up.findViewById(R.id.local_up_stu).performClick();
        waitFor(() -> checkBox(up.getWindow().getDecorView(), "张小明") != null);
        checkBox(up.getWindow().getDecorView(), "张小明").performClick();
        closeDrawer(up);
        assertEquals("张小明,", ((Button) up.findViewById(R.id.local_up_stu)).getText().toString());
        ((EditText) up.findViewById(R.id.manyUpLoad_newTheme)).setText("春游");
        up.findViewById(R.id.local_up_type).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ArrayList<String> pictures = new ArrayList<String>(Arrays.asList(
                UploadTest.picture("a1.png", Color.CYAN), UploadTest.picture("a2.png", Color.GRAY)));
        EventBus.getDefault().postSticky(new PhotoUrlEevent(pictures, pictures));
        up.findViewById(R.id.many_upload_photo).performClick();
        waitFor(() -> photos("S1", "春游", "活动") == 2);
    }

    /** photos of a child's album that have arrived */
    static int photos(String studentId, String title, String type) {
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
