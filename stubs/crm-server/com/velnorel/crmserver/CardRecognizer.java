package com.velnorel.crmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the outside business card recognition service that VCardInfoActivity posts a card photo to (a
 * fixed host, port 80), which can't be reached here. It is a second listener of the stand-in CRM server, on
 * 127.0.0.1:80; the JDK's jdk.net.hosts.file property (surefire's argLine) names stubs/crm-server/hosts, which
 * maps that host to 127.0.0.1, so the app's request comes here unchanged.
 *
 * It reads the card's text from the posted picture (multipart field "upfile") as the CRM server's
 * discernBusinessCard does (AccountsPaths.readCardText and cardFields), and answers the fields as a vCard 2.1:
 * N, FN, ORG, TITLE, TEL, EMAIL, URL, LABEL and ADR (the address; the app reads it from LABEL). The app reads
 * the kind of each TEL from the line after it, the second part of its value: "6,13" a mobile, "5,13" a fax,
 * "3,4,5,6,13" a work phone; X-TEL-KIND carries it. A picture without text answers 400.
 */
final class CardRecognizer {

	static final int PORT = 80;

	private static HttpServer server;

	private CardRecognizer() {
	}

	/** Starts listening (once); where port 80 can't be bound it says so and the CRM server runs without it. */
	static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
		} catch (IOException e) {
			System.err.println("card recognition stand-in not listening on 127.0.0.1:" + PORT + ": " + e);
			return;
		}
		server.createContext("/", CardRecognizer::handle);
		server.start();
	}

	static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
					exchange.getRequestHeaders(), null, null);
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = CrmServer.readAll(exchange.getRequestBody());
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				CrmServer.parseMultipart(body, contentType, request);
			}
			byte[] picture = request.file("upfile");
			String text;
			try {
				text = picture == null ? null : AccountsPaths.readCardText(picture);
			} catch (Exception e) {
				text = null; // not a picture
			}
			int status = 200;
			String answer;
			if (text == null || text.trim().isEmpty()) {
				status = 400;
				answer = "no text found on the card";
			} else {
				answer = vCard(AccountsPaths.cardFields(text));
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type",
					status == 200 ? "text/x-vcard;charset=UTF-8" : "text/plain;charset=UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} finally {
			exchange.close();
		}
	}

	/** The card's fields as a vCard 2.1. */
	static String vCard(Map<String, String> fields) {
		StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
		String name = fields.get("NAME");
		if (name != null) {
			line(card, "N;CHARSET=UTF-8", name + ";;;;");
			line(card, "FN;CHARSET=UTF-8", name);
		}
		line(card, "ORG;CHARSET=UTF-8", fields.get("COMPANY"));
		line(card, "TITLE;CHARSET=UTF-8", fields.get("TITLE"));
		tel(card, "TEL;CELL;VOICE", fields.get("MOBILE"), "CELL;6,13");
		tel(card, "TEL;WORK;VOICE", fields.get("TEL"), "WORK;3,4,5,6,13");
		tel(card, "TEL;WORK;VOICE", fields.get("TEL2"), "WORK;3,4,5,6,13");
		tel(card, "TEL;WORK;FAX", fields.get("FAX"), "FAX;5,13");
		line(card, "EMAIL;INTERNET", fields.get("EMAIL"));
		line(card, "URL", fields.get("URL"));
		String address = fields.get("ADDR");
		line(card, "LABEL;WORK;CHARSET=UTF-8", address);
		line(card, "ADR;WORK;CHARSET=UTF-8", ";;" + (address == null ? "" : address) + ";;;;");
		return card.append("END:VCARD\r\n").toString();
	}

	private static void tel(StringBuilder card, String head, String number, String kind) {
		if (number != null) {
			line(card, head, number);
			line(card, "X-TEL-KIND", kind);
		}
	}

	private static void line(StringBuilder card, String head, String value) {
		if (value != null && !value.isEmpty()) {
			card.append(head).append(':').append(value).append("\r\n");
		}
	}
}
