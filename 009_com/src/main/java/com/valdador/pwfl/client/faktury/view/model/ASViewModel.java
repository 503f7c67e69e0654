/*
 * Maps each row of table pm_client_chg_faktura to one instance, one property per column as named
 * in its @Column annotation. Because @Id sits on a field, the JPA provider reads and writes the
 * fields directly, and the getters and setters serve only application code. The id is assigned
 * from a database sequence when the entity is persisted. Bean Validation checks the @NotNull and
 * @NotBlank constraints when validation runs. Dates are stored either as full timestamps or as
 * plain dates, depending on the @Type annotation.
 */
package com.valdador.pwfl.client.faktury.view.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.NotBlank;

/**
 * The named generator ties id generation to sequence pm_client_chg_faktura_id_seq, so rows from
 * other writers must draw ids from that sequence to avoid key clashes.
 */
@Entity
@Table(name = "pm_client_chg_faktura")
@SequenceGenerator(name = "pm_client_chg_faktura_seq", sequenceName = "pm_client_chg_faktura_id_seq")
public class ASViewModel implements Serializable {

	/**
	 * Fixed at 1, so serialized instances stay readable after changes to the field list unless
	 * this value is changed.
	 */
	private static final long serialVersionUID = 1L;

	@Id
	@NotNull
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_client_chg_faktura_seq")
	private long id;
	/**
	 * The length settings only size the generated column definitions; no validation annotation
	 * here checks string lengths, so an overlong value reaches the database unchecked.
	 */
	@Column(name = "kod_uzytkownika_as", length = 10)
	private String kodUzytkownikaAS;
	/**
	 * A Timestamp keeps both date and time of day, unlike the date-only fields below.
	 */
	@Column(name = "data_i_czas_rejestracji")
	private Timestamp dataICzasRejestracji;
	@Column(name = "nr_dostawcy", length = 20)
	private String nrDostawcy;
	@Column(name = "kod_kontrahenta_as", length = 5)
	private String kodKontrahentaAS;
	@Column(name = "nazwa_dostawcy")
	private String nazwaDostawcy;
	@Column(name = "adres_dostawcy")
	private String adresDostawcy;
	@Column(name = "kod_kraju", length = 10)
	private String kodKraju;
	@Column(name = "nip_dostawcy", length = 20)
	private String nipDostawcy;
	
	@Column(name = "id_dokumentu_zakupu", length = 1024)
	@NotBlank 
	private String idDokumentuZakupu;
	@Column(name = "nr_faktury", length = 1024)
	@NotBlank 
	private String nrFaktury;
    @Column(name = "data_wystawienia") 
    @Type(type="date")
    private Date dataWystawienia;
    @Column(name = "data_wplywu")
    @Type(type="date")
    private Date dataWplywu;
    @Column(name = "data_sprzedazy")
    @Type(type="date")
    private Date dataSprzedazy;

	
	
	/**
	 * Plain text without a length attribute, so the column uses the provider's default string
	 * size.
	 */
	@Column(name = "warunek_platnosci")
	private String warunekPlatnosci;
	@Column(name = "termin_platnosci")
    @Type(type="date") 
	private Date terminPlatnosci;
	/**
	 * The amounts are Double wrappers: null means no value, and unboxing a null amount throws
	 * NullPointerException in calling code.
	 */
	@Column(name = "kwota_netto")
	private Double kwotaNetto;
	@Column(name = "kwota_brutto")
	private Double kwotaBrutto;
	@Column(name = "kwota_do_zaplaty")
	private Double kwotaDoZaplaty;
	@Column(name = "kod_waluty", length = 10)
	private String kodWaluty;
	/**
	 * Held as a single string of up to 1024 characters; any structure inside it is not parsed by
	 * this class.
	 */
	@Column(name = "pozycje_vat", length = 1024)
	private String pozycjeVAT;
	@Column(name = "kod_konta_bankowego")
	private String kodKontaBankowego;
	@Column(name = "rodzaj_dokumentu")
	private String rodzajDokumentu;
	/**
	 * Primitive booleans default to false on a new instance, so an unset flag is saved as false
	 * and never as null.
	 */
	@Column(name = "vat_w_pln")
	private boolean vatWPLN;
	@Column(name = "maly_podatnik")
	private boolean malyPodatnik;
	@Column(name = "odwrotne_obciazenie")
	private boolean odwrotneObciazenie;
	@Column(name = "kod_dzialu")
	private String kodDzialu;
	@Column(name = "nr_faktury_pierwotnej", length = 1024)
	private String nrFakturyPierwotnej;
	@Column(name = "data_faktury_pierwotnej")
    @Type(type="date") 
	private Date dataFakturyPierwotnej;
	/**
	 * The longest column here, at 4000 characters, so its content can make the toString output
	 * large.
	 */
	@Column(name = "komentarze", length = 4000)
	private String komentarze;
	/**
	 * Free text with no check on its values, so callers set the allowed status values themselves.
	 */
	@Column(name = "status")
	private String status;

	public long getId() {
		return id;
	}

	/**
	 * Manual ids are normally replaced by the sequence on persist, and changing the id of a
	 * managed entity is not supported by JPA.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public String getKodUzytkownikaAS() {
		return kodUzytkownikaAS;
	}

	public void setKodUzytkownikaAS(String kodUzytkownikaAS) {
		this.kodUzytkownikaAS = kodUzytkownikaAS;
	}

	/**
	 * The stored Timestamp object itself is returned, so a caller that changes it also changes the
	 * entity's state.
	 */
	public Timestamp getDataICzasRejestracji() {
		return dataICzasRejestracji;
	}

	public void setDataICzasRejestracji(Timestamp dataICzasRejestracji) {
		this.dataICzasRejestracji = dataICzasRejestracji;
	}

	public String getNrDostawcy() {
		return nrDostawcy;
	}

	public void setNrDostawcy(String nrDostawcy) {
		this.nrDostawcy = nrDostawcy;
	}

	public String getKodKontrahentaAS() {
		return kodKontrahentaAS;
	}

	public void setKodKontrahentaAS(String kodKontrahentaAS) {
		this.kodKontrahentaAS = kodKontrahentaAS;
	}

	public String getNazwaDostawcy() {
		return nazwaDostawcy;
	}

	public void setNazwaDostawcy(String nazwaDostawcy) {
		this.nazwaDostawcy = nazwaDostawcy;
	}

	public String getAdresDostawcy() {
		return adresDostawcy;
	}

	public void setAdresDostawcy(String adresDostawcy) {
		this.adresDostawcy = adresDostawcy;
	}

	public String getKodKraju() {
		return kodKraju;
	}

	public void setKodKraju(String kodKraju) {
		this.kodKraju = kodKraju;
	}

	public String getNipDostawcy() {
		return nipDostawcy;
	}

	public void setNipDostawcy(String nipDostawcy) {
		this.nipDostawcy = nipDostawcy;
	}

	public String getIdDokumentuZakupu() {
		return idDokumentuZakupu;
	}

	public void setIdDokumentuZakupu(String idDokumentuZakupu) {
		this.idDokumentuZakupu = idDokumentuZakupu;
	}

	public String getNrFaktury() {
		return nrFaktury;
	}

	public void setNrFaktury(String nrFaktury) {
		this.nrFaktury = nrFaktury;
	}

	/**
	 * Returns the mutable Date held by the entity, as every Date getter here does, so callers
	 * should copy it before changing it.
	 */
	public Date getDataWystawienia() {
		return dataWystawienia;
	}

	public void setDataWystawienia(Date dataWystawienia) {
		this.dataWystawienia = dataWystawienia;
	}

	public Date getDataWplywu() {
		return dataWplywu;
	}

	public void setDataWplywu(Date dataWplywu) {
		this.dataWplywu = dataWplywu;
	}

	public Date getDataSprzedazy() {
		return dataSprzedazy;
	}

	public void setDataSprzedazy(Date dataSprzedazy) {
		this.dataSprzedazy = dataSprzedazy;
	}

	public String getWarunekPlatnosci() {
		return warunekPlatnosci;
	}

	public void setWarunekPlatnosci(String warunekPlatnosci) {
		this.warunekPlatnosci = warunekPlatnosci;
	}

	public Date getTerminPlatnosci() {
		return terminPlatnosci;
	}

	public void setTerminPlatnosci(Date terminPlatnosci) {
		this.terminPlatnosci = terminPlatnosci;
	}

	/**
	 * May return null when the column is empty.
	 */
	public Double getKwotaNetto() {
		return kwotaNetto;
	}

	public void setKwotaNetto(Double kwotaNetto) {
		this.kwotaNetto = kwotaNetto;
	}

	public Double getKwotaBrutto() {
		return kwotaBrutto;
	}

	public void setKwotaBrutto(Double kwotaBrutto) {
		this.kwotaBrutto = kwotaBrutto;
	}

	public Double getKwotaDoZaplaty() {
		return kwotaDoZaplaty;
	}

	public void setKwotaDoZaplaty(Double kwotaDoZaplaty) {
		this.kwotaDoZaplaty = kwotaDoZaplaty;
	}

	public String getKodWaluty() {
		return kodWaluty;
	}

	public void setKodWaluty(String kodWaluty) {
		this.kodWaluty = kodWaluty;
	}

	public String getPozycjeVAT() {
		return pozycjeVAT;
	}

	public void setPozycjeVAT(String pozycjeVAT) {
		this.pozycjeVAT = pozycjeVAT;
	}

	public String getKodKontaBankowego() {
		return kodKontaBankowego;
	}

	public void setKodKontaBankowego(String kodKontaBankowego) {
		this.kodKontaBankowego = kodKontaBankowego;
	}

	public String getRodzajDokumentu() {
		return rodzajDokumentu;
	}

	public void setRodzajDokumentu(String rodzajDokumentu) {
		this.rodzajDokumentu = rodzajDokumentu;
	}

	/**
	 * Boolean properties use the is-prefix of the JavaBeans convention, which tools that read bean
	 * properties expect.
	 */
	public boolean isVatWPLN() {
		return vatWPLN;
	}

	public void setVatWPLN(boolean vatWPLN) {
		this.vatWPLN = vatWPLN;
	}

	public boolean isMalyPodatnik() {
		return malyPodatnik;
	}

	public void setMalyPodatnik(boolean malyPodatnik) {
		this.malyPodatnik = malyPodatnik;
	}

	public boolean isOdwrotneObciazenie() {
		return odwrotneObciazenie;
	}

	public void setOdwrotneObciazenie(boolean odwrotneObciazenie) {
		this.odwrotneObciazenie = odwrotneObciazenie;
	}

	public String getKodDzialu() {
		return kodDzialu;
	}

	public void setKodDzialu(String kodDzialu) {
		this.kodDzialu = kodDzialu;
	}

	public String getNrFakturyPierwotnej() {
		return nrFakturyPierwotnej;
	}

	public void setNrFakturyPierwotnej(String nrFakturyPierwotnej) {
		this.nrFakturyPierwotnej = nrFakturyPierwotnej;
	}

	public Date getDataFakturyPierwotnej() {
		return dataFakturyPierwotnej;
	}

	/**
	 * Any time part of the given Date is lost when saved, because the column is mapped as a plain
	 * date.
	 */
	public void setDataFakturyPierwotnej(Date dataFakturyPierwotnej) {
		this.dataFakturyPierwotnej = dataFakturyPierwotnej;
	}

	public String getKomentarze() {
		return komentarze;
	}

	public void setKomentarze(String komentarze) {
		this.komentarze = komentarze;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * No check is made here, so any string, including null, is accepted.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Lists every persistent field in declaration order, with null values printed as "null"; a
		// new field appears here only if it is added to this string by hand.
		return "ASViewModel [id=" + id + ", kodUzytkownikaAS=" + kodUzytkownikaAS + ", dataICzasRejestracji="
				+ dataICzasRejestracji + ", nrDostawcy=" + nrDostawcy + ", kodKontrahentaAS=" + kodKontrahentaAS
				+ ", nazwaDostawcy=" + nazwaDostawcy + ", adresDostawcy=" + adresDostawcy + ", kodKraju=" + kodKraju
				+ ", nipDostawcy=" + nipDostawcy + ", idDokumentuZakupu=" + idDokumentuZakupu + ", nrFaktury="
				+ nrFaktury 
				+ ", dataWystawienia=" + dataWystawienia + ", dataWplywu=" + dataWplywu
				+ ", dataSprzedazy=" + dataSprzedazy + ", warunekPlatnosci=" + warunekPlatnosci + ", terminPlatnosci="
				+ terminPlatnosci + ", kwotaNetto=" + kwotaNetto + ", kwotaBrutto=" + kwotaBrutto + ", kwotaDoZaplaty="
				+ kwotaDoZaplaty + ", kodWaluty=" + kodWaluty + ", pozycjeVAT=" + pozycjeVAT + ", kodKontaBankowego="
				+ kodKontaBankowego + ", rodzajDokumentu=" + rodzajDokumentu + ", vatWPLN=" + vatWPLN + ", malyPodatnik="
				+ malyPodatnik + ", odwrotneObciazenie=" + odwrotneObciazenie + ", kodDzialu=" + kodDzialu
				+ ", nrFakturyPierwotnej=" + nrFakturyPierwotnej + ", dataFakturyPierwotnej=" + dataFakturyPierwotnej
				+ ", komentarze=" + komentarze + ", status=" + status + "]";
	}

	
	
}
