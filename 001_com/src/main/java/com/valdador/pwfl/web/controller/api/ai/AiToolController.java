/*
 * Exposes a GET endpoint at /ai-tools that lists the tools AiToolService supplies, mapping each to
 * an AiToolDefinitionDto, and hides the endpoint from the Swagger docs. The service is injected
 * through a Lombok-generated constructor marked @Autowired.
 */
package com.valdador.pwfl.web.controller.api.ai;

import com.valdador.pwfl.ai.tool.AiToolService;

import io.swagger.annotations.Api;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static java.util.stream.Collectors.toList;

@RestController
@RequestMapping("/ai-tools")
@RequiredArgsConstructor(onConstructor_ = @Autowired)
@Api(hidden = true)
public class AiToolController {

    private final AiToolService aiToolService;

    @GetMapping
    public List<AiToolDefinitionDto> getTools() {
        return aiToolService.getTools().stream()
                .map(AiToolDefinitionDto::from)
                .collect(toList());
    }
}
