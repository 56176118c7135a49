// Stand-in for xUtils 2's Selector: a query on one bean class with "column op value" conditions,
// joined by AND and run by DbUtils.findAll(Selector) with the values as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
	private final Class<?> entityType;
	private final List<String[]> conditions = new ArrayList<String[]>();
	private final List<Object> values = new ArrayList<Object>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * Only AND-joined conditions can be built here, while xUtils' Selector also has or(),
	 * orderBy() and limit().
	 */
	public Selector where(String column, String op, Object value) {
		conditions.add(new String[] { column, op });
		values.add(value);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public List<String[]> getConditions() {
		return conditions;
	}

	public List<Object> getValues() {
		return values;
	}
}
