/*
 * Checks that the pending-affairs screen lists three items after a seeded teacher logs in, and
 * that its new button starts the note-creation screen.
 */
package com.galnefen.kindergarten.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class BacklogAffairTest extends AppTest {

    @Test
    public void listsPendingItemsAndOpensNewNote() {
        login("li", "123456");
        BacklogAffair backlog = start(BacklogAffair.class, null);
        ListView list = ((PullToRefreshListView) backlog.findViewById(R.id.prlvShowInfo)).getRefreshableView();
        waitFor(() -> backlog.findViewById(R.id.empty_data).getVisibility() == View.GONE);
        // The adapter of a pull-to-refresh list also counts its header and footer rows, so they
        // are subtracted to leave the three data rows.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        backlog.findViewById(R.id.btnNew).performClick();
        assertEquals(CreateNote.class.getName(), shadowOf(backlog).getNextStartedActivity().getComponent().getClassName());
    }
}
