/*
 * Collects one parsed reply. Scalar fields are set through setters, while titles, columns, rows
 * and parameters are added to collections fetched through getters. No collection has a setter, so
 * a reader always gets the same live instance the parser filled.
 */
package com.belradex.camp.android.business.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "client" reply of a joy template interface. returnType "str" carries a message, "list"
 * carries titles and rows. The collections are made with the object and filled in place.
 */
public class CommonParser {

	private String returnType;

	private String message;

	private String returnCode;

	private String dialogTitle;

	/**
	 * Each collection is created here and is never null, so getCol, getTitle, getReturnMap,
	 * getParams and getReturnList can be filled at once without a null check.
	 */
	private List<String> col = new ArrayList<String>();

	private List<String> title = new ArrayList<String>();

	private Map<String, String> returnMap = new HashMap<String, String>();

	private Map<String, String> params = new HashMap<String, String>();

	private List<Map<String, String>> returnList = new ArrayList<Map<String, String>>();

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public List<String> getCol() {
		return col;
	}

	public List<String> getTitle() {
		return title;
	}

	public Map<String, String> getReturnMap() {
		return returnMap;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public List<Map<String, String>> getReturnList() {
		return returnList;
	}
}
