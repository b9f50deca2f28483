/*
 * Checks the teachers' circle. Two of li's posts are listed newest first, the newest is deleted
 * through the confirm dialog, and the write button opens SendSpeakActivity. Posts.clear runs
 * first, so only the two posts made here are counted.
 */
package com.galnefen.kindergarten.talk;

import static com.galnefen.kindergarten.talk.Posts.adapter;
import static com.galnefen.kindergarten.talk.Posts.post;
import static com.galnefen.kindergarten.talk.Posts.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.FriendShipActivity;
import com.galnefen.kindergarten.activity.SendSpeakActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class FriendShipTest extends AppTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void teachersCircleListsDeletesAndWrites() {
        Posts.clear();
        login("li", "123456");
        // posts without pictures, listed with a null FILELIST
        post("第一条");
        Map<String, Object> second = post("第二条");
        FriendShipActivity circle = start(FriendShipActivity.class, null);
        waitFor(() -> adapter(circle, R.id.speach_lisview).getCount() == 2);
        // Row 0 is the first post as the user sees it; Posts.row skips the header row.
        View first = row(circle, R.id.speach_lisview, 0);
        assertTrue(texts(first).contains("第二条"));
        first.findViewById(R.id.del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView message = (TextView) ((ViewGroup) confirm.findViewById(R.id.alert_dialog_msg)).getChildAt(0);
        // The dialog message is 13sp; at xhdpi a scaledDensity of 2 gives 26 px, and the check
        // allows 0.5 px of difference.
        assertEquals(13 * circle.getResources().getDisplayMetrics().scaledDensity, message.getTextSize(), 0.5f);
        confirm.findViewById(R.id.alert_dialog_yes).performClick();
        // The deletion is confirmed asynchronously, so the adapter is polled until one post is
        // left.
        waitFor(() -> adapter(circle, R.id.speach_lisview).getCount() == 1);
        // The deleted post's row is gone from the store's talk table as well as from the list.
        assertTrue(!Posts.store.table("talk").contains(second));
        circle.findViewById(R.id.write).performClick();
        assertEquals(SendSpeakActivity.class.getName(), shadowOf(circle).getNextStartedActivity().getComponent().getClassName());
    }
}
