/*
 * Replaces the logical database name and the transaction handling of the listed Shark data objects
 * and managers with tenant-aware behaviour through AspectJ around advice. None of the three
 * advices calls proceed, so the advised Shark methods never run their own code. The database name
 * is read from TenancyContext, so a tenant must be set there before any listed data object asks
 * for its database. The group and authentication managers get the DODS transaction of the user
 * transaction they are passed, and their endTransaction is a no-op, so committing and releasing
 * that transaction is left to the code that owns it.
 */
package com.valdador.pwfl.tenancy.aspect;

import com.lutris.appserver.server.sql.DBTransaction;
import com.valdador.pwfl.tenancy.TenancyContext;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.enhydra.shark.usertransaction.SharkDODSUserTransaction;

/**
 * Must be woven into the Shark classes for the advice to take effect; it holds no state, and every
 * advice works only from TenancyContext or the intercepted call's arguments.
 */
@Aspect
public class SharkDataObjectsAspect {

	// Routes every Shark data object to the logical database of the current tenant
	@Around("execution(* org.enhydra.shark.eventaudit.data.ActivityStateEventAuditDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.eventaudit.data.AssignmentEventAuditDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.eventaudit.data.CreateProcessEventAuditDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.eventaudit.data.DataEventAuditDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.eventaudit.data.EventTypeDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.eventaudit.data.NewEventAuditDataBLOBDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.eventaudit.data.NewEventAuditDataDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.eventaudit.data.NewEventAuditDataWOBDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.eventaudit.data.OldEventAuditDataBLOBDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.eventaudit.data.OldEventAuditDataDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.eventaudit.data.OldEventAuditDataWOBDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.eventaudit.data.ProcessStateEventAuditDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.eventaudit.data.StateEventAuditDO.get_logicalDBName()) ||"

			+ "execution(* org.enhydra.shark.instancepersistence.data.ActivityDataBLOBDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.instancepersistence.data.ActivityDataDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.instancepersistence.data.ActivityDataWOBDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.instancepersistence.data.ActivityDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.instancepersistence.data.ActivityStateDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.instancepersistence.data.AndJoinEntryDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.instancepersistence.data.AssignmentDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.instancepersistence.data.DeadlineDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.instancepersistence.data.ProcessDataBLOBDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.instancepersistence.data.ProcessDataDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.instancepersistence.data.ProcessDataWOBDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.instancepersistence.data.ProcessDefinitionDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.instancepersistence.data.ProcessDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.instancepersistence.data.ProcessRequesterDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.instancepersistence.data.ProcessStateDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.instancepersistence.data.ResourceDO.get_logicalDBName()) ||"

			+ "execution(* org.enhydra.shark.repositorypersistence.data.NextXPDLVersionDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.repositorypersistence.data.XPDLDataDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.repositorypersistence.data.XPDLDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.repositorypersistence.data.XPDLHistoryDataDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.repositorypersistence.data.XPDLHistoryDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.repositorypersistence.data.XPDLReferenceDO.get_logicalDBName()) ||"

			+ "execution(* org.enhydra.shark.usergroup.data.GroupDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.usergroup.data.GroupLinkDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.usergroup.data.UserDO.get_logicalDBName()) ||"
			+ "execution(* org.enhydra.shark.usergroup.data.UserLinkDO.get_logicalDBName()) ||"

			+ "execution(* org.enhydra.shark.utilities.dods.CounterDO.get_logicalDBName())")
	public String getLogicalDatabase() {
		// The tenant identifier doubles as the DODS logical database name, so each tenant needs a
		// logical database registered under exactly that identifier.
		return TenancyContext.getTenant().getIdentifier();
	}

	// Reuses the DODS transaction of the passed user transaction instead of opening a new one
	@Around("execution(* org.enhydra.shark.usergroup.DODSUserGroupManager.beginTransaction(..)) ||"
			+ "execution(* org.enhydra.shark.authentication.DODSAuthenticationManager.beginTransaction(..))")
	public DBTransaction beginTransaction(ProceedingJoinPoint joinPoint) {
		// Takes the first argument of beginTransaction as the user transaction; the cast fails
		// with ClassCastException if the caller passes another type.
		return ((SharkDODSUserTransaction) joinPoint.getArgs()[0]).getDODSTransaction();
	}

	// Suppresses the managers' own transaction ending
	@Around("execution(* org.enhydra.shark.usergroup.DODSUserGroupManager.endTransaction(..)) ||"
			+ "execution(* org.enhydra.shark.authentication.DODSAuthenticationManager.endTransaction(..))")
	public void endTransaction(ProceedingJoinPoint joinPoint) {
	}

}
