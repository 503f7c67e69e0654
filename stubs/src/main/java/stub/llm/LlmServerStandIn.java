package stub.llm;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the LLM server that HttpLlmService calls (POST /v1/responses), which can't be had
 * here. It listens on localhost and answers each request from what the request carries. It reads
 * the last user message as "first line: process name, then lines 'Roles: a, b', 'Activities: c, d',
 * 'Variables: e, f'" and, step by step, calls the tools that the request offers: the main agent's
 * activities_variables_agent and final_answer, the structure agent's set_process_name,
 * create_roles, create_activities, create_variables and answer_to_agent, using the ids that earlier
 * tool outputs in the request report. Without tools it answers with the user message (as JSON when
 * JSON is asked for). Start: java stub.llm.LlmServerStandIn [port] (default 8091).
 */
public final class LlmServerStandIn {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern ROLE_ID = Pattern.compile("roleId: ([^,\\s]+)");

    private LlmServerStandIn() {
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/v1/responses", LlmServerStandIn::handle);
        server.start();
        return server;
    }

    @SuppressWarnings("unchecked")
    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, Object> request = MAPPER.readValue(exchange.getRequestBody(), Map.class);
            byte[] body = MAPPER.writeValueAsBytes(Map.of("id", UUID.randomUUID().toString(), "output", answer(request)));
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Answers come from fixed rules applied to the last user message and to earlier tool outputs,
     * not from a language model as on a real LLM server, so the same request always leads to the
     * same tool calls.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> answer(Map<String, Object> request) throws IOException {
        List<Map<String, Object>> input = (List<Map<String, Object>>) request.get("input");
        int lastUser = -1;
        for (int i = 0; i < input.size(); i++) {
            if ("user".equals(input.get(i).get("role"))) {
                lastUser = i;
            }
        }
        String userMessage = lastUser >= 0 ? String.valueOf(input.get(lastUser).get("content")) : "";
        List<String> tools = new ArrayList<>();
        for (Map<String, Object> tool : (List<Map<String, Object>>) request.getOrDefault("tools", List.of())) {
            tools.add((String) tool.get("name"));
        }
        if (tools.isEmpty()) {
            Object text = request.get("text");
            return List.of(message(text != null ? MAPPER.writeValueAsString(Map.of("result", userMessage)) : userMessage));
        }

        List<String> called = new ArrayList<>();
        StringBuilder outputs = new StringBuilder();
        for (Map<String, Object> item : input.subList(lastUser + 1, input.size())) {
            if ("function_call".equals(item.get("type"))) {
                called.add((String) item.get("name"));
            } else if ("function_call_output".equals(item.get("type"))) {
                Map<String, Object> output = MAPPER.readValue((String) item.get("output"), Map.class);
                outputs.append(output.get("data")).append('\n');
            }
        }
        Map<String, List<String>> lists = readLists(userMessage);
        List<Map<String, Object>> calls = new ArrayList<>();

        if (tools.contains("activities_variables_agent")) {
            if (!called.contains("activities_variables_agent")) {
                calls.add(call("activities_variables_agent", Map.of("query", userMessage)));
            } else if (tools.contains("final_answer")) {
                calls.add(call("final_answer", Map.of("answer", outputs.toString().trim())));
            }
        } else if (tools.contains("create_roles")) {
            if (called.isEmpty()) {
                calls.add(call("set_process_name", Map.of("processName", userMessage.lines().findFirst().orElse("").trim())));
                if (!lists.get("roles").isEmpty()) {
                    calls.add(call("create_roles", Map.of("roleNames", lists.get("roles"))));
                }
            } else if (!called.contains("create_activities") && !called.contains("create_variables")) {
                Matcher roleId = ROLE_ID.matcher(outputs);
                if (roleId.find() && !lists.get("activities").isEmpty()) {
                    List<Map<String, Object>> activities = new ArrayList<>();
                    for (String activity : lists.get("activities")) {
                        activities.add(Map.of("activityName", activity, "roleId", roleId.group(1)));
                    }
                    calls.add(call("create_activities", Map.of("activities", activities)));
                }
                if (!lists.get("variables").isEmpty()) {
                    List<Map<String, Object>> variables = new ArrayList<>();
                    for (String variable : lists.get("variables")) {
                        variables.add(Map.of("variableName", variable, "variableType", "STRING"));
                    }
                    calls.add(call("create_variables", Map.of("variables", variables)));
                }
            }
            if (calls.isEmpty()) {
                calls.add(call("answer_to_agent", Map.of("answer", outputs.toString().trim())));
            }
        } else if (tools.contains("answer_to_agent")) {
            calls.add(call("answer_to_agent", Map.of("answer", "Nothing to change for: " + userMessage)));
        }
        if (calls.isEmpty()) {
            return List.of(message(outputs.length() > 0 ? outputs.toString().trim() : userMessage));
        }
        return calls;
    }

    private static Map<String, List<String>> readLists(String userMessage) {
        Map<String, List<String>> lists = new LinkedHashMap<>();
        for (String key : List.of("roles", "activities", "variables")) {
            lists.put(key, new ArrayList<>());
        }
        userMessage.lines().forEach(line -> {
            String[] parts = line.split(":", 2);
            List<String> list = parts.length == 2 ? lists.get(parts[0].trim().toLowerCase()) : null;
            if (list != null) {
                Arrays.stream(parts[1].split(",")).map(String::trim).filter(name -> !name.isEmpty()).forEach(list::add);
            }
        });
        return lists;
    }

    private static Map<String, Object> call(String name, Map<String, Object> arguments) throws IOException {
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("type", "function_call");
        call.put("call_id", "call_" + UUID.randomUUID());
        call.put("name", name);
        call.put("arguments", MAPPER.writeValueAsString(arguments));
        return call;
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("type", "message");
        message.put("role", "assistant");
        message.put("content", List.of(Map.of("type", "output_text", "text", text)));
        return message;
    }
}
