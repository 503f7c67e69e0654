/*
 * Names one substituting user and the transfer type of that substitution, set only through the
 * constructor.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.workflow.assignment.TransferType;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class UserActivitySubstitution {
    private String userId;
    private TransferType substitutionType;
}
