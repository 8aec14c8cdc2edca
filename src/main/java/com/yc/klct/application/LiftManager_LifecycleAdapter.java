/*
 * Routes process lifecycle events to LiftManager: ON_START calls onStart and ON_PAUSE calls
 * onPause, while every other event and every ON_ANY pass does nothing. When a MethodCallsLogger is
 * supplied, each call goes ahead only if approveCall allows it, which keeps a method from running
 * twice for the same event.
 */
package com.yc.klct.application;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class LiftManager_LifecycleAdapter implements GeneratedAdapter {
  final LiftManager mReceiver;

  LiftManager_LifecycleAdapter(LiftManager receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        mReceiver.onStart();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("onPause", 1)) {
        mReceiver.onPause();
      }
      return;
    }
  }
}
