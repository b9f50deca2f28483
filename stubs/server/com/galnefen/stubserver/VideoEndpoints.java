/*
 * Replacement backend: kindergarten videos by category (list, one video, browse count, comments) and
 * the video upload (storage check, addVideoFile on the file service; the mp4 itself arrives over the
 * block socket and joins its batch in table "file").
 */
package com.galnefen.stubserver;

import static com.galnefen.stubserver.BusPlanEndpoints.now;
import static com.galnefen.stubserver.StubServer.fail;
import static com.galnefen.stubserver.StubServer.ok;
import static com.galnefen.stubserver.StubServer.store;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class VideoEndpoints {

    /** permanent videos one teacher may keep */
    static final int PERMANENT_LIMIT = 5;

    static void register(Map<String, StubServer.Endpoint> e) {
        seed();
        e.put("findKindVideoType", r -> ok(store.table("videoType")));
        e.put("findKindVideoList", r -> {
            String cursor = r.get("VideoDate");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> v : store.find("video", v -> v.get("TYPEID").equals(r.get("VideoTypeId"))
                    && (cursor == null || ((String) v.get("VIDEODATE")).compareTo(cursor) < 0))) {
                if (url(v) != null) {
                    rows.add(view(v));
                }
            }
            rows.sort(Comparator.comparing((Map<String, Object> v) -> (String) v.get("VIDEODATE")).reversed());
            rows = rows.subList(0, Math.min(rows.size(), Integer.parseInt(r.get("PageNum"))));
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).put("N", String.valueOf(i + 1));
            }
            return ok(rows);
        });
        e.put("findKindVideoMessage", r -> {
            Map<String, Object> v = store.first("video", "VIDEOID", r.get("VideoId"));
            return v == null || url(v) == null ? fail("视频不存在") : ok(view(v));
        });
        e.put("videoBrowseAdd", r -> {
            Map<String, Object> v = store.first("video", "VIDEOID", r.get("VideoId"));
            if (v == null) {
                return fail("视频不存在");
            }
            v.put("BNUMBER", String.valueOf(Integer.parseInt((String) v.get("BNUMBER")) + 1));
            return ok("");
        });
        e.put("findVideoCommentsList", r -> {
            String cursor = r.get("CommentsDate");
            List<Map<String, Object>> all = store.find("videoComment", c -> c.get("VIDEOID").equals(r.get("VideoId")));
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0 && page.size() < Integer.parseInt(r.get("PageNum")); i--) {
                if (cursor == null || ((String) all.get(i).get("COMMENTSDATE")).compareTo(cursor) < 0) {
                    page.add(all.get(i));
                }
            }
            return ok(Store.row("COUNT", all.size(), "DATA", page));
        });
        e.put("kindVideoCommentsAdd", r -> {
            Map<String, Object> t = store.first("teacher", "id", r.get("UserId"));
            if (t == null || store.first("video", "VIDEOID", r.get("VideoId")) == null || r.get("Content") == null) {
                return fail("评论失败");
            }
            return ok(store.add("videoComment", "VIDEOID", r.get("VideoId"), "ACCOUNTID", t.get("id"), "ACCOUNTNAME", t.get("name"),
                    "HEADPHOTO", t.get("photo"), "CONTENT", r.get("Content"), "COMMENTSDATE", now()));
        });

        // 上传视频
        e.put("ValidateVideoSpace", r -> {
            if ("1".equals(r.get("IsPermanent"))
                    && store.find("video", v -> "1".equals(v.get("PERMANENT")) && v.get("USERID").equals(r.get("UserId"))).size() >= PERMANENT_LIMIT) {
                return fail("永久保存的视频已达" + PERMANENT_LIMIT + "个,请选择临时保存");
            }
            return ok("");
        });
        e.put("addVideoFile", r -> {
            Map<String, Object> t = store.first("teacher", "id", r.get("userId"));
            if (t == null || store.first("videoType", "VideoTypeId", r.get("videoType")) == null || r.get("filemd5") == null) {
                return fail("参数错误");
            }
            String batch = store.newId();
            store.add("video", "VIDEOID", store.newId(), "BATCH", batch, "MD5", r.get("filemd5"), "TYPEID", r.get("videoType"),
                    "VIDEOTITILE", r.get("videoTitle"), "VIDEOCONTENT", r.get("videoAbstract") == null ? "" : r.get("videoAbstract"),
                    "PERMANENT", r.get("isPermanent"), "STATUS", r.get("videoStatus"), "CLASSLIST", r.get("classList"),
                    "STUS", r.get("stus"), "USERID", t.get("id"), "VIDEOUSER", t.get("name"), "VIDEODATE", now(), "BNUMBER", "0",
                    "PHOTOURL", "");
            return ok(Store.row("batchNumber", batch));
        });
    }

    /** Where the video plays from: a seeded file, or the one uploaded for its batch (null until it arrived). */
    private static String url(Map<String, Object> v) {
        if (v.get("VIDEOURL") != null) {
            return (String) v.get("VIDEOURL");
        }
        List<String> files = store.files((String) v.get("BATCH"));
        return files.isEmpty() ? null : files.get(0);
    }

    private static Map<String, Object> view(Map<String, Object> v) {
        return Store.row("VIDEOID", v.get("VIDEOID"), "VIDEOTITILE", v.get("VIDEOTITILE"), "VIDEOCONTENT", v.get("VIDEOCONTENT"),
                "VIDEOURL", url(v), "PHOTOURL", v.get("PHOTOURL"), "PHOTOURLMIN", v.get("PHOTOURL"), "VIDEOUSER", v.get("VIDEOUSER"),
                "VIDEODATE", v.get("VIDEODATE"), "BNUMBER", v.get("BNUMBER"));
    }

    /** Categories (4 有趣瞬间 is the one the app uses for videos to single children) and one video. */
    private static void seed() {
        String[] types = {"教学活动", "节日庆典", "户外游戏", "有趣瞬间"};
        for (int i = 0; i < types.length; i++) {
            store.add("videoType", "VideoTypeId", String.valueOf(i + 1), "VideoTypeName", types[i], "isSelected", false);
        }
        store.add("video", "VIDEOID", store.newId(), "TYPEID", "1", "VIDEOTITILE", "六一儿童节合唱", "VIDEOCONTENT", "大一班合唱",
                "PERMANENT", "1", "USERID", "T1", "VIDEOUSER", "王园长", "VIDEODATE", "2026-06-01 10:00:00", "BNUMBER", "0",
                "PHOTOURL", FileEndpoints.keep("video1.png", BusPlanEndpoints.png(new Color(0xFFC107))),
                "VIDEOURL", FileEndpoints.keep("video1.mp4", sampleVideo()));
    }

    /** One second of test picture made by ffmpeg (empty when ffmpeg is missing). */
    private static byte[] sampleVideo() {
        try {
            File f = File.createTempFile("video1", ".mp4");
            new ProcessBuilder("ffmpeg", "-y", "-loglevel", "quiet", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=1",
                    "-pix_fmt", "yuv420p", f.getPath()).start().waitFor();
            byte[] bytes = Files.readAllBytes(f.toPath());
            f.delete();
            return bytes;
        } catch (Exception ex) {
            return new byte[0];
        }
    }
}
