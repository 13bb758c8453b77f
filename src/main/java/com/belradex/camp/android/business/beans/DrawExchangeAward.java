/*
 * Parses award records from org.json data: the JSONObject constructor reads a return code and,
 * when it is "100", the user's award name, mobile and creation date. drawExchangeAwards runs that
 * constructor over each element of a JSONArray and also keeps the resulting list in a field for
 * getDrawExchangeAwardList.
 */
package com.belradex.camp.android.business.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawExchangeAward {

	/**
	 * Keeps "FAIL" when the object is null or has no returnCode.
	 */
	private String returnCode = "FAIL";
	private String awardsReurnCode = "FAIL";
	
	private List<DrawExchangeAward> drawExchangeAwardList = new ArrayList<DrawExchangeAward>();

	private static final long serialVersionUID = 1L;

	private String awardName;
	private String mobile;
	private String createDate;

	public DrawExchangeAward() {
		super();
	}

	public Integer getId() {
		return null;
	}

	public void setId(Integer id) {
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAwardName() {
		return awardName;
	}

	public void setAwardName(String awardName) {
		this.awardName = awardName;
	}

	/**
	 * Any code other than "100" leaves awardName, mobile and createDate null; each of those keys
	 * is read only when present and not JSON null.
	 */
	public DrawExchangeAward(JSONObject obj) throws JSONException {
		if (obj != null) {
			if (!obj.isNull("returnCode")) {
				returnCode = obj.getString("returnCode");
				if (returnCode.equals("100")) {
					if (!obj.isNull("userAward")) {
						JSONObject jsonObject = obj.getJSONObject("userAward");
						if (!jsonObject.isNull("awardName")) {
							awardName = jsonObject.getString("awardName");
						}
						if (!jsonObject.isNull("mobile")) {
							mobile = jsonObject.getString("mobile");
						}
						if (!jsonObject.isNull("createDate")) {
							createDate = jsonObject.getString("createDate");
						}
					}
				}
			}
		}
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * Two objects give a two-element list. An empty or null array stores an empty list in the
	 * field but returns null. A non-object element makes getJSONObject throw JSONException, which
	 * propagates to the caller.
	 */
	public List<DrawExchangeAward> drawExchangeAwards(JSONArray jsonArray) throws JSONException {
		List<DrawExchangeAward>  drawExchangeAwardList = new ArrayList<DrawExchangeAward>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				DrawExchangeAward drawExchangeAward = new DrawExchangeAward(obj);
				drawExchangeAwardList.add(drawExchangeAward);
			}
		}
		
		this.drawExchangeAwardList = drawExchangeAwardList;
		if (drawExchangeAwardList.size() == 0) {
			drawExchangeAwardList = null;
		}
		return drawExchangeAwardList;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getAwardsReurnCode() {
		return awardsReurnCode;
	}

	public void setAwardsReurnCode(String awardsReurnCode) {
		this.awardsReurnCode = awardsReurnCode;
	}

	/**
	 * Returns the list kept by the last drawExchangeAwards call, which is empty, not null, before
	 * any call.
	 */
	public List<DrawExchangeAward> getDrawExchangeAwardList() {
		return drawExchangeAwardList;
	}

}
