package com.valdador.pwfl.it;

import org.jboss.shrinkwrap.api.spec.WebArchive;

/**
 * Arquillian custom deployment class for PlusWorkflow war artifact.
 */
public interface PlusWorkflowArchive extends WebArchive {

}
