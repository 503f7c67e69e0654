/*
 * Immutable value holding a user id, a delegated user id and a transfer type. Lombok's @Value
 * makes the fields final and generates the getters, equals, hashCode and toString.
 */
package com.valdador.pwfl.indexer.workflow.activityreplacement.mode;

import com.valdador.pwfl.workflow.assignment.TransferType;

import java.beans.ConstructorProperties;

import lombok.Value;

@Value
public class ActivityReplacement {

    private Long userId;
    private Long delegatedUserId;
    private TransferType transferType;


    /**
     * Publishes the parameter names so that tools binding by property name can call this
     * constructor.
     */
    @ConstructorProperties({"userId", "delegatedUserId", "transferType"})
    public ActivityReplacement(Long userId, Long delegatedUserId, TransferType transferType) {
        this.userId = userId;
        this.delegatedUserId = delegatedUserId;
        this.transferType = transferType;
    }
}
