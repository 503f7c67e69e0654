/*
 * Exposes admin-only REST endpoints under dataFileSync to list, create, update and delete data
 * file sync configurations, and leaves storage to the configuration service. Each endpoint asserts
 * full administration rights with a no-op failure callback before calling the service, and none of
 * them writes an audit record. Listing loads every configuration, filters it in memory by name and
 * then pages the result.
 */
package com.valdador.pwfl.web.controller.api.plannedtask.datafilesync;

import com.valdador.pwfl.plannedtask.datafilesync.DataFileSyncConfiguration;
import com.valdador.pwfl.plannedtask.datafilesync.DataFileSyncConfigurationService;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("dataFileSync")
@Api(hidden = true)
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class DataFileSyncTaskController {

    private final DataFileSyncConfigurationService dataFileSyncConfigurationService;
    private final AuthorizationHelper authorizationHelper;

    @GetMapping("/configuration")
    public CountedResult<DataFileSyncConfiguration> getAllConfigurations(@RequestParam(required = false) Integer start,
                                                                         @RequestParam(required = false) Integer limit,
                                                                         @RequestParam(required = false) String query) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        // All configurations are loaded first, so the name search and the page window never reach
        // the service.
        List<DataFileSyncConfiguration> configurations = dataFileSyncConfigurationService.findAll();
        if (StringUtils.isNotBlank(query)) {
            configurations = configurations.stream()
                    .filter(configuration -> configuration.getName().toLowerCase().contains(query.toLowerCase()))
                    .toList();
        }
        // Offset paging is applied to the filtered list, so start and limit index into the
        // matching configurations only.
        return Paginator.forAll(configurations).viewPageByOffset(start, limit);
    }

    @PostMapping("/configuration")
    public DataFileSyncConfiguration addConfiguration(@RequestBody DataFileSyncConfiguration configuration) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        return dataFileSyncConfigurationService.addConfiguration(configuration);
    }

    /**
     * The update uses POST with the id in the path, and the id and body go to the service
     * together.
     */
    @PostMapping("/configuration/{id}")
    public DataFileSyncConfiguration updateConfiguration(@PathVariable Long id,
                                                         @RequestBody DataFileSyncConfiguration configuration) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        return dataFileSyncConfigurationService.updateConfiguration(id, configuration);
    }

    @DeleteMapping("/configuration/{id}")
    public RestResult deleteConfiguration(@PathVariable Long id) {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        dataFileSyncConfigurationService.deleteConfiguration(id);
        // Success is reported once the service call returns without throwing.
        return new RestResult(true, "");
    }
}
