import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Cover stance, tile snaps, vaulting, and the kind-107 ledge, slope and edge records. */
public class CoverTest {
    /**
     * Set by startAt and read by hold.
     */
    private static PlayerUnit p;
    /** A key code with no key bit: hold(NO_KEY, n) just runs n frames. */
    private static final int NO_KEY = 0;

    /** Starts the level, reads the intro, and puts the player at (x, y) px. */
    private static void startAt(int x, int y) {
        TestDevice.startGame();
        WalkingTest.readScript();
        // not the quick-time (woken by trigger 3520) and choice scripts, which hold the player
        Game.findActor(3520).deactivate();
        Game.findActor(92).deactivate();
        p = Game.player;
        p.posX = x << 8;
        p.posY = y << 8;
        TestDevice.frames(1);
    }

    /** Holds the key for the given frames; returns the player states seen, one bit each. */
    private static long hold(int keyCode, int frames) {
        long seen = 0;
        TestDevice.key(keyCode, true);
        for (int i = 0; i < frames; i++) {
            TestDevice.frames(1);
            // A long shift uses only its low 6 bits, so state 72 sets the same bit as state 8.
            seen |= 1L << p.state;
        }
        // The key is held for every frame and released only after the last one.
        TestDevice.key(keyCode, false);
        return seen;
    }

    private static void assertSeen(long seen, int state) {
        assertTrue("state " + state + " not seen", (seen & 1L << state) != 0);
    }

    @Test
    public void walkIntoCoverAlongItAndStepOut() {
        // Above the top edge (tiles 4) of the low block at tiles 8-9 of row 9.
        startAt(170, 150);
        hold(Canvas.KEY_NUM8, 6);
        assertEquals(4, p.state);
        assertEquals(4, p.currentAnim());
        // The move into cover keeps x at 170 and snaps y from 150 to 170.
        assertEquals(170 << 8, p.posX);
        assertEquals(170 << 8, p.posY);
        // Enemies read a body height other than 12800 as "in cover".
        assertEquals(5120, p.altitude);
        // Along the cover at 10 px a tick, still crouched.
        hold(Canvas.KEY_NUM6, 7);
        assertEquals(5, p.state);
        assertEquals(6, p.currentAnim());
        assertEquals(5120, p.altitude);
        assertTrue("x " + (p.posX >> 8), p.posX > 170 << 8);
        assertEquals(170 << 8, p.posY);
        // At the end of the row it presses against the edge, then steps out and walks on.
        long seen = hold(Canvas.KEY_NUM6, 30);
        assertSeen(seen, 6);
        assertEquals(2, p.state);
        assertEquals(12800, p.altitude);
        assertTrue(p.posX > 280 << 8);
    }

    @Test
    public void cornerTilesSnapDiagonallyAndLowCoverIsVaulted() {
        // Right of the slanted block at tiles 41-45 of rows 2-3: 7 at (44, 2), 9 at (45, 2).
        startAt(960, 50);
        hold(Canvas.KEY_NUM4, 8);
        assertEquals(4, p.state);
        // Walked left from 960 to the cover snap at 890.
        assertEquals(890 << 8, p.posX);
        // Down: the 9 beside it snaps the player in 10 ticks to the 7 at (45, 3).
        long seen = hold(Canvas.KEY_NUM8, 20);
        assertSeen(seen, 16);
        assertEquals(910 << 8, p.posX);
        assertEquals(70 << 8, p.posY);
        // Left over the low block (tiles 3 at 43-44): state 13, then the vault (state 8, anim
        // 24) lands 83 px to the left on the far side.
        seen = hold(Canvas.KEY_NUM4, 30);
        assertSeen(seen, 13);
        assertSeen(seen, 8);
        assertEquals(70 << 8, p.posY);
        // 910 - 83 = 827 px at most.
        assertTrue("x " + (p.posX >> 8), p.posX >> 8 <= 910 - 83);
    }

    @Test
    public void rightRoomBlockIsVaultedEachWay() {
        // The low block in the right room (tiles 3 at 44-45 of row 7): from the cover tile left of
        // it 6 vaults over it onto the floor, and from the one right of it 4 vaults back.
        startAt(870, 150);
        PlayerUnit.addRecover(1 << 20);
        assertSeen(hold(Canvas.KEY_NUM6, 40), 8);
        assertTrue("x " + (p.posX >> 8), p.posX >> 8 > 940);
        // Tile column is px / 20, so x 941 falls in column 47. A 1 there means the player landed
        // on the floor, not on the block.
        assertEquals(1, Game.tileAt((p.posX >> 8) / 20, 7));
        assertSeen(hold(Canvas.KEY_NUM4, 50), 8);
        assertTrue("x " + (p.posX >> 8), p.posX >> 8 < 860);
        assertEquals(1, Game.tileAt((p.posX >> 8) / 20, 7));
    }

    @Test
    public void enemiesDownDuringTheRideLeaveTheQuickTimePromptTillAfterIt() throws Exception {
        // Trigger 3520 wakes task trigger 91 once enemies 11 and 12 are down. Its prompt (script
        // 1001) holds every other actor, so on the ride it would leave the player riding on alone;
        // 91 lies low, out of the ride's view, and the prompt comes once he walks down.
        startAt(392, 50);
        Game.findActor(3520).updateFlags();
        hold(NO_KEY, 20);
        assertEquals(72, p.state);
        Actor carrier = Game.findActor(3800);
        // Taken during the ride: an unchanged offset later shows the player stayed on the carrier.
        int onCarrier = carrier.posX - p.posX;
        Game.findActor(11).markDone();
        Game.findActor(12).markDone();
        hold(NO_KEY, 90);
        assertEquals("off at the end", 1, p.state);
        assertTrue("x " + (p.posX >> 8), p.posX >> 8 >= 590 && p.posX >> 8 < 600);
        assertEquals("on the carrier to the end", onCarrier, carrier.posX - p.posX);
        assertTrue("the prompt waits", Game.findActor(91).isActive());
        TestDevice.key(Canvas.KEY_NUM8, true);
        // Stops once actor 91 is gone or after 40 frames.
        for (int i = 0; i < 40 && Game.findActor(91) != null; i++) {
            TestDevice.frames(1);
        }
        TestDevice.key(Canvas.KEY_NUM8, false);
        assertEquals(1001, ScriptTest.scriptId());
    }

    @Test
    public void ledgeSlopeAndEdgeRecords() {
        // Ledge 87 (type 0) at x 300: the leap (states 23, 24) ends on slope 3010 (type 1,
        // states 26-28) at x 400 instead of running on into the pit.
        startAt(285, 280);
        long seen = hold(Canvas.KEY_NUM6, 3);
        // 3 frames with the key held, then 60 idle frames while the leap plays out.
        seen |= hold(NO_KEY, 60);
        assertSeen(seen, 23);
        assertSeen(seen, 24);
        assertSeen(seen, 26);
        assertSeen(seen, 28);
        assertEquals(1, p.state);
        assertTrue("x " + (p.posX >> 8), p.posX >> 8 > 400 && p.posX >> 8 < 480);
        // Edge 3011 (type 3) at x 80 for a player walking left along rows 1-2: snap, hop down
        // (state 30), fall and land (29, 25), roll (12).
        startAt(130, 40);
        seen = hold(Canvas.KEY_NUM4, 3);
        assertEquals(30, p.state);
        assertEquals(80 << 8, p.posX);
        seen = hold(NO_KEY, 35);
        assertSeen(seen, 29);
        assertSeen(seen, 25);
        assertSeen(seen, 12);
        assertEquals(1, p.state);
        assertTrue("y " + (p.posY >> 8), p.posY >> 8 >= 60);
    }

    @Test
    public void rideOnTheMovingPlatform() {
        // Carrier 3800 (kind 5) at (400, 50): stepping onto it (trigger 3801) runs script 3800,
        // whose op 103 mounts the player (state 72); region 44 moves it 2 px a tick to the right,
        // and trigger 3803 at x 600 runs script 3801, which stops it and sets the player down.
        // The player crosses x 600 first and walks back onto the carrier: 3803 sleeps till the ride.
        startAt(560, 50);
        Actor carrier = Game.findActor(3800);
        hold(Canvas.KEY_NUM6, 6);
        assertTrue(p.posX >> 8 > 620);
        for (int i = 0; i < 40 && p.state != 72; i++) {
            // Steps left one frame at a time until mounted, at most 40 steps.
            hold(Canvas.KEY_NUM4, 1);
        }
        hold(NO_KEY, 2);
        assertEquals(72, p.state);
        assertSame(carrier, p.follow);
        int x = p.posX;
        int carrierX = carrier.posX;
        hold(NO_KEY, 50);
        // 50 ticks at 2 px is 100 px, or 25600 in 1/256 px.
        assertEquals("carried 2 px a tick", x + 100 * 256, p.posX);
        assertEquals(carrierX + 100 * 256, carrier.posX);
        hold(NO_KEY, 60);
        assertEquals("off at the end", 1, p.state);
        assertNull(p.follow);
        assertEquals(0, carrier.velX);
        assertTrue("x " + (p.posX >> 8), p.posX >> 8 >= 590 && p.posX >> 8 < 600);
    }
}
