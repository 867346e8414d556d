package com.torreto.lexue.student.server;

// Stand-in for the app's own data service: one form request to an inter_* path (its fields and
// the caller the ticket names), and the failure a service answers with a code and a message.

import java.util.Map;

final class Req {

    /** A refused call: the envelope gets this result code and message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final int FAILED = 1, NOT_LOGGED_IN = 3, ALREADY_FAVORITE = 84;

    final Map<String, String> params;
    private final Store store;

    Req(Map<String, String> params, Store store) {
        this.params = params;
        this.store = store;
    }

    /** The field's text, "" when absent. */
    String str(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /** The field's trimmed text, refused when empty. */
    String need(String key, String message) {
        String v = str(key).trim();
        if (v.isEmpty()) throw new Fail(FAILED, message);
        return v;
    }

    int num(String key) {
        try {
            return Integer.parseInt(str(key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(FAILED, "参数错误：" + key);
        }
    }

    int num(String key, int fallback) {
        return str(key).trim().isEmpty() ? fallback : num(key);
    }

    /** The student whose ticket the call carries. */
    Store.Student me() {
        Store.Student s = store.studentByTicket(params.get("ticket"));
        if (s == null) throw new Fail(NOT_LOGGED_IN, "登录已失效，请重新登录");
        return s;
    }
}
