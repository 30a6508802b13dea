/*
 * Runs the game on its own thread: each frame updates the state, repaints and sleeps out the rest
 * of the frame time, until destroyApp clears the running flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: the canvas, the level, and a thread that runs about 20 frames a second.
 */
public class GameMIDlet extends MIDlet implements Runnable {
    private GameCanvas canvas;
    private boolean running;

    protected void startApp() {
        // Later calls, after a pause, only show the canvas again.
        if (canvas == null) {
            canvas = new GameCanvas();
            Game.init();
            running = true;
            new Thread(this).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            Game.update();
            canvas.repaint();
            canvas.serviceRepaints();
            // With a frameTime of 50 and a 30 ms frame, it sleeps 20; slower frames don't sleep.
            long wait = Game.frameTime - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
