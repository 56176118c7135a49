/*
 * Holds the profile fields the app shows and checks for any user: identity, contact data, the keys
 * of the head and card pictures, verification state, level, role and sub-account title. It only
 * stores values; what state, role and title mean is decided by the code that reads them.
 */
package com.draverel.owner.beans;

/**
 * A user: the logged-in owner, a sub-account or a driver. state: 1 in review, 2 failed,
 * 3 verified, 4 not verified; role 6 is a sub-account whose title is 1 (sender) or 2 (finance).
 */
public class User extends BaseBean {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String phone;
	private String email;
	private String headPic;
	private String cardPic;
	/**
	 * state and level are Integer and are null when the server omits them, while role and title
	 * are plain ints that read 0; a switch or comparison on state needs a null check before
	 * unboxing.
	 */
	private Integer state;
	private Integer level;
	private int role;
	private int title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getCardPic() {
		return cardPic;
	}

	public void setCardPic(String cardPic) {
		this.cardPic = cardPic;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}
}
