/*
 * Answers the homework service's named calls: call picks a handler by name, and each handler reads
 * the caller through r.me() and request numbers, then reads or changes the Store's lists. Homework
 * and quizzes share one work flow: the detail call starts the work's clock, the per-question calls
 * store answers while the work is unfinished, the final submit finishes and grades it once, and
 * the result calls answer only after that. BackendServer.call runs every call here under the
 * store's lock, so the handlers change the lists without locking of their own.
 */
package com.torreto.lexue.student.server;

// Stand-in for the app's own data service, homework part (base URL dataservice_homework): the
// bookshelf, homework and parents' quizzes (answers stored one by one, graded at the final
// submit) and favourite questions. Every answer is computed from the in-memory Store and the
// request.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.torreto.lexue.student.server.Views.obj;

final class HomeworkService {

    private final Store store;

    HomeworkService(Store store) {
        this.store = store;
    }

    /**
     * Returns rather than throws, so callers write throw fail(...); every such failure carries
     * Req.FAILED.
     */
    private static Req.Fail fail(String message) {
        return new Req.Fail(Req.FAILED, message);
    }

    /**
     * An unknown name fails with 404; the JSON value returned becomes the envelope's value, and
     * null is returned by the calls that only change state.
     */
    JsonElement call(String name, Req r) {
        switch (name) {
            case "getBooks": return books(r.me());
            case "gethomeworklist": return homeworkList(r);
            case "homeworkdetail": return homeworkDetail(r);
            // The per-question calls name the work by homeworkId or examId, while the submit and
            // result calls read it from id.
            case "submitworkone": return answer(r, homeworkWork(r.me(), r.num("homeworkId")));
            case "submithomefinish": return submit(homeworkWork(r.me(), r.num("id")));
            case "gethomeworkresult": return homeworkResult(r);
            case "addfav": return addFavorite(r);
            case "removefav": return removeFavorite(r);
            case "getfavoritemathpoints": return favoritePoints(r);
            case "getfavoritemathques": return favoriteQuestions(r);
            case "getexamlist": return examList(r);
            case "getexamdetail": return examDetail(r);
            case "submitexamone": return answer(r, examWork(r.me(), r.num("examId")));
            case "submitexam": return submit(examWork(r.me(), r.num("id")));
            case "getexamresult": return result(examWork(r.me(), r.num("id")));
            default: throw new Req.Fail(404, "未知接口：" + name);
        }
    }

    /** One shelf entry per book of each class the student has joined, with the homework not yet finished. */
    private JsonElement books(Store.Student s) {
        JsonArray entries = new JsonArray();
        for (Store.Membership m : store.memberships) {
            // Only this student's memberships whose status is 1 count; any other status leaves
            // that class's books off the shelf.
            if (m.studentId != s.id || m.status != 1) continue;
            Store.SchoolClass c = store.schoolClass(m.classId);
            for (Store.BookRef ref : c.books) {
                Store.Book b = store.book(ref.id, ref.index);
                int unfinished = 0;
                for (Store.Homework h : store.homework) {
                    // Counts homework of the same class and the same book id and index that the
                    // student has not finished, so each edition of a book gets its own count.
                    if (h.classId == c.id && h.bookId == b.id && h.bookIndex == b.index && !store.homeworkFinished(s.id, h.id)) unfinished++;
                }
                JsonObject clas = obj("id", c.id, "name", c.name);
                // The class appears under both keys; the second is a separate copy, so the two
                // keys do not share one tree node.
                entries.add(obj("clas", clas, "class", clas.deepCopy(),
                        "book", obj("id", b.id, "index", b.index, "name", b.name, "subject", b.subject, "cover", StaticFiles.cover(b)),
                        "unfinish", unfinished));
            }
        }
        return obj("homeworks", entries);
    }

    private JsonObject homeworkHead(Store.Student s, Store.Homework h) {
        // The teacher is found through the homework's class, and questionTotal is the length of
        // its question list.
        return obj("id", h.id, "name", h.name, "level", h.level, "subject", h.subject, "type", h.type,
                "questionTotal", h.questions.size(), "isFinish", store.homeworkFinished(s.id, h.id), "date", h.date,
                "time", h.time, "teacher", Views.teacher(store.teacher(store.schoolClass(h.classId).teacherId)));
    }

    /** The student's homework of one class and book (-1 matches any), newest first, paged. */
    private JsonElement homeworkList(Req r) {
        Store.Student s = r.me();
        // A missing filter reads as -1 and matches anything; for example classId=1 alone lists
        // class 1's homework across all books.
        int classId = r.num("classId", -1), bookId = r.num("bookId", -1), bookIndex = r.num("bookIndex", -1);
        List<Store.Homework> list = new ArrayList<>();
        for (Store.Homework h : store.homework) {
            // Membership is checked even when classId is given, so naming a class the student is
            // not in yields an empty list.
            if (store.isMember(s.id, h.classId) && (classId == -1 || h.classId == classId)
                    && (bookId == -1 || h.bookId == bookId) && (bookIndex == -1 || h.bookIndex == bookIndex)) list.add(h);
        }
        // reversed() turns the whole comparator around: newest date first, and for the same date
        // the higher id first, so ids 5 and 3 come as 5, 3.
        list.sort(Comparator.comparing((Store.Homework h) -> h.date).thenComparingInt(h -> h.id).reversed());
        JsonArray a = new JsonArray();
        // Paging defaults to skip 0 and size 20.
        for (Store.Homework h : Views.page(list, r.num("skip", 0), r.num("size", 20))) a.add(homeworkHead(s, h));
        return a;
    }

    /** The student's work on a homework of one of his classes; the clock starts when it is first opened. */
    private Store.Work homeworkWork(Store.Student s, int homeworkId) {
        Store.Homework h = store.homework(homeworkId);
        // A missing homework and one of a class the student is not in fail with the same message.
        if (h == null || !store.isMember(s.id, h.classId)) throw fail("作业不存在");
        return store.homeworkWork(s.id, h.id, true);
    }

    private Store.Work examWork(Store.Student s, int examId) {
        Store.Exam e = store.exam(examId);
        // A quiz can be reached only by the student it is addressed to.
        if (e == null || e.studentId != s.id) throw fail("微测不存在");
        return store.examWork(s.id, e.id, true);
    }

    private static void start(Store.Work w) {
        // Sets startedAt once, only while it is 0 and the work is unfinished, so reopening never
        // resets the clock.
        if (w.startedAt == 0 && !w.finished) w.startedAt = System.currentTimeMillis();
    }

    private boolean isFavorite(Store.Student s, int questionId) {
        for (Store.Favorite f : store.favorites) if (f.studentId == s.id && f.questionId == questionId) return true;
        return false;
    }

    private JsonElement homeworkDetail(Req r) {
        Store.Student s = r.me();
        Store.Work w = homeworkWork(s, r.num("id"));
        start(w);
        Store.Homework h = store.homework(w.homeworkId);
        JsonObject o = homeworkHead(s, h);
        JsonArray qs = new JsonArray();
        for (int id : h.questions) qs.add(Views.question(store, store.question(id), isFavorite(s, id)));
        o.add("questions", qs);
        return o;
    }

    /** Stores (or replaces) the answer to one question of unfinished work. */
    private JsonElement answer(Req r, Store.Work w) {
        int questionId = r.num("questionId");
        boolean own = false;
        // The question must belong to this work; this is checked before the finished test, so a
        // foreign question fails with "题目不存在" even on finished work.
        for (Store.Question q : store.questionsOf(w)) own |= q.id == questionId;
        if (!own) throw fail("题目不存在");
        if (w.finished) throw fail("已经提交过了，不能再修改答案");
        // Answering also starts the clock when the detail was never opened.
        start(w);
        // A second answer to the same question replaces the first.
        w.answers.put(questionId, r.str("answer"));
        return null;
    }

    private JsonElement submit(Store.Work w) {
        if (w.finished) throw fail("已经提交过了");
        // The finished check keeps a work from being finished and graded twice; store.finish's
        // result is passed to the grading view.
        return Views.grade(store, w, store.finish(w));
    }

    private JsonElement result(Store.Work w) {
        // Work with a nonzero examId is a quiz, which picks the message.
        if (!w.finished) throw fail(w.examId != 0 ? "微测还未完成" : "作业还未完成");
        return Views.result(store, w);
    }

    /** A finished homework's result; the caller may ask for his own only. */
    private JsonElement homeworkResult(Req r) {
        Store.Student s = r.me();
        // studentId defaults to the caller's own id, so leaving it out passes; any other id fails.
        if (s.id != r.num("studentId", s.id)) throw fail("只能查看自己的作业结果");
        Store.Work w = homeworkWork(s, r.num("homeworkId"));
        return result(w);
    }

    // ---- quizzes ----

    private JsonElement examList(Req r) {
        Store.Student s = r.me();
        List<Store.Exam> list = new ArrayList<>();
        for (Store.Exam e : store.exams) if (e.studentId == s.id) list.add(e);
        list.sort(Comparator.comparing((Store.Exam e) -> e.date).thenComparingInt(e -> e.id).reversed());
        JsonArray a = new JsonArray();
        for (Store.Exam e : Views.page(list, r.num("skip", 0), r.num("size", 20))) {
            a.add(obj("id", e.id, "name", e.name, "level", e.level, "subject", e.subject,
                    "questionTotal", e.questions.size(), "isFinish", store.examFinished(s.id, e.id), "date", e.date,
                    "parent", Views.parent(store.parent(e.parentId))));
        }
        return a;
    }

    private JsonElement examDetail(Req r) {
        Store.Student s = r.me();
        Store.Work w = examWork(s, r.num("id"));
        start(w);
        Store.Exam e = store.exam(w.examId);
        int answered = 0;
        // Counts answers that are not blank after trimming; a stored "  " does not count as
        // answered.
        for (String a : w.answers.values()) if (!a.trim().isEmpty()) answered++;
        JsonArray qs = new JsonArray();
        // Quiz questions pass null for the favourite flag, where homework detail passes a boolean.
        for (int id : e.questions) qs.add(Views.question(store, store.question(id), null));
        return obj("id", e.id, "name", e.name, "level", e.level, "subject", e.subject,
                "questionTotal", e.questions.size(), "date", e.date, "questionFinish", answered,
                "parent", Views.parent(store.parent(e.parentId)), "questions", qs);
    }

    // ---- favourites ----

    private JsonElement addFavorite(Req r) {
        Store.Student s = r.me();
        Store.Question q = store.question(r.num("id"));
        if (q == null) throw fail("题目不存在");
        // A repeated favourite gets its own code, Req.ALREADY_FAVORITE, instead of Req.FAILED.
        if (isFavorite(s, q.id)) throw new Req.Fail(Req.ALREADY_FAVORITE, "已经收藏过该题目了");
        Store.Favorite f = new Store.Favorite();
        // The new id comes from Store.nextId over the existing favourites' ids.
        f.id = Store.nextId(store.favorites, x -> x.id);
        f.studentId = s.id;
        f.questionId = q.id;
        f.date = Store.now();
        store.favorites.add(f);
        return null;
    }

    private JsonElement removeFavorite(Req r) {
        Store.Student s = r.me();
        int id = r.num("id");
        // Removal goes by the favourite's id, not the question's, and only among the caller's own
        // favourites; nothing removed means failure.
        if (!store.favorites.removeIf(f -> f.id == id && f.studentId == s.id)) throw fail("该收藏不存在");
        return null;
    }

    private Set<Integer> favoritePointIds(Store.Student s) {
        Set<Integer> ids = new HashSet<>();
        // Several favourites on questions of one point add that point once.
        for (Store.Favorite f : store.favorites) if (f.studentId == s.id) ids.add(store.question(f.questionId).pointId);
        return ids;
    }

    private static JsonArray points(List<Store.Point> points, Set<Integer> keep) {
        JsonArray a = new JsonArray();
        for (Store.Point p : points) if (keep.contains(p.id)) a.add(obj("id", p.id, "name", p.name));
        return a;
    }

    /** The chapters, subchapters and points of the book's tree that hold the caller's favourites. */
    private JsonElement favoritePoints(Req r) {
        Set<Integer> keep = favoritePointIds(r.me());
        int bookId = r.num("bookId", -1), bookIndex = r.num("bookIndex", -1);
        JsonArray chapters = new JsonArray();
        for (Store.Chapter c : store.chapters) {
            // A chapter is skipped only when a given book id or index differs; -1 leaves that
            // filter off.
            if ((bookId != -1 && c.bookId != bookId) || (bookIndex != -1 && c.bookIndex != bookIndex)) continue;
            JsonArray subs = new JsonArray();
            for (Store.SubChapter sc : c.subchapters) {
                JsonArray ps = points(sc.points, keep);
                // Subchapters with no kept point are left out.
                if (ps.size() > 0) subs.add(obj("id", sc.id, "name", sc.name, "points", ps));
            }
            JsonArray ps = points(c.points, keep);
            // A chapter is listed only when it holds a kept point directly or through a
            // subchapter.
            if (subs.size() > 0 || ps.size() > 0) chapters.add(obj("id", c.id, "name", c.name, "subchapters", subs, "points", ps));
        }
        return chapters;
    }

    /** The caller's favourites under a tree node, newest first, paged. */
    private JsonElement favoriteQuestions(Req r) {
        Store.Student s = r.me();
        // The favourites kept are those whose question's point is in the set that
        // store.pointsUnder gives for the requested node.
        Set<Integer> under = store.pointsUnder(r.num("pointId"));
        List<Store.Favorite> list = new ArrayList<>();
        for (Store.Favorite f : store.favorites) {
            if (f.studentId == s.id && under.contains(store.question(f.questionId).pointId)) list.add(f);
        }
        list.sort(Comparator.comparing((Store.Favorite f) -> f.date).thenComparingInt(f -> f.id).reversed());
        JsonArray a = new JsonArray();
        for (Store.Favorite f : Views.page(list, r.num("skip", 0), r.num("size", 20))) {
            Store.Question q = store.question(f.questionId);
            JsonObject question = Views.question(store, q, null);
            // The two counts for the question are copied onto its object as rightTimes and
            // wrongTimes.
            int[] rw = store.rightWrong(q.id);
            question.addProperty("rightTimes", rw[0]);
            question.addProperty("wrongTimes", rw[1]);
            a.add(obj("id", f.id, "date", f.date, "question", question));
        }
        return a;
    }
}
