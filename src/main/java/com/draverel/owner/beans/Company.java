/*
 * Holds the owner's company name and the key of its licence image as two plain properties with no
 * checks; either stays null until set.
 */
package com.draverel.owner.beans;

/**
 * The owner's company; companyLicense is the image key of the business licence.
 */
public class Company extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String companyName;
	private String companyLicense;

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyLicense() {
		return companyLicense;
	}

	public void setCompanyLicense(String companyLicense) {
		this.companyLicense = companyLicense;
	}
}
