/*
 * Declares a setter-only contract for a data chooser that works through a window. It receives the
 * chooser declaration, form criteria, chooser and form element id lists, element names, custom key
 * lists, data fields and the FieldWindow itself, plus store, activity, paging and id settings. No
 * getters are declared, so code holding this type can configure it but not read it back.
 */
package com.valdador.pwfl.form.component.field;

import com.valdador.pwfl.form.component.window.FieldWindow;
import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;

import java.util.List;

public interface AbstractWindowDataChooser {

    public void setComponentDeclaration(DataChooserDeclaration componentDeclaration);

    public void setFormCriteria(List<String> formCriteria);

    public void setClassFullName(String classFullName);

    public void setChooserElementIds(List<String> chooserElementIds);

    public void setFormElementIds(List<String> formElementIds);

    public void setChooserElementNames(List<String> chooserElementNames);

    public void setCustomKeysKeys(List<String> customKeysKeys);

    public void setCustomKeysValues(List<String> customKeysValues);

    public void setFields(List<com.valdador.pwfl.form.data.Field> fields);

    public void setTriggerCls(String triggerCls);

    public void setIsGridEditor(Boolean isGridEditor);

    public void setDataChooserWindow(FieldWindow dataChooserWindow);

    public void setStoreId(String storeId);

    public void setActivityId(String activityId);

    public void setPageSize(Integer pageSize);

    public void setDataChooserId(String dataChooserId);
}
