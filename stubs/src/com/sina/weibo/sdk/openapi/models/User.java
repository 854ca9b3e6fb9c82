// Stand-in for the Weibo SDK's User model: the users/show fields the app reads.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String id;
	public String name;
	public String avatar_large;
	public String location;

	/** Null when the text is not a JSON object, as in the SDK. */
	public static User parse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			User user = new User();
			user.id = json.optString("id");
			user.name = json.optString("name");
			user.avatar_large = json.optString("avatar_large");
			user.location = json.optString("location");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
