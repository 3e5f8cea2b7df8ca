/*
 * Mutable holder for one comment item: picture id, user name, comment text, a praise flag and a
 * praise count. The constructor sets all five fields, and each has a plain getter and setter.
 * Nothing ties the flag to the count, so setting cmtPraise leaves praiseNum unchanged.
 */
package com.rensalix.baai.adapter.holder;

/**
 * 活動留言吧
 */
public class PostCmtHolder  {
	   private String uName;
	   private boolean cmtPraise;
	   private String cmtMsg;
	   private int praiseNum;
	   private int picId;
	   
	   public PostCmtHolder(int picId,String uName,String cmtMsg, boolean cmtPraise,int praiseNum) {
		super();
		this.picId=picId;
		this.uName=uName;
		this.cmtMsg = cmtMsg;
		this.cmtPraise = cmtPraise;
		this.praiseNum=praiseNum;
	}
	public int getPicId() {
		return picId;
	}
	public void setPicId(int picId) {
		this.picId = picId;
	}
	public String getuName() {
		return uName;
	}
	public void setuName(String uName) {
		this.uName = uName;
	}
	
	public String getCmtMsg() {
		return cmtMsg;
	}
	public void setCmtMsg(String cmtMsg) {
		this.cmtMsg = cmtMsg;
	}
	public boolean isCmtPraise() {
		return cmtPraise;
	}
	public void setCmtPraise(boolean cmtPraise) {
		this.cmtPraise = cmtPraise;
	}
	public int getPraiseNum() {
		return praiseNum;
	}
	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

}
