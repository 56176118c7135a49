/*
 * A serializable bean for one business-analysis row, with getters and setters. Two display getters
 * turn a null receiver or creation date into an empty string. The date is formatted through
 * DateUrtils.formate with the flag true.
 */
package com.draverel.owner.beans;

import com.draverel.owner.utils.DateUrtils;

import java.util.Date;

/**
 * One shipment of the business analysis: its goods order, receiver, loaded tonnage and the number
 * of vehicles that carried it.
 */
public class Analysis extends BaseBean {
	private static final long serialVersionUID = 1L;
	private int goodsId;
	private String goodsType;
	private String sendAddress;
	private String receiveName;
	private Date created;
	/**
	 * Boxed, so a missing tonnage stays null; AnalysisAdapter shows it as 0.
	 */
	private Float loaded;
	/**
	 * Primitive, so it is 0 when absent.
	 */
	private int cars;

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getSendAddress() {
		return sendAddress;
	}

	public void setSendAddress(String sendAddress) {
		this.sendAddress = sendAddress;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Float getLoaded() {
		return loaded;
	}

	public void setLoaded(Float loaded) {
		this.loaded = loaded;
	}

	public int getCars() {
		return cars;
	}

	public void setCars(int cars) {
		this.cars = cars;
	}

	public String getReceiveNameString() {
		return receiveName == null ? "" : receiveName;
	}

	public String getCreatedString() {
		// Null-checked so adapters can bind the result directly.
		return created == null ? "" : DateUrtils.formate(created, true);
	}
}
