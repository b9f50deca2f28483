/*
 * Replacement backend: the kindergarten's cookbook per day (table "cookbook") and each class's week
 * plan (table "weekplan"), written by addData (FileEndpoints); their pictures are the files uploaded
 * for the batch (Store.files).
 */
package com.galnefen.stubserver;

import static com.galnefen.stubserver.FileEndpoints.day;
import static com.galnefen.stubserver.StubServer.fail;
import static com.galnefen.stubserver.StubServer.ok;
import static com.galnefen.stubserver.StubServer.store;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class PlanEndpoints {

    static void register(Map<String, StubServer.Endpoint> e) {
        e.put("validateCook", r -> store.find("cookbook", c -> day(r.get("StartTime")).compareTo((String) c.get("day")) <= 0
                && day(r.get("EndTime")).compareTo((String) c.get("day")) >= 0).isEmpty() ? ok("") : fail("所选日期已上传食谱"));
        e.put("findCookMsgByDay", r -> ok(pictures("cookbook", c -> c.get("day").equals(day(r.get("CookTime"))))));
        e.put("cookMsgDelByDay", r -> {
            store.table("cookbook").removeIf(c -> c.get("day").equals(day(r.get("CookTime"))));
            return ok("");
        });
        e.put("validateWeekPlanByWeek", r -> store.find("weekplan", week(r)).isEmpty() ? ok("") : fail("本周已上传周计划"));
        e.put("findWeekPlanMsg", r -> ok(pictures("weekplan", week(r))));
        e.put("weekPlanDelByWeek", r -> {
            store.table("weekplan").removeIf(week(r));
            return ok("");
        });
    }

    /** the class's week plan of the asked week (the picker may or may not count the days of the next or last month) */
    private static Predicate<Map<String, Object>> week(StubServer.Request r) {
        return w -> w.get("classId").equals(r.get("ClassId")) && day(r.get("StartTime")).compareTo((String) w.get("stop")) <= 0
                && day(r.get("EndTime")).compareTo((String) w.get("start")) >= 0;
    }

    private static List<Map<String, Object>> pictures(String table, Predicate<Map<String, Object>> rows) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : store.find(table, rows)) {
            for (String url : store.files((String) row.get("batchId"))) {
                list.add(Store.row("PHOTOURL", url));
            }
        }
        return list;
    }
}
