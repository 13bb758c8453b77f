/*
 * Names the two run modes, each holding a lowercase string that getRunMode returns.
 */
package com.belradex.camp.android.util;

public enum RunMode {
	Debug("debug"),
	Release("release");
	private String runMode;
	private RunMode(String runMode){
		this.runMode = runMode;
	}
	public String getRunMode(){
		return runMode;
	}
}
