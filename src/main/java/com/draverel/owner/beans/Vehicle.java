/*
 * Holds only a vehicle's plate text, as carried inside OrderUserVo; it stays null until set.
 */
package com.draverel.owner.beans;

/**
 * A driver's vehicle; number is its plate.
 */
public class Vehicle extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String number;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
