/*
 * Persistence access for Comment entities, keyed by Long, with editing operations.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.EditableDao;

public interface CommentDao extends EditableDao<Comment, Long> {

}
