import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: sets up MicroEmulator's device with no window (as its Headless start does, but
 * without a MIDlet thread), starts the game the way GameMIDlet does, and runs frames the way its
 * loop does: Game.update(), then Game.paint() into a 400 x 240 image.
 */
final class TestDevice {
    private static Graphics graphics;

    static void startGame() {
        if (graphics == null) {
            EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent display = new NoUiDisplayComponent();
                private final InputMethod input = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return display;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public java.io.InputStream getResourceAsStream(String name) {
                    return TestDevice.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            new Common(context).initParams(new ArrayList(), new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            // Images load through the current MIDlet's class, as they do when the emulator runs it.
            MIDletBridge.setCurrentMIDlet(new GameMIDlet());
            graphics = Image.createImage(400, 240).getGraphics();
        }
        releaseAll();
        // Without an audio line MicroEmulator prints a stack trace for every tone; tests need none.
        Game.soundOn = false;
        Game.init();
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            Game.update();
            Game.paint(graphics);
        }
    }

    /** Presses (down) or releases a key as the canvas passes it on: key code and game action. */
    static void key(int keyCode, boolean down) {
        int action = 0;
        switch (keyCode) {
            case Canvas.KEY_NUM2: action = Canvas.UP; break;
            case Canvas.KEY_NUM8: action = Canvas.DOWN; break;
            case Canvas.KEY_NUM4: action = Canvas.LEFT; break;
            case Canvas.KEY_NUM6: action = Canvas.RIGHT; break;
            case Canvas.KEY_NUM5: action = Canvas.FIRE; break;
        }
        Game.keyEvent(keyCode, action, down);
    }

    static void releaseAll() {
        for (int k = Canvas.KEY_NUM0; k <= Canvas.KEY_NUM9; k++) {
            key(k, false);
        }
    }

    /** Reads a private field of the game's classes, for tests that check inner state. */
    static Object field(Class c, Object o, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
