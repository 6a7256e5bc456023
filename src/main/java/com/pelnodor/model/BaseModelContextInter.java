/*
 * Declares the single method through which a model hands out its Context.
 */
package com.pelnodor.model;

import android.content.Context;

public interface BaseModelContextInter {
	public Context getModelContext();
}
