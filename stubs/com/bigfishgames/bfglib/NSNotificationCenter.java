// Stand-in for the publisher SDK (not served by any registry): delivers posted notifications to their observers.
package com.bigfishgames.bfglib;

import java.util.ArrayList;
import java.util.List;

public class NSNotificationCenter {
    private static final NSNotificationCenter sDefaultCenter = new NSNotificationCenter();
    private final List<Object[]> observers = new ArrayList<Object[]>();

    public static NSNotificationCenter defaultCenter() {
        return sDefaultCenter;
    }

    public synchronized void addObserver(Object observer, String selector, String name, Object sender) {
        observers.add(new Object[] {observer, selector, name});
    }

    public synchronized void removeObserver(Object observer) {
        for (int i = observers.size() - 1; i >= 0; i--) {
            if (observers.get(i)[0] == observer) {
                observers.remove(i);
            }
        }
    }

    public void postNotification(String name, Object object) {
        NSNotification notification = new NSNotification(object);
        List<Object[]> registered;
        synchronized (this) {
            registered = new ArrayList<Object[]>(observers);
        }
        for (Object[] entry : registered) {
            if (name.equals(entry[2])) {
                try {
                    entry[0].getClass().getMethod((String) entry[1], NSNotification.class).invoke(entry[0], notification);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot deliver " + name + " to " + entry[1], e);
                }
            }
        }
    }
}
