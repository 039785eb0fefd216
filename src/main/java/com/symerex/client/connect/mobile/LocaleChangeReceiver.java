package com.symerex.client.connect.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.LiveFilter;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.util.NetworkUtil;

import app.epg.EpgFilterSettings;
import app.di.AppComponent;
import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.dictionary.Dictionary;
import app.content.dictionary.DictionaryLocale;

import java.util.List;
import java.util.Locale;

public class LocaleChangeReceiver extends BroadcastReceiver
{
    public static final String TAG = LocaleChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only TV keeps filter labels and the guide cache, which must be rebuilt after a language
        // change.
        if(AppManager.isTv())
        {
            //Reset filter names to get updated labels when user changed the language
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Language changed", new Object[0]);
            List<LiveFilter> filters = EpgFilterSettings.getInstance().getFilters();
            if(filters != null){
                // Cleared in place, so the manager keeps the same list instance.
                filters.clear();
            }
            AppManager.componentFactory.settingsProvider.get().clear();
            AppUtils.doNothing();
        }

        // Reload the language information with English as the default locale
        if(NetworkUtil.isOfflineMode(context) || !NetworkUtil.isNetworkAvailable(context))
        {
            // This happens only while offline or without a network. The downloaded strings and
            // current language are dropped, then the stored English strings are loaded.
            Dictionary languageInformation = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
            languageInformation.strings.clear();
            languageInformation.language = null;
            languageInformation.onDownloadFailed("dictionary_en.json", new DictionaryLocale(new Locale("en")), context, null);
        }
    }
}
