/*
 * Holds one row of the points history: a description, an amount already formatted as text, a type
 * flag and the creation time, which getCreatedString turns into display text through DateUrtils,
 * or into an empty string when it is missing.
 */
package com.draverel.owner.beans;

import com.draverel.owner.utils.DateUrtils;

import java.util.Date;

/**
 * A points transaction: leftUp describes it, right is the amount text, type 1 is a gain.
 */
public class Rewards extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String leftUp;
	private String right;
	private Integer type;
	private Date created;

	public String getLeftUp() {
		return leftUp;
	}

	public void setLeftUp(String leftUp) {
		this.leftUp = leftUp;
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

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getCreatedString() {
		return created == null ? "" : DateUrtils.formate(created);
	}
}
