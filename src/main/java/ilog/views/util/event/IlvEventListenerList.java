package ilog.views.util.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

/**
 * A list of event listeners in the order they were added. The list is copied on
 * change, so it can be iterated while listeners are added or removed, from any
 * thread.
 */
public class IlvEventListenerList implements IlvEventListenerCollection
{
  private volatile List listeners = Collections.EMPTY_LIST;

  /**
   * Adds a listener at the end of the list.
   * @param listener the listener.
   */
  public synchronized void addListener(EventListener listener)
  {
    List copy = new ArrayList(listeners);
    copy.add(listener);
    listeners = Collections.unmodifiableList(copy);
  }

  /**
   * Removes the first occurrence of a listener.
   * @param listener the listener.
   */
  public synchronized void removeListener(EventListener listener)
  {
    List copy = new ArrayList(listeners);
    if (copy.remove(listener))
      listeners = Collections.unmodifiableList(copy);
  }

  /**
   * Returns an iterator over the listeners at the time of the call.
   */
  public Iterator getListeners()
  {
    return listeners.iterator();
  }
}
