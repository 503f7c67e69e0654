/*
 * Holds automapping switches as a plain mutable bean, with one getter and setter per flag. Nothing
 * here links the flags to one another, so any combination can be set.
 */
package com.valdador.pwfl.workflow.form.datachooser.declaration;

public class AutoMappingConfig {

    /**
     * Three flags start true: this one, onlyUnique and filterValue. A new instance therefore needs
     * no setter calls for that combination.
     */
    private boolean active = true;

    /**
     * This flag, autocomplete and suspendChildrenPropagation start false and must be switched on
     * explicitly.
     */
    private boolean clearMapped = false;

    private boolean autocomplete = false;

    private boolean onlyUnique = true;

    private boolean filterValue = true;

    private boolean suspendChildrenPropagation = false;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isClearMapped() {
        return clearMapped;
    }

    public void setClearMapped(boolean clearMapped) {
        this.clearMapped = clearMapped;
    }

    public boolean isAutocomplete() {
        return autocomplete;
    }

    public void setAutocomplete(boolean autocomplete) {
        this.autocomplete = autocomplete;
    }

    public boolean isOnlyUnique() {
        return onlyUnique;
    }

    public void setOnlyUnique(boolean onlyUnique) {
        this.onlyUnique = onlyUnique;
    }

    public boolean isFilterValue() {
        return filterValue;
    }

    public void setFilterValue(boolean filterValue) {
        this.filterValue = filterValue;
    }

    public boolean isSuspendChildrenPropagation() {
        return suspendChildrenPropagation;
    }

    public void setSuspendChildrenPropagation(boolean suspendChildrenPropagation) {
        this.suspendChildrenPropagation = suspendChildrenPropagation;
    }
}
