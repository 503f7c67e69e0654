/*
 * Turns the extras part of the advanced search form into the two flags the results use. Each flag
 * holds only when the form sends that value, its column is switched on, and a licence feature
 * allows it; attaching documents may instead be allowed by an active plugin.
 */
package com.valdador.pwfl.web.dto.workflow.search;

import com.valdador.plugin.framework.PluginFramework;
import com.valdador.pwfl.license.LicenseService;
import com.valdador.pwfl.web.search.model.ExtrasSearchModelDto;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The extra columns a form asks for, as far as the licence (or, for adding documents, the plugin)
 * allows them.
 */
@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ExtrasSearchModelToExtrasMapper {

    private final LicenseService licenseService;
    private final PluginFramework pluginFramework;

    public AdvanceProcessSearchExtras map(ExtrasSearchModelDto extras) {
        boolean preview = extras.getShowAttachedDocuments() != null
                && extras.getShowAttachedDocuments().getExtraValueSearchModel().isShowColumn()
                && licenseService.hasFeature("process-search-documents-preview");
        // Unlike the preview, attaching still passes without its licence feature when the
        // attach-documents plugin is active. A null value object ends the check before any licence
        // or plugin lookup.
        boolean attach = extras.getAllowAttachDocuments() != null
                && extras.getAllowAttachDocuments().getExtraValueSearchModel().isShowColumn()
                && (licenseService.hasFeature("process-search-documents-attach")
                        || pluginFramework.isActive("com.valdador.plugin-wizards-attach-documents"));
        return new AdvanceProcessSearchExtras(preview, attach);
    }
}
