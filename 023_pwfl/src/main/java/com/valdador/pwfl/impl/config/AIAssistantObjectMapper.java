/*
 * Jackson mapper with JavaTimeModule registered, so java.time values such as LocalDateTime can be
 * read and written.
 */
package com.valdador.pwfl.impl.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

public class AIAssistantObjectMapper extends ObjectMapper {

    public AIAssistantObjectMapper() {
        registerModule(new JavaTimeModule());
    }
}
