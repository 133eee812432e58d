package com.velnorel.crmserver;

/**
 * Stand-in CRM server: the server paths of the "events" part's jobs. Only the events helper edits this file.
 *
 * To add a path, add a line to register():
 *   routes.add("mobileApp/somePath", request -> { ... return CrmServer.json(answer); });
 * The route reads the form fields with request.param("name"), the logged-in user with request.user(), and
 * the server's records with state.records("Entity") / state.find(...) / state.newId("002-"); it returns
 * JSON text (a String), a Map or List (sent as JSON), or a Response. Errors as the app reads them:
 * CrmServer.error("message"). Seed rows for the part go in stubs/crm-server/seed/events.json
 * ({"records": {"Entity": [ {...} ]}, "otherKey": ...}; other keys are read with state.data("otherKey")).
 */
final class EventsPaths {

	private EventsPaths() {
	}

	static void register(Routes routes, CrmState state) {
	}
}
