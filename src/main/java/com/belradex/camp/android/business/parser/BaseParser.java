/*
 * Builds and sends HTTP requests for the app's web interfaces and turns their JSON replies into
 * status values. At class load, the interface host, port and paths are read from a bundled
 * properties file into the shared WI_PROPS. A background thread then asks a lookup servlet for
 * newer host and port values and writes them into that same object. execute sends a request with
 * retries and returns the body text. Subclasses build a URL with getURL, add parameters, call
 * execute, and read the reply with parseStatus or their own parsers.
 */
package com.belradex.camp.android.business.parser;

import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.util.AccountManager;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.http.HttpClient;
import com.belradex.camp.http.HttpEntity;
import com.belradex.camp.http.HttpRequest;
import com.belradex.camp.http.HttpResponse;
import com.belradex.camp.http.NameValuePair;
import com.belradex.camp.http.impl.DefaultHttpClient;
import com.belradex.camp.http.impl.HttpGETFormEntity;
import com.belradex.camp.http.impl.HttpGet;
import com.belradex.camp.http.impl.HttpPOSTFormEntity;
import com.belradex.camp.http.impl.HttpPost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseParser implements Parser {

	private static final String KEY_HOST = "interface.service.host";
	private static final String KEY_PORT = "interface.service.port";
	private static final String KEY_SERVLET_HOST = "service.host";
	private static final String KEY_SERVLET_PORT = "service.port";

	/**
	 * Filled once, at class initialisation, and shared by every parser instance. The thread
	 * started in loadProperties may later overwrite the host and port keys in this same object, so
	 * getURL can give different URLs before and after that update.
	 */
	private static final Properties WI_PROPS = loadProperties("webinterface.properties");
	private static final int REQUEST_REPEAT_TIMES = 3;

	/**
	 * Set only by the update thread after it finishes, whether or not the lookup changed anything.
	 * If the properties resource is not found, no thread starts and this stays false.
	 */
	private static boolean IS_PROPERTIES_READY = false;

	/**
	 * Returns the decoded body of the first reply that is not blank, or "" if every try fails. A
	 * reply with status 400 or higher is skipped and leaves result unchanged.
	 */
	public String execute(WebInterface itfc, String textEncoding) {
		String result = null;
		HttpClient client = new DefaultHttpClient();
		HttpRequest req = null;
		HttpResponse resp = null;
		HttpEntity ent = null;
		ByteArrayOutputStream out = null;
		if (itfc.getMethod().equals("POST")) {
			// A new request and entity are built on each pass, so a retry resends the same URL and
			// parameters from scratch; at most REQUEST_REPEAT_TIMES (3) requests are sent.
			for (int i = 0; i < REQUEST_REPEAT_TIMES; i++) {
				req = new HttpPost(itfc.getURL());
				ent = new HttpPOSTFormEntity(itfc.getUploadFiles(),
						itfc.getParameters(), textEncoding);
				req.setEntity(ent);
				resp = client.execute(req);
				// An error status is tried again, as a failed request is.
				if (resp != null && resp.getStatusCode() < 400) {
					out = new ByteArrayOutputStream();
					resp.getEntity().writeTo(out);
					try {
						result = new String(out.toByteArray(), textEncoding);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();

					}
				}
				// A body made only of whitespace does not end the loop, so it is tried again; if
				// all three tries are blank, that blank text is returned rather than "".
				if (result != null && result.trim().length() > 0) {
					break;
				}
			}
		} else {
			for (int i = 0; i < REQUEST_REPEAT_TIMES; i++) {
				req = new HttpGet(itfc.getURL());
				ent = new HttpGETFormEntity(itfc.getParameters(), textEncoding);
				req.setEntity(ent);
				resp = client.execute(req);
				// An error status is tried again, as a failed request is.
				if (resp != null && resp.getStatusCode() < 400) {
					out = new ByteArrayOutputStream();
					resp.getEntity().writeTo(out);
					try {
						result = new String(out.toByteArray(), textEncoding);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				if (result != null && result.trim().length() > 0) {
					break;
				}
			}
		}
		// Callers pass the result straight to a JSON parser, so an empty string (not null) makes
		// them fail with a parse error.
		if (result == null) {
			result = "";
		}
		return result;
	}

	public <T> T execute(WebInterface itfc, String textEncoding,
			WebInterfaceHandler<T> handler) {
		String result = execute(itfc, textEncoding);
		return handler.handleResult(result);
	}

	/**
	 * The returned object is the same one the background thread updates, so changes the thread
	 * makes later show through WI_PROPS. On an IOException the properties loaded so far are
	 * returned and no thread is started.
	 */
	static Properties loadProperties(final String fileName) {
		final Properties properties = new Properties();
		try {
			// The resource sits beside this class, for example
			// com/belradex/camp/android/business/parser/webinterface.properties.
			InputStream in = BaseParser.class.getClassLoader()
					.getResourceAsStream(
							BaseParser.class.getPackage().getName()
									.replaceAll("\\.", "/")
									+ "/" + fileName);
			if (in != null) {
				properties.load(in);
				in.close();
				// 更新信息服务器的ip和port
				{
					// Runs off the loading thread, so class initialisation does not wait for the
					// network; getServiceHost and getURL may see the old values until it finishes.
					new Thread(new Runnable() {
						@Override
						public void run() {
							BaseParser baseParser = new BaseParser();

							String servlet = properties
									.getProperty("service.servlet");
							String host = properties
									.getProperty(KEY_SERVLET_HOST);
							String port = properties
									.getProperty(KEY_SERVLET_PORT);

							String interfacehost = properties
									.getProperty(KEY_HOST);
							String interfacePort = properties
									.getProperty(KEY_PORT);

							System.out.println(">>>> old host:" + interfacehost);
							System.out.println(">>>> old port:" + interfacePort);
							try {
								// The lookup servlet is addressed by the service.* keys, not by
								// the interface.* keys it is being asked to update.
								URL url = new URL("HTTP" + "://" + host + ":"
										+ port + servlet);
								WebInterface infHost = new BasicWebInterface(
										url, "GET");
								infHost.addParameter(new NameValuePair("name",
										KEY_HOST));
								String resultHost = baseParser.execute(infHost,
										"UTF-8");
								// If the host request returns "", this constructor throws; the
								// catch below then skips the port lookup and leaves both old
								// values in place.
								JSONObject jsonHost = new JSONObject(resultHost);
								if (!jsonHost.isNull("value")
										&& jsonHost.getString("value") != null) {
									interfacehost = jsonHost.getString("value");
								}

								WebInterface infPort = new BasicWebInterface(
										url, "GET");
								infPort.addParameter(new NameValuePair("name",
										KEY_PORT));
								String resultPort = baseParser.execute(infPort,
										"UTF-8");
								if (resultPort != null
										&& !"".equals(resultPort)) {
									JSONObject jsonPort = new JSONObject(
											resultPort);
									if (!jsonPort.isNull("value")
											&& jsonPort.getString("value") != null) {
										interfacePort = jsonPort
												.getString("value");
									}
								}
								// Host and port are only replaced together, and only when both are
								// non-empty and the host passes isIP or isRealmName; a partial
								// answer changes nothing.
								if (interfacehost != null
										&& !"".equals(interfacehost)
										&& interfacePort != null
										&& !"".equals(interfacePort)
										&& (isIP(interfacehost) || isRealmName(interfacehost))) {
									properties
											.setProperty(KEY_HOST,
													interfacehost);
									properties
											.setProperty(KEY_PORT,
													interfacePort);
									System.out.println(">>>> new host:"
											+ interfacehost);
									System.out.println(">>>> new port:"
											+ interfacePort);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							IS_PROPERTIES_READY = true;

						}
					}).start();
				}
			}
		} catch (IOException e) {
			// 读取失败时返回已加载的属性
		}
		return properties;
	}

	public static URL getURL(String webInterfaceName, String protocol) {
		if (protocol == null || protocol.trim().length() == 0) {
			protocol = "HTTP";
		}
		String host = WI_PROPS.getProperty(KEY_HOST);
		String port = WI_PROPS.getProperty(KEY_PORT);
		if (port == null || port.trim().equals("80")) {
			port = "";
		} else {
			port = ":" + port;
		}
		String path = WI_PROPS.getProperty(webInterfaceName);
		URL url = null;
		try {
			url = new URL(protocol + "://" + host + port + path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public static URL getURL(String webInterfaceName) {
		return getURL(webInterfaceName, null);
	}

	public static NameValuePair getCurrentUserSessionKey() {
		AccountManager.CampAccount acc = Applications.getCurrentUser();
		// Null when no user is logged in; createInterface treats that as a login timeout.
		return (acc == null) ? null : (new NameValuePair("USessionId", acc
				.getRandomSessionKey()));
	}

	public static Long getCurrentUserID() {
		AccountManager.CampAccount acc = Applications.getCurrentUser();
		return (acc == null) ? null : Long.valueOf(acc.getId());
	}

	public static void setServiceHost(String host) {
		WI_PROPS.setProperty(KEY_HOST, host);
	}

	public static void setServicePort(int port) {
		WI_PROPS.setProperty(KEY_PORT, port + "");
	}

	/**
	 * A GET interface that carries the current user's session key.
	 */
	protected static WebInterface createInterface(String name, String error) throws LoginTimeOutException, ParseException {
		// The session check comes before the URL lookup, so a logged-out user always gets
		// LoginTimeOutException, even for an unknown interface name.
		if (getCurrentUserSessionKey() == null) {
			throw new LoginTimeOutException("未登录");
		}
		URL url = getURL(name);
		if (url == null) {
			throw new ParseException(error);
		}
		return new WebInterfaceWithRandomSessionKey(url, "GET");
	}

	protected static void addPage(WebInterface inf, Page page) {
		inf.addParameter(new NameValuePair("rows", String.valueOf(page.getRows())));
		inf.addParameter(new NameValuePair("page", String.valueOf(page.getPage())));
	}

	/**
	 * Null when the reply has no statusInfo.
	 */
	protected static Status parseStatusOnly(String result) throws LoginTimeOutException, ParseException {
		Status status = null;
		try {
			JSONObject json = new JSONObject(result);
			// Reply code "1" is read as a login conflict and raised as LoginTimeOutException; any
			// other code is returned for the caller to check.
			if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
				status = parseStatus(json);
				if ("1".equals(status.getCode())) {
					throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// This also covers an empty body from execute, which the JSON constructor rejects.
			throw new ParseException("接口返回数据异常");
		}
		return status;
	}

	public static String getProperty(String name) {
		return WI_PROPS.getProperty(name);
	}

	public static String getServiceHost() {
		return WI_PROPS.getProperty(KEY_HOST);
	}

	public static int getServicePort() {
		// Throws NumberFormatException if the port key is missing or not numeric.
		return Integer.parseInt(WI_PROPS.getProperty(KEY_PORT));
	}

	/**
	 * 取得jsonObject中statusInfo构建成Status对象
	 * 
	 * @return Status Status对象
	 */
	public static Status parseStatus(JSONObject json) {
		// Never returns null: if statusInfo or one of its fields is missing, the JSONException is
		// caught and a Status with only the fields set so far is returned.
		Status status = null;
		try {
			status = new Status();
			if (json.getJSONObject("statusInfo") != null) {
				status.setCode(json.getJSONObject("statusInfo").getString(
						"error"));
				status.setDescription(json.getJSONObject("statusInfo")
						.getString("errorDescription"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 按name查询服务器端properties,返回对应的值
	 * 
	 * @param name
	 *            Properties的name
	 * @return 对应的值
	 */
	public static String lookup(String name) {
		// Makes a blocking request on the calling thread and gives null on any failure, including
		// an empty or non-JSON reply.
		String value = null;
		BaseParser baseParser = new BaseParser();
		String servlet = WI_PROPS.getProperty("service.servlet");
		String host = WI_PROPS.getProperty(KEY_SERVLET_HOST);
		String port = WI_PROPS.getProperty(KEY_SERVLET_PORT);

		try {
			URL url = new URL("HTTP" + "://" + host + ":" + port + servlet);
			WebInterface infValue = new BasicWebInterface(url, "GET");
			infValue.addParameter(new NameValuePair("name", name));
			String resultHost = baseParser.execute(infValue, "UTF-8");
			JSONObject jsonValue = new JSONObject(resultHost);
			if (!jsonValue.isNull("value") && jsonValue.getString("value") != null) {
				value = jsonValue.getString("value");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/***
	 * 判断是否是IP
	 * @param pInput
	 * @return
	 */
	public static boolean isIP(String pInput) {
		if (pInput == null) {
			return false;
		}
		String regEx = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";
		Pattern p = Pattern.compile(regEx);
		Matcher matcher = p.matcher(pInput);
		return matcher.matches();
	}

	/***
	 * 判断是否是域名
	 * @param pInput
	 * @return
	 */
	public static boolean isRealmName(String pInput) {
		if (pInput == null) {
			return false;
		}
		String regEx = "(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*";
		Pattern p = Pattern.compile(regEx);
		Matcher matcher = p.matcher(pInput);
		return matcher.matches();
	}
	
	/**
	 * Lets callers wait until the background host and port update has run before they build URLs.
	 */
	public static boolean isPropertiesReady(){
		return IS_PROPERTIES_READY;
	}
	
}
