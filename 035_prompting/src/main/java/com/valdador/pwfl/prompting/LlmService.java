package com.valdador.pwfl.prompting;

/**
 * Interface for communication with an LLM.
 */
public interface LlmService {

    /**
     * Sends a chat request to the LLM.
     *
     * @param systemMessage the system message to the LLM.
     * @param prompt        the prompt to the LLM.
     * @return the answer from the LLM.
     */
    String chat(String systemMessage, String prompt);

    /**
     * Sends a chat request to the LLM and expects a JSON response.
     *
     * @param systemMessage the system message to the LLM.
     * @param prompt        the prompt to the LLM.
     * @return the JSON answer from the LLM.
     */
    String chatForJson(String systemMessage, String prompt);

    /**
     * Sends a chat request to the LLM and expects a JSON response.
     *
     * @param systemMessage     the system message to the LLM.
     * @param prompt            the prompt to the LLM.
     * @param jsonExampleStruct the json struct example of the expected answer.
     * @return the JSON answer from the LLM.
     */
    String chatForJsonSchema(String systemMessage, String prompt, String jsonExampleStruct);

    /**
     * Sends a chat request with the given tools to the LLM.
     *
     * @param toolChatMessage the conversation and tools for the request.
     * @return the answer from the LLM, including any tool calls.
     */
    LlmChatResponse chatWithTools(ToolChatMessage toolChatMessage);
}
