package com.torreto.lexue.student.server;

// Stand-in for the app's own file host: the files that the replacement backend's answers point
// at, made from the in-memory state when asked for: question and notice pages (HTML), book
// covers and avatars (small solid-colour PNGs), stored uploaded pictures, and the QR code images
// of students and parents (zxing core).

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class StaticFiles {

    /** A file to send back: its content type and bytes. */
    static final class File {
        final String type;
        final byte[] data;

        File(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** The text a student's QR code holds; the parent's holds its 乐学号 the same way. */
    static final String QR_STUDENT = "http://m.qrcode-host.example/?s=", QR_PARENT = "http://m.qrcode-host.example/?s=";

    private static final String FILES = BackendServer.BASE + "/files/";
    private static final Pattern PATH = Pattern.compile("/files/(cover|avatar/teacher|avatar/parent|avatar/class|avatar/student|qr/student|qr/parent|question|notice|upload)/([^/]+)");
    private static final Pattern ID = Pattern.compile("(\\d+)(?:-(\\d+))?\\.(png|html)");

    static String cover(Store.Book b) { return FILES + "cover/" + b.id + "-" + b.index + ".png"; }
    static String teacherAvatar(Store.Teacher t) { return FILES + "avatar/teacher/" + t.id + ".png"; }
    static String parentAvatar(Store.Parent p) { return FILES + "avatar/parent/" + p.id + ".png"; }
    static String classAvatar(Store.SchoolClass c) { return FILES + "avatar/class/" + c.id + ".png"; }
    static String studentQr(Store.Student s) { return FILES + "qr/student/" + s.id + ".png"; }
    static String parentQr(Store.Parent p) { return FILES + "qr/parent/" + p.id + ".png"; }
    static String question(Store.Question q) { return FILES + "question/" + q.id + ".html"; }
    static String upload(String name) { return FILES + "upload/" + name; }

    /** The student's avatar URL: the uploaded picture, else the seeded one, else "". */
    static String studentAvatar(Store.Student s) {
        if (s.upload != null) return upload(s.upload);
        return s.avatarColor != null ? FILES + "avatar/student/" + s.id + ".png" : "";
    }

    /** Seed URLs may be given from the server root ("/files/..."). */
    static String absolute(String url) {
        return url != null && url.startsWith("/") ? BackendServer.BASE + url : url == null ? "" : url;
    }

    /** The file at this path, or null when there is none. */
    static File serve(Store store, String path) {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) return null;
        String kind = m.group(1), name = m.group(2);
        if (kind.equals("upload")) {
            Store.Upload u = store.uploads.get(name);
            return u == null ? null : new File(u.contentType, u.data);
        }
        Matcher n = ID.matcher(name);
        if (!n.matches()) return null;
        int id = Integer.parseInt(n.group(1));
        switch (kind) {
            case "cover":
                Store.Book b = n.group(2) == null ? null : store.book(id, Integer.parseInt(n.group(2)));
                return b == null ? null : png(solid(120, 160, b.color), 120, 160);
            case "avatar/teacher":
                Store.Teacher t = store.teacher(id);
                return t == null ? null : png(solid(96, 96, t.color), 96, 96);
            case "avatar/parent":
                Store.Parent p = store.parent(id);
                return p == null ? null : png(solid(96, 96, p.color), 96, 96);
            case "avatar/class":
                Store.SchoolClass c = store.schoolClass(id);
                return c == null ? null : png(solid(96, 96, c.color), 96, 96);
            case "avatar/student":
                Store.Student s = store.student(id);
                return s == null || s.avatarColor == null ? null : png(solid(96, 96, s.avatarColor), 96, 96);
            case "qr/student":
                Store.Student qs = store.student(id);
                return qs == null ? null : qr(QR_STUDENT + qs.id);
            case "qr/parent":
                Store.Parent qp = store.parent(id);
                return qp == null ? null : qr(QR_PARENT + qp.number);
            case "question":
                Store.Question q = store.question(id);
                return q == null ? null : html("第" + q.id + "题", questionBody(q));
            default: // notice
                for (Store.Notice no : store.notices) {
                    if (no.id == id) return html("公告", "<p>" + escape(no.content) + "</p><p class=\"date\">" + escape(no.date) + "</p>");
                }
                return null;
        }
    }

    private static String questionBody(Store.Question q) {
        StringBuilder sb = new StringBuilder("<div class=\"stem\">").append(q.content).append("</div>");
        if (!q.options.isEmpty()) {
            sb.append(q.type == 4 ? "<ol>" : "<ol type=\"A\">");
            for (String o : q.options) sb.append("<li>").append(escape(o)).append("</li>");
            sb.append("</ol>");
        }
        return sb.toString();
    }

    private static File html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + escape(title)
                + "</title><style>body{font-size:17px;line-height:1.6;margin:12px;color:#222}.date{color:#888}</style>"
                + "</head><body>" + body + "</body></html>";
        return new File("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int[] solid(int w, int h, String color) {
        int rgb = color == null ? 0x9E9E9E : Integer.parseInt(color.replace("#", ""), 16);
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, rgb);
        return px;
    }

    private static File qr(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                    Collections.singletonMap(EncodeHintType.MARGIN, 2));
            int w = m.getWidth(), h = m.getHeight();
            int[] px = new int[w * h];
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) px[y * w + x] = m.get(x, y) ? 0x000000 : 0xFFFFFF;
            return png(px, w, h);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An RGB PNG of these pixels (0xRRGGBB), written without java.awt. */
    static File png(int[] px, int w, int h) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = px[y * w + x];
                        row[1 + 3 * x] = (byte) (c >> 16);
                        row[2 + 3 * x] = (byte) (c >> 8);
                        row[3 + 3 * x] = (byte) c;
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream i = new DataOutputStream(ihdr);
            i.writeInt(w);
            i.writeInt(h);
            i.write(new byte[] {8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return new File("image/png", out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** The content type of an uploaded picture from its first bytes, or null when it is no picture. */
    static String pictureType(byte[] b) {
        if (b.length > 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) return "image/jpeg";
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E') return "image/webp";
        if (b.length > 2 && b[0] == 'B' && b[1] == 'M') return "image/bmp";
        return null;
    }
}
