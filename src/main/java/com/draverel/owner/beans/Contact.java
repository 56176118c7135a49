/*
 * Pairs a display name with one phone number; ContactBiz builds one per number, so a person with
 * several numbers appears several times.
 */
package com.draverel.owner.beans;

/**
 * A person of the device's contacts with one phone number.
 */
public class Contact extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String name;
	private String phone;

	public Contact() {
	}

	public Contact(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
