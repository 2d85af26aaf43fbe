/*
 * A mutable holder that callers fill in. RequestManager reads it both to send the call and to
 * build its cache key.
 */
package com.zenlanor.lib.net;

import java.util.Map;

/**
 * One call to a server: its url, and either the query parameters (reqMethod 1, GET) or a JSON
 * body (reqMethod 2, POST). params may be null.
 */
public abstract class Request {
	public String url;
	public Map<String, Object> params;
	public int reqMethod;
	public String body;
}
