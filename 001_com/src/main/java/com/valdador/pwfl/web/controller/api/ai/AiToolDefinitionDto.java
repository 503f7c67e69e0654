/*
 * Flattens an AiToolDefinition into a record of plain fields for the API, keeping the scope enum
 * unchanged and replacing the component source object with its id.
 */
package com.valdador.pwfl.web.controller.api.ai;

import com.valdador.pwfl.ai.tool.AiToolDefinition;
import com.valdador.pwfl.ai.tool.AiToolScope;

public record AiToolDefinitionDto(
        String id,
        String name,
        String userDescription,
        String aiDescription,
        String inputJsonSchema,
        AiToolScope scope,
        String componentSource
) {

    /**
     * Needs a non-null component source, because its id is read directly.
     */
    public static AiToolDefinitionDto from(AiToolDefinition definition) {
        return new AiToolDefinitionDto(
                definition.getId(),
                definition.getName(),
                definition.getUserDescription(),
                definition.getAiDescription(),
                definition.getInputJsonSchema(),
                definition.getScope(),
                definition.getComponentSource().getId()
        );
    }
}
