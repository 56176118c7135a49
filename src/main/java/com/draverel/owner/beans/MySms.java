/*
 * Holds one SMS wallet row exactly as the server formatted it: the time and the amount arrive as
 * ready-to-show strings, so nothing here parses or formats them.
 */
package com.draverel.owner.beans;

/**
 * An entry of the SMS wallet: the text, the phone it went to, the time as shown, the amount text;
 * type 1 is a gain.
 */
public class MySms extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String msg;
	private String phone;
	private String created;
	private String right;
	/**
	 * An Integer: a row without a type holds null, and unboxing it to compare with 1 would throw
	 * NullPointerException.
	 */
	private Integer type;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
