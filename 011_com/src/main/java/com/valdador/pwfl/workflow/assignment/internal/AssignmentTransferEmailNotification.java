/*
 * Hook that, when an assignment is transferred, sends notifications about the process and activity
 * to the recipients inside a Shark transaction. The recipient set is copied into a list for
 * Tools.sendNotifications. Any failure, including one from opening the transaction, is logged as a
 * warning and swallowed, so the caller of the hook never sees it.
 */
package com.valdador.pwfl.workflow.assignment.internal;

import com.talrarex.util.Tools;
import com.valdador.pwfl.hook.annotation.Hook;
import com.valdador.pwfl.transaction.support.SharkTransactionCallbackWithoutResult;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.workflow.assignment.AssignmentHookAdapter;

import java.util.ArrayList;
import java.util.Set;

import org.enhydra.shark.api.SharkTransaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * Sends e-mail notifications to assignment recipients on task transfer
 */
@Hook
public class AssignmentTransferEmailNotification extends AssignmentHookAdapter {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public void assignmentTransferred(final String processId, final String activityId, final Set<String> recipients) {
		try {
			// A new template per call opens the transaction that the notification call needs as
			// its first argument.
			SharkTransactionTemplate stt = new SharkTransactionTemplate();
			stt.execute(new SharkTransactionCallbackWithoutResult() {

				@Override
				public void doInSharkTransactionWithoutResult(SharkTransaction transaction, TransactionStatus status)
						throws Exception {
					Tools.sendNotifications(transaction, processId, activityId, new ArrayList<String>(recipients));
				}
			});
		} catch (Exception e) {
			// Only logged: the transfer that fired the hook continues regardless.
			log.warn("Could not send create and process email notification", e);
		}
	}

}
