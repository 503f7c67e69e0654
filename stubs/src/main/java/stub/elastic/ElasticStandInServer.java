/*
 * A request goes from handle, which decodes the path and query and runs answer under one lock on
 * the index map, to the method that answer picks by the path's second segment (or by a first
 * segment that starts with an underscore); an internal _status key or an ElasticError becomes the
 * HTTP status.
 */
package stub.elastic;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valdador.pwfl.indexer.client.config.ElasticProperties;
import com.valdador.pwfl.indexer.client.config.ElasticPropertiesResolver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for an Elasticsearch server (a server that can't be had here): a plain HTTP server on
 * this machine that keeps the documents it is sent in memory, by index and id, and answers the
 * calls of the Elasticsearch Java client from them: ping, index creation and mappings, indexing
 * (single and bulk), get, delete, search and count with the bool, match, term(s), wildcard, range,
 * exists and match_all queries, sort, from and size, and delete by query. Its port is the one
 * config/elastic.properties of the home directory gives, the setting ElasticConfig reads (9200 when
 * there is none): run it with
 * mvn -B exec:java -Dexec.mainClass=stub.elastic.ElasticStandInServer
 */
public class ElasticStandInServer {

	private static final Logger log = LoggerFactory.getLogger(ElasticStandInServer.class);

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** Index name to its documents (id to source) and its settings and mappings. */
	private final Map<String, Index> indices = new LinkedHashMap<>();

	private HttpServer server;

	private long seqNo;

	private static class Index {
		final Map<String, ObjectNode> documents = new LinkedHashMap<>();
		final Map<String, Long> versions = new HashMap<>();
		ObjectNode settings = MAPPER.createObjectNode();
		ObjectNode mappings = MAPPER.createObjectNode();
	}

	/** An answer with an HTTP status. */
	private static class ElasticError extends RuntimeException {
		final int status;
		final String type;

		ElasticError(int status, String type, String reason) {
			super(reason);
			this.status = status;
			this.type = type;
		}
	}

	public static void main(String[] args) throws IOException {
		String home = System.getProperty("plusworkflow.home", "app/home");
		System.setProperty("plusworkflow.home", home);
		ElasticProperties properties = Files.exists(Paths.get(home, "config/elastic.properties")) ? ElasticPropertiesResolver.read()
				: ElasticPropertiesResolver.defaultConfig();
		new ElasticStandInServer().start(properties.getPort());
	}

	public ElasticStandInServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
		log.info("Elasticsearch stand-in listening on localhost:{}", server.getAddress().getPort());
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		List<String> path = new ArrayList<>();
		for (String part : exchange.getRequestURI().getRawPath().split("/")) {
			if (!part.isEmpty()) {
				path.add(URLDecoder.decode(part, StandardCharsets.UTF_8));
			}
		}
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		int status = 200;
		JsonNode answer;
		try {
			synchronized (indices) {
				answer = answer(method, path, params, body);
			}
			if (answer.has("_status")) {
				status = answer.get("_status").asInt();
				((ObjectNode) answer).remove("_status");
			}
		} catch (ElasticError e) {
			status = e.status;
			answer = error(e.type, e.getMessage(), e.status);
		} catch (IOException | RuntimeException e) {
			status = 400;
			answer = error("parse_exception", String.valueOf(e.getMessage()), status);
		}
		exchange.getResponseHeaders().add("X-Elastic-Product", "Elasticsearch");
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		if ("HEAD".equals(method)) {
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
			return;
		}
		byte[] bytes = MAPPER.writeValueAsBytes(answer);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private JsonNode answer(String method, List<String> path, Map<String, String> params, String body) throws IOException {
		JsonNode json = body.isBlank() || path.contains("_bulk") ? MAPPER.createObjectNode() : MAPPER.readTree(body);
		if (path.isEmpty()) {
			return info();
		}
		String first = path.get(0);
		String action = path.size() > 1 ? path.get(1) : path.get(0).startsWith("_") ? first : "";
		String target = first.startsWith("_") ? "_all" : first;
		switch (action) {
		case "_bulk":
			return bulk(first.startsWith("_") ? null : first, body);
		case "_search":
			return search(target, json, params);
		case "_count":
			ObjectNode count = MAPPER.createObjectNode().put("count", find(target, json.get("query")).size());
			count.set("_shards", shards());
			return count;
		case "_delete_by_query":
			return deleteByQuery(target, json);
		case "_mapping":
			return mapping(method, target, json);
		case "_doc":
		case "_create":
			return document(method, first, path.size() > 2 ? path.get(2) : null, json, "_create".equals(action));
		case "":
			return index(method, first, json);
		default:
			throw new ElasticError(400, "illegal_argument_exception", "unsupported call " + method + " /" + String.join("/", path));
		}
	}

	private static ObjectNode info() {
		ObjectNode info = MAPPER.createObjectNode().put("name", "stand-in").put("cluster_name", "stand-in")
				.put("cluster_uuid", "stand-in").put("tagline", "You Know, for Search");
		info.putObject("version").put("number", "8.14.3").put("build_flavor", "default").put("build_type", "stand-in")
				.put("build_hash", "").put("build_date", "2024-07-01T00:00:00Z").put("build_snapshot", false)
				.put("lucene_version", "9.10.0").put("minimum_wire_compatibility_version", "7.17.0")
				.put("minimum_index_compatibility_version", "7.0.0");
		return info;
	}

	private static ObjectNode error(String type, String reason, int status) {
		ObjectNode error = MAPPER.createObjectNode();
		ObjectNode cause = error.putObject("error");
		cause.putArray("root_cause").addObject().put("type", type).put("reason", reason);
		cause.put("type", type).put("reason", reason);
		error.put("status", status);
		return error;
	}

	private static ObjectNode shards() {
		return MAPPER.createObjectNode().put("total", 1).put("successful", 1).put("skipped", 0).put("failed", 0);
	}

	// ---- indices -----------------------------------------------------------------------------

	private ObjectNode index(String method, String name, JsonNode body) {
		Index index = indices.get(name);
		switch (method) {
		case "HEAD":
			return MAPPER.createObjectNode().put("_status", index == null ? 404 : 200);
		case "PUT":
			if (index != null) {
				throw new ElasticError(400, "resource_already_exists_exception", "index [" + name + "] already exists");
			}
			index = create(name);
			if (body.has("settings")) {
				index.settings = (ObjectNode) body.get("settings");
			}
			if (body.has("mappings")) {
				index.mappings = (ObjectNode) body.get("mappings");
			}
			return MAPPER.createObjectNode().put("acknowledged", true).put("shards_acknowledged", true).put("index", name);
		case "DELETE":
			matching(name).forEach(indices::remove);
			return MAPPER.createObjectNode().put("acknowledged", true);
		case "GET":
			ObjectNode all = MAPPER.createObjectNode();
			for (String found : matching(name)) {
				ObjectNode one = all.putObject(found);
				one.putObject("aliases");
				one.set("mappings", indices.get(found).mappings);
				one.set("settings", MAPPER.createObjectNode().set("index", indices.get(found).settings));
			}
			return all;
		default:
			throw new ElasticError(405, "method_not_allowed", method + " /" + name);
		}
	}

	private Index create(String name) {
		// Only upper case and a leading underscore are refused here; Elasticsearch also refuses
		// names with characters such as spaces, commas, * or ?, or with a leading - or +.
		if (!name.equals(name.toLowerCase(Locale.ROOT)) || name.startsWith("_")) {
			throw new ElasticError(400, "invalid_index_name_exception", "Invalid index name [" + name + "]");
		}
		return indices.computeIfAbsent(name, n -> new Index());
	}

	/** The indices an expression names: comma-separated names with * patterns, or _all. */
	private List<String> matching(String expression) {
		List<String> found = new ArrayList<>();
		for (String part : expression.split(",")) {
			if (part.equals("_all") || part.equals("*")) {
				found.addAll(indices.keySet());
			} else if (part.contains("*")) {
				Pattern pattern = glob(part, false);
				indices.keySet().stream().filter(name -> pattern.matcher(name).matches()).forEach(found::add);
			} else if (indices.containsKey(part)) {
				found.add(part);
			} else {
				throw new ElasticError(404, "index_not_found_exception", "no such index [" + part + "]");
			}
		}
		return found.stream().distinct().collect(Collectors.toList());
	}

	/** Shows the mappings, or merges the properties sent into them. */
	private ObjectNode mapping(String method, String name, JsonNode body) {
		ObjectNode answer = MAPPER.createObjectNode();
		for (String found : matching(name)) {
			Index index = indices.get(found);
			if ("PUT".equals(method) || "POST".equals(method)) {
				if (body.has("properties")) {
					// Sent properties replace same-named ones whole and unchecked; Elasticsearch
					// refuses a change to an existing field's type.
					index.mappings.withObject("/properties").setAll((ObjectNode) body.get("properties"));
				}
				continue;
			}
			answer.putObject(found).set("mappings", index.mappings);
		}
		return "GET".equals(method) ? answer : MAPPER.createObjectNode().put("acknowledged", true);
	}

	// ---- documents ---------------------------------------------------------------------------

	private ObjectNode document(String method, String name, String id, JsonNode body, boolean createOnly) {
		switch (method) {
		case "PUT":
		case "POST":
			return put(name, id == null ? UUID.randomUUID().toString() : id, (ObjectNode) body, createOnly);
		case "GET":
		case "HEAD":
			Index index = indices.get(name);
			ObjectNode got = MAPPER.createObjectNode().put("_index", name).put("_id", id);
			if (index == null || !index.documents.containsKey(id)) {
				return got.put("found", false).put("_status", 404);
			}
			// _seq_no here is the server's latest one, not the document's own as Elasticsearch
			// answers.
			got.put("_version", index.versions.get(id)).put("_seq_no", seqNo).put("_primary_term", 1).put("found", true);
			got.set("_source", index.documents.get(id));
			return got;
		case "DELETE":
			return delete(name, id);
		default:
			throw new ElasticError(405, "method_not_allowed", method + " /" + name + "/_doc");
		}
	}

	private ObjectNode put(String name, String id, ObjectNode source, boolean createOnly) {
		Index index = indices.containsKey(name) ? indices.get(name) : create(name);
		boolean created = !index.documents.containsKey(id);
		if (!created && createOnly) {
			throw new ElasticError(409, "version_conflict_engine_exception", "[" + id + "]: document already exists");
		}
		// A written document shows in searches at once, with no refresh as Elasticsearch needs,
		// and its source is not checked against the mappings.
		index.documents.put(id, source);
		long version = index.versions.merge(id, 1L, Long::sum);
		return written(name, id, version, created ? "created" : "updated", created ? 201 : 200);
	}

	private ObjectNode delete(String name, String id) {
		Index index = indices.get(name);
		boolean found = index != null && index.documents.remove(id) != null;
		long version = found ? index.versions.remove(id) + 1 : 1;
		return written(name, id, version, found ? "deleted" : "not_found", found ? 200 : 404);
	}

	private ObjectNode written(String name, String id, long version, String result, int status) {
		ObjectNode answer = MAPPER.createObjectNode().put("_index", name).put("_id", id).put("_version", version).put("result", result);
		answer.set("_shards", MAPPER.createObjectNode().put("total", 1).put("successful", 1).put("failed", 0));
		return answer.put("_seq_no", ++seqNo).put("_primary_term", 1).put("_status", status);
	}

	/** Each action line (index, create, delete, update) with the source line that follows it where it takes one. */
	private ObjectNode bulk(String defaultIndex, String body) throws IOException {
		ObjectNode answer = MAPPER.createObjectNode().put("took", 0);
		ArrayNode items = MAPPER.createArrayNode();
		boolean errors = false;
		Iterator<String> lines = body.lines().filter(line -> !line.isBlank()).iterator();
		while (lines.hasNext()) {
			JsonNode action = MAPPER.readTree(lines.next());
			String type = action.fieldNames().next();
			JsonNode meta = action.get(type);
			String name = meta.has("_index") ? meta.get("_index").asText() : defaultIndex;
			String id = meta.has("_id") ? meta.get("_id").asText() : UUID.randomUUID().toString();
			ObjectNode result;
			try {
				if (type.equals("delete")) {
					result = delete(name, id);
				} else {
					JsonNode source = MAPPER.readTree(lines.next());
					if (type.equals("update")) {
						ObjectNode merged = indices.containsKey(name) && indices.get(name).documents.containsKey(id)
								? indices.get(name).documents.get(id).deepCopy() : null;
						if (merged == null) {
							throw new ElasticError(404, "document_missing_exception", "[" + id + "]: document missing");
						}
						// Only top-level fields are replaced, where Elasticsearch merges nested
						// objects too; script, upsert and doc_as_upsert are not read.
						merged.setAll((ObjectNode) source.get("doc"));
						source = merged;
					}
					result = put(name, id, (ObjectNode) source, type.equals("create"));
				}
				result.put("status", result.remove("_status").asInt());
			} catch (ElasticError e) {
				errors = true;
				result = MAPPER.createObjectNode().put("_index", name).put("_id", id).put("status", e.status);
				result.set("error", error(e.type, e.getMessage(), e.status).get("error"));
			}
			items.addObject().set(type, result);
		}
		answer.put("errors", errors);
		answer.set("items", items);
		return answer;
	}

	// ---- searches ----------------------------------------------------------------------------

	/** The documents of the named indices that the query matches, each as its index, id and source. */
	private List<ObjectNode> find(String expression, JsonNode query) {
		List<ObjectNode> hits = new ArrayList<>();
		for (String name : matching(expression)) {
			indices.get(name).documents.forEach((id, source) -> {
				if (query == null || matches(query, source)) {
					// Every hit scores 1.0, where Elasticsearch scores by relevance.
					ObjectNode hit = MAPPER.createObjectNode().put("_index", name).put("_id", id).put("_score", 1.0);
					hit.set("_source", source);
					hits.add(hit);
				}
			});
		}
		return hits;
	}

	private ObjectNode search(String expression, JsonNode body, Map<String, String> params) {
		List<ObjectNode> hits = find(expression, body.get("query"));
		if (body.has("sort")) {
			hits.sort(sorter(body.get("sort")));
		}
		int from = body.has("from") ? body.get("from").asInt() : Integer.parseInt(params.getOrDefault("from", "0"));
		int size = body.has("size") ? body.get("size").asInt() : Integer.parseInt(params.getOrDefault("size", "10"));
		ObjectNode answer = MAPPER.createObjectNode().put("took", 0).put("timed_out", false);
		answer.set("_shards", shards());
		ObjectNode found = answer.putObject("hits");
		// The total is always exact and from and size have no cap, while Elasticsearch by default
		// counts exactly and pages only up to 10,000 hits; aggregations and _source filtering are
		// not read.
		found.putObject("total").put("value", hits.size()).put("relation", "eq");
		found.put("max_score", 1.0);
		ArrayNode page = found.putArray("hits");
		hits.stream().skip(from).limit(size).forEach(page::add);
		return answer;
	}

	private ObjectNode deleteByQuery(String expression, JsonNode body) {
		List<ObjectNode> hits = find(expression, body.get("query"));
		hits.forEach(hit -> delete(hit.get("_index").asText(), hit.get("_id").asText()));
		ObjectNode answer = MAPPER.createObjectNode().put("took", 0).put("timed_out", false).put("total", hits.size())
				.put("deleted", hits.size()).put("batches", 1).put("version_conflicts", 0).put("noops", 0)
				.put("throttled_millis", 0).put("requests_per_second", -1.0).put("throttled_until_millis", 0);
		answer.putObject("retries").put("bulk", 0).put("search", 0);
		answer.putArray("failures");
		return answer;
	}

	/** Sorts by each field in turn (its first value), documents without it first or last as "missing" says. */
	private static Comparator<ObjectNode> sorter(JsonNode sort) {
		Comparator<ObjectNode> comparator = (a, b) -> 0;
		for (JsonNode option : sort.isArray() ? sort : MAPPER.createArrayNode().add(sort)) {
			String field = option.isTextual() ? option.asText() : option.fieldNames().next();
			JsonNode settings = option.isTextual() ? MAPPER.createObjectNode() : option.get(field);
			boolean descending = "desc".equals(settings.isTextual() ? settings.asText() : settings.path("order").asText("asc"));
			// With no missing setting, a descending sort puts documents without the field first;
			// Elasticsearch puts them last in either order, and it sorts by _score and _doc, which
			// are skipped here.
			boolean missingFirst = "_first".equals(settings.path("missing").asText(descending ? "_first" : "_last"));
			if (field.equals("_score") || field.equals("_doc")) {
				continue;
			}
			comparator = comparator.thenComparing((a, b) -> {
				List<JsonNode> va = values(a.get("_source"), field);
				List<JsonNode> vb = values(b.get("_source"), field);
				if (va.isEmpty() || vb.isEmpty()) {
					return va.isEmpty() == vb.isEmpty() ? 0 : va.isEmpty() == missingFirst ? -1 : 1;
				}
				// Only a field's first value counts, where Elasticsearch takes the lowest for
				// ascending and the highest for descending sorts.
				int order = compare(va.get(0), vb.get(0));
				return descending ? -order : order;
			});
		}
		return comparator;
	}

	/** The leaf values of a dotted field in a document (through arrays); a ".keyword" subfield is the field itself. */
	private static List<JsonNode> values(JsonNode source, String field) {
		List<JsonNode> current = new ArrayList<>();
		current.add(source);
		// Dropping .keyword, whatever the mapping, lets any field be read as if it had a keyword
		// subfield.
		for (String part : field.replaceFirst("\\.keyword$", "").split("\\.")) {
			List<JsonNode> next = new ArrayList<>();
			for (JsonNode node : current) {
				for (JsonNode element : node.isArray() ? node : MAPPER.createArrayNode().add(node)) {
					if (element.has(part)) {
						next.add(element.get(part));
					}
				}
			}
			current = next;
		}
		List<JsonNode> leaves = new ArrayList<>();
		for (JsonNode node : current) {
			for (JsonNode element : node.isArray() ? node : MAPPER.createArrayNode().add(node)) {
				if (!element.isNull() && !element.isContainerNode()) {
					leaves.add(element);
				}
			}
		}
		return leaves;
	}

	private static boolean matches(JsonNode query, JsonNode source) {
		String type = query.fieldNames().next();
		JsonNode spec = query.get(type);
		switch (type) {
		case "match_all":
			return true;
		case "bool":
			return bool(spec, source);
		case "exists":
			return !values(source, spec.get("field").asText()).isEmpty();
		default:
			String field = spec.fieldNames().next();
			JsonNode value = spec.get(field);
			return any(values(source, field), leaf(type, field, value));
		}
	}

	private static boolean bool(JsonNode spec, JsonNode source) {
		for (String all : new String[] { "must", "filter" }) {
			for (JsonNode clause : clauses(spec.get(all))) {
				if (!matches(clause, source)) {
					return false;
				}
			}
		}
		for (JsonNode clause : clauses(spec.get("must_not"))) {
			if (matches(clause, source)) {
				return false;
			}
		}
		List<JsonNode> should = clauses(spec.get("should"));
		int minimum = spec.has("minimum_should_match") ? spec.get("minimum_should_match").asInt()
				: spec.has("must") || spec.has("filter") || should.isEmpty() ? 0 : 1;
		return should.stream().filter(clause -> matches(clause, source)).count() >= minimum;
	}

	private static List<JsonNode> clauses(JsonNode node) {
		List<JsonNode> clauses = new ArrayList<>();
		if (node != null) {
			(node.isArray() ? node : MAPPER.createArrayNode().add(node)).forEach(clauses::add);
		}
		return clauses;
	}

	private static boolean any(List<JsonNode> values, Predicate<JsonNode> test) {
		return values.stream().anyMatch(test);
	}

	/** The test of one value of the field for a match, term, terms, wildcard or range query. */
	private static Predicate<JsonNode> leaf(String type, String field, JsonNode spec) {
		boolean keyword = field.endsWith(".keyword");
		switch (type) {
		case "match": {
			JsonNode query = spec.isObject() ? spec.get("query") : spec;
			boolean and = spec.isObject() && "and".equalsIgnoreCase(spec.path("operator").asText());
			List<String> wanted = tokens(query.asText());
			return value -> {
				List<String> have = tokens(value.asText());
				return and ? have.containsAll(wanted) : wanted.stream().anyMatch(have::contains);
			};
		}
		case "term": {
			JsonNode wanted = spec.isObject() ? spec.get("value") : spec;
			boolean ignoreCase = spec.path("case_insensitive").asBoolean(false);
			return value -> equal(value, wanted, keyword, ignoreCase);
		}
		case "terms":
			return value -> any(clauses(spec), wanted -> equal(value, wanted, keyword, false));
		case "wildcard": {
			String pattern = (spec.isObject() ? spec.has("value") ? spec.get("value") : spec.get("wildcard") : spec).asText();
			Pattern regex = glob(pattern, spec.path("case_insensitive").asBoolean(false));
			// The pattern must match the whole value; on a text field Elasticsearch matches it
			// against each token.
			return value -> regex.matcher(value.asText()).matches();
		}
		case "range":
			return value -> (!spec.has("gte") || compare(value, spec.get("gte")) >= 0) && (!spec.has("gt") || compare(value, spec.get("gt")) > 0)
					&& (!spec.has("lte") || compare(value, spec.get("lte")) <= 0) && (!spec.has("lt") || compare(value, spec.get("lt")) < 0);
		default:
			throw new ElasticError(400, "parsing_exception", "unknown query [" + type + "]");
		}
	}

	/** A term compares with the whole value: exactly on a keyword, else with the value's single token. */
	private static boolean equal(JsonNode value, JsonNode wanted, boolean keyword, boolean ignoreCase) {
		if (value.isNumber() || value.isBoolean()) {
			return compare(value, wanted) == 0;
		}
		String text = value.asText();
		if (!keyword) {
			// On a text field the whole value must be the single token, so "Open order" fails the
			// term "open", which Elasticsearch matches through the token open.
			return tokens(text).equals(List.of(wanted.asText()));
		}
		return ignoreCase ? text.equalsIgnoreCase(wanted.asText()) : text.equals(wanted.asText());
	}

	/** Numbers by value; a number against a date text as epoch milliseconds; else as text. */
	private static int compare(JsonNode a, JsonNode b) {
		Double x = number(a);
		Double y = number(b);
		if (x != null && y != null) {
			return Double.compare(x, y);
		}
		return a.asText().compareTo(b.asText());
	}

	private static Double number(JsonNode node) {
		if (node.isNumber()) {
			return node.asDouble();
		}
		if (node.isBoolean()) {
			return node.asBoolean() ? 1.0 : 0.0;
		}
		String text = node.asText();
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			try {
				// Date math such as now-1d and other formats that Elasticsearch range queries
				// accept are not read here, so they compare as text.
				return (double) (text.length() == 10 ? LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant()
						: Instant.parse(text)).toEpochMilli();
			} catch (RuntimeException notDate) {
				return null;
			}
		}
	}

	/** The words of a text, lower case, as the standard analyzer splits them. */
	private static List<String> tokens(String text) {
		List<String> tokens = new ArrayList<>();
		for (String token : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}_]+")) {
			if (!token.isEmpty()) {
				tokens.add(token);
			}
		}
		return tokens;
	}

	private static Pattern glob(String pattern, boolean ignoreCase) {
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
	}
}
