package com.symerex.client.rest.data;

/**
 * The upgrade check answer of a product group's version_check.json.
 */
public class VersionCheck extends UpgradeCheck {
}
