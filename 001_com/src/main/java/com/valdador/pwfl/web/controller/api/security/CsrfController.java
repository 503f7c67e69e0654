/*
 * Exposes the CSRF token of the current session in masked form so API clients can send it with
 * later requests. The service lookup decides whether a token exists, and a missing token surfaces
 * as a server error.
 */
package com.valdador.pwfl.web.controller.api.security;

import com.valdador.pwfl.web.CsrfTokenDto;
import com.valdador.pwfl.web.CsrfTokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("csrf")
@Api(tags = "CSRF Security")
public class CsrfController {

    @Autowired
    private CsrfTokenService csrfTokenService;


    @ApiOperation(value = "Get CSRF Token",
            notes = "Retrieves a CSRF token for the current session. This token should be included in subsequent requests that require CSRF protection.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Successfully retrieved CSRF token"),
            @ApiResponse(code = 500, message = "CSRF token not present in session")
    })
    @GetMapping(value = "token")
    @ResponseBody
    public CsrfTokenDto getCsrf(final HttpServletRequest request) {
        // An empty Optional from the service becomes an IllegalStateException, which the API
        // documentation maps to a 500 response.
        return csrfTokenService.getMaskedCsrfToken(request)
            .orElseThrow(() -> new IllegalStateException("Csrf token is not present is session"));
    }

}
