/*
 * Contract for objects taking parameter tables, with start, stop and readiness checks.
 */
package unnamed;

import java.util.Hashtable;

public interface Settable {
    public boolean isReady();

    public void start();

    public void stop();

    public void setParams(Hashtable params);
}
