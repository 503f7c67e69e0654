package com.valdador.pwfl.assistant.message.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * A phase's answer from the LLM: its "_thinking" and its "result".
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class LlmAnalysisResponse<T> {

    @JsonProperty("_thinking")
    private String thinking;

    private T result;
}
