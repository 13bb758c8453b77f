/*
 * Runs DefaultHttpClient against a JDK HttpServer started for each test on a free local port.
 * /echo answers with the method, raw query, Content-Type and body joined by "|" in ISO-8859-1, so
 * every byte sent comes back as one char; /missing always answers 404 with a short body. The tests
 * split that echo to check GET and POST form encoding and multipart layout. They also check that
 * error bodies are read, that a cut-off body gives null, and that BasicHttpResponse.setHeader
 * replaces a header.
 */
package com.belradex.camp.http.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belradex.camp.http.FileItem;
import com.belradex.camp.http.HttpRequest;
import com.belradex.camp.http.HttpResponse;
import com.belradex.camp.http.NameValuePair;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
		// Port 0 picks a free port; a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			// ISO-8859-1 maps each byte to exactly one char, so raw file bytes such as 0xff
			// survive into the echo and back.
			String body = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
			// String.valueOf turns a missing header into "null", which still fits in the echo.
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] out = (ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|" + type + "|" + body)
					.getBytes("ISO-8859-1");
			// The length is sent up front, so the client reads a plain body rather than chunks.
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.createContext("/missing", ex -> {
			byte[] out = "no such page".getBytes("ISO-8859-1");
			ex.sendResponseHeaders(404, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		// base ends with /echo; other paths are made by replacing that part.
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

	/**
	 * The first value holds a space and non-ASCII letters, so encoding differences show in the
	 * echo.
	 */
	private static List<NameValuePair> params() {
		return Arrays.asList(new NameValuePair("name", "张 三"), new NameValuePair("page", "2"));
	}

	@Test
	public void getSendsEncodedParametersAndKeepsTheUrlQuery() throws Exception {
		HttpGet get = new HttpGet(base + "?fixed=1");
		get.setEntity(new HttpGETFormEntity(params(), "UTF-8"));
		// A limit of 4 keeps any "|" inside the body in the last part.
		String[] echo = call(get).split("\\|", 4);
		assertEquals("GET", echo[0]);
		// The entity's pairs come first, each followed by "&", and the query already in the URL is
		// appended after them with its own trailing "&".
		assertEquals("name=" + java.net.URLEncoder.encode("张 三", "UTF-8") + "&page=2&fixed=1&", echo[1]);
		// substring(5) skips "name=", and decoding the rest must give back the original value.
		assertEquals("张 三", URLDecoder.decode(echo[1].split("&")[0].substring(5), "UTF-8"));
	}

	@Test
	public void postSendsAnUrlEncodedForm() throws Exception {
		HttpPost post = new HttpPost(base);
		// A null file list gives a urlencoded form rather than multipart.
		post.setEntity(new HttpPOSTFormEntity(null, params(), "UTF-8"));
		String[] echo = call(post).split("\\|", 4);
		assertEquals("POST", echo[0]);
		assertEquals("application/x-www-form-urlencoded", echo[2]);
		// Each character becomes its UTF-8 bytes in %XX form and the space becomes "+"; every
		// pair, the last included, ends with "&".
		assertEquals("name=%E5%BC%A0+%E4%B8%89&page=2&", echo[3]);
	}

	@Test
	public void multipartCarriesFieldsAndTheFileBytes() throws Exception {
		List<FileItem> files = new ArrayList<FileItem>();
		files.add(new FileItem(new byte[] { 1, 2, 3, (byte) 0xff }, "uploadFile"));
		HttpPost post = new HttpPost(base);
		post.setEntity(new HttpPOSTFormEntity(files, params(), "UTF-8"));
		String[] echo = call(post).split("\\|", 4);
		// The boundary in the header is the fixed POST_BOUNDARY constant.
		assertTrue(echo[2].startsWith("multipart/form-data; boundary=" + HttpPOSTFormEntity.POST_BOUNDARY));
		String body = echo[3];
		assertTrue(body.contains("name=\"page\"\r\n\r\n2\r\n"));
		// The FileItem carries only bytes and a field name, so the part says filename "null"; its
		// bytes sit raw between the blank line and CRLF.
		assertTrue(body.contains("name=\"uploadFile\";filename=\"null\"\r\nContent-type: application/octet-stream\r\n\r\n"
				+ new String(new byte[] { 1, 2, 3, (byte) 0xff }, "ISO-8859-1") + "\r\n"));
		// The body closes with "--", the boundary, "--" and CRLF.
		assertTrue(body.endsWith("--" + HttpPOSTFormEntity.POST_BOUNDARY + "--\r\n"));
	}

	@Test
	public void multipartSendsANullValueAsEmptyLikeTheUrlEncodedForm() throws Exception {
		List<FileItem> files = new ArrayList<FileItem>();
		files.add(new FileItem(new byte[] { 1 }, "uploadFile"));
		HttpPost post = new HttpPost(base);
		post.setEntity(new HttpPOSTFormEntity(files, Arrays.asList(new NameValuePair("note", null)), "UTF-8"));
		// A null value becomes an empty part: the header, a blank line, no content, then CRLF and
		// the next delimiter.
		assertTrue(call(post).contains("name=\"note\"\r\n\r\n\r\n--"));
	}

	@Test
	public void anErrorStatusComesBackWithItsBodyForGetAndPost() throws Exception {
		String missing = base.replace("/echo", "/missing");
		HttpPost post = new HttpPost(missing);
		post.setEntity(new HttpPOSTFormEntity(null, params(), "UTF-8"));
		// The same 404 check runs for a GET and for a POST with a form.
		for (HttpRequest req : new HttpRequest[] { new HttpGet(missing), post }) {
			HttpResponse resp = new DefaultHttpClient().execute(req);
			assertEquals(404, resp.getStatusCode());
			assertEquals("no such page", new String(resp.getEntity().getContentBytes(), "ISO-8859-1"));
		}
	}

	@Test
	public void aBodyCutOffPartwayGivesNoBytes() throws Exception {
		// A raw socket, because HttpServer would always finish the body; a backlog of 1 is enough
		// for the single request.
		final ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket s = ss.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				// Reads header lines up to the blank one that ends them, ignoring the request
				// itself.
				while (in.readLine().length() > 0) {
				}
				// the first chunk arrives, then the connection ends before the rest
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n".getBytes("ISO-8859-1"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		HttpResponse resp = new DefaultHttpClient().execute(new HttpGet("http://127.0.0.1:" + ss.getLocalPort() + "/"));
		ss.close();
		// Null, not the five bytes that did arrive: a partial body is dropped whole.
		assertNull(resp.getEntity().getContentBytes());
	}

	@Test
	public void setHeaderReplacesTheHeaderOfThatName() {
		BasicHttpResponse resp = new BasicHttpResponse("http", 200, "OK");
		resp.addHeader("Set-Cookie", "a=1");
		resp.setHeader("Set-Cookie", "b=2");
		// addHeader followed by setHeader with the same name leaves a single header holding the
		// new value.
		assertEquals(1, resp.getHeaders("Set-Cookie").length);
		assertEquals("b=2", resp.getHeaders("Set-Cookie")[0].getValue());
	}
}
