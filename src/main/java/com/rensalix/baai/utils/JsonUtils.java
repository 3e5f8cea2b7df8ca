/*
 * Turns JSON text into vo objects through one shared Gson instance. Each public method names its
 * target type and hands the text to parse, the only place errors are caught. Gson fills fields by
 * name. It leaves any field whose key is absent at 0 or null, and it ignores keys that no field
 * matches.
 */
package com.rensalix.baai.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.rensalix.baai.vo.Activity;
import com.rensalix.baai.vo.Cmt;
import com.rensalix.baai.vo.Load;
import com.rensalix.baai.vo.Notice;
import com.rensalix.baai.vo.Post;
import com.rensalix.baai.vo.PostLike;
import com.rensalix.baai.vo.Search;
import com.rensalix.baai.vo.User;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads the server's JSON into the vo classes; the keys are their field names. Each method
 * returns null for text it can't read, and a list method an empty list for [].
 */
public class JsonUtils {

	private static final String TAG = JsonUtils.class.getSimpleName();

	/**
	 * Gson instances can be shared across threads, so one serves every call.
	 */
	private static final Gson gson = new Gson();

	private static <T> T parse(String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			Log.e(TAG, "parse error " + e.getMessage());
			return null;
		}
	}

	public static List<Post> parsePostList(String json) {
		// The anonymous TypeToken subclass keeps the element type that erasure would lose, so Gson
		// builds Post objects rather than maps.
		return parse(json, new TypeToken<List<Post>>() {}.getType());
	}

	public static Post parsePostFromStr(String json) {
		return parse(json, Post.class);
	}

	public static User parseUserFromStr(String json) {
		return parse(json, User.class);
	}

	public static List<User> parseUserListFromStr(String json) {
		return parse(json, new TypeToken<List<User>>() {}.getType());
	}

	public static List<Cmt> parseCmtList(String json) {
		return parse(json, new TypeToken<List<Cmt>>() {}.getType());
	}

	public static List<PostLike> parsePostLikeList(String json) {
		return parse(json, new TypeToken<List<PostLike>>() {}.getType());
	}

	/**
	 * Every notice type has the same shape: comment notices (type 0) fill cmt, the others user.
	 */
	public static List<Notice> parseNoticeList(String json, int type) {
		return parse(json, new TypeToken<List<Notice>>() {}.getType());
	}

	public static List<Activity> parseActivityListFromStr(String json) {
		return parse(json, new TypeToken<List<Activity>>() {}.getType());
	}

	public static Activity parseActivityFromStr(String json) {
		return parse(json, Activity.class);
	}

	public static Search parseSearchFromStr(String json) {
		return parse(json, Search.class);
	}

	public static Load parseLoad(String json) {
		return parse(json, Load.class);
	}
}
