package com.symerex.client.connect.core.featureflags

import com.symerex.client.connect.core.AppManager
import config.ResourceConfig
import featureflags.FeatureFlag

/**
 * Each flag is looked up by its string key, not its property name; several differ, such as
 * enableExternalLocalChannels using "external_local_channels".
 */
object FeatureFlags {
    val enableEulaCheck by FeatureFlag("enable_eula_check", false)
    val enablePrivacyPolicy by FeatureFlag("enable_privacy_policy", false)
    val enableLocationCheck by FeatureFlag("enable_location_check", false)
    val launchSystemIntentForExternalLinks by FeatureFlag("launch_system_intent_for_external_links", false)
    /**
     * The extra lambda reads the profile manager, so AppManager needs its graph before this
     * lambda runs.
     */
    val enableRecordings by FeatureFlag("enable_recordings", false, { !AppManager.dependencies.getProfileManager().isLiteUXMode() })
    val enableOutOfHome by FeatureFlag("enable_out_of_home", true)
    /**
     * The lambda reads enableOutOfHome, which must stay declared above this line so its delegate
     * exists if the lambda runs during object initialization.
     */
    val allowAnonymousMode by FeatureFlag("allow_anonymous_mode", true, { enableOutOfHome })
    // Channel numbers can be overridden by the resource configuration
    val showChannelNumbers by
        FeatureFlag("show_channel_numbers", true, override = ResourceConfig.Overrides::displayChannelNumber)
    val enableBackgroundVending by FeatureFlag("enable_background_vending", false)
    val enableMultiVid by FeatureFlag("enable_multi_vid", false)
    val enableLanguageMetadata by FeatureFlag("enable_language_metadata", false)
    val enableProfileSelection by FeatureFlag("enable_profile_selection", true)
    val enableInlinePlayer by FeatureFlag("enable_inline_player", false)
    val enableAlexa by FeatureFlag("enable_alexa", false)
    val enableExternalLocalChannels by FeatureFlag("external_local_channels", false)
    val enableEAS by FeatureFlag("enable_eas", true)
    val enableInHomeCheck by FeatureFlag("enable_in_home_check", true)
    val enableDoNotSellPersonalInformation by FeatureFlag("enable_do_not_sell_personal_Information", false)
    val enablePrivacyCenter by FeatureFlag("enable_privacy_center", false)
    val enableAccessibilityStatement by FeatureFlag("enable_accessibility_statement", false)
    val showAuthDiagnosticCode by FeatureFlag("show_auth_diagnostic_code", true)
    val enableTermsOfServiceAgreement by FeatureFlag("terms_of_service_agreement", true)
    val enableDataGalmetiaAgreement by FeatureFlag("data_galmetia_agreement", true)
    val enablePersonalizedAdsAgreement by FeatureFlag("personalized_ads_agreement", true)
    val isSmallOperatorEdition by FeatureFlag("is_small_operator_edition", false)
    val useProviderFilter by FeatureFlag("use_provider_filter", false)
    val isNewTagEnabled by FeatureFlag("epg_new_tag_enable", true)
    val bypassGeoFence by FeatureFlag("bypass_geo_fence", false)

    val upgradeByVersion by FeatureFlag("upgrade_by_version", false)
    val productGroup by FeatureFlag("enable_product_group", false)
    val enableLiteEpg by FeatureFlag("enable_lite_epg", false)
    val enableBackgroundStop by FeatureFlag("enable_background_stop", false)

    /** The version check asks by app version under the product group (versioned upgrade call). */
    fun isUpgradeByVersionEnabled(): Boolean = upgradeByVersion

    fun isProductGroupEnabled(): Boolean = productGroup

    /** True when the flags let every user past the geo-fence check. */
    fun isGeoFenceBypassed(): Boolean = bypassGeoFence

    /**
     * Starts false and nothing in this object sets it, so whatever loads the flags must set it.
     */
    var flagsLoaded = false

    /** Deep links are routed before a profile is selected. */
    val isDeepLinkingEnabled by FeatureFlag("enable_deep_linking", false)

    /** The TV main screen loads the localized dictionary after sign-in. */
    val isLocalizationEnabled by FeatureFlag("enable_localization", false)

    /** The player header shows the channel's name next to its number. */
    val isChannelNameEnabled by FeatureFlag("show_channel_names", true)

    /** The flags the Java callers read, as static calls. */
    @JvmStatic
    fun isRecordingsEnabled(): Boolean = enableRecordings

    @JvmStatic
    fun isChannelNumbersEnabled(): Boolean = showChannelNumbers

    @JvmStatic
    fun isLocationCheckEnabled(): Boolean = enableLocationCheck

    @JvmStatic
    fun isAllowAnonymousModeEnabled(): Boolean = allowAnonymousMode

    @JvmStatic
    fun isLanguageMetadataEnabled(): Boolean = enableLanguageMetadata

    /** The user picks which OTT providers' content the app shows (the OTT provider list follows profile changes). */
    val providerSelection by FeatureFlag("enable_provider_selection", false)

    /** The flag named [name] in the loaded flags, false when they do not name it; cached as the delegated flags are. */
    @JvmStatic
    fun isFeatureEnabled(name: String): Boolean {
        featureflags.FeatureFlagStore.cache[name]?.let { return it }
        val flags = checkNotNull(featureflags.FeatureFlagStore.config) { "FeatureFlags not initialized, make sure they are initialized in your application class" }
        val value = flags.has(name) && flags[name].asBoolean
        featureflags.FeatureFlagStore.cache[name] = value
        return value
    }

    /** Logout tells the open screens to refresh (the REFRESH_UI broadcast). */
    val uiRefresh by FeatureFlag("enable_ui_refresh", false)

    fun isUiRefreshEnabled(): Boolean = uiRefresh

    /** The operator's own playback error handling may take the phone player's errors (CustomErrorHandler). */
    val enableCustomErrorHandling by FeatureFlag("enable_custom_error_handling", false)

    /** [enableCustomErrorHandling], as MobilePlaybackFragment (its only user) asks it. */
    @JvmStatic
    fun customErrorHandling(): Boolean = enableCustomErrorHandling

    /** [isFeatureEnabled] under the name app.streamsession.StreamSession asks the stream IP check flag by. */
    @JvmStatic
    fun isEnabled(name: String): Boolean = isFeatureEnabled(name)
}
