package unnamed;

/**
 * Transition of the audio player screen. The player's panel sits at the bottom like the action
 * sheet, so it rises in and sinks out the same way.
 */
public final class PlayerEffect extends SheetEffect {
}
