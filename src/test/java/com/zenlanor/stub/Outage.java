/*
 * of() swaps one path's handler for one that always answers 500 with the plain-text body "down";
 * end() passes the server to ShowApi.register, undoing all outages together.
 */
package com.zenlanor.stub;

import java.nio.charset.StandardCharsets;

/** Test helper: a show API path answers a server error until end() puts the show API's paths back. */
public final class Outage {
	private Outage() {
	}

	public static void of(String showPath) {
		StubServer.start().on(ShowApi.show(showPath),
				call -> call.reply(500, "text/plain", "down".getBytes(StandardCharsets.UTF_8)));
	}

	public static void end() {
		ShowApi.register(StubServer.start());
	}
}
