/*
 * Pairs a list of JoyAward entries with a string map of introduction messages; both are passed in
 * and stored by reference.
 */
package com.belradex.camp.android.business.beans;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoyDetailBean implements Serializable{

	private List<JoyAward>					joyAwards;
	
	/**
	 * Starts as an empty map, but the two-argument constructor replaces it with whatever it is
	 * given, including null.
	 */
	private Map<String,String>				introduceMessage	=	new HashMap<String,String>();
	
	public JoyDetailBean(List<JoyAward> joyAwards,
						 Map<String, String> introduceMessage) {
		super();
		this.joyAwards = joyAwards;
		this.introduceMessage = introduceMessage;
	}

	public JoyDetailBean() {
		super();
	}

	public List<JoyAward> getJoyAwards() {
		return joyAwards;
	}

	public void setJoyAwards(List<JoyAward> joyAwards) {
		this.joyAwards = joyAwards;
	}

	public Map<String, String> getIntroduceMessage() {
		return introduceMessage;
	}

	public void setIntroduceMessage(Map<String, String> introduceMessage) {
		this.introduceMessage = introduceMessage;
	}


}
