/*
 * Gson builds this through the default constructor, so a key absent from the JSON leaves its list
 * empty.
 */
package com.rensalix.baai.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Users and posts found for a word; neither list is null.
 */
public class Search {

	private List<User> users = new ArrayList<User>();
	private List<Post> posts = new ArrayList<Post>();

	public List<User> getUsers() {
		return users;
	}

	public List<Post> getPosts() {
		return posts;
	}
}
