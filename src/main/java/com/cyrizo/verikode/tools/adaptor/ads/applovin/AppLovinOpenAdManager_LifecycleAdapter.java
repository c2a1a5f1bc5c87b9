/*
 * Passes the ON_START event of an observed lifecycle to manager.onStart(), and a logger, when
 * given, may veto the call. Every other event does nothing.
 */
package com.cyrizo.verikode.tools.adaptor.ads.applovin;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLovinOpenAdManager_LifecycleAdapter implements GeneratedAdapter {
  final AppLovinOpenAdManager manager;

  AppLovinOpenAdManager_LifecycleAdapter(AppLovinOpenAdManager manager) {
    this.manager = manager;
  }

  @Override
  public void  callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean hasCalledFromOnAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // Calls arriving through an ON_ANY dispatch are skipped, so onStart runs only from the
    // ON_START dispatch itself.
    if (hasCalledFromOnAny) {
      return;
    }

    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        manager.onStart();
      }
      return;
    }
  }
}
