/*
 * Generic REST result that adds an entity payload to RestResult's success flag and optional
 * message. The factories always set the entity, even on failure, so the client can receive the
 * rejected object alongside the reason.
 */
package com.valdador.pwfl.web.support.ajax;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class EntityRestResult<T> extends RestResult {

    private T entity;

    public EntityRestResult(boolean success) {
        // No message is passed, so a result built this way carries only the flag.
        super(success, null);
    }

    public static <T> EntityRestResult<T> success(T entity) {
        EntityRestResult<T> resultObject = new EntityRestResult<>(true);
        resultObject.setEntity(entity);
        return resultObject;
    }

    public static <T> EntityRestResult<T> failure(T entity, String reason) {
        EntityRestResult<T> resultObject = new EntityRestResult<>(false, reason);
        resultObject.setEntity(entity);
        return resultObject;
    }

    public EntityRestResult(boolean success, String message) {
        super(success, message);
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }

}
