package com.torreto.lexue.student.server;

// Stand-in for the app's own data service: the JSON shapes that several of its answers share
// (people, classes, questions, grades), built from the in-memory state with real nested JSON
// and ints kept as ints.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

final class Views {

    /** An object of key, value pairs; values are JSON elements, strings, numbers, booleans or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    /** Items skip..skip+size of a list (size below 1 means all). */
    static <T> List<T> page(List<T> list, int skip, int size) {
        int from = Math.min(Math.max(skip, 0), list.size());
        int to = size < 1 ? list.size() : Math.min(list.size(), from + size);
        return list.subList(from, to);
    }

    static JsonObject teacher(Store.Teacher t) {
        return obj("id", t.id, "realName", t.realName, "gender", t.gender, "avatar", StaticFiles.teacherAvatar(t));
    }

    static JsonObject parent(Store.Parent p) {
        return obj("id", p.id, "realName", p.realName, "gender", p.gender, "avatar", StaticFiles.parentAvatar(p));
    }

    static JsonObject school(Store store, Store.School s) {
        Store.District d = store.district(s.districtId);
        Store.City c = d == null ? null : store.city(d.cityId);
        JsonObject district = d == null ? null : obj("id", d.id, "name", d.name,
                "city", c == null ? null : obj("id", c.id, "name", c.name));
        return obj("id", s.id, "name", s.name, "district", district);
    }

    /** A class as getclasscard, getuserclasses and login's classes show it; status is the caller's. */
    static JsonObject schoolClass(Store store, Store.SchoolClass c, Integer status) {
        JsonObject o = obj("id", c.id, "name", c.name, "number", c.number, "avatar", StaticFiles.classAvatar(c),
                "memberCount", store.memberCount(c.id), "school", school(store, store.school(c.schoolId)),
                "teacher", teacher(store.teacher(c.teacherId)));
        if (status != null) o.addProperty("status", status);
        return o;
    }

    /** A question to be answered; isFavorite is added for homework. */
    static JsonObject question(Store store, Store.Question q, Boolean isFavorite) {
        Store.Point p = store.point(q.pointId);
        JsonObject o = obj("id", q.id, "content", q.content, "url", StaticFiles.question(q), "type", q.type,
                "level", q.level, "optionCount", q.optionCount,
                "point", obj("id", q.pointId, "name", p == null ? "" : p.name));
        if (isFavorite != null) o.addProperty("isFavorite", isFavorite);
        return o;
    }

    /** The graded questions of a finished piece of work, with the right and the student's answers. */
    static JsonArray results(Store store, Store.Work w) {
        JsonArray a = new JsonArray();
        for (Store.Question q : store.questionsOf(w)) {
            String given = w.answers.get(q.id);
            a.add(obj("id", q.id, "content", q.content, "url", StaticFiles.question(q), "type", q.type,
                    "level", q.level, "isRight", Boolean.TRUE.equals(w.graded.get(q.id)), "answer", q.answer,
                    "studentAnswer", given == null ? "" : given));
        }
        return a;
    }

    static double accuracy(Store.Work w) {
        return w.graded.isEmpty() ? 0 : (double) Store.rightCount(w) / w.graded.size();
    }

    /** The answer to a final submit: accuracy, time, ranking, questions and the abilities moved per point. */
    static JsonObject grade(Store store, Store.Work w, Map<Integer, int[]> moved) {
        JsonArray points = new JsonArray();
        for (Map.Entry<Integer, int[]> e : moved.entrySet()) {
            Store.Point p = store.point(e.getKey());
            points.add(obj("id", e.getKey(), "name", p == null ? "" : p.name,
                    "abilityOriginal", e.getValue()[0], "abilityUpdate", e.getValue()[1]));
        }
        return obj("accuracy", accuracy(w), "time", w.time, "ranking", store.ranking(w),
                "questions", results(store, w), "points", points);
    }

    /** A finished result as asked for later: questions and the student's finish time. */
    static JsonObject result(Store store, Store.Work w) {
        Store.Student s = store.student(w.studentId);
        return obj("accuracy", accuracy(w), "ranking", store.ranking(w), "questions", results(store, w),
                "student", obj("id", s.id, "realName", s.realName, "finishTime", w.time, "finishDate", w.finishedAt));
    }
}
