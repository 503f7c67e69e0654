package com.valdador.pwfl.license;

/**
 * The licence file last previewed, kept until the administrator loads it.
 */
public final class TempLicenseFile {

	private static final TempLicenseFile INSTANCE = new TempLicenseFile();

	private byte[] licenseData;
	private byte[] publicKey;

	private TempLicenseFile() {
	}

	public static TempLicenseFile getInstance() {
		return INSTANCE;
	}

	public synchronized void setLicenseData(byte[] licenseData) {
		this.licenseData = licenseData;
	}

	/** The licence data last previewed, null when none was. */
	public synchronized byte[] getLicenseData() {
		return licenseData;
	}

	public synchronized void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}
}
