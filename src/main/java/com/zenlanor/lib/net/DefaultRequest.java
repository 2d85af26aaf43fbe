/*
 * Sets reqMethod 1, so RequestManager sends params in the query.
 */
package com.zenlanor.lib.net;

/** A plain request; GET unless the builder says otherwise. */
public class DefaultRequest extends Request {
	public DefaultRequest() {
		reqMethod = 1;
	}
}
