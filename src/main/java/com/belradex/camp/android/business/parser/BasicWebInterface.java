/*
 * Holds one web request's URL, HTTP method, optional upload files and parameters, for
 * BaseParser.execute to read. Parameters are grouped by name, so one name can hold several values;
 * getParameters() flattens all groups into one new list.
 */
package com.belradex.camp.android.business.parser;

import com.belradex.camp.http.FileItem;
import com.belradex.camp.http.NameValuePair;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BasicWebInterface implements WebInterface
{
	private String method;
	private URL url;
	/**
	 * Each name maps to its values in insertion order; a HashMap keeps no order between names.
	 */
	private Map<String, List<NameValuePair>> parameters;
	private List<FileItem> uploadFiles;
	
	public BasicWebInterface(URL url, String method)
	{
		this.parameters = new HashMap<String, List<NameValuePair>>();
		this.url = url;
		if (method == null)
		{
			this.method = "GET";
		}
		else
		{
			// Upper-casing lets callers pass "post", since execute compares against "POST"
			// exactly.
			this.method = method.toUpperCase();
		}
	}
	
	public BasicWebInterface(URL url, List<FileItem> uploadFiles, String method)
	{
		this(url, method);
		this.uploadFiles = uploadFiles;
	}
	
	@Override
	public String getMethod()
	{
		return this.method;
	}

	@Override
	public URL getURL()
	{
		return this.url;
	}

	@Override
	public List<NameValuePair> getParameters()
	{
		// Returns a fresh list, so callers can change it without touching the stored parameters.
		Iterator<Map.Entry<String, List<NameValuePair>>> it = this.parameters.entrySet().iterator();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		while (it.hasNext())
		{
			Map.Entry<String, List<NameValuePair>> ent = it.next();
			params.addAll(ent.getValue());
		}
		return  params;
	}

	@Override
	public List<NameValuePair> getParameters(String name)
	{
		// Returns the stored list itself, so changes to it affect the request; returns null for a
		// name never added.
		return this.parameters.get(name);
	}

	@Override
	public WebInterface addParameter(NameValuePair param)
	{
		if (param != null)
		{
			// Adding the same name twice keeps both values instead of replacing the first.
			List<NameValuePair> list = this.getParameters(param.getName());
			if (list != null)
			{
				list.add(param);
			}
			else
			{
				list = new ArrayList<NameValuePair>();
				list.add(param);
				this.parameters.put(param.getName(), list);
			}
		}
		return this;
	}

	@Override
	public WebInterface removeParameter(NameValuePair param)
	{
		if (param != null)
		{
			List<NameValuePair> list = this.getParameters(param.getName());
			if (list == null)
			{
				return this;
			}
			Iterator<NameValuePair> it = list.iterator();
			while (it.hasNext())
			{
				NameValuePair nv = it.next();
				// Removes every entry equal to param; the name's list stays in the map even when
				// it ends up empty.
				if (nv.equals(param))
				{
					it.remove();
				}
			}
			return this;
		}
		return this;
	}

	@Override
	public WebInterface removeParameter(String name)
	{
		this.parameters.remove(name);
		return this;
	}

	@Override
	public List<FileItem> getUploadFiles()
	{
		return this.uploadFiles;
	}
}
