import javax.microedition.lcdui.Image;

/**
 * An animated window piece (dialog portrait, window, key mark, companion preview): it plays the
 * bank whose frames are cut from the given image, with the same calls as AnimPlayer.
 */
final class Panel extends AnimPlayer {
    /** What the companion preview shows: the companion's animation and facing. */
    int animation;
    boolean flipped;
    boolean visible = true;

    Panel(Image image, int x, int y) {
        super(bankOf(image), x, y);
    }

    /** The first bank in Game.animData that draws from image. */
    private static AnimPlayer bankOf(Image image) {
        for (int i = 0; i < Game.animData.length; i++) {
            // The image is matched by reference, so it must be the same object held in
            // Game.images. Empty slots are skipped, and when banks share an image the lowest index
            // wins.
            if (Game.animData[i] != null && Game.images[Game.animData[i].imageSlot] == image) {
                return Game.animData[i];
            }
        }
        // Reached when no bank draws from image.
        return null;
    }

    /** Plays animation state, loops times (-1 forever). */
    final void setState(int state, int loops) {
        play(state, loops);
    }

    final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
