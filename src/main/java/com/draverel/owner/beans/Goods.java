/*
 * Holds the fields of a new goods order as the app fills them before posting; GoodsWithCarNumber
 * extends it with the server-side state. Wrapper types (Integer, Float) let an unset address,
 * quantity, price or fee stay null rather than zero, while payment and userId are plain ints that
 * read 0 until set.
 */
package com.draverel.owner.beans;

/**
 * A goods order as the app sends it to /goods/goodsAdd: startFrom and destination are address ids,
 * numbers the vehicle count, price per tonne, fees per vehicle, payment 1..4, sendTime the shipping
 * day (yyyy-MM-dd).
 */
public class Goods extends BaseBean {
	private static final long serialVersionUID = 1L;
	private Integer startFrom;
	private Integer destination;
	private Float numbers;
	private int remainderNumbers;
	private Float price;
	private String remark;
	/**
	 * Plain int: 0 means not chosen and lies outside 1..4, so GoodsWithCarNumber.getPaymentString
	 * returns an empty string for it.
	 */
	private int payment;
	private Float loadingFee;
	private Float unloadingFee;
	private String type;
	private String unit;
	private int userId;
	/**
	 * Kept as text, so nothing here checks that it follows yyyy-MM-dd; the caller must format it
	 * before setting.
	 */
	private String sendTime;

	public Integer getStartFrom() {
		return startFrom;
	}

	public void setStartFrom(Integer startFrom) {
		this.startFrom = startFrom;
	}

	public Integer getDestination() {
		return destination;
	}

	public void setDestination(Integer destination) {
		this.destination = destination;
	}

	public Float getNumbers() {
		return numbers;
	}

	public void setNumbers(Float numbers) {
		this.numbers = numbers;
	}

	public int getRemainderNumbers() {
		return remainderNumbers;
	}

	public void setRemainderNumbers(int remainderNumbers) {
		this.remainderNumbers = remainderNumbers;
	}

	public Float getPrice() {
		return price;
	}

	public void setPrice(Float price) {
		this.price = price;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getPayment() {
		return payment;
	}

	public void setPayment(int payment) {
		this.payment = payment;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
}
