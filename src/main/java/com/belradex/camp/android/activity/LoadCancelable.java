/*
 * A screen's loading that an offline dialog's cancel can stop.
 */
package com.belradex.camp.android.activity;

/**
 * A screen whose loading can be called off (the offline dialog's cancel).
 */
public interface LoadCancelable {
	void cancel();
}
