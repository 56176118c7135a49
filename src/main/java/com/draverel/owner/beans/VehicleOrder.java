/*
 * Holds one vehicle's order on a goods order: ids, order number, state, loaded tonnage, the pick,
 * loading and sign times, the sign code, fees, price and the owner's rating text. The three time
 * helpers format through DateUrtils and return an empty string for a missing time, so list views
 * can bind them without null checks.
 */
package com.draverel.owner.beans;

import com.draverel.owner.utils.DateUrtils;

import java.util.Date;

/**
 * One vehicle's order on a goods order. state: 3 loading, 4 delivering, 5 delivered;
 * loadingNumber is the loaded tonnage, verifyNumber the sign code, userComment the owner's rating
 * (empty until rated).
 */
public class VehicleOrder extends BaseBean {
	private static final long serialVersionUID = 1L;
	private int id;
	private int goodsId;
	private String orderNo;
	/**
	 * Integer, so null when the server sends no state; check for null or use equals before
	 * comparing with 3, 4 or 5.
	 */
	private Integer state;
	private Float loadingNumber;
	private Date pickTime;
	private Date loadingTime;
	private Date signTime;
	private String verifyNumber;
	/**
	 * Fees and price are Float wrappers, so any of them may be null when not given; arithmetic on
	 * them needs a null check first.
	 */
	private Float loadingFee;
	private Float unloadingFee;
	private Float price;
	private String userComment;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Float getLoadingNumber() {
		return loadingNumber;
	}

	public void setLoadingNumber(Float loadingNumber) {
		this.loadingNumber = loadingNumber;
	}

	public Date getPickTime() {
		return pickTime;
	}

	public void setPickTime(Date pickTime) {
		this.pickTime = pickTime;
	}

	public Date getLoadingTime() {
		return loadingTime;
	}

	public void setLoadingTime(Date loadingTime) {
		this.loadingTime = loadingTime;
	}

	public Date getSignTime() {
		return signTime;
	}

	public void setSignTime(Date signTime) {
		this.signTime = signTime;
	}

	public String getVerifyNumber() {
		return verifyNumber;
	}

	public void setVerifyNumber(String verifyNumber) {
		this.verifyNumber = verifyNumber;
	}

	public Float getLoadingFee() {
		return loadingFee;
	}

	public void setLoadingFee(Float loadingFee) {
		this.loadingFee = loadingFee;
	}

	public Float getUnloadingFee() {
		return unloadingFee;
	}

	public void setUnloadingFee(Float unloadingFee) {
		this.unloadingFee = unloadingFee;
	}

	public Float getPrice() {
		return price;
	}

	public void setPrice(Float price) {
		this.price = price;
	}

	public String getUserComment() {
		return userComment;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}

	/**
	 * @param isShort only the date when true
	 */
	public String getPickTimeString(boolean isShort) {
		// Only the pick time offers the short, date-only form; the loading and sign helpers always
		// use the default DateUrtils format.
		return pickTime == null ? "" : DateUrtils.formate(pickTime, isShort);
	}

	public String getLoadingTimeString() {
		return loadingTime == null ? "" : DateUrtils.formate(loadingTime);
	}

	public String getSignTimeString() {
		return signTime == null ? "" : DateUrtils.formate(signTime);
	}
}
