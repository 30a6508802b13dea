import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Direction keys walk the player over the tile map, walls stop it, the camera follows. */
public class WalkingTest {
    /** Lets the running script play and reads its dialogs (and choice) with 5, as a player does. */
    static void readScript() {
        TestDevice.frames(1);
        for (int i = 0; i < 400 && (Game.dialog != null || Game.scriptPlayer != null && Game.scriptPlayer.isActive()); i++) {
            TestDevice.key(Canvas.KEY_NUM5, Game.dialog != null && i % 4 == 0);
            TestDevice.frames(1);
        }
        TestDevice.key(Canvas.KEY_NUM5, false);
        TestDevice.frames(1);
    }

    static void hold(int keyCode, int frames) {
        TestDevice.key(keyCode, true);
        TestDevice.frames(frames);
        TestDevice.key(keyCode, false);
    }

    @Test
    public void directionKeysWalkUntilWallsStopThePlayerAndTheViewFollows() {
        TestDevice.startGame();
        readScript();
        // the companion's cover script (task trigger 3400) first: on the way it holds the player
        Game.findActor(3400).updateFlags();
        readScript();
        PlayerUnit p = Game.player;
        int x = p.posX;
        int y = p.posY;
        // 6 walks right at 11 px a tick, facing right with the walk animation; the view follows.
        hold(Canvas.KEY_NUM6, 12);
        assertEquals("x after 6", x + 12 * 2816, p.posX);
        assertEquals("y after 6", y, p.posY);
        assertEquals(3, p.currentAnim());
        assertFalse(p.isFlipped());
        assertTrue(Game.scrollX > 0);
        TestDevice.frames(1);
        assertEquals("state", 1, p.state);
        assertEquals("anim", 0, p.currentAnim());
        // 4 walks back and turns; the wall column 0 stops it and the view stops at the level edge.
        hold(Canvas.KEY_NUM4, 30);
        assertTrue(p.isFlipped());
        int left = p.hitBox[0] >> 8;
        assertTrue("hitBox left " + left, left >= 20 && left < 31);
        assertEquals("view x", 0, Game.scrollX);
        // 3 walks up and right at once; then 2 walks up until the tile-0 ground above stops it.
        x = p.posX;
        y = p.posY;
        hold(Canvas.KEY_NUM3, 2);
        assertEquals("x after 3", x + 2 * 2816, p.posX);
        assertEquals("y after 3", y - 2 * 768, p.posY);
        hold(Canvas.KEY_NUM2, 110);
        y = p.posY;
        hold(Canvas.KEY_NUM2, 5);
        assertEquals("y at the tile-0 ground", y, p.posY);
        assertTrue("hitBox top " + (p.hitBox[1] >> 8), p.hitBox[1] >> 8 >= 55 && p.hitBox[1] >> 8 < 63);
    }

    /**
     * The camera trigger (kind 106, mode 0) pins the view's and the player's left edge once the
     * player is past it; the camera-lock zone (kind 103, bits 2 and 8) holds the view's top.
     */
    @Test
    public void cameraTriggerAndLockZoneNarrowTheView() {
        TestDevice.startGame();
        readScript();
        // not the quick-time (woken by trigger 3520) and choice scripts, which hold the player
        Game.findActor(3520).deactivate();
        Game.findActor(92).deactivate();
        PlayerUnit p = Game.player;
        // In the doorway, past the closed gate; the enemies of the room shoot, so no damage.
        PlayerUnit.addRecover(1 << 20);
        p.posX = 795 << 8;
        p.posY = 170 << 8;
        TestDevice.frames(20);
        assertEquals("view x", 595, Game.scrollX);
        hold(Canvas.KEY_NUM6, 8);
        assertTrue(p.posX >> 8 > 800);
        assertEquals(800, Game.scrollLimits[0]);
        assertEquals(800, Game.scrollX);
        // The view's top and bottom limits are both 40 (the camera may still shake around it).
        assertEquals(40, Game.scrollLimits[1]);
        assertEquals(40, Game.scrollLimits[3]);
        hold(Canvas.KEY_NUM4, 10);
        int x = p.posX;
        hold(Canvas.KEY_NUM4, 5);
        assertEquals("x held at the trigger", x, p.posX);
        assertTrue("hitBox left " + (p.hitBox[0] >> 8), p.hitBox[0] >> 8 >= 795);
        assertEquals(800, Game.scrollX);
    }
}
