package com.velnorel.crmserver;

import java.nio.charset.StandardCharsets;

/** Stand-in CRM server: an answer other than JSON text (a file, an HTML page, another status). */
public class Response {

	final int status;
	final String contentType;
	final byte[] body;

	public Response(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	public static Response bytes(String contentType, byte[] body) {
		return new Response(200, contentType, body);
	}

	public static Response text(int status, String contentType, String body) {
		return new Response(status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}
}
