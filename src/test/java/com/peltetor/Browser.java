/*
 * Acts as a scriptless browser over HttpURLConnection. open sends GET or a url-encoded POST with
 * the stored cookies, follows 3xx responses itself, and stores the final address and body in url
 * and page. submit and fields read that page's first form and its hidden inputs, so a test can
 * walk a multi-page flow that is carried by auto-posting forms. A single Browser shares one cookie
 * map, and so one server session, across all of its calls.
 */
package com.peltetor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A browser without script for the tests: keeps its cookies, follows redirects and submits a page's form. */
public class Browser {

	/**
	 * Maps each cookie name to its value, in insertion order. A later Set-Cookie with the same
	 * name overwrites the earlier one, and domain, path and expiry are ignored.
	 */
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();
	/**
	 * The address of the last request, after any redirects.
	 */
	public String url;
	/**
	 * The body of the last non-redirect response, including error pages.
	 */
	public String page;

	/** GET (form null) or POST, following redirects; returns the final page. */
	public String open(String address, Map<String, String> form) throws IOException {
		url = address;
		// Allows at most 10 requests per open; after that it throws.
		for (int hops = 0; hops < 10; hops++) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are handled in the loop so that cookies set by each 3xx response are kept
			// and sent on.
			conn.setInstanceFollowRedirects(false);
			StringBuilder cookie = new StringBuilder();
			for (Map.Entry<String, String> c : cookies.entrySet()) {
				cookie.append(cookie.length() == 0 ? "" : "; ").append(c.getKey()).append('=').append(c.getValue());
			}
			// The Cookie header is sent even when empty, as "".
			conn.setRequestProperty("Cookie", cookie.toString());
			if (form != null) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> e : form.entrySet()) {
					body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			// Reading the headers sends the request, so the POST body has to be written before
			// this point.
			List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
			if (setCookies != null) {
				for (String c : setCookies) {
					// Only the name=value part before the first ';' is kept; for "sid=abc; Path=/"
					// that is sid → abc.
					String pair = c.split(";")[0];
					cookies.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				}
			}
			int status = conn.getResponseCode();
			// The Location header is resolved against the current URL, and the form is dropped so
			// the next hop is a GET.
			if (status / 100 == 3) {
				url = new URL(new URL(url), conn.getHeaderField("Location")).toString();
				form = null;
				continue;
			}
			// 4xx and 5xx bodies come from the error stream, so error pages are returned instead
			// of thrown. A null stream gives an empty page.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; in != null && (n = in.read(b)) != -1;) {
				buffer.write(b, 0, n);
			}
			page = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
			return page;
		}
		throw new IOException("too many redirects");
	}

	/** The fields of the page's form (hidden ones and the given ones) posted to its action. */
	public String submit(String... fields) throws IOException {
		// Starts from the hidden fields, then lays the name-value pairs on top, replacing hidden
		// fields of the same name. An odd trailing name is ignored.
		Map<String, String> form = fields();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			form.put(fields[i], fields[i + 1]);
		}
		// Only the first form's action is used. It is unescaped from &amp; and resolved against
		// url.
		Matcher action = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(page);
		if (!action.find()) {
			throw new IOException("no form in " + page);
		}
		return open(new URL(new URL(url), action.group(1).replace("&amp;", "&")).toString(), form);
	}

	/** The hidden fields of the page's form. */
	public Map<String, String> fields() {
		Map<String, String> form = new LinkedHashMap<String, String>();
		// Matches only inputs written exactly as type, name, value in double quotes; inputs in any
		// other layout are skipped.
		Matcher m = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
		while (m.find()) {
			// &amp; is decoded last so that "&amp;lt;" becomes "&lt;" and not "<".
			form.put(m.group(1), m.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		}
		return form;
	}
}
