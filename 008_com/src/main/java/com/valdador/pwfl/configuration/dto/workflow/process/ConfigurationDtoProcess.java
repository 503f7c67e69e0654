/*
 * Models one workflow process in the configuration tree, identified by processDefId. Its nine
 * child containers are final and created with the object, so Lombok generates only getters for
 * them. Each process therefore starts with its own empty settings, notifications, templates,
 * document views, document classes, replacements, rights, fields and header fields. Equality and
 * hashing use processDefId alone.
 */
package com.valdador.pwfl.configuration.dto.workflow.process;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.common.right.ConfigurationDtoRightsContainer;

import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoProcess extends ConfigurationDtoConfigObject {

    private String processDefId;

    private final ConfigurationDtoProcessSettingsContainer settings = new ConfigurationDtoProcessSettingsContainer();

    private final ConfigurationDtoProcessNotificationsContainer notifications = new ConfigurationDtoProcessNotificationsContainer();

    private final ConfigurationDtoProcessDocumentTemplatesContainer templates = new ConfigurationDtoProcessDocumentTemplatesContainer();

    private final ConfigurationDtoDocumentViewsContainer documentViews = new ConfigurationDtoDocumentViewsContainer();

    private final ConfigurationDtoProcessDocumentClassesContainer docClasses = new ConfigurationDtoProcessDocumentClassesContainer();

    private final ConfigurationDtoProcessReplacementsContainer replacements = new ConfigurationDtoProcessReplacementsContainer();

    private final ConfigurationDtoRightsContainer rights = new ConfigurationDtoRightsContainer();

    private final ConfigurationDtoProcessFieldsContainer fields = new ConfigurationDtoProcessFieldsContainer();

    private final ConfigurationDtoProcessHeaderContainer headerFields = new ConfigurationDtoProcessHeaderContainer();

    /**
     * The id also becomes the superclass name; a later setProcessDefId updates only this field.
     */
    public ConfigurationDtoProcess(String processDefId) {
        super(processDefId);
        this.processDefId = processDefId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses an exact class match rather than instanceof, so a subclass instance never equals a
        // plain process, even with the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ConfigurationDtoProcess that = (ConfigurationDtoProcess) o;
        // Only processDefId counts, so two processes with the same id but different children are
        // equal, and so are two with null ids.
        return Objects.equals(processDefId, that.processDefId);
    }

    @Override
    public int hashCode() {
        // Matches equals, since the same id gives the same hash. Changing processDefId while the
        // object is in a hash set, or is a map key, leaves it unfindable there.
        return Objects.hash(processDefId);
    }
}
