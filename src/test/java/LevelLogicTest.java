import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Triggers (kind 100), the level exit (105) and gates (19) of the shipped level. */
public class LevelLogicTest {
    /**
     * Positions carry 8 fraction bits.
     */
    static void place(PlayerUnit p, int x, int y) {
        p.posX = x << 8;
        p.posY = y << 8;
        // the camera glides there; things update once on screen
        TestDevice.frames(20);
    }

    @Test
    public void walkingIntoTheTriggerRegionWakesItsTargets() {
        PlayerUnit p = PickupTest.startQuiet();
        Actor trigger = Game.findActor(50);
        assertEquals("trigger type 4: the player enters", 4, trigger.params[0]);
        assertFalse(Game.findActor(13).isActive());
        assertFalse(Game.findActor(14).isActive());
        // The walk goes round through these points before reaching the region's edge.
        PickupTest.walkTo(70, 150);
        PickupTest.walkTo(300, 150);
        PickupTest.walkTo(300, 230);
        PickupTest.walkTo(560, 230);
        assertFalse("not before the region", Game.findActor(13).isActive());
        PickupTest.walkTo(615, 230);
        // The targets are checked one frame after the region is entered.
        TestDevice.frames(1);
        assertTrue(Game.findActor(13).isActive());
        assertTrue(Game.findActor(14).isActive());
        assertNull("the trigger ends", Game.findActor(50));
    }

    @Test
    public void theChaserWokenBehindAPlayerOnItsRowRunsAfterHimAndKillsHimWhenHeStops() {
        PlayerUnit p = FightingTest.startLevel();
        // not the choice script (task trigger 92 at 880, 240), which holds the player
        Game.findActor(92).deactivate();
        Actor chaser = Game.findActor(3540);
        place(p, 720, 242);
        // Right along row 12: trigger 3522 at x 900 wakes the chaser (state 7) behind him.
        TestDevice.key(Canvas.KEY_NUM6, true);
        // Right is held until he passes x 940, capped at 40 frames.
        for (int i = 0; i < 40 && p.posX >> 8 < 940; i++) {
            TestDevice.frames(1);
        }
        TestDevice.key(Canvas.KEY_NUM6, false);
        assertEquals(7, chaser.state);
        assertTrue("chaser at " + (chaser.posX >> 8), chaser.posX > 810 << 8 && chaser.posX < p.posX);
        // He stops: it runs into him, and a touch kills.
        for (int i = 0; i < 20 && p.vars[2] > 0; i++) {
            TestDevice.frames(1);
        }
        assertEquals(0, p.vars[2]);

        // Running on instead, he reaches the exit ahead of it, and the level stays cleared (play
        // stands still) till it starts again.
        p = FightingTest.startLevel();
        Game.findActor(92).deactivate();
        place(p, 720, 242);
        TestDevice.key(Canvas.KEY_NUM6, true);
        boolean cleared = false;
        // Every frame must avoid game over (endState 2) until the level is loaded again.
        for (int i = 0; i < 120 && Game.player == p; i++) {
            TestDevice.frames(1);
            cleared |= Game.endState == 1;
            assertTrue("no game over", Game.endState != 2);
        }
        TestDevice.key(Canvas.KEY_NUM6, false);
        assertTrue(cleared && Game.player != p);
    }

    @Test
    public void reachingTheExitEndsTheLevelAndItStartsAgain() {
        PlayerUnit p = PickupTest.startQuiet();
        place(p, 1100, 220);
        assertEquals(0, Game.endState);
        // into the auto-walk region 3532 (x 1120-1140): with the keys up he walks on to the exit
        PickupTest.walkTo(1125, 220);
        TestDevice.frames(5);
        assertEquals("level cleared", 1, Game.endState);
        assertNull("the exit is used up", Game.findActor(80));
        for (int i = 0; i < 80 && Game.player == p; i++) {
            TestDevice.frames(1);
        }
        assertNotSame("the level was loaded again", p, Game.player);
        assertEquals(0, Game.endState);
    }

    @Test
    public void theGateOpensOnFireAndLetsThePlayerThrough() {
        PlayerUnit p = PickupTest.startQuiet();
        Actor gate = Game.findActor(34);
        place(p, 725, 150);
        PickupTest.walkTo(725, 150);
        TestDevice.frames(2);
        assertEquals("closed: its tiles are blocks", 3, Game.tileAt(38, 7));
        assertNotSame("the prompt shows", null, gate.helper);
        PickupTest.walkTo(800, 150);
        assertTrue("the closed gate blocks", p.posX >> 8 < 740);
        PickupTest.walkTo(725, 175);
        PickupTest.walkTo(800, 175);
        assertTrue("its lowest row too", p.posX >> 8 < 760);
        PickupTest.walkTo(725, 150);
        // with an enemy locked, 5 is still the gate's
        Actor enemy = Game.findActor(3602);
        enemy.activate();
        enemy.posX = 690 << 8;
        enemy.posY = 150 << 8;
        Game.findActor(20).posX = 2000 << 8;
        // Up to 5 press-and-release pairs of #, each pair one frame apart, until the enemy is
        // locked.
        for (int i = 0; i < 5 && p.target != enemy; i++) {
            Game.keyEvent('#', 0, true);
            TestDevice.frames(1);
            Game.keyEvent('#', 0, false);
            TestDevice.frames(1);
        }
        assertEquals(enemy, p.target);
        TestDevice.key(Canvas.KEY_NUM5, true);
        TestDevice.frames(2);
        TestDevice.releaseAll();
        // Even with the enemy locked, 5 opens the gate: gate params[1] 3 means opening and 4 means
        // open, and the player is in state 73.
        assertEquals("opening", 3, gate.params[1]);
        assertEquals(73, p.state);
        assertEquals(1, Game.tileAt(38, 7));
        TestDevice.frames(20);
        assertEquals("open", 4, gate.params[1]);
        PickupTest.walkTo(800, 150);
        assertTrue("through the gate", p.posX >> 8 > 790);
    }

    @Test
    public void aCountingTriggerWaitsForAllItsSources() {
        PickupTest.startQuiet();
        Actor trigger = Game.findActor(3520);
        assertEquals("type 8", 8, trigger.params[0]);
        Actor marker = Game.findActor(3513);
        // Sources 11 and 12 are downed by setting params[9] to 0; the marker waits for both.
        Game.findActor(11).params[9] = 0;
        TestDevice.frames(2);
        assertFalse("one source still stands", marker.isActive());
        Game.findActor(12).params[9] = 0;
        TestDevice.frames(2);
        assertTrue("both sources down", marker.isActive());
        // Flag 0x10 clear means the marker is shown.
        assertEquals("and shown", 0, marker.flags & 0x10);
        assertTrue(Game.findActor(3541).isActive());
        assertNull("the trigger ends", Game.findActor(3520));
    }

    @Test
    public void alarmCountsDownOnceTheAlertIsUpThenTimeIsUp() {
        PlayerUnit p = PickupTest.startQuiet();
        // Region 3535 (kind 104 type 4) at (680, 200) counts 1200 ticks while in view.
        Actor alarm = Game.findActor(3535);
        // In view of it, short of trigger 50, which would wake enemies that raise the alert.
        place(p, 540, 200);
        assertEquals("no alert, no count", 1200, alarm.params[8]);
        // With aiPhase at 2 the alarm counts. 1195 frames leave it short of 1200 with no game
        // over; 10 more pass 1200.
        Actor.aiPhase = 2;
        TestDevice.frames(1195);
        assertEquals(0, Game.endState);
        TestDevice.frames(10);
        assertEquals("time is up", 2, Game.endState);
    }
}
