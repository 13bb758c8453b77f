/*
 * Static helper that turns name/value pairs into an application/x-www-form-urlencoded string, used
 * by both the GET and the POST form entities.
 */
package com.belradex.camp.http.impl;

import com.belradex.camp.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class HttpUtils {
	
	public static final char PARAMETER_SEPARATOR = '&';
    public static final char NAME_VALUE_SEPARATOR = '=';
    
    private HttpUtils(){
    }
    
    /**
     * Each kept pair yields name=value& with both parts URL-encoded, so a non-empty result ends in
     * '&'. For example, [("a","1"),("b",null)] gives "a=1&b=&".
     */
    public static String encodeParams(List<NameValuePair> params, String charset) {
    	if(params != null){
            StringBuffer sb = new StringBuffer();
            
            for (NameValuePair nv : params) {
	            String name = nv.getName();
	            String value = nv.getValue() == null ? "" : nv.getValue();
	            
	            // Pairs whose name is null or only whitespace are left out.
	            if(name != null && name.trim().length() > 0){
	            	try {
						sb.append(URLEncoder.encode(name, charset))
								.append(NAME_VALUE_SEPARATOR)
								.append(URLEncoder.encode(value, charset))
								.append(PARAMETER_SEPARATOR);
					} catch (UnsupportedEncodingException e) {
						// With an unsupported charset the stack trace is printed and that pair is
						// dropped.
						e.printStackTrace();
					}
            	}
    		}
            return sb.toString();
        } else {
        	return "";
        }
	}
}
