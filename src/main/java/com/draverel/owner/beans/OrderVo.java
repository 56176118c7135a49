/*
 * Carries one row of the owner's order lists: the goods order's number, places, goods type,
 * quantity with unit, price, remaining quantity and how many vehicles are loading, delivering or
 * finished. Unlike GoodsWithCarNumber it holds places as text rather than address ids, and
 * getCreatedString shows the creation time through DateUrtils.
 */
package com.draverel.owner.beans;

import com.draverel.owner.utils.DateUrtils;

import java.util.Date;

/**
 * A row of the owner's order lists (/order/orderInService, /order/orderFinished): startFrom and
 * targetAddress are place texts, goodsState the goods order's state (5 cancelled).
 */
public class OrderVo extends BaseBean {
	private static final long serialVersionUID = 1L;
	private int goodsId;
	private String goodNo;
	private String startFrom;
	private String targetAddress;
	private String receiveFactory;
	private String goodsType;
	/**
	 * goodsNumber is a float while remaindGoodsNumber is text, so the remaining amount is shown as
	 * the server formatted it and is never computed from goodsNumber here.
	 */
	private float goodsNumber;
	private String unit;
	/**
	 * Float wrapper: a row without a price holds null, and unboxing it for arithmetic would throw
	 * NullPointerException.
	 */
	private Float price;
	private String remaindGoodsNumber;
	/**
	 * The three counts are separate per-stage vehicle tallies, kept as sent; nothing here checks
	 * that they add up to any total.
	 */
	private int loadingNumber;
	private int deliveringNumber;
	private int finishNumber;
	/**
	 * Plain int: compare with 5 to recognise a cancelled goods order; a missing value reads 0.
	 */
	private int goodsState;
	private Date created;

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodNo() {
		return goodNo;
	}

	public void setGoodNo(String goodNo) {
		this.goodNo = goodNo;
	}

	public String getStartFrom() {
		return startFrom;
	}

	public void setStartFrom(String startFrom) {
		this.startFrom = startFrom;
	}

	public String getTargetAddress() {
		return targetAddress;
	}

	public void setTargetAddress(String targetAddress) {
		this.targetAddress = targetAddress;
	}

	public String getReceiveFactory() {
		return receiveFactory;
	}

	public void setReceiveFactory(String receiveFactory) {
		this.receiveFactory = receiveFactory;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public float getGoodsNumber() {
		return goodsNumber;
	}

	public void setGoodsNumber(float goodsNumber) {
		this.goodsNumber = goodsNumber;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Float getPrice() {
		return price;
	}

	public void setPrice(Float price) {
		this.price = price;
	}

	public String getRemaindGoodsNumber() {
		return remaindGoodsNumber;
	}

	public void setRemaindGoodsNumber(String remaindGoodsNumber) {
		this.remaindGoodsNumber = remaindGoodsNumber;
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

	public int getGoodsState() {
		return goodsState;
	}

	public void setGoodsState(int goodsState) {
		this.goodsState = goodsState;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getCreatedString() {
		// Gives an empty string instead of null when no time came, so the text can go straight
		// into a view.
		return created == null ? "" : DateUrtils.formate(created);
	}
}
