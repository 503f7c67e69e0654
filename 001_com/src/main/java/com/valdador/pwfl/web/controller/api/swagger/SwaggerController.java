/*
 * Serves swagger/swagger.json from the classpath at GET swagger/plusworkflow. It re-reads the
 * resource on every request and returns it as a Jackson tree, which is written out as JSON.
 */
package com.valdador.pwfl.web.controller.api.swagger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.util.Sneaky;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("swagger")
public class SwaggerController {

    private final Resource resource;

    public SwaggerController(@Value("classpath:swagger/swagger.json") Resource resource) {
        this.resource = resource;
    }

    @GetMapping("plusworkflow")
    JsonNode getSwaggerJson() throws IOException {
        // try-with-resources closes the stream after readTree has consumed it; an IOException from
        // opening the resource propagates to the caller.
        try (InputStream inputStream = resource.getInputStream()) {
            return Sneaky.throwing(() -> new ObjectMapper().readTree(inputStream));
        }
    }
}
