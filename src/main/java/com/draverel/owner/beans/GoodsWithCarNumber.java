/*
 * Extends the new-order fields of Goods with the server's id, number, state, creation time and
 * per-stage vehicle counts, and adds two display helpers. getCreatedString formats the creation
 * time through DateUrtils, and getPaymentString turns the inherited payment code into its label.
 */
package com.draverel.owner.beans;

import com.draverel.owner.utils.DateUrtils;

import java.util.Date;

/**
 * A stored goods order with its vehicle counts, as /goods/goodsDetailGet returns it. state: 1 new,
 * 2 in progress, 3 expired, 4 finished, 5 cancelled, 6 changed.
 */
public class GoodsWithCarNumber extends Goods {
	private static final long serialVersionUID = 1L;
	/**
	 * Labels are indexed by payment minus one, so payment 1 gives the first entry and payment 4
	 * the last.
	 */
	private static final String[] PAYMENTS = { "货到付现", "货到转账", "货到回结", "预付运费" };
	private Integer id;
	private String goodNo;
	private int state;
	private float originalNumber;
	private int dailyNumbers;
	private int loadingNumber;
	private int deliveringNumber;
	private int finishNumber;
	private Date created;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getGoodNo() {
		return goodNo;
	}

	public void setGoodNo(String goodNo) {
		this.goodNo = goodNo;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public float getOriginalNumber() {
		return originalNumber;
	}

	public void setOriginalNumber(float originalNumber) {
		this.originalNumber = originalNumber;
	}

	public int getDailyNumbers() {
		return dailyNumbers;
	}

	public void setDailyNumbers(int dailyNumbers) {
		this.dailyNumbers = dailyNumbers;
	}

	public int getLoadingNumber() {
		return loadingNumber;
	}

	public void setLoadingNumber(int loadingNumber) {
		this.loadingNumber = loadingNumber;
	}

	public int getDeliveringNumber() {
		return deliveringNumber;
	}

	public void setDeliveringNumber(int deliveringNumber) {
		this.deliveringNumber = deliveringNumber;
	}

	public int getFinishNumber() {
		return finishNumber;
	}

	public void setFinishNumber(int finishNumber) {
		this.finishNumber = finishNumber;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getCreatedString() {
		// Returns an empty string rather than null when the server sent no time, so views can show
		// it directly.
		return created == null ? "" : DateUrtils.formate(created);
	}

	public String getPaymentString() {
		// The bounds check means payment 0 (unset) or 5 gives an empty string instead of an
		// ArrayIndexOutOfBoundsException; payment 3 gives PAYMENTS[2].
		return getPayment() >= 1 && getPayment() <= PAYMENTS.length ? PAYMENTS[getPayment() - 1] : "";
	}
}
