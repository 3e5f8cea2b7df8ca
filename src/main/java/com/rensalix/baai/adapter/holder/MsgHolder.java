/*
 * Mutable holder for one message item: a picture id, message text and two flags. The constructor
 * sets all four, and each can be read and replaced through its own getter and setter with no check
 * on the value.
 */
package com.rensalix.baai.adapter.holder;

public class MsgHolder {
	private String msg;

	private boolean love;

	private boolean share;

	private int picId;

	public MsgHolder(int picId,String msg, boolean love, boolean share) {
		super();
		this.picId =picId;
		this.msg = msg;
		this.love = love;
		this.share = share;
	}
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isLove() {
		return love;
	}

	public void setLove(boolean love) {
		this.love = love;
	}

	public boolean isShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;
	}
	public int getPicId() {
		return picId;
	}
	public void setPicId(int picId) {
		this.picId = picId;
	}


}
