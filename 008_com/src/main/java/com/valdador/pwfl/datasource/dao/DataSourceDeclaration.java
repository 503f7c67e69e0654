/*
 * A JPA entity for a data source declaration. Its parameter map is stored as a serialized byte
 * column and is rebuilt lazily into the inherited map the first time it is read. The mapping
 * annotations sit on getters, so JPA reads and writes through them. Writing parameters serializes
 * them first and only then stores the map in the superclass. When no operation is stored, the
 * operation falls back to one supplied by the registered data source component for the declared
 * type.
 */
package com.valdador.pwfl.datasource.dao;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.valdador.pwfl.datasource.DataSourceOperation;
import com.valdador.pwfl.datasource.InvocableDataSource;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistry;
import com.valdador.pwfl.workflow.component.declaration.ComponentDeclaration;
import com.valdador.pwfl.workflow.component.declaration.ParameterDeclaration;
import com.valdador.pwfl.workflow.component.declaration.ParameterDeclarationReader;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Entity(name = "pm_datasource")
public class DataSourceDeclaration extends ComponentDeclaration {

    private String type;
    private String name;
    private String description;
    /**
     * An empty array means no parameters are stored, so getParameters returns an empty map instead
     * of deserializing.
     */
    private byte[] serializedParameters = new byte[0];
    private DataSourceOperation operation;
    private String replaceSemicolonsChar;
    private DataSourceCategory category;
    private Boolean allowCache;
    private Integer cacheExpirationDelaySec;

    @Builder
    public DataSourceDeclaration(String id, String type, String name, String description, Map<String, ParameterDeclaration> parameters, DataSourceOperation operation, String replaceSemicolonsChar) {
        super(id);
        this.type = type;
        this.name = name;
        this.description = description;
        // Goes through setParameters so the byte column is filled at build time as well. This
        // needs a running Spring context to reach the serializer.
        this.setParameters(parameters);
        this.operation = operation;
        this.replaceSemicolonsChar = replaceSemicolonsChar;
    }

    @Id
    @Column(nullable = false)
    public String getId() {
        return super.getId();
    }

    @JsonIgnore
    @Lob
    @Column(name = "parameters")
    private byte[] getSerializedParameters() {
        return serializedParameters;
    }

    @Column
    public String getName() {
        // Returns the localized text of the stored name. Because the mapping is on this getter,
        // that text is what JPA reads from the entity.
        return LocalizedString.of(name).get();
    }

    @Column
    public String getDescription() {
        // A null or empty description yields "" without any localization lookup.
        return (StringUtils.isNotEmpty(description)) ? LocalizedString.of(description).get() : "";
    }

    /**
     * The category the data source is listed under; DataSourceCategory maps the other side.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "categoryid")
    public DataSourceCategory getCategory() {
        return category;
    }

    @Column
    public String getReplaceSemicolonsChar() {
        return replaceSemicolonsChar;
    }

    @Enumerated(EnumType.STRING)
    @Column
    public DataSourceOperation getOperation() {
        // Looks up the registered component for this type and returns the first element of its
        // operations collection. The result is not stored in the field. If there is no component
        // or it has no operations, null is returned.
        if (operation == null) {
            WorkflowComponentRegistry registry = SpringContext.getBean(WorkflowComponentRegistry.class);
            InvocableDataSource component = registry.getDataSource(type);
            if (component != null && CollectionUtils.isNotEmpty(component.getOperations()) && component.getOperations().iterator().hasNext()) {
                return component.getOperations().iterator().next();
            }
        }

        return operation;
    }

    public void setParameters(Map<String, ParameterDeclaration> parameters) {
        try {
            // Serializing first means a failure leaves both the bytes and the inherited map
            // unchanged. Any exception is rethrown unchecked.
            serializedParameters = SpringContext.getBean(ParameterDeclarationReader.class).serializeAsBytes(parameters);
            super.setParameters(parameters);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    @Transient
    public Map<String, ParameterDeclaration> getParameters() {
        try {
            // Both a null map and an empty map count as not loaded, so an empty map triggers
            // another read from the stored bytes.
            if (super.getParameters() == null || super.getParameters().isEmpty()) {
                super.setParameters((serializedParameters.length > 0) ?
                        SpringContext.getBean(ParameterDeclarationReader.class).deserialize(serializedParameters) :
                        Collections.emptyMap());
            }
            return super.getParameters();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ParameterDeclaration getParameter(String name) {
        // Map.get returns null for an unknown parameter name.
        return getParameters().get(name);
    }
}
