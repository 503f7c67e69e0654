/*
 * Declares three ways to run a data chooser and get a DataChooserResult: by API name with query
 * data only, by API name with an explicit declaration and typed workflow variables, or by data
 * chooser name with plain object variables.
 */
package com.valdador.pwfl.workflow.form.datachooser;

import com.valdador.pwfl.workflow.component.ComponentQueryData;
import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;
import com.valdador.pwfl.workflow.variable.Variable;

import java.util.Map;

public interface DataChooserCaller {

    DataChooserResult call(String apiName, String id, String languageId, ComponentQueryData queryData);

    DataChooserResult call(String apiName, String id, String languageId, DataChooserDeclaration declaration,
                           ComponentQueryData queryData, Map<String, Variable> variables);

    DataChooserResult call(String datachooserName, String id, String languageId, ComponentQueryData queryData,
                           Map<String, Object> variables);
}
