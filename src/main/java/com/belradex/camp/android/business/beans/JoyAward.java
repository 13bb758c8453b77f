/*
 * Describes one award of an interactive event: counts, client type, images, point costs, and the
 * draw and exchange endpoints with their request parameters. setUrl is the one method with logic:
 * it stores both URLs and parses semicolon-separated key=value strings into exchangeParams and
 * drawParams. The two maps start empty and are only ever added to, so repeated setUrl calls merge
 * new pairs over old ones.
 */
package com.belradex.camp.android.business.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JoyAward implements Serializable {

	private  long   id;
	
	private  String   name;

	private  int   total;  //  奖项总数
	
	private  int   remain;  // 奖项余额 
	
	private  int   clientType;  // 客户端类型  // 0. 网页 ;  1.PC 客户端   ; 2.业务整合
	
	private  String  description;  // 描述
	
	private   String  image ;   // 互动平台图片
	
	private   String wapImage ; // 图片
	
	private   Date createTime;
		
	private   String appImage;   // 手游旗的
	
	/**
	 * Point costs are kept as strings, so arithmetic needs a parse first.
	 */
	private   String lotteryScore;   // 抽奖消耗的积分
	
	private   String prizeScore;   // 兑奖消耗的积分
	
	public  JoyAward() {
		super();
	}	

	/**
	 * Sets only id, name and appImage; every other field keeps its default.
	 */
	public  JoyAward(long id, String name, String appImage) {
		super();
		this.id = id;
		this.name = name;
		this .appImage = appImage;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getRemain() {
		return remain;
	}

	public void setRemain(int remain) {
		this.remain = remain;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getWapImage() {
		return wapImage;
	}

	public void setWapImage(String wapImage) {
		this.wapImage = wapImage;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getAppImage() {
		return appImage;
	}

	public void setAppImage(String appImage) {
		this.appImage = appImage;
	}

	public String getLotteryScore() {
		return lotteryScore;
	}

	public void setLotteryScore(String lotteryScore) {
		this.lotteryScore = lotteryScore;
	}

	public String getPrizeScore() {
		return prizeScore;
	}

	public void setPrizeScore(String prizeScore) {
		this.prizeScore = prizeScore;
	}
	
	
	
	private String  exchangeURL;   // 兑奖极口地址
    
	private String  drawURL;  // 抽奖极口地址
    
     /**
      * Starts as an empty map; setExchangeParams replaces it, after which setUrl adds into the
      * replacement.
      */
     private Map<String,String>  exchangeParams =new HashMap<String,String>();
    
     /**
      * Filled by the second half of setUrl from drawParamsString.
      */
     private Map<String,String>  drawParams  =new HashMap<String,String>();

	public String getExchangeURL() {
		return exchangeURL;
	}

	public void setExchangeURL(String exchangeURL) {
		this.exchangeURL = exchangeURL;
	}

	public String getDrawURL() {
		return drawURL;
	}

	public void setDrawURL(String drawURL) {
		this.drawURL = drawURL;
	}

	public Map<String, String> getExchangeParams() {
		return exchangeParams;
	}

	public void setExchangeParams(Map<String, String> exchangeParams) {
		this.exchangeParams = exchangeParams;
	}

	public Map<String, String> getDrawParams() {
		return drawParams;
	}

	public void setDrawParams(Map<String, String> drawParams) {
		this.drawParams = drawParams;
	}
	


	/**
	 * Parsing runs for a side only when its URL is not null and its string contains ";". Example:
	 * "a=1;b=2" gives {a=1, b=2}, but "a=1" alone has no ";" and adds nothing. Pieces that do not
	 * split into exactly two parts, such as "a=b=c" or "a=", are skipped.
	 */
	public void setUrl( String exchangeURL , String  drawURL  ,String exParamsString , String  drawParamsString   ){

		 // Both URLs are stored even when the matching parameter string is null or unparsed.
		 this.drawURL =  drawURL;   ;
	     this.exchangeURL  =exchangeURL;
         
         if(null != exchangeURL &&  null != exParamsString   && exParamsString.contains(";")) {
        	 
        	 // A trailing ";" yields no empty piece, because split drops trailing empty strings.
        	 String[] paramStrings  = exParamsString.split(";");
        	 
        	 if(null != paramStrings  ){
        		  for(String  param:  paramStrings ){
        			  if( param.split("=").length == 2  ){
        			   exchangeParams.put(param.split("=")[0], param.split("=")[1]);

        			  }
           		  }
        	 }
        } 
         
         
         if(null != drawURL &&  null != drawParamsString   && drawParamsString.contains(";")) {
        	 
        	 String[] paramStrings  = drawParamsString.split(";");
        	 
        	 if(null != paramStrings  ){
        		  for(String  param:  paramStrings ){
        			  	 // Any exception while handling one piece skips only that piece, and
        			  	 // parsing goes on.
        			  	 try{
	        			  	if( param.split("=").length == 2  ){
	        			  	 drawParams.put(param.split("=")[0], param.split("=")[1]);
	        			  	}
        			  	}catch(Exception e){
        			  		continue;
        			  	}
        		  	}
        	 }
        } 
	}
	
}
