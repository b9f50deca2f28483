package com.galnefen.kindergarten.talk;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galnefen.pulltorefresh.library.PullToRefreshListView;
import com.galnefen.stubserver.Store;
import com.galnefen.stubserver.StubServer;

import java.util.Map;
import java.util.TreeSet;

/** Posts of the replacement server for the talk tests, and the rows of the lists that show them. */
class Posts {

    static final Store store = StubServer.store;

    /** A post of li's (T2), with one comment of a parent (F1). */
    static Map<String, Object> post(String content) {
        String id = store.newId();
        Map<String, Object> talk = store.add("talk", "id", id, "accountId", "T2", "content", content,
                "time", System.currentTimeMillis(), "batch", "B" + id, "praise", new TreeSet<String>());
        store.add("talkComment", "id", store.newId(), "talkId", id, "accountId", "F1", "content", "谢谢老师",
                "time", System.currentTimeMillis());
        return talk;
    }

    static ListAdapter adapter(Activity activity, int listId) {
        View list = activity.findViewById(listId);
        return (list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list).getAdapter();
    }

    /** Row position of the list as the user sees it (the pull-to-refresh list has a header row). */
    static View row(Activity activity, int listId, int position) {
        View list = activity.findViewById(listId);
        ListView lv = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
        return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
    }

    /** Taps the link of a text where the given part of it begins. */
    static void tap(TextView text, String part) {
        int at = text.getText().toString().indexOf(part);
        ((Spanned) text.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
    }

    /** Removes all posts. */
    static void clear() {
        synchronized (store) {
            store.table("talk").clear();
        }
    }
}
