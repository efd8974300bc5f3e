/*
 * Callback interface notified with the Item on which an event occurred.
 */
package unnamed;

public interface Listener {
    public void onEvent(Item item);
}
