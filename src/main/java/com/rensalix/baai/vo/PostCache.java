/*
 * Pairs an id with a post string through plain accessors; both stay null until set.
 */
package com.rensalix.baai.vo;

public class PostCache {
	
	private String id;
	private String postStr;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPostStr() {
		return postStr;
	}
	public void setPostStr(String postStr) {
		this.postStr = postStr;
	}

}
