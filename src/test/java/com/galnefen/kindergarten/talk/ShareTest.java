/*
 * Checks two sharing paths. A post with one picture file is opened in TalkDetailActivity and
 * shared through ShareDialog, whose send starts a chooser carrying the post text. A WeChat
 * callback with an error code shows a failure toast and finishes.
 */
package com.galnefen.kindergarten.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.TalkDetailActivity;
import com.galnefen.kindergarten.view.dialog.ShareDialog;
import com.galnefen.stubserver.StubServer;
import com.galnefen.kindergartenfamily.ui.wxapi.WXEntryActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {

    @Test
    public void sharingAPostShowsItsTextAndPicture() {
        login("li", "123456");
        Map<String, Object> talk = Posts.post("春游照片");
        // The file row is linked to the post through its batch id, which gives the post one
        // picture to show and share.
        StubServer.store.add("file", "batchId", talk.get("batch"), "md5", "m1", "name", "a.jpg", "url", "http://127.0.0.1:8086/a.jpg");
        // The detail screen is opened by the post's id together with the data type "1".
        TalkDetailActivity detail = start(TalkDetailActivity.class, new Intent()
                .putExtra(TalkDetailActivity.KEY_DATA_ID, (String) talk.get("id")).putExtra(TalkDetailActivity.KEY_DATA_TYPE, "1"));
        // The post loads asynchronously, so sharing starts only once its content is shown.
        waitFor(() -> ((TextView) detail.findViewById(R.id.speak_content)).getText().toString().equals("春游照片"));
        detail.findViewById(R.id.shareBtn).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog);
        // The dialog text must match exactly, so any added or missing text in the dialog fails the
        // test.
        assertEquals("分享说说\n春游照片\n分享\n", texts(share.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_image).getVisibility());
        share.findViewById(R.id.share_send).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The chooser wraps the share Intent in EXTRA_INTENT, and that Intent's EXTRA_TEXT is the
        // post text.
        assertEquals("春游照片", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void weChatCallbackShowsTheShareResult() {
        // The WeChat response arrives as an intent extra, so the activity is started directly with
        // the error code -3.
        Intent failed = new Intent(App.getInstance(), WXEntryActivity.class).putExtra("_wxapi_baseresp_errcode", -3);
        WXEntryActivity callback = start(WXEntryActivity.class, failed);
        assertTrue(ShadowToast.showedToast("微信分享失败"));
        // After showing the toast the callback activity finishes at once.
        assertTrue(callback.isFinishing());
    }
}
