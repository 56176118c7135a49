/*
 * Makes every bean Serializable so it can be passed in intent extras. toString prints the simple
 * class name followed by the bean's JSON, for example Address{"city":...}.
 */
package com.draverel.owner.beans;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * Base of the beans parsed from the backend's JSON; property names are the JSON keys.
 */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		// fastjson serialises through getters, so derived getters such as getCompleteAddress also
		// appear as keys.
		return getClass().getSimpleName() + JSON.toJSONString(this);
	}
}
