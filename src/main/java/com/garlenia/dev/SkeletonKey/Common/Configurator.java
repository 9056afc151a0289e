/*
 * Stores the application Context and lazily builds one shared ApplicationService from it.
 * configure must run before the first getApplicationService call, because the service is built
 * with the context stored at that moment.
 */
package com.garlenia.dev.SkeletonKey.Common;

import android.content.Context;

import com.garlenia.dev.SkeletonKey.Service.ApplicationService;
import com.garlenia.dev.SkeletonKey.Service.IApplicationService;

public class Configurator {
    private static Context context = null;
    private static IApplicationService applicationService = null;

    public static void configure(Context context)
    {
        Configurator.context = context;
    }

    public static IApplicationService getApplicationService()
    {
        // The service is built once and then cached, so a later configure call does not replace
        // it.
        if (applicationService == null)
            applicationService = new ApplicationService(context);

        return applicationService;
    }
}
