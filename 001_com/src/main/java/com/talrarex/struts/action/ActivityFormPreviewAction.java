/*
 * Renders a preview of an activity form from XPDL and a form template sent as request parameters.
 * Both may arrive LZ-string compressed in Base64. The XPDL is parsed into a package, the named
 * process is read from it, and the package is cached under a fresh random UUID whose text goes to
 * the page. Request attributes for the view come from the session user, the parameters, an
 * optional JSON context map, the form built by FormBuilderService, public system parameters as
 * escaped JSON, and the system context; the request then forwards to showActivityFormPreview.
 */
package com.talrarex.struts.action;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.XpdlPackageUtils;
import com.valdador.pwfl.administration.configuration.SystemParameter;
import com.valdador.pwfl.administration.configuration.SystemParameterFinder;
import com.valdador.pwfl.form.service.SystemContextService;
import com.valdador.pwfl.util.LzStringUtils;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.administration.SystemParameterDto;
import com.valdador.pwfl.workflow.form.FormBuilderService;
import com.valdador.pwfl.xpdl.PackageCacheService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

public class ActivityFormPreviewAction extends Action {

    public static Logger log = Logger.getLogger(ActivityFormPreviewAction.class);

    /**
     * One static Jackson mapper is shared by getSystemParametersJson and parseContext. A
     * configured ObjectMapper can be used across threads for reading and writing.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    @Override
    public ActionForward execute(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
                                 final HttpServletResponse response) throws Exception {

        log.info("******************************ActivityFormPreviewAction********************");

        // getSession(true) creates a session when none exists, so this action has no disconnect
        // path. Without a username, the domain parameter is stored on the session.
        HttpSession session = request.getSession(true);
        final String userName = (String) session.getAttribute("username");
        final String originalUserName = (String) session.getAttribute("originalusername");

        if (userName == null) {
            session.setAttribute("domain", request.getParameter("domain"));
        }

        final String packageId = request.getParameter("packageId");
        final String processDefId = request.getParameter("processDefId");
        final String activityDefId = request.getParameter("activityDefId");
        final String activityName = request.getParameter("activityName");
        String xpdl = request.getParameter("xpdl");
        String formTemplate = request.getParameter("formTemplate");
        final String devMode = request.getParameter("devMode");
        final String contextJson = request.getParameter("contextMap");
        final String compressed = request.getParameter("compressed");
        final String showButtonsParam = request.getParameter("showButtons");
        final String numberfieldEmptyValue = request.getParameter("numberfieldEmptyValue");

        // Decompression runs only when compressed is "true" in any case, and it applies to xpdl
        // and formTemplate together.
        if (Boolean.valueOf(compressed)) {
            xpdl = LzStringUtils.decompressFromBase64(xpdl);
            formTemplate = LzStringUtils.decompressFromBase64(formTemplate);
        }

        org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageUtils.parseXpdlToPackage(xpdl);
        WorkflowProcess process = pack.getWorkflowProcess(processDefId);
        // Each request caches the package under a new random id. The same id is exposed as the
        // uuid attribute below.
        UUID uuid = cacheXpdl(pack);
        // Buttons default to shown. For example, "false" gives false, a blank value gives true,
        // and "yes" gives false because only "true" parses as true.
        boolean showButtons = parseShowButton(showButtonsParam, true);
        String realName = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserRealName(userName);

        final FormBuilderService formBuilderService = SpringContext.getBean(FormBuilderService.class);
        final SystemContextService systemContextService = SpringContext.getBean(SystemContextService.class);

        request.setAttribute("realusername", realName);
        request.setAttribute("taskusername", userName);
        request.setAttribute("originaltaskusername", originalUserName);
        request.setAttribute("packageId", packageId);
        request.setAttribute("processDefId", processDefId);
        request.setAttribute("activityDefId", activityDefId);

        // The keys "ProccessId" and "ActivityId" are read as spelled. An absent key, or a context
        // that was blank or unparsable, leaves these attributes null.
        Map<String, String> context = parseContext(contextJson);
        request.setAttribute("processId", context.get("ProccessId"));
        request.setAttribute("activityId", context.get("ActivityId"));

        request.setAttribute("activityName", activityName);
        request.setAttribute("processName", process.getName());
        // buildPreview receives the raw contextJson string, not the parsed map, together with the
        // possibly decompressed xpdl and template.
        request.setAttribute("valdadorForm", formBuilderService.buildPreview(
                processDefId, activityDefId, contextJson, xpdl, formTemplate, userName, showButtons, numberfieldEmptyValue));
        request.setAttribute("devMode", Boolean.valueOf(devMode));
        request.setAttribute("uuid", uuid.toString());
        request.setAttribute("systemParameters", getSystemParametersJson());
        request.setAttribute("systemContext", systemContextService.buildSystemContextJson());

        return mapping.findForward("showActivityFormPreview");
    }

    private PackageCacheService getCacheService() {
        return SpringContext.getBean(PackageCacheService.class);
    }

    /**
     * Stores the parsed package in the Spring-managed cache and returns the random key it was
     * stored under.
     */
    private UUID cacheXpdl(org.enhydra.shark.xpdl.elements.Package pack) {
        UUID randomUuid = UUID.randomUUID();
        getCacheService().cache(randomUuid, pack);
        return randomUuid;
    }

    /**
     * Returns the default for a null, empty or whitespace value; otherwise it returns true only
     * for "true" in any case.
     */
    private boolean parseShowButton(String showButtonsParam, boolean defaultValue) {
        return StringUtils.isNotBlank(showButtonsParam) ? Boolean.valueOf(showButtonsParam) : defaultValue;
    }

    @SneakyThrows
    private String getSystemParametersJson() {
        final SystemParameterFinder finder = SpringContext.getBean(SystemParameterFinder.class);
        final List<SystemParameter> parameters = finder.getPublicSystemParameters();
        // sorted() uses natural ordering, so SystemParameterDto must be Comparable; otherwise
        // sorting throws ClassCastException.
        final List<SystemParameterDto> parametersDto = parameters.stream()
                .map(param -> (SystemParameterDto.create(param)))
                .sorted()
                .collect(Collectors.toList());

        // escapeEcmaScript escapes quotes, backslashes and control characters, so the JSON can sit
        // inside a JavaScript string literal in the page.
        return StringEscapeUtils.escapeEcmaScript(mapper.writeValueAsString(parametersDto));
    }

    /**
     * Returns an empty, mutable map for blank input. It also returns one when the JSON does not
     * fit a flat string-to-string map, logging only a warning without the exception.
     */
    private Map<String, String> parseContext(String context) {
        if (StringUtils.isNotBlank(context)) {
            try {
                return mapper.readValue(context, new TypeReference<Map<String, String>>() {});
            } catch (Exception e) {
                log.warn("Could not parse context for activity preview.");
            }
        }
        return new HashMap<>();
    }

}
