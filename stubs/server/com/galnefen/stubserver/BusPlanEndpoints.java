/*
 * Replacement backend: school buses (list, photo, add, edit, delete, "bus has left" notice to the
 * parents), lesson plans (categories, paged lists, one plan with its pictures, browse count) and
 * pending items. Pictures are kept and served with the file service's files.
 */
package com.galnefen.stubserver;

import static com.galnefen.stubserver.StubServer.fail;
import static com.galnefen.stubserver.StubServer.ok;
import static com.galnefen.stubserver.StubServer.store;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class BusPlanEndpoints {

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static void register(Map<String, StubServer.Endpoint> e) {
        seed();
        // 校车
        e.put("findBusMsgList", r -> ok(store.table("bus")));
        e.put("kindBusPhotoUpload", r -> {
            byte[] bytes = r.files.get("photoRes");
            if (bytes == null || r.get("PhotoName") == null) {
                return fail("请选择校车照片");
            }
            return ok(FileEndpoints.keep(r.get("PhotoName"), bytes));
        });
        e.put("kindBusAdd", r -> {
            if (!FileEndpoints.kept(r.get("PhotoName"))) {
                return fail("校车照片未上传");
            }
            return ok(store.add("bus", "BUSID", store.newId(), "BUSNAME", r.get("BusName"), "BUSCODE", r.get("BusCode"),
                    "BUSCONTENT", r.get("BusContent"), "PHOTOURL", FileEndpoints.address(r.get("PhotoName")), "USERID", r.get("UserId")));
        });
        e.put("findBusMsgById", r -> {
            Map<String, Object> bus = store.first("bus", "BUSID", r.get("BusId"));
            return bus == null ? fail("校车不存在") : ok(bus);
        });
        e.put("kindBusUpdate", r -> {
            Map<String, Object> bus = store.first("bus", "BUSID", r.get("BusId"));
            if (bus == null) {
                return fail("校车不存在");
            }
            bus.put("BUSNAME", r.get("BusName"));
            bus.put("BUSCODE", r.get("BusCode"));
            bus.put("BUSCONTENT", r.get("BusContent") == null ? "" : r.get("BusContent"));
            if (r.get("PhotoName") != null) {
                bus.put("PHOTOURL", FileEndpoints.address(r.get("PhotoName")));
            }
            return ok(bus);
        });
        e.put("busMsgDel", r -> store.table("bus").removeIf(b -> b.get("BUSID").equals(r.get("BusId"))) ? ok("") : fail("校车不存在"));
        e.put("pnMsgByBus", r -> {
            Map<String, Object> bus = store.first("bus", "BUSID", r.get("BusId"));
            if (bus == null) {
                return fail("校车不存在");
            }
            // 通知全园家长: 校车已出发
            List<Object> parents = new ArrayList<>();
            for (Map<String, Object> s : store.table("student")) {
                parents.add(s.get("parentId"));
            }
            return ok(store.add("parentNotice", "id", store.newId(), "sender", r.get("UserId"), "receivers", parents,
                    "content", bus.get("BUSNAME") + "(" + bus.get("BUSCODE") + ")已出发", "date", now()));
        });

        // 教案
        e.put("findLessonPlanType", r -> ok(store.table("lessonPlanType")));
        e.put("findLessonPlanList", r -> {
            String cursor = r.get("NewsDate");
            List<Map<String, Object>> rows = store.find("lessonPlan", p -> p.get("TYPENAME").equals(r.get("TypeName"))
                    && (cursor == null || ((String) p.get("RELEASETIME")).compareTo(cursor) < 0));
            rows.sort(Comparator.comparing((Map<String, Object> p) -> (String) p.get("RELEASETIME")).reversed());
            return ok(rows.subList(0, Math.min(rows.size(), Integer.parseInt(r.get("PageNum")))));
        });
        e.put("findLessonPlanMsg", r -> {
            Map<String, Object> plan = store.first("lessonPlan", "LESSONPLANID", r.get("LessonPlanId"));
            return plan == null ? fail("教案不存在") : ok(plan);
        });
        e.put("lessonPlanBrowseAdd", r -> {
            Map<String, Object> plan = store.first("lessonPlan", "LESSONPLANID", r.get("LessonPlanId"));
            if (plan == null) {
                return fail("教案不存在");
            }
            plan.put("BROWSE", String.valueOf(Integer.parseInt((String) plan.get("BROWSE")) + 1));
            return ok("");
        });

        // 待办事务: the app reads only the status
        e.put("", r -> ok(store.table("backlog")));
    }

    /** A few lesson plans in two categories, one with two pictures. */
    private static void seed() {
        store.add("lessonPlanType", "TypeName", "语言");
        store.add("lessonPlanType", "TypeName", "科学");
        plan("语言", "小兔子乖乖", "儿歌学唱与表演", "2026-09-01 08:00:00",
                List.of(Store.row("PHOTOPATH", FileEndpoints.keep("plan1.png", png(new Color(0x4CAF50))), "PHOTORAMRK", "兔妈妈"),
                        Store.row("PHOTOPATH", FileEndpoints.keep("plan2.png", png(new Color(0x2196F3))), "PHOTORAMRK", "大灰狼")));
        plan("语言", "我的好朋友", "学说完整的句子", "2026-09-08 08:00:00", "");
        plan("科学", "沉与浮", "观察物体在水中的沉浮", "2026-09-03 08:00:00", "");
    }

    private static void plan(String type, String title, String summary, String time, Object photos) {
        store.add("lessonPlan", "LESSONPLANID", store.newId(), "TYPENAME", type, "NEWSTITLE", title, "NEWSSUMMARY", summary,
                "RELEASETIME", time, "AUTHOR", "教研组", "BROWSE", "0", "PHOTOURL", photos,
                "NEWSCONTENT", "<p>" + title + ": " + summary + "</p>");
    }

    static byte[] png(Color color) {
        try {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 16, 16);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
