/*
 * Runs the shipped level through TestDevice and checks DialogPlayer from outside: which text index
 * each window shows, which window is shown, and when the dialog closes by itself. Its fields are
 * read by name through field and index, so renaming them breaks these tests. readIntroDialog is
 * also called by other tests to get past the intro. Each test waits fixed frame counts after
 * start, so a change to script timings changes what they see.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Dialogs (DialogPlayer): the window, its pages and windows, and speech bubbles. */
public class DialogTest {
    /**
     * The name must match the DialogPlayer field exactly; TestDevice.field reads it on the object
     * o.
     */
    static Object field(Object o, String name) throws Exception {
        return TestDevice.field(DialogPlayer.class, o, name);
    }

    /**
     * The field holds an Integer, which is unboxed here to compare with the text numbers.
     */
    static int index(DialogPlayer d) throws Exception {
        return ((Integer) field(d, "index")).intValue();
    }

    /**
     * Reads the intro's key-advance dialog (texts 10-12), one 5/FIRE press per page; each press is
     * held for a few frames, as a player's is, and still turns one page.
     */
    static int readIntroDialog() throws Exception {
        TestDevice.frames(51);
        assertNotNull(Game.dialog);
        assertTrue(Game.dialog.isInstant());
        int presses = 0;
        // The cap of ten presses stops a dialog that never closes from looping forever; the caller
        // gets the number of presses made.
        while (Game.dialog != null && presses < 10) {
            int shown = index(Game.dialog);
            TestDevice.frames(5);
            // Five idle frames between presses show that a page never turns without input.
            assertEquals("no page turns without a key", shown, index(Game.dialog));
            TestDevice.key(Canvas.KEY_NUM5, true);
            TestDevice.frames(6);
            TestDevice.key(Canvas.KEY_NUM5, false);
            presses++;
            TestDevice.frames(2);
        }
        return presses;
    }

    @Test
    public void autoplayPagesByItselfAndChildWindowHandsBack() throws Exception {
        ScriptTest.startWithoutIntro(840, 230);
        // script 1004: choice at frame 70, then texts 31 (main), 32 (second window), 33 (main);
        // the hand-back reads speaker digits, so a main text of two letters is no different
        Game.texts[31] = "#00Go";
        // 76 frames carries script 1004 past its choice at frame 70, so the tap below answers it.
        TestDevice.frames(76);
        ScriptTest.tap(Canvas.KEY_NUM5);
        TestDevice.frames(2);
        DialogPlayer main = Game.dialog;
        assertEquals(31, index(main));
        Image screen = Image.createImage(400, 240);
        Game.paint(screen.getGraphics());
        int[] edge = new int[1];
        // Reads the single pixel at x 5, y 200; the mask drops the alpha byte before comparing to
        // white.
        screen.getRGB(edge, 0, 1, 5, 200, 1, 1);
        assertEquals("the fill between the bands leaves the footer's frame", 0xffffff, edge[0] & 0xffffff);
        assertFalse(main.isInstant());
        TestDevice.frames(40);
        DialogPlayer child = (DialogPlayer) field(main, "child");
        assertNotNull("text 32 opened the second window", child);
        assertEquals(32, index(child));
        // While the child window shows text 32 the main window is hidden, and the flags swap back
        // for text 33.
        assertEquals(Boolean.FALSE, field(main, "shown"));
        assertEquals(Boolean.TRUE, field(child, "shown"));
        TestDevice.frames(40);
        assertSame(main, Game.dialog);
        assertEquals("text 33 is back in the main window", 33, index(main));
        assertEquals(Boolean.TRUE, field(main, "shown"));
        assertEquals(Boolean.FALSE, field(child, "shown"));
        TestDevice.frames(42);
        assertNull("closed by itself after the last text", Game.dialog);
    }

    @Test
    public void bubbleShowsOverItsActorAndClosesByItself() throws Exception {
        TestDevice.startGame();
        readIntroDialog();
        TestDevice.frames(3);
        Actor companion = Game.findActor(2);
        DialogPlayer bubble = companion.effect;
        assertNotNull("frame 52 of the intro gives the companion text 13", bubble);
        assertTrue((((Integer) field(bubble, "boxWidth")).intValue()) < 160);
        assertEquals(13, index(bubble));
        TestDevice.frames(40);
        assertNull(companion.effect);
        assertFalse("input is back after the bubble", Game.inputLocked);
    }
}
