/*
 * Turns a certificate into display fields. The constructor accepts only an X.509 certificate and
 * copies its alias, subject and issuer names, validity dates and a SHA-1 fingerprint of its
 * encoded bytes. formatSignature and toHex write the fingerprint as colon-separated upper-case
 * hex, and the two format methods render the dates through one shared formatter.
 */
package com.valdador.pwfl.web.controller.api.certificates.dto;

import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import org.springframework.util.Assert;

@Getter
@Setter
public class CertificateDto {
	
	/**
	 * SimpleDateFormat is not thread-safe, so every use of this shared instance runs inside
	 * synchronized (FORMATTER).
	 */
	private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
	
	private String alias;
	private String subjectDN;
	private String issuerDN;
	private Date fromDate;
	private Date toDate;
	private String signature;
	
	@SneakyThrows
	public CertificateDto(String alias, Certificate cert) {
		// Throws IllegalArgumentException for a null or non-X.509 certificate, so the cast below
		// cannot fail.
		Assert.isInstanceOf(X509Certificate.class, cert, "Obiekt certyfikatu nie jest typu X.509");
		X509Certificate xCert = (X509Certificate) cert;
		this.alias = alias;
		// Example: CN=a,O=b becomes CN: a, O: b.
		this.subjectDN = xCert.getSubjectX500Principal().getName().replace("=", ": ").replace(",", ", ");
		this.issuerDN = xCert.getIssuerX500Principal().getName().replace("=", ": ").replace(",", ", ");
		this.fromDate = xCert.getNotBefore();
		this.toDate = xCert.getNotAfter();
		
		MessageDigest hash = MessageDigest.getInstance("SHA1");
		this.signature = formatSignature(hash.digest(xCert.getEncoded()));
	}
	
	private static String formatSignature(byte[] signature) {
		if (signature.length == 0) {
			return "";
		}
		
		// Two hex digits per byte plus a colon between bytes, so 20 SHA-1 bytes give 59
		// characters.
		StringBuilder builder = new StringBuilder(signature.length * 3 - 1);
		
		int len = signature.length - 1;
		
		for (int i=0; i<len; i++) {
			final int val = Byte.toUnsignedInt(signature[i]);
			builder.append(toHex(val >> 4));
			builder.append(toHex(val & 0x0F));
			builder.append(':');
		}
		
		final int val = Byte.toUnsignedInt(signature[len]);
		builder.append(toHex(val >> 4));
		builder.append(toHex(val & 0x0F));
		
		return builder.toString();
	}
	
	/**
	 * Maps 0–9 to '0'–'9' (48 is '0') and 10–15 to 'A'–'F' (10 + 55 = 65, 'A').
	 */
	private static char toHex(int bytePart) {
		if (bytePart <= 9) {
			return (char)(bytePart + 48);
		} else {
			return (char)(bytePart + 55);
		}
		
	}
	
	public String formatFromDateField() {
		synchronized (FORMATTER) {
			return FORMATTER.format(this.getFromDate());
		}
	}
	
	public String formatToDateField() {
		synchronized (FORMATTER) {
			return FORMATTER.format(this.getToDate());
		}
	}

}
