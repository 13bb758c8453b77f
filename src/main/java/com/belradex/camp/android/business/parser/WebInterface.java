/*
 * Describes one web call: its URL, HTTP method, upload files and name/value parameters, which can
 * be added, removed or listed by name, since one name may appear more than once.
 */
package com.belradex.camp.android.business.parser;

import com.belradex.camp.http.FileItem;
import com.belradex.camp.http.NameValuePair;

import java.net.URL;
import java.util.List;

public interface WebInterface {

	public URL getURL();

	public WebInterface removeParameter(NameValuePair nvp);

	public WebInterface removeParameter(String name);

	public WebInterface addParameter(NameValuePair nvp);

	public List<NameValuePair> getParameters(String name);

	public List<NameValuePair> getParameters();

	public String getMethod();

	public List<FileItem> getUploadFiles();

}
