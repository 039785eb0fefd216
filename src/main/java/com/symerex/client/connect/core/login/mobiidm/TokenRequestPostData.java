/*
 * Holds the fields of a token request as public strings, each null until a caller sets it, and
 * renders all thirteen of them, labeled and quoted, in toString.
 */
package com.symerex.client.connect.core.login.mobiidm;

/**
 * Fields posted in a token request; fields that are not set stay null.
 */
public class TokenRequestPostData {

	public String grant_type 	= null;

	public String oauth_client_id = null;

	public String oauth_client_secret = null;

	public String email = null;

	public String username = null;

	public String password = null;

	public String native_device_id = null;

	public String ext_assertion = null;

	public String ext_assertion_source = null;

	public String ext_credential = null;

	public String scope = null;

	public String refresh_token = null;

	public String ext_credential_source = null;


	@Override
	public String toString () {
		// An unset field prints as the text null inside quotes, e.g. grant_type='null', because
		// StringBuilder.append writes a null String that way.
		StringBuilder sb = new StringBuilder("TokenRequestPostData{");
		sb.append("grant_type='").append(grant_type).append('\'');
		sb.append(", oauth_client_id='").append(oauth_client_id).append('\'');
		sb.append(", oauth_client_secret='").append(oauth_client_secret).append('\'');
		sb.append(", email='").append(email).append('\'');
		sb.append(", username='").append(username).append('\'');
		sb.append(", password='").append(password).append('\'');
		sb.append(", native_device_id='").append(native_device_id).append('\'');
		sb.append(", ext_assertion='").append(ext_assertion).append('\'');
		sb.append(", ext_assertion_source='").append(ext_assertion_source).append('\'');
		sb.append(", ext_credential='").append(ext_credential).append('\'');
		sb.append(", scope='").append(scope).append('\'');
		sb.append(", refresh_token='").append(refresh_token).append('\'');
		sb.append(", ext_credential_source='").append(ext_credential_source).append('\'');
		// Fields appear in declaration order, separated by commas, and the closing brace ends the
		// string.
		sb.append('}');
		return sb.toString();
	}
}     // --- END PUBLIC CLASS TokenRequestPostData --- //
