/*
 * Snapshot of a user's identity, contact fields, groups, positions and MFA settings, built from a
 * User entity or from JSON. The expanded flag decides whether group and position lists are copied;
 * without it both stay null. The nested GroupInfo, PositionInfo and UnitInfo carry only names and
 * symbols. PositionInfo builds its occupant and higher position unexpanded, which keeps the graph
 * finite. getInitials derives up to two capital letters from the full name, falling back to the
 * user name.
 */
package com.valdador.pwfl.administration.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.user.authorization.mfa.MFAMethod;

import java.beans.ConstructorProperties;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * User information.
 *
 */
@Getter
public class UserInfo {

    private final String userName;
    private final String firstName;
    private final String lastName;
    private String fullName;
    private String email;
    private String number;
    private List<GroupInfo> groups;
    private List<PositionInfo> positions;
    private boolean anonymous;

    /**
     * Groups the MFA state as method, requireMFA, mfaConfigured and useMfa; each constructor
     * supplies all four.
     */
    private final UserInfoMfaConfig userInfoMfaConfig;

    private boolean onlySsoLogin;

    public UserInfo(User user) {
        this(user, true);
    }

    public UserInfo(String userName, String firstName, String lastName) {
        this.userName = userName;
        this.firstName = firstName;
        this.lastName = lastName;
        // This constructor does no null defaulting: email, number, groups and positions stay null,
        // anonymous is false and the MFA settings are all off.
        this.fullName = StringUtils.trim(this.firstName + " " + this.lastName);
        userInfoMfaConfig = new UserInfoMfaConfig(null, false, false, false);
    }

    public UserInfo(User user, boolean expanded) {
        this.userName = user.getUserName();
        // def turns null names into empty strings, so the full name never contains the text null;
        // e.g. first name Ann and a null last name give "Ann " trimmed to "Ann".
        this.firstName = def(user.getFirstName());
        this.lastName = def(user.getLastName());
        this.fullName = StringUtils.trim(this.firstName + " " + this.lastName);
        this.email = def(user.getEmail());
        this.number = def(user.getNumber());
        this.anonymous = user.isAnonymous();
        // Users built from an entity never start with requireMFA set, and mfaConfigured is true
        // whenever the user has an MFA method stored.
        userInfoMfaConfig = new UserInfoMfaConfig(user.getMfaMethod(), false, user.getMfaMethod() != null, user.isUseMfa());
        this.onlySsoLogin = user.isOnlySsoLogin();
        // Unexpanded instances keep groups and positions null rather than empty, so readers must
        // check for null.
        if (expanded) {
            this.groups = Lists.newArrayList();
            this.positions = Lists.newArrayList();
            for (UserGroup group : user.getGroups()) {
                this.groups.add(new GroupInfo(group));
            }
            for (Position position : user.getPositions()) {
                // Each position is built expanded, carrying its unit and an unexpanded higher
                // position.
                this.positions.add(new PositionInfo(position));
            }
        }
    }

    /**
     * Jackson maps JSON fields to these parameters by the listed names; the four MFA values are
     * folded into a single UserInfoMfaConfig.
     */
    @JsonCreator
    @ConstructorProperties({"userName", "firstName", "lastName", "fullName", "email", "number", "groups", "positions", "anonymous", "mfaMethod", "requireMFA", "mfaConfigured", "useMfa", "onlySsoLogin"})
    public UserInfo(String userName, String firstName, String lastName, String fullName, String email, String number,
                    List<GroupInfo> groups, List<PositionInfo> positions, boolean anonymous, MFAMethod mfaMethod, boolean requireMFA, boolean mfaConfigured, boolean useMfa, boolean onlySsoLogin) {
        this.userName = userName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.fullName = fullName;
        this.email = email;
        this.number = number;
        this.groups = groups;
        this.positions = positions;
        this.anonymous = anonymous;
        userInfoMfaConfig = new UserInfoMfaConfig(mfaMethod, requireMFA, mfaConfigured, useMfa);
        this.onlySsoLogin = onlySsoLogin;
    }

    public static UserInfo of(User user, boolean expanded) {
        // Null-safe factory; PositionInfo uses it for a position's occupant.
        return user != null ? new UserInfo(user, expanded) : null;
    }

    private String def(String value) {
        return value != null ? value : "";
    }

    /**
     * Kept out of serialised output because it is derived. Splits on whitespace, drops blank
     * pieces and joins the first letter of at most two words: "anna maria kowal" gives "AM". A
     * blank full name falls back to the user name, so "jsmith" gives "J".
     */
    @JsonIgnore
    public String getInitials() {
        var displayName = StringUtils.isNotBlank(fullName) ? fullName : userName;
        return Arrays.stream(displayName.split("\\s+", -1))
                .filter(StringUtils::isNotBlank)
                .limit(2)
                .map(word -> word.substring(0,1))
                .collect(Collectors.joining())
                .toUpperCase();
    }

    /**
     * Carries only the group's name.
     */
    public static class GroupInfo {

        @Getter
        private String name;

        public GroupInfo(UserGroup group) {
            this.name = group.getName();
        }

        @JsonCreator
        @ConstructorProperties({"name"})
        public GroupInfo(String name) {
            this.name = name;
        }

    }

    @Getter
    public static class PositionInfo {

        private String name;
        private String symbol;
        private UnitInfo unit;
        private UserInfo user;
        private PositionInfo higherPosition;

        public PositionInfo(Position position) {
            this(position, true);
        }

        public PositionInfo(Position position, boolean expanded) {
            this.name = position.getName();
            this.symbol = position.getSymbol();
            // The occupant is built unexpanded, so it holds no positions and construction does not
            // loop back through the user.
            this.user = UserInfo.of(position.getUser(), false);
            // Unexpanded positions leave unit and higherPosition null; the higher position is
            // itself built unexpanded, so the chain stops one level up.
            if (expanded) {
                this.unit = UnitInfo.of(position.getOrganizationalUnit());
                this.higherPosition = of(position.getHigherPosition(), false);
            }
        }

        @JsonCreator
        @ConstructorProperties({"name", "symbol", "unit", "user", "higherPosition"})
        public PositionInfo(String name, String symbol, UnitInfo unit, UserInfo user, PositionInfo higherPosition) {
            this.name = name;
            this.symbol = symbol;
            this.unit = unit;
            this.user = user;
            this.higherPosition = higherPosition;
        }

        public static PositionInfo of(Position position, boolean expanded) {
            return position != null ? new PositionInfo(position, expanded) : null;
        }

    }

    @Getter
    public static class UnitInfo {

        private String name;
        private String symbol;

        public UnitInfo(OrganizationalUnit unit) {
            this.name = unit.getName();
            this.symbol = unit.getSymbol();
        }

        @JsonCreator
        @ConstructorProperties({"name", "symbol"})
        public UnitInfo(String name, String symbol) {
            this.name = name;
            this.symbol = symbol;
        }

        /**
         * Null-safe factory; a position without an organizational unit gets a null UnitInfo.
         */
        public static UnitInfo of(OrganizationalUnit unit) {
            return unit != null ? new UnitInfo(unit) : null;
        }

    }

}
