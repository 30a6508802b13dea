import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays one animation of a bank at a screen position. A bank is an AnimPlayer too: it is built
 * from a data file (see AnimPlayer(int[])) and holds the tables that every player made from it
 * shares; a player made with AnimPlayer(bank, x, y) only keeps its own play state.
 * <p>
 * Bank data: each frame is drawn from a shape of 18 ints, all in pixels relative to the anchor
 * (the actor's screen position): the image rect x, y, w, h; the frame offset x, y; then three
 * boxes x, y, w, h: 0 body, 1 area, 2 attack. A box of all zeros is absent. Each action is a
 * list of (shape, duration in ms) pairs. A frame of duration 0 is skipped when reached.
 */
class AnimPlayer {
    /** Ints per shape in the bank data. */
    private static final int SHAPE = 18;

    // ---- bank tables (set on the bank; players read them through bank) ----
    /** Image slot in Game.images that the frames are cut from. */
    int imageSlot;
    /** 18 ints per shape, see the class comment. */
    int[] shapes;
    /** actions[a] = {shape, duration, shape, duration, ...}. */
    int[][] actions;
    /** Global frame id of each action's first frame; frame f of action a is id start[a] + f. */
    int[] actionFrameStart;
    /** Shape of each global frame id. */
    int[] frameShape;
    /** Play mode an actor sets on its bank; the placeholder art has one mode only. */
    int playMode;

    // ---- play state ----
    AnimPlayer bank;
    /**
     * The weapon attachment and its index. The placeholder art draws no attachment, so it is the
     * player itself and setIndex only records the index.
     */
    AnimPlayer attachment;
    int attachIndex;
    /** Bit 0x1 mirrors horizontally, bit 0x2 vertically. */
    int flags;
    int x, y;
    /**
     * A new player starts stopped: draw shows nothing and advance does nothing until play.
     */
    private int action = -1;
    private int frame;
    private int time;
    private int loops;
    private boolean finished = true;

    /**
     * Builds a bank from its data: image slot, shape count, shapes, action count, then per action
     * its frame count and (shape, duration) pairs.
     */
    AnimPlayer(int[] data) {
        int p = 0;
        imageSlot = data[p++];
        int n = data[p++];
        shapes = new int[n * SHAPE];
        System.arraycopy(data, p, shapes, 0, n * SHAPE);
        p += n * SHAPE;
        int count = data[p++];
        actions = new int[count][];
        actionFrameStart = new int[count];
        int total = 0;
        int q = p;
        // First pass only sizes frameShape. Each action takes 1 + 2 * frames ints, so q hops from
        // one frame count to the next. Two actions of 2 and 3 frames give total 5 and, below,
        // actionFrameStart {0, 2}.
        for (int a = 0; a < count; a++) {
            total += data[q];
            q += 1 + 2 * data[q];
        }
        frameShape = new int[total];
        int id = 0;
        for (int a = 0; a < count; a++) {
            int frames = data[p++];
            actions[a] = new int[frames * 2];
            System.arraycopy(data, p, actions[a], 0, frames * 2);
            p += frames * 2;
            actionFrameStart[a] = id;
            for (int f = 0; f < frames; f++) {
                frameShape[id++] = actions[a][f * 2];
            }
        }
        // A bank is its own bank, so it can also be played and drawn like a player.
        bank = this;
        attachment = this;
    }

    /**
     * A player keeps no tables of its own (shapes, actions and frameShape stay null). The bank
     * methods below must be called on the bank, e.g. through getAnimation().
     */
    AnimPlayer(AnimPlayer bank, int x, int y) {
        this.bank = bank;
        this.x = x;
        this.y = y;
        attachment = this;
    }

    /**
     * The view origin of a layer in pixels: screen = world - origin. Every layer scrolls with the
     * camera (Game.scrollX, scrollY).
     */
    static int originX(int layer) {
        // The layer does not change the origin.
        return Game.scrollX;
    }

    static int originY(int layer) {
        return Game.scrollY;
    }

    /**
     * Starts an action from its first frame. loops is the number of plays, -1 forever; action -1
     * stops the player.
     */
    final void play(int action, int loops) {
        // Callers ask for their animation every tick: the action already playing goes on, and
        // only another or a finished one starts from its first frame.
        if (action == this.action && !finished) {
            return;
        }
        this.action = action;
        this.loops = loops;
        frame = 0;
        time = 0;
        // Action -1 counts as finished, so advance never indexes actions[-1].
        finished = action < 0;
        // advance(0) passes leading frames of duration 0 right away, so the first frame shown has
        // a duration.
        advance(0);
    }

    /** Shows frame f of the current action from its start. */
    final void setFrame(int f) {
        frame = f;
        // finished is left as it is, so on a finished player the frame shows but does not move on.
        time = 0;
    }

    /**
     * Moves the animation on by ms milliseconds. At the end of the last play it stays on the last
     * frame and reports finished.
     */
    final void advance(int ms) {
        if (finished) {
            return;
        }
        int[] seq = bank.actions[action];
        time += ms;
        // One call can pass several frames. Durations 50, 50, 50 and ms 120 move from frame 0 to
        // frame 2 with time 20. A frame of duration 0 is passed at once.
        while (time >= seq[frame * 2 + 1]) {
            time -= seq[frame * 2 + 1];
            if (frame * 2 + 2 < seq.length) {
                frame++;
            } else if (loops < 0 || --loops > 0) {
                // loops counts the plays left. 2 plays twice, 1 and 0 play once, and any negative
                // value repeats forever.
                frame = 0;
            } else {
                // The last frame stays shown until play is called again.
                finished = true;
                time = 0;
                return;
            }
        }
    }

    /**
     * Same as advance: the caller passes this tick's milliseconds. The paint code also calls it on
     * a bank with 0 to 2, which moves only the bank's own play state, never drawn.
     */
    final void setSpeed(int ms) {
        advance(ms);
    }

    final int getAction() {
        return action;
    }

    /** Same as getAction. */
    final int getType() {
        return action;
    }

    /** Same as getAction. */
    final int getAnimCode() {
        return action;
    }

    /** Same as getAction. */
    final int getAnim() {
        return action;
    }

    final int getFrame() {
        return frame;
    }

    /** Frame count of the current action. */
    final int getFrameCount() {
        // Valid only while an action is set (getAction() >= 0).
        return bank.actions[action].length / 2;
    }

    /** The (shape, duration) list of the current action, or null when none plays. */
    final int[] getSequence() {
        if (action < 0) {
            return null;
        }
        return bank.actions[action];
    }

    /** True once the last play has ended (never for a looping action). */
    final boolean isFinished() {
        return finished;
    }

    /** Same as isFinished. */
    final boolean isDone() {
        return finished;
    }

    final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** The bank; getSprite and getBoxes return it too. */
    final AnimPlayer getAnimation() {
        return bank;
    }

    final AnimPlayer getSprite() {
        return bank;
    }

    final AnimPlayer getBoxes() {
        return bank;
    }

    final void setSource(AnimPlayer bank) {
        this.bank = bank;
    }

    final void setPlayMode(int mode) {
        playMode = mode;
    }

    final void setIndex(int index) {
        attachIndex = index;
    }

    /** Draws the current frame onto Game.graphics. */
    final void draw() {
        if (action < 0) {
            return;
        }
        // The tables come from the bank; the position and flags come from this player.
        bank.drawFrame(Game.graphics, action, frame, x, y, flags);
    }

    // ---- bank methods ----

    /** Global frame id of frame f of action a. */
    final int frameIndex(int a, int f) {
        // With actionFrameStart {0, 2}, frame 1 of action 1 is id 3.
        return actionFrameStart[a] + f;
    }

    final int frameOffsetX(int id) {
        return shapes[frameShape[id] * SHAPE + 4];
    }

    final int frameOffsetY(int id) {
        return shapes[frameShape[id] * SHAPE + 5];
    }

    /** Number of boxes of a frame: up to and including its last box that is not all zero. */
    final int rectCount(int id) {
        int s = frameShape[id] * SHAPE;
        for (int n = 3; n > 0; n--) {
            // Box k (0..2) starts at 6 + 4k, which is 2 + 4n for n = k + 1. Earlier all-zero boxes
            // still count: a frame with only an attack box gives 3.
            int b = s + 2 + n * 4;
            if (shapes[b] != 0 || shapes[b + 1] != 0 || shapes[b + 2] != 0 || shapes[b + 3] != 0) {
                return n;
            }
        }
        return 0;
    }

    /**
     * Writes box n (0 body, 1 area, 2 attack) of frame f of action a into out as x, y, w, h in
     * pixels from the anchor, mirrored by bits 0x1 and 0x2 of mirror.
     */
    final void fillBounds(int a, int f, int n, int[] out, int mirror) {
        // The body box is at offset 6, the area box at 10 and the attack box at 14.
        int b = frameShape[actionFrameStart[a] + f] * SHAPE + 6 + n * 4;
        out[0] = shapes[b];
        out[1] = shapes[b + 1];
        out[2] = shapes[b + 2];
        out[3] = shapes[b + 3];
        if ((mirror & 0x1) != 0) {
            // Mirrors about the anchor: x 4, w 10 becomes x -14, so -14..-4 mirrors 4..14.
            out[0] = -out[0] - out[2];
        }
        if ((mirror & 0x2) != 0) {
            out[1] = -out[1] - out[3];
        }
    }

    /**
     * Writes the image rect of frame f of action a into out as left, top, right, bottom in pixels
     * from (dx, dy), mirrored horizontally when bit 0x1 of mirror is set.
     */
    final void copyRect(int[] out, int a, int f, int dx, int dy, int mirror) {
        int s = frameShape[actionFrameStart[a] + f] * SHAPE;
        int left = shapes[s];
        if ((mirror & 0x1) != 0) {
            // Only the horizontal bit applies here; bit 0x2 leaves the rect as it is.
            left = -left - shapes[s + 2];
        }
        out[0] = dx + left;
        out[1] = dy + shapes[s + 1];
        // Width and height become right and bottom. Rect x 2, w 8 from dx 100 gives left 102 and
        // right 110.
        out[2] = out[0] + shapes[s + 2];
        out[3] = out[1] + shapes[s + 3];
    }

    /** Draws frame f of action a with its anchor at (x, y). */
    final void drawFrame(Graphics g, int a, int f, int x, int y, int mirror) {
        paintFrame(g, actionFrameStart[a] + f, x, y, mirror);
    }

    /**
     * Draws a global frame id with its anchor at (x, y): the placeholder art is the top-left
     * region of the bank's blank image, the size of the frame's image rect.
     */
    final void paintFrame(Graphics g, int id, int x, int y, int mirror) {
        int s = frameShape[id] * SHAPE;
        int w = shapes[s + 2];
        int h = shapes[s + 3];
        // A frame with no image rect draws nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        int left = shapes[s];
        int top = shapes[s + 1];
        if ((mirror & 0x1) != 0) {
            left = -left - w;
        }
        if ((mirror & 0x2) != 0) {
            top = -top - h;
        }
        // The source is always the image's top-left w x h with transform 0, so mirroring moves the
        // region but does not flip its pixels. The image must be at least w x h, or drawRegion
        // throws IllegalArgumentException.
        g.drawRegion(Game.images[imageSlot], 0, 0, w, h, 0, x + left, y + top, Graphics.TOP | Graphics.LEFT);
    }
}
