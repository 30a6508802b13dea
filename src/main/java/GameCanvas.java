import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen 400 x 240 view: paints the game and passes key presses and releases on.
 */
class GameCanvas extends Canvas {
    GameCanvas() {
        // Full-screen mode lets the canvas use the whole 400 x 240 view without the soft-key bar.
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        Game.paint(g);
    }

    protected void keyPressed(int keyCode) {
        // Presses and releases share one entry point, told apart by the last flag.
        Game.keyEvent(keyCode, action(keyCode), true);
    }

    protected void keyReleased(int keyCode) {
        Game.keyEvent(keyCode, action(keyCode), false);
    }

    // Key codes without a game action (soft keys on some devices) throw; they map to 0.
    private int action(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
