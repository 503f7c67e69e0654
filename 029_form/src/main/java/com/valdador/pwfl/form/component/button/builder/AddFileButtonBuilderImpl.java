/*
 * Builds an activity form's add-file button from its settings lines. buttonName supplies the
 * default text, the action name and the id. ClassName is looked up through DocumentClassService.
 * After the loop, the text, the add-file window and the hidden flag are all derived from whether
 * that lookup returned a class, and the class id is copied only when it did.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.form.component.button.AddFileButton;
import com.valdador.pwfl.form.component.window.Window;
import com.valdador.pwfl.form.component.window.builder.AddFileWindowBuilder;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.enumeration.AddFileButtonConfig;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.util.ServiceFactory;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Builds the add-file button from "name=value" lines; a line without '=' is ignored. The button
 * is shown only when the named document class resolves.
 */
@Builder("addFileButtonBuilder")
public class AddFileButtonBuilderImpl implements AddFileButtonBuilder {

    /**
     * Receives the document class even when it is null.
     */
    @Autowired
    private AddFileWindowBuilder addFileWindowBuilder;
    @Autowired
    private FormTranslator formTranslator;

    @Override
    public AddFileButton build(ActivityInfo activityInfo, String extAttrValue) {
        // When a name repeats, the last value wins. Without a buttonName line the action name and
        // id stay unset and the text falls back to "".
        AddFileButton button = new AddFileButton();
        String defaultButtonName = "";
        DocumentClass documentClass = null;
        String oneExtAttrName;
        String oneExtAttrValue;
        String[] oneExtAttrSplit;
        for (String oneExtAttr : extAttrValue.split("\n")) {
            oneExtAttrSplit = oneExtAttr.split("=", 2);
            if (oneExtAttrSplit.length < 2) {
                continue;
            }
            oneExtAttrName = oneExtAttrSplit[0];
            oneExtAttrValue = oneExtAttrSplit[1];

            switch (AddFileButtonConfig.getConfigOption(oneExtAttrName)) {
                case buttonName:
                    defaultButtonName = new String(oneExtAttrValue);
                    // FormUtils.generateActionName derives the action name, and the id is that
                    // name plus "_button".
                    String actionName = buildActionName(defaultButtonName);
                    button.setActionName(actionName);
                    button.setId(buildId(actionName));
                    break;
                case ClassName:
                    // A null result leaves the button hidden, with its raw buttonName as the text.
                    documentClass = buildDocumentClass(oneExtAttrValue);
                    break;
                default:
                    break;
            }
        }
        // Computed after the loop, so the ClassName and buttonName lines may come in either order.
        button.setText(buildText(activityInfo, documentClass, defaultButtonName));
        button.setAddFileWindow(buildAddFileWindow(activityInfo, documentClass));
        button.setHidden(buildHidden(documentClass));
        if (documentClass != null) {
            button.setDocumentClassId(documentClass.getId());
        }
        return button;
    }

    private String buildActionName(String oneExtAttrValue) {
        return FormUtils.generateActionName(oneExtAttrValue);
    }

    private String buildId(String actionName) {
        return actionName + "_button";
    }

    private DocumentClass buildDocumentClass(String documentClassName) {
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
        return documentClassService.getDocumentClass(documentClassName, new String[0]);
    }

    /**
     * A resolved class gets translated text based on its name and the default name; otherwise the
     * default name is shown unchanged.
     */
    private String buildText(ActivityInfo activityInfo, DocumentClass documentClass, String defaultButtonName) {
        if(documentClass != null){
            return formTranslator.translateAddFileButtonText(activityInfo, documentClass.getName(), defaultButtonName);
        }
        return defaultButtonName;
    }

    private Window buildAddFileWindow(ActivityInfo activityInfo, DocumentClass documentClass) {
        return addFileWindowBuilder.build(activityInfo, documentClass);
    }

    /**
     * True exactly when the lookup returned no class.
     */
    private Boolean buildHidden(DocumentClass documentClass) {
        return documentClass == null;
    }
}
