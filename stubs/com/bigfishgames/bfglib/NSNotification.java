// Stand-in for the publisher SDK (not served by any registry): a notification and the object posted with it.
package com.bigfishgames.bfglib;

public class NSNotification {
    private final Object object;

    NSNotification(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
