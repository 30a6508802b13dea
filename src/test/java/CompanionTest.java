import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The companion (kind 8, UnitController) of the shipped level. */
public class CompanionTest {
    /** Starts the game and plays the intro through, reading its dialog with 5. */
    private static UnitController start() {
        TestDevice.startGame();
        // Runs at least 60 and at most 600 frames, and stops once no dialog is open and no script
        // is active.
        for (int i = 0; i < 600 && (i < 60 || Game.dialog != null
                || Game.scriptPlayer != null && Game.scriptPlayer.isActive()); i++) {
            TestDevice.frames(1);
            if (Game.dialog != null && i % 10 == 0) {
                press(Canvas.KEY_NUM5);
            }
        }
        return Game.partner;
    }

    private static void press(int key) {
        // The key is down for exactly one frame.
        TestDevice.key(key, true);
        TestDevice.frames(1);
        TestDevice.key(key, false);
    }

    /**
     * Puts every enemy but the one given to sleep, so only the path under test runs, and lets the
     * companion settle.
     */
    private static void onlyEnemy(int uid) {
        for (int i = 0; i < Game.actorCount; i++) {
            // Only kind 1 is put to sleep; every other actor keeps running.
            if (Game.actors[i].kind == 1) {
                Game.actors[i].deactivate();
            }
        }
        // The 30 frames pass before the chosen enemy wakes. A negative uid leaves every enemy
        // asleep.
        TestDevice.frames(30);
        if (uid >= 0) {
            Game.findActor(uid).activate();
        }
    }

    /** Whether a companion shot (kind 2, type 3) is in the level. */
    private static boolean companionShot() {
        for (int i = 0; i < Game.actorCount; i++) {
            if (Game.actors[i].kind == 2 && Game.actors[i].params[0] == 3) {
                return true;
            }
        }
        return false;
    }

    private static void put(Actor a, int x, int y) {
        // Positions are in 1/256 px: 110 px is stored as 28160.
        a.posX = x << 8;
        a.posY = y << 8;
    }

    /** Fires enemy shots (type 1) at the companion until it is downed (state 4). */
    private static void downCompanion(UnitController u) {
        // With 3 health, a halved 10-point shot is enough to down it.
        u.params[8] = 3;
        for (int k = 0; k < 10 && u.state != 4; k++) {
            // The shot starts 60 px to the left of and 20 px above the companion. At most 10 shots
            // are fired, 20 frames apart.
            Game.fireBullet(1, 0, u.posX - (60 << 8), u.posY - (20 << 8), 10, 0, 0, 0);
            TestDevice.frames(20);
        }
        assertEquals("downed", 4, u.state);
    }

    @Test
    public void companionBesideAnEnemyShootsIt() {
        UnitController u = start();
        onlyEnemy(11);
        Actor enemy = Game.findActor(11);
        int health = enemy.params[9];
        // out of view the enemy is no target
        put(enemy, 1100, 130);
        put(u, 110, 250);
        put(Game.player, 90, 240);
        for (int i = 0; i < 60; i++) {
            TestDevice.frames(1);
            assertFalse(companionShot());
        }
        put(enemy, 200, 130);
        put(u, 120, 140);
        for (int i = 0; i < 200 && enemy.params[9] >= health; i++) {
            TestDevice.frames(1);
        }
        assertTrue("enemy 11 hit by the companion", enemy.params[9] < health);
    }

    @Test
    public void enemyShotsHurtThenDownedCountdownAndReviveOrGameOver() {
        UnitController u = start();
        onlyEnemy(-1);
        put(Game.player, 60, 240);
        // a shot reaching the companion: hurt animation, half damage (type 1 does 10), immunity
        Game.fireBullet(1, 0, u.posX - (60 << 8), u.posY - (20 << 8), 10, 0, 0, 0);
        int health = u.params[8];
        // Health is sampled before each frame, so the drop is measured over the frame of the hit
        // alone.
        for (int i = 0; i < 10 && u.state != 1; i++) {
            health = u.params[8];
            TestDevice.frames(1);
        }
        assertEquals(1, u.state);
        assertEquals(21, u.getState());
        assertTrue("half of 10 (less 1 regen)", health - u.params[8] == 5 || health - u.params[8] == 4);
        TestDevice.frames(1);
        assertTrue("immune for a while", u.params[15] > 0);

        downCompanion(u);
        TestDevice.frames(10);
        assertEquals("no revive from afar", 4, u.state);
        // within 40 px, 5 revives it at full health
        put(Game.player, (u.posX >> 8) + 20, u.posY >> 8);
        TestDevice.frames(2);
        press(Canvas.KEY_NUM5);
        TestDevice.frames(1);
        assertEquals(0, u.state);
        assertEquals(u.params[17], u.params[8]);

        // downed again and left alone: the countdown (20 s on level 0) runs out and the level
        // starts again
        put(Game.player, (u.posX >> 8) - 100, u.posY >> 8);
        downCompanion(u);
        // Seconds converted to frames: with a 50 ms frame time, 20 s is 400 frames, and 5 spare
        // frames are added.
        TestDevice.frames(UnitController.rangeTable[0] * 1000 / Game.frameTime + 5);
        // A restarted level brings a new partner object.
        assertTrue("level restarted", Game.partner != u);
    }

    @Test
    public void emptyMagazineReloadsThenFiresAgain() {
        UnitController u = start();
        onlyEnemy(11);
        Game.findActor(11).params[9] = 10000; // it must outlast a magazine
        put(u, 120, 140);
        put(Game.player, 90, 240);
        // Row params[2] of stateTimings holds the magazine size at [1] and the reload ticks at
        // [2].
        int magazine = UnitController.stateTimings[u.params[2]][1];
        int reload = UnitController.stateTimings[u.params[2]][2];
        int i = 0;
        // First waits until no reload is running, then until one starts. The shared i caps both
        // waits together.
        while (i++ < 100 && u.params[11] != 0) {
            TestDevice.frames(1);
        }
        while (i++ < 300 && u.params[11] == 0) {
            TestDevice.frames(1);
        }
        // Allows for one reload tick already counted down by the time the loop sees it.
        assertTrue("reload ticks loaded", u.params[11] >= reload - 1);
        assertEquals(magazine, u.params[10]);
        boolean reloadAnim = false;
        for (int k = 0; k < reload + 100 && u.params[11] > 0; k++) {
            TestDevice.frames(1);
            reloadAnim |= u.getState() == 58;
        }
        assertTrue(reloadAnim);
        assertEquals(0, u.params[11]);
        while (i++ < 400 && u.params[10] == magazine) {
            TestDevice.frames(1);
        }
        assertTrue("fires again", u.params[10] < magazine);
    }

    @Test
    public void followsThePlayerOffScreenAndJumpsBesideItWhenFar() {
        UnitController u = start();
        onlyEnemy(-1);
        Game.findActor(3520).deactivate(); // it wakes the quick-time script, which would hold everyone
        put(Game.player, 560, 250);
        put(u, 560, 250);
        TestDevice.frames(40);
        // beyond 260 px it is put beside the player
        put(u, 120, 250);
        TestDevice.frames(1);
        assertTrue("beside the player", Math.abs(u.posX - Game.player.posX) < (40 << 8));
        // off screen within 260 px it walks back along a path
        put(u, 305, 250);
        TestDevice.frames(1);
        assertTrue("off screen", !u.isOnScreen());
        int x = u.posX;
        TestDevice.frames(3);
        assertTrue("walks toward the player", u.posX > x);
    }

    @Test
    public void coverTriggerSendsItToACoverPointThatRunsItsScript() throws Exception {
        UnitController u = start();
        onlyEnemy(11);
        // enemy 11 near the cover points, where its shots hit the companion during the script
        put(Game.findActor(11), 200, 130);
        TestDevice.key(Canvas.KEY_NUM6, true);
        for (int i = 0; i < 60 && Game.player.posX < (200 << 8); i++) {
            TestDevice.frames(1);
        }
        TestDevice.key(Canvas.KEY_NUM6, false);
        boolean cover = false;
        boolean script = false;
        int x = 0;
        int resumed = -1;
        // Ends once the script has run and gone and follow mode (params[16] == 1) is back.
        for (int i = 0; i < 200 && !(script && u.params[16] == 1 && u.script == null); i++) {
            // Sampled before the frame, so a pause ending within that frame records the state it
            // resumed in.
            boolean paused = u.script != null && u.script.paused;
            TestDevice.frames(1);
            if (paused && u.script != null && !u.script.paused) {
                resumed = u.getState();
            }
            // a cover point too near for findPath is not kept queued
            assertTrue(TestDevice.field(UnitController.class, u, "queuedMove") == null
                    || u.currentWay != null || u.script != null);
            cover |= u.params[16] == 0;
            // x is taken on the first frame the script runs in cover mode.
            if (u.script != null && u.params[16] == 0 && !script) {
                script = true;
                x = u.posX >> 8;
            }
        }
        assertTrue("cover mode", cover);
        assertTrue("cover point script ran", script);
        assertEquals("the script set follow mode again", 1, u.params[16]);
        assertNull(u.script);
        assertTrue("a hit paused it; it went on in a firing pose (12, or 11 if it fought during the pause): "
                + resumed, resumed == 12 || resumed == 11);
        // These are the x positions of the two cover points, in px.
        assertTrue("at cover point 3402 or 3403: " + x, x == 180 || x == 140);
    }

    @Test
    public void noCoverFireWithNoEnemyInView() {
        UnitController u = start();
        Game.findActor(3520).deactivate();
        Game.findActor(11).params[9] = 0;
        Game.findActor(12).params[9] = 0;
        // past the cover trigger and back; the enemies left are asleep or far off
        PickupTest.walkTo(200, 200);
        TestDevice.frames(100);
        PickupTest.walkTo(100, 200);
        for (int i = 0; i < 120; i++) {
            TestDevice.frames(1);
            assertFalse(companionShot());
            assertNull(u.script);
        }
    }
}
