package com.velnorel.crmserver;

/**
 * Stand-in CRM server: the answer to one server path. Return a String (sent as it is, JSON text), a Map or
 * List (sent as JSON), or a Response (bytes, content type, status).
 */
public interface Route {

	Object answer(Request request) throws Exception;
}
