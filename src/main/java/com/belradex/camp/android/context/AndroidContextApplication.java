package com.belradex.camp.android.context;

import android.app.Application;

import com.belradex.camp.android.util.BitMapManager;

public class AndroidContextApplication extends Application {

	private static AndroidContextApplication instance;

	public static AndroidContextApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
		BitMapManager.getInstance();
	}
}
