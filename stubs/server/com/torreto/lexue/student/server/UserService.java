/*
 * Answers the user endpoints by name through call, where each handler reads the request through
 * Req and reads or changes the shared in-memory Store, so changes such as tickets, captchas,
 * memberships, parent links and read marks are seen by later calls. Failures are thrown as
 * Req.Fail, carrying Req.FAILED and a message, or code 404 for an unknown name. Registration,
 * password reset and phone binding need a code from sendcaptcha first, and useCaptcha removes that
 * code once it matches. The inbox is not stored whole: inbox rebuilds it on each call from stored
 * messages, homework, quizzes and parent link requests, giving the built messages ids offset into
 * fixed ranges. It sorts them by date then id, latest first, and getmessages pages that list while
 * setmessagereaded only marks ids found in it.
 */
package com.torreto.lexue.student.server;

// Stand-in for the app's own data service, user part (base URL dataservice_user): accounts and
// captchas, the class and parent links, and the message centre. Every answer is computed from
// the in-memory Store and the request.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.torreto.lexue.student.server.Views.obj;

final class UserService {

    private static final long CAPTCHA_LIFE_MS = 10 * 60 * 1000;
    private static final int SENDER_SYSTEM = 0, SENDER_TEACHER = 1, SENDER_PARENT = 2;
    /** Messages made from the state get ids in their own ranges, apart from stored ones. */
    private static final int LINK_MESSAGE = 1_500_000, HOMEWORK_MESSAGE = 2_000_000, EXAM_MESSAGE = 2_500_000;

    private final Store store;

    UserService(Store store) {
        this.store = store;
    }

    private static Req.Fail fail(String message) {
        return new Req.Fail(Req.FAILED, message);
    }

    JsonElement call(String name, Req r) {
        switch (name) {
            case "login": return login(r);
            case "sendcaptcha": return sendCaptcha(r);
            case "regist": return regist(r);
            case "resetpassword": return resetPassword(r);
            case "improveinfo": return improveInfo(r);
            case "changepassword": return changePassword(r);
            case "bindphone": return bindPhone(r);
            case "logout": r.me(); store.tickets.remove(r.str("ticket")); return null;
            case "getcities": return cities(r);
            case "getdistricts": return districts(r);
            case "getschools": return schools(r);
            case "getclasses": return classes(r);
            case "getclasscard": return classCard(r);
            case "getuserclasses": return userClasses(r.me());
            case "joinclass": return joinClass(r);
            case "quitclass": return quitClass(r);
            case "getuserparents": return userParents(r.me());
            case "getparentinfo": return parentInfo(r);
            case "bindparent": return bindParent(r);
            case "unbind": return unbind(r);
            case "agree": return settle(r, 1);
            case "refuse": return settle(r, 2);
            case "getmessages": return messages(r);
            case "setmessagereaded": return setRead(r);
            case "setavatar": return setAvatar(r);
            default: throw new Req.Fail(404, "未知接口：" + name);
        }
    }

    // ---- accounts ----

    private JsonElement login(Req r) {
        String name = r.need("name", "请输入用户名");
        String password = r.need("password", "请输入密码");
        if (!r.str("type").isEmpty() && !"2".equals(r.str("type"))) throw fail("该账号不是学生账号");
        Store.Student s = store.studentByLogin(name);
        if (s == null || !s.password.equalsIgnoreCase(password)) throw fail("用户名或密码错误");
        if (!r.str("pushDeviceId").isEmpty()) s.pushDeviceId = r.str("pushDeviceId");
        JsonArray classes = new JsonArray();
        for (Store.Membership m : store.memberships) {
            if (m.studentId == s.id) classes.add(Views.schoolClass(store, store.schoolClass(m.classId), m.status));
        }
        return obj("id", s.id, "qrcode", StaticFiles.studentQr(s), "phone", s.phone, "score", s.score,
                "ticket", store.ticketOf(s), "avatar", StaticFiles.studentAvatar(s), "number", s.number,
                "classes", classes, "realName", s.realName.isEmpty() ? null : s.realName,
                "gender", s.gender == 0 ? null : s.gender);
    }

    private static String phone(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        return phone;
    }

    /** Makes a code for the phone and prints it, as an SMS gateway would send it. */
    private JsonElement sendCaptcha(Req r) {
        String phone = phone(r);
        Store.Captcha c = new Store.Captcha();
        c.code = Store.randomDigits(6);
        c.expires = System.currentTimeMillis() + CAPTCHA_LIFE_MS;
        store.captchas.put(phone, c);
        System.out.println("[sms] " + phone + " captcha " + c.code);
        return null;
    }

    /** Checks the code sent to the phone; a right code is used up. */
    private void useCaptcha(String phone, Req r) {
        String code = r.need("captcha", "请输入验证码");
        Store.Captcha c = store.captchas.get(phone);
        if (c == null || System.currentTimeMillis() > c.expires) throw fail("验证码已失效，请重新获取");
        if (!c.code.equals(code)) throw fail("验证码错误");
        store.captchas.remove(phone);
    }

    private JsonElement regist(Req r) {
        String phone = phone(r);
        String password = r.need("password", "请输入密码");
        if (store.studentByPhone(phone) != null) throw fail("该手机号已注册");
        useCaptcha(phone, r);
        Store.Student s = new Store.Student();
        s.id = Store.nextId(store.students, x -> x.id);
        long number = 10000000;
        for (Store.Student o : store.students) number = Math.max(number, Long.parseLong(o.number));
        s.number = String.valueOf(number + 1);
        s.phone = phone;
        s.password = password.toLowerCase();
        store.students.add(s);
        return obj("id", s.id, "ticket", store.ticketOf(s), "number", s.number, "qrcode", StaticFiles.studentQr(s));
    }

    private JsonElement resetPassword(Req r) {
        String phone = phone(r);
        String password = r.need("password", "请输入新密码");
        Store.Student s = store.studentByPhone(phone);
        if (s == null) throw fail("该手机号未注册");
        useCaptcha(phone, r);
        s.password = password.toLowerCase();
        return null;
    }

    private JsonElement improveInfo(Req r) {
        Store.Student s = r.me();
        String realName = r.need("realName", "请输入真实姓名");
        int gender = r.num("gender");
        if (gender != 1 && gender != 2) throw fail("请选择性别");
        s.realName = realName;
        s.gender = gender;
        return null;
    }

    private JsonElement changePassword(Req r) {
        Store.Student s = r.me();
        if (!s.password.equalsIgnoreCase(r.str("oldPassword").trim())) throw fail("原密码错误");
        s.password = r.need("newPassword", "请输入新密码").toLowerCase();
        return null;
    }

    private JsonElement bindPhone(Req r) {
        Store.Student s = r.me();
        String phone = phone(r);
        if (phone.equals(s.phone)) throw fail("新手机号与当前手机号相同");
        if (store.studentByPhone(phone) != null) throw fail("该手机号已被其他账号使用");
        useCaptcha(phone, r);
        s.phone = phone;
        return null;
    }

    private JsonElement setAvatar(Req r) {
        Store.Student s = r.me();
        String name = r.need("avatar", "请先上传头像");
        Store.Upload u = store.uploads.get(name);
        if (u == null || u.studentId != s.id) throw fail("头像图片不存在");
        s.upload = name;
        return new JsonPrimitive(StaticFiles.upload(name));
    }

    // ---- places and classes ----

    private JsonElement cities(Req r) {
        r.me();
        JsonArray a = new JsonArray();
        for (Store.City c : store.cities) {
            a.add(obj("id", c.id, "name", c.name, "pinYinName", c.pinYinName, "pinyinFull", c.pinyinFull,
                    "isTop", c.top, "top", c.top));
        }
        return a;
    }

    private JsonElement districts(Req r) {
        r.me();
        int city = r.num("id");
        if (store.city(city) == null) throw fail("城市不存在");
        JsonArray a = new JsonArray();
        for (Store.District d : store.districts) if (d.cityId == city) a.add(obj("id", d.id, "name", d.name));
        return a;
    }

    private JsonElement schools(Req r) {
        r.me();
        int district = r.num("id");
        if (store.district(district) == null) throw fail("区县不存在");
        JsonArray a = new JsonArray();
        for (Store.School s : store.schools) {
            if (s.districtId == district) {
                a.add(obj("id", s.id, "name", s.name, "pinyinShort", s.pinyinShort, "pinyinFull", s.pinyinFull));
            }
        }
        return a;
    }

    private JsonElement classes(Req r) {
        r.me();
        int school = r.num("id");
        if (store.school(school) == null) throw fail("学校不存在");
        JsonArray a = new JsonArray();
        for (Store.SchoolClass c : store.classes) if (c.schoolId == school) a.add(Views.schoolClass(store, c, null));
        return a;
    }

    private JsonElement classCard(Req r) {
        r.me();
        Store.SchoolClass c = store.classByNumber(r.need("number", "请输入班级号"));
        if (c == null) throw fail("班级号无效。");
        return Views.schoolClass(store, c, null);
    }

    private JsonElement userClasses(Store.Student s) {
        JsonArray a = new JsonArray();
        for (Store.Membership m : store.memberships) {
            if (m.studentId == s.id) a.add(Views.schoolClass(store, store.schoolClass(m.classId), m.status));
        }
        return a;
    }

    /** Records the caller's application to the class (status 0, for the teacher to accept). */
    private JsonElement joinClass(Req r) {
        Store.Student s = r.me();
        Store.SchoolClass c = store.schoolClass(r.num("id"));
        if (c == null) throw fail("班级不存在");
        Store.Membership m = store.membership(s.id, c.id);
        if (m != null) throw fail(m.status == 1 ? "您已加入该班级" : "您已申请加入该班级，请等待老师审核");
        m = new Store.Membership();
        m.studentId = s.id;
        m.classId = c.id;
        m.status = 0;
        m.type = r.num("type", 0);
        m.date = Store.now();
        store.memberships.add(m);
        return null;
    }

    private JsonElement quitClass(Req r) {
        Store.Student s = r.me();
        Store.Membership m = store.membership(s.id, r.num("id"));
        if (m == null) throw fail("您不在该班级中");
        store.memberships.remove(m);
        return null;
    }

    // ---- parents ----

    /** The caller's link with the parent that counts: bound, or asked for by the caller. */
    private Store.Link activeLink(Store.Student s, int parentId) {
        for (Store.Link l : store.links) {
            if (l.studentId == s.id && l.parentId == parentId && (l.status == 1 || (l.status == 0 && !l.fromParent))) return l;
        }
        return null;
    }

    private JsonElement userParents(Store.Student s) {
        JsonArray a = new JsonArray();
        for (Store.Link l : store.links) {
            if (l.studentId != s.id || activeLink(s, l.parentId) != l) continue;
            Store.Parent p = store.parent(l.parentId);
            JsonObject o = Views.parent(p);
            o.addProperty("number", p.number);
            o.addProperty("status", l.status);
            o.addProperty("call", l.call);
            a.add(o);
        }
        return a;
    }

    private JsonElement parentInfo(Req r) {
        r.me();
        Store.Parent p = store.parentByNumber(r.need("number", "请输入家长乐学号"));
        if (p == null) throw fail("家长乐学号无效");
        JsonObject o = Views.parent(p);
        o.addProperty("number", p.number);
        o.addProperty("qrcode", StaticFiles.parentQr(p));
        return o;
    }

    /** Records the caller's request to be linked with the parent under the chosen call name. */
    private JsonElement bindParent(Req r) {
        Store.Student s = r.me();
        Store.Parent p = store.parent(r.num("id"));
        if (p == null) throw fail("家长不存在");
        String call = r.need("call", "请输入一个称呼");
        for (Store.Link l : store.links) {
            if (l.studentId != s.id || l.parentId != p.id) continue;
            if (l.status == 1) throw fail("您已绑定该家长");
            if (l.status == 0) throw fail(l.fromParent ? "该家长已向您发出绑定申请，请到消息中心处理" : "您已申请绑定该家长，请等待家长确认");
        }
        Store.Link l = new Store.Link();
        l.id = Store.nextId(store.links, x -> x.id);
        l.studentId = s.id;
        l.parentId = p.id;
        l.call = call;
        l.status = 0;
        l.date = Store.now();
        store.links.add(l);
        return null;
    }

    private JsonElement unbind(Req r) {
        Store.Link l = activeLink(r.me(), r.num("id"));
        if (l == null) throw fail("您未绑定该家长");
        l.status = 3;
        return null;
    }

    /** Agrees to (1) or refuses (2) a parent's pending link request. */
    private JsonElement settle(Req r, int status) {
        Store.Student s = r.me();
        Store.Link l = store.link(r.num("id"));
        if (l == null || l.studentId != s.id || !l.fromParent) throw fail("绑定请求不存在");
        if (l.status != 0) throw fail("该请求已处理");
        l.status = status;
        return null;
    }

    // ---- messages ----

    private static final class Msg {
        final int id;
        final String date;
        final JsonObject json;

        Msg(int id, String date, JsonObject json) {
            this.id = id;
            this.date = date;
            this.json = json;
        }
    }

    private static JsonObject sender(int id, String realName, int gender, String avatar, int type) {
        return obj("id", id, "realName", realName, "gender", gender, "avatar", avatar, "type", type);
    }

    private Msg msg(Store.Student s, int id, int type, String title, String content, String date,
                    Integer typeId, Integer typeStatus, JsonObject sender) {
        return new Msg(id, date, obj("id", id, "title", title, "content", content, "type", type,
                "isReaded", s.readMessages.contains(id) ? 1 : 0, "date", date, "typeId", typeId,
                "typeStatus", typeStatus, "sender", sender));
    }

    private static String subject(int subject) {
        return subject == 1 ? "数学" : subject == 2 ? "语文" : "英语";
    }

    /** The student's inbox: stored messages, and one per homework, quiz and parent's link request. */
    private List<Msg> inbox(Store.Student s) {
        List<Msg> list = new ArrayList<>();
        for (Store.Message m : store.messages) {
            if (m.studentId != s.id) continue;
            Store.Teacher t = m.teacherId == 0 ? null : store.teacher(m.teacherId);
            JsonObject sender = t == null ? sender(0, "系统消息", 0, null, SENDER_SYSTEM)
                    : sender(t.id, t.realName, t.gender, StaticFiles.teacherAvatar(t), SENDER_TEACHER);
            list.add(msg(s, m.id, m.type, m.title, m.content, m.date, null, null, sender));
        }
        for (Store.Homework h : store.homework) {
            if (!store.isMember(s.id, h.classId)) continue;
            Store.Teacher t = store.teacher(store.schoolClass(h.classId).teacherId);
            list.add(msg(s, HOMEWORK_MESSAGE + h.id, 200, "新作业：" + h.name,
                    t.realName + "老师布置了" + subject(h.subject) + "作业《" + h.name + "》，共" + h.questions.size() + "题。",
                    h.date, h.id, store.homeworkFinished(s.id, h.id) ? 1 : 0,
                    sender(t.id, t.realName, t.gender, StaticFiles.teacherAvatar(t), SENDER_TEACHER)));
        }
        for (Store.Exam e : store.exams) {
            if (e.studentId != s.id) continue;
            Store.Parent p = store.parent(e.parentId);
            list.add(msg(s, EXAM_MESSAGE + e.id, 250, "新微测：" + e.name,
                    p.realName + "给你布置了微测《" + e.name + "》，共" + e.questions.size() + "题。",
                    e.date, e.id, store.examFinished(s.id, e.id) ? 1 : 0,
                    sender(p.id, p.realName, p.gender, StaticFiles.parentAvatar(p), SENDER_PARENT)));
        }
        for (Store.Link l : store.links) {
            if (l.studentId != s.id || !l.fromParent) continue;
            Store.Parent p = store.parent(l.parentId);
            String state = l.status == 0 ? "请确认。" : l.status == 2 ? "您已拒绝。" : "您已同意。";
            list.add(msg(s, LINK_MESSAGE + l.id, 150, "家长" + p.realName + "申请绑定",
                    "家长" + p.realName + "（乐学号" + p.number + "）申请以“" + l.call + "”的身份与您绑定，" + state,
                    l.date, l.id, l.status, sender(p.id, p.realName, p.gender, StaticFiles.parentAvatar(p), SENDER_PARENT)));
        }
        list.sort(Comparator.comparing((Msg m) -> m.date).thenComparingInt(m -> m.id).reversed());
        return list;
    }

    private JsonElement messages(Req r) {
        Store.Student s = r.me();
        JsonArray a = new JsonArray();
        for (Msg m : Views.page(inbox(s), r.num("skip", 0), r.num("size", 20))) a.add(m.json);
        return a;
    }

    private JsonElement setRead(Req r) {
        Store.Student s = r.me();
        int id = r.num("id");
        for (Msg m : inbox(s)) {
            if (m.id == id) {
                s.readMessages.add(id);
                return null;
            }
        }
        throw fail("消息不存在");
    }
}
