/*
 * REST endpoints under /system/configuration/transfer move system configuration as JSON: reading
 * it from the database or by type, trimming and validating an edited copy, cleaning an uploaded
 * file, and importing it. Every JSON conversion uses prepareGsonForPlugins, which maps plugin
 * sections to their DTO classes. The two hidden GET endpoints guard through AuthorizationHelper,
 * while getBase, exportConf and importConf read the session username and answer 403 without the
 * system admin right. The JsonMessage endpoints report failures as HTTP 200 with success false,
 * and several attach an audit record to the request attribute "audit".
 */
package com.valdador.pwfl.web.controller.api.system;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.configuration.ConfigurationExportService;
import com.valdador.pwfl.configuration.ConfigurationImportService;
import com.valdador.pwfl.configuration.ConfigurationTransferResult;
import com.valdador.pwfl.configuration.ConfigurationTypes;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoRoot;
import com.valdador.pwfl.configuration.dto.plugins.PluginConfigurationDtoRoot;
import com.valdador.pwfl.configuration.plugins.PluginConfigurationService;
import com.valdador.pwfl.configuration.plugins.PluginConfigurationTransferSupportService;
import com.valdador.pwfl.core.type.support.RuntimeTypeAdapterFactory;
import com.valdador.pwfl.plugin.modules.configurationTransfer.PluginConfigurationTransferDefinition;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.util.JsonMessage;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/system/configuration/transfer")
@Api(tags = "system configuration")
@Slf4j
public class ConfigurationTransferController {

	@Autowired
	private ConfigurationImportService configurationImportService;
	@Autowired
	private ConfigurationExportService configurationExportService;
	@Autowired
	private PluginConfigurationService pluginConfigurationService;
	@Autowired
	private PluginConfigurationTransferSupportService pluginConfigurationTransferSupportService;
	@Autowired
	private AuthorizationHelper authorizationHelper;

	/**
	 * Exports one configuration type as a JSON array. The rights assertion runs before any export
	 * work, and a ServiceException becomes HTTP 500 with the exception message as the body.
	 */
	@ApiOperation(value = "", hidden = true)
	@GetMapping("export/configuration")
	@ResponseBody
	public ResponseEntity<String> exportConfigurationForType(@RequestParam ConfigurationTypes type) {
		authorizationHelper.assertFullAdministrationRights(() -> {
		});
		try {
			List<?> config = configurationExportService.exportConfiguration(type);
			Gson gson = prepareGsonForPlugins();
			String json = gson.toJson(config);
			return new ResponseEntity<>(json, HttpStatus.OK);
		} catch (ServiceException e) {
			log.error("Service error during configuration export", e);
			return new ResponseEntity<>(e.getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Serializes a freshly constructed ConfigurationDtoRoot with the plugin-aware Gson, after the
	 * same rights assertion as the type export.
	 */
	@ApiOperation(value = "", hidden = true)
	@GetMapping("root")
	@ResponseBody
	public ResponseEntity<String> getRootConfig() {
		authorizationHelper.assertFullAdministrationRights(() -> {
		});
		Gson gson = prepareGsonForPlugins();
		String json = gson.toJson(new ConfigurationDtoRoot());
		return new ResponseEntity<>(json, HttpStatus.OK);
	}

	@ApiOperation(value = "(Admin) Downloading system configuration", notes = "Returns a string with the whole system configuration.")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "OK"),
			@ApiResponse(code = 403, message = "Forbidden") })
	@ResponseBody
	@GetMapping
	public ResponseEntity<String> getBase(HttpSession session, HttpServletRequest request) throws SQLException {
		// A SQLException from the rights check or the export propagates to the caller; the audit
		// record is attached only after serialization succeeds.
		if (loggedUserHasAdminRights(session)) {
			AuditBuilder configTransferAudit = AuditBuilder.getInstance()
					.type(AuditTypes.AUDIT_CONFIG_TRANSFER_GET_FROM_BASE);
			ConfigurationDtoRoot config = configurationExportService.getBaseConfiguration();
			Gson gson = prepareGsonForPlugins();
			String json = gson.toJson(config);
			request.setAttribute("audit", configTransferAudit.success(true).build());
			return new ResponseEntity<>(json, HttpStatus.OK);

		} else {
			return new ResponseEntity<>(HttpStatus.FORBIDDEN);
		}
	}

	/**
	 * Round-trips the posted JSON: it parses the text, drops unnecessary elements while collecting
	 * warnings, validates, then re-serializes. The response data holds "config" as a JSON string
	 * nested inside the JSON body, next to "warnings".
	 */
	@ApiOperation(value = "(Admin) Downloading system configuration as json", notes = "Returns a json with the whole system configuration.")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "OK"),
			@ApiResponse(code = 403, message = "Forbidden") })
	@PostMapping("export")
	public ResponseEntity<JsonMessage> exportConf(HttpSession session, HttpServletRequest request, 
			    @ApiParam(value = "The executed query exports system configuration as json. The query is a String with system configuration", required = true) 	@RequestBody String config)
			throws SQLException {
		if (loggedUserHasAdminRights(session)) {
			AuditBuilder configTransferAudit = AuditBuilder.getInstance()
					.type(AuditTypes.AUDIT_CONFIG_TRANSFER_EXPORT);
			try {
				Gson gson = prepareGsonForPlugins();
				ConfigurationDtoRoot root = gson.fromJson(config, ConfigurationDtoRoot.class);
				// The result object carries only the warnings here.
				ConfigurationTransferResult configurationTransferResult = new ConfigurationTransferResult();
				configurationTransferResult.setWarnings(configurationExportService.removeUnnecessaryElements(root));
                // Validation runs after trimming, so removed elements are never validated; any
                // exception from parsing, trimming or validation goes to configTransferError with
                // a failed audit.
                configurationExportService.validConfig(root);
				String jsonConfig = gson.toJson(root);

				Map<String, Object> data = new HashMap<>();
				data.put("config", jsonConfig);
				data.put("warnings", configurationTransferResult.getWarnings());

				JsonMessage response = new JsonMessage();
				response.setData(data);
				response.setSuccess(true);
				request.setAttribute("audit", configTransferAudit.success(true).build());
				return new ResponseEntity<>(response, HttpStatus.OK);
			} catch (Exception e) {
				return configTransferError(request, configTransferAudit, e);
			}
		} else {
			return new ResponseEntity<>(HttpStatus.FORBIDDEN);
		}
	}

	/**
	 * The request parameters are optional (required = false), so defaultPassword and defaultGroup
	 * may reach the import service as null. deactivateScheduledTasks defaults to true and
	 * overrideMode to false.
	 */
	@ApiOperation(value = "(Admin) Importing json system configuration")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "OK"),
			@ApiResponse(code = 403, message = "Forbidden") })
	@PostMapping("import")
	public ResponseEntity<JsonMessage> importConf(HttpSession session, 
			@ApiParam(value = "System configuration as JSON", required = true) @RequestBody String config,
			@ApiParam(value = "Default password for imported users", required = true) @RequestParam(value = "defaultPassword", required = false) String defaultPassword,
			@ApiParam(value = "Default group for imported users", required = true) @RequestParam(value = "defaultGroup", required = false) String defaultGroup,
			@ApiParam(value = "Deactivate imported scheduled tasks", defaultValue = "true") @RequestParam(value = "deactivateScheduledTasks", required = false, defaultValue = "true") Boolean deactivateScheduledTasks,
			@ApiParam(value = "Use override mode (experimental)", defaultValue = "false") @RequestParam(value = "overrideMode", required = false, defaultValue = "false") boolean overrideMode)
			throws SQLException {
		if (loggedUserHasAdminRights(session)) {
			try {
				Gson gson = prepareGsonForPlugins();
				ConfigurationDtoRoot root = gson.fromJson(config, ConfigurationDtoRoot.class);

				ConfigurationTransferResult transferResult = configurationImportService
						.importConfigurationWithResults(root, defaultPassword, defaultGroup,
								deactivateScheduledTasks, overrideMode);

				JsonMessage response = new JsonMessage();
				response.setSuccess(true);
				response.setData(transferResult);
				return new ResponseEntity<>(response, HttpStatus.OK);
			} catch (Exception e) {
				// The error path builds the same JsonMessage as configTransferError but attaches
				// no audit record.
				JsonMessage response = new JsonMessage();
				response.setErrorMsg(e.getMessage() != null ? e.getMessage() : ("Error:" + e));
				response.setSuccess(false);
				log.error(e.getMessage(), e);
				return new ResponseEntity<>(response, HttpStatus.OK);
			}
		} else {
			return new ResponseEntity<>(HttpStatus.FORBIDDEN);
		}
	}

	/**
	 * Parses the uploaded JSON, strips it with the import service's removeUnnecessaryElements, and
	 * returns the cleaned configuration as a JSON string in data, audited as a load from file.
	 */
	@ApiOperation(value = "", hidden = true)
	@PostMapping("clean")
	public ResponseEntity<JsonMessage> cleanConf(HttpServletRequest request, @RequestBody String config) {
		AuditBuilder configTransferAudit = AuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_CONFIG_TRANSFER_GET_FROM_FILE);
		try {
			Gson gson = prepareGsonForPlugins();
			ConfigurationDtoRoot root = gson.fromJson(config, ConfigurationDtoRoot.class);
			configurationImportService.removeUnnecessaryElements(root);

			JsonMessage response = new JsonMessage();
			response.setData(gson.toJson(root));
			response.setSuccess(true);
			request.setAttribute("audit", configTransferAudit.success(true).build());
			return new ResponseEntity<>(response, HttpStatus.OK);

		} catch (Exception e) {
			return configTransferError(request, configTransferAudit, e);
		}
	}

	@ApiOperation(value = "", hidden = true)
	@ResponseBody
	@GetMapping("availablePlugins")
	public List<String> availablePlugins() {
		return this.pluginConfigurationTransferSupportService.getAvailablePluginsToTransfer();
	}

	/**
	 * Catches unreadable request bodies raised in this controller's endpoints. It logs the message
	 * at info level and records a failed audit of the file-load type through configTransferError.
	 */
	@ExceptionHandler(HttpMessageNotReadableException.class)
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	@ResponseBody
	public ResponseEntity<JsonMessage> handleHttpMessageNotReadableException(HttpServletRequest request,
			Exception e) {
		log.info(e.getMessage());
		AuditBuilder configTransferAudit = AuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_CONFIG_TRANSFER_GET_FROM_FILE);
		return configTransferError(request, configTransferAudit, e);
	}

	/**
	 * Falls back to "Error:" plus the exception's string form when the message is null, so the
	 * client always receives text. The status stays 200, and callers tell failure by success being
	 * false.
	 */
	private ResponseEntity<JsonMessage> configTransferError(HttpServletRequest request,
			AuditBuilder configTransferAudit, Exception e) {
		JsonMessage response = new JsonMessage();
		response.setErrorMsg(e.getMessage() != null ? e.getMessage() : ("Error:" + e));
		response.setSuccess(false);
		log.error(e.getMessage(), e);
		request.setAttribute("audit", configTransferAudit.success(false).build());
		return new ResponseEntity<>(response, HttpStatus.OK);
	}

	/**
	 * Reads "username" from the session; only a checkRight result of 0 counts as having the system
	 * admin right, and any other value denies access.
	 */
	private boolean loggedUserHasAdminRights(HttpSession session) throws SQLException {
		String username = (String) session.getAttribute("username");
		int rights = Authorization.checkRight(RightTreeBuilder.builder().system().admin().build(), username, false, false);
		return rights == 0;
	}

	/**
	 * Builds a new Gson on each call, so it reflects the plugin transfer definitions present at
	 * that moment. Each definition with a DTO root class is registered under its plugin id, keyed
	 * by the "pluginId" field. Definitions without such a class are skipped. The base class is
	 * registered last under a default label, so plugin sections not tied to a registered plugin
	 * still map. HTML escaping is disabled, so characters such as < and & stay literal in the
	 * JSON.
	 */
	private Gson prepareGsonForPlugins() {
		RuntimeTypeAdapterFactory<PluginConfigurationDtoRoot> pluginDtoAdapterFactory = RuntimeTypeAdapterFactory
				.of(PluginConfigurationDtoRoot.class, "pluginId");
		List<PluginConfigurationTransferDefinition> pluginConfigDefinitions = pluginConfigurationService
				.getAllPluginTransferDefinitions();
		for (PluginConfigurationTransferDefinition pluginConfigDef : pluginConfigDefinitions) {
			if (pluginConfigDef.getConfigurationDtoRootClass() != null) {
				Class clazz = pluginConfigDef.getConfigurationDtoRootClass();
				pluginDtoAdapterFactory.registerSubtype(clazz, pluginConfigDef.getPluginId());
			}
		}
		pluginDtoAdapterFactory.registerSubtype(PluginConfigurationDtoRoot.class, "com.valdador.noplugin-default");
		GsonBuilder gsonBuilder = new GsonBuilder().disableHtmlEscaping()
				.registerTypeAdapterFactory(pluginDtoAdapterFactory);
		return gsonBuilder.create();
	}

}
