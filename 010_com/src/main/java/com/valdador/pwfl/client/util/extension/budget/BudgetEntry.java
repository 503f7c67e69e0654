/*
 * JPA entity for one row of the pm_custom_budget table, holding every business value as a String
 * (the amount included) and a Long id drawn from a database sequence. Because the mapping
 * annotation sits on getId, the persistence provider reads and writes state through the getters
 * and setters rather than the fields. Equality and hashing are value-based over ten of the text
 * properties, so two instances with different ids but the same values compare equal.
 */
package com.valdador.pwfl.client.util.extension.budget;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Binds the entity to pm_custom_budget and declares the pm_custom_budget_id_seq generator that
 * getId refers to by name.
 */
@Entity
@Table(name = "pm_custom_budget")
@SequenceGenerator(name = "pm_custom_budget_id_seq", sequenceName = "pm_custom_budget_id_seq")
public class BudgetEntry {
	
	/**
	 * Stays null for a new instance until setId is called or the provider assigns a generated
	 * value on persist.
	 */
	private Long id;
	private String financialYear;
	private String projectNumber;
	private String projectDescription;
	private String projectDecision;
	private String projectStatus;
	private String projectLeader;
	private String typeOfAsset;
	/**
	 * Kept as text, so any numeric check or arithmetic on the amount has to parse it first.
	 */
	private String projectAmount;
	private String investmentType;
	private String approved;
	private String budgetDescription;
	
	@Id 
	@GeneratedValue(strategy = GenerationType.AUTO, generator="pm_custom_budget_id_seq")
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getFinancialYear() {
		return financialYear;
	}
	public void setFinancialYear(String financialYear) {
		this.financialYear = financialYear;
	}
	public String getProjectNumber() {
		return projectNumber;
	}
	public void setProjectNumber(String projectNumber) {
		this.projectNumber = projectNumber;
	}
	public String getProjectDescription() {
		return projectDescription;
	}
	public void setProjectDescription(String projectDescription) {
		this.projectDescription = projectDescription;
	}
	public String getProjectDecision() {
		return projectDecision;
	}
	public void setProjectDecision(String projectDecision) {
		this.projectDecision = projectDecision;
	}
	public String getProjectStatus() {
		return projectStatus;
	}
	public void setProjectStatus(String projectStatus) {
		this.projectStatus = projectStatus;
	}
	public String getProjectLeader() {
		return projectLeader;
	}
	public void setProjectLeader(String projectLeader) {
		this.projectLeader = projectLeader;
	}
	public String getTypeOfAsset() {
		return typeOfAsset;
	}
	public void setTypeOfAsset(String typeOfAsset) {
		this.typeOfAsset = typeOfAsset;
	}
	public String getProjectAmount() {
		return projectAmount;
	}
	public void setProjectAmount(String projectAmount) {
		this.projectAmount = projectAmount;
	}
	public String getInvestmentType() {
		return investmentType;
	}
	public void setInvestmentType(String investmentType) {
		this.investmentType = investmentType;
	}
	public String getApproved() {
		return approved;
	}
	public void setApproved(String approved) {
		this.approved = approved;
	}
	public String getBudgetDescription() {
		return budgetDescription;
	}
	public void setBudgetDescription(String budgetDescription) {
		this.budgetDescription = budgetDescription;
	}
	
	/**
	 * Objects.equals lets two nulls match, and id and projectLeader are not compared, so rows
	 * differing only in those are equal. Null or any non-BudgetEntry argument gives false, while a
	 * subclass instance can still equal a BudgetEntry.
	 */
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof BudgetEntry))
		{ return false; }
		if(!Objects.equals(getFinancialYear(), ((BudgetEntry) obj).getFinancialYear())) 
		{ return false; }
		if(!Objects.equals(getProjectNumber(), ((BudgetEntry) obj).getProjectNumber())) 
		{ return false; }
		if(!Objects.equals(getProjectDescription(), ((BudgetEntry) obj).getProjectDescription())) 
		{ return false; }
		if(!Objects.equals(getTypeOfAsset(), ((BudgetEntry) obj).getTypeOfAsset()))
		{ return false; }
		if(!Objects.equals(getProjectAmount(), ((BudgetEntry) obj).getProjectAmount()))
		{ return false; }
		if(!Objects.equals(getInvestmentType(), ((BudgetEntry) obj).getInvestmentType()))
		{ return false; }
		if(!Objects.equals(getApproved(), ((BudgetEntry) obj).getApproved()))
		{ return false; }
		if(!Objects.equals(getProjectDecision(), ((BudgetEntry) obj).getProjectDecision()))
		{ return false; }
		if(!Objects.equals(getProjectStatus(), ((BudgetEntry) obj).getProjectStatus()))
		{ return false; }
		if(!Objects.equals(getBudgetDescription(), ((BudgetEntry) obj).getBudgetDescription()))
		{ return false; }
		return true;
		
	}

	/**
	 * Hashes exactly the properties that equals compares, which keeps equal objects on equal hash
	 * codes; a property added to one method must be added to the other.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(getFinancialYear(), getProjectNumber(),
				getProjectDescription(), getTypeOfAsset(), getProjectAmount(), getInvestmentType(),
				getApproved(), getProjectDecision(), getProjectStatus(), getBudgetDescription());
	}

}
