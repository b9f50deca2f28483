/*
 * Replacement backend: the children's photo albums. Albums (table "album") and their photos (table
 * "photo") are created by fileUploadDataGeneration (FileEndpoints); a photo shows once its file has
 * come over the upload socket.
 */
package com.galnefen.stubserver;

import static com.galnefen.stubserver.StubServer.fail;
import static com.galnefen.stubserver.StubServer.ok;
import static com.galnefen.stubserver.StubServer.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AlbumEndpoints {

    static void register(Map<String, StubServer.Endpoint> e) {
        // seed: an album of 张小明 that new photos can join
        store.add("album", "id", "A1", "studentId", "S1", "title", "毕业照", "type", "作品记录", "time", "2026-06-30 10:00");
        // the albums of the chosen children ("s1;s2;,s3;"), one entry per title and type
        e.put("findActivityByStudentId", r -> {
            List<String> ids = Arrays.asList(r.get("studentId").split("[;,]"));
            Map<String, Object> albums = new LinkedHashMap<>();
            for (Map<String, Object> a : store.find("album", a -> ids.contains(a.get("studentId")))) {
                albums.putIfAbsent(a.get("title") + ";" + a.get("type"), Store.row("TITLE", a.get("title"),
                        "ACTIVITYID", a.get("id"), "ACTIVITYTIME", a.get("time"), "ACTIVITYTYPE", a.get("type")));
            }
            return ok(new ArrayList<>(albums.values()));
        });
        e.put("findStudentActivityList", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> a : store.find("album", a -> a.get("studentId").equals(r.get("studentId")))) {
                List<Map<String, Object>> photos = photos(a.get("id"));
                if (!photos.isEmpty()) {
                    list.add(Store.row("ACTIVITYID", a.get("id"), "ACTIVITYTYPE", a.get("type"), "PHOTOURL",
                            photos.get(0).get("PHOTOURL"), "ACTIVITYTIME", a.get("time"), "TITLE", a.get("title"),
                            "PHOTOSIZE", photos.size()));
                }
            }
            return ok(list);
        });
        e.put("activityDel", r -> {
            store.table("album").removeIf(a -> a.get("id").equals(r.get("activityId")));
            store.table("photo").removeIf(p -> p.get("albumId").equals(r.get("activityId")));
            return ok("");
        });
        // one photo for a child's album, sent as a form by the older upload service
        e.put("clientUploadNew", r -> {
            if (store.first("student", "id", r.get("studentId")) == null) {
                return fail("学生不存在");
            }
            String batch = store.newId(), md5 = UploadSocketServer.md5(r.files.get("photoContent"));
            FileEndpoints.save(batch, md5, "jpg", r.files.get("photoContent"));
            Map<String, Object> album = store.first("album", "id", r.get("activityId"));
            if (album == null) {
                album = store.add("album", "id", store.newId(), "studentId", r.get("studentId"), "title", r.get("activityTitle"),
                        "type", r.get("activityType"), "time", r.get("activityTime"));
            }
            store.add("photo", "id", store.newId(), "albumId", album.get("id"), "studentId", album.get("studentId"),
                    "batchId", batch, "md5", md5, "describe", r.get("photoDescribe"));
            return ok("");
        });
        e.put("findStudentPhotoByID", r -> ok(photos(r.get("activityId"))));
        // delType 1: these photos; 2: also the same photos in the other children's albums
        e.put("photosDel", r -> {
            List<String> ids = Arrays.asList(r.get("photoId").split(","));
            for (Map<String, Object> p : store.find("photo", p -> ids.contains(p.get("id")))) {
                store.table("photo").removeIf(q -> q == p || "2".equals(r.get("delType"))
                        && q.get("batchId").equals(p.get("batchId")) && q.get("md5").equals(p.get("md5")));
            }
            return ok("");
        });
    }

    /** the photos of an album whose files have arrived */
    private static List<Map<String, Object>> photos(Object albumId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : store.find("photo", p -> p.get("albumId").equals(albumId))) {
            String url = FileEndpoints.url(p.get("batchId"), p.get("md5"));
            if (url != null) {
                list.add(Store.row("PHOTOURL", url, "PHOTODESCRIBE", p.get("describe"), "ORGPHOTOURL", url, "PHOTOID", p.get("id")));
            }
        }
        return list;
    }
}
