import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Scripted sequences (ScriptPlayer) started by the level and by other scripts. */
public class ScriptTest {
    /** A key tapped for one frame. */
    static void tap(int keyCode) {
        TestDevice.key(keyCode, true);
        TestDevice.frames(1);
        TestDevice.key(keyCode, false);
    }

    /** Starts script id as the global script, the way the kind-101 task trigger does. */
    static void startScript(int id) {
        Game.scriptPlayer = new ScriptPlayer();
        Game.scriptPlayer.start(ScriptPlayer.findIndex(id));
        Game.scriptPlayer.run();
    }

    static int scriptId() throws Exception {
        return Game.scriptIds[((Integer) TestDevice.field(ScriptPlayer.class, Game.scriptPlayer, "scriptId")).intValue()];
    }

    /** Starts the level with the intro trigger (uid 90) switched off and the player at (x, y). */
    static void startWithoutIntro(int x, int y) {
        TestDevice.startGame();
        Game.findActor(90).deactivate();
        // no fighting: the enemies (kinds 1 and 11; not one with a script on its record) and the
        // kind-5 machines are taken out
        for (int i = 0; i < Game.actorCount; i++) {
            int kind = Game.actors[i].kind;
            if (kind == 1 && Game.actors[i].params[12] <= 0 || kind == 11 || kind == 5) {
                Game.actors[i].markDone();
            }
        }
        Game.player.posX = x << 8;
        Game.player.posY = y << 8;
        Game.resetView();
    }

    @Test
    public void levelScriptFromTriggerMovesCompanionAndGivesInputBack() throws Exception {
        TestDevice.startGame();
        TestDevice.frames(1);
        // the kind-101 record 90 started script 1000: input off, camera track (mode 2)
        assertTrue(Game.scriptPlayer.isActive());
        assertEquals(1000, scriptId());
        assertFalse(Controls.inputEnabled);
        assertEquals(2, Game.getMode());
        // 6 held while the script runs does not walk the player
        int x = Game.player.posX;
        TestDevice.key(Canvas.KEY_NUM6, true);
        assertEquals("texts 10, 11 and 12 are one page each", 3, DialogTest.readIntroDialog());
        TestDevice.key(Canvas.KEY_NUM6, false);
        assertEquals(x, Game.player.posX);
        Actor companion = Game.findActor(2);
        assertEquals(120, companion.posX >> 8);
        assertEquals(260, companion.posY >> 8);
        assertNull(Game.dialog);
        TestDevice.frames(5);
        assertFalse(Game.scriptPlayer.isActive());
        assertTrue(Controls.inputEnabled);
        assertEquals(1, Game.getMode());
        assertFalse(Game.hudHidden);
        TestDevice.key(Canvas.KEY_NUM6, true);
        TestDevice.frames(10);
        TestDevice.key(Canvas.KEY_NUM6, false);
        assertTrue("the player walks again", Game.player.posX > x);
    }

    @Test
    public void skipRunsTheScriptToItsEnd() {
        TestDevice.startGame();
        TestDevice.frames(5);
        tap(-7);
        TestDevice.frames(1);
        assertFalse(Game.scriptPlayer.isActive());
        Actor companion = Game.findActor(2);
        assertEquals(120, companion.posX >> 8);
        assertNull("no dialog while skipping", Game.dialog);
        assertTrue(Controls.inputEnabled);
        assertFalse(Game.hudHidden);
    }

    @Test
    public void quickTimePromptWonAndLost() throws Exception {
        startWithoutIntro(70, 230);
        startScript(1001);
        TestDevice.frames(10);
        assertNotNull("the prompt shows", Game.player.helper);
        tap(Canvas.KEY_NUM5);
        TestDevice.frames(40);
        assertEquals(1002, scriptId());

        startWithoutIntro(70, 230);
        startScript(1001);
        TestDevice.frames(10);
        tap(Canvas.KEY_NUM4);
        assertEquals("the prompt holds the player", 70 << 8, Game.player.posX);
        TestDevice.frames(40);
        assertEquals("another key loses", 1003, scriptId());

        startWithoutIntro(70, 230);
        startScript(1001);
        TestDevice.frames(50);
        assertEquals("no key loses", 1003, scriptId());
        assertTrue(Game.shakeCount > 0);
    }

    @Test
    public void choicePicksAnOptionAndGameGoesOn() {
        startWithoutIntro(840, 230);
        TestDevice.frames(1);
        // the kind-101 record 92 in view starts the choice script 1004
        assertTrue(Game.scriptPlayer.isActive());
        TestDevice.frames(75);
        tap(Canvas.KEY_NUM6);
        tap(Canvas.KEY_NUM5);
        TestDevice.frames(2);
        assertTrue("option A (left) was picked", Game.findActor(40).isActive());
        // the dialog (texts 31-33, 40 ticks each), then option A's focus on itself (50 ticks)
        TestDevice.frames(300);
        assertFalse(Game.scriptPlayer.isActive());
        assertNull("option A has done its part", Game.findActor(40));
        assertEquals(1, Game.getMode());
        assertFalse(Game.inputLocked);
        assertFalse(Game.findActor(41).isActive());
    }

    @Test
    public void aTaskTriggerInViewWaitsTillTheRunningScriptEnds() throws Exception {
        // From the top right corner the choice's record 92 and task trigger 3701 (woken by
        // trigger 3700 there) are both in view; 92 comes first in the level.
        startWithoutIntro(1160, 70);
        TestDevice.frames(75);
        assertEquals("the choice runs on", 1004, scriptId());
        tap(Canvas.KEY_NUM5);
        for (int f = 0; f < 200 && scriptId() == 1004; f++) {
            TestDevice.frames(1);
        }
        assertEquals("then the trigger starts its own script", 3700, scriptId());
    }

    @Test
    public void enemyRecordScriptWalksItInThenItsAiGoesOn() {
        startWithoutIntro(980, 230);
        Game.findActor(92).deactivate();
        Actor enemy = Game.findActor(3602);
        TestDevice.frames(1);
        assertEquals("its record's script runs (state 10)", 10, enemy.state);
        TestDevice.frames(31);
        assertEquals(1040, enemy.posX >> 8);
        TestDevice.frames(2);
        assertTrue("the script handed it back to its AI", enemy.state != 10);
    }
}
