/*
 * Holds two phone numbers from the versions response, exposed only through getters.
 */
package com.alterex.eagle.model;

/**
 * 版本接口（versions.json）里的客服电话
 */
public class VersionEsse extends BaseViewModel {

	private String support_phone;
	private String days_phone;

	public String getSupport_phone() {
		return support_phone;
	}

	public String getDays_phone() {
		return days_phone;
	}
}
