/*
 * Timer task that posts a token through ConnectionManager, using the owner's title as the target,
 * until the owner's deadline passes; it skips a tick while an earlier post is still pending.
 */
package unnamed;

import java.util.Hashtable;
import java.util.TimerTask;

final class TokenPollTask extends TimerTask {

    private String token;

    private DataListener callback;

    private final ActivationScreen owner;

    public TokenPollTask(ActivationScreen owner, String token, DataListener callback) {
        this.owner = owner;

        this.token = token;
        this.callback = callback;
    }

    /**
     * Past the deadline, the task stops the timer, runs the owner's connect command and sets a
     * status text. The pending flag is cleared in finally, even when connect throws.
     */
    public final void run() {
        if (this.owner.pending) {
            return;
        }
        if (this.owner.deadline < System.currentTimeMillis()) {
            this.owner.pollTimer.cancel();
            this.owner.pollTimer = null;
            this.owner.commandAction(this.owner.connectCommand, this.owner);
            this.owner.statusLabel.setText(LocalizedStrings.getString(36));
            return;
        }
        this.owner.pending = true;
        Hashtable options = new Hashtable();
        options.put("http://method", "POST");
        options.put("http://postdata", "tk=" + token);
        try {
            ConnectionManager.getInstance().connect(this.owner.getTitle(), options, null, callback, false);
        } catch (Exception e) {
        } finally {
            this.owner.pending = false;
        }
    }

}
