/*
 * Starts the game, then reads the level data itself and checks that each record except those of
 * kind 102 built an actor found by its uid. It also checks that the kind-102 count equals
 * Actor.boxCount and that 400 frames run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The game starts, builds every record of the shipped level and runs its frames. */
public class StartTest {
    @Test
    public void levelLoadsEveryRecordAndFramesRun() {
        TestDevice.startGame();
        int[] d = Game.loadInts("/level0.txt");
        // Records begin after two header ints and a d[0] by d[1] block.
        int p = 2 + d[0] * d[1];
        int waypoints = 0;
        while (p < d.length) {
            int kind = d[p];
            int uid = d[p + 3];
            if (kind == 102) {
                waypoints++;
            } else {
                assertNotNull("record " + uid + " of kind " + kind, Game.findActor(uid));
            }
            p += 2 + d[p + 1];
        }
        assertEquals(waypoints, Actor.boxCount);
        assertNotNull(Game.player);
        assertNotNull(Game.partner);
        TestDevice.frames(400);
    }
}
