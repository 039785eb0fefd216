package com.symerex.client.connect.core.login.mobiidm;

/**
 * User info answered by the IDM token-info endpoint. The billing id becomes the external
 * credential of the second login pass.
 */
public class IdmUserData {

	public String billing_id = null;

	public String email = null;

	public String mobi_id = null;
}
