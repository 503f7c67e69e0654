/*
 * Provides an HTTP DELETE endpoint that removes one stored OAuth2 connection by id. It checks
 * administration rights first and refuses to delete a connection that the service reports as still
 * in use. Every outcome is recorded as an audit object in the request attribute "audit".
 */
package com.valdador.pwfl.web.controller.api.administration.email;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2Connection;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2ConnectionService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.web.security.AuthorizationHelper;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/oauth/connections")
public class OAuth2ConnectionController {

    @Autowired
    private OAuth2ConnectionService oAuth2ConnectionService;
    @Autowired
    private AuthorizationHelper authorizationHelper;

    @ResponseBody
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<?> delete(@PathVariable Long id, HttpServletRequest request) {
        // The builder is created before the rights check so that the check's callback can build a
        // failure audit from it.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_OAUTH2_CONNECTION);
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        // Parameters are attached only after the rights check, so a failure audit built by that
        // callback carries no connection id.
        auditBuilder.params(ImmutableMap.of("OAUTH2_CONNECTION_ID", id));
        try {
            OAuth2Connection oAuth2Connection = oAuth2ConnectionService.get(id);
            // A connection still referenced elsewhere must not be removed
            if (oAuth2ConnectionService.isConnectionInUse(oAuth2Connection)) {
                // For a connection in use, the response is 400 with a failure audit and nothing is
                // deleted.
                request.setAttribute("audit", auditBuilder.buildFailure());
                return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
            }
            oAuth2ConnectionService.delete(oAuth2Connection);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception e) {
            // Any exception from the lookup or delete is audited as a failure before it
            // propagates, so the request still carries an audit entry.
            request.setAttribute("audit", auditBuilder.buildFailure());
            // The method declares no checked exceptions, so this only compiles because nothing in
            // the try body throws a checked exception (Java's precise rethrow).
            throw e;
        }
    }
}
