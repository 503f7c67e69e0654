/*
 * Describes how a view variable is visually distinguished: text and background colours, an
 * editable image path, the variable's id, name, view type, format and two values, and optional
 * icon bytes. The no-argument constructor marks the metadata hidden and unselectable, the same
 * flags its container sets. getIcon(String) returns null for a blank path or a missing file, and
 * wraps read failures in ServiceException.
 */
package com.valdador.pwfl.configuration.dto.view;

import com.valdador.pwfl.SystemContext;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoEditableProperty;
import com.valdador.pwfl.util.exception.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

@Getter
@Setter
@AllArgsConstructor
public class ConfigurationDtoViewVariableDistinguish extends ConfigurationDtoConfigObject {

	private ConfigurationDtoEditableProperty imagePath;
	private String color;
	private String backgroundColor;
	private String variableId;
	private String variableName;
	private String variableViewType;
	private String variableFormat;
	private String variableValue2;
	private String variableValue;
	private byte[] icon;
	
	public ConfigurationDtoViewVariableDistinguish() {
		super();
		getMetadata().setHidden(true);
		getMetadata().setSelectable(false);
	}

    /**
     * Returns the stored icon, or otherwise reads it from the given path resolved against the servlet context.
     */
    public byte[] getIcon(String resolvedPath) {
        // Stored bytes take priority even when a path is given, so the file is read only when no
        // icon is set; bytes read from the file are not kept.
        if (getIcon() != null) {
            return getIcon();
        }
        if (StringUtils.isBlank(resolvedPath)) {
            return null;
        }
        // Backslashes are replaced so a real path that uses Windows separators splits into the
        // same parts as one with forward slashes.
        Path path = Paths.get(SystemContext.get().getServletContext().getRealPath(resolvedPath).replace("\\", "/"));

        if (!Files.exists(path)) {
            return null;
        }

        try (InputStream fis = Files.newInputStream(path)) {
            return fis.readAllBytes();
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }
}
