package com.torreto.lexue.student.server;

// Stand-in for the app's own data service, system part (base URL dataservice_system: version,
// announcements, feedback) and resource part (dataservice_resource: picture upload). Every
// answer is computed from the in-memory Store and the request.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static com.torreto.lexue.student.server.Views.obj;

final class SystemService {

    private final Store store;

    SystemService(Store store) {
        this.store = store;
    }

    private static Req.Fail fail(String message) {
        return new Req.Fail(Req.FAILED, message);
    }

    JsonElement call(String name, Req r) {
        switch (name) {
            case "checkupdate": {
                Store.Version v = store.version;
                return obj("version", v.version, "limited", v.limited, "content", v.content, "date", v.date,
                        "url", StaticFiles.absolute(v.url));
            }
            case "notice": return notices(r.str("lastDate").trim());
            case "feedback": {
                Store.Feedback f = new Store.Feedback();
                f.studentId = r.me().id;
                f.content = r.need("content", "请输入反馈内容");
                f.date = Store.now();
                store.feedback.add(f);
                return null;
            }
            default: throw new Req.Fail(404, "未知接口：" + name);
        }
    }

    /** The announcements dated after lastDate ("" for all), oldest first. */
    private JsonElement notices(String lastDate) {
        List<Store.Notice> list = new ArrayList<>();
        for (Store.Notice n : store.notices) if (n.date.compareTo(lastDate) > 0) list.add(n);
        list.sort(Comparator.comparing(n -> n.date));
        JsonArray a = new JsonArray();
        for (Store.Notice n : list) {
            a.add(obj("id", n.id, "content", n.content, "url", StaticFiles.absolute(n.url),
                    "level", n.level, "date", n.date));
        }
        return a;
    }

    /** Resource service: stores a Base64 picture for the caller and answers its name. */
    JsonElement resource(String name, Req r) {
        if (!"uploadavatar".equals(name)) throw new Req.Fail(404, "未知接口：" + name);
        Store.Student s = r.me();
        String text = r.need("image", "请选择图片");
        int comma = text.indexOf("base64,");
        if (comma >= 0) text = text.substring(comma + 7);
        // A "+" sent unencoded arrives as a space; line breaks are Base64 wrapping.
        text = text.replace(' ', '+').replaceAll("\\s", "");
        byte[] data;
        try {
            data = text.indexOf('-') >= 0 || text.indexOf('_') >= 0 ? Base64.getUrlDecoder().decode(text) : Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw fail("图片数据错误");
        }
        String type = StaticFiles.pictureType(data);
        if (type == null) throw fail("图片格式不支持");
        Store.Upload u = new Store.Upload();
        u.studentId = s.id;
        u.contentType = type;
        u.data = data;
        String file = "avatar-" + s.id + "-" + (store.uploads.size() + 1) + "." + type.substring(6);
        store.uploads.put(file, u);
        return new JsonPrimitive(file);
    }
}
