/*
 * Holds the archive document ids of one settlement. Tools.readDocument finds it through
 * nr_delegacji and expects at most one row per number. Tools.saveDocument stores it by its id
 * alone, without looking for a row kept under the same number.
 */
package com.talrarex.DelegacjeModule.util.DbMap;

/**
 * The archive documents generated for a delegation's settlement (its summary and its vehicle
 * record), by nr_delegacji.
 */
public class DB_roz_del_dokument {

	private Long id;
	private String nr_delegacji;
	private String doc_id_podsumowanie;
	private String doc_id_karta_ewidencji;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getNr_delegacji() {
		return nr_delegacji;
	}
	public void setNr_delegacji(String nr_delegacji) {
		this.nr_delegacji = nr_delegacji;
	}
	public String getDoc_id_podsumowanie() {
		return doc_id_podsumowanie;
	}
	public void setDoc_id_podsumowanie(String doc_id_podsumowanie) {
		this.doc_id_podsumowanie = doc_id_podsumowanie;
	}
	public String getDoc_id_karta_ewidencji() {
		return doc_id_karta_ewidencji;
	}
	public void setDoc_id_karta_ewidencji(String doc_id_karta_ewidencji) {
		this.doc_id_karta_ewidencji = doc_id_karta_ewidencji;
	}
}
