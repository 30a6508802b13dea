/**
 * Input switches set by scripts and dialogs: a running script turns input off, an open dialog
 * locks it, and cancelHeld lets the player leave scope mode while a script runs.
 */
final class Controls {
    /**
     * Game.loadLevel sets this back to true for every level.
     */
    static boolean inputEnabled = true;
    static boolean locked;
    static boolean cancelHeld;
}
