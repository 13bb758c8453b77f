package com.belradex.camp.android.business.parser;

/**
 * Paging of a list request: page (from 1) and rows per page.
 */
public class Page {

	public int page;

	private int rows;

	public Page() {
		super();
	}

	public Page(int page, int rows) {
		super();
		this.page = page;
		this.rows = rows;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}
}
