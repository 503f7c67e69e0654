/*
 * Replaces the stored budget entries for one financial year with the rows passed in by the
 * workflow. Each row field arrives as its own semicolon-separated string, and the strings are read
 * in parallel by position. execute builds one BudgetEntry per project number and loads the entries
 * already stored for that year. It deletes stored entries that are absent from the new list and
 * saves new entries that are not yet stored. Entries that match in both lists stay untouched.
 */
package com.valdador.pwfl.client.processes.budget;

import com.valdador.pwfl.client.util.extension.budget.BudgetEntry;
import com.valdador.pwfl.support.CustomService;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class BudgetUpdate {
	
	public static void execute(
			AppParameter i_financialYear,
			AppParameter i_projectNumber,
			AppParameter i_projectDescription,
			AppParameter i_typeOfAsset,
			AppParameter i_projectAmount,
			AppParameter i_investmentType,
			AppParameter i_approved, 
			AppParameter i_projectDecision,
			AppParameter i_projectStatus,
			AppParameter i_budgetDescription,
			AppParameter i_projectLeader) throws Exception {

		String sFinancialYear = (String) i_financialYear.the_value;
		// The -1 limit keeps trailing empty fields, so "A;;" gives three elements and the columns
		// stay aligned by index.
		String[] tabProjectNumber = ((String) i_projectNumber.the_value).split(";", -1);
		String[] tabProjectDescription = ((String) i_projectDescription.the_value).split(";", -1);
		String[] tabTypeOfAsset = ((String) i_typeOfAsset.the_value).split(";", -1);
		String[] tabProjectAmount = ((String) i_projectAmount.the_value).split(";", -1);
		String[] tabInvestmentType = ((String) i_investmentType.the_value).split(";", -1);
		String[] tabApproved = ((String) i_approved.the_value).split(";", -1);
		String[] tabProjectDecision = ((String) i_projectDecision.the_value).split(";", -1);
		String[] tabProjectStatus = ((String) i_projectStatus.the_value).split(";", -1);
		String[] tabBudgetDescription = ((String) i_budgetDescription.the_value).split(";", -1);
		
		List<BudgetEntry> newBudgetEntries = new ArrayList<>();
		// Row count comes from the project numbers alone, so every other split array needs at
		// least as many elements or indexing throws.
		for(int i = 0; i < tabProjectNumber.length; i++)
		{
			BudgetEntry budget = new BudgetEntry();
			budget.setFinancialYear(sFinancialYear);
			budget.setProjectNumber(tabProjectNumber[i]);
			budget.setProjectDescription(tabProjectDescription[i]);
			budget.setTypeOfAsset(tabTypeOfAsset[i]);
			budget.setProjectAmount(tabProjectAmount[i]);
			budget.setInvestmentType(tabInvestmentType[i]);
			budget.setApproved(tabApproved[i]);
			budget.setProjectDecision(tabProjectDecision[i]);
			budget.setProjectStatus(tabProjectStatus[i]);
			budget.setBudgetDescription(tabBudgetDescription[i]);
			
			newBudgetEntries.add(budget);
		}
		
		CustomService<BudgetEntry, Long> budgetService = ServiceFactory.getCustomService(BudgetEntry.class, Long.class);
		
		DetachedCriteria dc = DetachedCriteria.forClass(BudgetEntry.class);
		dc.add(Restrictions.eq("financialYear", sFinancialYear));
		List<BudgetEntry> oldBudgetEntries = budgetService.findByCriteria(dc);
		
		// List.contains matches through BudgetEntry.equals, so what counts as "the same row" is
		// decided there. Deletes run before saves.
		for (BudgetEntry budget : oldBudgetEntries)
		{
			if (!newBudgetEntries.contains(budget))
				budgetService.delete(budget);
		}
		for (BudgetEntry budget : newBudgetEntries)
		{
			if (!oldBudgetEntries.contains(budget))
				budgetService.save(budget);
		}
	}
}
