/*
 * Tests chat contacts and history using messages imported into the chat SDK's local store rather
 * than sent. The message helper builds a text message between parent F1 and teacher T2 in either
 * direction, puts the push title and sender name in the em_apns_ext attribute, and imports it. One
 * test checks the contacts grouped by class, opening a parent's history, and the notification that
 * a received message raises. The other pages through fifteen imported messages, seven at a time.
 */
package com.galnefen.kindergarten.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.ChatHistoryActivity;
import com.galnefen.kindergarten.activity.ChatUserActivity;
import com.galnefen.kindergarten.model.ChatUserModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {

    private static EMMessage message(boolean received, String text) throws Exception {
        EMMessage m = received ? EMMessage.createReceiveMessage(EMMessage.Type.TXT) : EMMessage.createSendMessage(EMMessage.Type.TXT);
        m.setFrom(received ? "F1" : "T2");
        m.setTo(received ? "T2" : "F1");
        // The text is set only in this attribute and never as a message body. The notification
        // ticker and the history rows asserted below must therefore take it from here.
        m.setAttribute("em_apns_ext", new JSONObject().put("em_push_title", text).put("from_user_name", received ? "张爸爸" : "李老师"));
        EMChatManager.getInstance().importMessage(m);
        return m;
    }

    @Test
    public void contactsByClassOpenHistoryAndAMessageNotifiesToThem() throws Exception {
        login("li", "123456");
        ChatUserActivity users = start(ChatUserActivity.class, null);
        ExpandableListView list = (ExpandableListView) users.findViewById(R.id.chat_user_list);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("大一班", ((ChatUserModel) list.getExpandableListAdapter().getGroup(0)).getCLASSNAME());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        list.performItemClick(null, 2, 0); // 大一班, 张爸爸, 刘妈妈: the second parent
        Intent history = shadowOf(users).getNextStartedActivity();
        assertEquals(ChatHistoryActivity.class.getName(), history.getComponent().getClassName());
        ChatUserModel.EASEMOBUSERLISTEntity user = history.getParcelableExtra(ChatHistoryActivity.KEY_CHAT_USER);
        assertEquals("F2", user.getEASEMOBACCOUNT());

        message(true, "老师好");
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification must be the one for the imported message. Its ticker puts 家幼通:
        // before the text, and its tap intent opens the contacts screen.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("家幼通: 老师好", n.tickerText.toString());
        assertEquals(ChatUserActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void historyShowsSevenMessagesAPage() throws Exception {
        login("li", "123456");
        // The messages alternate direction. Odd numbers are received from F1 and even numbers are
        // sent by T2, so 消息2 is the first one the teacher sent.
        for (int i = 1; i <= 15; i++) {
            message(i % 2 == 1, "消息" + i);
        }
        ChatUserModel.EASEMOBUSERLISTEntity user = new ChatUserModel.EASEMOBUSERLISTEntity();
        user.setEASEMOBACCOUNT("F1");
        ChatHistoryActivity history = start(ChatHistoryActivity.class, new Intent().putExtra(ChatHistoryActivity.KEY_CHAT_USER, user));
        ListView list = (ListView) history.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // At seven rows a page, fifteen messages make pages of 7, 7 and 1. The first page begins
        // with 消息1 from 张爸爸, followed by 消息2.
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("张爸爸\n"));
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("消息2"));
        history.findViewById(R.id.page_lastest).performClick();
        // The last-page button jumps to the third page, which holds only 消息15.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("消息15"));
        shadowOf(Looper.getMainLooper()).idle(); // the page buttons take one click a frame
        history.findViewById(R.id.page_next).performClick();
        assertEquals("已是最后一页", ShadowToast.getTextOfLatestToast());
    }
}
