package com.valdador.pwfl.web.controller.api;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller for RestApiVersion
 *
 */
@Controller
@RequestMapping("version")
public class RestApiVersionController{
    private static final Logger log = LoggerFactory
            .getLogger(RestApiVersionController.class);
    /**
     * This is the only value the endpoint returns.
     */
    private static final int VERSION = 1;

    /**
     * Returns the version of the REST API
     *
     * @return map with the API version number
     */
    @ResponseBody
    @RequestMapping
    public Map<String, Integer> getRestApiVersion(){
        // The map becomes the response body, so the key "version" is what clients read; renaming
        // it changes the response.
        return ImmutableMap.of("version", Integer.valueOf(VERSION));
    }

}
