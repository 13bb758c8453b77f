/*
 * Manual driver that runs the client against fixed test addresses. Each test builds a request,
 * attaches a form entity, executes it with DefaultHttpClient and prints the status, headers and
 * body to standard output. main runs only testGet and then testUpload. testDownload instead hands
 * execute a handler typed to return a File, and it writes the response body to disk inside that
 * handler. Caught exceptions are printed.
 */
package com.belradex.camp.http.impl;

import com.belradex.camp.http.FileItem;
import com.belradex.camp.http.Header;
import com.belradex.camp.http.HttpClient;
import com.belradex.camp.http.HttpEntity;
import com.belradex.camp.http.HttpRequest;
import com.belradex.camp.http.HttpResponse;
import com.belradex.camp.http.HttpResponseHandler;
import com.belradex.camp.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Tester {
	public static void main(String[] args) {
		testGet();
		testUpload();
	}

	public static void testDownload() {
		final HttpClient client = new DefaultHttpClient();
		try {
			final HttpRequest request = new HttpGet(
					"http://127.0.0.1:8080/test/audio.mp3");

			File f = client.execute(request, new HttpResponseHandler<File>() {

				@Override
				public File handleResponse(HttpResponse resp) {
					System.out
							.println(resp.getEntity().getContentType()
									.getValue());

					Header[] hds = resp.getAllHeaders();
					for (Header h : hds) {
						System.out.println(h.getName() + "=" + h.getValue());
					}

					System.out.println("----------------------------");
					File file = null;
					FileOutputStream fos = null;
					try {
						// The name is the current time in milliseconds under /temp, so each run
						// writes a new file, and an existing file with that name is deleted first.
						file = new File("/temp/" + new Date().getTime()
								+ ".mp3");
						if (file.exists()) {
							file.delete();
						}

						fos = new FileOutputStream(file);
						InputStream in = resp.getEntity().getContent();
						// Copies in 4096-byte chunks until read returns -1. The printed time
						// covers only this copy loop.
						byte[] buf = new byte[4096];
						int len;
						System.out.println("File Donloading...");
						long start = System.currentTimeMillis();
						while ((len = in.read(buf)) != -1) {
							fos.write(buf, 0, len);
						}
						long end = System.currentTimeMillis();
						System.out.println("Time elapsed:" + (end - start)
								+ " millis");
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
						// On any failure the handler returns null instead of a partial file, and
						// it closes the stream if the stream was opened.
						file = null;
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception ce) {
								ce.printStackTrace();
							}
						}
					}
					return file;
				}
			});

			System.out.println("File : " + f.getAbsolutePath());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void testPost() {
		HttpClient client = new DefaultHttpClient();

		try {
			HttpRequest request = new HttpPost(
					"http://127.0.0.1:8080/test/param.jsp");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new NameValuePair("name", "testuser"));
			params.add(new NameValuePair("sex", "male"));
			params.add(new NameValuePair("weight", "65kg"));
			// A null file list makes the entity urlencoded, giving the body
			// "name=testuser&sex=male&weight=65kg&", which is 35 bytes.
			HttpEntity entity = new HttpPOSTFormEntity(null, params, "utf-8");

			request.setEntity(entity);
			HttpResponse resp = client.execute(request);

			System.out.println(resp.getStatusCode());
			System.out.println(resp.getProtocol());
			System.out.println(resp.getReasonPhrase());
			System.out.println(resp.getEntity().getContentLength());
			System.out.println(resp.getEntity().getContentType().getValue());

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole body is buffered in memory so that it can be decoded as one string.
			resp.getEntity().writeTo(out);

			try {
				System.out.println(new String(out.toByteArray(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public static void testUpload() {
		HttpClient client = new DefaultHttpClient();

		try {
			HttpRequest request = new HttpPost(
					"http://127.0.0.1:8080/test/upload.jsp");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new NameValuePair("name", "testuser"));
			params.add(new NameValuePair("sex", "male"));
			params.add(new NameValuePair("weight", "65kg"));

			List<FileItem> files = new ArrayList<FileItem>();
			File f = new File("/temp/aa.xls");
			// Because the file list is non-empty, the entity is multipart even if this file is
			// missing and contributes no part.
			files.add(new FileItem(f, "abcde"));
			HttpEntity entity = new HttpPOSTFormEntity(files, params, "utf-8");
			request.setEntity(entity);
			HttpResponse resp = client.execute(request);

			System.out.println(resp.getStatusCode());
			System.out.println(resp.getProtocol());
			System.out.println(resp.getReasonPhrase());
			System.out.println(resp.getEntity().getContentLength());
			System.out.println(resp.getEntity().getContentType().getValue());

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			resp.getEntity().writeTo(out);

			try {
				System.out.println(new String(out.toByteArray(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public static void testGet() {
		HttpClient client = new DefaultHttpClient();

		try {
			// The system property tester.get.url overrides the URL; without it, the built-in
			// default address is used.
			HttpRequest request = new HttpGet(System.getProperty("tester.get.url", "http://www.baidu.com"));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new NameValuePair("name", "testuser"));
			params.add(new NameValuePair("sex", "male"));
			params.add(new NameValuePair("weight", "65kg"));
			// The same three parameters are urlencoded into a GET entity, as in testPost.
			HttpEntity entity = new HttpGETFormEntity(params, "utf-8");

			request.setEntity(entity);
			HttpResponse resp = client.execute(request);

			System.out.println(resp.getStatusLine());

			Header[] hs = resp.getAllHeaders();
			for (Header h : hs) {
				System.out.println(h.getName() + "=" + h.getValue());
			}

			System.out.println("------------------------");

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			resp.getEntity().writeTo(out);

			try {
				// The body is decoded with a fixed gb2312 charset, unlike the utf-8 used in the
				// other tests, whatever the response headers say.
				System.out.println(new String(out.toByteArray(), "gb2312"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
