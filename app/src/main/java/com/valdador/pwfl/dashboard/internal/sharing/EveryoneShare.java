/*
 * A share with everyone; its rows carry share_type ALL and no target.
 */
package com.valdador.pwfl.dashboard.internal.sharing;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("ALL")
public class EveryoneShare extends DashboardShare {
}
