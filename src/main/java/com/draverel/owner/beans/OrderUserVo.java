/*
 * Groups one VehicleOrder with the User who drives it and that driver's Vehicle, so a single list
 * row can show order, driver and plate together.
 */
package com.draverel.owner.beans;

/**
 * A vehicle order with its driver and the driver's vehicle (vehicle may be null).
 */
public class OrderUserVo extends BaseBean {
	private static final long serialVersionUID = 1L;
	private VehicleOrder order;
	private User user;
	private Vehicle vehicle;

	public VehicleOrder getOrder() {
		return order;
	}

	public void setOrder(VehicleOrder order) {
		this.order = order;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}
}
