/**
 * Game options. mode 1: the companion may shoot any enemy; above 1 it leaves the group of the
 * player's target alone.
 */
final class GameSettings {
    /**
     * Starts at 1, so the companion may shoot any enemy.
     */
    static int mode = 1;
}
