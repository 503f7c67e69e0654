/*
 * Exposes admin endpoints under /oauth/connections to delete an OAuth2 connection, create one for
 * a client, and refresh an existing one. Each endpoint first calls the full-administration rights
 * check. Only delete builds an audit record, storing it on the request as the "audit" attribute on
 * success, or on any failure before rethrowing. Creating and refreshing are allowed only for
 * CLIENT_CREDENTIALS clients, and the connection work itself is left to OAuth2Service. The class
 * is a plain @Controller, so each method carries @ResponseBody to write its return value as the
 * response body.
 */
package com.valdador.pwfl.web.controller.api.administration.email;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.email.oauth.OAuth2Service;
import com.valdador.pwfl.administration.email.oauth.client.OAuth2AuthenticationMethod;
import com.valdador.pwfl.administration.email.oauth.client.OAuth2Client;
import com.valdador.pwfl.administration.email.oauth.client.OAuth2ClientService;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2Connection;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2ConnectionService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(value = "/oauth/connections")
@Slf4j
public class OAuth2ConnectionController {

    @Autowired
    private OAuth2ConnectionService oAuth2ConnectionService;
    @Autowired
    private OAuth2ClientService oAuth2ClientService;
    @Autowired
    private OAuth2Service oAuth2Service;
    @Autowired
    private AuthorizationHelper authorizationHelper;
    @Autowired
    private MessageHelperBean messageHelperBean;


    @ResponseBody
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<?> delete(@PathVariable Long id, HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_OAUTH2_CONNECTION);

        // If the helper runs this callback, the failure audit has only its type, since the
        // connection id is added on the next line.
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        auditBuilder.params(ImmutableMap.of("OAUTH2_CONNECTION_ID", id));

        try {
            OAuth2Connection oAuth2Connection =
                    Optional.ofNullable(oAuth2ConnectionService.get(id))
                            .orElseThrow(() -> new ServiceException(messageHelperBean.getMessage("Nie_znaleziono_polaczenia_oauth_o_podanym_identyfikatorze", id)));
            // A connection reported in use is kept, and the request fails with a ServiceException
            // that is recorded as a failed audit.
            if (oAuth2ConnectionService.isConnectionInUse(oAuth2Connection))
                throw new ServiceException(messageHelperBean.getMessage("oauth_connection_used_error"));
            oAuth2ConnectionService.delete(oAuth2Connection);

            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @RequestMapping(value = "", method = RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<?> connect(@RequestParam Long clientId) {
        // No audit is built for connect or refresh; the empty callback stores nothing on the
        // request.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        OAuth2Client oAuth2Client = Optional.ofNullable(oAuth2ClientService
                .get(clientId, "connections"))
                .orElseThrow(() ->
                        new ServiceException(messageHelperBean.getMessage("Nie_znaleziono_klienta_oauth_o_podanym_identyfikatorze", clientId)));

        // Clients with any other authentication method are rejected before a connection is made.
        if (oAuth2Client.getAuthenticationMethod() != OAuth2AuthenticationMethod.CLIENT_CREDENTIALS)
            throw new ServiceException(messageHelperBean.getMessage("Nieprawidlowa_metoda_autentykacji_klienta"));
        // Rejects a client that already has any connection, so this endpoint creates at most one
        // per client. With one existing connection, size is 1 and the call fails.
        if (oAuth2Client.getConnections().size() != 0)
            throw new ServiceException(messageHelperBean.getMessage("Ten_klient_moze_miec_tylko_jedno_polaczenie"));
        OAuth2Connection connection = oAuth2Service.addNewConnection(oAuth2Client);
        // The entity returned by the service is written directly as the body, without any DTO
        // conversion.
        return new ResponseEntity<>(connection, HttpStatus.OK);
    }

    /**
     * Refresh is mapped to GET, with the connection id as a query parameter.
     */
    @RequestMapping(value = "/refresh", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<?> refreshConnection(@RequestParam Long connectionId) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        OAuth2Connection oAuth2Connection = Optional
                .ofNullable(oAuth2ConnectionService.get(connectionId))
                .orElseThrow(() ->
                        new ServiceException(messageHelperBean.getMessage("Nie_znaleziono_polaczenia_oauth_o_podanym_identyfikatorze", connectionId)));

        // The owning client is found through the connection's client id. A missing client fails
        // with a ServiceException, just as a missing connection does.
        OAuth2Client oAuth2Client = Optional.ofNullable(oAuth2ClientService
                .get(oAuth2Connection.getClientId(), "connections"))
                .orElseThrow(() ->
                        new ServiceException(messageHelperBean.getMessage("Nie_znaleziono_klienta_oauth_o_podanym_identyfikatorze", oAuth2Connection.getClientId())));

        if (oAuth2Client.getAuthenticationMethod() != OAuth2AuthenticationMethod.CLIENT_CREDENTIALS)
            throw new ServiceException(messageHelperBean.getMessage("Nieprawidlowa_metoda_autentykacji_klienta"));
        // Only a 200 with an empty body is returned; the refreshed connection is not sent back.
        oAuth2Service.refreshConnection(oAuth2Connection);

        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * Only ServiceException is mapped here, to a 400 with the message in a RestResult. Unlike the
     * client controller, IllegalArgumentException is not caught by this handler.
     */
    @ExceptionHandler({ServiceException.class})
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleServiceException(ServiceException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }
}
