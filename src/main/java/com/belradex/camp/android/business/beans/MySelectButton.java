/*
 * Holds a button's display name and interface address, splitting a combined
 * "address!!key=value&key=value" string into the address and a parameter map. The inner QueryScore
 * class parses a score-query JSON reply.
 */
package com.belradex.camp.android.business.beans;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelectButton {

    private String        mySelectName;  // 通用的表示名称

    private String        mySelectInterface;  // 通用的连接地址

    private Map<String,String>  params  = new HashMap<String,String>();
    

    public String getMySelectName() {
        return mySelectName;
    }

    public void setMySelectName(String mySelectName) {
        this.mySelectName = mySelectName;
    }

    public String getMySelectInterface() {
        return mySelectInterface;
    }
    
	public static void main(String[] args) {
	} 

    // 地址格式: 接口地址!!key1=value1&key2=value2
    public void setMySelectInterface(String mySelectInterface) {
    	// Example: "api/path!!a=1&b=2" gives interface "api/path" and params a=1, b=2. A null
    	// value or one without "!!" leaves everything unchanged.
    	String address = mySelectInterface;
    	if(null!=address&&address.contains("!!")){
    		String[] p = address.split("!!");
    		this.mySelectInterface =p[0];
    			if(p.length>1){
    				String[] turnPramas = p[1].split("&");
        			 for(String param: turnPramas){
        			   // Pairs that do not split into exactly two parts are skipped. Existing map
        			   // entries are kept, so later calls merge into them.
        			   if(param.split("=").length == 2  ){
        			   this.params .put(param.split("=")[0], param.split("=")[1]);
        			  }
        		  }
    			}
    	}
    }

    public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	/**
	 * An inner, non-static class, so creating one needs an enclosing MySelectButton instance.
	 */
	public class QueryScore  {
    	private String returnCode;
    	private String total; 
    	private String cosumn;
    	private String remain;
    	
		public QueryScore(JSONObject obj) {
			if(null!=obj){
				if(null!=obj&&!obj.isNull("returnCode")){
					try {
						 returnCode = obj.getString("returnCode");
						 // Only returnCode "1" reads the three counts. If one of them is missing,
						 // getString throws, the exception is printed, and fields read before it
						 // keep their values.
						 if( returnCode.equals("1")){
							 total = obj.getString("total");
							 cosumn = obj.getString("cosumn");
							 remain = obj.getString("remain");
						 }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		public String getCosumn() {
			return cosumn;
		}

		public void setCosumn(String cosumn) {
			this.cosumn = cosumn;
		}

		public String getRemain() {
			return remain;
		}

		public void setRemain(String remain) {
			this.remain = remain;
		}

		public String getReturnCode() {
			return returnCode;
		}

		public void setReturnCode(String returnCode) {
			this.returnCode = returnCode;
		}
    	
    }
}
