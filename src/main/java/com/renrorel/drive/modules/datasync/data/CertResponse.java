/*
 * Holds a PEM public key string and decodes it into a PublicKey on each getDer call; JsonWebToken
 * uses that key for verification.
 */
package com.renrorel.drive.modules.datasync.data;

import com.norlebex.drive.lib.helpers.StringHelper;

import java.security.PublicKey;

public class CertResponse {
	public CertResponse(String pem) {
		this.pem = pem;
	}

	public CertResponse() {
	}

	private String pem;

	public String getPem(){
		return pem;
	}

	public PublicKey getDer() {
		return StringHelper.pemToDerPublicKey(pem);
	}
}
