/*
 * Keeps one process-wide list of activities, shared through a single static instance.
 */
package com.alterex.eagle.tools;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the screens of one coupon order (confirm, details, coupon) together.
 */
public class ManagerActivity {

	private static ManagerActivity instance = new ManagerActivity();

	private List<Activity> activities = new LinkedList<Activity>();

	public static ManagerActivity getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// Before adding, drops every listed activity already finishing, using the iterator's
		// remove so entries can be deleted during the walk.
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activities.add(activity);
	}

}
