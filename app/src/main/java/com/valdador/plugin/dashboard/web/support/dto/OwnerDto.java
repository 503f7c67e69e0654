/*
 * Reduces a User to its id, user name and full name for the browser.
 */
package com.valdador.plugin.dashboard.web.support.dto;

import com.valdador.pwfl.administration.user.User;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The owner of a dashboard.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OwnerDto {

    private Long id;
    private String userName;
    private String fullName;

    public static OwnerDto create(User user) {
        // A null user gives a null owner instead of an owner with empty fields.
        return user == null ? null : new OwnerDto(user.getObjectId(), user.getUserName(), user.getFullName());
    }
}
