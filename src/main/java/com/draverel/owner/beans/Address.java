/*
 * A plain serializable bean for the address book, with getters and setters. The two derived
 * getters use join to concatenate the non-null parts in order with no separator.
 */
package com.draverel.owner.beans;

/**
 * A sending or receiving address of the owner's address book. country holds the district;
 * provinceAndCity and completeAddress are made from the parts.
 */
public class Address extends BaseBean {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private String phone;
	private String province;
	private String city;
	private String country;
	private String town;
	private String detailedAddress;
	/**
	 * Primitive, so an address parsed without this key is false.
	 */
	private boolean defaultAddress;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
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

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getDetailedAddress() {
		return detailedAddress;
	}

	public void setDetailedAddress(String detailedAddress) {
		this.detailedAddress = detailedAddress;
	}

	public boolean getDefaultAddress() {
		return defaultAddress;
	}

	public void setDefaultAddress(boolean defaultAddress) {
		this.defaultAddress = defaultAddress;
	}

	/**
	 * Province followed by city; for example, "Hebei" and "Shijiazhuang" give "HebeiShijiazhuang".
	 * Null when both are null.
	 */
	public String getProvinceAndCity() {
		return join(province, city);
	}

	/**
	 * Province, city, district, town and street; null when none is set.
	 */
	public String getCompleteAddress() {
		return join(province, city, country, town, detailedAddress);
	}

	/**
	 * Null parts are skipped, and the result is null, not a string, when nothing was appended. For
	 * example, (null, "A", null) gives "A".
	 */
	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
