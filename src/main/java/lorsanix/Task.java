/*
 * A job passed from Listener to Main: work, then serialize.
 */
package lorsanix;

import bdf.types.BdfObject;

public interface Task {
    void work();
    void serialize(BdfObject bdf);
    boolean sendBack();
}
