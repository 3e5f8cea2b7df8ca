/*
 * Holds a list and an index that its owner sets. getLikeList returns the live list, so adding to
 * it changes this object. A new PostList starts with an empty list and position 0.
 */
package com.rensalix.baai.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Like states of the rows of a user page, by row, and the row changed last.
 */
public class PostList {

	private List<Integer> likeList = new ArrayList<Integer>();
	private int position;

	public List<Integer> getLikeList() {
		return likeList;
	}

	public void setLikeList(List<Integer> likeList) {
		this.likeList = likeList;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
