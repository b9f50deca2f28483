/*
 * Drives the post screens end to end under Robolectric against the Posts stub store. Each test
 * seeds posts through Posts.post, then starts TalkSelfActivity or TalkDetailActivity and waits for
 * the list adapter to fill. It then clicks views and checks both the rendered text and the rows
 * left in Posts.store. waitFor wraps every check that depends on loading or sending, because that
 * work lands after the click has returned.
 */
package com.galnefen.kindergarten.talk;

import static com.galnefen.kindergarten.talk.Posts.adapter;
import static com.galnefen.kindergarten.talk.Posts.post;
import static com.galnefen.kindergarten.talk.Posts.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.ActivityViewOnePic;
import com.galnefen.kindergarten.activity.OthersPeopleActivity;
import com.galnefen.kindergarten.activity.TalkDetailActivity;
import com.galnefen.kindergarten.activity.TalkSelfActivity;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TalkTest extends AppTest {

    @Before
    public void clearPosts() {
        // Emptying the store before signing in as "li" fixes the adapter counts asserted below: 3
        // items after one post, 12 after eleven.
        Posts.clear();
        login("li", "123456");
    }

    @Test
    public void myPostsListedLikedAndCommented() {
        // The test later reads the returned map's "praise" set and "id", so it relies on this map
        // being the one the screens update.
        Map<String, Object> talk = post("今天去公园");
        TalkSelfActivity self = start(TalkSelfActivity.class, null);
        // One post gives three adapter items once the asynchronous load lands.
        waitFor(() -> adapter(self, R.id.list_view).getCount() == 3);
        View row = row(self, R.id.list_view, 0);
        // The post text renders with a trailing newline, and the seeded comment shows under it as
        // "name: text".
        assertTrue(texts(row).contains("今天去公园\n"));
        assertTrue(texts(row).contains("张爸爸: 谢谢老师"));
        TextView zan = (TextView) row.findViewById(R.id.zanBtn);
        zan.performClick();
        // Praise is checked twice: the store's praise set gains T2, then the button's left
        // compound drawable becomes talk_zan_2.
        waitFor(() -> ((Set<?>) talk.get("praise")).contains("T2"));
        waitFor(() -> shadowOf(zan.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.talk_zan_2);
        // Opening the comment box from the row ties the next send to this post, so the new comment
        // appears in the same row under 李老师.
        row.findViewById(R.id.commentsBtn).performClick();
        ((EditText) self.findViewById(R.id.talk_comments_et)).setText("大家好");
        self.findViewById(R.id.talk_add_comment_btn).performClick();
        waitFor(() -> texts(row).contains("李老师: 大家好"));
        // Two comments: the one post() seeds plus the one just sent.
        assertEquals(2, Posts.store.find("talkComment", c -> c.get("talkId").equals(talk.get("id"))).size());
    }

    @Test
    public void repliesToACommentAndToAReplyInMyPosts() {
        Map<String, Object> talk = post("亲子活动");
        Map<String, Object> comment = Posts.store.find("talkComment", c -> c.get("talkId").equals(talk.get("id"))).get(0);
        // A reply from F2 to F1 under the seeded comment, so the row's reply list holds the
        // comment at child 0 and this reply at child 1.
        Posts.store.add("talkReply", "id", Posts.store.newId(), "commentId", comment.get("id"), "accountId", "F2",
                "byAccountId", "F1", "content", "同意", "time", System.currentTimeMillis());
        TalkSelfActivity self = start(TalkSelfActivity.class, null);
        waitFor(() -> adapter(self, R.id.list_view).getCount() == 3);
        View row = row(self, R.id.list_view, 0);
        ViewGroup replies = (ViewGroup) row.findViewById(R.id.speak_comments_list);
        // Tapping the comment line aims the next send at its author, shown as 张爸爸.
        Posts.tap((TextView) replies.getChildAt(0), "谢谢老师");
        ((EditText) self.findViewById(R.id.talk_comments_et)).setText("不客气");
        self.findViewById(R.id.talk_add_comment_btn).performClick();
        waitFor(() -> texts(row).contains("李老师 回复 张爸爸: 不客气"));
        // Child 1 is the seeded reply by F2, shown as 刘妈妈, so this send is addressed to 刘妈妈.
        Posts.tap((TextView) replies.getChildAt(1), "同意");
        ((EditText) self.findViewById(R.id.talk_comments_et)).setText("好的");
        self.findViewById(R.id.talk_add_comment_btn).performClick();
        waitFor(() -> texts(row).contains("李老师 回复 刘妈妈: 好的"));
        // Three replies under the comment: the seeded one and the two sent here.
        assertEquals(3, Posts.store.find("talkReply", r -> r.get("commentId").equals(comment.get("id"))).size());
    }

    @Test
    public void myPostOpensItsDetailPicturesAndPoster() {
        Map<String, Object> talk = post("画画");
        // A file row in the post's batch gives the picture grid exactly one picture with this URL.
        Posts.store.add("file", "batchId", talk.get("batch"), "md5", "m2", "name", "b.jpg", "url", "http://127.0.0.1:8086/b.jpg");
        TalkSelfActivity self = start(TalkSelfActivity.class, null);
        waitFor(() -> adapter(self, R.id.list_view).getCount() == 3);
        View row = row(self, R.id.list_view, 0);
        row.performClick();
        // A row click starts the detail screen with the post id as its extra.
        assertEquals(talk.get("id"), shadowOf(self).getNextStartedActivity().getStringExtra(TalkDetailActivity.KEY_DATA_ID));
        GridView pictures = (GridView) row.findViewById(R.id.speak_list_item_grid);
        pictures.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(self).getNextStartedActivity();
        assertEquals(ActivityViewOnePic.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8086/b.jpg", viewer.getStringArrayListExtra("photoUrl").get(0));
        // Tapping the name opens the profile with key_user_id T2, the same id the praise set
        // records.
        row.findViewById(R.id.name).performClick();
        Intent profile = shadowOf(self).getNextStartedActivity();
        assertEquals(OthersPeopleActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("T2", profile.getStringExtra("key_user_id"));
    }

    @Test
    public void pullingUpLoadsTheNextPage() {
        for (int i = 1; i <= 11; i++) {
            post("第" + i + "条");
        }
        TalkSelfActivity self = start(TalkSelfActivity.class, null);
        // Twelve items before the pull; position 10 then holds 第1条, the first of the eleven
        // posted, so rows run newest first.
        waitFor(() -> adapter(self, R.id.list_view).getCount() == 12);
        PullToRefreshListView pull = (PullToRefreshListView) self.findViewById(R.id.list_view);
        // A height of 100000 px lets every row be laid out at once.
        pull.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100000, MeasureSpec.EXACTLY));
        pull.layout(0, 0, 480, 100000); // every row on screen: the list is at its end
        // Each pair is an action and a y position at x 100: press at 5000, drag up to 4500 (a 500
        // px upward pull), release.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 5000}, {MotionEvent.ACTION_MOVE, 4800}, {MotionEvent.ACTION_MOVE, 4500}, {MotionEvent.ACTION_UP, 4500}};
        for (int[] e : drag) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
        // The next page adds one item, taking the count from 12 to 13.
        waitFor(() -> adapter(self, R.id.list_view).getCount() == 13);
        assertTrue(texts(row(self, R.id.list_view, 10)).contains("第1条\n"));
    }

    @Test
    public void deletingMyPostAsksFirst() {
        Map<String, Object> talk = post("要删除的");
        TalkSelfActivity self = start(TalkSelfActivity.class, null);
        waitFor(() -> adapter(self, R.id.list_view).getCount() == 3);
        // The delete button only asks; the yes button of that dialog is what removes the post.
        row(self, R.id.list_view, 0).findViewById(R.id.del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_yes).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!Posts.store.table("talk").contains(talk));
        // The list drops from 3 to 2 items once the toast confirms.
        assertEquals(2, adapter(self, R.id.list_view).getCount());
    }

    @Test
    public void detailShowsPostAndTakesCommentsAndReplies() {
        Map<String, Object> talk = post("运动会");
        Posts.store.add("talkReply", "id", Posts.store.newId(), "commentId", Posts.store.first("talkComment", "talkId", talk.get("id")).get("id"),
                "accountId", "F2", "byAccountId", "F1", "content", "同意", "time", System.currentTimeMillis());
        TalkDetailActivity detail = start(TalkDetailActivity.class, new Intent()
                .putExtra(TalkDetailActivity.KEY_DATA_ID, (String) talk.get("id")).putExtra(TalkDetailActivity.KEY_DATA_TYPE, "1"));
        // The view at index -1 is fetched before the load, and the wait below also requires it to
        // show the post text.
        View header = row(detail, R.id.list_view, -1);
        // Four items come from one comment and one reply.
        waitFor(() -> adapter(detail, R.id.list_view).getCount() == 4 && texts(header).contains("运动会\n"));
        // Row 0 holds the newest comment; once 下周见 is sent it takes row 0 and the seeded comment
        // moves to row 1.
        assertTrue(texts(row(detail, R.id.list_view, 0)).contains("谢谢老师"));
        detail.findViewById(R.id.zanBtn).performClick();
        waitFor(() -> detail.findViewById(R.id.praise_ll).getVisibility() == View.VISIBLE);
        assertTrue(((Set<?>) talk.get("praise")).contains("T2"));
        // a comment of one's own
        detail.findViewById(R.id.commentsBtn).performClick();
        ((EditText) detail.findViewById(R.id.talk_detail_comments_et)).setText("下周见");
        // One new comment raises the count from 4 to 5.
        detail.findViewById(R.id.talk_detail_add_comment_btn).performClick();
        waitFor(() -> adapter(detail, R.id.list_view).getCount() == 5);
        assertTrue(texts(row(detail, R.id.list_view, 0)).contains("下周见"));
        // a reply to the parent's comment
        row(detail, R.id.list_view, 1).findViewById(R.id.comments_reply_btn).performClick();
        ((EditText) detail.findViewById(R.id.talk_detail_comments_et)).setText("不客气");
        detail.findViewById(R.id.talk_detail_add_comment_btn).performClick();
        waitFor(() -> texts(row(detail, R.id.list_view, 1)).contains("李老师 回复 张爸爸: 不客气"));
        // The reply is filed against F1, the seeded comment's author shown as 张爸爸.
        assertEquals("F1", Posts.store.find("talkReply", r -> "不客气".equals(r.get("content"))).get(0).get("byAccountId"));
        // a reply to a reply: the tap sends nothing; a comment after it is the post's again
        ViewGroup replies = (ViewGroup) row(detail, R.id.list_view, 1).findViewById(R.id.comments_reply_list);
        Posts.tap((TextView) replies.getChildAt(0), "同意");
        assertTrue(!ShadowToast.showedToast("评论不能为空！"));
        ((EditText) detail.findViewById(R.id.talk_detail_comments_et)).setText("好的");
        detail.findViewById(R.id.talk_detail_add_comment_btn).performClick();
        waitFor(() -> texts(row(detail, R.id.list_view, 1)).contains("李老师 回复 刘妈妈: 好的"));
        // After replying, commentsBtn points the input back at the post, which the talkComment row
        // for 再见 confirms.
        detail.findViewById(R.id.commentsBtn).performClick();
        ((EditText) detail.findViewById(R.id.talk_detail_comments_et)).setText("再见");
        detail.findViewById(R.id.talk_detail_add_comment_btn).performClick();
        waitFor(() -> adapter(detail, R.id.list_view).getCount() == 6);
        assertEquals(talk.get("id"), Posts.store.first("talkComment", "content", "再见").get("talkId"));
    }
}
