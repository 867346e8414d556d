package com.torreto.lexue.student.server;

// Stand-in for the app's own data service (its storage side): the in-memory state of the
// replacement backend, loaded from seed.json at start, with the lookups and the grading the
// services share. Fields are public so that tests can read state and change it (for example
// the version that checkupdate answers).

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Store {

    public static class Version { public String version, limited, content, date, url; }
    public static class Notice { public int id, level; public String content, url, date; }
    public static class City { public int id; public String name, pinYinName, pinyinFull; public boolean top; }
    public static class District { public int id, cityId; public String name; }
    public static class School { public int id, districtId; public String name, pinyinShort, pinyinFull; }
    public static class Teacher { public int id, gender; public String realName, color; }
    public static class BookRef { public int id, index; }
    public static class Book { public int id, index, subject; public String name, color; }
    public static class SchoolClass {
        public int id, schoolId, teacherId; public String number, name, color;
        public List<BookRef> books = new ArrayList<>();
    }
    public static class Student {
        public int id, gender, score;
        public String phone, number, password, realName = "", avatarColor, upload, pushDeviceId;
        public Set<Integer> readMessages = new HashSet<>();
        public Map<Integer, Integer> ability = new HashMap<>();
    }
    public static class Parent { public int id, gender; public String number, realName, color; }
    /** A student's place in a class: status 0 applied, 1 joined. */
    public static class Membership { public int studentId, classId, status, type; public String date; }
    /** A student-parent link: status 0 pending, 1 bound, 2 refused, 3 ended. */
    public static class Link {
        public int id, studentId, parentId, status; public String call, date; public boolean fromParent;
    }
    public static class Point { public int id; public String name; }
    public static class SubChapter { public int id; public String name; public List<Point> points = new ArrayList<>(); }
    public static class Chapter {
        public int id, bookId, bookIndex; public String name;
        public List<SubChapter> subchapters = new ArrayList<>();
        public List<Point> points = new ArrayList<>();
    }
    public static class Question {
        public int id, type, level, optionCount, pointId; public String content, answer;
        public List<String> options = new ArrayList<>();
    }
    public static class Homework {
        public int id, classId, bookId, bookIndex, subject, type, level, time; public String name, date;
        public List<Integer> questions = new ArrayList<>();
    }
    public static class Exam {
        public int id, parentId, studentId, subject, level; public String name, date;
        public List<Integer> questions = new ArrayList<>();
    }
    /** A student's work on one homework (homeworkId) or quiz (examId): answers, then the grade. */
    public static class Work {
        public int studentId, homeworkId, examId, time;
        public Map<Integer, String> answers = new LinkedHashMap<>();
        public Map<Integer, Boolean> graded = new LinkedHashMap<>();
        public long startedAt; public boolean finished; public String finishedAt;
    }
    public static class Favorite { public int id, studentId, questionId; public String date; }
    public static class Message {
        public int id, studentId, type, teacherId; public String title, content, date; public boolean read;
    }
    public static class Feedback { public int studentId; public String content, date; }
    public static class Captcha { public String code; public long expires; }
    public static class Upload { public int studentId; public String contentType; public byte[] data; }

    public Version version;
    public List<Notice> notices = new ArrayList<>();
    public List<City> cities = new ArrayList<>();
    public List<District> districts = new ArrayList<>();
    public List<School> schools = new ArrayList<>();
    public List<Teacher> teachers = new ArrayList<>();
    public List<Book> books = new ArrayList<>();
    public List<SchoolClass> classes = new ArrayList<>();
    public List<Student> students = new ArrayList<>();
    public List<Parent> parents = new ArrayList<>();
    public List<Membership> memberships = new ArrayList<>();
    public List<Link> links = new ArrayList<>();
    public List<Chapter> chapters = new ArrayList<>();
    public List<Question> questions = new ArrayList<>();
    public List<Homework> homework = new ArrayList<>();
    public List<Exam> exams = new ArrayList<>();
    public List<Work> works = new ArrayList<>();
    public List<Favorite> favorites = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Feedback> feedback = new ArrayList<>();
    /** Ticket to student id. */
    public Map<String, Integer> tickets = new HashMap<>();
    /** Phone to the last captcha sent to it. */
    public Map<String, Captcha> captchas = new HashMap<>();
    /** Upload name to picture. */
    public Map<String, Upload> uploads = new HashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int ABILITY_START = 60, ABILITY_STEP = 5;

    /** Loads the seed: the class-path resource /seed.json, else stubs/server/seed.json from the project directory. */
    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            Reader reader;
            if (in != null) {
                reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            } else {
                File f = new File("stubs/server/seed.json");
                reader = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8);
            }
            Store s = new Gson().fromJson(reader, Store.class);
            s.afterLoad();
            return s;
        } catch (java.io.IOException e) {
            throw new IllegalStateException("seed.json can't be read", e);
        }
    }

    /** Seeded messages marked read go into their student's read set; seeded finished work is graded. */
    private void afterLoad() {
        for (Message m : messages) if (m.read) student(m.studentId).readMessages.add(m.id);
        for (Work w : works) {
            if (w.finished) {
                w.graded = grade(questionsOf(w), w.answers);
                if (w.finishedAt == null) w.finishedAt = now();
            }
        }
    }

    static String now() { return LocalDateTime.now().format(DATE); }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    static String randomTicket() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- lookups ----

    public Student student(int id) { for (Student s : students) if (s.id == id) return s; return null; }
    public Student studentByPhone(String phone) { for (Student s : students) if (phone.equals(s.phone)) return s; return null; }
    public Student studentByLogin(String name) {
        for (Student s : students) if (name.equals(s.phone) || name.equals(s.number)) return s;
        return null;
    }
    public Student studentByTicket(String ticket) {
        Integer id = ticket == null ? null : tickets.get(ticket);
        return id == null ? null : student(id);
    }
    /** The student's live ticket, made when there is none (so a repeated login keeps the old one valid). */
    public String ticketOf(Student s) {
        for (Map.Entry<String, Integer> e : tickets.entrySet()) if (e.getValue() == s.id) return e.getKey();
        String t = randomTicket();
        tickets.put(t, s.id);
        return t;
    }
    public Parent parent(int id) { for (Parent p : parents) if (p.id == id) return p; return null; }
    public Parent parentByNumber(String number) { for (Parent p : parents) if (number.equals(p.number)) return p; return null; }
    public Teacher teacher(int id) { for (Teacher t : teachers) if (t.id == id) return t; return null; }
    public City city(int id) { for (City c : cities) if (c.id == id) return c; return null; }
    public District district(int id) { for (District d : districts) if (d.id == id) return d; return null; }
    public School school(int id) { for (School s : schools) if (s.id == id) return s; return null; }
    public SchoolClass schoolClass(int id) { for (SchoolClass c : classes) if (c.id == id) return c; return null; }
    public SchoolClass classByNumber(String number) { for (SchoolClass c : classes) if (number.equals(c.number)) return c; return null; }
    public Book book(int id, int index) { for (Book b : books) if (b.id == id && b.index == index) return b; return null; }
    public Question question(int id) { for (Question q : questions) if (q.id == id) return q; return null; }
    public Homework homework(int id) { for (Homework h : homework) if (h.id == id) return h; return null; }
    public Exam exam(int id) { for (Exam e : exams) if (e.id == id) return e; return null; }
    public Link link(int id) { for (Link l : links) if (l.id == id) return l; return null; }

    public Membership membership(int studentId, int classId) {
        for (Membership m : memberships) if (m.studentId == studentId && m.classId == classId) return m;
        return null;
    }
    public int memberCount(int classId) {
        int n = 0;
        for (Membership m : memberships) if (m.classId == classId && m.status == 1) n++;
        return n;
    }
    public boolean isMember(int studentId, int classId) {
        Membership m = membership(studentId, classId);
        return m != null && m.status == 1;
    }

    public Work homeworkWork(int studentId, int homeworkId, boolean create) {
        for (Work w : works) if (w.studentId == studentId && w.homeworkId == homeworkId) return w;
        if (!create) return null;
        Work w = new Work();
        w.studentId = studentId;
        w.homeworkId = homeworkId;
        works.add(w);
        return w;
    }
    public Work examWork(int studentId, int examId, boolean create) {
        for (Work w : works) if (w.studentId == studentId && w.examId == examId) return w;
        if (!create) return null;
        Work w = new Work();
        w.studentId = studentId;
        w.examId = examId;
        works.add(w);
        return w;
    }
    public boolean homeworkFinished(int studentId, int homeworkId) {
        Work w = homeworkWork(studentId, homeworkId, false);
        return w != null && w.finished;
    }
    public boolean examFinished(int studentId, int examId) {
        Work w = examWork(studentId, examId, false);
        return w != null && w.finished;
    }

    /** The questions of the homework or quiz a piece of work belongs to, in order. */
    public List<Question> questionsOf(Work w) {
        List<Integer> ids = w.homeworkId != 0 ? homework(w.homeworkId).questions : exam(w.examId).questions;
        List<Question> list = new ArrayList<>();
        for (int id : ids) list.add(question(id));
        return list;
    }

    public static <T> int nextId(List<T> list, java.util.function.ToIntFunction<T> id) {
        int max = 0;
        for (T t : list) max = Math.max(max, id.applyAsInt(t));
        return max + 1;
    }

    // ---- the knowledge-point tree ----

    /** The point ids at or under a tree node (chapter, subchapter or point). */
    public Set<Integer> pointsUnder(int nodeId) {
        Set<Integer> ids = new HashSet<>();
        for (Chapter c : chapters) {
            boolean all = c.id == nodeId;
            for (Point p : c.points) if (all || p.id == nodeId) ids.add(p.id);
            for (SubChapter s : c.subchapters) {
                for (Point p : s.points) if (all || s.id == nodeId || p.id == nodeId) ids.add(p.id);
            }
        }
        return ids;
    }

    public Point point(int id) {
        for (Chapter c : chapters) {
            for (Point p : c.points) if (p.id == id) return p;
            for (SubChapter s : c.subchapters) for (Point p : s.points) if (p.id == id) return p;
        }
        return null;
    }

    // ---- grading ----

    /** Grades the answers (question id to the client's encoding) against the right ones. */
    public Map<Integer, Boolean> grade(List<Question> qs, Map<Integer, String> answers) {
        Map<Integer, Boolean> graded = new LinkedHashMap<>();
        for (Question q : qs) graded.put(q.id, isRight(q, answers.get(q.id)));
        return graded;
    }

    /** Compares an answer with the right one as its type encodes it (see the client's answer encodings). */
    static boolean isRight(Question q, String answer) {
        if (answer == null) return false;
        switch (q.type) {
            case 1:  // letters chosen, order free
                return letters(answer).equals(letters(q.answer)) && !letters(answer).isEmpty();
            case 2:  // blanks, in order
            case 4:  // several true/false items, in order
                List<String> given = items(answer), right = items(q.answer);
                if (given.size() != right.size()) return false;
                for (int i = 0; i < right.size(); i++) if (!given.get(i).equalsIgnoreCase(right.get(i))) return false;
                return true;
            default: // 0 one letter, 3 "1"/"0", 5 and 6 free text
                return !answer.trim().isEmpty() && answer.trim().equalsIgnoreCase(q.answer.trim());
        }
    }

    private static Set<String> letters(String s) {
        Set<String> set = new TreeSet<>();
        for (String x : s.split(",")) if (!x.trim().isEmpty()) set.add(x.trim().toLowerCase());
        return set;
    }

    private static List<String> items(String s) {
        List<String> list = new ArrayList<>();
        for (String x : s.split(",", -1)) {
            String t = x.trim();
            list.add("null".equals(t) ? "" : t);
        }
        return list;
    }

    /** Ends a piece of work: grades it, stores the time taken and moves the student's abilities. */
    public Map<Integer, int[]> finish(Work w) {
        List<Question> qs = questionsOf(w);
        w.graded = grade(qs, w.answers);
        w.finished = true;
        w.finishedAt = now();
        w.time = w.startedAt == 0 ? 0 : (int) Math.max(0, (System.currentTimeMillis() - w.startedAt) / 1000);
        Student s = student(w.studentId);
        Map<Integer, int[]> moved = new LinkedHashMap<>();
        for (Question q : qs) {
            int[] before = moved.get(q.pointId);
            int original = before != null ? before[0] : s.ability.getOrDefault(q.pointId, ABILITY_START);
            int current = before != null ? before[1] : original;
            int updated = Math.max(0, Math.min(100, current + (w.graded.get(q.id) ? ABILITY_STEP : -ABILITY_STEP)));
            moved.put(q.pointId, new int[] {original, updated});
        }
        for (Map.Entry<Integer, int[]> e : moved.entrySet()) s.ability.put(e.getKey(), e.getValue()[1]);
        return moved;
    }

    public static int rightCount(Work w) {
        int n = 0;
        for (boolean b : w.graded.values()) if (b) n++;
        return n;
    }

    /** 1 + the number of finished works on the same homework or quiz that did better (more right, then faster). */
    public int ranking(Work w) {
        int rank = 1, right = rightCount(w);
        for (Work o : works) {
            if (o == w || !o.finished || o.homeworkId != w.homeworkId || o.examId != w.examId) continue;
            int r = rightCount(o);
            if (r > right || (r == right && o.time < w.time)) rank++;
        }
        return rank;
    }

    /** How often a question was answered right and wrong in all finished work. */
    public int[] rightWrong(int questionId) {
        int[] rw = new int[2];
        for (Work w : works) {
            Boolean b = w.finished ? w.graded.get(questionId) : null;
            if (b != null) rw[b ? 0 : 1]++;
        }
        return rw;
    }
}
