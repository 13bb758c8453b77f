/*
 * Sends the user-related requests to the server and turns the JSON replies into User, Area,
 * HomePageBean and Comment objects, or into maps keyed by fixed strings. Most request methods
 * follow the same steps. They look up an endpoint URL by key, require a session key from the
 * current login, add parameters to a WebInterfaceWithRandomSessionKey and run it through execute.
 * When the reply carries a statusInfo object, its code is read through parseStatus, and code "1"
 * raises LoginTimeOutException; malformed JSON is rethrown as ParseException. The two upload
 * methods skip execute and post a multipart form through DefaultHttpClient directly. The parse
 * helpers at the end call each other recursively: users hold areas, areas hold parent areas,
 * timeline entries hold comments, and comments hold parent and child comments.
 */
package com.belradex.camp.android.business.parser;

import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.beans.Area;
import com.belradex.camp.android.business.beans.Comment;
import com.belradex.camp.android.business.beans.HomePageBean;
import com.belradex.camp.android.business.beans.User;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.http.FileItem;
import com.belradex.camp.http.HttpClient;
import com.belradex.camp.http.HttpEntity;
import com.belradex.camp.http.HttpRequest;
import com.belradex.camp.http.HttpResponse;
import com.belradex.camp.http.NameValuePair;
import com.belradex.camp.http.impl.DefaultHttpClient;
import com.belradex.camp.http.impl.HttpPOSTFormEntity;
import com.belradex.camp.http.impl.HttpPost;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析User的数据接口
 * 
 */
public class UserParser extends BaseParser {

    
    /**
     * Formatter for the birthday that updateUserInfo sends. It writes only the date part,
     * yyyy-MM-dd, so any time of day in the Date is dropped.
     */
    private final static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * 根据UserID 获取用户的信息数据
     * @param userId
     * @return
     * @throws LoginTimeOutException 
     * @throws ParseException 
     */
    public User userInfo(Long userId) throws LoginTimeOutException, ParseException {
        // Stays null, and is returned as null, when the reply has no statusInfo or no user object,
        // so callers must handle a null User as well as the two exceptions.
        User user = null;
        URL url = getURL("user.userInfor");
        NameValuePair param = getCurrentUserSessionKey();
        // The session key is only tested for null in this method and is not passed on by it; a
        // missing login fails here before any request is built.
        if(param == null)throw new LoginTimeOutException("未登录");
        // When getURL yields null for the key, the else branch reports ParseException rather than
        // a login error.
        if(url != null) {
            WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
            // 查看他人资料时才传otherId
            long id = getCurrentUserID();
            // userId is unboxed and compared with the current user's ID, so otherId is sent only
            // for a different user. Example: logged in as 42, userInfo(42L) and userInfo(null)
            // both omit otherId, while userInfo(7L) sends otherId=7.
            if(userId != null && userId != id) {
                inf.addParameter(new NameValuePair("otherId", String.valueOf(userId)));
            }
            
            // The reply text is decoded as UTF-8 and parsed below. A reply that is not a JSON
            // object throws JSONException, which the catch turns into ParseException.
            String result = this.execute(inf, "utf-8");

            try {
                // 解析返回的数据 
                JSONObject json = new JSONObject(result);
                if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
                    // The LoginTimeOutException thrown here is not a JSONException, so the catch
                    // below does not wrap it and it reaches the caller as is.
                    if("1".equals(parseStatus(json).getCode())) {
                         throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
                    }
                    if (!json.isNull("user") && json.getJSONObject("user") != null) {
                        user = parseUser(json.getJSONObject("user"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                throw new ParseException("接口返回数据异常");
            }
        }else{
            throw new ParseException("解析用户个人资料失败！");
        }
        return user;
    }
    
    /**
     * 修改用户信息
     * @return
     * @throws LoginTimeOutException 
     * @throws ParseException 
     */
    public Status updateUserInfo(String realName, String sex, Date birthDay, String description, String nickName, Integer areaId) throws LoginTimeOutException, ParseException {
        // Starts as an empty Status, so a reply without statusInfo still returns a non-null
        // result, just without a server code.
        Status status = new Status();
        URL url = getURL("user.userUpdate");
        NameValuePair param = getCurrentUserSessionKey();
        if(param == null)throw new LoginTimeOutException("未登录");
        if(url != null) {
            WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
            // The ID always comes from the current login, so this method can only change the
            // logged-in user's own record.
            inf.addParameter(new NameValuePair("updateUser.id", String.valueOf(getCurrentUserID())));
            // Null text fields are left out of the request, so a caller passes null for any field
            // it does not want to send.
            if(realName != null) {
                inf.addParameter(new NameValuePair("updateUser.realName", realName));
            }
            if(sex != null) {
                inf.addParameter(new NameValuePair("updateUser.sex", sex));
            }
            if(nickName != null) {
                inf.addParameter(new NameValuePair("updateUser.name", nickName));
            }
            if(description != null) {
                inf.addParameter(new NameValuePair("updateUser.description", description));
            }
            // The area is the one field that is always sent. A null areaId becomes 0, so leaving
            // it null sends updateUser.area.id=0.
            if(areaId == null) {
                areaId = 0;
            }
            inf.addParameter(new NameValuePair("updateUser.area.id", String.valueOf(areaId)));
            // The date goes out through SDF as yyyy-MM-dd under the plain key birthday, which has
            // no updateUser. prefix, unlike the fields above.
            if(birthDay != null) {
                inf.addParameter(new NameValuePair("birthday", SDF.format(birthDay)));
            }
            String result = this.execute(inf,"utf-8"); 
            try { 
                // 解析返回的数据 
                JSONObject json = new JSONObject(result); 

                if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
                    // The parsed Status replaces the empty placeholder and is what the caller gets
                    // back, code included.
                    status = parseStatus(json);
                    if("1".equals(status.getCode())) {
                        throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
                   }
                }
            } catch (JSONException e) { 
                e.printStackTrace(); 
                //包装异常
                throw new ParseException("接口返回数据异常"); 
            } 
           
        }else{
            // 包装异常信息
            throw new ParseException("修改用户数据失败！");
        }
        return status;
    }
    
    /**
     * 
     * @param userId
     * @param page
     * @param rows
     * @return 家园首页时间轴
     * @throws LoginTimeOutException 
     * @throws ParseException 
     */
    public Map<String, Object> homePageList(Long userId, int page, int rows) throws LoginTimeOutException, ParseException {
        // Returned empty when the reply lacks statusInfo. Otherwise it always holds homePageBeans,
        // possibly an empty list, plus imgbground, userPhoto and userName for the keys the reply
        // contains.
        Map<String, Object> map = new HashMap<String, Object>();
        URL url = getURL("user.dynamics");
        NameValuePair param = getCurrentUserSessionKey();
        if(param == null)throw new LoginTimeOutException("未登录");
        if(url != null) {
            WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
            // Both null and -1 leave out otherId, so homePageList(-1L, 1, 20) and
            // homePageList(null, 1, 20) send the same parameters; selfhomePageList below treats -1
            // differently.
            if(userId != null && userId!= -1) {
                inf.addParameter(new NameValuePair("otherId", String.valueOf(userId)));
            }
            // rows and page are sent unchecked as decimal strings; no range or paging rule is
            // applied on this side.
            inf.addParameter(new NameValuePair("rows", String.valueOf(rows)));
            inf.addParameter(new NameValuePair("page", String.valueOf(page)));
            String result = this.execute(inf,"utf-8"); 
            try { 
                // 解析返回的数据 
                JSONObject json = new JSONObject(result); 

                if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
                    if("1".equals(parseStatus(json).getCode())) {
                        throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
                   }
                    // parseHomePageBeans reads the androidDynamics array and gives an empty list,
                    // not null, when the array is missing or empty.
                    List<HomePageBean> homePageBeans = parseHomePageBeans(json);
                    // isNull is true for a missing key and for a JSON null, so each optional key
                    // is left out of the map rather than stored as null.
                    if(!json.isNull("imgbground")&&json.getString("imgbground")!=null){
                        map.put("imgbground", json.getString("imgbground"));
                    }
                   if(!json.isNull("userPhoto")&&json.getString("userPhoto")!=null){
                       map.put("userPhoto", json.getString("userPhoto"));
                   }
                   if(!json.isNull("userName")&&json.getString("userName")!=null){
                       map.put("userName", json.getString("userName"));
                   }
                   map.put("homePageBeans", homePageBeans);
                }
            } catch (JSONException e) { 
                e.printStackTrace(); 
                throw new ParseException("接口返回数据异常");
            } 
           
        }else{
            throw new ParseException("解析主页时间轴失败！");
        }
        return map;
    }
    

    /**
     * 
     * @param userId
     * @param page
     * @param rows
     * @return 家园首页时间轴（自己）
     * @throws LoginTimeOutException 
     * @throws ParseException 
     */
    public Map<String, Object> selfhomePageList(Long userId, int page, int rows) throws LoginTimeOutException, ParseException {
        // Same request and reply handling as homePageList, but against user.selfDynamics, with a
        // different rule for otherId and no userName entry in the map.
        Map<String, Object> map = new HashMap<String, Object>();
        URL url = getURL("user.selfDynamics");
        NameValuePair param = getCurrentUserSessionKey();
        if(param == null)throw new LoginTimeOutException("未登录");
        if(url != null) {
            WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
            // Only null suppresses otherId here; -1 is forwarded as otherId=-1.
            if(userId != null) {
                inf.addParameter(new NameValuePair("otherId", String.valueOf(userId)));
            }
            inf.addParameter(new NameValuePair("rows", String.valueOf(rows)));
            inf.addParameter(new NameValuePair("page", String.valueOf(page)));
            
            String result = this.execute(inf,"utf-8"); 
            try { 
                // 解析返回的数据 
                JSONObject json = new JSONObject(result); 

                if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
                    if("1".equals(parseStatus(json).getCode())) {
                        throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
                   }
                    List<HomePageBean> homePageBeans = parseHomePageBeans(json);
                    if(!json.isNull("imgbground")&&json.getString("imgbground")!=null){
                        map.put("imgbground", json.getString("imgbground"));
                    }
                   if(!json.isNull("userPhoto")&&json.getString("userPhoto")!=null){
                       map.put("userPhoto", json.getString("userPhoto"));
                   }
                   // The map ends up with homePageBeans and, when present, imgbground and
                   // userPhoto; userName is never read in this method.
                   map.put("homePageBeans", homePageBeans);
                }
            } catch (JSONException e) { 
                e.printStackTrace(); 
                throw new ParseException("接口返回数据异常");
            } 
           
        }else{
            // 包装异常信息
            throw new ParseException("解析自己的主页时间轴失败！");
        }
        return map;
    }
    
    /**
     * 上传用户头像
     * @return 接口返回的状态
     * @throws ParseException 
     * @throws LoginTimeOutException 
     */
    public Status uploadUserPhoto(byte[] file) throws LoginTimeOutException, ParseException{
        // Returned unchanged, with no code, when the reply has no statusInfo.
        Status status = new Status();
        NameValuePair param = getCurrentUserSessionKey();
        if(param == null)throw new LoginTimeOutException("未登录");
        // A new client is created on each call, and the request is built by hand instead of going
        // through execute and WebInterface.
        HttpClient client = new DefaultHttpClient();
        try
        {
            // Any exception from building the URL, the request or the entity lands in the generic
            // catch below and comes out as ParseException.
            HttpRequest request = new HttpPost(getURL("user.uploadUserPhoto"));

            List<NameValuePair> commonparam = new ArrayList<NameValuePair>();
            // The session key is sent as an ordinary form field next to the file part.
            commonparam.add(getCurrentUserSessionKey());

            List<FileItem> fileitems = new ArrayList<FileItem>();
            // The whole image is held in memory as one byte array and sent as a single part named
            // uploadFile.
            fileitems.add(new FileItem(file, "uploadFile"));
            
            HttpEntity entity = new HttpPOSTFormEntity(fileitems, commonparam, "utf-8");
            request.setEntity(entity);

            HttpResponse resp = client.execute(request);
            // The reply body is copied fully into memory, then decoded as UTF-8 before it is
            // parsed as JSON.
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            resp.getEntity().writeTo(os);

            String result = new String(os.toByteArray(),"utf-8");
            JSONObject json = new JSONObject(result); 

            if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
                status = parseStatus(json);
                if("1".equals(status.getCode())) {
                    throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
               }
            }
        }
        catch(LoginTimeOutException e) { throw e; }
        catch(Exception e) { 
            e.printStackTrace();
            // 捕获异常 并且包装异常
            throw new ParseException("接口返回数据异常");
        } 
        return status;
    }
    
    
    /**
     * 上传背景图片
     * @return 接口返回的状态
     * @throws ParseException 
     * @throws LoginTimeOutException 
     */
    public Status uploadBgImage(byte[] file) throws LoginTimeOutException, ParseException{
        // Same flow as uploadUserPhoto, including the part name uploadFile; only the endpoint key
        // user.uploadBgImage differs.
        Status status = new Status();
        NameValuePair param = getCurrentUserSessionKey();
        if(param == null)throw new LoginTimeOutException("未登录");
        HttpClient client = new DefaultHttpClient();
        try
        {
            HttpRequest request = new HttpPost(getURL("user.uploadBgImage"));

            List<NameValuePair> commonparam = new ArrayList<NameValuePair>();
            commonparam.add(getCurrentUserSessionKey());

            List<FileItem> fileitems = new ArrayList<FileItem>();
            fileitems.add(new FileItem(file, "uploadFile"));
            
            HttpEntity entity = new HttpPOSTFormEntity(fileitems, commonparam, "utf-8");
            request.setEntity(entity);

            HttpResponse resp = client.execute(request);
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            resp.getEntity().writeTo(os);
            
            String result = new String(os.toByteArray(),"utf-8");
            JSONObject json = new JSONObject(result); 

            if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
                status = parseStatus(json);
                if("1".equals(status.getCode())) {
                    throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
               }
            }
        }
        catch(LoginTimeOutException e) { throw e; }
        catch(Exception e) { 
            e.printStackTrace();
            // 捕获异常 并且包装异常
            throw new ParseException("接口返回数据异常");
        } 
        return status;
    }
    
    /**
     * 
     * @return 提交意见反馈
     * @throws ParseException 
     * @throws LoginTimeOutException 
     */
    public Status userComplaint(String content) throws ParseException, LoginTimeOutException {
        // Returned as an empty Status when the reply has no statusInfo, otherwise as the parsed
        // Status.
        Status status = new Status();
        URL url = getURL("user.userComplaint");
        NameValuePair param = getCurrentUserSessionKey();
        if(param == null)throw new LoginTimeOutException("未登录");
        if(url != null) {
            WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
            // The feedback text is the only parameter this method adds; it is passed as given,
            // with no trimming or length check.
            inf.addParameter(new NameValuePair("content", content));
           
            String result = this.execute(inf,"utf-8"); 
            try { 
                // 解析返回的数据 
                JSONObject json = new JSONObject(result); 

                if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
                    status = parseStatus(json);
                    if("1".equals(status.getCode())) {
                        throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
                   }
                }
            } catch (JSONException e) { 
                e.printStackTrace(); 
                throw new ParseException("接口返回数据异常");
            } 
           
        }else{
            // 包装异常信息
            throw new ParseException("提交意见反馈失败！");
        }
        return status;
    }
    
    /**
     * 需要登录
     * 根据type获得和用户有特殊关系的用户
     * @param page
     * @param rows 
     * @param type 关系类型
     * @param userId 用户ID
     * @param loginUser 当前登录用户
     * @return
     * @throws LoginTimeOutException 
     * @throws ParseException 
     */
    public List<User> userRelationShipList(int page, int rows, String type, long userId, User loginUser) throws LoginTimeOutException, ParseException {
        // Null is returned when the reply has no statusInfo. Otherwise the result is a list, which
        // is empty when the users array is missing.
        List<User> users = null;
        URL url = getURL("user.userRelationShipList");
        NameValuePair param = getCurrentUserSessionKey();
        if(param == null)throw new LoginTimeOutException("未登录");
        if(url != null) {
            WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
            inf.addParameter(new NameValuePair("type", type));
            inf.addParameter(new NameValuePair("rows", String.valueOf(rows)));
            inf.addParameter(new NameValuePair("page", String.valueOf(page)));
            // userId 0 means the parameter is left out. Example: userRelationShipList(1, 20, type,
            // 0, me) sends no userId, while passing 15 sends userId=15.
            if(userId != 0) {
                inf.addParameter(new NameValuePair("userId", String.valueOf(userId)));
            }
            String result = this.execute(inf,"utf-8"); 
            try { 
                // 解析返回的数据 
                JSONObject json = new JSONObject(result); 
                if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
                    if("1".equals(parseStatus(json).getCode())) {
                        throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
                   }
                    // When the reply includes a user object, the caller's loginUser is updated in
                    // place with its friends, fans and attention counts, so loginUser must be
                    // non-null whenever the server sends user.
                    if (!json.isNull("user") && json.getJSONObject("user") != null) {
                        JSONObject loginUserJson = json.getJSONObject("user");
                        // parseUser reads the fans count from the key fnasCount, so that spelling
                        // must match the reply for the synced fans count to be set.
                        User currUser = parseUser(loginUserJson);
                        // 同步登录用户的好友、粉丝、关注数
                        loginUser.setFriendsCount(currUser.getFriendsCount());
                        loginUser.setFansCount(currUser.getFansCount());
                        loginUser.setAttentionCount(currUser.getAttentionCount());
                    }
                    users = new ArrayList<User>();
                    // parseUsers never returns null, so once statusInfo is present the caller gets
                    // a list.
                    users = parseUsers(json);
                }
            } catch (JSONException e) { 
                e.printStackTrace(); 
                throw new ParseException("接口返回数据异常");
            } 
           
        }else{
            throw new ParseException("获取有关系的用户失败！");
        }
        return users;
    }
    
    /**
     * 需要登录
     * 添加关注
     * @param otherId
     * @return
     * @throws LoginTimeOutException 
     * @throws ParseException 
     */
    public Map<String, Object> addAttention(Long otherId) throws LoginTimeOutException, ParseException {
        // Holds the parsed Status under "status" once statusInfo is present, and the reply's user
        // object, parsed, under "user" when the reply contains one. An empty map means no
        // statusInfo came back.
        Map<String, Object> map = new HashMap<String, Object>();
        URL url = getURL("user.addAttention");
        NameValuePair param = getCurrentUserSessionKey();
        if(param == null) throw new LoginTimeOutException("未登录");
        if(url != null) {
            WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
            // otherId is always sent, with no check on its value.
            inf.addParameter(new NameValuePair("otherId", String.valueOf(otherId)));
            String result = this.execute(inf,"utf-8"); 
            try { 
                // 解析返回的数据 
                JSONObject json = new JSONObject(result); 

                if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
                    Status status = new Status();
                    status = parseStatus(json);
                    if("1".equals(status.getCode())) {
                        throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
                   }
                    map.put("status", status);
                    if (!json.isNull("user") && json.getJSONObject("user") != null) {
                        User user = new User();
                        user = parseUser(json.getJSONObject("user"));
                        map.put("user", user);
                    }
                }
            } catch (JSONException e) { 
                e.printStackTrace(); 
                throw new ParseException("接口返回数据异常");
            } 
        }else{
            throw new ParseException("加关注失败！");
        }
        return map;
    }
    
    
    /**
     * 需要登录
     * 取消关注
     * @param otherId
     * @return
     * @throws LoginTimeOutException 
     * @throws ParseException 
     */
    public Map<String, Object> cancelAttention(Long otherId) throws LoginTimeOutException, ParseException {
        // Same request and map layout as addAttention; only the endpoint key user.cancelAttention
        // and the error text differ.
        Map<String, Object> map = new HashMap<String, Object>();
        URL url = getURL("user.cancelAttention");
        NameValuePair param = getCurrentUserSessionKey();
        if(param == null) throw new LoginTimeOutException("未登录");
        if(url != null) {
            WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
            inf.addParameter(new NameValuePair("otherId", String.valueOf(otherId)));
            String result = this.execute(inf,"utf-8"); 
            try { 
                // 解析返回的数据 
                JSONObject json = new JSONObject(result); 

                if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
                    Status status = new Status();
                    status = parseStatus(json);
                    if("1".equals(status.getCode())) {
                        throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
                   }
                    map.put("status", status);
                    if (!json.isNull("user") && json.getJSONObject("user") != null) {
                        User user = new User();
                        user = parseUser(json.getJSONObject("user"));
                        map.put("user", user);
                    }
                }
            } catch (JSONException e) { 
                e.printStackTrace(); 
                throw new ParseException("接口返回数据异常");
            } 
        }else{
            throw new ParseException("取消关注失败！");
        }
        return map;
    }
    
    
    /**
     * 
     * @param mobile
     * @return 根据手机号搜索用户的结果数据
     * @throws LoginTimeOutException 
     * @throws ParseException 
     */
    public List<User> searchUser(String mobile) throws LoginTimeOutException, ParseException {
        // Null when the reply has no statusInfo. Otherwise the parsed users array, which may be
        // empty when nothing matched.
        List<User> users = null;
        URL url = getURL("user.searchFriends");
        NameValuePair param = getCurrentUserSessionKey();
        if(param == null) throw new LoginTimeOutException("未登录");
        if(url != null) {
            WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
            // The mobile string is sent exactly as given, with no trimming or format check, unlike
            // recommendMobiles in searchUsersIfRecommend.
            inf.addParameter(new NameValuePair("mobile", mobile));
            String result = this.execute(inf,"utf-8"); 
            try { 
                // 解析返回的数据 
                JSONObject json = new JSONObject(result); 

                if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
                    Status status = new Status();
                    status = parseStatus(json);
                    if("1".equals(status.getCode())) {
                        throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
                   }
                    users = new ArrayList<User>();
                    users = parseUsers(json);
                }
            } catch (JSONException e) { 
                e.printStackTrace(); 
                throw new ParseException("接口返回数据异常");
            } 
           
        }else{
            throw new ParseException("搜索用户失败！");
        }
        return users;
    }
    
    
    /**
     * 获取推荐用户
     * @param number
     * @return
     * @throws LoginTimeOutException 
     * @throws ParseException 
     */
    public List<User> recommendedUsers(int number) throws LoginTimeOutException, ParseException {
        // The result follows the same rules as searchUser: null without statusInfo, otherwise a
        // list that may be empty.
        List<User> users = null;
        URL url = getURL("user.recommendedUsers");
        NameValuePair param = getCurrentUserSessionKey();
        if(param == null) throw new LoginTimeOutException("未登录");
        if(url != null) {
            WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
            // number is sent unchecked as a decimal string, so zero or negative values go to the
            // server as they are.
            inf.addParameter(new NameValuePair("number", String.valueOf(number)));
            String result = this.execute(inf,"utf-8"); 
            try { 
                // 解析返回的数据 
                JSONObject json = new JSONObject(result); 

                if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
                    Status status = new Status();
                    status = parseStatus(json);
                    if("1".equals(status.getCode())) {
                        throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
                   }
                    users = new ArrayList<User>();
                    users = parseUsers(json);
                }
            } catch (JSONException e) { 
                e.printStackTrace(); 
                throw new ParseException("接口返回数据异常");
            } 
           
        }else{
            throw new ParseException("搜索用户并获取推荐用户失败！");
        }
        return users;
    }
    
    /**
     * 
     * @param search
     * @return 获取搜索用户列表
     * @throws LoginTimeOutException 
     * @throws ParseException 
     */
    public Map<String, Object> searchUsersIfRecommend(String search, int number, String[] recommendMobiles, int page, int rows) throws LoginTimeOutException, ParseException {
        // Stays empty when statusInfo is missing. Otherwise it always holds users and
        // recommendUsers, and holds total only when the reply has it.
        Map<String, Object> map = new HashMap<String, Object>();
        URL url = getURL("user.searchUsersIfRecommend");
        NameValuePair param = getCurrentUserSessionKey();
        if(param == null) throw new LoginTimeOutException("未登录");
        if(url != null) {
            WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
            inf.addParameter(new NameValuePair("number", String.valueOf(number)));
            inf.addParameter(new NameValuePair("search", search));
            inf.addParameter(new NameValuePair("rows", String.valueOf(rows)));
            inf.addParameter(new NameValuePair("page", String.valueOf(page)));
            // Each mobile becomes its own recommendMobiles parameter with surrounding spaces
            // trimmed. Example: {" a ", "b"} sends recommendMobiles=a and recommendMobiles=b, and
            // a null or empty array sends none.
            if(recommendMobiles != null && recommendMobiles.length > 0) {
                for(String recommendMobile : recommendMobiles) {
                    inf.addParameter(new NameValuePair("recommendMobiles", recommendMobile.trim()));
                }
            }
            String result = this.execute(inf,"utf-8"); 
            try { 
                // 解析返回的数据 
                JSONObject json = new JSONObject(result); 

                if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
                    Status status = new Status();
                    status = parseStatus(json);
                    if("1".equals(status.getCode())) {
                        throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
                   }
                    // total is stored as an Integer only when present, so callers must not assume
                    // the key is there.
                    if(!json.isNull("total")) {
                        map.put("total", json.getInt("total"));
                    }
                    // Both lists are filled from separate arrays, users and recomUsers, and each
                    // is empty rather than null when its array is missing.
                    List<User> users = parseUsers(json);
                    map.put("users", users);
                    List<User> recommendUsers = parseRecommendUsers(json);
                    map.put("recommendUsers", recommendUsers);
                }
            } catch (JSONException e) { 
                e.printStackTrace(); 
                throw new ParseException("接口返回数据异常");
            } 
           
        }else{
            throw new ParseException("获取搜索用户失败！");
        }
        return map;
    }
    
    /**
     * @return 获取所有省
     * @throws LoginTimeOutException 
     * @throws ParseException 
     */
    public List<Area> areasInfo() throws LoginTimeOutException, ParseException {
        // No statusInfo check is made on this reply, so code "1" never raises
        // LoginTimeOutException here; the areas array is parsed directly.
        URL url = getURL("user.areasInfo");
        NameValuePair param = getCurrentUserSessionKey();
        if(param == null) throw new LoginTimeOutException("未登录");
        if(url != null) {
            WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
            String result = this.execute(inf,"utf-8");
            try { 
                // 解析返回的数据 
                JSONObject json = new JSONObject(result); 
                // parseAreas returns an empty list when areas is missing or empty. Every path
                // through this method either returns that list or throws, so no later return is
                // needed.
                return parseAreas(json);
            } catch (JSONException e) { 
                e.printStackTrace(); 
                throw new ParseException("接口返回数据异常");
            } 
           
        }else{
            throw new ParseException("获取省失败！");
        }
    }
    
    
    /**
     * 
     * @param parentId
     * @return 根据父级ID获取二级城市
     * @throws LoginTimeOutException 
     * @throws ParseException 
     */
    public List<Area> areasOfPersonId(long parentId) throws LoginTimeOutException, ParseException {
        // The given parent ID is sent as areasParentId, and the reply is handled the same way as
        // in areasInfo, including the lack of a statusInfo check.
        URL url = getURL("user.areasOfPersonId");
        NameValuePair param = getCurrentUserSessionKey();
        if(param == null) throw new LoginTimeOutException("未登录");
        if(url != null) {
            WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
            inf.addParameter(new NameValuePair("areasParentId", String.valueOf(parentId)));
            String result = this.execute(inf,"utf-8");
            try { 
                // 解析返回的数据 
                JSONObject json = new JSONObject(result); 
                return parseAreas(json);
            } catch (JSONException e) { 
                e.printStackTrace(); 
                throw new ParseException("接口返回数据异常");
            } 
           
        }else{
            throw new ParseException("获取二级城市失败！");
        }
    }
    
    /**
     * 获得资源详情（动态）
     * @param operationLogId
     * @param resourceId
     * @return
     * @throws LoginTimeOutException 
     * @throws ParseException 
     */
    public Map<String, Object> commentsByResourceId(long operationLogId, long resourceId) throws LoginTimeOutException, ParseException {
        // This method checks for no session key before the call, so it fails only on a null URL,
        // bad JSON or status code "1".
        Map<String, Object> map = new HashMap<String, Object>();
        URL url = getURL("comment.commentsByResourceId");
        if(url != null) {
            WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");

            inf.addParameter(new NameValuePair("operationLogId", String.valueOf(operationLogId)));
            inf.addParameter(new NameValuePair("resourceId", String.valueOf(resourceId)));
            String result = this.execute(inf, "utf-8");
            
            try { 
                // 解析返回的数据 
                JSONObject json = new JSONObject(result);
                // The placeholder only holds the parsed code for the check below; the Status is
                // never put in the map or returned.
                Status status = new Status();
                 if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
                    status = parseStatus(json);
                    if("1".equals(status.getCode())) {
                        throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
                   }
                   
                    // comments and androidDynamic are both optional, so the map may be empty even
                    // after a valid reply with statusInfo.
                    if (!json.isNull("comments") && json.getJSONArray("comments") != null) {

                        List<Comment> comments = parseComments(json.getJSONArray("comments"));
                        map.put("comments", comments);
                    }
                    
                    if(!json.isNull("androidDynamic") && json.getJSONObject("androidDynamic") != null) {
                        // The single androidDynamic object is parsed the same way as a timeline
                        // entry and stored under the key hpb.
                        map.put("hpb", parseHomePageBean(json.getJSONObject("androidDynamic")));
                    }
                }
            } catch (JSONException e) { 
                e.printStackTrace(); 
                throw new ParseException("接口返回数据异常");
            } 
        }else{
            throw new ParseException("根据资源id获取评论失败！");
        }
        return map;
    }
  
    
    
    /**
     * 
     * @param json
     * @return 将 JSONObject转换为User
     * @throws JSONException
     */
    public User parseUser(JSONObject json) throws JSONException{
        // A null json gives a User with nothing set. Every key is optional, and a missing or
        // JSON-null key leaves the matching property at the value a new User has.
        User user = new User();
        if(json != null) {
            if (!json.isNull("id")) {
                user.setId(json.getLong("id"));
            }
            if (!json.isNull("auth")) {
                user.setAuth(json.getInt("auth"));
            }
            if (!json.isNull("joinedJoyCount")) {
                user.setJoinedJoyCount(json.getInt("joinedJoyCount"));
            }
            if(!json.isNull("friendsCount")) {
                user.setFriendsCount(json.getInt("friendsCount"));
            }
            // The fans count is read from the key fnasCount, spelled exactly this way.
            if (!json.isNull("fnasCount")) {
                user.setFansCount(json.getInt("fnasCount"));
            }
            if(!json.isNull("messageCount")) {
                user.setMessageCount(json.getInt("messageCount"));
            }
            if(!json.isNull("attentionCount")) {
                user.setAttentionCount(json.getInt("attentionCount"));
            }
            // getString only confirms the key holds a value; getInt then reads it, and a value
            // that is not numeric throws JSONException.
            if(!json.isNull("otherToMeUnRead")&&json.getString("otherToMeUnRead")!=null){
                user.setOtherToMeUnRead(json.getInt("otherToMeUnRead"));
            }
            if(!json.isNull("userPhoto")) {
                user.setPhoto(json.getString("userPhoto"));
            }
            if(!json.isNull("userBackGround")) {
                user.setBackGroud(json.getString("userBackGround"));
            }
            if (!json.isNull("friendType")) {
                user.setFriendType(json.getInt("friendType"));
            }
            // The literal text "null" is skipped too. A birthday is parsed only when it is exactly
            // 19 characters long, the length of a yyyy-MM-dd HH:mm:ss value; a date-only
            // yyyy-MM-dd value of 10 characters sets birthday to null.
            if(!json.isNull("birthday") && json.getString("birthday") != null&&!json.getString("birthday").equals("null")) {
                if (json.getString("birthday").length() !=19) {
                    
                    user.setBirthday(null);
                }else {
                    user.setBirthday(Applications.parseDate(json.getString("birthday")));
                }
            }
            // An area whose id is -1 is stored as no area; any other area is parsed with its
            // parent chain. An area object without id makes getLong throw JSONException.
            if(!json.isNull("area") && json.getJSONObject("area") != null) {
                if(json.getJSONObject("area").getLong("id") == -1) {
                    user.setArea(null);
                }else {
                    user.setArea(parseArea(json.getJSONObject("area")));
                }
            }
            if (!json.isNull("name")) {
                user.setName(json.getString("name"));
            }
            if (!json.isNull("mobile")) {
                user.setMobile(json.getString("mobile"));
            }
            if(!json.isNull("sex")) {
                user.setSex(json.getString("sex"));
            }
            if(!json.isNull("description")) {
                user.setDescription(json.getString("description"));
            }
            if(!json.isNull("realName")) {
                user.setRealName(json.getString("realName"));
            }
        }
        return user;
    }
    
    /**
     * 
     * @param j
     * @return 将 areas数组转换为List<Area>
     * @throws JSONException
     */
    private List<Area> parseAreas(JSONObject j) throws JSONException {
        // Never returns null: a missing, JSON-null or empty areas array gives an empty list, and
        // each element must be a JSON object.
        List<Area> areas = new ArrayList<Area>();
        if (!j.isNull("areas")&&j.getJSONArray("areas")!=null) {
            JSONArray json = j.getJSONArray("areas");
            if (json != null && json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    areas.add(parseArea(json.getJSONObject(i)));
                }
                return areas;
            }
        }
        return areas;
    }
    
    private Area parseArea(JSONObject json) throws JSONException {
        // A null json gives an empty Area. Otherwise id and name are copied when present, and
        // parent is resolved recursively.
        Area area = new Area();
        if(json != null) {
            if (!json.isNull("id")) {
                area.setId(json.getInt("id"));
            }
            if (!json.isNull("name")) {
                area.setName(json.getString("name"));
            }
            // getJSONObject throws when parent is missing or is not an object, so each area and
            // every parent above it must carry a parent object with an enName. The chain stops at
            // a parent whose enName is china, and that level's parent is left null. Example: city,
            // then province, then china gives city.parent = province and province.parent = null.
            if(json.getJSONObject("parent")!=null){
                if(!json.getJSONObject("parent").getString("enName").equals("china")) {
                    area.setParent(parseArea(json.getJSONObject("parent")));
                }else {
                    area.setParent(null);
                }
            }
        }
        return area;
    }
    /**
     * 
     * @param json
     * @return 将 androidDynamics数组转换为List<HomePageBean>
     * @throws JSONException
     */
    private List<HomePageBean> parseHomePageBeans(JSONObject json) throws JSONException {
        // Reads the androidDynamics array and never returns null; each element must be a JSON
        // object.
        List<HomePageBean> homePageBeans = new ArrayList<HomePageBean>();
        if (!json.isNull("androidDynamics")&&json.getJSONArray("androidDynamics")!=null) {
            JSONArray jsonArray = json.getJSONArray("androidDynamics");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    homePageBeans.add(parseHomePageBean(jsonArray.getJSONObject(i)));
                }
                return homePageBeans;
            }
        }
        return homePageBeans;
    }
    
    
    /**
     * json must be non-null. Several keys map to differently named fields: userName to
     * operationUserName, type to userOperation, name to receiveName, content to operationMsg,
     * imageUrl to imgURL and comments to icms.
     */
    public HomePageBean parseHomePageBean(JSONObject json) throws JSONException {
        HomePageBean homePageBean = new HomePageBean();
        // Each numeric key is first confirmed through getString; getLong then converts the value,
        // so a numeric string such as "12" is read as well as a plain number.
        if(!json.isNull("id")&&json.getString("id")!=null) {
            homePageBean.setId(json.getLong("id"));
        }
        if(!json.isNull("userId")&&json.getString("userId")!=null){
            homePageBean.setUserId(json.getLong("userId"));
        }
        if(!json.isNull("userName")&&json.getString("userName")!=null) {
            homePageBean.setOperationUserName(json.getString("userName"));
        }
        if(!json.isNull("userIcon")&&json.getString("userIcon")!=null) {
            homePageBean.setUserIcon(json.getString("userIcon"));
        }
        if(!json.isNull("type")&&json.getString("type")!=null){
            homePageBean.setUserOperation(json.getString("type"));
        }
        if(!json.isNull("sourceId")&&json.getString("sourceId")!=null){
            homePageBean.setSourceId(json.getLong("sourceId"));
        }
        if(!json.isNull("resourceId")&&json.getString("resourceId")!=null){
            homePageBean.setResourceId(json.getLong("resourceId"));
        }
        if(!json.isNull("receiveId")&&json.getString("receiveId")!=null){
            homePageBean.setReceiveId(json.getLong("receiveId"));
        }
        if(!json.isNull("name")&&json.getString("name")!=null){
            homePageBean.setReceiveName(json.getString("name"));
        }
        if(!json.isNull("imageUrl")&&json.getString("imageUrl")!=null){
            homePageBean.setImgURL(json.getString("imageUrl"));
        }
        if(!json.isNull("createTime")&&json.getString("createTime")!=null){
            // createTime is passed to Applications.parseDate unchanged, and that method decides
            // which formats are accepted.
            homePageBean.setCreateTime(Applications.parseDate(json.getString("createTime")));
        }
        if(!json.isNull("content")&&json.getString("content")!=null) {
            homePageBean.setOperationMsg(json.getString("content"));
        }
        // Nested comments go through parseComments, so each one is parsed with the same rules as
        // the comments in commentsByResourceId.
        if(!json.isNull("comments")&&json.getJSONArray("comments")!=null){
            homePageBean.setIcms(parseComments(json.getJSONArray("comments")));
        }
        return homePageBean;
    }
    public List<Comment> parseComments(JSONArray jsonArray) throws JSONException{
        // A null array gives an empty list. Each element must be a JSON object or getJSONObject
        // throws.
        List<Comment> comments = new ArrayList<Comment>();
        if(jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                comments.add(parseComment(json));
            }
            return comments;
        }
        return comments;
    }
    /**
     * 解析Comment
     * @param json
     * @return
     */
    private Comment parseComment(JSONObject json) throws JSONException {
        // The result is an empty Comment unless json has a user object; in that case no other key
        // is read, including parent and children.
        Comment comment = new Comment();
        if (json != null && !json.isNull("user") && json.getJSONObject("user") != null ) {
            User user = parseUser(json.getJSONObject("user"));
            // An id of 0 is treated like a missing id, and commentId keeps the value a new Comment
            // has.
            if(!json.isNull("id") && json.getLong("id") != 0) {
                comment.setCommentId(json.getLong("id"));
            }
            // The author's name, id and photo come from the parseUser result above; the photo
            // comes from that object's userPhoto key.
            if(!json.isNull("user") && json.getJSONObject("user") != null) {
                comment.setCommentUserName(user.getName());
                comment.setCommentUserId(user.getId());
                comment.setCommentUserIcon(user.getPhoto());
            }
            if(!json.isNull("content") && json.getString("content") != null) {
                comment.setCommentMessage(json.getString("content"));
            }
            if(!json.isNull("createTime")) {
                // The raw string is rewritten for display. It must be at least 16 characters long,
                // laid out like yyyy-MM-dd HH:mm:ss, or substring throws.
                String time = json.getString("createTime");
                Date createTime = Applications.parseDate(json.getString("createTime"));
                Date now = new Date();
                if(now.compareTo(createTime) == 0) {
                    time = time.substring(13,17);
                }else {
                    // Keeps month, day and hour:minute: a value laid out as yyyy-MM-dd HH:mm:ss
                    // becomes MM月dd日 HH:mm, dropping the year and seconds.
                    time = time.substring(5,7) + "月" + time.substring(8,10) + "日 " + time.substring(11,16);
                }
                
                comment.setCommentTime(time);
            }
            if (!json.isNull("parent") && json.getJSONObject("parent") != null) {

                // Parent and children recurse through parseComment and parseComments, so the
                // nesting depth follows the reply; each nested comment also needs a user object to
                // be filled.
                comment.setParent(parseComment(json.getJSONObject("parent")));
            }
            
           
            if (!json.isNull("childrenComments") && json.getJSONArray("childrenComments") != null) {

                comment.setChildren(parseComments(json.getJSONArray("childrenComments")));
            }
            
            if(!json.isNull("resource") && json.getJSONObject("resource") != null) {
                // Only the id of the resource object is kept, and getLong throws if the resource
                // has no id.
                comment.setResourceId(json.getJSONObject("resource").getLong("id"));
            }
            // An operationLogId of 0, like an id of 0, is skipped.
            if(!json.isNull("operationLogId") && json.getLong("operationLogId") != 0) {
                comment.setOperationLogId(json.getLong("operationLogId"));
            }
            
            if(!json.isNull("resourceName") && json.getString("resourceName") != null) {
                comment.setResourceName(json.getString("resourceName"));
            }
        }
        return comment;
    }
    
    /**
     * 
     * @param j
     * @return 将 users数组转换为List<User>
     * @throws JSONException
     */
    public List<User> parseUsers(JSONObject j) throws JSONException{
        // Reads the users array used by the search, relationship and recommendation calls. Never
        // returns null; the list is empty when the key is missing, JSON-null or empty.
        List<User> users = new ArrayList<User>();
        if (!j.isNull("users") && j.getJSONArray("users") != null) {
            JSONArray json = j.getJSONArray("users");
            if (json != null && json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    users.add(parseUser(json.getJSONObject(i)));
                }
                return users;
            }
        }
        return users;
    }
    
    /**
     * 
     * @param j
     * @return 将 recomUsers数组转换为List<User>
     * @throws JSONException
     */
    private List<User> parseRecommendUsers(JSONObject j) throws JSONException{
        // Same as parseUsers, but for the recomUsers array; searchUsersIfRecommend is the only
        // caller.
        List<User> users = new ArrayList<User>();
        if (!j.isNull("recomUsers") && j.getJSONArray("recomUsers") != null) {
            JSONArray json = j.getJSONArray("recomUsers");
            if (json != null && json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    users.add(parseUser(json.getJSONObject(i)));
                }
                return users;
            }
        }
        return users;
    }

    
}
