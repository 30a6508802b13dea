import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The level timer and the HUD: countdown, bars, labels. */
public class HudTest {
    static Object field(Actor a, String name) throws Exception {
        return TestDevice.field(Actor.class, a, name);
    }

    /** Letters of the actor's label shown so far. */
    static int shown(Actor a) throws Exception {
        // labelState[2] holds the count of letters shown.
        return ((int[]) field(a, "labelState"))[2];
    }

    @Test
    public void timerTriggerArmsTheCountdownUntilTimeUp() {
        // the player enters trigger 3601, which activates the kind-100 type-6 timer 3600
        ScriptTest.startWithoutIntro(1030, 230);
        Game.findActor(3520).deactivate();
        Game.findActor(92).deactivate();
        assertFalse(Actor.paused);
        TestDevice.frames(2);
        assertTrue("the timer runs", Actor.paused);
        // The countdown is in ms: 90 s is 90000.
        assertTrue(Actor.cooldown > 89000 && Actor.cooldown <= 90000);
        // back to the start, away from the enemies, while it counts down (50 ms a frame)
        Game.player.posX = 70 << 8;
        Game.player.posY = 230 << 8;
        Game.resetView();
        // 1000 frames at 50 ms take 50000 ms off about 90000, which leaves about 40000.
        TestDevice.frames(1000);
        assertTrue(Actor.cooldown > 39000 && Actor.cooldown < 41000);
        assertEquals(0, Game.endState);
        // 800 more frames take another 40000 ms, so the countdown reaches 0.
        TestDevice.frames(800);
        assertFalse("time is up", Actor.paused);
        assertEquals(0, Actor.cooldown);
        assertEquals("game over", 2, Game.endState);
        assertTrue(Game.player.state != 19);
    }

    @Test
    public void scriptCommandArmsTimerAndLabelTypesOutThenGoes() throws Exception {
        TestDevice.startGame();
        Game.findActor(90).deactivate();
        // the companion would shoot the patrol before its label is over
        Game.partner.deactivate();
        // the patrol by the gate, awake (in play trigger 50 wakes it; the label waits till then)
        Actor patrol = Game.findActor(14);
        patrol.activate();
        // script 1003 (the lost quick-time prompt): at frame 41 a 60 s timer and label 15 on uid 14
        ScriptTest.startScript(1003);
        // 42 frames run past the command at frame 41.
        TestDevice.frames(42);
        assertTrue(Actor.paused);
        assertTrue(Actor.cooldown > 59000 && Actor.cooldown <= 60000);
        assertEquals("PATROL", field(patrol, "label"));
        assertTrue("types out", shown(patrol) < 2);
        TestDevice.frames(40);
        // "PATROL" has 6 letters, so all of them show by now.
        assertTrue(shown(patrol) >= 6);
        TestDevice.frames(20);
        // The label goes after its 60 frames: 42 + 40 + 20 frames have run since the script
        // started.
        assertNull("gone after its 60 frames", field(patrol, "label"));
        assertTrue(Actor.paused);
    }
}
