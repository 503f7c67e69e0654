/*
 * Moves data source declarations between systems as JSON. Export turns the stored declarations
 * into DTOs and serializes them, pretty-printed, into an in-memory stream. Import walks a list of
 * declarations and adds or updates each one through DataSourceService, counting both kinds. Each
 * public method runs in a Spring transaction.
 */
package com.valdador.pwfl.plugin.modules.dataSourceConfigurationTransfer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.datasource.DataSourceDeclarationDto;
import com.valdador.pwfl.datasource.DataSourceService;
import com.valdador.pwfl.datasource.dao.DataSourceDeclaration;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Moves data source declarations between systems: writes them to a JSON file and takes them from
 * one, adding the new ones and writing over those that exist only when asked to.
 */
@Service
@Transactional
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class DataSourceConfigurationTransferService {

    private final DataSourceService dataSourceService;

    /**
     * The mapper uses default settings and is shared by every call to this service.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    public InputStream exportDeclarations() {
        return exportDeclarations(dataSourceService.getDeclarations().stream()
                .map(DataSourceDeclarationDto::new)
                .collect(Collectors.toList()));
    }

    public InputStream exportDeclarations(List<DataSourceDeclarationDto> declarations) {
        try {
            // The whole JSON document is built in memory before the stream is returned.
            return new ByteArrayInputStream(mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(declarations));
        } catch (JsonProcessingException e) {
            // Jackson's processing exception is an IOException, so it is wrapped as an unchecked
            // exception for callers.
            throw new UncheckedIOException(e);
        }
    }

    public DataSourceImportResult importDeclaration(List<DataSourceDeclaration> declarations, boolean overwrite) {
        int imported = 0;
        int overwritten = 0;
        for (DataSourceDeclaration declaration : declarations) {
            // A declaration is new when no declaration with its id exists. For example, with
            // overwrite false, two new declarations and one existing one give 2 imported and 0
            // overwritten, and the existing one is left unchanged.
            if (dataSourceService.getDeclaration(declaration.getId()) == null) {
                dataSourceService.addDeclaration(declaration);
                imported++;
            } else if (overwrite) {
                dataSourceService.updateDeclaration(declaration);
                overwritten++;
            }
        }
        return new DataSourceImportResult(imported, overwritten);
    }
}
