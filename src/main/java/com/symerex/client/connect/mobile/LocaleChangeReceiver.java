package com.symerex.client.connect.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.LiveFilter;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.util.NetworkUtil;

import lib.client.app.connect.core.epg.LiveFilterManager;
import lib.client.app.connect.core.inject.Injector;
import lib.client.app.connect.core.log.EventLogger;
import lib.client.app.connect.core.util.StartupFlow;
import lib.client.app.connect.core.util.language.LanguageCallback;
import lib.client.app.connect.core.util.language.LanguageInformation;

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
            EventLogger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Language changed", new Object[0]);
            List<LiveFilter> filters = LiveFilterManager.getInstance().filters;
            if(filters != null){
                // Cleared in place, so the manager keeps the same list instance.
                filters.clear();
            }
            AppManager.contentManager.guideCache.invalidate();
            StartupFlow.doNothing();
        }

        // Reload the language information with English as the default locale
        if(NetworkUtil.isOfflineMode(context) || !NetworkUtil.isNetworkAvailable(context))
        {
            // This happens only while offline or without a network. The cached languages,
            // translations and current language are dropped before the new request.
            LanguageInformation languageInformation = ((Injector.Component) AppManager.component).languageInformation();
            languageInformation.languages.clear();
            languageInformation.translations.clear();
            languageInformation.currentLanguage = null;
            languageInformation.requestLanguages(context, new LanguageCallback(), new Locale("en"));
        }
    }
}
