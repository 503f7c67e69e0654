/*
 * Implements the builder by creating a new AcceptanceActivityForm on each call and filling it from
 * the arguments. It takes the action name and check-form value from the button, and the locale
 * from Spring's locale context.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.component.button.ActionAcceptButton;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;

import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.springframework.context.i18n.LocaleContextHolder;

@Builder("acceptanceActivityFormBuilder")
public class AcceptanceActivityFormBuilderImpl implements AcceptanceActivityFormBuilder {

    @Override
    public AcceptanceActivityForm build(SharkTransaction transaction, String processId, String activityId, String userId, Map<String, Object> processContext, ActionAcceptButton actionAcceptButton) {
        AcceptanceActivityForm form = new AcceptanceActivityForm();
        
        // The button is read first, so a null button throws NullPointerException before any other
        // field is set.
        form.setActionName(actionAcceptButton.getActionName());
        form.setActivityId(activityId);
        form.setCheckForm(actionAcceptButton.getCheckForm());
        // The locale is not a parameter: it is read at build time from the calling thread's
        // LocaleContextHolder, so the form takes the locale of whichever thread calls build.
        form.setLocale(LocaleContextHolder.getLocale());
        form.setProcessContext(processContext);
        form.setProcessId(processId);
        form.setTransaction(transaction);
        form.setUserId(userId);
        
        return form;
    }
    
}
