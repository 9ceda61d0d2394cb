/*
 * Base class of the System classes. post builds a URL-encoded form body from name, value pairs,
 * sends it to the server address plus the call name, reads the whole answer as UTF-8 and, when its
 * root element is Result, copies success, error code, total and the parsed root into the
 * ResultData it returns. The static helpers then walk that root: items picks its Item children,
 * item the first, intAttr reads numbers, and readItems and readItem turn Items into DataItems.
 * post never throws; any failure is logged and leaves the defaults.
 */
package com.sydara.jtls.util;

import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The client of the app's web server, which every System class posts its calls through. A call
 * is an HTTP POST of form fields to <server><Name>.aspx; the answer is
 * <Result Succ="1" ErrorCode="0" TotalCount="n">, holding text or Item elements.
 */
public class WebSystem {

	/** The server setting: the system property jtls.api replaces the default address. */
	public static String getApiUrl() {
		// Read on every call, so setting the property takes effect on the next post.
		return System.getProperty("jtls.api", "http://api.example/V1/");
	}

	protected ResultData post(String name, Object... fields) {
		return post(new ResultData(), name, fields);
	}

	/**
	 * Fields go as name, value pairs. With no answer, or an answer that is not a Result, rd keeps
	 * Succ false and ErrorCode 999000.
	 */
	protected <T extends ResultData> T post(T rd, String name, Object... fields) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are read two at a time and a trailing name without a value is dropped; e.g.
			// ("id", 5, "keys", "a b") gives id=5&keys=a+b. Names are not encoded.
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(fields[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
			}
			// e.g. the name GetQuestion posts to the server address followed by GetQuestion.aspx.
			conn = (HttpURLConnection) new URL(getApiUrl() + name + ".aspx").openConnection();
			// 10 s to connect and 30 s per read; a timeout throws and is caught below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			// An HTTP error status makes getInputStream throw, so such an answer is treated like
			// no answer.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever content type the server declares.
			String xml = bytes.toString("UTF-8");
			Element root = parse(xml);
			// Any other well-formed root leaves rd untouched, with answered false.
			if (root != null && "Result".equals(root.getTagName())) {
				rd.answered = true;
				rd.root = root;
				rd.setXml(xml);
				// Succ must be exactly 1; a missing or other value gives false.
				rd.setSucc(intAttr(root, "Succ") == 1);
				rd.setErrorCode(intAttr(root, "ErrorCode"));
				rd.setTotalCount(intAttr(root, "TotalCount"));
			}
		} catch (Exception e) {
			// Every exception, runtime ones included, ends here, and the caller gets rd with
			// whatever was set before the failure.
			Log.w("WebSystem", name + ": " + e);
		} finally {
			if (conn != null) {
				// disconnect runs after success and failure alike.
				conn.disconnect();
			}
		}
		return rd;
	}

	/** The root element of an answer's (or saved answer's) XML, or null when it can't be read. */
	protected static Element parse(String xml) {
		try {
			// A fresh builder per call; empty or malformed text throws, and the method returns
			// null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	protected static List<Element> items(Element root) {
		List<Element> list = new ArrayList<Element>();
		if (root != null) {
			// Only direct children named Item count, in document order; deeper Items and text
			// nodes are skipped.
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "Item".equals(n.getNodeName())) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	/** The answer's first Item, or null. */
	protected static Element item(ResultData rd) {
		List<Element> list = items(rd.root);
		return list.isEmpty() ? null : list.get(0);
	}

	static int intAttr(Element e, String name) {
		try {
			// getAttribute gives "" for a missing attribute, so missing values, like non-numbers,
			// give 0; " 12 " gives 12 thanks to trim.
			return Integer.parseInt(e.getAttribute(name).trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/** The answer's items as DataItems (ID DataID Title Time TypeID|OpenType AnswerCount IsRead). */
	protected static List<DataItem> readItems(ResultData rd) {
		List<DataItem> list = new ArrayList<DataItem>();
		for (Element e : items(rd.root)) {
			list.add(readItem(e));
		}
		return list;
	}

	/**
	 * An item's text is its Content child, or its own text when it has no children; Answer and
	 * Reply children become its replies (title: the lawyer; time: Time, else the item's ReplyTime).
	 */
	protected static DataItem readItem(Element e) {
		DataItem d = new DataItem();
		d.setId(intAttr(e, "ID"));
		d.setDataID(intAttr(e, "DataID"));
		d.setTitle(e.getAttribute("Title"));
		d.setTime(e.getAttribute("Time"));
		// OpenType wins when present, so push items and question items share the type field.
		d.setType(intAttr(e, e.hasAttribute("OpenType") ? "OpenType" : "TypeID"));
		d.setCount(intAttr(e, "AnswerCount"));
		// Only an IsRead of exactly "0" marks the item new; a missing attribute means read.
		d.setNew("0".equals(e.getAttribute("IsRead")));
		boolean hasChildren = false;
		// Only element children count, so an item holding just text and comments still takes its
		// whole text below.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			hasChildren = true;
			Element c = (Element) n;
			if ("Content".equals(c.getTagName())) {
				d.setContent(c.getTextContent());
			} else if ("Answer".equals(c.getTagName()) || "Reply".equals(c.getTagName())) {
				DataItem r = new DataItem();
				r.setTitle(c.getAttribute("Lawyer"));
				// e.g. <Item ReplyTime="t"><Reply>ok</Reply></Item> gives one reply with time t
				// and content ok.
				r.setTime(c.hasAttribute("Time") ? c.getAttribute("Time") : e.getAttribute("ReplyTime"));
				r.setContent(c.getTextContent());
				d.getReplies().add(r);
			}
		}
		if (!hasChildren) {
			// Also reached for an item with no content at all, giving "".
			d.setContent(e.getTextContent());
		}
		return d;
	}
}
