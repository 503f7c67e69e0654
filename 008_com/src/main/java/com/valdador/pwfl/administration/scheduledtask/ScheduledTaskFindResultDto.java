/*
 * Mutable JSON bean that describes one scheduled task: its name, class, return type, annotation
 * texts, category, three flags and a list of nested Parameter entries for its arguments. The
 * class-level NON_NULL setting means any field left null is left out of the JSON instead of being
 * written as null, and the nested Parameter follows the same rule. The no-argument constructors
 * and setters let Jackson or a caller fill the object one field at a time.
 */
package com.valdador.pwfl.administration.scheduledtask;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class ScheduledTaskFindResultDto {

    private String name;
    private String className;
    private String returns;
    private String annotationName;
    private String annotationDesc;
    private String category;
    /**
     * The flags are Boolean wrappers rather than primitives, so a flag that was never set stays
     * null and is omitted from the output under NON_NULL.
     */
    private Boolean isComponent;
    private String componentTaskId;
    private Boolean deprecated;
    private Boolean cancelable;

    /**
     * A null list omits the key entirely, while an empty list is still written as [].
     */
    private List<Parameter> parameters;

    /**
     * Jackson needs this no-argument constructor to create the object before calling the setters
     * during deserialization.
     */
    public ScheduledTaskFindResultDto() {
    }

    public String getName() {
        return this.name;
    }

    public String getClassName() {
        return this.className;
    }

    public String getReturns() {
        return this.returns;
    }

    public String getAnnotationName() {
        return this.annotationName;
    }

    public String getAnnotationDesc() {
        return this.annotationDesc;
    }

    public String getCategory() {
        return this.category;
    }

    /**
     * Jackson derives the property name "isComponent" from this getter, so the JSON key keeps the
     * "is" prefix.
     */
    public Boolean getIsComponent() {
        return this.isComponent;
    }

    public String getComponentTaskId() {
        return this.componentTaskId;
    }

    public Boolean getDeprecated() {
        return this.deprecated;
    }

    public Boolean getCancelable() {
        return this.cancelable;
    }

    public List<Parameter> getParameters() {
        return this.parameters;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setClassName(final String className) {
        this.className = className;
    }

    public void setReturns(final String returns) {
        this.returns = returns;
    }

    public void setAnnotationName(final String annotationName) {
        this.annotationName = annotationName;
    }

    public void setAnnotationDesc(final String annotationDesc) {
        this.annotationDesc = annotationDesc;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public void setIsComponent(final Boolean isComponent) {
        this.isComponent = isComponent;
    }

    public void setComponentTaskId(final String componentTaskId) {
        this.componentTaskId = componentTaskId;
    }

    public void setDeprecated(final Boolean deprecated) {
        this.deprecated = deprecated;
    }

    public void setCancelable(final Boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up in this
     * object and its serialized form.
     */
    public void setParameters(final List<Parameter> parameters) {
        this.parameters = parameters;
    }

    /**
     * Each Parameter describes one argument of the task, and its own NON_NULL setting drops unset
     * fields independently of the outer object.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public static class Parameter {

        /**
         * position is an Integer so that an unknown position stays null and is omitted instead of
         * being written as 0.
         */
        private Integer position;
        private String type;
        private String fieldType;
        private String annotationName;
        private String annotationDesc;
        private String componentParameterId;
        private Boolean isOptional;
        /**
         * defaultValue is serialized by its runtime type. When read back, Jackson maps it to a
         * natural type such as String, Number, Boolean, Map or List.
         */
        private Object defaultValue;

        public Parameter() {
        }

        public Integer getPosition() {
            return this.position;
        }

        public String getType() {
            return this.type;
        }

        public String getFieldType() {
            return this.fieldType;
        }

        public String getAnnotationName() {
            return this.annotationName;
        }

        public String getAnnotationDesc() {
            return this.annotationDesc;
        }

        public String getComponentParameterId() {
            return this.componentParameterId;
        }

        /**
         * Jackson maps this getter to the key "isOptional", in the same way as isComponent.
         */
        public Boolean getIsOptional() {
            return this.isOptional;
        }

        public Object getDefaultValue() {
            return this.defaultValue;
        }

        public void setPosition(final Integer position) {
            this.position = position;
        }

        public void setType(final String type) {
            this.type = type;
        }

        public void setFieldType(final String fieldType) {
            this.fieldType = fieldType;
        }

        public void setAnnotationName(final String annotationName) {
            this.annotationName = annotationName;
        }

        public void setAnnotationDesc(final String annotationDesc) {
            this.annotationDesc = annotationDesc;
        }

        public void setComponentParameterId(final String componentParameterId) {
            this.componentParameterId = componentParameterId;
        }

        public void setIsOptional(final Boolean isOptional) {
            this.isOptional = isOptional;
        }

        public void setDefaultValue(final Object defaultValue) {
            this.defaultValue = defaultValue;
        }
    }
}
