/*
 * Exposes REST endpoints under /oauth/clients to list, read, create, update and delete OAuth2
 * client definitions, and to list one client's connections. Every endpoint first calls the
 * full-administration rights check. The three write endpoints also build an audit record and store
 * it on the request as the "audit" attribute: a success after the service call, or a failure when
 * an exception escapes the service steps, which is then rethrown. Incoming DTOs go through
 * OAuth2ClientMapper, and outgoing entities are wrapped by DTO constructors. ServiceException and
 * IllegalArgumentException become 400 responses and EmptyPropertyException a 206, each with a
 * RestResult carrying the exception message.
 */
package com.valdador.pwfl.web.controller.api.administration.email;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.email.oauth.client.OAuth2Client;
import com.valdador.pwfl.administration.email.oauth.client.OAuth2ClientService;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2Connection;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2ConnectionService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.exception.EmptyPropertyException;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.administration.email.OAuth2ClientDto;
import com.valdador.pwfl.web.dto.administration.email.OAuth2ConnectionDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.support.OAuth2ClientMapper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/oauth/clients")
@Api(tags = "oauth")
@Slf4j
public class OAuth2ClientController {

    @Autowired
    private OAuth2ClientService oAuth2ClientService;
    @Autowired
    private AuthorizationHelper authorizationHelper;
    @Autowired
    private OAuth2ConnectionService oAuth2ConnectionService;
    @Autowired
    private MessageHelperBean messageHelperBean;
    @Autowired
    private OAuth2ClientMapper oAuth2ClientMapper;

    @ApiOperation(value = "(Admin) Downloading oAuth clients", notes = "Retrieves a list of oAuth clients")
    @ResponseBody
    @GetMapping
    public List<OAuth2ClientDto> getAll() {
        // The empty callback means this read endpoint stores no audit attribute of its own.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // Passes "connections" to the service, wraps each entity in a DTO and sorts by id
        // ascending, so the list order does not depend on the order the service returns.
        return oAuth2ClientService.getAll("connections").stream()
                .map(OAuth2ClientDto::new)
                .sorted(DtoComparator.of(OAuth2ClientDto.class, "id", SortDirection.ASC))
                .collect(Collectors.toList());
    }

    @ApiOperation(value = "(Admin) Downloading oAuth client", notes = "Retrieves oAuth client with given id")
    @ResponseBody
    @GetMapping("/{id}")
    public ResponseEntity<OAuth2ClientDto> get(@ApiParam(value = "oAuth client id", required = true) @PathVariable Long id) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        OAuth2Client oAuth2Client = oAuth2ClientService.get(id, "connections");
        // A null from the service is the only not-found signal here, and it yields an empty 404
        // rather than an exception. Update and delete instead turn a missing client into a
        // ServiceException, and so a 400.
        if (oAuth2Client == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        return new ResponseEntity<>(new OAuth2ClientDto(oAuth2Client), HttpStatus.OK);
    }

    @ApiOperation(value = "(Admin) Adding new oAuth client", notes = "Adds new oAuth client")
    @ResponseBody
    @PostMapping
    public OAuth2ClientDto newClient(@ApiParam(value = "The query contains a JSON object containing definition of oauth client to add. The definition should include the following fields\n" +
            "- **name** - name\n" +
            "- **authenticationMethod** - authentication method ('AUTHORIZATION_CODE', 'CLIENT_CREDENTIALS')\n" +
            "- **clientId** - client id\n" +
            "- **clientSecret** - client secret\n" +
            "- **scope** - scope\n" +
            "- **authorizationUrl** - authorization url\n" +
            "- **authorizationUrl** - token url\n" +
            "- **redirectUrl** - redirect url"
            , required = true) @RequestBody OAuth2ClientDto oAuth2ClientDto, HttpServletRequest request) {
        // The builder is created before the rights check because the check's callback needs it to
        // store a failure audit.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_ADD_OAUTH2_CLIENT);

        // If the helper runs this callback, the stored audit has only its type, because the
        // parameters are attached on the next line, after the check.
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        // Parameters come from the request DTO, so a failed validation or save is still audited
        // with what was submitted. The client secret and redirect URL are not among the recorded
        // fields.
        auditBuilder.params(clientAuditParamsBuilder(oAuth2ClientDto).build());
        try {
            OAuth2Client oAuth2Client = oAuth2ClientMapper.toEntity(oAuth2ClientDto);
            // Null in the second slot means there is no stored client to validate against, unlike
            // update, which passes the loaded one.
            oAuth2ClientService.validate(oAuth2Client, null);
            oAuth2ClientService.save(oAuth2Client);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            // The response DTO is built from the entity handed to save, not from the request body.
            return new OAuth2ClientDto(oAuth2Client);
        } catch (Exception e) {
            // Any failure replaces the attribute with a failure audit. Rethrowing keeps the
            // original exception type, so the handlers below still choose the status.
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }


    @ApiOperation(value = "(Admin) Adding new oAuth client", notes = "Adds new oAuth client")
    @ResponseBody
    @PatchMapping
    public void update(@ApiParam(value = "The query contains a JSON object containing definition of oauth client to add. The definition should include the following fields\n" +
            "- **name** - name\n" +
            "- **authenticationMethod** - authentication method ('AUTHORIZATION_CODE', 'CLIENT_CREDENTIALS')\n" +
            "- **clientId** - client id\n" +
            "- **clientSecret** - client secret\n" +
            "- **scope** - scope\n" +
            "- **authorizationUrl** - authorization url\n" +
            "- **authorizationUrl** - token url\n" +
            "- **redirectUrl** - redirect url"

            , required = true) @RequestBody OAuth2ClientDto oAuth2ClientDto, HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_UPDATE_OAUTH2_CLIENT);

        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            // The client is looked up by the id inside the body, not a path variable. A null
            // result becomes a ServiceException, which the handler maps to 400.
            OAuth2Client oAuth2Client = Optional.ofNullable(oAuth2ClientService
                    .get(oAuth2ClientDto.getId(), "connections"))
                    .orElseThrow(() ->
                            new ServiceException(messageHelperBean.getMessage("Nie_znaleziono_klienta_oauth_o_podanym_identyfikatorze", oAuth2ClientDto.getId())));

            // Each stored value is paired with the submitted one as "old;new". The parameters are
            // attached before the method check, so a rejected change is still audited with both
            // values.
            auditBuilder.params(clientChangeAuditParamsBuilder(oAuth2Client, oAuth2ClientDto).build());

            // The authentication method cannot change after creation. Enum constants compare by
            // identity, so any difference, including a null method in the DTO against a stored
            // one, rejects the update.
            if (oAuth2Client.getAuthenticationMethod() != oAuth2ClientDto.getAuthenticationMethod())
                throw new ServiceException((messageHelperBean.getMessage("Nie_mozna_zmienic_metody_autentykacji")));

            OAuth2Client oAuth2ClientNew = oAuth2ClientMapper.toEntity(oAuth2ClientDto);
            // The freshly mapped entity is validated with the stored client as the second
            // argument, the slot newClient leaves null.
            oAuth2ClientService.validate(oAuth2ClientNew, oAuth2Client);
            // the incoming DTO carries no connections, keep the existing ones
            oAuth2ClientNew.setConnections(oAuth2Client.getConnections());

            // The newly mapped entity, not the loaded one, is passed to update. Apart from the
            // connections copied above, its fields are whatever the mapper set from the DTO.
            oAuth2ClientService.update(oAuth2ClientNew);
            request.setAttribute("audit", auditBuilder.buildSuccess());
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ApiOperation(value = "(Admin) Deleting oAuth client", notes = "Deletes oAuth client with given id")
    @ResponseBody
    @DeleteMapping(value = "/{id}")
    public ResponseEntity<?> delete(@ApiParam(value = "oAuth client id", required = true) @PathVariable Long id, HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_DELETE_OAUTH2_CLIENT);

        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        // Only the path id is audited. It is set before the lookup, so a not-found or in-use
        // failure still records which id was requested.
        auditBuilder.params(ImmutableMap.of("OAUTH2_CLIENT_ID", id));

        try {
            OAuth2Client oAuth2Client =
                    Optional.ofNullable(oAuth2ClientService.get(id, "connections"))
                            .orElseThrow(() -> new ServiceException(messageHelperBean.getMessage("Nie_znaleziono_klienta_oauth_o_podanym_identyfikatorze", id)));
            // A client with a connection in use is not deleted. The refusal is a ServiceException,
            // so the response is a 400 and a failure audit is stored.
            if (oAuth2ConnectionService.hasConnectionInUse(oAuth2Client))
                throw new ServiceException(messageHelperBean.getMessage("oauth_client_connection_used_error"));
            oAuth2ClientService.delete(oAuth2Client);

            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("/{id}/connections")
    public CountedResult<OAuth2ConnectionDto> getClientConnections(@PathVariable Long id,
                                                                   @RequestParam(required = false) Integer start,
                                                                   @RequestParam(required = false) Integer limit,
                                                                   @RequestParam(required = false) String orderBy,
                                                                   @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });

        // orderBy may be null, and the direction defaults to ASC. start and limit are passed on as
        // given, possibly null.
        Sorter sorter = new Sorter(orderBy, orderDirection);
        CountedResult<OAuth2Connection> countedConnections = oAuth2ConnectionService.getByClientId(id, start, limit, sorter);
        List<OAuth2ConnectionDto> connectionDtos = countedConnections.getData().stream()
                .map(OAuth2ConnectionDto::new)
                .collect(Collectors.toList());
        // Only the data list is converted to DTOs; the total from the service is passed on
        // unchanged.
        return new CountedResult<>(countedConnections.getTotal(), connectionDtos);
    }


    /**
     * Covers both exception types for every endpoint in this controller. It logs the message at
     * info level and returns a 400 whose body is a RestResult built with false and that message.
     */
    @ExceptionHandler({ServiceException.class, IllegalArgumentException.class})
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleServiceException(Exception e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * EmptyPropertyException gets its own 206 status, with the same RestResult body shape as the
     * 400 handler.
     */
    @ExceptionHandler(EmptyPropertyException.class)
    @ResponseStatus(value = HttpStatus.PARTIAL_CONTENT)
    @ResponseBody
    public RestResult handleEmptyPropertyException(EmptyPropertyException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    /**
     * Objects.toString turns each null field into an empty string, which is needed because
     * ImmutableMap rejects null values.
     */
    private ImmutableMap.Builder<String, Object> clientAuditParamsBuilder(OAuth2ClientDto oAuth2ClientDto) {
        return ImmutableMap.<String, Object>builder()
                .put("OAUTH2_CLIENT_NAME", Objects.toString(oAuth2ClientDto.getName(), ""))
                .put("OAUTH2_AUTHENTICATION_METHOD", Objects.toString(oAuth2ClientDto.getAuthenticationMethod(), ""))
                .put("OAUTH2_CLIENT_CLIENT_ID", Objects.toString(oAuth2ClientDto.getClientId(), ""))
                .put("OAUTH2_CLIENT_SCOPE", Objects.toString(oAuth2ClientDto.getScope(), ""))
                .put("OAUTH2_CLIENT_AUTHORIZATION_URL", Objects.toString(oAuth2ClientDto.getAuthorizationUrl(), ""))
                .put("OAUTH2_CLIENT_TOKEN_URL", Objects.toString(oAuth2ClientDto.getTokenUrl(), ""));

    }

    /**
     * Uses the same keys as clientAuditParamsBuilder plus OAUTH2_CLIENT_ID, each value being an
     * "old;new" pair from generateChangeString.
     */
    private ImmutableMap.Builder<String, Object> clientChangeAuditParamsBuilder(
            OAuth2Client oldClient,
            OAuth2ClientDto newClient) {
        return ImmutableMap.<String, Object>builder()
                .put("OAUTH2_CLIENT_ID", generateChangeString(oldClient.getId(), newClient.getId()))
                .put("OAUTH2_AUTHENTICATION_METHOD", generateChangeString(oldClient.getAuthenticationMethod(), newClient.getAuthenticationMethod()))
                .put("OAUTH2_CLIENT_NAME", generateChangeString(oldClient.getName(), newClient.getName()))
                .put("OAUTH2_CLIENT_CLIENT_ID", generateChangeString(oldClient.getClientId(), newClient.getClientId()))
                .put("OAUTH2_CLIENT_SCOPE", generateChangeString(oldClient.getScope(), newClient.getScope()))
                .put("OAUTH2_CLIENT_AUTHORIZATION_URL", generateChangeString(oldClient.getAuthorizationUrl(), newClient.getAuthorizationUrl()))
                .put("OAUTH2_CLIENT_TOKEN_URL", generateChangeString(oldClient.getTokenUrl(), newClient.getTokenUrl()));
    }

    /**
     * Maps null to an empty string before joining with a semicolon, so the result is never null.
     * For example, scope "read" changed to null gives "read;", and an unchanged name "x" gives
     * "x;x".
     */
    private String generateChangeString(Object oldValue, Object newValue) {
        String oldValueString = Objects.toString(oldValue, "");
        String newValueString = Objects.toString(newValue, "");
        return oldValueString + ";" + newValueString;
    }

}
