import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Enemy shots and hazards hurt the player; health regenerates; death restarts the level. */
public class HurtTest {
    /** An enemy shot (type 1) flying left at the player from 60 px to its right. */
    static void shootAtPlayer(int dy) {
        PlayerUnit p = Game.player;
        Game.fireBullet(1, 128, p.posX + (60 << 8), p.posY + (dy << 8), 0, p.posX, p.posY, 0);
    }

    /** Starts playing with the shooters of the level stopped, so only the test's shots fly. */
    static PlayerUnit startWithoutShooters() {
        PlayerUnit p = FightingTest.startLevel();
        for (int i = 0; i < Game.actorCount; i++) {
            // Kinds 1, 11 and 2 are deactivated.
            if (Game.actors[i].kind == 1 || Game.actors[i].kind == 11 || Game.actors[i].kind == 2) {
                Game.actors[i].deactivate();
            }
        }
        // The companion would take the shots meant for the player: it waits off screen.
        Game.partner.posX += 600 << 8;
        TestDevice.frames(40);
        // Health is reset to 100 after the settling frames, so each test starts from a known
        // value.
        p.vars[2] = 100;
        return p;
    }

    @Test
    public void enemyShotLowersHealthAndHealthComesBackAfterTheDelay() {
        PlayerUnit p = startWithoutShooters();
        shootAtPlayer(-10);
        int frames = 0;
        // Waits for the hit, capped at 40 frames.
        while (p.vars[2] == 100 && frames++ < 40) {
            TestDevice.frames(1);
        }
        assertEquals("a type-1 shot deals damageFor(1)", 90, p.vars[2]);
        // 25 frames after the hit is still inside the 30-tick delay; 45 frames is past it.
        TestDevice.frames(25);
        assertEquals("no regen within the 30-tick delay", 90, p.vars[2]);
        TestDevice.frames(20);
        assertTrue("regen after the delay: " + p.vars[2], p.vars[2] > 90);
    }

    @Test
    public void deathLeadsToGameOverAndTheLevelStartsAgain() {
        PlayerUnit p = startWithoutShooters();
        // as the right room's region 3531 leaves it once he walks out of it
        Game.partnerVisible = false;
        boolean gameOver = false;
        for (int i = 0; i < 400 && p.state != 19; i++) {
            // One shot every 20 frames at 10 damage each: 10 hits take 100 health to 0 in about
            // 200 frames, well inside the cap of 400.
            if (i % 20 == 0) {
                shootAtPlayer(-10);
            }
            TestDevice.frames(1);
        }
        assertEquals("dying", 19, p.state);
        assertEquals(0, p.vars[2]);
        assertEquals("game over", 2, Game.endState);
        // Waits up to 100 frames for the level to be loaded again, which replaces Game.player.
        for (int i = 0; i < 100 && Game.player == p; i++) {
            TestDevice.frames(1);
        }
        assertNotSame("the level was loaded again", p, Game.player);
        assertEquals(100, Game.player.vars[2]);
        assertEquals(0, Game.endState);
        assertTrue("the enemies see the companion again", Game.partnerVisible);
    }

    @Test
    public void shotOverCoverMissesThePlayerInCoverButHitsAStandingOne() {
        PlayerUnit p = startWithoutShooters();
        // Cover tile 6 left of the low block at tiles (8..9, 9); the shot crosses the block.
        p.posX = 150 << 8;
        p.posY = 190 << 8;
        // Cover is state 4; it must still hold after 5 frames, before the shot.
        p.setState(4);
        TestDevice.frames(5);
        assertEquals(4, p.state);
        shootAtPlayer(-10);
        TestDevice.frames(20);
        assertEquals("the shot passed over the player in cover", 100, p.vars[2]);

        p.setState(1);
        TestDevice.frames(5);
        shootAtPlayer(-10);
        TestDevice.frames(20);
        assertEquals("standing, the same shot hits", 90, p.vars[2]);
    }

    @Test
    public void killZoneKills() {
        PlayerUnit p = startWithoutShooters();
        // Region 43 (kind 104 type 19) over the pit tiles at (600..640, 240..280).
        p.posX = 620 << 8;
        p.posY = 260 << 8;
        for (int i = 0; i < 60 && p.state != 19; i++) {
            TestDevice.frames(1);
        }
        assertEquals(19, p.state);
    }

    @Test
    public void knockbackHitIsSurvived() {
        PlayerUnit p = startWithoutShooters();
        // Script 1003 (the lost quick-time prompt): at frame 45 mode-3 command 22 hits the player
        // (uid 1) for 30 with type 2, the knockback.
        ScriptTest.startScript(1003);
        boolean knocked = false;
        for (int i = 0; i < 60 && !knocked; i++) {
            TestDevice.frames(1);
            knocked = p.state == 9;
        }
        assertTrue("knocked back (state 9)", knocked);
        // 100 minus the 30 of the hit leaves 70.
        assertEquals(70, p.vars[2]);
        TestDevice.frames(30);
        assertEquals("back on his feet", 1, p.state);
    }
}
