/*
 * Looks up the variable definitions of one process definition, identified by package id, package
 * version and definition id, through the XPDL interface held by the XpdlPackageManager singleton.
 */
package com.valdador.pwfl.indexer.workflow.variable.definition;

import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.xpdl.PlusworkflowXmlInterface;
import com.valdador.pwfl.xpdl.packages.VariableDefinitionValue;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class VariableDefinitionsResolver {

    public List<VariableDefinitionValue> getDefinitions(String packageId, Long packageVersion, String processDefId) {
        PlusworkflowXmlInterface xmlInterface = XpdlPackageManager.getInstance().getXmlInterface();
        return xmlInterface.getAllVariablesForProcess(packageId, packageVersion, processDefId);
    }
}
