/*
 * Jackson ObjectMapper that registers JavaTimeModule when constructed, so java.time values
 * serialize and deserialize.
 */
package com.valdador.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

public class AIAssistantObjectMapper extends ObjectMapper {

    public AIAssistantObjectMapper() {
        registerModule(new JavaTimeModule());
    }

}
