package com.symerex.client.rest.data;

/**
 * Body of account/pin.json: the new account PIN.
 */
public class UpdatePinPostData {
    public String pin;
}
