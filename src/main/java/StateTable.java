/**
 * The animations in which the companion counts as crouched behind cover (loaded from
 * /states.txt by Game.init).
 */
final class StateTable {
    static int[] table;

    /**
     * True if anim is in table, which must be loaded first.
     */
    static boolean isFacingState(int anim) {
        for (int i = 0; i < table.length; i++) {
            if (table[i] == anim) {
                return true;
            }
        }
        return false;
    }
}
