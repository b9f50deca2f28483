/*
 * Exercises the home-visit screens against the stub server's homeVisit table. tapChild opens the
 * class-members screen from a main-screen entry and taps a child, and the returned intent is
 * either checked or started as the next screen. list and rows unwrap the pull-to-refresh widget
 * and count only data rows, because a header occupies position 0. visits seeds records directly in
 * the stub, which lets the paging and deletion tests start on a filled archive. Each test begins
 * with an emptied homeVisit table.
 */
package com.galnefen.kindergarten.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.ActivityViewOnePic;
import com.galnefen.kindergarten.activity.ClassMembersActivity;
import com.galnefen.kindergarten.activity.FamilyArchivesActivity;
import com.galnefen.kindergarten.activity.FamilyArchivesDetailsActivity;
import com.galnefen.kindergarten.activity.PhotoUploadProcessActivity;
import com.galnefen.kindergarten.activity.UploadFamilyArchivesActivity;
import com.galnefen.kindergarten.common.bean.ClassMembersInfo;
import com.galnefen.kindergarten.common.bean.HomeVisitInfo;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;
import com.galnefen.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class HomeVisitTest extends AppTest {

    @Before
    public void noVisitsYet() {
        // Emptying the table before each test keeps the row counts below exact.
        StubServer.store.table("homeVisit").clear();
    }

    static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.list_view)).getRefreshableView();
    }

    static int rows(Activity activity) {
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter. Counting the
        // wrapped adapter leaves out the header and footer views.
        return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter().getCount();
    }

    /** Opens a class-members entry of the main screen and taps a child; returns the screen it opens. */
    static Intent tapChild(String entry, int child) {
        ClassMembersActivity members = start(ClassMembersActivity.class, ClassInfoTest.entry(entry, "大一班"));
        // Both children must be listed before tapping, because the members load asynchronously.
        waitFor(() -> rows(members) == 2);
        // The list position is child + 1 because the header sits at position 0, while the id
        // passed is the data index itself.
        list(members).performItemClick(null, child + 1, child);
        return shadowOf(members).getNextStartedActivity();
    }

    @Test
    public void tappedChildOpensItsArchive() {
        Intent next = tapChild("家访档案", 1);
        assertEquals(FamilyArchivesActivity.class.getName(), next.getComponent().getClassName());
        ClassMembersInfo child = next.getParcelableExtra(FamilyArchivesActivity.KEY_CLASS_MEMBERS_DATA);
        assertEquals("刘小红", child.getSTUDENTNAME());
    }

    @Test
    public void recordedVisitWithPhotoShowsInTheArchive() throws Exception {
        Intent next = tapChild("记录家访", 1);
        UploadFamilyArchivesActivity upload = start(UploadFamilyArchivesActivity.class, next);
        // Writes a 20000-byte file into the app's files directory so the photo picker's result
        // points at a real file of nonzero size.
        File photo = new File(App.getInstance().getFilesDir(), "visit.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[20000]);
        }
        upload.findViewById(R.id.family_archives_photos).performClick();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // Answers the picker launched by the previous click, returning the file path under the
        // photoUrlList extra the upload screen reads.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photoUrlList", picked));
        ((EditText) upload.findViewById(R.id.family_archives_title)).setText("第一次家访");
        ((EditText) upload.findViewById(R.id.family_archives_content)).setText("孩子在家很乖");
        upload.findViewById(R.id.upload).performClick();
        // Pressing upload finishes the screen and hands the photo upload on to
        // PhotoUploadProcessActivity, as the next assertion checks.
        waitFor(upload::isFinishing);
        assertEquals(PhotoUploadProcessActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> visit = StubServer.store.first("homeVisit", "VISITINFO", "第一次家访");
        // The visit record arrives first and the photo follows under the record's batchId, so the
        // test waits until the stub holds exactly one file for that batch.
        waitFor(() -> StubServer.store.files((String) visit.get("batchId")).size() == 1);

        // The child picked on the members screen travels in the key_selected_students extra, which
        // is reused to open that child's archive.
        ClassMembersInfo child = next.getParcelableExtra("key_selected_students");
        FamilyArchivesActivity archive = start(FamilyArchivesActivity.class,
                new Intent().putExtra(FamilyArchivesActivity.KEY_CLASS_MEMBERS_DATA, child));
        waitFor(() -> rows(archive) == 1);
        assertTrue(texts(list(archive)).contains("第一次家访"));
        // Position 1 is the first data row once the header is skipped.
        list(archive).performItemClick(null, 1, 0);
        FamilyArchivesDetailsActivity details = start(FamilyArchivesDetailsActivity.class, shadowOf(archive).getNextStartedActivity());
        assertEquals("孩子在家很乖", ((TextView) details.findViewById(R.id.content)).getText().toString());
        // The detail counter shows the current and total picture numbers, which are both 1 for the
        // single uploaded photo.
        assertEquals("( 1/1)", ((TextView) details.findViewById(R.id.count)).getText().toString());
        ViewGroup pager = details.findViewById(R.id.viewpager);
        // Pages are created asynchronously, so the test waits for the one page before clicking it.
        waitFor(() -> pager.getChildCount() == 1);
        pager.getChildAt(0).performClick();
        Intent viewer = shadowOf(details).getNextStartedActivity();
        assertEquals(ActivityViewOnePic.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringArrayListExtra("photoUrl").get(0).endsWith(".jpg"));
    }

    /**
     * Seeds count visits for student S1, numbered from 1, all with the same OPERDATE and batch B0
     * and with an empty md5 list.
     */
    static void visits(int count) {
        for (int i = 1; i <= count; i++) {
            StubServer.store.add("homeVisit", "VISITID", "V" + i, "STUDENTGUID", "S1", "USERID", "T1", "OPERDATE", "1700000000000",
                    "VISITINFO", "家访" + i, "VISITCONTENT", "", "batchId", "B0", "md5", new ArrayList<>());
        }
    }

    @Test
    public void pullingUpLoadsTheNextPage() {
        visits(16);
        FamilyArchivesActivity archive = start(FamilyArchivesActivity.class, tapChild("家访档案", 0));
        // Only 15 of the 16 seeded visits arrive on the first load, which is what leaves a second
        // page to fetch.
        waitFor(() -> rows(archive) == 15);
        ListView list = list(archive);
        // Scrolls to the end and waits until the last row is visible, because the pull-up gesture
        // only takes effect at the bottom of the list.
        list.setSelection(15);
        View pull = archive.findViewById(R.id.list_view);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // Drags from y 400 to y 100 at x 100, which is an upward pull of 300 pixels, and then
        // releases. The release is what triggers loading the next page.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 350}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_UP, 100}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
        waitFor(() -> rows(archive) == 16);
        HomeVisitInfo oldest = (HomeVisitInfo) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(15);
        // The one visit added by the second page sits at index 15, and it is the first one seeded.
        assertEquals("家访1", oldest.VISITINFO);
    }

    @Test
    public void deletedVisitLeavesTheArchive() {
        visits(1);
        FamilyArchivesActivity archive = start(FamilyArchivesActivity.class, tapChild("家访档案", 0));
        waitFor(() -> rows(archive) == 1);
        // getView at position 1 builds the first data row past the header. Its del button deletes
        // without any confirmation step.
        list(archive).getAdapter().getView(1, null, list(archive)).findViewById(R.id.del).performClick();
        waitFor(() -> rows(archive) == 0);
        assertTrue(StubServer.store.table("homeVisit").isEmpty());
    }
}
