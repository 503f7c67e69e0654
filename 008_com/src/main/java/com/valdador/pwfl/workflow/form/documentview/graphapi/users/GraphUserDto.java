/*
 * Flat immutable carrier for one user's directory profile: identity and naming, job and
 * organization, location, contact, and age and consent fields. Every component is a String except
 * businessPhones, which is a list, and the record applies no validation or defaults.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.users;

import java.util.List;

public record GraphUserDto(
    String id,
    String displayName,
    String givenName,
    String surname,
    String userPrincipalName,
    String userType,
    String jobTitle,
    String companyName,
    String department,
    String employeeId,
    String employeeType,
    String employeeHireDate,
    String officeLocation,
    String streetAddress,
    String city,
    String state,
    String postalCode,
    String country,
    List<String> businessPhones,
    String mobilePhone,
    String mail,
    String faxNumber,
    String mailNickname,
    String ageGroup,
    String consentProvidedForMinor) {}
