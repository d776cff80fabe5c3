/*
 * Keeps activities in a LinkedList used as a stack: push adds at the front, pop removes the
 * newest, and finish closes and drops them newest first until empty.
 */
package com.calsalio.bluetoothcup.utils;

import android.app.Activity;

import java.util.LinkedList;

public class ActivitiesStack {
	private LinkedList<Activity> activities = new LinkedList<Activity>();
	
	public void push(Activity a) {
		activities.addFirst(a);
	} 
	
	/**
	 * Throws NoSuchElementException when empty, so callers check hasNext first as finish does.
	 */
	public Activity pop() {
		return activities.removeFirst();
	}
	
	public boolean hasNext() {
		return activities.size() > 0;
	}
	
	public void finish() {
		while (hasNext()) {
			Activity a = pop();
			a.finish();
		}
	}
}
