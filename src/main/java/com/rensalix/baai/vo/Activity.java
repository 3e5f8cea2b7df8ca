/*
 * Holds one activity parsed by JsonUtils. Gson fills the private fields by name, and the names are
 * the JSON keys, so renaming a field breaks parsing. With no setters, nothing here changes after
 * parsing.
 */
package com.rensalix.baai.vo;

/**
 * An activity. activityType 0 is a native page, anything else a web page at url.
 */
public class Activity {

	private String activityId;
	private int activityType;
	/**
	 * Read only when activityType is not 0.
	 */
	private String url;
	private String activityCover;
	private String activityName;
	private String activityTxt;
	private int activityCount;
	private String watermark;
	private long activityCreateTime;
	private String shareUrl;

	public String getActivityId() {
		return activityId;
	}

	public int getActivityType() {
		return activityType;
	}

	public String getUrl() {
		return url;
	}

	public String getActivityCover() {
		return activityCover;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getActivityTxt() {
		return activityTxt;
	}

	public int getActivityCount() {
		return activityCount;
	}

	public String getWatermark() {
		return watermark;
	}

	public long getActivityCreateTime() {
		return activityCreateTime;
	}

	public String getShareUrl() {
		return shareUrl;
	}
}
