/*
 * Declares how an AcceptanceActivityForm is assembled from a Shark transaction, process and
 * activity ids, a user id, a process context map and an accept button.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.component.button.ActionAcceptButton;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;

import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;

public interface AcceptanceActivityFormBuilder {

    AcceptanceActivityForm build(SharkTransaction transaction, String processId,
            String activityId, String userId,
            Map<String, Object> processContext,
            ActionAcceptButton actionAcceptButton);

}
