/*
 * Wraps a command code, network type and body in the IEIN XML envelope, posts it as UTF-8 XML and
 * returns the response text, or an empty string for any non-200 status or exception.
 */
package com.prinerex.supercard.utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 向服务端发送请求：把报文体包进 IEIN 报文头后以POST方式提交
 */
public class HttpClientUtil {

	/**
	 * 阻塞式请求，任何失败都返回空字符串
	 */
	public static String httpRequest(String netType, String url, String commandCode,
			StringBuilder body) {
		// The body goes in as given with no escaping, so it must already be well-formed XML.
		String xml = "<IEIN><HEAD><Code>" + commandCode + "</Code><NetType>" + netType
				+ "</NetType></HEAD><BODY>" + body + "</BODY></IEIN>";
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(xml, "UTF-8"));
			post.setHeader("Content-Type", "text/xml; charset=UTF-8");
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return "";
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Each call makes its own client and shuts its connections down here, on success and
			// failure alike.
			client.getConnectionManager().shutdown();
		}
	}
}
