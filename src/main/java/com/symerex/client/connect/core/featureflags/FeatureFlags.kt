package com.symerex.client.connect.core.featureflags

import app.featureflags.FeatureFlagPropertyDelegate as FeatureFlagProperty

/**
 * This is the backing source for various feature flags, they're read from the json config.
 *
 * @see FeatureFlagProperty
 */
object FeatureFlags {

    /**
     * Feature flag that enables the prompting of end users for EULA
     */
    val eulaCheckFlag = FeatureFlagProperty("enable_eula_check", false)

    /**
     * Feature flag that enables the prompting of end users for Privacy Policy
     */
    val privacyPolicyFlag = FeatureFlagProperty("enable_privacy_policy", false)

    /**
     * Feature flag that enables the location check
     */
    val locationCheckFlag = FeatureFlagProperty("enable_location_check", false)

    /**
     * Feature flag that configures the application to launch a system intent for external links
     */
    val launchSystemIntentFlag = FeatureFlagProperty("launch_system_intent_for_external_links", false)

    /**
     * Feature flag that enables user profiles on the client.
     */
    val userProfilesFlag = FeatureFlagProperty("enable_user_profiles", true)

    /**
     * Feature flag that enables recordings for the client
     */
    val recordingsFlag = FeatureFlagProperty("enable_recordings", false)

    /**
     * Feature flag for out of home (OOH)
     */
    val outOfHomeFlag = FeatureFlagProperty("enable_out_of_home", true)

    /**
     * Feature flag designating whether anonymous mode is enabled
     * this flag is a bit more complicated, it's also affected by [enableOutOfHome]
     */
    val anonymousModeFlag = FeatureFlagProperty(
        jsonKey = "allow_anonymous_mode",
        defaultValue = true,
        onEnabled = AllowAnonymousModeLambda()
    )

    /**
     * Whether channel numbers are shown. The display channel number preference, when set,
     * takes precedence over the json config value.
     */
    val channelNumbersFlag = FeatureFlagProperty(
        jsonKey = "show_channel_numbers",
        defaultValue = true,
        onDisabled = ShowChannelNumbersLambda()
    )

    /**
     * Feature flag for Countly
     */
    val countlyFlag = FeatureFlagProperty("enable_countly", true)

    /**
     * Feature flag for the shop
     */
    val shopFlag = FeatureFlagProperty("enable_shop", true)

    /**
     * Feature flag that enables ga ifda collection
     */
    val gaIfdaCollectionFlag = FeatureFlagProperty("enable_ga_ifda_collection", false)

    /**
     * Determines whether background vending is enabled in the system
     */
    val backgroundVendingFlag = FeatureFlagProperty("enable_background_vending", false)

    /**
     * Flag that designates whether or not multi vid will be enabled or not
     */
    val multiVidFlag = FeatureFlagProperty("enable_multi_vid", false)

    /**
     * A flag that tells whether the app will display Apps menu item in the menu.
     */
    val appsMenuTabFlag = FeatureFlagProperty("display_apps_menu_tab", false)

    /**
     * Feature flag for language metadata
     */
    val languageMetadataFlag = FeatureFlagProperty("enable_language_metadata", false)

    /**
     * Whether to enable or disable AB tests
     *
     * always false on TV
     */
    val abTestsFlag = FeatureFlagProperty(
        jsonKey = "enable_ab_tests",
        defaultValue = false,
        onEnabled = EnableAbTestsLambda()
    )

    /**
     * Feature flag to enable Profile selection
     */
    val profileSelectionFlag = FeatureFlagProperty("enable_profile_selection", true)

    /**
     * Feature flag to enable Inline Player
     */
    val inlinePlayerFlag = FeatureFlagProperty("enable_inline_player", false)

    /**
     * Whether to enable or disable Alexa
     */
    val alexaFlag = FeatureFlagProperty(
            jsonKey = "enable_alexa",
            defaultValue = false
    )

    /**
     * Feature flag for toggling external/local channels
     */
    val externalLocalChannelsFlag = FeatureFlagProperty("external_local_channels", false)

    /**
     * Feature flag for EAS (Emergency Alert System)
     */
    val easFlag = FeatureFlagProperty("enable_eas", true)

    /**
     * While true enable client to support in-home check
     */
    val inHomeCheckFlag = FeatureFlagProperty("enable_in_home_check", true)

    /**
     * Feature flag for the DVR text in the navigation menu, defaults to `false`.
     */
    val navMenuDvrTextFlag = FeatureFlagProperty("enable_nav_menu_dvr_text", false)

    /**
     * Feature flag to enable/disable the "do not sell personal information" menu option
     */
    val doNotSellPersonalInformationFlag = FeatureFlagProperty("enable_do_not_sell_personal_Information", false)

    /**
     * Feature flag to enable/disable Privacy Center menu option
     */
    val privacyCenterFlag = FeatureFlagProperty("enable_privacy_center", false)

    /**
     * Feature flag to enable/disable the Accessibility Statement
     */
    val accessibilityStatementFlag = FeatureFlagProperty("enable_accessibility_statement", false)

    /**
     * Each delegate is captured once, when the object initializes top to bottom, so a flag must be
     * declared above the property that delegates to it. Every read then goes through that
     * FeatureFlagProperty.
     */
    @JvmStatic
    val enableEulaCheck by eulaCheckFlag
    @JvmStatic
    val enablePrivacyPolicy by privacyPolicyFlag
    @JvmStatic
    val enableLocationCheck by locationCheckFlag
    @JvmStatic
    val launchSystemIntentForExternalLinks by launchSystemIntentFlag
    @JvmStatic
    val enableUserProfiles by userProfilesFlag
    @JvmStatic
    val enableRecordings by recordingsFlag
    /**
     * AllowAnonymousModeLambda reads this, so turning out of home off also turns
     * allowAnonymousMode off when it is calculated through FeatureFlagPropertyCalculatedValue.
     */
    @JvmStatic val enableOutOfHome by outOfHomeFlag
    /**
     * The json config and the true default only apply while the out-of-home gate returns true. For
     * example, enableOutOfHome false gives false even when allow_anonymous_mode is true.
     */
    @JvmStatic val allowAnonymousMode by anonymousModeFlag
    /**
     * A non-null display channel number override is returned before the json key is checked. A
     * null override falls back to show_channel_numbers, then to true.
     */
    @JvmStatic
    val showChannelNumbers by channelNumbersFlag
    @JvmStatic
    val enableCountly by countlyFlag
    @JvmStatic
    val enableShop by shopFlag
    @JvmStatic
    val enableGaIfdaCollection by gaIfdaCollectionFlag
    @JvmStatic
    val enableBackgroundVending by backgroundVendingFlag
    @JvmStatic val enableMultiVid by multiVidFlag
    @JvmStatic
    val displayAppsMenuTab by appsMenuTabFlag
    @JvmStatic
    val enableLanguageMetadata by languageMetadataFlag
    /**
     * Gated by EnableAbTestsLambda, so this evaluates to false whenever AppManager.isTv() is true.
     * Otherwise it is enable_ab_tests from the json config, or false.
     */
    @JvmStatic
    val enableAbTests by abTestsFlag
    @JvmStatic
    val enableProfileSelection by profileSelectionFlag
    @JvmStatic
    val enableInlinePlayer by inlinePlayerFlag
    /**
     * Has no gate or override; only enable_alexa or the false default decide it.
     */
    @JvmStatic
    val enableAlexa by alexaFlag
    @JvmStatic
    val enableExternalLocalChannels by externalLocalChannelsFlag
    @JvmStatic
    val enableEAS by easFlag
    @JvmStatic
    val enableInHomeCheck by inHomeCheckFlag
    @JvmStatic
    val enableNavMenuDVRText by navMenuDvrTextFlag
    @JvmStatic
    val enableDoNotSellPersonalInformation by doNotSellPersonalInformationFlag
    @JvmStatic
    val enablePrivacyCenter by privacyCenterFlag
    @JvmStatic
    val enableAccessibilityStatement by accessibilityStatementFlag
}
