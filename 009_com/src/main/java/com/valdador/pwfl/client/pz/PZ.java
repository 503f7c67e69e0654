/*
 * JPA entity for one PZ line stored in pm_client_pz, whose id comes from the sequence
 * pm_client_pz_seq. The mapping annotations sit on getId, so the provider uses property access: it
 * reads and writes through the getter and setter pairs rather than the fields.
 * DeliverOrderSaver.saveInDB saves lists of these, and both savers turn them into process context
 * values through convertToMapValues.
 */
package com.valdador.pwfl.client.pz;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Pozycja PZ zapisywana w tabeli pm_client_pz
 * 
 *
 */
@Entity
@Table(name = "pm_client_pz")
@SequenceGenerator(name="pm_client_pz_seq", sequenceName = "pm_client_pz_seq")
public class PZ {
	/**
	 * Null until the entity is saved, when the sequence generator assigns it.
	 */
	private Long id;
	private String orderProcessId;
	private String invoiceProcessId;
	/**
	 * Primitive, so a new record starts as false.
	 */
	private boolean attach;
	private String companySymbol;
	private String supplierTaxNo;
	private String supplierName;
	private Date orderDate;
	private Date provideOrderDate;
	private String orderType;
	private String name;
	private String number;
	private String line;

	/**
	 * Accounting fields; their names, lower-cased, are the IdPZ keys account, mpk,
	 * departamentcode, actsegment and contrtact.
	 */
	private String account;
	private String mpk;
	private String departamentCode;
	private String actSegment;
	private String contrtact;

	/**
	 * Primitive doubles start at 0.0 and cannot hold null, unlike orderNettoValue below.
	 */
	private double amount;
	private double unitPrice;
	private double nettoValue;
	/**
	 * Read through IdPZ.PROJECT_ID, whose value is this property's name.
	 */
	private String description;
	private String mesureUnit;
	private String purchaserFullName;
	private String purchaserUserName;
	/**
	 * Boxed Double, so it may be null when unset.
	 */
	private Double orderNettoValue;
	private String costTypeTab;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_client_pz_seq")
	public Long getId() {
		return id;
	}

	public String getOrderProcessId() {
		return orderProcessId;
	}

	public void setOrderProcessId(String orderProcessId) {
		this.orderProcessId = orderProcessId;
	}

	public String getInvoiceProcessId() {
		return invoiceProcessId;
	}

	public void setInvoiceProcessId(String invoiceProcessId) {
		this.invoiceProcessId = invoiceProcessId;
	}

	public boolean isAttach() {
		return attach;
	}

	public void setAttach(boolean attach) {
		this.attach = attach;
	}

	public String getCompanySymbol() {
		return companySymbol;
	}

	public void setCompanySymbol(String companySymbol) {
		this.companySymbol = companySymbol;
	}

	public String getSupplierTaxNo() {
		return supplierTaxNo;
	}

	public void setSupplierTaxNo(String supplierTaxNo) {
		this.supplierTaxNo = supplierTaxNo;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMpk() {
		return mpk;
	}

	public void setMpk(String mpk) {
		this.mpk = mpk;
	}

	public String getDepartamentCode() {
		return departamentCode;
	}

	public void setDepartamentCode(String departamentCode) {
		this.departamentCode = departamentCode;
	}

	public String getActSegment() {
		return actSegment;
	}

	public void setActSegment(String actSegment) {
		this.actSegment = actSegment;
	}

	public String getContrtact() {
		return contrtact;
	}

	public void setContrtact(String contrtact) {
		this.contrtact = contrtact;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public double getNettoValue() {
		return nettoValue;
	}

	public void setNettoValue(double nettoValue) {
		this.nettoValue = nettoValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Under property access the provider sets the generated id through this setter after save.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public String getMesureUnit() {
		return mesureUnit;
	}

	public void setMesureUnit(String mesureUnit) {
		this.mesureUnit = mesureUnit;
	}

	public Date getProvideOrderDate() {
		return provideOrderDate;
	}

	public void setProvideOrderDate(Date provideOrderDate) {
		this.provideOrderDate = provideOrderDate;
	}

	public Double getOrderNettoValue() {
		return orderNettoValue;
	}

	public void setOrderNettoValue(Double orderNettoValue) {
		this.orderNettoValue = orderNettoValue;
	}

	public String getPurchaserFullName() {
		return purchaserFullName;
	}

	public void setPurchaserFullName(String purchaserFullName) {
		this.purchaserFullName = purchaserFullName;
	}

	public String getPurchaserUserName() {
		return purchaserUserName;
	}

	public void setPurchaserUserName(String purchaserUserName) {
		this.purchaserUserName = purchaserUserName;
	}

	/**
	 * costTypeTab, lower-cased, is the value of IdPZ.COST_TYPE_ID.
	 */
	public String getCostTypeTab() {
		return costTypeTab;
	}

	public void setCostTypeTab(String costTypeTab) {
		this.costTypeTab = costTypeTab;
	}

}
