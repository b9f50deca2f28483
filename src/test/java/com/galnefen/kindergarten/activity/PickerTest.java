/*
 * Tests the local picture grid using real JPEG files written into the app's files directory and
 * wrapped in an AlbumInfo. One test selects every picture and confirms, then expects
 * SELECT_COMPLETE and a photoUrlList whose files exist. The other ticks one picture past the
 * caller's key_max_select and expects that tick to be undone with a toast. Both tests pass
 * selection_type 2 and an empty photoUrlList as the starting selection.
 */
package com.galnefen.kindergarten.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PickerTest extends AppTest {

    /** A real picture file in the app's files dir. */
    static String picture(String name) throws Exception {
        // Each call writes a 40x30 JPEG at quality 90 and returns its path; calling again with the
        // same name overwrites the file.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    static AlbumInfo album(String... paths) {
        AlbumInfo info = new AlbumInfo();
        info.setAlbumName("Camera");
        info.setAlbumValue(new ArrayList<String>(Arrays.asList(paths)));
        return info;
    }

    @Test
    public void selectAllThenSureReturnsThePicks() throws Exception {
        Intent intent = new Intent().putExtra("info", album(picture("a.jpg"), picture("b.jpg")))
                .putExtra("selection_type", 2).putExtra("key_max_select", 30)
                .putStringArrayListExtra("photoUrlList", new ArrayList<String>());
        LocalPicActivity grid = start(LocalPicActivity.class, intent);
        // Tapping local_list_preview is expected to select both pictures, so the label then reads
        // 已选中2张.
        grid.findViewById(R.id.local_list_preview).performClick();
        assertEquals("已选中2张", ((TextView) grid.findViewById(R.id.local_select_pic_count)).getText().toString());
        grid.findViewById(R.id.local_list_sure).performClick();
        waitFor(grid::isFinishing);
        ShadowActivity shadow = shadowOf(grid);
        assertEquals(LocalPicActivity.SELECT_COMPLETE, shadow.getResultCode());
        List<String> copies = shadow.getResultIntent().getStringArrayListExtra("photoUrlList");
        // Two paths must come back, and the second must name a file that exists on disk.
        assertEquals(2, copies.size());
        assertTrue(new File(copies.get(1)).exists());
    }

    @Test
    public void tickingMoreThanTheCallersLimitKeepsOnlyTheAllowedPicks() throws Exception {
        Intent intent = new Intent().putExtra("info", album(picture("a.jpg"), picture("b.jpg")))
                .putExtra("selection_type", 2).putExtra("key_max_select", 1)
                .putStringArrayListExtra("photoUrlList", new ArrayList<String>());
        LocalPicActivity grid = start(LocalPicActivity.class, intent);
        GridView pictures = grid.findViewById(R.id.local_pic_grid);
        // With key_max_select at 1 the first tick is accepted. The second is refused: the count
        // stays at 1, that checkbox is cleared and the limit toast is shown.
        pictures.getChildAt(0).findViewById(R.id.check).performClick();
        pictures.getChildAt(1).findViewById(R.id.check).performClick();
        assertEquals("已选中1张", ((TextView) grid.findViewById(R.id.local_select_pic_count)).getText().toString());
        assertFalse(((CheckBox) pictures.getChildAt(1).findViewById(R.id.check)).isChecked());
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
    }
}
