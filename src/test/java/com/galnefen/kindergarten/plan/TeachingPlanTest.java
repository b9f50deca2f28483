/*
 * Drives the teaching-plan screens in one pass as teacher li. It checks the order of the plan
 * list, checks that the list filters by category, opens one plan in its detail screen, and opens a
 * picture from there in the single-picture viewer. Each screen is started from the Intent that the
 * previous screen recorded, so the steps must run in this order.
 */
package com.galnefen.kindergarten.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.ActivityViewOnePic;
import com.galnefen.kindergarten.activity.TeachingPlan;
import com.galnefen.kindergarten.activity.TeachingPlanDetail;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;
import com.galnefen.stubserver.StubServer;

import org.junit.Test;

public class TeachingPlanTest extends AppTest {

    @Test
    public void plansByCategoryOpenWithTheirPictures() {
        login("li", "123456");
        TeachingPlan plans = start(TeachingPlan.class, null);
        // The pull-to-refresh wrapper is unwrapped so that rows are read and clicked on the inner
        // ListView.
        ListView list = ((PullToRefreshListView) plans.findViewById(R.id.activity_teaching_plan_prlv)).getRefreshableView();
        RadioGroup categories = (RadioGroup) plans.findViewById(R.id.rgCategory);
        waitFor(() -> texts(list).contains("小兔子乖乖"));
        // In the first category "我的好朋友" must come before "小兔子乖乖"; indexOf compares their positions
        // in the joined text of the list.
        assertTrue(texts(list).indexOf("我的好朋友") < texts(list).indexOf("小兔子乖乖"));
        ((RadioButton) categories.getChildAt(1)).setChecked(true);
        // Checking the second radio button switches the category; the wait ends when "沉与浮"
        // appears, and the plan from the first category must then be gone.
        waitFor(() -> texts(list).contains("沉与浮"));
        assertTrue(!texts(list).contains("小兔子乖乖"));
        ((RadioButton) categories.getChildAt(0)).setChecked(true);
        // With the first category checked again, the click on position 2 records the detail Intent
        // instead of launching it.
        list.performItemClick(null, 2, 1);
        Intent open = shadowOf(plans).getNextStartedActivity();

        TeachingPlanDetail detail = start(TeachingPlanDetail.class, open);
        ViewPager pictures = (ViewPager) detail.findViewById(R.id.parenting_info_photo_browse);
        waitFor(() -> pictures.getAdapter() != null && pictures.getChildCount() > 0);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("小兔子乖乖"));
        // The opened plan has two pictures, and the viewer later receives both of their URLs.
        assertEquals(2, pictures.getAdapter().getCount());
        // The store's BROWSE count is updated after the detail opens, so it is polled rather than
        // asserted at once.
        waitFor(() -> "1".equals(StubServer.store.first("lessonPlan", "NEWSTITLE", "小兔子乖乖").get("BROWSE")));
        pictures.getChildAt(0).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityViewOnePic.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getStringArrayListExtra("photoUrl").size());
        start(ActivityViewOnePic.class, viewer);
    }
}
