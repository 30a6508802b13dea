import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The player locks on, fires from the attack box, spends ammo, reloads and swaps slots. */
public class FightingTest {
    /**
     * Starts the shipped level and skips its intro script with the right soft key. The enemies
     * there shoot back at once, so the player gets a long recovery window (no damage taken).
     */
    static PlayerUnit startPlaying() {
        // The intro script has to be skipped and play handed back before the recovery is granted,
        // so the window starts with the player in control.
        PlayerUnit p = startLevel();
        // 1 << 20 is 1048576, far more frames than any test here runs.
        PlayerUnit.addRecover(1 << 20);
        TestDevice.frames(20);
        return p;
    }

    /**
     * Presses and releases the right soft key (-7) one frame apart, then waits up to 300 frames so
     * a script that never ends cannot hang the test.
     */
    static PlayerUnit startLevel() {
        TestDevice.startGame();
        Game.keyEvent(-7, 0, true);
        TestDevice.frames(1);
        Game.keyEvent(-7, 0, false);
        // The script hands the player back (state 4, which steps out to idle) when it stops.
        for (int i = 0; i < 300 && (ScriptPlayer.running || Game.inputLocked); i++) {
            TestDevice.frames(1);
        }
        return Game.player;
    }

    /**
     * The key stays down across all the frames and is released only afterwards.
     */
    static void holdFire(int frames) {
        TestDevice.key(Canvas.KEY_NUM5, true);
        TestDevice.frames(frames);
        TestDevice.key(Canvas.KEY_NUM5, false);
    }

    @Test
    public void firingAtTheLockedEnemyKillsItAndSpendsAmmo() {
        PlayerUnit p = startPlaying();
        Actor enemy = Game.findActor(11);
        // Below and left of the enemy, right of the machine locked at the start: the machine is
        // behind the player, and the enemy is nearer than the block and the platform.
        p.posX = 284 << 8;
        p.posY = 190 << 8;
        TestDevice.frames(2);
        assertSame("the enemy in front is locked", enemy, p.target);
        TestDevice.key(Canvas.KEY_NUM5, true);
        TestDevice.frames(6);
        assertEquals(3, p.state);
        // One hazard of type 0 in the list is enough; the loop only ORs.
        boolean flying = false;
        for (int i = 0; i < Game.hazardCount; i++) {
            flying |= Game.hazards[i].vars[0] == 0;
        }
        assertTrue("the player's bullet (type 0) flies", flying);
        // Fire stays held until the enemy's health is down, capped at 200 frames so a miss fails
        // the assert below instead of hanging.
        for (int i = 0; i < 200 && enemy.vars[9] > 0; i++) {
            TestDevice.frames(1);
        }
        TestDevice.key(Canvas.KEY_NUM5, false);
        assertTrue("enemy health " + enemy.vars[9], enemy.vars[9] <= 0);
        assertTrue("ammo " + p.vars[9], p.vars[9] < 30);
        assertEquals("reserve untouched before a reload", 90, p.vars[10]);
    }

    @Test
    public void emptyMagazineReloadsFromReserveAndUnlimitedReserveStays() {
        PlayerUnit p = startPlaying();
        // With one round left, the next shot empties the magazine.
        p.vars[9] = 1;
        TestDevice.key(Canvas.KEY_NUM5, true);
        boolean reloading = false;
        for (int i = 0; i < 60 && !reloading; i++) {
            TestDevice.frames(1);
            reloading = p.state == 17;
        }
        TestDevice.key(Canvas.KEY_NUM5, false);
        assertTrue("reload state 17 with its ring", reloading && p.overlay != null);
        TestDevice.frames(40);
        // The shot fired took the magazine to 0; a full reload of 30 takes reserve 90 down to 60.
        assertEquals(30, p.vars[9]);
        assertEquals(60, p.vars[10]);

        // Slot 0 has an unlimited reserve (-1): a reload fills the magazine and keeps it unlimited.
        p.setSlot(0, 0);
        TestDevice.frames(20);
        // The slot swap is given 20 frames before the magazine is emptied.
        p.vars[9] = 0;
        TestDevice.frames(40);
        assertEquals(12, p.vars[9]);
        assertEquals(-1, p.vars[10]);
    }

    @Test
    public void slotSwapParksAndRestoresCountersAndSlotOneLocksSwaps() {
        PlayerUnit p = startPlaying();
        // The 17 rounds are parked with slot 2 on the swap to 3 and must come back unchanged when
        // the pending swap returns to 2.
        p.vars[9] = 17;
        p.setSlot(3, 0);
        assertEquals(3, p.slot);
        assertEquals(6, p.vars[9]);
        assertEquals(24, p.vars[10]);
        TestDevice.frames(20);
        // A pending swap goes back to the previous slot, which is recorded in prevSlot.
        Game.pendingSwap = true;
        TestDevice.frames(20);
        assertEquals(2, p.slot);
        assertEquals(17, p.vars[9]);
        assertEquals(90, p.vars[10]);
        assertEquals(3, p.prevSlot);

        // The second argument 1 puts slot 1 in place with swaps locked; the later setSlot call is
        // refused and no swap is left pending.
        p.setSlot(1, 1);
        TestDevice.frames(20);
        assertEquals(1, p.slot);
        p.setSlot(2, 1);
        assertEquals("slot 1 locks swaps", 1, p.slot);
        assertFalse(Game.pendingSwap);
    }

    /**
     * Walks the player from the left, the view on him, into trigger 3100 (kind 100 type 14 over
     * 240..280 x 60..100), which names machine 3101: the strike aim (state 38).
     */
    static PlayerUnit enterStrikeAim() {
        // Starts at x 200, left of the trigger's 240..280 band, with 20 frames for the view to
        // settle; holding 6 walks him in until aimState reaches 0, capped at 30 frames.
        PlayerUnit p = startPlaying();
        p.posX = 200 << 8;
        p.posY = 80 << 8;
        TestDevice.frames(20);
        TestDevice.key(Canvas.KEY_NUM6, true);
        for (int i = 0; i < 30 && p.aimState != 0; i++) {
            TestDevice.frames(1);
        }
        TestDevice.key(Canvas.KEY_NUM6, false);
        assertEquals(38, p.state);
        return p;
    }

    /** Pans the view onto the actor (4/6, then 2/8) and, once it is locked, strikes with 5. */
    private static void strikeAt(PlayerUnit p, Actor a) {
        for (int i = 0; i < 300 && Game.findActor(a.attackCooldown) != null && p.aimState != -1; i++) {
            int dx = (a.posX >> 8) - Game.scrollX - 200;
            int dy = (a.posY >> 8) - Game.scrollY - 120;
            TestDevice.releaseAll();
            if (Math.abs(dx) > 5) {
                TestDevice.key(dx < 0 ? Canvas.KEY_NUM4 : Canvas.KEY_NUM6, true);
            } else if (Math.abs(dy) > 5) {
                TestDevice.key(dy < 0 ? Canvas.KEY_NUM2 : Canvas.KEY_NUM8, true);
            }
            TestDevice.key(Canvas.KEY_NUM5, p.target == a && p.aimState == 0 && PlayerUnit.aimTimer == 6);
            TestDevice.frames(1);
        }
        TestDevice.releaseAll();
    }

    @Test
    public void calledStrikeFromItsTriggerDestroysTheTargetAndLeavesTheAim() {
        PlayerUnit p = enterStrikeAim();
        Actor machine = Game.findActor(3101);
        for (int i = 0; i < 40 && PlayerUnit.aimTimer < 6; i++) {
            TestDevice.frames(1);
        }
        assertEquals("the view centred on the machine locks it", 6, PlayerUnit.aimTimer);
        for (int i = 0; i < 300 && p.aimState != -1; i++) {
            // 5 is pressed only in a locked frame and released after every frame, so each press
            // arrives as a fresh tap.
            if (p.aimState == 0 && PlayerUnit.aimTimer == 6) {
                TestDevice.key(Canvas.KEY_NUM5, true);
            }
            TestDevice.frames(1);
            TestDevice.key(Canvas.KEY_NUM5, false);
        }
        assertEquals(0, machine.vars[2]);
        assertEquals(-1, p.aimState);
        assertEquals("the strike over, the player leaves the aim", 1, p.state);
    }

    @Test
    public void strikeAimPannedOverTheBlockBreaksItThenEndsOnTheMachine() {
        PlayerUnit p = enterStrikeAim();
        // The view centres on the machine with the keys held off; then they pan it.
        for (int i = 0; i < 100 && Game.inputLocked; i++) {
            TestDevice.frames(1);
        }
        // Down-left, then right along the bottom: the breakable block 33 takes the lock (in the
        // free camera a kind-19 candidate wins).
        WalkingTest.hold(Canvas.KEY_NUM7, 12);
        WalkingTest.hold(Canvas.KEY_NUM6, 15);
        assertSame(Game.findActor(33), p.target);
        // The view's centre (y 200 at most) comes within the 30-px lock of it: struck, it breaks.
        strikeAt(p, Game.findActor(33));
        assertNull(Game.findActor(33));
        strikeAt(p, Game.findActor(3101));
        assertEquals("the strike on the machine ends the aim", -1, p.aimState);
        assertEquals(1, p.state);
    }

    @Test
    public void scopeFromItsTriggerAimsInsideTheLevelFiresAndIsLeftWith0() throws Exception {
        PlayerUnit p = PickupTest.startQuiet();
        // the kind-5 follower low in front is the target: the level's bottom edge stops the glide
        Actor follower = Game.findActor(3541);
        follower.posX = 480 << 8;
        follower.posY = 280 << 8;
        // Trigger 3900 (x 500-520, y 240-300) starts script 1006, whose mode-2 command 7 opens it.
        LevelLogicTest.place(p, 560, 270);
        // From x 560, holding 4 walks left into the trigger's 500-520 band, capped at 10 frames.
        TestDevice.key(Canvas.KEY_NUM4, true);
        for (int i = 0; i < 10 && p.state != 18; i++) {
            TestDevice.frames(1);
        }
        TestDevice.key(Canvas.KEY_NUM4, false);
        assertEquals(18, p.state);
        // autoMode is read by reflection: 3 while gliding, 0 once the glide ends, 2 after a shot.
        assertEquals("it glides onto the target", 3, TestDevice.field(PlayerUnit.class, p, "autoMode"));
        // The view turns to the mine for 50 frames and the glide still ends; then 1 aims up and
        // left until the level's corner holds the view.
        TestDevice.frames(60);
        assertEquals(0, TestDevice.field(PlayerUnit.class, p, "autoMode"));
        TestDevice.key(Canvas.KEY_NUM1, true);
        // 70 frames of 1 are enough to pan the view until the scroll stops at 0, 0.
        TestDevice.frames(70);
        TestDevice.key(Canvas.KEY_NUM1, false);
        assertEquals(0, Game.scrollX);
        assertEquals(0, Game.scrollY);
        ScriptTest.tap(Canvas.KEY_NUM5);
        assertEquals("the shot at the view centre bobs the view", 2, TestDevice.field(PlayerUnit.class, p, "autoMode"));
        TestDevice.frames(10);
        ScriptTest.tap(Canvas.KEY_NUM0);
        TestDevice.frames(2);
        assertEquals(1, p.state);
        assertFalse(p.isBusy());
    }

    @Test
    public void inTheRightRoomTheLockReachesTheFlyingUnitAndNeverTheChaser() {
        PlayerUnit p = startPlaying();
        // not the choice script (task trigger 92 at 880, 240), which holds the player
        Game.findActor(92).deactivate();
        Actor chaser = Game.findActor(3540);
        Actor unit = Game.findActor(3300);
        // Along y 200 into the band of trigger 3303 (x 1040-1080), which brings the flying unit in,
        // and back to x 870.
        LevelLogicTest.place(p, 795, 200);
        PickupTest.walkTo(1050, 200);
        TestDevice.frames(30);
        PickupTest.walkTo(870, 200);
        // Right to x 1024 with # at every step: the lock reaches the unit, and never the chaser.
        String locked = "";
        // One frame of walking and one tap of # per step, up to 16 steps. Each step records the
        // target's attackCooldown, or -1 for none, and the string serves as the failure message.
        // The leading space in indexOf keeps one number from matching the tail of a longer one.
        for (int i = 0; i < 16 && p.posX >> 8 < 1024; i++) {
            WalkingTest.hold(Canvas.KEY_NUM6, 1);
            ScriptTest.tap('#');
            locked += " " + (p.target == null ? -1 : p.target.attackCooldown);
        }
        assertTrue(locked, locked.indexOf(" " + unit.attackCooldown) >= 0);
        assertTrue(locked, locked.indexOf(" " + chaser.attackCooldown) < 0);
    }

    @Test
    public void attacksWorkAgainAfterThePickupPose() {
        PlayerUnit p = startPlaying();
        // The pickup pose has 40 frames to return to state 1; firing must still move him to state
        // 3.
        p.changeState(71);
        TestDevice.frames(40);
        assertEquals(1, p.state);
        holdFire(6);
        assertEquals(3, p.state);
    }

    @Test
    public void targetSwitchGoesToTheNextGroup() {
        PlayerUnit p = startPlaying();
        // The intro gave the enemies their groups (op 100): 11 is in group 1, 12 in group 2; the
        // breakable block 33 between them has none (0).
        p.posX = 284 << 8;
        p.posY = 190 << 8;
        TestDevice.frames(2);
        assertSame(Game.findActor(11), p.target);
        ScriptTest.tap('#');
        TestDevice.frames(1);
        assertSame(Game.findActor(33), p.target);
        ScriptTest.tap('#');
        TestDevice.frames(1);
        assertSame(Game.findActor(12), p.target);
    }
}
