/*
 * Lets the mobile client query the mobile REST API version and whether the loaded license includes
 * the mobile feature.
 */
package com.valdador.pwfl.web.controller.api;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.license.LicenseService;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@Controller
@RequestMapping({"mobile"})
public class MobileSupportController {
    // The only content of the version response, serialised as {"version": 6}.
    private static final int MOBILE_API_VERSION = 6;
    private static final String MOBILE_FEATURE_NAME = "com.valdador.plusworkflow_mobile";
    @Autowired
    private LicenseService licenseService;

    @ResponseBody
    @RequestMapping({"version"})
    public Map<String, Integer> getRestApiVersion() {
        return ImmutableMap.of("version", MOBILE_API_VERSION);
    }

    @ResponseBody
    @RequestMapping({"license"})
    public ResponseEntity<?> isLicenseLoaded() {
        // Returns 200 when the license service reports the mobile feature and 406 otherwise, with
        // no body in either case.
        return this.licenseService.hasFeature("com.valdador.plusworkflow_mobile") ? new ResponseEntity(HttpStatus.OK) : new ResponseEntity(HttpStatus.NOT_ACCEPTABLE);
    }

    public MobileSupportController() {
    }
}
