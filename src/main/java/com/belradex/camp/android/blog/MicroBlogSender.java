/*
 * Posts a status message for an Authorization to the provider chosen by its service provider ID
 * and turns the reply into one of three shared Response constants. Each provider method reads its
 * endpoint URL with BaseParser.getProperty, builds a parameter map from the certificate's
 * access_token and the fixed LONGITUDE and LATITUDE, and calls post. post runs the HTTP request on
 * a new thread, decodes the body as GBK, and waits until that thread or a 30-second timer sets the
 * shared result. A send therefore blocks its caller for up to about 30 seconds;
 * AuthSuccessActivity calls it from DialogThread's onRun.
 */
package com.belradex.camp.android.blog;

import com.belradex.camp.android.util.Applications;
import com.belradex.camp.http.HttpResponse;
import com.belradex.camp.http.NameValuePair;
import com.belradex.camp.http.impl.DefaultHttpClient;
import com.belradex.camp.http.impl.HttpGETFormEntity;
import com.belradex.camp.http.impl.HttpPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博Sender
 *
 */

public class MicroBlogSender {

    /**
     * The send methods return the shared RESPONSE_* instances, so callers read isSuccessful or
     * getStatusCode rather than building their own.
     */
    public static class Response {
        public static final int STATUS_CODE_OK = 200;
        public static final int STATUS_CODE_ERROR = 500;
        public static final int STATUS_CODE_AUTH_FAIL = 501;
        public static final String STATUS_MSG_OK = "OK";
        public static final String STATUS_MSG_ERROR = "Unknow error";
        public static final String STATUS_MSG_AUTH_FAIL = "Authorization fail";
        public static final Response RESPONSE_OK = new Response(true,
                STATUS_CODE_OK, STATUS_MSG_OK);
        public static final Response RESPONSE_ERROR = new Response(false,
                STATUS_CODE_ERROR, STATUS_MSG_ERROR);
        public static final Response RESPONSE_AUTH_FAIL = new Response(false,
                STATUS_CODE_AUTH_FAIL, STATUS_MSG_AUTH_FAIL);
        private boolean successful = false;
        private int statusCode = STATUS_CODE_ERROR;
        private String statusMessage = STATUS_MSG_ERROR;

        public Response(boolean successful, int statusCode,
                        String statusMessage) {
            super();
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
            this.successful = successful;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public boolean isSuccessful() {
            return successful;
        }

    }

    private static final String LONGITUDE = "116.43";
    private static final String LATITUDE = "39.93";

    /**
     * Provider IDs are matched ignoring case, as in AuthorizeManager.buildAuthorization; any other
     * ID returns RESPONSE_ERROR without making a request.
     */
    public Response send(Authorization auth, String message) {
        String serviceProviderID = auth.getServiceProviderID();
        if ("t.tencent.com".equalsIgnoreCase(serviceProviderID)) {
            return sendToTencent(auth, message);
        } else if ("t.sina.com".equalsIgnoreCase(serviceProviderID)) {
            return sendToSina(auth, message);
        } else if ("t.163.com".equalsIgnoreCase(serviceProviderID)) {
            return sendTo163(auth, message);
        } else {
            return Response.RESPONSE_ERROR;
        }
    }

    private Response sendToSina(Authorization auth, String message) {
        String result;
        Response response;
        String url = com.belradex.camp.android.business.parser.BaseParser.getProperty("blog.sina.update");
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", auth.getAuthorizationCertificate().getField("access_token"));
        params.put("status", message);
        params.put("long", LONGITUDE);
        params.put("lat", LATITUDE);
        result = post(url, params);
        // post returns the body, "error" or "Request timeout"; a blank body is treated as an error
        // here without parsing.
        if (result != null && result.trim().length() != 0) {
            try {
                JSONObject json = new JSONObject(result);
                // A non-null "user" means success. Otherwise an "error_code" whose text contains
                // 213 anywhere, for example "10213", gives RESPONSE_AUTH_FAIL, and anything else
                // gives RESPONSE_ERROR.
                if (!json.isNull("user")) {
                    response = Response.RESPONSE_OK;
                } else if (!json.isNull("error_code")) {
                    if (json.getString("error_code").indexOf("213") != -1) {
                        response = Response.RESPONSE_AUTH_FAIL;
                    } else {
                        response = Response.RESPONSE_ERROR;
                    }
                } else {
                    response = Response.RESPONSE_ERROR;
                }
            } catch (JSONException e) {
                Applications.printExceptionStackTrace(e);
                response = Response.RESPONSE_ERROR;
            }
        } else {
            response = Response.RESPONSE_ERROR;
        }
        return response;
    }

    private Response sendTo163(Authorization auth, String message) {
        String url = com.belradex.camp.android.business.parser.BaseParser.getProperty("blog.163.update");
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", auth.getAuthorizationCertificate().getField("access_token"));
        params.put("status", message);
        params.put("long", LONGITUDE);
        params.put("lat", LATITUDE);
        // As for Sina, a reply with a non-null "user" means success; an error reply, "error" or
        // "Request timeout" is RESPONSE_ERROR.
        try {
            // The result is parsed without a blank check; an empty string also throws
            // JSONException and so ends as RESPONSE_ERROR.
            if (!new JSONObject(post(url, params)).isNull("user")) {
                return Response.RESPONSE_OK;
            }
        } catch (JSONException e) {
            Applications.printExceptionStackTrace(e);
        }
        return Response.RESPONSE_ERROR;
    }

    private Response sendToTencent(Authorization auth, String message) {
        String result;
        Response response;
        String url = com.belradex.camp.android.business.parser.BaseParser.getProperty("blog.tencent.update");
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", auth.getAuthorizationCertificate().getField("access_token"));
        params.put("oauth_consumer_key", auth.getApplicationKey());
        params.put("openid", auth.getAuthorizationCertificate().getField("openid"));
        // Unlike the other two providers, this request also sends the application key and the
        // openid field, and it names the position parameters jing and wei instead of long and lat.
        params.put("oauth_version", "2.a");
        params.put("scope", "all");
        params.put("clientip", "203.0.113.10");
        params.put("jing", LONGITUDE);
        params.put("wei", LATITUDE);
        params.put("syncflag", "0");
        params.put("format", "json");
        params.put("content", message);
        result = post(url, params);
        if (result != null && result.trim().length() != 0) {
            try {
                JSONObject json = new JSONObject(result);
                // A missing "ret" is RESPONSE_ERROR. getInt also accepts a numeric string, so "0"
                // counts as success just as 0 does.
                if (!json.isNull("ret")) {
                    int ret = json.getInt("ret");
                    if (ret == 0) {
                        response = Response.RESPONSE_OK;
                    } else if (ret == 3) {
                        response = Response.RESPONSE_AUTH_FAIL;
                    } else {
                        response = Response.RESPONSE_ERROR;
                    }
                } else {
                    response = Response.RESPONSE_ERROR;
                }
            } catch (JSONException e) {
                Applications.printExceptionStackTrace(e);
                response = Response.RESPONSE_ERROR;
            }
        } else {
            response = Response.RESPONSE_ERROR;
        }
        return response;
    }

    /**
     * Waits until result is set, either by the worker thread with the GBK-decoded body or "error",
     * or by the timer with "Request timeout" after 30 s, whichever happens first.
     */
    private String post(final String url, final Map<String, String> params) {
        // Used only as a mutable holder shared by this method, the worker thread and the timer;
        // its value stays null until one of them sets it.
        final NameValuePair result = new NameValuePair("result", null);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(url);
                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                    if (params != null) {
                        Iterator<Map.Entry<String, String>> it = params.entrySet()
                                .iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> ent = it.next();
                            parameters.add(new NameValuePair(ent.getKey(), ent
                                    .getValue()));
                        }
                    }
                    // Parameters are encoded as UTF-8, while the reply is decoded as GBK.
                    HttpGETFormEntity entity = new HttpGETFormEntity(
                            parameters, "utf-8");
                    post.setEntity(entity);
                    HttpResponse resp = client.execute(post);
                    // A null response leaves result unset, so only the timer ends the wait.
                    if (resp != null) {
                        result.setValue(new String(resp.getEntity()
                                .getContentBytes(), "gbk"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a null entity, becomes the literal "error", which
                    // the callers cannot parse as JSON and so map to RESPONSE_ERROR.
                    result.setValue("error");
                }

            }
        });
        t.start();

        // 30秒后仍无结果则视为超时
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                result.setValue("Request timeout");
            }
        };
        // 1000 * 30 = 30,000 ms; the task fires once even when the request finished first, but by
        // then the value has already been returned.
        Timer timer = new Timer();
        timer.schedule(task, 1000 * 30);
        // Spins without sleeping until the holder's value is non-null.
        while (result.getValue() == null) {
            ;
        }
        return result.getValue();
    }
}
