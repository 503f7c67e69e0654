/*
 * JPA entity for one row of pm_client_poziom_akceptacji, holding the limits for acceptance levels
 * two to five for one pair of process and company symbol. AcceptLimitGetter looks up a row by both
 * fields, and each level service reads one limit column from it.
 */
package com.valdador.pwfl.client.accept;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "pm_client_poziom_akceptacji")
@SequenceGenerator(name = "pm_client_poziom_akceptacji_seq", sequenceName = "pm_client_poziom_akceptacji_seq")
public class AcceptLimit {

	/**
	 * Ids are drawn from the sequence named in the class annotation.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_client_poziom_akceptacji_seq")
	private Long id;
	
	private String process;
	
	@Column(name = "companySymbol")
    private String companySymbol;
	/**
	 * The limits are nullable Doubles, and every level service treats null or 0 as no limit for
	 * that level.
	 */
	private Double limit2;
	private Double limit3;
	private Double limit4;
	private Double limit5;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getCompanySymbol() {
		return companySymbol;
	}
	public void setCompanySymbol(String companySymbol) {
		this.companySymbol = companySymbol;
	}
	public String getProcess() {
		return process;
	}
	public void setProcess(String process) {
		this.process = process;
	}
	public Double getLimit2() {
		return limit2;
	}
	public void setLimit2(Double limit2) {
		this.limit2 = limit2;
	}
	public Double getLimit3() {
		return limit3;
	}
	public void setLimit3(Double limit3) {
		this.limit3 = limit3;
	}
	public Double getLimit4() {
		return limit4;
	}
	public void setLimit4(Double limit4) {
		this.limit4 = limit4;
	}
	public Double getLimit5() {
		return limit5;
	}
	public void setLimit5(Double limit5) {
		this.limit5 = limit5;
	}
	
	
}
