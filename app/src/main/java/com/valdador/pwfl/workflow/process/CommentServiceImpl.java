package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.util.BaseFinderImpl;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Comments of processes and their activities (pm_activitycomments), the oldest first.
 */
@Service("commentService")
public class CommentServiceImpl extends BaseFinderImpl<Comment, Long, CommentDao> implements CommentService {

	@Autowired
	@Qualifier("activityService")
	private ActivityService activityService;

	@Autowired
	public CommentServiceImpl(CommentDao dao) {
		this.dao = dao;
	}

	@Override
	@Transactional(readOnly = true)
	public List<Comment> getCommentsForProcess(String processId) {
		return findByCriteria(DetachedCriteria.forClass(Comment.class).add(Restrictions.eq("processId", processId)).addOrder(Order.asc("timestamp")));
	}

	@Override
	@Transactional
	public void deleteById(Long id) {
		Comment comment = dao.get(id);
		if (comment != null) {
			dao.delete(comment);
		}
	}

	@Override
	@Transactional(readOnly = true)
	public List<Comment> getCommentsForActivity(String activityId) {
		return findByCriteria(DetachedCriteria.forClass(Comment.class).add(Restrictions.eq("activityId", activityId)).addOrder(Order.asc("timestamp")));
	}

	@Override
	@Transactional
	public Long createComment(Comment comment) {
		return createComment(comment, true);
	}

	/**
	 * The comment row holds no visibility column, so a comment is kept as it is either way.
	 */
	@Override
	@Transactional
	public Long createComment(Comment comment, boolean publicComment) {
		if (comment.getTimestamp() == null) {
			comment.setTimestamp(System.currentTimeMillis());
		}
		return dao.save(comment);
	}

	/**
	 * Every caller passes the process id, the activity id and then the user: a user may comment
	 * on an activity that is still open and assigned to him.
	 */
	@Override
	public boolean canUserAddComment(String processId, String activityId, String user) {
		Activity activity = activityService.getActivity(processId, activityId);
		return activity != null && activity.isOpen() && activityService.getAssignments(processId, activityId).contains(user);
	}
}
