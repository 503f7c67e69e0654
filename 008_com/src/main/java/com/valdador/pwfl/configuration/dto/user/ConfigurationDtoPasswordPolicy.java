/*
 * Configuration DTO for one password policy profile, keyed by profileKey. It holds lengths, counts
 * and times as Long values, and character and login rules as Boolean flags.
 */
package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class ConfigurationDtoPasswordPolicy extends ConfigurationDtoConfigObject {

    /**
     * Every setting uses a wrapper type, so a field that was never set stays null rather than zero
     * or false. Code reading these values must handle null before unboxing.
     */
    @Getter
    @Setter
    private String profileKey;

    @Getter
    @Setter
    private Long changePasswordTime;

    @Getter
    @Setter
    private Long minPasswordLength;

    @Getter
    @Setter
    private Long maxPasswordLength;

    @Getter
    @Setter
    private Boolean requireVariableLetterSize;

    @Getter
    @Setter
    private Boolean requireNumbers;

    @Getter
    @Setter
    private Boolean requireSpecialCharacters;

    @Getter
    @Setter
    private Long numberOfRememberedBackPasswords;

    @Getter
    @Setter
    private Long blockAfterLoginAttempts;

    @Getter
    @Setter
    private Long unblockAfter;

    @Getter
    @Setter
    private Boolean sendUnblockingEmail;

    @Getter
    @Setter
    private Long priority;

    @Getter
    @Setter
    private Boolean forcePassChange;

    @Getter
    @Setter
    private Boolean allowUniversalPasswordLogin;

    @Getter
    @Setter
    private Boolean checkPasswordAgainstDictionary;

    @Getter
    @Setter
    private Boolean requireMFA;

    /**
     * Uses the profile key both as the base display name and as profileKey. The no-arg constructor
     * leaves both unset.
     */
    public ConfigurationDtoPasswordPolicy(String profileKey) {
        super(profileKey);
        this.profileKey = profileKey;
    }

}
