/*
 * Keeps the signed-in user's profile, session flags and some per-class and per-sender values in
 * one private SharedPreferences file named "settings", through static save/load pairs that each
 * map to one key. init must run first: it fills _preferences, which every other method reads, so
 * any call before it ends in a NullPointerException. Each save opens a new editor and commits
 * synchronously. Each load returns "", 0 or false when its key is absent. eraseUser clears only
 * the account fields, by writing those same defaults back.
 */
package com.torreto.lexue.student.Application;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppPreferences {

    private static Ap _application;
    private static SharedPreferences _preferences;
    /**
     * Reassigned by every save and used only within that call, so no pending edit carries over
     * from one save to the next.
     */
    private static SharedPreferences.Editor _editor;

    private static final boolean DEFAULT_BOOLEAN = false;

    private static final int DEFAULT_INTEGER = 0;

    private static final String DEFAULT_STRING = "";

    /**
     * The string values, not the constant names, are the keys on disk, and some differ from their
     * names (USER_ID is "USERID", USER_TYPE is "TYPE"). Changing a value leaves data saved under
     * the old key unreachable.
     */
    private static final String MSCOUNT_REDPOINT_SHOW = "MSCOUNT_REDPOINT_SHOW";

    /**
     * Every key in this class lives in this one file, including the class, sender and apply keys
     * built at run time.
     */
    private static final String NAME = "settings";

    private static final String USER_AVATAR_LOCAL = "USER_AVATAR_LOCAL";

    private static final String LOGIN_NUM = "LOGIN_NUM";

    private static final String SHA = "SHA";

    private static final String USER_ID = "USERID";

	private static final String USER_NAME = "USER_NAME";

    private static final String USER_REALNAME = "USER_REALNAME";

    private static final String USER_PHONENO = "USER_PHONENO";

    private static final String USER_ISIMPROVED = "USER_ISIMPROVED";

	private static final String USER_SEX = "USER_SEX";

    private static final String USER_SCORE = "USER_SCORE";

	private static final String USER_CLASSES = "USER_CLASSES";

	private static final String USER_AVATAR = "USER_AVATAR";

	private static final String USER_AVATARURL = "USER_AVATARURL";

    private static final String USER_TYPE = "TYPE";

    private static final String USER_TICKET = "USER_TICKET";

    private static final String USER_NUMBER = "USER_NUMBER";

    private static final String QRCODE = "QRCODE";

    private static final String PUSHDEVICEID = "PUSH_DEVICEID";

    private static final String CHANGEPASSDATE = "CHANGEPASSDATE";

    private static final String USER_APPLYJOIN = "USER_APPLYJOIN";

    private static final String ISGUIDED = "ISGUIDED";

	public static void init() {
		_application = Ap.getApplication();
		// MODE_PRIVATE limits the file to this app.
		_preferences = _application.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Stored under the literal key "GSON", which has no constant, and eraseUser leaves it
	 * untouched.
	 */
	public static void saveGson(String gson) {
		_editor = _preferences.edit();
		_editor.putString("GSON",gson);
		// commit writes to disk before returning and reports success as a boolean, which is
		// dropped here; apply would return before the write finished.
		_editor.commit();
        Log.wtf("EVS", "save user id " + gson);
	}

	public static String loadGson() {
		// A missing key yields "", so callers cannot tell a value that was never saved from a
		// saved empty string.
		String value = _preferences.getString("GSON",
				DEFAULT_STRING);

		return value;
	}

	public static void saveUserId(String userid) {
		_editor = _preferences.edit();
		_editor.putString(USER_ID, userid);
		_editor.commit();
        Log.wtf("EVS", "save user id " + userid);
	}

	public static String loadUserId() {
		String value = _preferences.getString(USER_ID,
				DEFAULT_STRING);
        Log.wtf("EVS", "load userID " + value);

		return value;
	}

    public static void saveLoginNum(String loginnum) {
        _editor = _preferences.edit();
        _editor.putString(LOGIN_NUM, loginnum);
        _editor.commit();
        Log.wtf("EVS", "save loginnum " + loginnum);
    }

    public static String loadLoginNum() {
        String value = _preferences.getString(LOGIN_NUM,
                DEFAULT_STRING);
        Log.wtf("EVS", "load  loginnum" + value);

        return value;
    }

    /**
     * The log lines for this key leave out the value, unlike the user id and login number above.
     */
    public static void saveSHA(String pwd) {
        _editor = _preferences.edit();
        _editor.putString(SHA, pwd);
        _editor.commit();
        Log.wtf("EVS", "save pwd");
    }

    public static String loadSHA() {
        String value = _preferences.getString(SHA,
                DEFAULT_STRING);
        Log.wtf("EVS", "load pwd");

        return value;
    }

	/**
	 * Written under the key "TYPE". eraseUser does not reset it, so it survives sign-out, as do
	 * the login number and the SHA value.
	 */
	public static void saveUserType(String type) {
		_editor = _preferences.edit();
		_editor.putString(USER_TYPE, type);
		_editor.commit();
        Log.wtf("EVS","save type " + type);
	}

	public static String loadUserType() {
		String value = _preferences.getString(USER_TYPE,
				DEFAULT_STRING);
        Log.wtf("EVS","load type " + value);

		return value;
	}

    public static void saveTicket(String ticket) {
        _editor = _preferences.edit();
        _editor.putString(USER_TICKET, ticket);
        _editor.commit();
    }

    public static String loadTicket() {
        String value = _preferences.getString(USER_TICKET,
                DEFAULT_STRING);

        return value;
    }

    public static void saveUserNumber(String number) {
        _editor = _preferences.edit();
        _editor.putString(USER_NUMBER, number);
        _editor.commit();
    }

    public static String loadUserNumber() {
        String value = _preferences.getString(USER_NUMBER,
                DEFAULT_STRING);

        return value;
    }

    public static void saveQrCode(String code) {
        _editor = _preferences.edit();
        _editor.putString(QRCODE, code);
        _editor.commit();
    }

    public static String loadQrCode() {
        String value = _preferences.getString(QRCODE,
                DEFAULT_STRING);

        return value;
    }

    /**
     * Stored with putBoolean, so reading this key with getString or getInt would throw
     * ClassCastException. The same holds for every key and the type it was saved with.
     */
    public static void saveUserIsImproved(boolean isimproved) {
        _editor = _preferences.edit();
        _editor.putBoolean(USER_ISIMPROVED, isimproved);
        _editor.commit();
    }

    public static boolean loadUserIsImproved() {
        boolean value = _preferences.getBoolean(USER_ISIMPROVED,
                DEFAULT_BOOLEAN);

        return value;
    }

    public static void saveUserIsApplyJoin(boolean isapply) {
        _editor = _preferences.edit();
        _editor.putBoolean(USER_APPLYJOIN, isapply);
        _editor.commit();
    }

    public static boolean loadUserIsApplyJoin() {
        boolean value = _preferences.getBoolean(USER_APPLYJOIN,
                DEFAULT_BOOLEAN);

        return value;
    }

	public static void saveUserSex(String sex) {
		_editor = _preferences.edit();
		_editor.putString(USER_SEX, sex);
		_editor.commit();
	}

	public static String loadUserSex() {
		String value = _preferences.getString(USER_SEX,
				DEFAULT_STRING);

		return value;
	}

	public static void saveUserName(String name) {
		_editor = _preferences.edit();
		_editor.putString(USER_NAME, name);
		_editor.commit();
	}

	public static String loadUserName() {
		String value = _preferences.getString(USER_NAME,
				DEFAULT_STRING);

		return value;
	}

    public static void savePushDeviceId(String push_deviceid) {
        _editor = _preferences.edit();
        _editor.putString(PUSHDEVICEID, push_deviceid);
        _editor.commit();
    }

    public static String loadPushDeviceId() {
        String value = _preferences.getString(PUSHDEVICEID,
                DEFAULT_STRING);

        return value;
    }

	public static void saveRealName(String realname) {
		_editor = _preferences.edit();
		_editor.putString(USER_REALNAME, realname);
		_editor.commit();
	}

	public static String loadRealName() {
		String value = _preferences.getString(USER_REALNAME,
				DEFAULT_STRING);

		return value;
	}

	public static void savePhoneNo(String phoneno) {
		_editor = _preferences.edit();
		_editor.putString(USER_PHONENO, phoneno);
		_editor.commit();
	}

	public static String loadPhoneNo() {
		String value = _preferences.getString(USER_PHONENO,
				DEFAULT_STRING);

		return value;
	}

	/**
	 * An absent score reads as 0, the same as a saved zero.
	 */
	public static void saveScore(int score) {
		_editor = _preferences.edit();
		_editor.putInt(USER_SCORE, score);
		_editor.commit();
	}

	public static int loadScore() {
		int value = _preferences.getInt(USER_SCORE,
				DEFAULT_INTEGER);

		return value;
	}

	public static void saveClasses(String classes) {
		_editor = _preferences.edit();
		_editor.putString(USER_CLASSES, classes);
		_editor.commit();
	}

	public static String loadClasses() {
		String value = _preferences.getString(USER_CLASSES,
				DEFAULT_STRING);

		return value;
	}

	public static void saveAvatar(String avatar) {
		_editor = _preferences.edit();
		_editor.putString(USER_AVATAR, avatar);
		_editor.commit();
	}

	public static String loadAvatar() {
		String value = _preferences.getString(USER_AVATAR,
				DEFAULT_STRING);

		return value;
	}

    /**
     * The caller's id is used as the key itself, in the same file as the fixed keys. Sender
     * avatars and class applications keep their own prefixed keys, so they leave it alone.
     */
    public static void saveClassAvatar(String classid, String avatar) {
        _editor = _preferences.edit();
        _editor.putString(classid, avatar);
        _editor.commit();
    }

    /**
     * Returns "" for a class with no stored avatar, for example loadClassAvatar("7") before any
     * saveClassAvatar("7", ...).
     */
    public static String loadClassAvatar(String classid) {
        String value = _preferences.getString(classid,
                DEFAULT_STRING);

        return value;
    }

    /**
     * Sender ids are stored under "SENDER_" + id, apart from class ids and the fixed keys above.
     */
    public static void saveSenderAvatar(String senderid, String avatar) {
        _editor = _preferences.edit();
        _editor.putString("SENDER_" + senderid, avatar);
        _editor.commit();
    }

    /**
     * Must use the same "SENDER_" prefix as saveSenderAvatar, so sender "15" is read from
     * "SENDER_15".
     */
    public static String loadSenderAvatar(String senderid) {
        String value = _preferences.getString("SENDER_" + senderid,
                DEFAULT_STRING);

        return value;
    }

    /**
     * Marks the class with "1" under "APPLY_" + classid. eraseApplyClass stores "0" instead of
     * removing the key.
     */
    public static void saveApplyClass(String classid) {
        _editor = _preferences.edit();
        _editor.putString("APPLY_" + classid, "1");
        _editor.commit();
    }

    public static void eraseApplyClass(String classid) {
        _editor = _preferences.edit();
        _editor.putString("APPLY_" + classid, "0");
        _editor.commit();
    }

    /**
     * Returns "1" or "0" as set above, or "" if nothing was ever stored for classid.
     */
    public static String loadApplyClass(String classid) {
        String value = _preferences.getString("APPLY_" + classid,
                DEFAULT_STRING);

        return value;
    }

    public static void saveAvatarUrl(String avatarurl) {
        _editor = _preferences.edit();
        _editor.putString(USER_AVATARURL, avatarurl);
        _editor.commit();
    }

    public static String loadAvatarUrl() {
        String value = _preferences.getString(USER_AVATARURL,
                DEFAULT_STRING);

        return value;
    }

    public static void saveChangePassDate(String date) {
        _editor = _preferences.edit();
        _editor.putString(CHANGEPASSDATE, date);
        _editor.commit();
    }

    public static String loadChangePassDate() {
        String value = _preferences.getString(CHANGEPASSDATE,
                DEFAULT_STRING);

        return value;
    }

    public static void saveUserAvatar_Local(String avatar) {
        _editor = _preferences.edit();
        _editor.putString(USER_AVATAR_LOCAL, avatar);
        _editor.commit();
    }

    public static String loadUserAvatar_Local() {
        String value = _preferences.getString(USER_AVATAR_LOCAL,
                DEFAULT_STRING);

        return value;
    }

    /**
     * eraseUser does not clear this flag, so once set it persists across sign-outs.
     */
    public static void saveIsGuided(boolean value) {
        _editor = _preferences.edit();
        _editor.putBoolean(ISGUIDED, value);
        _editor.commit();
    }

    public static boolean loadIsGuided() {
        return _preferences.getBoolean(ISGUIDED,DEFAULT_BOOLEAN);
    }

    /**
     * Declared here rather than with the other keys. Of the boolean flags, it is the only one
     * eraseUser resets.
     */
    private static final String ISLOGIN = "ISLOGIN";

    public static void saveUserIsLogin(boolean islogin) {
        _editor = _preferences.edit();
        _editor.putBoolean(ISLOGIN, islogin);
        _editor.commit();
    }

    public static boolean loadUserIsLogin() {
        boolean value = _preferences.getBoolean(ISLOGIN,
                DEFAULT_BOOLEAN);
        Log.wtf("EVS", "save user id " + value);

        return value;
    }

    public static void saveShowMSCOUNTREDPOINT(boolean isshow) {
        _editor = _preferences.edit();
        _editor.putBoolean(MSCOUNT_REDPOINT_SHOW, isshow);
        _editor.commit();
    }

    public static boolean loadShowMSCOUNTREDPOINT() {
        boolean value = _preferences.getBoolean(MSCOUNT_REDPOINT_SHOW,
                DEFAULT_BOOLEAN);

        return value;
    }

	/**
	 * Writes defaults to ten account keys instead of removing them, so each later load returns the
	 * same "", 0 or false as on a fresh install. Each call commits on its own, which gives ten
	 * separate disk writes; if the process stops partway, the keys written so far are cleared and
	 * the rest are not. GSON, TYPE, LOGIN_NUM, SHA, QRCODE, the avatar URL and all class, sender
	 * and apply keys are kept.
	 */
	public static void eraseUser()
	{
		saveUserId("");
		saveUserName("");
		saveTicket("");
		saveUserSex("");
		savePhoneNo("");
        saveRealName("");
        saveScore(0);
        saveClasses("");
        saveAvatar("");
        saveUserIsLogin(false);
	}

}
