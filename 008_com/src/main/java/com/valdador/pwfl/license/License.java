/*
 * JPA entity for table pm_license that stores the license data, a public key and a dates block as
 * large binary objects, with ids drawn from sequence pm_license_id_seq.
 */
package com.valdador.pwfl.license;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * License table definition in the database.
 *
 */
@Entity
@Table(
		name = "pm_license"
)
@SequenceGenerator(
		name = "pm_license_id_seq",
		sequenceName = "pm_license_id_seq"
)
public class License {

	private Long id;

	private byte[] licenseData;

	private byte[] publicKey;

	private byte[] dates;

	/**
	 * Mapping annotations sit on getters, so the provider reads and writes each field through its
	 * accessors.
	 */
	@Id
	@GeneratedValue(
			generator = "pm_license_id_seq",
			strategy = GenerationType.AUTO
	)
	@Column(name = "id")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Length 1024*1024 allows 1,048,576 bytes of license data.
	 */
	@Column(
			name = "licensedata",
			length = 1024*1024
	)
	@Lob
	public byte[] getLicenseData() {
		return licenseData;
	}

	public void setLicenseData(byte[] licensedata) {
		this.licenseData = licensedata;
	}

	/**
	 * The public key and dates columns each allow 1024*100 = 102,400 bytes.
	 */
	@Column(
			name = "publickey",
			length = 1024*100
	)
	@Lob
	public byte[] getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	@Column(
			name = "dates",
			length = 1024*100
	)
	@Lob
	public byte[] getDates() {
		return dates;
	}

	public void setDates(byte[] dates) {
		this.dates = dates;
	}
}
