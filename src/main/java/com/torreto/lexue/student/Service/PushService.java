/*
 * Handles incoming Umeng push messages by parsing the JSON "body" extra into a UMessage and
 * turning its custom payload into a PushModel. The raw payload is saved to preferences and
 * broadcast under action "dataforgson". The message is then reported to UTrack as dismissed or
 * clicked, according to the payload's isDismiss flag. A beep plays, and the parsed model is
 * broadcast under the PUSH action. Any exception in onMessage is only logged, and it stops
 * whatever steps remain.
 */
package com.torreto.lexue.student.Service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.Model.PushModel;
import com.torreto.lexue.student.Model.UserModel;
import com.torreto.lexue.student.R;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends UmengBaseIntentService {

	/**
	 * Reassigned on every message, so only the most recently created player stays referenced.
	 */
	MediaPlayer mMediaPlayer;

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);

		try {
			Log.e("", "收到推送消息======");
			String message = intent.getStringExtra("body");
			Log.wtf("JSON",message);
			UMessage msg = new UMessage(new JSONObject(message));

			// getData returns null for a malformed payload. model.isDismiss() below then throws
			// and the exception is caught, which skips tracking, the beep and the PUSH broadcast,
			// while the save and the "dataforgson" broadcast have already run.
			PushModel model = getData(msg.custom);

			AppPreferences.saveGson(msg.custom);
			Log.wtf("APPPRE",msg.custom+"SAVE");
			Intent intentForgson = new Intent();
			intentForgson.setAction("dataforgson");
			intentForgson.putExtra("GS", msg.custom);
			sendBroadcast(intentForgson);

			if (model.isDismiss()) {
				UTrack.getInstance(getApplicationContext()).trackMsgDismissed(
						msg);
			} else {
				UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
			}
			Log.e("", "推送消息======" + msg.custom + " //  是否登陆"+AppPreferences.loadUserIsLogin());

			startAlarm(context);
			Log.wtf("CW", "sendBroadcast");

			Intent intent2 = new Intent();
			intent2.setAction("com.torreto.lexue.student.intent.action.PUSH");
			intent2.putExtra("EXTRA_PUSH", model);
			sendBroadcast(intent2);

		} catch (Exception e) {
			com.umeng.common.message.Log.e("", "e===========" + e.getLocalizedMessage());
			com.umeng.common.message.Log.e("", "e===========" + e.getMessage());
		}
	}

	/**
	 * All seven top-level fields are required, and "user" is read only when present and non-null.
	 * Any JSONException makes the whole result null rather than a partly filled model.
	 */
	private PushModel getData(String message) {
		PushModel model = null;
		try {
			JSONObject json = new JSONObject(message);

			model = new PushModel();

			model.setContent(json.getString("content"));
			model.setId(json.getInt("id"));
			model.setOwnerId(json.getInt("ownerId"));
			model.setTitle(json.getString("title"));
			model.setDismiss(json.getBoolean("isDismiss"));
			model.setClassId(json.getInt("classId"));
			model.setType(json.getInt("type"));

			if (!json.isNull("user")) {
				UserModel info = new UserModel();
				JSONObject jsonUser = json.getJSONObject("user");
				info.setId(jsonUser.getInt("id"));
				info.setRealname(jsonUser.getString("realName"));
				model.setUser(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/**
	 * 闹钟提醒功能
	 */
	private void startAlarm(Context context) {
		mMediaPlayer = MediaPlayer.create(context, R.raw.beep);
		// 不循环播放
		mMediaPlayer.setLooping(false);
		// 开始播放
		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMediaPlayer.start();
	}

}
