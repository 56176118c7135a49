/*
 * Holds one received push message with its arrival time, type number and text; toString prints
 * every field on one line for logging.
 */
package com.draverel.owner.beans;

import java.util.Date;

/**
 * A stored push message (table of the DbUtils database): id is the primary key, isRead the read
 * flag the message screen queries.
 */
public class DBPushBean {
	private int id;
	/**
	 * Defaults to false, so a newly built message counts as unread until setRead(true) is called.
	 */
	private boolean isRead;
	private Date recieveTime;
	private int type;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public Date getRecieveTime() {
		return recieveTime;
	}

	public void setRecieveTime(Date recieveTime) {
		this.recieveTime = recieveTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "DBPushBean{id=" + id + ", isRead=" + isRead + ", recieveTime=" + recieveTime
				+ ", type=" + type + ", content=" + content + "}";
	}
}
