/*
 * Reacts to a locale change broadcast by resetting language-dependent state. On Fire TV it also
 * clears the live EPG filters, resets startup and broadcasts app close. It does not return there,
 * so the string handling below runs too. When the network check passes, the localized string
 * caches and remote dictionary are dropped. If the language reported by a fresh ValueProvider
 * differs from the stored one, the resources are rebuilt for that locale.
 */
package com.symerex.client.connect.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import app.disk.LocalizedStrings;
import app.disk.ValueProvider;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.EpgStateHolder;
import com.symerex.client.connect.core.epg.LiveFilter;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.util.StringUtils;

import java.util.List;
import java.util.Locale;

public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        if (AppManager.isFireTV()) {
            AppLogger.getInstance().log("LocaleChangeReceiver", "Language changed");

            EpgStateHolder instance = EpgStateHolder.getInstance();
            List<LiveFilter> liveFilters = instance.liveFilters;
            if (liveFilters != null) {
                liveFilters.clear();
            }
            instance.currentFilter = null;

            AppManager.appLifecycle.getStartup().reset();

            ClientUtils.sendCloseAppBroadcast();
        }

        // Runs when the device is connected or the network is not metered; otherwise the caches
        // are left as they are.
        if (NetworkUtil.isConnected(context) || !NetworkUtil.isMetered(context)) {
            LocalizedStrings localizedStrings = AppManager.dependencyProvider.getLocalizedStrings();
            //drop the cached strings
            localizedStrings.stringCache.clear();
            localizedStrings.resourceCache.clear();
            localizedStrings.remoteDictionary = null;

            ValueProvider provider = new ValueProvider();
            String oldLanguage = localizedStrings.valueProvider.language;
            String language = provider.getLanguage();
            Locale locale = new Locale(language);

            // An empty stored language counts as changed, so resources are always rebuilt in that
            // case.
            if (StringUtils.isEmpty(oldLanguage)
                    || !oldLanguage.equals(language)) {
                Configuration configuration = localizedStrings.resources.getConfiguration();
                Configuration newConfiguration = new Configuration(configuration);
                // The copied configuration is set to the provider's language locale made above.
                newConfiguration.setLocale(locale);

                // createConfigurationContext returns resources for the new locale without changing
                // the receiving context's own configuration.
                localizedStrings.resources = context.createConfigurationContext(newConfiguration).getResources();
            }
        }
    }

}
