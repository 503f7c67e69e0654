/*
 * Part of the stand-in for the workflow engine (org.enhydra.shark, outside code that no registry
 * serves): evaluates a transition condition over the process variables. It knows variable names,
 * string literals (a backslash escaping the character after it) and number literals, true/false,
 * ==, !=, <, <=, >, >=, !, &&, || and parentheses; an empty condition holds.
 */
package org.enhydra.shark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class ConditionEvaluator {

	private final List<String> tokens;
	private final Map<String, Object> variables;
	private int pos;

	private ConditionEvaluator(String text, Map<String, Object> variables) {
		this.tokens = tokenize(text);
		this.variables = variables;
	}

	static boolean holds(String condition, Map<String, Object> variables) {
		if (condition == null || condition.trim().isEmpty()) {
			return true;
		}
		ConditionEvaluator e = new ConditionEvaluator(condition, variables);
		Object value = e.or();
		return truth(value);
	}

	private static List<String> tokenize(String s) {
		List<String> out = new ArrayList<>();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '"' || c == '\'') {
				StringBuilder literal = new StringBuilder();
				int end = i + 1;
				for (; end < s.length() && s.charAt(end) != c; end++) {
					literal.append(s.charAt(end) == '\\' && end + 1 < s.length() ? s.charAt(++end) : s.charAt(end));
				}
				out.add("\u0000" + literal);
				i = end + 1;
			} else if ("=!<>&|".indexOf(c) >= 0) {
				int j = i + 1;
				while (j < s.length() && "=&|".indexOf(s.charAt(j)) >= 0 && j < i + 3) {
					j++;
				}
				out.add(s.substring(i, j));
				i = j;
			} else if (c == '(' || c == ')') {
				out.add(String.valueOf(c));
				i++;
			} else {
				int j = i;
				while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || "_.-".indexOf(s.charAt(j)) >= 0)) {
					j++;
				}
				out.add(s.substring(i, Math.max(j, i + 1)));
				i = Math.max(j, i + 1);
			}
		}
		return out;
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : "";
	}

	private Object or() {
		Object left = and();
		while (peek().equals("||")) {
			pos++;
			Object right = and();
			left = truth(left) || truth(right);
		}
		return left;
	}

	private Object and() {
		Object left = comparison();
		while (peek().equals("&&")) {
			pos++;
			Object right = comparison();
			left = truth(left) && truth(right);
		}
		return left;
	}

	private Object comparison() {
		Object left = unary();
		String op = peek();
		if (op.matches("==|===|!=|!==|<|<=|>|>=")) {
			pos++;
			Object right = unary();
			int cmp = compare(left, right);
			switch (op) {
			case "==": case "===": return cmp == 0;
			case "!=": case "!==": return cmp != 0;
			case "<": return cmp < 0;
			case "<=": return cmp <= 0;
			case ">": return cmp > 0;
			default: return cmp >= 0;
			}
		}
		return left;
	}

	private Object unary() {
		String t = peek();
		pos++;
		if (t.equals("!")) {
			return !truth(unary());
		}
		if (t.equals("(")) {
			Object v = or();
			if (peek().equals(")")) {
				pos++;
			}
			return v;
		}
		if (t.startsWith("\u0000")) {
			return t.substring(1);
		}
		if (t.equals("true") || t.equals("false")) {
			return Boolean.valueOf(t);
		}
		if (t.equals("null")) {
			return null;
		}
		if (variables.containsKey(t)) {
			return variables.get(t);
		}
		try {
			return Double.valueOf(t);
		} catch (NumberFormatException ex) {
			return t;
		}
	}

	private static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Number || b instanceof Number) {
			try {
				return Double.compare(Double.parseDouble(String.valueOf(a)), Double.parseDouble(String.valueOf(b)));
			} catch (NumberFormatException ex) {
				// compared as text below
			}
		}
		if (a == null || b == null) {
			return Objects.equals(a, b) ? 0 : (a == null ? -1 : 1);
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	private static boolean truth(Object v) {
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			return ((Number) v).doubleValue() != 0;
		}
		return v != null && !String.valueOf(v).isEmpty() && !"false".equalsIgnoreCase(String.valueOf(v));
	}
}
