/*
 * Lifecycle dispatch calls callMethods for each event of the watched owner. Only ON_START reaches
 * the manager, and every other event falls through doing nothing.
 */
package com.cyrizo.verikode.tools.adaptor.ads.admob;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Forwards only ON_START to manager.onStart(). Calls made from an ON_ANY dispatch are ignored, and
 * a given logger may veto the call.
 */
public class AppOpenAdManager_LifecycleAdapter implements GeneratedAdapter {
  final AppOpenAdManager manager;

  AppOpenAdManager_LifecycleAdapter(AppOpenAdManager manager) {
    this.manager = manager;
  }

  @Override
  public void  callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean hasCalledFromOnAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (hasCalledFromOnAny) {
      return;
    }

    if (event == Lifecycle.Event.ON_START) {
      // With no logger the call always goes through; with one, onStart runs only when approveCall
      // returns true.
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        manager.onStart();
      }
      return;
    }
  }
}
