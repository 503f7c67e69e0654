/*
 * An immutable pair of user-name lists: those detached from a group and those skipped. empty()
 * returns two empty lists, and @ConstructorProperties lets bean-aware frameworks map property
 * names to the constructor's parameters.
 */
package com.valdador.pwfl.administration.user;

import java.beans.ConstructorProperties;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

@Getter
public class GroupUsersDetachResult {

    private final List<String> detachedUserNames;

    private final List<String> skippedUserNames;

    public static GroupUsersDetachResult empty() {
        return new GroupUsersDetachResult(Collections.emptyList(), Collections.emptyList());
    }

    @ConstructorProperties({"detachedUserNames", "skippedUserNames"})
    public GroupUsersDetachResult(final List<String> detachedUserNames, final List<String> skippedUserNames) {
        this.detachedUserNames = detachedUserNames;
        this.skippedUserNames = skippedUserNames;
    }
}
