import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 7: the flying kind-11 unit of the shipped level (uid 3300, Actor.updateAi) flies its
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
        Game.findActor(20).markDone();
        Game.findActor(15).markDone();
        Actor unit = Game.findActor(3300);
        int health = Game.player.vars[2];
        boolean atWaypoint = false, atGridPoint = false, shotAtPlayer = false;
        for (int f = 0; f < 400 && !(atGridPoint && Game.player.vars[2] < health); f++) {
            // Waypoint 3301 and the grid points are view pixels: the view as the unit moved.
            int x = -Game.scrollX;
            int y = -Game.scrollY;
            TestDevice.frames(1);
            x += unit.posX >> 8;
            y += unit.posY >> 8;
            atWaypoint |= unit.equipped != null && unit.equipped.height == 3302 && x == 300 && y == 60;
            for (int i = 0; i < Actor.collisionGrid.length; i++) {
                atGridPoint |= atWaypoint && unit.equipped == null && x == Actor.collisionGrid[i][0]
                        && y == Actor.collisionGrid[i][1];
            }
            for (int i = 0; i < Game.hazardCount; i++) {
                shotAtPlayer |= Game.hazards[i].params[0] == 5;
            }
        }
        assertTrue("flew to waypoint 3301", atWaypoint);
        assertTrue("flew to a grid point after the last waypoint", atGridPoint);
        assertTrue("fired from its boxes", shotAtPlayer);
        assertTrue("its shots hit the player", Game.player.vars[2] < health);

        // The player now takes no more damage; shots at its body take 20 of its 200 each.
        PlayerUnit.addRecover(1 << 20);
        int lowest = 200;
        int arcX = -1, arcLeft = 999, arcTop = 999, arcBottom = -999;
        for (int f = 0; f < 300 && Game.findActor(3300) != null; f++) {
            if (unit.state < 5 && f % 2 == 0) {
                Game.fireBullet(0, Game.angleTo(unit.posX - Game.player.posX, unit.posY - (24 << 8) - Game.player.posY),
                        Game.player.posX, Game.player.posY, 10, 0, 0, 0);
            }
            TestDevice.frames(1);
            lowest = Math.min(lowest, unit.params[1]);
            if (unit.state == 6) {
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
}
