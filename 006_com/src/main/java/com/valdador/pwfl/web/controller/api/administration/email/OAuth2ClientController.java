/*
 * Serves the REST endpoints under /oauth/clients that list, fetch, create, update and delete
 * OAuth2 clients, and that page through one client's connections. Each endpoint first calls
 * assertFullAdministrationRights with a callback. For create, update and delete, that callback
 * stores a failure audit. Those three endpoints leave an AuditBuilder success or failure result in
 * the "audit" request attribute. Update copies the stored client's connections onto the rebuilt
 * entity, and delete is refused while OAuth2ConnectionService reports a connection of the client
 * in use.
 */
package com.valdador.pwfl.web.controller.api.administration.email;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.email.oauth.client.OAuth2Client;
import com.valdador.pwfl.administration.email.oauth.client.OAuth2ClientService;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2Connection;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2ConnectionService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.web.dto.administration.email.OAuth2ClientDto;
import com.valdador.pwfl.web.dto.administration.email.OAuth2ConnectionDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/oauth/clients")
public class OAuth2ClientController {
    @Autowired
    private OAuth2ClientService oAuth2ClientService;
    @Autowired
    private AuthorizationHelper authorizationHelper;
    @Autowired
    private OAuth2ConnectionService oAuth2ConnectionService;

    @ResponseBody
    @RequestMapping(value = "", method = RequestMethod.GET)
    public List<OAuth2ClientDto> getAll() {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // The "connections" argument is passed to the service here, in get, in update and in
        // delete. An empty result gives an empty list.
        return oAuth2ClientService.getAll("connections").stream()
                .map(OAuth2ClientDto::new)
                .collect(Collectors.toList());
    }

    @ResponseBody
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    public ResponseEntity<OAuth2ClientDto> get(@PathVariable Long id) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        OAuth2Client oAuth2Client = oAuth2ClientService.get(id, "connections");
        // A missing client becomes a 404 with no body.
        if (oAuth2Client == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        return new ResponseEntity<>(new OAuth2ClientDto(oAuth2Client), HttpStatus.OK);
    }

    @ResponseBody
    @RequestMapping(value = "", method = RequestMethod.POST)
    public OAuth2ClientDto newClient(@RequestBody OAuth2ClientDto oAuth2ClientDto, HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_ADD_OAUTH2_CLIENT);
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        auditBuilder.params(clientAuditParamsBuilder(oAuth2ClientDto).build());
        try {
            OAuth2Client oAuth2Client = oAuth2ClientDto.toEntity();
            oAuth2ClientService.save(oAuth2Client);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new OAuth2ClientDto(oAuth2Client);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ResponseBody
    @RequestMapping(value = "", method = RequestMethod.PATCH)
    public void update(@RequestBody OAuth2ClientDto oAuth2ClientDto, HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_UPDATE_OAUTH2_CLIENT);
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            // The stored client is loaded before anything changes, because it provides both the
            // old values for the audit and the connections carried over below.
            OAuth2Client oAuth2Client = oAuth2ClientService.get(oAuth2ClientDto.getId(), "connections");
            auditBuilder.params(clientChangeAuditParamsBuilder(oAuth2Client, oAuth2ClientDto).build());
            List<OAuth2Connection> oAuth2Connections = oAuth2Client.getConnections();
            OAuth2Client oAuth2ClientNew = oAuth2ClientDto.toEntity();
            // keep the stored client's connections on the updated entity
            oAuth2ClientNew.setConnections(oAuth2Connections);
            oAuth2ClientService.update(oAuth2ClientNew);
            request.setAttribute("audit", auditBuilder.buildSuccess());
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ResponseBody
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<?> delete(@PathVariable Long id, HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_OAUTH2_CLIENT);
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        auditBuilder.params(ImmutableMap.of("OAUTH2_CLIENT_ID", id));
        try {
            OAuth2Client oAuth2Client = oAuth2ClientService.get(id, "connections");
            if (oAuth2ConnectionService.hasConnectionInUse(oAuth2Client)) {
                request.setAttribute("audit", auditBuilder.buildFailure());
                return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
            }
            oAuth2ClientService.delete(oAuth2Client);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ResponseBody
    @RequestMapping(value = "/{id}/connections", method = RequestMethod.GET)
    public List<OAuth2ConnectionDto> getClientConnections(@PathVariable Long id, @RequestParam int start,
                                                          @RequestParam int limit) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // A fixed sort by id ascending keeps page boundaries consistent between calls. The start
        // and limit values are passed to the service unchanged.
        Sorter sorter = new Sorter("id", SortDirection.ASC);
        return oAuth2ConnectionService.getByClientId(id, start, limit, sorter).stream()
                .map(OAuth2ConnectionDto::new)
                .collect(Collectors.toList());
    }

    /**
     * Null fields become empty strings, because ImmutableMap rejects null values. There is no id
     * key, unlike the change builder.
     */
    private ImmutableMap.Builder<String, Object> clientAuditParamsBuilder(OAuth2ClientDto oAuth2ClientDto) {
        return ImmutableMap.<String, Object>builder()
                .put("OAUTH2_CLIENT_NAME", Objects.toString(oAuth2ClientDto.getName(), ""))
                .put("OAUTH2_CLIENT_CLIENT_ID", Objects.toString(oAuth2ClientDto.getClientId(), ""))
                .put("OAUTH2_CLIENT_SCOPE", Objects.toString(oAuth2ClientDto.getScope(), ""))
                .put("OAUTH2_CLIENT_AUTHORIZATION_URL", Objects.toString(oAuth2ClientDto.getAuthorizationUrl(), ""))
                .put("OAUTH2_CLIENT_TOKEN_URL", Objects.toString(oAuth2ClientDto.getTokenUrl(), ""));
    }

    /**
     * Each value pairs the stored field with the DTO field, so a name changed from "A" to "B" is
     * recorded as "A;B".
     */
    private ImmutableMap.Builder<String, Object> clientChangeAuditParamsBuilder(OAuth2Client oldClient, OAuth2ClientDto newClient) {
        return ImmutableMap.<String, Object>builder()
                .put("OAUTH2_CLIENT_ID", generateChangeString(oldClient.getId(), newClient.getId()))
                .put("OAUTH2_CLIENT_NAME", generateChangeString(oldClient.getName(), newClient.getName()))
                .put("OAUTH2_CLIENT_CLIENT_ID", generateChangeString(oldClient.getClientId(), newClient.getClientId()))
                .put("OAUTH2_CLIENT_SCOPE", generateChangeString(oldClient.getScope(), newClient.getScope()))
                .put("OAUTH2_CLIENT_AUTHORIZATION_URL", generateChangeString(oldClient.getAuthorizationUrl(), newClient.getAuthorizationUrl()))
                .put("OAUTH2_CLIENT_TOKEN_URL", generateChangeString(oldClient.getTokenUrl(), newClient.getTokenUrl()));
    }

    /**
     * Null becomes an empty side, so a null old value and a new value of 7 give ";7".
     */
    private String generateChangeString(Object oldValue, Object newValue) {
        String oldValueString = Objects.toString(oldValue, "");
        String newValueString = Objects.toString(newValue, "");
        return oldValueString + ";" + newValueString;
    }
}
