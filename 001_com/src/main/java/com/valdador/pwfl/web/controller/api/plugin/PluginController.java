/*
 * Exposes plugin administration over HTTP under /plugins: uploading plugin jars and license files,
 * updating from an uploaded jar, listing, lookup, uninstall, start, stop, a revision bump and a
 * dependency debug view. Every endpoint calls the authorization helper before touching plugins.
 * Install, license, update, delete, start and stop record their outcome as request attributes
 * built with AuditBuilder. Uploaded archives are copied to a temporary file, handed to the
 * framework or to PluginControl, and deleted in a finally block. Uninstall, start and stop share
 * performOperation, which validates a PluginControl operation and then runs it, forces it or
 * answers 412 with a ValidationView.
 */
package com.valdador.pwfl.web.controller.api.plugin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.framework.PluginControl;
import com.valdador.plugin.framework.PluginFramework;
import com.valdador.plugin.framework.PluginKeyConflictException;
import com.valdador.plugin.framework.PluginUnresolvedDependenciesException;
import com.valdador.plugin.framework.admin.Analyzer;
import com.valdador.plugin.framework.config.InvalidPluginException;
import com.valdador.plugin.framework.config.PluginDescriptorReader;
import com.valdador.plugin.framework.core.PluginService;
import com.valdador.plugin.framework.core.PluginSpecWithClusterStatus;
import com.valdador.plugin.framework.license.LicenseService;
import com.valdador.plugin.framework.license.PluginLicense;
import com.valdador.plugin.framework.license.trial.TrialLicenseService;
import com.valdador.plugin.framework.util.osgi.BundleUtils;
import com.valdador.pwfl.audit.AuditWrapper;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.EntityRestResult;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.web.support.plugin.PluginInformation;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import lombok.AllArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.glowroot.agent.api.Glowroot;
import org.osgi.framework.Version;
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
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping(value = "/plugins", produces = "application/json")
@Slf4j
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class PluginController {

    /**
     * Used by the install and update endpoints, which declare text/html and return their JSON as
     * an already serialized String. Lombok's constructor skips this field because it is final and
     * initialized.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    private final PluginFramework framework;
    private final PluginService pluginService;
    private final PluginControl pluginControl;
    private final LicenseService licenseService;
    private final TrialLicenseService trialLicenseService;
    private final PluginDescriptorReader pluginDescriptorReader;
    private final Analyzer analyzer;
    private final MessageHelperBean messageHelper;
    private final AuthorizationHelper authorizationHelper;

    /**
     * Handles plugin and plugin license installation.
     */
    @RequestMapping(value = "/install", method = RequestMethod.POST, produces = "text/html;charset=UTF-8")
    @ResponseBody
    public String installPluginOrLicense(@RequestParam MultipartFile file) throws IOException, InvalidPluginException {
        // The rights check runs before the file is read, so a rejected caller never causes a temp
        // file or a license upload.
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // Dispatch uses the extension of the client-supplied name and is case-sensitive: 'a.jar'
        // installs a plugin and 'a.lic' a license, while 'a.JAR' or 'a.zip' reach the default
        // branch and throw IllegalArgumentException.
        String fileType = FilenameUtils.getExtension(file.getOriginalFilename());
        switch (fileType) {
            case "jar" -> {
                return installPlugin(file);
            }
            case "lic" -> {
                return installLicense(file);
            }
            default -> throw new IllegalArgumentException();
        }
    }

    /**
     * Copies the upload to a temp file, reads the plugin key from its descriptor and installs the
     * archive only when the framework returns no plugin for that key; the reply carries the
     * PluginInformation of the plugin afterwards.
     */
    private String installPlugin(MultipartFile file) throws IOException, InvalidPluginException {
        // Created before the try, so a failure here propagates out of the endpoint instead of
        // becoming a JSON failure result; the original file name serves as the temp file prefix.
        File temp = File.createTempFile(file.getOriginalFilename(), ".tmp");
        try {
            file.transferTo(temp);
            String pluginKey = pluginDescriptorReader.readDescriptor(temp).getKey();
            Plugin plugin = framework.getPlugin(pluginKey);
            PluginInstallationResult result = new PluginInstallationResult(true);
            // For a known key the archive is not installed: only its manifest bundle version is
            // read and reported as newVersion with alreadyInstalled set. A missing version throws
            // into the catch below.
            Boolean alreadyInstalled = plugin != null;
            if(alreadyInstalled) {
                Version newVersion = BundleUtils.readBundleVersionFromManifest(temp);
                if (newVersion == null) {
                    throw new InvalidPluginException("Plugin archive does not contain version information");
                }
                result.setNewVersion(newVersion.toString());
                log.info("Plugin {} is already installed in version {}", plugin, newVersion);
            } else {
                plugin = framework.installPlugin(temp);
            }

            // Success is audited before the status lookup; if orElseThrow then fails, the catch
            // overwrites this same audit attribute with a failure entry.
            installPluginAudit(true, ImmutableMap.of("pluginId", plugin.getKey()));
            PluginSpecWithClusterStatus pluginSpecAfterInstall = pluginService.getPlugin(plugin.getKey()).orElseThrow();
            result.setEntity(PluginInformation.convertFrom(pluginSpecAfterInstall, plugin, licenseService, trialLicenseService));
            result.setAlreadyInstalled(alreadyInstalled);
            return mapper.writeValueAsString(result);
        } catch (Exception ex) {
            // The plugin key may not be known when the failure happens, so the failure audit
            // carries no parameters.
            installPluginAudit(false, new HashMap<>());
            log.error(ex.getMessage(), ex);
            EntityRestResult<PluginInformation> result = new EntityRestResult<>(false);
            // The client sees the message of the deepest cause, not of the outermost exception.
            result.setMessage(errorMessage(rootCause(ex)));
            return mapper.writeValueAsString(result);
        } finally {
            // Every path through the try removes the temp copy; deleteQuietly ignores a failed
            // delete.
            FileUtils.deleteQuietly(temp);
        }
    }

    /**
     * Stores one install audit under the name audit in request scope (0 is
     * RequestAttributes.SCOPE_REQUEST); a later call in the same request replaces it.
     */
    private void installPluginAudit(boolean success, Map<String, Object> params) {
        RequestAttributes request = RequestContextHolder.getRequestAttributes();
        request.setAttribute("audit", AuditBuilder.getInstance().type(AuditTypes.AUDIT_INSTALL_PLUGIN).success(success).params(params).build(), 0);
    }

    /**
     * The license service returns the licenses it installed, and each becomes an audit entry. Any
     * exception becomes a failure reply carrying the root-cause message rather than an error
     * status.
     */
    private String installLicense(MultipartFile file) throws IOException {
        try {
            List<PluginLicense> pluginLicenses = licenseService.uploadLicense(file.getInputStream());
            successLicenseAudit(pluginLicenses);
            return mapper.writeValueAsString(EntityRestResult.success(new LicenseInstallationResult()));
        } catch (Exception ex) {
            failureLicenseAudit(file.getOriginalFilename());
            log.error(ex.getMessage(), ex);
            return mapper.writeValueAsString(EntityRestResult.failure(new LicenseInstallationResult(), errorMessage(rootCause(ex))));
        }
    }

    private void successLicenseAudit(List<PluginLicense> pluginLicenses) {
        List<AuditWrapper> audits = new ArrayList<>();
        // One audit per installed license, stored together under audits rather than audit; an
        // empty list still sets the attribute with no entries.
        pluginLicenses.forEach(license -> audits.add(AuditBuilder.getInstance().type(AuditTypes.AUDIT_INSTALL_PLUGIN_LICENSE).success(true).params(auditLicenseParameters(license)).build()));
        RequestAttributes request = RequestContextHolder.getRequestAttributes();
        request.setAttribute("audits", audits, 0);
    }

    private void failureLicenseAudit(String fileName) {
        RequestAttributes request = RequestContextHolder.getRequestAttributes();
        // With no parsed licenses, only the uploaded file name identifies the failed attempt.
        request.setAttribute("audit", AuditBuilder.getInstance().type(AuditTypes.AUDIT_INSTALL_PLUGIN_LICENSE).success(false).params(ImmutableMap.of("fileName", fileName)).build(), 0);
    }

    /**
     * The LinkedHashMap keeps the order pluginId, macAddress, expiredDate. Absent optional values
     * become empty strings, and a date is written in LocalDate's yyyy-MM-dd form.
     */
    private Map<String, Object> auditLicenseParameters(PluginLicense license) {
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("pluginId", license.getPluginId());
        parameters.put("macAddress", valueString(license.getMacAddress()));
        parameters.put("expiredDate", valueDate(license.getExpiredDate()));
        return parameters;
    }

    private String valueString(Optional<String> value) {
        return value.isPresent() ? value.get() : "";
    }

    private String valueDate(Optional<LocalDate> value) {
        return value.isPresent() ? value.get().toString() : "";
    }

    /**
     * Handles plugin update from upload
     */
    @RequestMapping(value = "/{key}/update", method = RequestMethod.POST, produces = "text/html;charset=UTF-8")
    @ResponseBody
    public ResponseEntity<String> updatePlugin(@PathVariable String key, @RequestParam MultipartFile file,
                                               @RequestParam(required = false) boolean force) throws IOException, InvalidPluginException {

        authorizationHelper.assertFullAdministrationRights(() -> {});
        Plugin plugin = framework.getPlugin(key);
        Map<String, Object> auditParams = new HashMap<>();
        // An unknown key ends the request early with a failed audit carrying only the key and a
        // success=false body with status 200 and no message; no temp file is created.
        if (plugin == null) {
            buildAudit(AuditTypes.AUDIT_UPDATE_PLUGIN, key, false, null);
            return new ResponseEntity<>(
                    mapper.writeValueAsString(new EntityRestResult<PluginInformation>(false)),
                    HttpStatus.OK);
        } else {
            // Audit parameters are collected across the update: the old version and update type
            // here, and NEW_VERSION only after the operation has run.
            auditParams.put("OLD_VERSION", plugin.getVersion());
            auditParams.put("UPDATE_TYPE", "manual");
        }

        File temp = File.createTempFile(file.getOriginalFilename(), ".tmp");

        try {
            file.transferTo(temp);
            // The returned operation is either validated and started, or with force run without
            // validation; a missing force parameter binds as false.
            PluginControl.Operation update = pluginControl.update(key, temp);
            if(!force) {
                PluginControl.Validation validation = update.validate();
                if (!validation.isValid()) {
                    // A failed validation answers 412 Precondition Failed with the serialized
                    // ValidationView and records no audit; the finally block still deletes the
                    // temp file.
                    return new ResponseEntity<>(mapper.writeValueAsString(new ValidationView(validation)), HttpStatus.PRECONDITION_FAILED);
                }
                update.start();
            } else {
                update.force();
            }
            auditParams.put("NEW_VERSION", plugin.getVersion());
            buildAudit(AuditTypes.AUDIT_UPDATE_PLUGIN, key, true, auditParams);

            PluginSpecWithClusterStatus pluginStatus = pluginService.getPlugin(plugin.getKey()).orElseThrow();
            EntityRestResult<PluginInformation> result = new EntityRestResult<>(true);
            result.setEntity(PluginInformation.convertFrom(pluginStatus, plugin, licenseService, trialLicenseService));
            return new ResponseEntity<>(mapper.writeValueAsString(result), HttpStatus.OK);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            EntityRestResult<PluginInformation> result = new EntityRestResult<>(false);
            result.setMessage(errorMessage(rootCause(ex)));
            return new ResponseEntity<>(mapper.writeValueAsString(result), HttpStatus.OK);
        } finally {
            FileUtils.deleteQuietly(temp);
        }
    }

    /**
     * Lists all plugins known to the framework
     *
     * @return list of plugins
     */
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public List<PluginInformation> getPlugins() {
        // Entries come from the plugin service's specs. The framework's Plugin for a key may be
        // null and is passed to convertFrom as is, so such specs are still listed.
        authorizationHelper.assertFullAdministrationRights(() -> {});
        ArrayList<PluginInformation> result = new ArrayList<>();
        Map<String, PluginSpecWithClusterStatus> plugins = pluginService.getPlugins();
        for (PluginSpecWithClusterStatus plugin : plugins.values()) {
            Plugin localPlugin = framework.getPlugin(plugin.pluginSpec().key());
            PluginInformation pluginInformation =
                    PluginInformation.convertFrom(plugin, localPlugin, licenseService, trialLicenseService);
            result.add(pluginInformation);
        }
        return result;
    }

    @RequestMapping(value = "/{key}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<PluginInformation> getPlugin(@PathVariable String key) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // The plugin service decides existence: an empty Optional answers 404 with no body,
        // whatever the framework holds for the key.
        Optional<PluginSpecWithClusterStatus> plugin = pluginService.getPlugin(key);
        if (plugin.isEmpty()) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        Plugin localPlugin = framework.getPlugin(key);
        PluginInformation pluginInformation =
                PluginInformation.convertFrom(plugin.get(), localPlugin, licenseService, trialLicenseService);
        return new ResponseEntity<>(pluginInformation, HttpStatus.OK);
    }

    /**
     * Remove plugin from Plugins.
     * @param key Plugin key
     * @param force If true, do not verify, if operation will be successful. Execute it immediately. False by default.
     */
    @RequestMapping(value = "/{key}", method = RequestMethod.DELETE)
    @ResponseBody
    public ResponseEntity deletePlugin(@PathVariable String key,
                         @RequestParam(required = false) boolean force) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        try {
            // Validation failures come back as a 412 response rather than an exception, so the
            // audit marks success only for status 200.
            final ResponseEntity responseEntity = performOperation(force, () -> pluginControl.uninstall(key));
            buildAudit(AuditTypes.AUDIT_DELETE_PLUGIN, key, responseEntity.getStatusCode() == HttpStatus.OK, null);
            return responseEntity;
        } catch (Exception e) {
            buildAudit(AuditTypes.AUDIT_DELETE_PLUGIN, key, false, null);
            RestResult result = new RestResult();
            result.setSuccess(false);
            result.setMessage(errorMessage(rootCause(e)));
            return new ResponseEntity<>(result, HttpStatus.OK);
        }
    }

    /**
     * Manual plugin activation.
     * @param key Plugin key
     * @param force If true, do not verify, if operation will be successful. Execute it immediately. False by default.
     */
    @RequestMapping(value = "/{key}/start", method = RequestMethod.POST)
    @ResponseBody
    public ResponseEntity startPlugin(@PathVariable String key,
                         @RequestParam(required = false) boolean force) {

        // Names the Glowroot transaction before the rights check, so rejected calls are also
        // recorded under this name.
        Glowroot.setTransactionType("Plugin framework");
        Glowroot.setTransactionName(String.format("Manual plugin start [%s]", key));

        authorizationHelper.assertFullAdministrationRights(() -> {});
        try {
            final ResponseEntity responseEntity = performOperation(force, () -> pluginControl.start(key));
            buildAudit(AuditTypes.AUDIT_START_PLUGIN, key, responseEntity.getStatusCode() == HttpStatus.OK, null);
            return responseEntity;
        } catch (Exception e) {
            buildAudit(AuditTypes.AUDIT_START_PLUGIN, key, false, null);
            RestResult result = new RestResult();
            result.setSuccess(false);
            result.setMessage(errorMessage(rootCause(e)));
            return new ResponseEntity<>(result, HttpStatus.OK);
        }
    }

    /**
     * Increase revision
     * @param key Plugin key
     */
    @RequestMapping(value = "/{key}/revisions", method = RequestMethod.POST)
    @ResponseBody
    public void updatePluginRevision(@PathVariable String key) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // No body is written and no audit is recorded; the revision change is left to the plugin
        // service.
        pluginService.updateRevision(key);
    }

    @ResponseBody
    @RequestMapping(value = "/debug", method = RequestMethod.GET)
    public ResponseEntity debug(@RequestParam(required = false) String plugin) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // A missing plugin parameter or "host" in any letter case returns the host capabilities;
        // any other value is analysed as that plugin's requirements.
        return new ResponseEntity<>(
                plugin == null || plugin.equalsIgnoreCase("host") ? analyzer.hostCapabilities() :
                        analyzer.analyzeRequirements(Analyzer.include(plugin)), HttpStatus.OK);
    }

    /**
     * Returns null when the root exception carries no message, so the reply then has no message
     * text.
     */
    private String errorMessage(Throwable exception) {
        return exception.getLocalizedMessage();
    }

    /**
     * Follows getCause until it is null: an exception wrapping an IOException that wraps a
     * FileNotFoundException yields the FileNotFoundException, and an exception without a cause is
     * returned itself.
     */
    private Throwable rootCause(Throwable sourceException) {
        Throwable rootException = sourceException;

        while (rootException.getCause() != null) {
            rootException = rootException.getCause();
        }
        return rootException;
    }

    /**
     * Manual plugin deactivation.
     * @param key Plugin key
     * @param force If true, do not verify, if operation will be successful. Execute it immediately. False by default.
     */
    @RequestMapping(value = "/{key}/stop", method = RequestMethod.POST)
    @ResponseBody
    public ResponseEntity stopPlugin(@PathVariable String key,
                        @RequestParam(required = false) boolean force) {

        Glowroot.setTransactionType("Plugin framework");
        Glowroot.setTransactionName(String.format("Manual plugin stop [%s]", key));

        authorizationHelper.assertFullAdministrationRights(() -> {});
        // Unlike delete and start there is no catch here, so an exception from the operation
        // leaves the method without an audit, and a matching exception goes to the handlers below.
        final ResponseEntity responseEntity = performOperation(force, () -> pluginControl.stop(key));
        boolean success = responseEntity.getStatusCode() == HttpStatus.OK;
        buildAudit(AuditTypes.AUDIT_STOP_PLUGIN, key, success, null);
        return responseEntity;
    }

    @SneakyThrows
    private ResponseEntity performOperation(boolean force, Callable<PluginControl.Operation> operation) {
        RestResult result = new RestResult();
        PluginControl.Operation stop = operation.call();
        PluginControl.Validation validation = stop.validate();
        // The license check comes before the force flag, so forcing cannot bypass an unresolved
        // license.
        if (!validation.isLicenseResolved()) {
            return new ResponseEntity<>(new ValidationView(validation), HttpStatus.PRECONDITION_FAILED);
        }
        if (!force) {
            if (!validation.isValid()) {
                return new ResponseEntity<>(new ValidationView(validation), HttpStatus.PRECONDITION_FAILED);
            } else {
                stop.start();
            }
        } else {
            stop.force();
        }
        result.setSuccess(true);
        return new ResponseEntity<>(result, HttpStatus.OK);
    }

    /**
     * Puts PLUGINID first, then any extra parameters in their map order; null params adds nothing.
     * The success or failure audit replaces any earlier audit attribute from the same request.
     */
    private void buildAudit(AuditTypes type, String pluginId, boolean success, Map<String, Object> params) {
        RequestAttributes request = RequestContextHolder.getRequestAttributes();
        Map<String, Object> auditParams = new LinkedHashMap<String, Object>();
        auditParams.put("PLUGINID", pluginId);
        if (params != null)
            auditParams.putAll(params);
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(type);
        auditBuilder.params(auditParams);
        AuditWrapper auditWrapper = success ? auditBuilder.buildSuccess() : auditBuilder.buildFailure();
        request.setAttribute("audit", auditWrapper, RequestAttributes.SCOPE_REQUEST);
    }

    /**
     * Handles this exception when it escapes a handler method of this controller, replying with a
     * localized unresolved-dependency message instead of the exception text.
     */
    @ExceptionHandler(PluginUnresolvedDependenciesException.class)
    @ResponseBody
    private RestResult handleConstraintException(PluginUnresolvedDependenciesException e) {
        log.info("Plugin has unresolved dependencies", e);

        return new RestResult(false, messageHelper.getMessage("plugin.error.unresolved"));
    }

    /**
     * The message is built from both conflicting keys, e.getKey() and e.getConflictKey().
     */
    @ExceptionHandler(PluginKeyConflictException.class)
    @ResponseBody
    private RestResult handlePluginKeyException(PluginKeyConflictException e) {
        log.info("", e);
        return new RestResult(false, messageHelper.getMessage("plugin.error.keyconflict", e.getKey(), e.getConflictKey()));
    }

    /**
     * A rights failure becomes 401 Unauthorized with the exception message as the reply text.
     */
    @ExceptionHandler(value = {NotFullRightsException.class})
    @ResponseStatus(value= HttpStatus.UNAUTHORIZED)
    @ResponseBody
    public RestResult handleUnauthorizedRequests(NotFullRightsException ex) {
        log.info(ex.getMessage());
        return new RestResult(false, ex.getMessage());
    }
}
