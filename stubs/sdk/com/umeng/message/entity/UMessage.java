// Stand-in for the push SDK's message entity (com.umeng.message.entity.UMessage), which no
// registry serves. It is built from the JSON body the push host delivers; "custom" holds the
// app's own payload text (a string, or a JSON object kept as its text).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

	public String custom;

	/** @throws JSONException when the body has no "custom" field */
	public UMessage(JSONObject body) throws JSONException {
		custom = body.getString("custom");
	}
}
