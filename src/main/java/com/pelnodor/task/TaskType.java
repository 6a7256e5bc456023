package com.pelnodor.task;

/**
 * What TaskFactory creates a task for (type 2 TaskImpl, type 3 BackgroundTaskImpl) and the key it
 * keeps the task under.
 */
public class TaskType {

	private int type;
	private String group;
	private String taskId;

	public TaskType(int type, String group, String taskId) {
		this.type = type;
		this.group = group;
		this.taskId = taskId;
	}

	public int getType() {
		return type;
	}

	/**
	 * Group "user" and task id "login" give "user-login", the key DjHttpRespHandler.makeKey uses too.
	 */
	public String makeKey() {
		return group + "-" + taskId;
	}

}
