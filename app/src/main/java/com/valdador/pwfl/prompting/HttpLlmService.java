/*
 * Talks to an LLM server over HTTP. Every chat variant builds a request map holding the model, the
 * system message as instructions, and the input messages. send posts that map to the server's
 * /v1/responses endpoint. The output items of the answer are read back into an LlmChatResponse:
 * message text is joined into the content, and function calls become tool calls. One HTTP client
 * and one JSON mapper are created per service and shared by all calls.
 */
package com.valdador.pwfl.prompting;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The program's LlmService: sends each request to the LLM server's responses endpoint over HTTP.
 * The server's address and model come from the settings pwfl.llm.url and pwfl.llm.model.
 */
@Service
public class HttpLlmService implements LlmService {

    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Connecting may take up to 10 seconds; the wait for the answer is set separately for each
     * request in send.
     */
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private final String url;
    private final String model;

    public HttpLlmService(@Value("${pwfl.llm.url:http://localhost:8091}") String url,
                          @Value("${pwfl.llm.model:default}") String model) {
        this.url = url;
        this.model = model;
    }

    @Override
    public String chat(String systemMessage, String prompt) {
        // Only the text content is returned, and it is null when the answer holds no message text.
        return send(request(systemMessage, List.of(userMessage(prompt)), null)).content();
    }

    @Override
    public String chatForJson(String systemMessage, String prompt) {
        Map<String, Object> request = request(systemMessage, List.of(userMessage(prompt)), null);
        // Asks the server for a JSON object as the text format. The request map is mutable, so
        // this field can be added after the map is built.
        request.put("text", Map.of("format", Map.of("type", "json_object")));
        return send(request).content();
    }

    @Override
    public String chatForJsonSchema(String systemMessage, String prompt, String jsonExampleStruct) {
        // The example structure is only appended to the instructions. The server is still asked
        // for a plain JSON object.
        String instructions = systemMessage + "\nAnswer with JSON of this structure:\n" + jsonExampleStruct;
        return chatForJson(instructions, prompt);
    }

    @Override
    public LlmChatResponse chatWithTools(ToolChatMessage toolChatMessage) {
        List<Map<String, Object>> tools = new ArrayList<>();
        for (LlmFunctionTool tool : toolChatMessage.getTools()) {
            Map<String, Object> function = new LinkedHashMap<>();
            function.put("type", "function");
            function.put("name", tool.name());
            function.put("description", tool.description());
            // Parameters are parsed so they are sent as a nested JSON object rather than a quoted
            // string. Text that is not JSON fails the whole call with InvalidDataLlmException.
            function.put("parameters", readJson(tool.parametersJson()));
            tools.add(function);
        }
        Map<String, Object> request = request(toolChatMessage.getSystemMessage(), toolChatMessage.getConversationHistory(), tools);
        if (toolChatMessage.getToolChoice() != null) {
            // The enum name is sent in lower case, so AUTO becomes auto. With no choice set, the
            // field is left out.
            request.put("tool_choice", toolChatMessage.getToolChoice().name().toLowerCase());
        }
        return send(request);
    }

    private Map<String, Object> request(String systemMessage, List<Map<String, Object>> input, List<Map<String, Object>> tools) {
        // A LinkedHashMap keeps the fields in insertion order in the serialized JSON.
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("model", model);
        request.put("instructions", systemMessage);
        request.put("input", input);
        if (tools != null) {
            request.put("tools", tools);
        }
        return request;
    }

    private static Map<String, Object> userMessage(String prompt) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("role", "user");
        message.put("content", prompt);
        return message;
    }

    private Object readJson(String json) {
        try {
            return objectMapper.readValue(json, Object.class);
        } catch (IOException e) {
            throw new InvalidDataLlmException("Tool parameters are not JSON: " + json, e);
        }
    }

    /**
     * Posts the request and reads the output items: message text becomes the content, function
     * calls become tool calls.
     */
    @SuppressWarnings("unchecked")
    private LlmChatResponse send(Map<String, Object> request) {
        String body;
        try {
            // A trailing slash is stripped before the path is added, so a url ending in a slash
            // does not produce a double slash.
            HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(url.replaceAll("/$", "") + "/v1/responses"))
                    .header("Content-Type", "application/json")
                    .timeout(Duration.ofMinutes(5))
                    .POST(HttpRequest.BodyPublishers.ofString(objectMapper.writeValueAsString(request)))
                    .build();
            HttpResponse<String> response = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                // Any status other than 200 is treated as an error, and the server's body goes
                // into the message.
                throw new ConnectionLlmException("LLM server answered " + response.statusCode() + ": " + response.body());
            }
            body = response.body();
        } catch (IOException e) {
            throw new ConnectionLlmException("Could not reach the LLM server at " + url, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
            throw new ConnectionLlmException("Interrupted while waiting for the LLM server", e);
        }

        List<Map<String, Object>> output;
        try {
            // Only the outer list is checked by the cast; a non-list output fails here and is
            // reported as invalid data. The items are used as maps as they are.
            output = (List<Map<String, Object>>) objectMapper.readValue(body, new TypeReference<Map<String, Object>>() {}).get("output");
        } catch (IOException | ClassCastException e) {
            throw new InvalidDataLlmException("The LLM server's answer is not valid: " + body, e);
        }
        if (output == null) {
            throw new InvalidDataLlmException("The LLM server's answer has no output: " + body);
        }
        StringBuilder content = new StringBuilder();
        List<LlmToolCall> toolCalls = new ArrayList<>();
        for (Map<String, Object> item : output) {
            if ("function_call".equals(item.get("type"))) {
                toolCalls.add(new LlmToolCall((String) item.get("call_id"), (String) item.get("name"), (String) item.get("arguments")));
            } else if ("message".equals(item.get("type")) && item.get("content") instanceof List<?> parts) {
                for (Object part : parts) {
                    if (part instanceof Map<?, ?> map && map.get("text") != null) {
                        content.append(map.get("text"));
                    }
                }
            }
        }
        // Text from all message parts is concatenated in order. No text at all gives a null
        // content, and the raw output is passed along with the parsed parts.
        return new LlmChatResponse(content.length() > 0 ? content.toString() : null, toolCalls, output);
    }
}
