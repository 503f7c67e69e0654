/*
 * Turns a DataChooser into a user-picker form field. The constructor names the chooser "USERLIST"
 * and stores a "type" custom key that selects a window or a combobox. setDefinition then sets the
 * chooser's class name, its criteria and a mapping list built from the UserListAttributes arrays.
 * It then fills seven more custom keys: eaValue, the data field id, the session user name, varId,
 * the variable's current value, the process id and the activity id. The name must be set before
 * setDefinition runs, because setDefinition rejects any eaValue that does not equal it.
 */
package com.valdador.pwfl.workflow.form.field;

import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public class UserList extends DataChooser {
    
    private ActivityService activityService;
    /**
     * Chooser name; updateUserListCustomKeys accepts only an eaValue equal to it.
     */
    private String name;

    public UserList(ActivityService activityService, boolean window){
        setName("USERLIST");
        this.activityService = activityService;
        
        putUserListTypeToCustomKeys(window);
    }

    /**
     * The class name, criteria and mappings are already set when the eaValue check throws, so a
     * rejected call still changes them.
     */
    public void setDefinition(String varId, String processId, String activityId, DataField dataField, String eaValue) throws IllegalArgumentException {
        setClassName("com.talrarex.util.workflowData.GetFormValues");
        setCriteria("GetDataChooserContentServlet_parameter_query");
        setMappings(buildUserListMappings(varId));
        
        updateUserListCustomKeys(varId, processId, activityId, dataField, eaValue);
    }

    /**
     * Pairs CHOOSER_ELEMENT_IDS and CHOOSER_ELEMENT_NAMES by index, so the names array must be at
     * least as long as the ids array. Only the FIELD_DATA_USER_ID element is bound to varId; every
     * other element gets an empty form variable id.
     */
    private List<DCMapping> buildUserListMappings(String varId) {
        String[] elementsIds = UserListAttributes.CHOOSER_ELEMENT_IDS;
        String[] elementsNames = UserListAttributes.CHOOSER_ELEMENT_NAMES;
        List<DCMapping> result = new ArrayList<>();
        for (int i=0; i<elementsIds.length; i++) {
            String elementFormVarId = "";
            if (elementsIds[i].equals("FIELD_DATA_USER_ID")) {
                elementFormVarId = varId;
            }
            String mappingValues[] = new String[] {elementsIds[i], 
                    elementFormVarId, 
                    MessageHelper.getOptionalMessage(elementsNames[i])};
            
            DCMapping mappingElement = new DCMapping(mappingValues);
            result.add(mappingElement);
        }
        
        return result;
    }

    private void putUserListTypeToCustomKeys(boolean window) {
        Map<String, String> customeKeys = getCustomKeys();
        customeKeys.put("type", window ? "window" : "combobox");
    }

    private void updateUserListCustomKeys(String varId, String processId, String activityId,
                                          DataField dataField, String eaValue) throws IllegalArgumentException {
        Map<String, String> customeKeys = getCustomKeys();

        // A null eaValue also fails this check and throws.
        if (eaValue != null && eaValue.equals(name)) {
            customeKeys.put(UserListAttributes.CUSTOM_KEYS_KEYS[0], eaValue);
            
            String variableId = dataField.getId();
            customeKeys.put(UserListAttributes.CUSTOM_KEYS_KEYS[1], variableId);
            
            // Spring's RequestContextHolder returns null when no request is bound to the thread,
            // so this line needs to run inside a request that has a session.
            String userName = (String) RequestContextHolder.getRequestAttributes().getAttribute("username",
                    RequestAttributes.SCOPE_SESSION);
            customeKeys.put(UserListAttributes.CUSTOM_KEYS_KEYS[2], userName);
            
            customeKeys.put(UserListAttributes.CUSTOM_KEYS_KEYS[3], varId);

            // The value is "" when either id is null or the variable has no entry in the activity
            // context.
            customeKeys.put(UserListAttributes.CUSTOM_KEYS_KEYS[4], getValue(processId, activityId, variableId));
            
            customeKeys.put(UserListAttributes.CUSTOM_KEYS_KEYS[5], processId);
            
            customeKeys.put(UserListAttributes.CUSTOM_KEYS_KEYS[6], activityId);
            
        } else {
            throw new IllegalArgumentException("Parameter 'eaValue' value [" + eaValue + "] must be equal '" + name + "'.");
        }
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }
    
    private String getValue(String processId, String activityId, String variableId) {
        if (processId != null && activityId != null) {
            Map<?,?> activityCtxMap = activityService.getActivityContext(processId, activityId);
            // The context value is cast to String, so a variable holding any other type throws
            // ClassCastException.
            String variableValue = (String) activityCtxMap.get(variableId);
            return variableValue != null ? variableValue : "";
        } else {
            return "";
        }
    }
}
