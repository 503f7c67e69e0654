/*
 * Extends the delegation table row with the display names of both users and builds such rows from
 * Substitution objects. convertToDelegation copies the id and the start and finish times as
 * milliseconds. It takes the user names and full names from the substituted and substitute users.
 * An absent role or blank process id becomes the wildcard "*".
 */
package com.talrarex.util;

import com.talrarex.database.UserDelegationsTable;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.substitution.Substitution;

import org.apache.commons.lang3.StringUtils;

public class UserDelegationsView extends UserDelegationsTable {
    private String sRealUserName;
    private String sDelegatedRealUserName;

    public String getsRealUserName() {
        return sRealUserName;
    }

    public void setsRealUserName(String sRealUserName) {
        this.sRealUserName = sRealUserName;
    }

    public String getsDelegatedRealUserName() {
        return sDelegatedRealUserName;
    }

    public void setsDelegatedRealUserName(String sDelegatedRealUserName) {
        this.sDelegatedRealUserName = sDelegatedRealUserName;
    }

    /**
     * The substitution's start and finish dates, substitute and substituted are each dereferenced,
     * so none of them may be null. The result is always marked active and has no parent.
     */
    public static UserDelegationsView convertToDelegation(Substitution substitution) {
        UserDelegationsView udv = new UserDelegationsView();
        udv.setId(substitution.getId());
        udv.setParentId(null);
        udv.setLFinishDate(substitution.getFinishDate().toDate().getTime());
        udv.setLStartDate(substitution.getStartDate().toDate().getTime());
        udv.setIsActive("true");
        udv.setsDelegatedRealUserName(substitution.getSubstitute().getFullName());
        udv.setSDelegatedUser(substitution.getSubstitute().getUserName());
        Role role = substitution.getRole();
        // With no role, the participant id is "*" rather than null; for example, a substitution
        // lacking a role yields SParticipantId "*".
        if (role != null) {
            udv.setSParticipantId(role.getRoleId());
        } else {
            udv.setSParticipantId("*");
        }
        String processDefId = substitution.getProcessDefId();
        // isNotBlank treats null, "" and whitespace-only values alike, so each of these becomes
        // "*".
        if (StringUtils.isNotBlank(processDefId)) {
            udv.setSProcesId(processDefId);
        } else {
            udv.setSProcesId("*");
        }
        udv.setsRealUserName(substitution.getSubstituted().getFullName());
        udv.setSUser(substitution.getSubstituted().getUserName());
        return udv;
    }

}
