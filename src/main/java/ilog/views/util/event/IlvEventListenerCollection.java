package ilog.views.util.event;

import java.util.EventListener;
import java.util.Iterator;

/**
 * A collection of event listeners.
 */
public interface IlvEventListenerCollection
{
  /**
   * Adds a listener.
   * @param listener the listener.
   */
  void addListener(EventListener listener);

  /**
   * Removes a listener.
   * @param listener the listener.
   */
  void removeListener(EventListener listener);

  /**
   * Returns an iterator over the listeners. Adding or removing listeners while
   * iterating does not affect the iteration.
   */
  Iterator getListeners();
}
