/*
 * Keeps one process-wide list of listeners in a singleton. Adding ignores null and any listener
 * already present by equals, so each one appears at most once, in insertion order.
 */
package com.welvetec.xqx.sdk.common.listener;

import java.util.LinkedList;
import java.util.List;

public class ListenerRegistry {
  private List<Listener> listeners = new LinkedList<Listener>();
  private ListenerRegistry() {}

  public static ListenerRegistry getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public void addListener(Listener listener) {
    if (listener != null) {
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  private static final class InstanceHolder {
    private static final ListenerRegistry INSTANCE = new ListenerRegistry();
  }

  public interface Listener {}

  public interface Listener2 extends Listener {}
}
