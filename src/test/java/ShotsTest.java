import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Shots (kind 2), thrown objects and blasts (kind 7) and chained hazards (kind 32). */
public class ShotsTest {
    /** The kind-7 object of animation bank 3 with subtype sub, or null. */
    static Actor thrown(int sub) {
        for (int i = 0; i < Game.actorCount; i++) {
            if (Game.actors[i].kind == 7 && Game.actors[i].params[1] == sub) {
                return Game.actors[i];
            }
        }
        return null;
    }

    /** Paints a frame and tells whether the shot's colour shows at its drawn point. */
    static boolean drawnAt(Actor shot) {
        Image img = Image.createImage(400, 240);
        Game.paint(img.getGraphics());
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, Game.toScreenX(shot.posX - 2 * Game.cos(shot.params[14])),
                Game.toScreenY(shot.posY - 2 * Game.sin(shot.params[14])), 1, 1);
        return (rgb[0] & 0xffffff) == 0xffbc57;
    }

    @Test
    public void grenadePickedUpAndThrownExplodesAndDamagesWhatIsNear() {
        FightingTest.startLevel();
        // The player stands on the grenade of the level (uid 98); the machine (uid 97) is locked.
        Game.player.posX = 580 << 8;
        Game.player.posY = 100 << 8;
        TestDevice.frames(10);
        Actor machine = Game.findActor(97);
        assertEquals(machine, Game.player.target);
        // A press counts from the frame after it (Game.keyPressed).
        TestDevice.key('*', true);
        TestDevice.frames(2);
        TestDevice.key('*', false);
        assertEquals("picked up: the throw", 40, Game.player.state);
        assertNull(Game.findActor(98));

        Actor grenade = null;
        int top = 999;
        for (int f = 0; f < 20 && (grenade == null || grenade.params[1] == 8); f++) {
            TestDevice.frames(1);
            grenade = grenade == null ? thrown(8) : grenade;
            if (grenade != null) {
                top = Math.min(top, grenade.posY >> 8);
            }
        }
        assertTrue("flew up in its arc", top < 100 - 30);
        assertEquals("landed", 10, grenade.params[1]);
        assertTrue("at the target", Game.abs((grenade.posX - machine.posX) >> 8) < 4);
        assertEquals(50, machine.params[2]);
        for (int f = 0; f < 100 && thrown(13) == null; f++) {
            TestDevice.frames(1);
        }
        assertTrue("the grenade went off", thrown(13) != null && (grenade.flags & 0x8000) != 0);
        TestDevice.frames(1);
        assertEquals("the blast took the machine's health", 0, machine.params[2]);
    }

    @Test
    public void shotsLeaveTheViewAndChainedHazardsCopyThemselves() {
        FightingTest.startLevel();
        // A shot flying left over the low cover block (tiles 3 at x 160-200, y 180-200) turns
        // dirty there and is removed once it is out of the view.
        Actor shot = Game.fireBullet(0, 128, 270 << 8, 190 << 8, 10, 0, 0, 0);
        // Type 0 draws a trail up to its point, type 2 a dot there (2 steps back along its angle).
        Actor dot = Game.fireBullet(2, 64, 100 << 8, 100 << 8, 10, 0, 0, 0);
        TestDevice.frames(2);
        assertTrue("trail drawn", drawnAt(shot));
        assertTrue("dot drawn", drawnAt(dot));
        boolean dirty = false;
        for (int f = 0; f < 200 && (shot.flags & 0x8000) == 0; f++) {
            TestDevice.frames(1);
            dirty |= shot.dirty;
        }
        assertTrue(dirty);
        assertTrue("removed", (shot.flags & 0x8000) != 0 && shot.posX < Game.viewRect[0]);
        for (int i = 0; i < Game.hazardCount; i++) {
            assertFalse(Game.hazards[i] == shot);
        }

        // The chained blast (uid 35, 220 290 on the bottom row) made its 3 copies 40 px apart
        // when it came in view; each hurts the player on contact.
        int copies = 0;
        for (int i = 0; i < Game.actorCount; i++) {
            Actor a = Game.actors[i];
            if (a.kind == 32 && a.posY >> 8 == 290) {
                assertEquals(0, ((a.posX >> 8) - 220) % 40);
                copies++;
            }
        }
        assertEquals(4, copies);
        int health = Game.player.vars[2];
        Game.player.posX = 340 << 8;
        Game.player.posY = 295 << 8;
        TestDevice.frames(2);
        assertTrue("hurt by the last copy", Game.player.vars[2] < health);
    }
}
