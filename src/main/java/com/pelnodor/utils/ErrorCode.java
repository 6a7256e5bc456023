package com.pelnodor.utils;

/**
 * A failure result of a task: TaskImpl hands it to TaskResponse.onFailure, also for an ErrorType
 * result, whose code and message it copies.
 */
public class ErrorCode {

	public final int code;
	public final String msg;

	public ErrorCode(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

}
