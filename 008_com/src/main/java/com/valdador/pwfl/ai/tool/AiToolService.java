/*
 * Lists tool definitions, finds them by plugin or tool id, and runs a tool by id on JSON input.
 */
package com.valdador.pwfl.ai.tool;

import java.util.List;
import java.util.Optional;

public interface AiToolService {

    List<AiToolDefinition> getTools();

    List<AiToolDefinition> getToolsByPluginId(String pluginId);

    Optional<AiToolDefinition> findToolById(String toolId);

    String executeTool(String toolId, String inputJson);

}
