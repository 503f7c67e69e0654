package com.valdador.pwfl.prompting;

/**
 * Abstraction over the model; each call sends one system prompt and one user message.
 */
public interface LlmService {

    /**
     * Sends a chat request to the LLM and returns its response.
     */
    String chat(String systemPrompt, String userMessage);

}
