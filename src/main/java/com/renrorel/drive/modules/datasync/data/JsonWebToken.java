/*
 * fromRestResponse parses the token and refresh token from a REST response, verifies the token's
 * signature with the certificate's public key, and copies the claims into transient fields.
 * isValid checks expiry with a three-minute margin. hasAccess grants access from the global
 * account map for device tokens only.
 */
package com.renrorel.drive.modules.datasync.data;

import com.auth0.jwt.JWTVerifier;
import com.renrorel.drive.modules.datasync.base.RestResponse;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonWebToken {
	private static final Logger log = LoggerFactory.getLogger(JsonWebToken.class);

	// Additional time (3 minutes) for refresh to prevent token expiry
	private static final int TOKEN_EXPIRY_SAFETY_THRESHOLD = 180000;

	private static final String TYP_DEVICE = "device";

	/**
	 * The exp claim is in seconds; multiplying by the long 1000L keeps the millisecond value from
	 * overflowing int. A missing iat or exp claim throws NullPointerException on unboxing, and a
	 * claim of another type throws ClassCastException.
	 */
	public static JsonWebToken fromRestResponse(RestResponse response, CertResponse cert) throws Exception {
		JsonWebToken jsonWebToken = response.parse(JsonWebToken.class);
		Map<String, Object> decoded = new JWTVerifier(cert.getDer()).verify(jsonWebToken.token);
		jsonWebToken.typ = (String) decoded.get("typ");
		jsonWebToken.sub = (String) decoded.get("sub");
		jsonWebToken.jti = (String) decoded.get("jti");
		jsonWebToken.iat = (Integer) decoded.get("iat");
		jsonWebToken.exp = new Date( ((Integer)decoded.get("exp")) * 1000L);
		jsonWebToken.glo = (Map<String, String>) decoded.get("glo");
		jsonWebToken.acc = (List<Object>) decoded.get("acc");
		return jsonWebToken;
	}

	/**
	 * Transient claim fields, set from the verified payload in fromRestResponse.
	 */
	private transient String typ;
	private transient String sub;
	private transient String jti;
	private transient int iat;
	protected transient Date exp;
	private transient Map<String, String> glo; // global account
	private transient List<Object> acc; // account

	protected String token;

	protected String refreshToken;

	public String getToken() {
		return token;
	}

	public Date getExpires() {return exp;}

	public boolean isValid() {
		// Example: because 180000 ms are subtracted before comparing with now, a token expiring in
		// 5 minutes is valid and one expiring in 2 minutes is not.
		return this.token != null && this.exp != null && this.exp.getTime() - TOKEN_EXPIRY_SAFETY_THRESHOLD > new Date().getTime();
	}

	public boolean isRefreshable()
	{
		return this.refreshToken != null;
	}

	/**
	 * Only tokens whose typ is "device" can pass; access then depends on the glo entry stored
	 * under moduleId, matched against groupId.
	 */
	public boolean hasAccess(String groupId, Core360Account account, String moduleId) {
		if(!TYP_DEVICE.equals(typ)) return false;
		if(glo != null && checkAccess(glo, groupId, moduleId)) return true;
		if(acc == null) return false;

		// The account list is not checked
		return false;
	}

	private boolean checkAccess(Map<String, String> accounts, String groupId, String moduleId) {
		if(accounts == null) return false;
		return matchAccess(groupId, accounts.get(moduleId));
	}

	/**
	 * Example: target "*" grants any accountId, target "A" grants only "A", and an accountId of
	 * null or "?" grants any non-null target.
	 */
	private boolean matchAccess(String accountId, String target) {
		// JWT no access
		if(target == null) return false;
		// Requested any
		if(accountId == null || "?".equals(accountId)) return true;
		// 'global *' matches all
		if("*".equals(target)) return true;
		// JWT matches requested
		return accountId.equals(target);
	}
}
