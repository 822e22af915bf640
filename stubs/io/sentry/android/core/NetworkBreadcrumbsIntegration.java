// Stand-in for the error-reporting SDK's network breadcrumbs integration (Java: f0 is read as a platform type).
package io.sentry.android.core;

import android.content.Context;
import android.net.ConnectivityManager;
import io.sentry.ILogger;

public class NetworkBreadcrumbsIntegration {
    public final Context f;
    public final ILogger A;
    public final Object X = new Object();
    public ConnectivityManager.NetworkCallback f0;

    public NetworkBreadcrumbsIntegration(Context context, ILogger logger) {
        f = context;
        A = logger;
    }
}
