package com.velnorel.crmserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in CRM server: the table of server paths ("mobileApp/login", without a leading slash, as the app's
 * HttpUtils calls name them) to their routes. Each part's *Paths class adds its paths here.
 */
public class Routes {

	private final Map<String, Route> routes = new LinkedHashMap<String, Route>();

	/** Adds the route of a server path; a path added twice keeps the last route. */
	public void add(String path, Route route) {
		routes.put(strip(path), route);
	}

	Route find(String path) {
		return routes.get(strip(path));
	}

	static String strip(String path) {
		String p = path;
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		while (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}
}
