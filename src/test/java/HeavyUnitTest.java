import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The flying kind-11 unit of the shipped level (uid 3300, Actor.updateAi) flies its
 * waypoints and the grid points, fires at the player from its frame boxes, is hit by shots and
 * falls in its arc when defeated.
 */
public class HeavyUnitTest {
    @Test
    public void flyingUnitFightsFallsInItsArcAndIsRemoved() {
        FightingTest.startLevel();
        // Into the band of trigger 3303 in the arena on the right, which brings the unit in; the
        // other shooters there leave, so every hit is this unit's.
        Game.player.posX = 1050 << 8;
        Game.player.posY = 200 << 8;
        // With these two marked done, every hit on the player below comes from unit 3300.
        Game.findActor(20).markDone();
        Game.findActor(15).markDone();
        Actor unit = Game.findActor(3300);
        // The player's health before the fight, the baseline for "its shots hit".
        int health = Game.player.vars[2];
        boolean atWaypoint = false, atGridPoint = false, shotAtPlayer = false;
        // The loop ends once both a grid point has been reached and the player has been hurt,
        // capped at 400 frames.
        for (int f = 0; f < 400 && !(atGridPoint && Game.player.vars[2] < health); f++) {
            // Waypoint 3301 and the grid points are view pixels: the view as the unit moved.
            int x = -Game.scrollX;
            int y = -Game.scrollY;
            TestDevice.frames(1);
            x += unit.posX >> 8;
            y += unit.posY >> 8;
            // The waypoint counts only while equipped has height 3302. A grid point counts only
            // after the waypoint, with equipped null.
            atWaypoint |= unit.equipped != null && unit.equipped.height == 3302 && x == 300 && y == 60;
            for (int i = 0; i < Actor.collisionGrid.length; i++) {
                atGridPoint |= atWaypoint && unit.equipped == null && x == Actor.collisionGrid[i][0]
                        && y == Actor.collisionGrid[i][1];
            }
            for (int i = 0; i < Game.hazardCount; i++) {
                // Any hazard with params[0] == 5 counts as the unit's shot.
                shotAtPlayer |= Game.hazards[i].params[0] == 5;
            }
        }
        assertTrue("flew to waypoint 3301", atWaypoint);
        assertTrue("flew to a grid point after the last waypoint", atGridPoint);
        assertTrue("fired from its boxes", shotAtPlayer);
        assertTrue("its shots hit the player", Game.player.vars[2] < health);

        // The player now takes no more damage; shots at its body take 20 of its 40 each.
        PlayerUnit.addRecover(1 << 20);
        int lowest = 40;
        int arcX = -1, arcLeft = 999, arcTop = 999, arcBottom = -999;
        for (int f = 0; f < 300 && Game.findActor(3300) != null; f++) {
            // While state is below 5, every other frame fires a type-0 shot from the player at a
            // point 24 px above the unit's position.
            if (unit.state < 5 && f % 2 == 0) {
                Game.fireBullet(0, Game.angleTo(unit.posX - Game.player.posX, unit.posY - (24 << 8) - Game.player.posY),
                        Game.player.posX, Game.player.posY, 10, 0, 0, 0);
            }
            TestDevice.frames(1);
            // Health starts at 40, and each hit takes 20, so two hits bring lowest to 0.
            lowest = Math.min(lowest, unit.params[1]);
            if (unit.state == 6) {
                // arcX is the first screen x seen in state 6, the start of the fall.
                arcX = arcX < 0 ? unit.screenX : arcX;
                arcLeft = Math.min(arcLeft, unit.screenX);
                arcTop = Math.min(arcTop, unit.screenY);
                arcBottom = Math.max(arcBottom, unit.screenY);
            }
        }
        assertEquals("defeated by the hits", 0, lowest);
        // The arc swings left and down round the point (x, 150) of the view.
        assertTrue("fell down in its arc", arcX >= 0 && arcLeft < arcX - 10 && arcBottom > arcTop + 10);
        assertNull("removed after its last animation", Game.findActor(3300));
    }

    /**
     * With the right room cleared, a player who walks into the band of trigger 3303 and back to
     * x 870, holds 5 and takes the lock onto the unit with # shoots it down (state 5) with his
     * own health. Game.rng is seeded: the unit's flight and the fight follow it.
     */
    @Test
    public void aPlayerWhoClearedTheRoomShootsTheFlyingUnitDown() {
        // Seed 3 fixes the flight and the fight. The finally block restores an unseeded generator,
        // so later tests do not inherit the seed.
        Game.rng = new java.util.Random(3);
        try {
            PlayerUnit p = FightingTest.startLevel();
            // These uids are marked done, which clears the room.
            int[] cleared = {11, 12, 15, 20, 3602};
            for (int i = 0; i < cleared.length; i++) {
                Game.findActor(cleared[i]).markDone();
            }
            TestDevice.frames(1);
            // not the quick-time and choice scripts, which hold the player
            Game.findActor(91).deactivate();
            Game.findActor(92).deactivate();
            LevelLogicTest.place(p, 900, 200);
            PickupTest.walkTo(1050, 200);
            PickupTest.walkTo(870, 200);
            Actor unit = Game.findActor(3300);
            TestDevice.key(Canvas.KEY_NUM5, true);
            for (int f = 0; f < 200 && p.vars[2] > 0 && unit.state < 5; f++) {
                // Every other frame without the lock, 5 is released, # is tapped and 5 is held
                // again.
                if (p.target != unit && f % 2 == 0) {
                    TestDevice.key(Canvas.KEY_NUM5, false);
                    ScriptTest.tap('#');
                    TestDevice.key(Canvas.KEY_NUM5, true);
                }
                TestDevice.frames(1);
            }
            TestDevice.releaseAll();
            assertTrue("health " + p.vars[2], p.vars[2] > 0);
            assertEquals("shot down", 5, unit.state);
        } finally {
            Game.rng = new java.util.Random();
        }
    }

    /**
     * Script 3700, started by task trigger 3701 once the player enters trigger 3700 in the top
     * right corner, sends the pinned unit 20 through states 17 (it slides to x 50 of the view by
     * 16 px a step), 16 (it walks to its waypoint 610 at 13 px a step, snapping onto it), 13 (it
     * walks right at 26 px a step) and 15 (it walks right at the command's 4 px a step to the
     * view's edge). Past the play area (Game.limits) and still on screen it is removed.
     */
    @Test
    public void scriptPinsTheUnitAndWalksItBackAndOff() {
        FightingTest.startLevel();
        PlayerUnit.addRecover(1 << 20);
        Actor unit = Game.findActor(20);
        assertTrue("the task trigger waits", (Game.findActor(3701).flags & 32) != 0);
        // the choice's record 92 is in view from the corner too, and its script would run first
        Game.findActor(92).markDone();
        Game.player.posX = 1160 << 8;
        Game.player.posY = 70 << 8;
        String order = "";
        boolean moves = true, atWaypoint = false;
        // Indexed by state, so it holds states 0..17; a higher state would throw.
        int[] steps = new int[18];
        for (int f = 0; f < 80 && Game.findActor(20) != null; f++) {
            // Snapshot before the frame; dx and dy are the step this frame made.
            int state = unit.state, x = unit.posX >> 8, y = unit.posY >> 8;
            TestDevice.frames(1);
            int dx = (unit.posX >> 8) - x, dy = (unit.posY >> 8) - y;
            // Only changes into states 13 and above are recorded.
            if (unit.state != state && unit.state >= 13) {
                order += " " + unit.state;
                atWaypoint |= unit.state == 13 && unit.posX == 960 << 8 && unit.posY == 110 << 8;
            }
            if (state == 17 && unit.state == 17) {
                // Each step in state 17 moves 16 px left in view x, stopping at 50. For example,
                // view x 80 goes to 64, and view x 60 goes to 50.
                moves &= dy == 0 && x + dx - Game.scrollX == Math.max(50, x - Game.scrollX - 16);
            } else if (state == 16) {
                // Each step is at most 13 px per axis, or lands exactly on the waypoint at (960,
                // 110).
                moves &= Math.abs(dx) <= 13 && Math.abs(dy) <= 13 || unit.posX == 960 << 8 && unit.posY == 110 << 8;
            } else if (state == 13 || state == 15 && Game.findActor(20) != null) {
                moves &= dy == 0 && dx == (state == 13 ? 26 : 4);
            }
            steps[state]++;
        }
        assertEquals("states in turn", " 17 16 13 15", order);
        assertTrue("pinned at x 50 of the view, then to waypoint 610, then right", moves && atWaypoint);
        assertTrue("each state ran", steps[17] > 7 && steps[16] > 1 && steps[13] > 1 && steps[15] > 30);
        assertEquals("nothing hurt it on its way", 200, unit.params[1]);
        assertTrue("walked off and removed", Game.findActor(20) == null && unit.posX > Game.limits[2] && unit.isOnScreen());
    }
}
