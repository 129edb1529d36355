/*
 * Plain holder for one invitation: the sender name and the message text, as read from
 * new_friends_msgs.
 */
package com.easemob.chatuidemo.domain;

/**
 * 一条申请或通知
 */
public class InviteMessage {

	private String from;
	private String message;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
