/*
 * Sorts a list in place by a property read through its public getter, called by reflection, and
 * turns the comparison around for descending order.
 */
package com.alterex.eagle.model;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按字段排序：field 为 getter 去掉 "get" 后的名字（如 "CurrentDistance"），asc 为 true 时升序。
 */
public class EntitySort<T> {

	public static final boolean ASC = true;

	private List<T> list;
	private String field;
	private Boolean asc;

	public EntitySort(List<T> list, String field, Boolean asc) {
		this.list = list;
		this.field = field;
		this.asc = asc;
	}

	/**
	 * 原地排序并返回同一个列表
	 */
	public List<T> sort() {
		Collections.sort(list, new Comparator<T>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public int compare(T a, T b) {
				try {
					// The getter is looked up again on each comparison from the first element's
					// class; a missing getter, a null value, a value that is not Comparable or a
					// null asc all become an IllegalArgumentException that carries the field name.
					Method getter = a.getClass().getMethod("get" + field);
					Comparable va = (Comparable) getter.invoke(a);
					Comparable vb = (Comparable) getter.invoke(b);
					int result = va.compareTo(vb);
					return asc ? result : -result;
				} catch (Exception e) {
					throw new IllegalArgumentException(field, e);
				}
			}
		});
		return list;
	}
}
