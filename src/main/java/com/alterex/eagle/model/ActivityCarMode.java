/*
 * Plain data holder on BaseViewModel with public title and carment strings.
 */
package com.alterex.eagle.model;


public class ActivityCarMode  extends BaseViewModel{

	private static final long serialVersionUID = -8698531839862250478L;
	public String title;
	public String carment;
}
