/*
 * Holds one workflow component's declared settings: an id, an optional condition, an inactive
 * flag, a free-text description and named parameters kept in insertion order. Parameters are added
 * or replaced by name. collectVariablesUsedInParameters walks each parameter value, stepping into
 * array values and into the arguments of function values, to gather the names of referenced
 * variables.
 */
package com.valdador.pwfl.workflow.component.declaration;

import com.google.common.collect.Maps;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.Types;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

@NoArgsConstructor
@Getter
@Setter
public class ComponentDeclaration {

    /**
     * Trimmed descriptions longer than this many characters are cut to this length and get "..."
     * appended.
     */
    private static final int MAX_SHORTENED_CUSTOM_DESCRIPTION_LENGTH = 30;

    private String id;
    private ConditionDeclaration condition;
    private boolean inactive;
    protected String customDescription;
    /**
     * The linked map keeps parameters in the order they were added, so the collected variable
     * names follow that order too.
     */
    private Map<String, ParameterDeclaration> parameters = Maps.newLinkedHashMap();

    public ComponentDeclaration(String id) {
        // Only the constructors that take an id check it; the no-argument constructor and the
        // setter leave it unchecked.
        Assert.hasText(id,
                "[Assertion failed] - this String argument must have text; it must not be null, empty, or blank");
        this.id = id;
    }

    public ComponentDeclaration(String id, boolean inactive) {
        this(id);
        this.inactive = inactive;
    }

    public ComponentDeclaration(String id, ConditionDeclaration condition, boolean inactive) {
        this(id);
        this.inactive = inactive;
        this.condition = condition;
    }

    public ParameterDeclaration getParameter(String name) {
        return parameters.get(name);
    }

    public void addParameter(String name, ParameterDeclaration parameter) {
        parameters.put(name, parameter);
    }

    /**
     * Replaces only a name that already maps to a non-null parameter; unknown names are ignored,
     * whereas addParameter inserts them.
     */
    public void changeParameter(String name, ParameterDeclaration parameter) {
        if (parameters.get(name) != null) {
            parameters.put(name, parameter);
        }
    }

    /**
     * Example: a 40-character trimmed description returns its first 30 characters plus "...", 33
     * in all; a null or blank one returns an empty string.
     */
    public String getShortenedCustomDescription() {
        if (StringUtils.isBlank(customDescription)) {
            return "";
        }
        String trimmedCustomDescription = customDescription.trim();
        if (trimmedCustomDescription.length() <= MAX_SHORTENED_CUSTOM_DESCRIPTION_LENGTH) {
            return trimmedCustomDescription;
        } else {
            return trimmedCustomDescription.substring(0, MAX_SHORTENED_CUSTOM_DESCRIPTION_LENGTH) + "...";
        }
    }

    /**
     * Names are gathered in visit order and repeat when the same variable is referenced more than
     * once.
     */
    public List<String> collectVariablesUsedInParameters() {
        List<String> criteria = new ArrayList<>();
        parameters.values().forEach(parameter -> collectDataChoosersCriteria(parameter, criteria));
        return criteria;
    }

    /**
     * Array parameters are cast to a List of ParameterValue and single ones to a ParameterValue,
     * so a value of another shape fails the cast.
     */
    private void collectDataChoosersCriteria(ParameterDeclaration parameter, List<String> criteria) {
        if (parameter.isArray()) {
            for (ParameterValue parameterValue : (List<ParameterValue>) parameter.getValue()) {
                evalSingle(parameterValue, criteria);
            }
        } else {
            evalSingle((ParameterValue) parameter.getValue(), criteria);
        }
    }

    private void evalSingle(ParameterValue parameterValue, List<String> criteria) {
        Type<?> type = parameterValue.getType();
        // A VARIABLE value adds its text only when it is non-blank; a FUNCTION value recurses into
        // its own parameters, so nested function calls are searched at any depth. Other types add
        // nothing.
        if (type == Types.VARIABLE && StringUtils.isNotBlank((CharSequence) parameterValue.getValue())) {
            criteria.add((String) parameterValue.getValue());
        } else if (type == Types.FUNCTION) {
            FunctionDeclaration functionDeclaration = (FunctionDeclaration) parameterValue.getValue();
            if (functionDeclaration != null && functionDeclaration.getParameters() != null) {
                functionDeclaration.getParameters().forEach(parameter -> collectDataChoosersCriteria(parameter, criteria));
            }
        }
    }
}
