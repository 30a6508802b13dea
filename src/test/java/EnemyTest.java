import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Enemy soldiers (kind 1, Actor.updateAI with detectTarget) of the shipped level see the
 * player, raise the alert, shoot in bursts with reloads, patrol, and die leaving their drop.
 */
public class EnemyTest {
    /** Starts the shipped level and skips its intro script with the right soft key. */
    private static void startPlaying() {
        TestDevice.startGame();
        // Down and up one frame apart, as a single press.
        Game.keyEvent(-7, 0, true);
        TestDevice.frames(1);
        Game.keyEvent(-7, 0, false);
    }

    /** The first enemy shot (kind 2, type 1) in flight, or null. */
    private static Actor enemyShot() {
        for (int i = 0; i < Game.hazardCount; i++) {
            if (Game.hazards[i].params[0] == 1) {
                return Game.hazards[i];
            }
        }
        return null;
    }

    @Test
    public void enemyInFrontSeesThePlayerShootsBurstsAndReloads() {
        startPlaying();
        Actor enemy = Game.findActor(11);
        // Into its view box (200 px ahead, to the left of it).
        Game.player.posX = 200 << 8;
        Actor shot = null;
        for (int i = 0; i < 60 && shot == null; i++) {
            TestDevice.frames(1);
            shot = enemyShot();
        }
        assertNotNull("enemy 11 fires", shot);
        assertEquals("the alert is raised", 2, Actor.aiPhase);
        // The player is left of and below the enemy: the shot flies that way.
        assertTrue("shot flies left " + shot.params[3], shot.params[3] < 0);
        assertTrue("shot flies down " + shot.params[4], shot.params[4] > 0);
        // A burst of three, then the reload (state 13) refills the shots.
        boolean reloaded = false;
        for (int i = 0; i < 60 && !reloaded; i++) {
            TestDevice.frames(1);
            reloaded = enemy.state == 13;
        }
        // params[16] counts the shots left, and a reload comes only once it is 0 or below.
        assertTrue("reloads when its shots are spent", reloaded && enemy.params[16] <= 0);
        // Up to 30 frames for the reload to end.
        for (int i = 0; i < 30 && enemy.state == 13; i++) {
            TestDevice.frames(1);
        }
        assertEquals("back to the fight", 1, enemy.state);
        assertEquals(3, enemy.params[16]);
        // The alert spreads: enemy 12 has left its patrol line (x 440) to close in on the target.
        assertTrue("enemy 12 x " + (Game.findActor(12).posX >> 8), Game.findActor(12).posX >> 8 < 440);
    }

    @Test
    public void sightNeedsTheViewBoxInFrontAndNoWall() {
        TestDevice.startGame();
        Actor enemy = Game.findActor(12);
        PlayerUnit p = Game.player;
        enemy.setFacing(true);
        // 140 px to the left, below the wall block at 320..380 x 60..120: seen.
        p.posX = 300 << 8;
        p.posY = 200 << 8;
        assertTrue(enemy.detectTarget(enemy.posX, enemy.posY));
        // The same distance straight left: the wall block is in between.
        Actor.aiPhase = 0;
        p.posY = 100 << 8;
        assertFalse(enemy.detectTarget(enemy.posX, enemy.posY));
        // Behind its back: not seen.
        enemy.setFacing(false);
        p.posY = 200 << 8;
        assertFalse(enemy.detectTarget(enemy.posX, enemy.posY));
    }

    @Test
    public void patrolWaitsThenWalksToTheNextWaypointWhileItSeesNobody() {
        // Nobody can be seen, so no alert is raised.
        Game.playerVisible = false;
        Game.partnerVisible = false;
        try {
            startPlaying();
            // The companion would shoot it, which raises the alert too.
            Game.partner.deactivate();
            Actor enemy = Game.findActor(12);
            // It stands on waypoint 501, waits there (20 ticks), then heads for 502.
            TestDevice.frames(10);
            assertEquals(6, enemy.state);
            // equipped.height is read here as the id of the waypoint it heads for.
            assertEquals(502, enemy.equipped.height);
            assertEquals(100, enemy.posY >> 8);
            int frames = 0;
            while (frames < 150 && enemy.equipped.height == 502) {
                TestDevice.frames(1);
                frames++;
            }
            assertEquals("reached 502, next is 501", 501, enemy.equipped.height);
            // More than the 20-tick wait on 501 must pass first.
            assertTrue("the wait came first " + frames, frames > 20);
            assertEquals(440, enemy.posX >> 8);
            assertEquals(260, enemy.posY >> 8);
            assertEquals(0, Actor.aiPhase);
        } finally {
            Game.playerVisible = true;
            Game.partnerVisible = true;
        }
    }

    @Test
    public void hurtCoverUserRunsToAFreeCoverPointAndShootsFromThere() {
        startPlaying();
        Game.partner.deactivate();
        Actor enemy = Game.findActor(12);
        // Where enemies 11 and 12 see the player: they fight.
        Game.player.posX = 320 << 8;
        Game.player.posY = 240 << 8;
        TestDevice.frames(60);
        // Hurt to half its health (60): it wants cover, and its free waypoint 501 (type 0) is near.
        enemy.params[9] = 30;
        for (int i = 0; i < 60 && enemy.state != 3; i++) {
            TestDevice.frames(1);
        }
        assertEquals("in cover", 3, enemy.state);
        assertEquals(501, enemy.equipped.height);
        // Its attackCooldown in the point's mark shows the point was taken by this enemy.
        assertEquals("the point is taken", enemy.attackCooldown, enemy.equipped.mark);
        // Its shot count goes down while it stays in cover (state 3).
        int shots = enemy.params[16];
        for (int i = 0; i < 30 && enemy.params[16] >= shots; i++) {
            TestDevice.frames(1);
        }
        assertTrue("fires from cover", enemy.params[16] < shots && enemy.state == 3);
    }

    /** The sniper (15) aims (27), fires (28), reloads (13) when out of shots, and aims again. */
    @Test
    public void sniperOutOfShotsReloadsAndAimsAgain() {
        FightingTest.startPlaying();
        Game.partner.deactivate();
        Actor sniper = Game.findActor(15);
        Game.player.posX = 1000 << 8;
        Game.player.posY = 130 << 8;
        String order = "";
        int fired = 0;
        for (int f = 0; f < 300; f++) {
            int state = sniper.state, shots = sniper.params[16];
            TestDevice.frames(1);
            // Counts a shot only when params[16] falls while in state 28.
            fired += state == 28 && sniper.params[16] < shots ? 1 : 0;
            // Records every state change, each with a leading space.
            order += sniper.state != state ? " " + sniper.state : "";
        }
        // Two full cycles and a third aim must come first. Removing every 27, 28 and 13 must leave
        // nothing, so no other state ever appears.
        assertTrue(order, order.startsWith(" 27 28 13 27 28 13 27") && order.replaceAll(" 2[78]| 13", "").isEmpty());
        assertTrue("fired from its post " + fired, fired >= 6);
    }

    /**
     * Killed by the player's fire, facing him: with die()'s roll (0..100) above 15 the kill
     * counts; then it reveals and drops its items.
     */
    @Test
    public void killedEnemyCountsRevealsAndDropsItsItems() {
        // Every Game.random(lo, hi) gives lo + 25 % (hi - lo + 1): the roll is 25.
        Game.rng = new java.util.Random() {
            // Fixed at 50 for every call, so the roll is always 25, above the 15 a kill needs to
            // count.
            public int nextInt() {
                return 50;
            }
        };
        try {
            PlayerUnit p = FightingTest.startPlaying();
            p.posX = 110 << 8;
            p.posY = 150 << 8;
            TestDevice.key(Canvas.KEY_NUM5, true);
            for (int i = 0; i < 200 && Game.findActor(11).params[9] > 0; i++) {
                TestDevice.frames(1);
            }
            TestDevice.key(Canvas.KEY_NUM5, false);
        } finally {
            // The finally gives later tests a fresh generator even if a step above throws.
            Game.rng = new java.util.Random();
        }
        Actor enemy = Game.findActor(11);
        assertEquals("a counted death", 57, enemy.getAnimation());
        assertEquals("the kill counts", 1, Game.stats[1]);
        // Up to 400 frames for the dead enemy to be removed.
        for (int i = 0; i < 400 && Game.findActor(11) != null; i++) {
            TestDevice.frames(1);
        }
        assertNull("the dead enemy is gone", Game.findActor(11));
        Actor revealed = Game.findActor(30);
        assertTrue(revealed.isActive());
        assertEquals(enemy.posX, revealed.posX);
        boolean dropped = false;
        for (int i = 0; i < Game.actorCount; i++) {
            Actor a = Game.actors[i];
            // A drop is a kind-15 actor with attackCooldown -1 at the enemy's x in whole px.
            dropped |= a.kind == 15 && a.attackCooldown == -1 && a.posX >> 8 == enemy.posX >> 8;
        }
        assertTrue("its drop (kind 15) lies where it died", dropped);
    }
}
