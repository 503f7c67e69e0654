/*
 * JPA entity holding, for each sequence symbol, the next number to hand out, stored in table
 * pm_client_sequence. Row ids come from the database sequence pm_client_sequence_seq.
 * ClientSequenceGenerator creates and advances these rows.
 */
package com.valdador.pwfl.client.tools;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "pm_client_sequence")
@SequenceGenerator(name = "pm_client_sequence_seq", sequenceName = "pm_client_sequence_seq")
public class ClientSequence {

	private Long id;
	private String sequenceSymbol;
	/**
	 * The next value to return, not the last one issued, because the generator returns it and then
	 * stores it plus one.
	 */
	private int currentNo;

	public ClientSequence() {
		super();
	}

	public ClientSequence(String sequenceSymbol, int currentNo) {
		super();
		this.sequenceSymbol = sequenceSymbol;
		this.currentNo = currentNo;
	}

	/**
	 * The mapping annotations sit on the getters, which selects property access.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_client_sequence_seq")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSequenceSymbol() {
		return sequenceSymbol;
	}

	public void setSequenceSymbol(String sequenceSymbol) {
		this.sequenceSymbol = sequenceSymbol;
	}

	public int getCurrentNo() {
		return currentNo;
	}

	public void setCurrentNo(int currentNo) {
		this.currentNo = currentNo;
	}

}
