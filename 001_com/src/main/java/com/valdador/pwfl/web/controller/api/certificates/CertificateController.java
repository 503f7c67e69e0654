/*
 * Exposes the certificate administration REST endpoints under /certificates. They list owned and
 * system certificates, page and sort them, download a single certificate, a key store or a table
 * file, and rename or delete entries. Every handler starts with the full-administration rights
 * check, and a NotFullRightsException raised in this controller is answered by the local handler
 * with HTTP 401. Alias-keyed certificate maps from CertificateService become CertificateDto rows,
 * while field sorting, paging and table export go to CertificateControllerHelper. Rename and
 * delete prepare an audit record first and leave a success or failure version in the request
 * attribute named audit.
 */
package com.valdador.pwfl.web.controller.api.certificates;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.certificates.CertificateService;
import com.valdador.pwfl.certificates.exceptions.CertificateBaseException;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.Maps;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.controller.api.certificates.dto.CertificateDto;
import com.valdador.pwfl.web.controller.api.certificates.dto.DomainInfoDto;
import com.valdador.pwfl.web.controller.api.certificates.dto.RenameAliasDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.util.JsonMessage;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/certificates")
@Api(tags = "certificates")
public class CertificateController {

    /**
     * Supplies both alias-keyed certificate maps (owned through getCertificates, system through
     * getSystemCertificates) plus the export, rename and remove operations.
     */
    @Autowired
    private CertificateService certificateService;
    /**
     * Shared sorting, paging and table export for the owned and system endpoints, and the holder
     * of the key store export password.
     */
    @Autowired
    private CertificateControllerHelper helper;
    /**
     * Used only by the LDAP listing to read the configured domains.
     */
    @Autowired
    private DomainService domainService;
    /**
     * Its assert method takes a callback: most endpoints pass an empty lambda, while rename and
     * delete pass one that stores a failure audit.
     */
    @Autowired
    private AuthorizationHelper authorizationHelper;
    /**
     * Injected message bean used only by the unauthorized handler; the other methods call
     * MessageHelper statically.
     */
    @Autowired
    private MessageHelperBean messageHelper;

    /**
     * Reports whether certificate changes need a restart by placing the service's boolean in the
     * data field of an otherwise default JsonMessage.
     */
    @ApiOperation(value = "", hidden = true)
    @GetMapping("restartRequired")
    @ResponseBody
    public JsonMessage restartRequired() {
        // The check comes before any service call, and the empty callback means a denied read
        // records no audit.
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        JsonMessage msg = new JsonMessage();
        msg.setData(certificateService.isRestartRequired());
        return msg;
    }

    /**
     * Lists the configured domains as id and name pairs, and the count is the list size, so it
     * equals the number of returned items.
     */
    @ApiOperation(value = "(Admin) Downloading a list of ldap certificates", notes = "Retrieves a list of ldap certificates")
    @GetMapping("ldap")
    @ResponseBody
    public CountedResult<DomainInfoDto> getLDAPServers() {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        List<Domain> domains = domainService.getDomainList();
        List<DomainInfoDto> domainInfoDtos = domains.stream()
                .map(domain -> new DomainInfoDto(domain.getId(), domain.getDomainName()))
                .collect(Collectors.toList());
        return new CountedResult<>(domainInfoDtos.size(), domainInfoDtos);
    }


    /**
     * Returns all owned certificates unpaged, always sorted by alias ascending, and takes no
     * request parameters.
     */
    @ApiOperation(value = "(Admin) Downloading a list of certificates", notes = "Retrieves a list of certificates")
    @GetMapping
    @ResponseBody
    public CountedResult<CertificateDto> getCertificates() {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        Map<String, Certificate> certificates = certificateService.getCertificates();
        // Each alias-to-certificate entry is folded into a CertificateDto from its key and value,
        // then ordered by alias, e.g. entries zeta and alpha come back as alpha, zeta.
        List<CertificateDto> certificateDtos = certificates.entrySet().stream()
                .map(Maps.entryFold(CertificateDto::new))
                .sorted(Comparator.comparing(CertificateDto::getAlias))
                .collect(Collectors.toList());
        // certificates.size() matches the DTO count because the mapping yields one DTO per entry.
        return new CountedResult<>(certificates.size(), certificateDtos);
    }

    /**
     * Paged and sortable variant: orderBy names a CertificateDto property compared by the helper,
     * defaulting to alias ascending, and start and limit may be null.
     */
    @ApiOperation(value = "(Admin) Downloading an extended list of certificates", notes = "Downloads an extended list of certificates")
    @GetMapping("extended")
    @ResponseBody
    public CountedResult<CertificateDto> getCertificatesExtended(
            @ApiParam(value = "Result number from which results are to be returned", required = true) @RequestParam(required = false) Integer start,
            @ApiParam(value = "Number of returned results", required = true) @RequestParam(required = false) Integer limit,
            @ApiParam(value = "Sort by", defaultValue = "alias") @RequestParam(required = false, defaultValue = "alias") String orderBy,
            @ApiParam(value = "Sort direction", allowableValues = "ASC,DESC", defaultValue = "ASC") @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // The whole map is fetched on every call, and the helper sorts before paging, so a page is
        // a slice of the fully sorted list.
        return helper.getExtended(certificateService.getCertificates(), start, limit, orderBy, orderDirection);
    }

    /**
     * Same as the owned listing but over the system certificate map.
     */
    @ApiOperation(value = "(Admin) Downloading a list of system certificates", notes = "Retrieves a list of system certificates")
    @GetMapping("system")
    @ResponseBody
    public CountedResult<CertificateDto> getSystemCertificates() {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        Map<String, Certificate> certificates = certificateService.getSystemCertificates();
        List<CertificateDto> certificateDtos = certificates.entrySet().stream()
                .map(Maps.entryFold(CertificateDto::new))
                .sorted(Comparator.comparing(CertificateDto::getAlias))
                .collect(Collectors.toList());
        return new CountedResult<>(certificates.size(), certificateDtos);
    }

    /**
     * System counterpart of the extended listing, also reused by the system table export.
     */
    @ApiOperation(value = "(Admin) Downloading a list of certificates", notes = "Downloads a list of certificates in certificates tab")
    @GetMapping("system/extended")
    @ResponseBody
    public CountedResult<CertificateDto> getSystemCertificatesExtended(
            @ApiParam(value = "Result number from which results are to be returned", required = true) @RequestParam(required = false) Integer start,
            @ApiParam(value = "Number of returned results", required = true) @RequestParam(required = false) Integer limit,
            @ApiParam(value = "Sort by", defaultValue = "alias") @RequestParam(required = false, defaultValue = "alias") String orderBy,
            @ApiParam(value = "Sort direction", allowableValues = "ASC,DESC", defaultValue = "ASC") @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection) {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        return helper.getExtended(certificateService.getSystemCertificates(), start, limit, orderBy, orderDirection);
    }

    /**
     * Streams every owned certificate into a key store attachment named keystore.jks, written with
     * the helper's export password.
     */
    @ApiOperation(value = "(Admin) Downloading key store file", notes = "Downloads key store file from certificates tab")
    @GetMapping("exportKeyStore")
    @ResponseBody
    public void exportCertificatesKeyStore(HttpServletResponse response) throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        Map<String, Certificate> certs = certificateService.getCertificates();
        // Content type and disposition are set before the output stream is written, because
        // headers cannot change once the response is committed.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", "attachment; filename=\"keystore.jks\"");
        certificateService.exportCertificatesToKeyStore(certs, response.getOutputStream(), helper.EXPORT_KEYSTORE_PASSWORD);
    }

    /**
     * Sends one owned certificate as a .pem attachment named after the alias, e.g. alias web1
     * downloads as web1.pem.
     */
    @ApiOperation(value = "(Admin) Downloading certificate data", notes = "Downloads certificate data with given alias")
    @GetMapping("exportCert")
    @ResponseBody
    public void exportCertificate(HttpServletResponse response,
                                  @ApiParam(value = "Certificate alias name", required = true) @RequestParam String alias) throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // alias is a required request parameter here, so Spring rejects a request without it
        // before this body runs.
        Certificate cert = certificateService.getCertificate(alias);
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"%s.pem\"", alias));
        certificateService.exportCertificateToStream(cert, response.getOutputStream());
    }

    /**
     * Same as the owned export, but the alias is looked up among system certificates.
     */
    @ApiOperation(value = "(Admin) Downloading system certificate data", notes = "Downloads system certificate data with given alias")
    @GetMapping("system/exportCert")
    @ResponseBody
    public void exportSystemCertificate(HttpServletResponse response,
                                        @ApiParam(value = "Certificate alias", required = true) @RequestParam String alias) throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        Certificate cert = certificateService.getSystemCertificate(alias);
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"%s.pem\"", alias));
        certificateService.exportCertificateToStream(cert, response.getOutputStream());
    }

    /**
     * Renames an owned certificate alias and records an audit entry for every handled outcome.
     */
    @ApiOperation(value = "(Admin) Editing certificate alias", notes = "Edits certificate alias with given name. The executed query edits certifacte name. The query is a JSON object with the following fields - **alias** - name of the alias to change - **newAlias** - new name of the alias")
    @PutMapping
    @ResponseBody
    public JsonMessage renameCertificateAlias(HttpServletRequest request,
                                              @RequestBody RenameAliasDto renameDto) {
        // The builder is prepared before the rights check so the denial callback can store a
        // failure record, and ImmutableMap.of throws NullPointerException on a null value, so a
        // body lacking alias or newAlias fails at this point.
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_CERTIFICATES_RENAMED)
                .params(ImmutableMap.of(
                        "certificate_old_alias", renameDto.getAlias(),
                        "certificate_new_alias", renameDto.getNewAlias()
                ));
        // On denial the callback puts the failure audit into the request attribute audit.
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            certificateService.renameCertificate(renameDto.getAlias(), renameDto.getNewAlias());
        } catch (CertificateBaseException e) {
            // Service errors are logged and turned into a false JsonMessage rather than rethrown,
            // with the audit attribute set to a failure record, and CertificateBaseException
            // supplies its own message key for the reply.
            log.error(e.getMessage(), e);
            request.setAttribute("audit", auditBuilder.buildFailure());
            return new JsonMessage(false, MessageHelper.getMessage(e.getMessageKey()));
        } catch (ServiceException e) {
            // Any other ServiceException gets a fixed rename-error message key instead.
            log.error(e.getMessage(), e);
            request.setAttribute("audit", auditBuilder.buildFailure());
            return new JsonMessage(false, MessageHelper.getMessage("Blad_przy_zmianie_aliasu_certyfikatu"));
        }
        // Set only after renameCertificate returned normally, so an uncaught exception type
        // propagates without this method storing any audit.
        request.setAttribute("audit", auditBuilder.buildSuccess());
        // A default JsonMessage is the success reply.
        return new JsonMessage();
    }




    /**
     * Deletes an owned certificate by alias, following the same audit and error pattern as rename,
     * and stores the alias under the old-alias audit key.
     */
    @ApiOperation(value = "(Admin) Deleting certificate", notes = "Deletes certificate with given name")
    @DeleteMapping
    @ResponseBody
    public JsonMessage deleteCertificate(HttpServletRequest request,
                                         @ApiParam(value = "Certificate alias name", required = true) @RequestParam String alias) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance()
                .type(AuditTypes.AUDIT_CERTIFICATES_REMOVED)
                .params(ImmutableMap.of(
                        "certificate_old_alias", alias
                ));
        authorizationHelper.assertFullAdministrationRights(() -> request.setAttribute("audit", auditBuilder.buildFailure()));
        try {
            certificateService.removeCertificate(alias);
        } catch (CertificateBaseException e) {
            // Here CertificateBaseException also supplies its own key, logged and audited as a
            // failure.
            log.error(e.getMessage(), e);
            request.setAttribute("audit", auditBuilder.buildFailure());
            return new JsonMessage(false, MessageHelper.getMessage(e.getMessageKey()));
        } catch (ServiceException e) {
            // Any other ServiceException falls back to a fixed delete-error message key.
            log.error(e.getMessage(), e);
            request.setAttribute("audit", auditBuilder.buildFailure());
            return new JsonMessage(false, MessageHelper.getMessage("Blad_przy_usuwaniu_certyfikatu"));
        }
        // Success is recorded only when removeCertificate returned without a caught exception.
        request.setAttribute("audit", auditBuilder.buildSuccess());
        return new JsonMessage();
    }

    /**
     * Exports the full owned list as a table file, where extension picks the format and orderBy
     * and orderDirection set the row order.
     */
    @ApiOperation(value = "(Admin) Downloading key store file", notes = "Downloads key store file from certificates tab")
    @GetMapping("exportTable/{extension}")
    public void exportCertificatesTable(HttpServletResponse response,
                                        @ApiParam(value = "Extension", required = true) @PathVariable String extension,
                                        @ApiParam(value = "Sort by", defaultValue = "alias") @RequestParam(required = false, defaultValue = "alias") String orderBy,
                                        @ApiParam(value = "Sort direction", allowableValues = "ASC,DESC", defaultValue = "ASC") @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection
    ) throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // Reuses the extended listing with null start and limit instead of a page window, which
        // runs the rights check a second time, and takes the title from a message key.
        helper.exportCertificatesDto(response, extension, MessageHelper.getMessage("Certyfikaty_wlasne"), getCertificatesExtended(null, null, orderBy, orderDirection));
    }

    /**
     * System counterpart of the table export, with its own title key.
     */
    @ApiOperation(value = "(Admin) Downloading system certificates file", notes = "Downloads system certificates file from certificates tab")
    @GetMapping("system/exportTable/{extension}")
    public void exportSystemCertificatesTable(HttpServletResponse response,
                                              @ApiParam(value = "Extension", required = true) @PathVariable String extension,
                                              @ApiParam(value = "Sort by", defaultValue = "alias") @RequestParam(required = false, defaultValue = "alias") String orderBy,
                                              @ApiParam(value = "Sort direction", allowableValues = "ASC,DESC", defaultValue = "ASC") @RequestParam(required = false, defaultValue = "ASC") SortDirection orderDirection
    ) throws IOException {
        authorizationHelper.assertFullAdministrationRights(() -> {
        });
        // Same flow as the owned export, built from the system extended listing.
        helper.exportCertificatesDto(response, extension, MessageHelper.getMessage("Certyfikaty_systemowe"), getSystemCertificatesExtended(null, null, orderBy, orderDirection));
    }

    /**
     * Catches NotFullRightsException from this controller's handlers and replies with status 401
     * and a localized text that is also logged at info level.
     */
    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    @ResponseBody
    public RestResult handleUnauthorizedRequests(NotFullRightsException e) {
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

}
