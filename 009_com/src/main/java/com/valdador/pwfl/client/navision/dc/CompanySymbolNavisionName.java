/*
 * JPA entity for table pm_client_symbol_table_name, with one row per company symbol holding the
 * Navision table prefix and a SOAP address.
 */
package com.valdador.pwfl.client.navision.dc;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@SequenceGenerator(name = "pm_client_symbol_table_name_seq", sequenceName = "pm_client_symbol_table_name_seq")
@Table(name = "pm_client_symbol_table_name")
public class CompanySymbolNavisionName {

	/**
	 * Assigned from sequence pm_client_symbol_table_name_seq on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_client_symbol_table_name_seq")
	private Long id;
	private String companySymbol;
	/**
	 * Goes before the $ in bracketed table names built by the lookup services.
	 */
	private String tablePrefix;
	private String soapAdress;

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

	public String getTablePrefix() {
		return tablePrefix;
	}

	public void setTablePrefix(String tablePrefix) {
		this.tablePrefix = tablePrefix;
	}

	public String getSoapAdress() {
		return soapAdress;
	}

	public void setSoapAdress(String soapAdress) {
		this.soapAdress = soapAdress;
	}

}
