package config

import com.symerex.client.connect.core.util.clientconfig.ClientConfig

/**
 * The graph's feature-config binding: a holder of the client config it was built from
 * (app.carousel.CarouselTaskHolder builds a new one from the current config on each call).
 */
class ConfigHolder {
    lateinit var config: ClientConfig

    /** Whether the config's flag [key] is on (see ClientConfig.isEnabled). */
    fun isEnabled(key: String): Boolean = config.isEnabled(key)

    /** Whether cards are made focusable (flag card_focusable, as UiConfig's header_focusable; app.details.FocusablePresenter). */
    fun isCardFocusEnabled(): Boolean = isEnabled("card_focusable")
}
