/*
 * Replacement backend: class work (children of a class, attendance / morning check, daily records,
 * home visits).
 */
package com.galnefen.stubserver;

import static com.galnefen.stubserver.StubServer.fail;
import static com.galnefen.stubserver.StubServer.ok;
import static com.galnefen.stubserver.StubServer.store;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ClassWorkEndpoints {

    static void register(Map<String, StubServer.Endpoint> e) {
        e.put("findStudentListByClassId", r -> {
            Map<String, Object> c = store.first("class", "id", r.get("classId"));
            if (c == null) {
                return fail("班级不存在");
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> s : students(r.get("classId"))) {
                rows.add(Store.row("STUDENTID", s.get("id"), "STUDENTNAME", s.get("name"), "STUDENTGUID", s.get("id"),
                        "CLASSNAME", c.get("name"), "CLASSID", c.get("id")));
            }
            return ok(rows);
        });
        // 晨检 (examineType 1) 和一日记录 (2): 2 放假, 1 已提交, 3 未提交; 一日记录要先有当天的晨检
        e.put("validateExamineTime", r -> {
            String classId = r.get("classId"), date = r.get("examineTime");
            boolean dayRecord = "2".equals(r.get("examineType"));
            List<Map<String, Object>> rows = new ArrayList<>();
            if (!day("holiday", classId, date).isEmpty()) {
                for (Map<String, Object> s : students(classId)) {
                    rows.add(contact(s));
                }
                return StubServer.reply(2, "该日期为假期", rows);
            }
            List<Map<String, Object>> stored = day(dayRecord ? "dayRecord" : "examine", classId, date);
            if (!stored.isEmpty()) {
                for (Map<String, Object> row : stored) {
                    Map<String, Object> out = contact(store.first("student", "id", row.get("STUDENTID")));
                    out.putAll(row);
                    out.remove("classId");
                    out.remove("date");
                    rows.add(out);
                }
                return StubServer.reply(1, dayRecord ? "一日记录已提交" : "考勤已提交", rows);
            }
            if (dayRecord && day("examine", classId, date).isEmpty()) {
                return StubServer.reply(0, "晨检信息未添加", rows);
            }
            for (Map<String, Object> s : students(classId)) {
                Map<String, Object> row = contact(s);
                row.put("STATUS", "到校");
                rows.add(row);
            }
            return StubServer.reply(3, "未提交", rows);
        });
        e.put("moringExamineAdd", r -> addDay("examine", r));
        e.put("oneDayExamineAddNew", r -> addDay("dayRecord", r));
        e.put("oneDayExamineAdd", r -> addDay("dayRecord", r));
        e.put("holidayAdd", r -> {
            store.add("holiday", "classId", r.get("classId"), "date", r.get("examineTime"));
            return ok("");
        });
        e.put("examineDateDel", r -> {
            for (String table : new String[] {"examine", "holiday"}) {
                store.table(table).removeAll(day(table, r.get("classId"), r.get("examineTime")));
            }
            return ok("");
        });
        e.put("oneDayExamineDataDel", r -> {
            store.table("dayRecord").removeAll(day("dayRecord", r.get("classId"), r.get("examineTime")));
            return ok("");
        });
        e.put("examineUpdate", r -> update("examine", r, "EXAMINESTATE", "examineState", "TEMPERATURE", "temperature",
                "HEALTHY", "healthy", "REMARKS", "remark"));
        String[] record = {"EXAMINEEAT", "examineEat", "EXAMINEWATER", "examineWater", "EXAMINETEACH", "examineTeach",
                "EXAMINENOONCHECK", "examineNooncheck", "EXAMINEHEALTH", "examineHealth", "EXAMINESLEEP", "examineSleep",
                "EXAMINEPOLITENESS", "examinePoliteness", "EXSOCIAL", "exSocial", "REAMRKS", "remark"};
        e.put("examineOneDayUpdateNew", r -> update("dayRecord", r, record));
        e.put("examineOneDayUpdate", r -> update("dayRecord", r, record));
        // 是否允许取消考勤: 0 允许, 1 不允许
        e.put("findKindIdByType", r -> {
            Map<String, Object> k = store.first("kindergarten", "id", r.get("kindId"));
            return StubServer.reply(k != null && Boolean.FALSE.equals(k.get("examineCancel")) ? 1 : 0, "", "");
        });
        // 家访 (文件服务): 新记录, 照片随后按批次上传
        e.put("homeVisit", r -> {
            String batch = store.newId();
            Map<String, Object> s = store.first("student", "id", r.get("StudentGuid"));
            if (s == null) {
                return fail("没有该幼儿");
            }
            store.add("homeVisit", "VISITID", store.newId(), "KINDID", Store.KIND_ID, "PARTITIONCODE", Store.PARTITION_CODE,
                    "STUDENTID", s.get("id"), "STUDENTGUID", s.get("id"), "VISITDATE", LocalDate.now().toString(),
                    "USERID", r.get("UserId"), "VISITUSERID", r.get("UserId"), "OPERDATE", String.valueOf(System.currentTimeMillis()),
                    "VISITINFO", r.get("VisitInfo"), "VISITCONTENT", r.get("VisitContent"), "batchId", batch,
                    "md5", StubServer.GSON.fromJson(r.get("fileMd5"), List.class));
            return ok(Store.row("batchNumber", batch));
        });
        // 一个幼儿的家访, 新的在前, 分页; 照片为已上传完的文件
        e.put("findHomeVisitList", r -> {
            List<Map<String, Object>> visits = store.find("homeVisit", v -> v.get("STUDENTGUID").equals(r.get("StudentGuid")));
            Collections.reverse(visits);
            int size = Integer.parseInt(r.get("PageSize")), from = (Integer.parseInt(r.get("PageNo")) - 1) * size;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = from; i < Math.min(from + size, visits.size()); i++) {
                Map<String, Object> row = new LinkedHashMap<>(visits.get(i));
                List<Map<String, Object>> photos = new ArrayList<>();
                Object batch = row.remove("batchId");
                for (Object md5 : (List<?>) row.remove("md5")) {
                    String url = FileEndpoints.url(batch, md5);
                    if (url != null) {
                        photos.add(Store.row("PHOTOURL", url));
                    }
                }
                row.put("ROW_NUM", String.valueOf(i + 1));
                row.put("PHOTOLIST", photos);
                rows.add(row);
            }
            return ok(rows);
        });
        e.put("homeVisitDelById", r -> {
            store.table("homeVisit").removeIf(v -> v.get("VISITID").equals(r.get("VisitId")) && v.get("USERID").equals(r.get("UserId")));
            return ok("");
        });
    }

    /** Stores one row per child of the jsonData array for the class and day, replacing what was there. */
    private static Object addDay(String table, StubServer.Request r) {
        String classId = r.get("classId"), date = r.get("examineTime");
        store.table(table).removeAll(day(table, classId, date));
        for (Map<?, ?> child : StubServer.GSON.fromJson(r.get("jsonData"), Map[].class)) {
            Map<String, Object> row = Store.row("classId", classId, "date", date);
            for (Map.Entry<?, ?> v : child.entrySet()) {
                row.put((String) v.getKey(), v.getValue());
            }
            // 一日记录的备注读出时为 REAMRKS
            if (table.equals("dayRecord")) {
                row.put("REAMRKS", child.get("REMARKS"));
            }
            store.table(table).add(row);
        }
        return StubServer.reply(1, "提交成功", "");
    }

    /** Changes one child's stored row of the day: pairs of (stored key, request field); absent fields stay. */
    private static Object update(String table, StubServer.Request r, String... keys) {
        for (Map<String, Object> row : day(table, r.get("classId"), r.get("examineDate"))) {
            if (row.get("STUDENTID").equals(r.get("studentId"))) {
                for (int i = 0; i < keys.length; i += 2) {
                    if (r.get(keys[i + 1]) != null) {
                        row.put(keys[i], r.get(keys[i + 1]));
                    }
                }
                return StubServer.reply(1, "修改成功", "");
            }
        }
        return fail("没有该幼儿的记录");
    }

    private static List<Map<String, Object>> day(String table, String classId, String date) {
        return store.find(table, row -> row.get("classId").equals(classId) && row.get("date").equals(date));
    }

    private static Map<String, Object> contact(Map<String, Object> s) {
        return Store.row("STUDENTID", s.get("id"), "STUDENTNAME", s.get("name"), "URGENTNAME", s.get("parentName"),
                "URGENTMOBILEPHONE", s.get("parentPhone"));
    }

    static List<Map<String, Object>> students(String classId) {
        return store.find("student", s -> s.get("classId").equals(classId));
    }
}
