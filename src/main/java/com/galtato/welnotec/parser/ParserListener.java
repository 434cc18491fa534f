/*
 * Callback base class whose methods default to no-ops or fixed query values; subclasses override
 * only what they need.
 */
package com.galtato.welnotec.parser;

import com.galtato.welnotec.data.Category;

import java.util.ArrayList;

public class ParserListener {
	public void onPreExecute() {}
	public void onSuccess(ArrayList<?> postList) {}
	public void onPostExecute() {}
	public void onFailure() {}
	public void onCancelled() {}
	
	//callback for restful params
	public int onResultPageForQuery() { return 1; }
	/**
	 * The default page size is 20 items.
	 */
	public int onResultCountForQuery() { return 20; }
	public Category onCategoryForQuery() { return null; }
	public String onSearchTermsForQuery() { return null; }
}
