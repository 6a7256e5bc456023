/*
 * Carries the text for a two-button dialog: title, message, both button labels, extra info and a
 * numeric code.
 */
package com.alterex.eagle.model;

public class DialogContent extends BaseViewModel{
	
	private static final long serialVersionUID = 2135571599845131553L;
	public String title;
	
	//消息内容
	public String message;
	
	//左侧按钮文字
	public String left_btn;
	
	//右侧按钮文字
	public String right_btn;

	public String more_info;

	public int code;
}
