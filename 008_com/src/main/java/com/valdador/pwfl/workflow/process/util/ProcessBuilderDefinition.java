/*
 * Mutable holder for the settings used to build a process: definition id, creator, package id, an
 * auto-start flag and initial variables. Each constructor delegates to the three-argument one, so
 * every instance starts with autoStart true unless setAutoStart changes it. The password arguments
 * and accessors hold no state: the password is dropped on construction, getCreatorPassword always
 * returns an empty string, and setCreatorPassword does nothing.
 */
package com.valdador.pwfl.workflow.process.util;

import java.util.Map;

public class ProcessBuilderDefinition {
    private String processDefId;
    private String creator;
    private String packageId;
    /**
     * Defaults to true, and no constructor takes this flag; only setAutoStart turns it off.
     */
    private boolean autoStart = true;
    private Map<String, Object> variables;
    
    /**
     * Leaves every field null except autoStart, which stays true.
     */
    public ProcessBuilderDefinition() {
        super();
    }
    
    public ProcessBuilderDefinition(String processDefId, String creator, String packageId) {
        super();
        this.processDefId = processDefId;
        this.creator = creator;
        this.packageId = packageId;
    }   
    
    /**
     * creatorPassword is accepted but discarded, so this behaves exactly like the three-argument
     * constructor.
     */
    public ProcessBuilderDefinition(String processDefId, String creator, String creatorPassword, String packageId) {
        this(processDefId, creator, packageId);
    }
    
    public ProcessBuilderDefinition(String processDefId, String creator, String creatorPassword, String packageId, Map<String, Object> variables) {
        this(processDefId, creator, packageId);
        // The map reference is stored as given, so later changes the caller makes to it show
        // through getVariables.
        this.variables = variables;
    }
    
    public String getProcessDefId() {
        return processDefId;
    }
    
    public void setProcessDefId(String processDefId) {
        this.processDefId = processDefId;
    }
    
    public String getCreator() {
        return creator;
    }
    
    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * @deprecated in 4.2, for removal
     */
    @Deprecated(since = "4.2", forRemoval = true)
    public String getCreatorPassword() { return ""; }

    /**
     * @deprecated in 4.2, for removal
     */
    @Deprecated(since = "4.2", forRemoval = true)
    public void setCreatorPassword(String creatorPassword) {
    }

    public String getPackageId() { 
        return packageId;
    }
    
    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
    
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }
    
    public boolean isAutoStart() {
        return autoStart;
    }
    
    /**
     * Null unless the five-argument constructor or setVariables supplied a map.
     */
    public Map<String, Object> getVariables() {
        return variables;
    }
    
    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }
    

}
