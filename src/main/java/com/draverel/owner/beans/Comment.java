/*
 * Carries one rating the owner gives a driver for a vehicle order: who rates, who is rated, which
 * order, a numeric score and a text. It only holds values and never ties them together.
 */
package com.draverel.owner.beans;

/**
 * A rating of a driver's vehicle order; sent to /user/doComment with type OWNER.
 */
public class Comment extends BaseBean {
	private static final long serialVersionUID = 1L;
	/** written by the owner (the owner app's role) */
	public static final int OWNER = 2;
	private int ownerId;
	private int driverId;
	private int orderId;
	/**
	 * Stored as given; no range is enforced here, so any limit on the score is left to the caller
	 * or the server.
	 */
	private float driverScore;
	private String driverComment;

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public float getDriverScore() {
		return driverScore;
	}

	public void setDriverScore(float driverScore) {
		this.driverScore = driverScore;
	}

	public String getDriverComment() {
		return driverComment;
	}

	public void setDriverComment(String driverComment) {
		this.driverComment = driverComment;
	}
}
