/*
 * Shield giveaway details held as Strings, plus the linked user_income_detail_id.
 */
package com.alterex.eagle.model;

public class GiveShieldsInfo extends BaseViewModel{

	//送的盾数
	public String give_shields;
	//送盾描述
	public String give_shields_desc;
	//送盾类型
	public String give_shields_type;
	//是否已领过盾
	public String has_give_shields;
	
	public int user_income_detail_id;
	
}
