/*
 * Handles GET requests to /applications.do, the menu entry's target, by returning the logical view
 * name "applications" without adding any model data.
 */
package com.valdador.pwfl.webapp.applications.controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = "/applications.do")
public class ApplicationsController {

    private static final String VIEW_NAME = "applications";

    @GetMapping
    public String applications() {
        return VIEW_NAME;
    }
}
