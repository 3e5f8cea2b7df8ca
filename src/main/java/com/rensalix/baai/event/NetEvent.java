/*
 * Carries the text of one message to EventBus subscribers and holds nothing else.
 */
package com.rensalix.baai.event;

/**
 * Posted when a request needs a new login; txt is the message shown to the user.
 */
public class NetEvent {

	private String txt;

	public NetEvent(String txt) {
		this.txt = txt;
	}

	public String getTxt() {
		return txt;
	}
}
