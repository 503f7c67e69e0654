/*
 * Serves a GET endpoint, hidden from the Swagger listing, that returns the enabled flag held by
 * the injected ElasticConfig.
 */
package com.valdador.pwfl.web.controller.api.elastic;

import com.valdador.pwfl.indexer.client.config.ElasticConfig;

import io.swagger.annotations.Api;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@AllArgsConstructor(onConstructor = @__(@Autowired))
@RestController
@RequestMapping(value = "/elastic/config")
@Api(hidden = true)
public class ElasticConfigController {

    private final ElasticConfig elasticConfig;

    @GetMapping("enabled")
    @ResponseBody
    public boolean isEnabled() {
        // The flag goes back as a bare JSON boolean body, with no RestResult wrapper.
        return elasticConfig.isEnabled();
    }

}
