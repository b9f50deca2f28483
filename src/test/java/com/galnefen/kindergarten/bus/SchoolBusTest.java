/*
 * Walks the school bus screens against the stub server. It adds a bus with a photo returned from
 * the album, views the bus, renames it and deletes it. It also announces a departure to parents
 * and checks that a bus with no photo is refused. Helpers open the bus grid, fill the three form
 * fields, and tap a bus's picture to reach the popup whose items check, delete or announce that
 * bus. Results are checked on screen and in the stub server's store.
 */
package com.galnefen.kindergarten.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.AlbumActivity;
import com.galnefen.kindergarten.activity.SchoolBus;
import com.galnefen.kindergarten.activity.SchoolBusAdd;
import com.galnefen.kindergarten.activity.SchoolbusDetail;
import com.galnefen.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SchoolBusTest extends AppTest {

    static SchoolBus buses() {
        SchoolBus bus = start(SchoolBus.class, null);
        // Polls until the grid has an adapter, so callers never get a grid without one.
        waitFor(() -> ((GridView) bus.findViewById(R.id.schoolbas_gridview)).getAdapter() != null);
        return bus;
    }

    /** Taps the bus's picture in the grid and then an item of the popup. */
    static void popup(SchoolBus bus, String name, int item) {
        GridView grid = (GridView) bus.findViewById(R.id.schoolbas_gridview);
        // When the name is absent, the assertion message is the grid's texts, which shows the
        // buses that were listed.
        assertTrue(texts(grid), texts(grid).contains(name));
        // The picture of every cell whose texts contain the name is tapped, so a name matching
        // several cells taps each one; the popup used is the latest one opened.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(name)) {
                grid.getChildAt(i).findViewById(R.id.schoolbas_image).performClick();
            }
        }
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pw.getContentView().findViewById(item).performClick();
    }

    static void fill(Activity a, String name, String code, String describe) {
        ((EditText) a.findViewById(R.id.bus_name)).setText(name);
        ((EditText) a.findViewById(R.id.bus_code)).setText(code);
        ((EditText) a.findViewById(R.id.bus_describe)).setText(describe);
    }

    @Test
    public void busAddedShowsWithPhotoEditedAndDeleted() throws Exception {
        login("li", "123456");
        SchoolBus list = buses();
        list.findViewById(R.id.edit_school_bus).performClick();
        SchoolBusAdd add = start(SchoolBusAdd.class, shadowOf(list).getNextStartedActivity());
        fill(add, "一号车", "京A12345", "接送大一班");
        add.findViewById(R.id.bus_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.many_photo_upload).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bus.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The album screen itself is never run; its result goes straight to the add screen as
        // RESULT_OK, with the photo's file URI as data.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        add.findViewById(R.id.school_bus_complete_edit).performClick();
        waitFor(add::isFinishing);

        SchoolBus bus = buses();
        GridView grid = (GridView) bus.findViewById(R.id.schoolbas_gridview);
        // Waits until the first cell's picture is a BitmapDrawable, so the photo is in place
        // before the popup is opened.
        waitFor(() -> grid.getChildCount() > 0
                && ((android.widget.ImageView) grid.getChildAt(0).findViewById(R.id.schoolbas_image)).getDrawable() instanceof BitmapDrawable);
        popup(bus, "一号车", R.id.school_bus_check);
        SchoolbusDetail detail = start(SchoolbusDetail.class, shadowOf(bus).getNextStartedActivity());
        waitFor(() -> "京A12345".equals(((EditText) detail.findViewById(R.id.bus_code)).getText().toString()));
        // The first tap switches the detail screen to editing. Only the second tap, after the name
        // is changed, saves the bus and finishes the screen.
        detail.findViewById(R.id.school_bus_complete_edit).performClick();
        ((EditText) detail.findViewById(R.id.bus_name)).setText("二号车");
        detail.findViewById(R.id.school_bus_complete_edit).performClick();
        waitFor(detail::isFinishing);
        // Only the name changed, so the stored description must still be the one entered when the
        // bus was added.
        assertEquals("接送大一班", StubServer.store.first("bus", "BUSNAME", "二号车").get("BUSCONTENT"));

        SchoolBus again = buses();
        popup(again, "二号车", R.id.school_bus_delete);
        // Deleting asks for confirmation first; the yes button of the latest dialog carries it
        // out.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_yes).performClick();
        waitFor(() -> !texts(again.findViewById(R.id.schoolbas_gridview)).contains("二号车"));
        assertNull(StubServer.store.first("bus", "BUSNAME", "二号车"));
    }

    @Test
    public void busLeftIsAnnouncedToTheParents() {
        // The bus is put straight into the store with an empty description and photo, so this test
        // needs no add flow.
        StubServer.store.add("bus", "BUSID", "B9", "BUSNAME", "三号车", "BUSCODE", "京A3", "BUSCONTENT", "", "PHOTOURL", "");
        login("li", "123456");
        SchoolBus bus = buses();
        popup(bus, "三号车", R.id.school_bus_going);
        waitFor(() -> "校车已出发".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> notice = StubServer.store.first("parentNotice", "sender", "T2");
        // The notice from T2 must go to F1, F2, F3 and F4, in that order, and its content must
        // name the bus.
        assertEquals(List.of("F1", "F2", "F3", "F4"), notice.get("receivers"));
        assertTrue(((String) notice.get("content")).contains("三号车"));
    }

    @Test
    public void busWithoutPhotoIsRefused() {
        login("li", "123456");
        SchoolBusAdd add = start(SchoolBusAdd.class, null);
        fill(add, "四号车", "京A4", "接送中一班");
        add.findViewById(R.id.school_bus_complete_edit).performClick();
        assertEquals("请选择校车照片", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertNull(StubServer.store.first("bus", "BUSNAME", "四号车"));
    }

    @Test
    public void busWhoseCameraShotWasCancelledIsRefusedForWantOfAPhoto() {
        login("li", "123456");
        SchoolBusAdd add = start(SchoolBusAdd.class, null);
        fill(add, "五号车", "京A5", "接送小一班");
        // Storage is reported as mounted before the camera option is tapped, and the test then
        // expects an intent started for a result.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        add.findViewById(R.id.bus_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_upload).performClick();
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        // A cancelled capture returns no data, and the add screen must still treat the bus as
        // having no photo.
        shadowOf(add).receiveResult(camera, Activity.RESULT_CANCELED, null);
        add.findViewById(R.id.school_bus_complete_edit).performClick();
        assertEquals("请选择校车照片", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertNull(StubServer.store.first("bus", "BUSNAME", "五号车"));
    }
}
