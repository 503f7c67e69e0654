/*
 * A system dashboard tied to one process definition, whose visibility is decided per user by the
 * authorization rights tree instead of being open to all.
 */
package com.valdador.pwfl.dashboard.internal;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.User;

import lombok.Getter;

/**
 * The system dashboard of a process definition: seen by those who may view its processes.
 */
@Getter
public class ProcessDashboard extends SystemDashboard {

    private final String processDefId;

    public ProcessDashboard(String id, String processDefId, String nameTranslationKey, String descriptionTranslationKey) {
        super(id, nameTranslationKey, descriptionTranslationKey);
        this.processDefId = processDefId;
    }

    @Override
    public boolean isVisibleFor(User user) {
        // Asks about the view right on this definition's processes; only the results 0 and 1 make
        // the dashboard visible.
        int right = Authorization.CheckRight(
                RightTreeBuilder.builder().system().workflow().processes().view().custom(processDefId).build(), user.getUserName(), false);
        return right == 0 || right == 1;
    }
}
