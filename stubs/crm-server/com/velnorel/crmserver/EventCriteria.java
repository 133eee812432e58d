package com.velnorel.crmserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in CRM server (events part): the list criteria the app sends, read as the app writes them:
 * comparisons ({@code field = 'x'}, {@code <>}, {@code >=}, {@code <=}, {@code >}, {@code <}, {@code like '%x%'},
 * {@code {in (1,2)}}, {@code {not in (1,2)}}, {@code isNull(field)}, {@code isNotNull(field)}) joined by {@code and} / {@code or} with parentheses, a lookup
 * field meaning its id and {@code &field} its label, and a trailing {@code order by field [asc|desc]}. Values compare
 * as numbers when both sides are numbers, else as text (so "yyyy-MM-dd HH:mm:ss" times compare in order).
 */
final class EventCriteria {

	private final List<String> tokens;
	private int position;
	private Node root;
	private String orderField;
	private boolean descending;

	private interface Node {
		boolean test(Map<String, String> row);
	}

	private EventCriteria(List<String> tokens) {
		this.tokens = tokens;
	}

	static EventCriteria parse(String criteria) {
		String text = criteria == null ? "" : criteria;
		EventCriteria query = new EventCriteria(new ArrayList<String>());
		int order = text.toLowerCase(Locale.US).lastIndexOf("order by");
		if (order >= 0) {
			String[] parts = text.substring(order + 8).trim().split("\\s+");
			query.orderField = parts[0].replace(",", "");
			query.descending = parts.length > 1 && parts[1].toLowerCase(Locale.US).startsWith("desc");
			text = text.substring(0, order);
		}
		query.tokens.addAll(tokenize(text));
		query.root = query.tokens.isEmpty() ? row -> true : query.orExpression();
		return query;
	}

	boolean matches(Map<String, String> row) {
		return root.test(row);
	}

	void sort(List<Map<String, String>> rows) {
		if (orderField == null) {
			return;
		}
		final String field = orderField;
		Comparator<Map<String, String>> byField = (a, b) -> compare(value(a, field), value(b, field));
		Collections.sort(rows, descending ? byField.reversed() : byField);
	}

	private static List<String> tokenize(String text) {
		List<String> tokens = new ArrayList<String>();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'') {
				StringBuilder value = new StringBuilder("'");
				i++;
				while (i < text.length()) {
					if (text.charAt(i) == '\'' && i + 1 < text.length() && text.charAt(i + 1) == '\'') {
						value.append('\'');
						i += 2;
					} else if (text.charAt(i) == '\'') {
						i++;
						break;
					} else {
						value.append(text.charAt(i++));
					}
				}
				tokens.add(value.toString());
			} else if ("(){},".indexOf(c) >= 0) {
				tokens.add(String.valueOf(c));
				i++;
			} else if ("<>=!".indexOf(c) >= 0) {
				int start = i;
				while (i < text.length() && "<>=!".indexOf(text.charAt(i)) >= 0) {
					i++;
				}
				tokens.add(text.substring(start, i));
			} else {
				int start = i;
				while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && "(){},'<>=!".indexOf(text.charAt(i)) < 0) {
					i++;
				}
				tokens.add(text.substring(start, i));
			}
		}
		return tokens;
	}

	private String peek() {
		return position < tokens.size() ? tokens.get(position) : null;
	}

	private String next() {
		return position < tokens.size() ? tokens.get(position++) : null;
	}

	private boolean peekWord(String word) {
		String token = peek();
		return token != null && token.equalsIgnoreCase(word);
	}

	private Node orExpression() {
		Node left = andExpression();
		while (peekWord("or")) {
			next();
			final Node a = left;
			final Node b = andExpression();
			left = row -> a.test(row) || b.test(row);
		}
		return left;
	}

	private Node andExpression() {
		Node left = primary();
		while (peekWord("and")) {
			next();
			final Node a = left;
			final Node b = primary();
			left = row -> a.test(row) && b.test(row);
		}
		return left;
	}

	private Node primary() {
		if ("(".equals(peek())) {
			next();
			Node inner = orExpression();
			if (")".equals(peek())) {
				next();
			}
			return inner;
		}
		final String left = next();
		if (left != null && (left.equalsIgnoreCase("isNull") || left.equalsIgnoreCase("isNotNull")) && "(".equals(peek())) {
			next();
			final String field = next();
			next(); // )
			final boolean wantNull = left.equalsIgnoreCase("isNull");
			return row -> value(row, field).isEmpty() == wantNull;
		}
		String operator = next();
		if (left == null || operator == null) {
			return row -> true;
		}
		if ("{".equals(operator)) {
			boolean negated = peekWord("not");
			if (negated) {
				next();
			}
			next(); // in
			final List<String> values = new ArrayList<String>();
			next(); // (
			while (peek() != null && !")".equals(peek())) {
				String value = next();
				if (!",".equals(value)) {
					values.add(literal(value));
				}
			}
			next(); // )
			if ("}".equals(peek())) {
				next();
			}
			final boolean not = negated;
			return row -> values.contains(value(row, left)) != not;
		}
		if (operator.equalsIgnoreCase("not") && peekWord("like")) {
			next();
			final String pattern = literal(next());
			return row -> !like(value(row, left), pattern);
		}
		final String right = next();
		if (operator.equalsIgnoreCase("like")) {
			final String pattern = literal(right);
			return row -> like(value(row, left), pattern);
		}
		final String op = operator;
		return row -> {
			String a = value(row, left);
			String b = right != null && right.startsWith("'") ? literal(right) : value(row, right);
			int c = compare(a, b);
			switch (op) {
			case "=":
				return c == 0;
			case "<>":
			case "!=":
				return c != 0;
			case ">=":
				return c >= 0;
			case "<=":
				return c <= 0;
			case ">":
				return c > 0;
			case "<":
				return c < 0;
			default:
				return true;
			}
		};
	}

	private static String literal(String token) {
		if (token == null) {
			return "";
		}
		return token.startsWith("'") ? token.substring(1) : token;
	}

	/** A field's value in a row (a &field its label, a number or quoted text as itself). */
	private static String value(Map<String, String> row, String operand) {
		if (operand == null) {
			return "";
		}
		if (operand.startsWith("'")) {
			return operand.substring(1);
		}
		if (operand.startsWith("&")) {
			String field = operand.substring(1);
			String label = row.get(field);
			return label == null ? "" : label;
		}
		if (row.containsKey(operand + "-value")) {
			String id = row.get(operand + "-value");
			return id == null ? "" : id;
		}
		if (row.containsKey(operand)) {
			String value = row.get(operand);
			return value == null ? "" : value;
		}
		return operand.matches("-?\\d+(\\.\\d+)?") ? operand : "";
	}

	private static boolean like(String value, String pattern) {
		String lower = pattern.toLowerCase(Locale.ROOT);
		String regex = "\\Q" + lower.replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "\\E";
		return value.toLowerCase(Locale.ROOT).matches(regex);
	}

	private static int compare(String a, String b) {
		if (a.matches("-?\\d+(\\.\\d+)?") && b.matches("-?\\d+(\\.\\d+)?")) {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		}
		return a.compareTo(b);
	}
}
