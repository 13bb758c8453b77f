package com.belradex.camp.http.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belradex.camp.http.FileItem;
import com.belradex.camp.http.HttpRequest;
import com.belradex.camp.http.HttpResponse;
import com.belradex.camp.http.NameValuePair;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The http layer against a local JDK server that echoes what arrived. */
public class DefaultHttpClientTest {

	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] out = (ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|" + type + "|" + body)
					.getBytes("ISO-8859-1");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String call(HttpRequest req) throws Exception {
		HttpResponse resp = new DefaultHttpClient().execute(req);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		resp.getEntity().writeTo(out);
		return new String(out.toByteArray(), "ISO-8859-1");
	}

	private static List<NameValuePair> params() {
		return Arrays.asList(new NameValuePair("name", "张 三"), new NameValuePair("page", "2"));
	}

	@Test
	public void getSendsEncodedParametersAndKeepsTheUrlQuery() throws Exception {
		HttpGet get = new HttpGet(base + "?fixed=1");
		get.setEntity(new HttpGETFormEntity(params(), "UTF-8"));
		String[] echo = call(get).split("\\|", 4);
		assertEquals("GET", echo[0]);
		assertEquals("name=" + java.net.URLEncoder.encode("张 三", "UTF-8") + "&page=2&fixed=1&", echo[1]);
		assertEquals("张 三", URLDecoder.decode(echo[1].split("&")[0].substring(5), "UTF-8"));
	}

	@Test
	public void postSendsAnUrlEncodedForm() throws Exception {
		HttpPost post = new HttpPost(base);
		post.setEntity(new HttpPOSTFormEntity(null, params(), "UTF-8"));
		String[] echo = call(post).split("\\|", 4);
		assertEquals("POST", echo[0]);
		assertEquals("application/x-www-form-urlencoded", echo[2]);
		assertEquals("name=%E5%BC%A0+%E4%B8%89&page=2&", echo[3]);
	}

	@Test
	public void multipartCarriesFieldsAndTheFileBytes() throws Exception {
		List<FileItem> files = new ArrayList<FileItem>();
		files.add(new FileItem(new byte[] { 1, 2, 3, (byte) 0xff }, "uploadFile"));
		HttpPost post = new HttpPost(base);
		post.setEntity(new HttpPOSTFormEntity(files, params(), "UTF-8"));
		String[] echo = call(post).split("\\|", 4);
		assertTrue(echo[2].startsWith("multipart/form-data; boundary=" + HttpPOSTFormEntity.POST_BOUNDARY));
		String body = echo[3];
		assertTrue(body.contains("name=\"page\"\r\n\r\n2\r\n"));
		assertTrue(body.contains("name=\"uploadFile\";filename=\"null\"\r\nContent-type: application/octet-stream\r\n\r\n"
				+ new String(new byte[] { 1, 2, 3, (byte) 0xff }, "ISO-8859-1") + "\r\n"));
		assertTrue(body.endsWith("--" + HttpPOSTFormEntity.POST_BOUNDARY + "--\r\n"));
	}
}
