/*
 * Builds a flat copy of a stored declaration. Scalar fields are copied as they are, and the
 * category entity becomes its name. The parameter map becomes a Jackson tree: the
 * ParameterDeclarationReader bean serializes it to bytes, and those bytes are parsed back. The
 * no-argument constructor and Lombok setters let Jackson fill this same type when DataSourceReader
 * reads declaration JSON.
 */
package com.valdador.pwfl.datasource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.datasource.dao.DataSourceCategory;
import com.valdador.pwfl.datasource.dao.DataSourceDeclaration;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.component.declaration.ParameterDeclarationReader;

import java.io.IOException;
import java.io.UncheckedIOException;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A data source declaration as the API lists, exports and reads it back: its declared parameters
 * in the JSON form the declarations' table keeps them in.
 */
@Data
@NoArgsConstructor
public class DataSourceDeclarationDto {

    private String id;
    private String type;
    private String name;
    private String description;
    private DataSourceOperation operation;
    private String replaceSemicolonsChar;
    private Boolean allowCache;
    private Integer cacheExpirationDelaySec;
    private String category;
    private JsonNode parameters;

    public DataSourceDeclarationDto(DataSourceDeclaration declaration) {
        this.id = declaration.getId();
        this.type = declaration.getType();
        this.name = declaration.getName();
        this.description = declaration.getDescription();
        this.operation = declaration.getOperation();
        this.replaceSemicolonsChar = declaration.getReplaceSemicolonsChar();
        this.allowCache = declaration.getAllowCache();
        this.cacheExpirationDelaySec = declaration.getCacheExpirationDelaySec();
        // A declaration without a category gives a null category name instead of failing.
        DataSourceCategory declared = declaration.getCategory();
        this.category = declared != null ? declared.getName() : null;
        try {
            // The reader bean is fetched from the Spring context because this object is made with
            // new, not injected. An IOException from serializing or parsing is rethrown as
            // UncheckedIOException, so callers handle no checked exception.
            this.parameters = new ObjectMapper().readTree(
                    SpringContext.getBean(ParameterDeclarationReader.class).serializeAsBytes(declaration.getParameters()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
