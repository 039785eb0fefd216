package com.symerex.client.rest.data;

/**
 * The upgrade check answer of the carrier config's app_check.json.
 */
public class AppCheck extends UpgradeCheck {
}
