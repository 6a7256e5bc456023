/*
 * Lists network error kinds, each pairing a numeric code in the 1000 range with a user-facing
 * message. Code 1003 is not assigned, and the lone semicolon ends the constant list.
 */
package com.pelnodor.utils;

public enum ErrorType {

	/* Global Error */
	HTTP_TIME_OUT(1000, "网络超时"),
	HTTP_NETWORK_MISS(1001, "网络未连接"),
	HTTP_UNKNOW_HOST(1002, "未知主机"),
	HTTP_SOCKET_EX(1004, "和服务器的连接出现异常"),
	HTTP_SOCKET_SSL_EX(1005, "和服务器的SSL连接出现异常"),
	HTTP_SOCKET_EOF_EX(1006, "和服务器的连接突然中断"),
	HTTP_SOCKET_TIMEOUT_EX(1007, "和服务器的连接出现超时"),
	HTTP_NETWORK_RETRY(1008, "需重试"),

	;

	private ErrorType(int pCode, String pMsg) {
		this.code = pCode;
		this.msg = pMsg;
	}

	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

}
