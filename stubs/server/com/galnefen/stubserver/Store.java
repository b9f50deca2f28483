/*
 * In-memory data of the replacement backend: tables of rows (name -> value), with seed data for one
 * kindergarten: its grades, classes, teachers (accounts and roles) and children with their parents.
 */
package com.galnefen.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

    public static final String KIND_ID = "K1", PARTITION_CODE = "P1";
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private int nextId = 1000;

    public Store() {
        seed();
    }

    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public String newId() {
        return String.valueOf(++nextId);
    }

    /** Adds a row made of key, value pairs and returns it. */
    public Map<String, Object> add(String table, Object... keyValues) {
        Map<String, Object> row = row(keyValues);
        table(table).add(row);
        return row;
    }

    public static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    public synchronized List<Map<String, Object>> find(String table, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (test.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    public Map<String, Object> first(String table, String key, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /**
     * URLs of the files uploaded over the block socket for a batch (table "file": batchId, md5, name,
     * url), in upload order. The socket server adds a row when a file is complete.
     */
    public List<String> files(String batchId) {
        List<String> urls = new ArrayList<>();
        for (Map<String, Object> row : find("file", r -> String.valueOf(batchId).equals(r.get("batchId")))) {
            urls.add((String) row.get("url"));
        }
        return urls;
    }

    private void seed() {
        add("kindergarten", "id", KIND_ID, "name", "阳光幼儿园", "partitionCode", PARTITION_CODE);
        add("grade", "id", "G1", "name", "大班");
        add("grade", "id", "G2", "name", "中班");
        add("class", "id", "C1", "name", "大一班", "gradeId", "G1");
        add("class", "id", "C2", "name", "中一班", "gradeId", "G2");
        // role 1 园长 (all notice types), 2 班主任 (class and individual), 3 no notices
        add("teacher", "id", "T1", "account", "wang", "password", "123456", "name", "王园长", "nickName", "王园长",
                "role", 1, "classes", List.of("C1", "C2"), "phone", "13800000001", "photo", "", "sex", "女");
        add("teacher", "id", "T2", "account", "li", "password", "123456", "name", "李老师", "nickName", "李老师",
                "role", 2, "classes", List.of("C1"), "phone", "13800000002", "photo", "", "sex", "女");
        add("teacher", "id", "T3", "account", "zhao", "password", "123456", "name", "赵老师", "nickName", "赵老师",
                "role", 3, "classes", List.of("C2"), "phone", "13800000003", "photo", "", "sex", "男");
        add("student", "id", "S1", "name", "张小明", "classId", "C1", "sex", "男", "parentId", "F1", "parentName", "张爸爸", "parentPhone", "13900000001");
        add("student", "id", "S2", "name", "刘小红", "classId", "C1", "sex", "女", "parentId", "F2", "parentName", "刘妈妈", "parentPhone", "13900000002");
        add("student", "id", "S3", "name", "陈小刚", "classId", "C2", "sex", "男", "parentId", "F3", "parentName", "陈爸爸", "parentPhone", "13900000003");
        add("student", "id", "S4", "name", "周小丽", "classId", "C2", "sex", "女", "parentId", "F4", "parentName", "周妈妈", "parentPhone", "13900000004");
    }
}
