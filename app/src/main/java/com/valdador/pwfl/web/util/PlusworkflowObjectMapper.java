package com.valdador.pwfl.web.util;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The program's JSON mapper: Jackson with the modules on the class path (java.time among them).
 */
public class PlusworkflowObjectMapper extends ObjectMapper {

    public PlusworkflowObjectMapper() {
        findAndRegisterModules();
    }
}
