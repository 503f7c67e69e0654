/*
 * Pairs a Role model with its RoleElement by fixing the type parameters of Zipped; it adds no
 * members beyond the constructor.
 */
package com.valdador.pwfl.api.workflow.process.map.zipped;

import com.valdador.pwfl.api.workflow.process.map.Role;
import com.valdador.pwfl.api.workflow.process.map.element.RoleElement;

public class ZippedRole extends Zipped<Role, RoleElement> {

    public ZippedRole(Role model, RoleElement element) {
        super(model, element);
    }

}
