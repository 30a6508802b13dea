/*
 * Checks that walking the player into a pickup starts the pick-up state, shows a kind-9 prompt
 * beside the pickup, applies the pickup type's effect to the player's data, and then removes the
 * prompt and the pickup. startQuiet rebuilds the shared static Game state and stops actors of
 * kinds 1, 2, 4, 11 and 101. walkTo steers the player one key per frame, so each test positions
 * the player and then pushes into a pickup.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Pickups (kind 15) and their prompt (kind 9). */
public class PickupTest {
    /**
     * Starts the level with the intro skipped and the shooters, hazards and task triggers of the
     * level stopped, so only the walk decides what happens.
     */
    static PlayerUnit startQuiet() {
        PlayerUnit p = FightingTest.startLevel();
        for (int i = 0; i < Game.actorCount; i++) {
            int kind = Game.actors[i].kind;
            if (kind == 1 || kind == 2 || kind == 4 || kind == 11 || kind == 101) {
                // Deactivated actors stay in the list, so uids such as 3501 and 3503 can still be
                // found.
                Game.actors[i].deactivate();
            }
        }
        return p;
    }

    /** Holds one direction key at a time until the player stands within a few px of x, y. */
    static void walkTo(int x, int y) {
        // Gives up after 300 frames and releases the keys, so the player may end short of the
        // target.
        for (int i = 0; i < 300; i++) {
            // Positions are fixed point with 8 fractional bits, so shifting by 8 gives pixels.
            int px = Game.player.posX >> 8;
            int py = Game.player.posY >> 8;
            // Vertical error is fixed before horizontal, within ±3 px in y and ±6 px in x. For
            // example, at (50, 101) with a target of (70, 101), py is within 98..104 and px 50 <
            // 64, so the key is 6.
            int key = py < y - 3 ? Canvas.KEY_NUM8 : py > y + 3 ? Canvas.KEY_NUM2
                    : px < x - 6 ? Canvas.KEY_NUM6 : px > x + 6 ? Canvas.KEY_NUM4 : 0;
            // Releasing before each choice keeps only one direction held, and leaves nothing held
            // on return.
            TestDevice.releaseAll();
            if (key == 0) {
                return;
            }
            TestDevice.key(key, true);
            TestDevice.frames(1);
        }
        TestDevice.releaseAll();
    }

    @Test
    public void walkingOntoAPickupShowsThePromptThenGivesWhatItsTypeGives() {
        PlayerUnit p = startQuiet();
        Actor pickup = Game.findActor(3503);
        assertEquals("the pickup of type 8", 8, pickup.params[0]);
        int before = p.data[12];
        walkTo(70, 101);
        // walkTo stops up to 6 px short, so holding 6 walks on into the pickup until state 71 or
        // for 20 frames.
        TestDevice.key(Canvas.KEY_NUM6, true);
        for (int i = 0; i < 20 && p.state != 71; i++) {
            TestDevice.frames(1);
        }
        TestDevice.releaseAll();
        assertEquals("touching it starts the pick-up", 71, p.state);
        assertEquals(67, p.getState());
        TestDevice.frames(1);
        assertNotNull("the prompt shows while the player is at it", pickup.helper);
        assertEquals(9, pickup.helper.kind);
        assertEquals("shown, not hidden", 0, pickup.helper.flags & 0x10);
        assertEquals("at the pickup, 20 px left", pickup.posX - (20 << 8), pickup.helper.posX);
        // Waits at most 30 frames for data[12] to change.
        for (int i = 0; i < 30 && p.data[12] == before; i++) {
            TestDevice.frames(1);
        }
        assertEquals("type 8 adds one to data[12] on the last pick-up frame", before + 1, p.data[12]);
        assertNull("the prompt goes", pickup.helper);
        TestDevice.frames(30);
        assertNull("the pickup is gone", Game.findActor(3503));
        assertTrue("the player is free again", p.state == 1 || p.state == 2);
    }

    @Test
    public void itemTwoAgainLeavesAnUnlimitedReserveUnlimited() {
        PlayerUnit p = startQuiet();
        // apart, so each pick-up takes one pickup
        Game.findActor(3501).posX = 150 << 8;
        walkTo(8, 101);
        TestDevice.key(Canvas.KEY_NUM6, true);
        for (int i = 0; i < 20 && p.state != 71; i++) {
            TestDevice.frames(1);
        }
        TestDevice.releaseAll();
        TestDevice.frames(40);
        assertEquals("type 2 equips slot 1: no limit", -1, p.data[10]);
        assertTrue("item 2 held", p.hasItem(2));
        // Ends right of the moved pickup, so key 4 walks back into it.
        walkTo(175, 101);
        TestDevice.key(Canvas.KEY_NUM4, true);
        for (int i = 0; i < 40 && Game.findActor(3501) != null; i++) {
            TestDevice.frames(1);
        }
        TestDevice.releaseAll();
        assertNull(Game.findActor(3501));
        assertEquals("type 3's reward leaves it unlimited", -1, p.data[10]);
    }
}
