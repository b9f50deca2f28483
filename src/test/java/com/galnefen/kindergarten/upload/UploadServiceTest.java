/*
 * Exercises two upload services: UploadService driven by an intent of UploadPhotoInfo entries, and
 * UploadTaskService fed from UploadTaskQueue. Each test then checks the stub server's store and
 * the app's local tables. Robolectric starts neither service itself, so each is built and given
 * one start command by hand, and waitFor covers the work they finish later.
 */
package com.galnefen.kindergarten.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import com.galnefen.kindergarten.AppTest;
import com.galnefen.kindergarten.common.bean.UploadPhotoInfo;
import com.galnefen.kindergarten.common.db.ManyUpLoadDB;
import com.galnefen.kindergarten.common.db.UploadInfo;
import com.galnefen.kindergarten.service.UploadService;
import com.galnefen.kindergarten.service.UploadTaskService;
import com.galnefen.kindergarten.service.upload.UploadTask;
import com.galnefen.kindergarten.service.upload.UploadTaskQueue;
import com.galnefen.stubserver.StubServer;
import com.galnefen.uploadlib.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UploadServiceTest extends AppTest {

    /**
     * Only path, title and student id vary; the other fields are the same for every entry.
     */
    static UploadPhotoInfo photo(String path, String title, String studentId) {
        UploadPhotoInfo info = new UploadPhotoInfo();
        info.setPhotoUrl(path);
        info.setTitle(title);
        info.setActicityType("活动");
        info.setActivityID("");
        info.setActivityTime("2026-12-01");
        info.setPhotoDescribe("公园");
        info.setStudentID(studentId);
        info.setClassID("C1");
        info.setUserID("T2");
        info.setKindId("K1");
        info.setPartitionCode("P1");
        return info;
    }

    @Test
    public void olderServiceUploadsToTheAlbumAndKeepsTheRefusedOne() throws Exception {
        login("li", "123456");
        ArrayList<UploadPhotoInfo> infos = new ArrayList<UploadPhotoInfo>();
        String picture = UploadTest.picture("old.png", Color.YELLOW);
        infos.add(photo(picture, "春游", "S1"));
        // The same picture goes out twice; only the S9 entry is expected to end up in the
        // ManyUpLoadDB table.
        infos.add(photo(picture, "秋游", "S9"));
        // The service is built with the start intent carrying the list under "upload_file_data".
        Robolectric.buildService(UploadService.class, new Intent("com.galnefen.service.upload.start")
                .putExtra("upload_file_data", infos)).create().startCommand(0, 1);
        ManyUpLoadDB failed = new ManyUpLoadDB(RuntimeEnvironment.getApplication());
        // Waits for both outcomes together: one entry kept locally and one photo in 春游.
        waitFor(() -> failed.getAll().size() == 1 && photos("春游") == 1);
        assertEquals("秋游", failed.getAll().get(0).getTitle());
    }

    @Test
    public void queuedTaskGoesOverTheOlderSocketAndLeavesTheQueue() throws Exception {
        login("li", "123456");
        UploadInfo info = new UploadInfo();
        info.setUploadId("U1");
        info.setGuid("T2");
        info.setTitle("资料");
        info.setPath(UploadTest.picture("task.png", Color.MAGENTA));
        String md5 = MD5.encode(info.getPath());
        info.setParams(new HashMap<String, String>());
        info.setUploadType(UploadTask.TYPE_TCP);
        UploadTaskQueue queue = UploadTaskQueue.create(RuntimeEnvironment.getApplication());
        queue.add(info);
        // Adding to the queue requests a service start; the test takes that recorded intent and
        // runs the service with it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UploadTaskService.class, started).create().startCommand(0, 1);
        waitFor(() -> "上传完成".equals(ShadowToast.getTextOfLatestToast()));
        // After the finish toast the queue is empty, and the server named the file by its md5 plus
        // ".png".
        assertEquals(0, queue.size());
        synchronized (StubServer.store) {
            assertEquals(md5 + ".png", StubServer.store.first("file", "md5", md5).get("name"));
        }
    }

    static int photos(String title) {
        synchronized (StubServer.store) {
            // Album id, or null when no album has the title; equals(null) then matches no photo
            // row, giving 0.
            Object album = StubServer.store.first("album", "title", title) == null ? null : StubServer.store.first("album", "title", title).get("id");
            List<?> rows = StubServer.store.find("photo", p -> p.get("albumId").equals(album));
            return rows.size();
        }
    }
}
