/*
 * Edits Hibernate settings, the SQL dialect class and SQL logging flag, in a deployment archive.
 */
package com.valdador.pwfl.it.deployment;

import org.hibernate.dialect.Dialect;

public interface HibernateConfiguration extends DeploymentConfiguration {

    void setDialect(Class<? extends Dialect> dialect);

    void setShowSql(boolean showSql);

}
