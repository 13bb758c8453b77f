/*
 * Android test case whose only method starts a thread with an empty body.
 */
package com.belradex.camp.android.test;

import android.test.AndroidTestCase;

public class Test extends AndroidTestCase {
	
	public void sss() {
		new Thread(new Runnable() {
			public void run() {
				
			}
		}).start();
	}
}
