/*
 * Parses declaration JSON, either a single object or an array, into DataSourceDeclarationDto with
 * a mapper that ignores unknown fields, then builds DataSourceDeclaration entities from the
 * results. The parameter tree is written back to bytes and handed to
 * ParameterDeclarationReader.deserialize, the counterpart of the serializeAsBytes call
 * DataSourceDeclarationDto uses to fill it. Each parse or conversion failure shown here surfaces
 * as InvalidComponentException.
 */
package com.valdador.pwfl.datasource.declaration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.component.exception.InvalidComponentException;
import com.valdador.pwfl.datasource.DataSourceDeclarationDto;
import com.valdador.pwfl.datasource.dao.DataSourceDeclaration;
import com.valdador.pwfl.workflow.component.declaration.ParameterDeclarationReader;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reads declarations from the JSON the declaration editor sends and an export file holds (the
 * fields of {@link DataSourceDeclarationDto}, the parameters in the table's JSON form).
 */
@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class DataSourceReader {

    private final ParameterDeclarationReader parameterReader;

    /**
     * Unknown properties are skipped, so JSON carrying extra fields still reads into the DTO.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public DataSourceDeclaration readDataSource(String json) {
        try {
            return toDeclaration(mapper.readValue(json, DataSourceDeclarationDto.class));
        } catch (IOException e) {
            throw new InvalidComponentException("Data source declaration is not valid JSON", e);
        }
    }

    public List<DataSourceDeclaration> readDataSources(String json) {
        try {
            // One invalid element fails the whole array; no partial list is returned.
            return Arrays.stream(mapper.readValue(json, DataSourceDeclarationDto[].class))
                    .map(this::toDeclaration)
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new InvalidComponentException("Data source declarations are not valid JSON", e);
        }
    }

    private DataSourceDeclaration toDeclaration(DataSourceDeclarationDto dto) {
        try {
            DataSourceDeclaration declaration = new DataSourceDeclaration(dto.getId(), dto.getType(), dto.getName(),
                    dto.getDescription(), dto.getParameters() == null || dto.getParameters().isNull() ? new LinkedHashMap<>()
                            : parameterReader.deserialize(mapper.writeValueAsBytes(dto.getParameters())),
                    dto.getOperation(), dto.getReplaceSemicolonsChar());
            // The cache settings are set after construction, and nulls from the JSON pass through
            // as they are.
            declaration.setAllowCache(dto.getAllowCache());
            declaration.setCacheExpirationDelaySec(dto.getCacheExpirationDelaySec());
            return declaration;
        } catch (IOException | IllegalArgumentException e) {
            // IOException and IllegalArgumentException from the conversion both end here, reported
            // with the declaration id, which may be null.
            throw new InvalidComponentException("Data source declaration " + dto.getId() + " is not valid", e);
        }
    }
}
