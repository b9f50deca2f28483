/*
 * Checks the on-demand video screens against the stub server. The list loads with four categories,
 * and an item opens its detail with comments. An empty comment is refused with a toast, while a
 * typed one shows in the detail list and is stored once. Tapping the cover plays the video. list
 * unwraps the ListView inside a PullToRefreshListView and is also used by UploadVideoTest.
 */
package com.galnefen.kindergarten.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.PlayVideoActivity;
import com.galnefen.kindergarten.activity.VODDetail;
import com.galnefen.kindergarten.activity.VideoOnDemand;
import com.galnefen.kindergarten.view.ReMesureVideoView;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;
import com.galnefen.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VideoOnDemandTest extends AppTest {

    /**
     * Throws ClassCastException if the view with that id is not a PullToRefreshListView.
     */
    static ListView list(android.app.Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    @Test
    public void watchesVideoByCategoryAndComments() {
        login("li", "123456");
        VideoOnDemand vod = start(VideoOnDemand.class, null);
        ListView videos = list(vod, R.id.prlvShowInfo);
        // Waits until rows are laid out and more than two items are loaded, so clicking position 1
        // hits a loaded row.
        waitFor(() -> videos.getChildCount() > 0 && videos.getAdapter().getCount() > 2);
        assertEquals(4, ((RadioGroup) vod.findViewById(R.id.rgCategory)).getChildCount());
        assertTrue(texts(vod.getWindow().getDecorView()).contains("六一儿童节合唱"));
        videos.performItemClick(null, 1, 0);
        Intent detailIntent = shadowOf(vod).getNextStartedActivity();

        VODDetail detail = start(VODDetail.class, detailIntent);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("王园长"));
        detail.findViewById(R.id.btnSendDiscuss).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.etMsgDiscuss)).setText("唱得真好");
        detail.findViewById(R.id.btnSendDiscuss).performClick();
        waitFor(() -> texts(list(detail, R.id.prlvShowDiscuss)).contains("唱得真好"));
        assertTrue(texts(list(detail, R.id.prlvShowDiscuss)).contains("李老师"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // Exactly one stored comment has this text: the empty tap stored none and the second tap
        // stored it once.
        assertEquals(1, StubServer.store.find("videoComment", c -> "唱得真好".equals(c.get("CONTENT"))).size());

        detail.findViewById(R.id.ivVideoCover).performClick();
        PlayVideoActivity play = start(PlayVideoActivity.class, shadowOf(detail).getNextStartedActivity());
        String uri = shadowOf((ReMesureVideoView) play.findViewById(R.id.video_view)).getVideoURIString();
        assertTrue(uri, uri.contains("video1.mp4"));
    }
}
