import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The game's static world state, helpers and drawing calls. Everything here is static; the
 * MIDlet's canvas drives update() and paint() once a frame.
 */
final class Game {

    // ---- the world: actor lists, the level, spawning and the frame loop.

    /**
     * Every actor of the level in creation order. The array object never changes, removal packs
     * it in place.
     */
    static Actor[] actors = new Actor[256];
    static int actorCount;

    /**
     * The kind-2 shots and hazards, packed (a null ends the list); objects is the same array.
     * Actor.create makes at most 20.
     */
    static Actor[] hazards = new Actor[20];
    /**
     * objects is hazards under another name, so a write through one shows in the other.
     */
    static Actor[] objects = hazards;
    static int hazardCount;

    /** Actors sorted by getPriority() for drawing, rebuilt every paint. */
    private static Actor[] drawOrder = new Actor[256];

    static PlayerUnit player;
    /** The kind-8 companion; selectedUnit is the unit a script names. */
    static UnitController partner, selectedUnit;
    static Actor checkpoint, selected, mount, lastHit, pendingTarget;
    /**
     * Links that clearReferences and deactivate drop; nothing sets them in this build (the
     * selected zone is `selected`, the camera trigger `cameraTrigger`).
     */
    static Actor targetActor, linkedActor;
    /**
     * The kind-11 overlay window. It is the dialog slot under another name, and kinds only
     * update while no dialog is open, so it stays null.
     */
    static DialogPlayer overlay;

    /** Current level index (only level 0 ships). */
    static int level;
    /** Non-zero: the level is reloaded at the start of the next frame. */
    static int restart;
    /** 0 while playing, 1 level cleared, 2 game over; endTimer counts frames since then. */
    static int endState, endTimer = -1;
    static int enemyCount, bonusTimer, conveyorSpeed, doneFlags, savedFlags;
    static boolean needsCleanup, inTriggerArea, effectActive;
    static boolean playerVisible = true, partnerVisible = true;
    /** Level statistics: [1] kills, [2] melee hits taken, [3] grabs, [4] pickups. */
    static int[] stats = new int[8];
    /** Kind-4 subtype to category (3 moves with the checkpoint); the same table as effectTypes. */
    static int[] actorKinds;
    static int[] rewardValues = new int[1];
    static int[] pickupSlots = new int[8];

    /**
     * Reads a resource of whitespace-separated integers; '#' starts a comment to the end of the
     * line.
     */
    static int[] loadInts(String name) {
        int[] out = new int[64];
        int n = 0;
        try {
            InputStream in = Game.class.getResourceAsStream(name);
            int value = 0;
            boolean digits = false, negative = false, comment = false;
            int c;
            do {
                c = in.read();
                // A comment ends at a newline, and that newline also ends any number before it.
                if (c == '#') {
                    comment = true;
                } else if (c == '\n') {
                    comment = false;
                }
                if (!comment && c >= '0' && c <= '9') {
                    value = value * 10 + c - '0';
                    digits = true;
                } else if (!comment && c == '-') {
                    negative = true;
                } else {
                    if (digits) {
                        if (n == out.length) {
                            // The buffer doubles from 64 entries; the result is trimmed to the
                            // count read.
                            int[] bigger = new int[n * 2];
                            System.arraycopy(out, 0, bigger, 0, n);
                            out = bigger;
                        }
                        out[n++] = negative ? -value : value;
                    }
                    value = 0;
                    digits = false;
                    negative = false;
                }
            } while (c >= 0);
            in.close();
        } catch (java.io.IOException e) {
            // An IOException becomes a RuntimeException holding the resource name.
            throw new RuntimeException(name);
        }
        int[] result = new int[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    /** Cuts a table whose first value is the row width into rows. */
    private static int[][] toRows(int[] d) {
        // Values that do not fill a whole row are dropped. d = {3, 1, 2, 3, 4, 5, 6, 7} gives rows
        // {1, 2, 3} and {4, 5, 6}.
        int[][] rows = new int[(d.length - 1) / d[0]][d[0]];
        for (int i = 0; i < rows.length; i++) {
            System.arraycopy(d, 1 + i * d[0], rows[i], 0, d[0]);
        }
        return rows;
    }

    /** Loads every table and resource, then level 0. */
    static void init() {
        // loadAnims must come first: it sets effectTypes, which actorKinds shares next.
        loadAnims();
        actorKinds = effectTypes;
        loadScripts();
        loadTexts();
        // The three names share one array.
        PlayerUnit.slotData = PlayerUnit.weaponTable = PlayerUnit.table = loadInts("/slots.txt");
        UnitController.stateTimings = toRows(loadInts("/unit-timings.txt"));
        UnitController.rangeTable = loadInts("/unit-ranges.txt");
        UnitController.frameTable = toRows(loadInts("/unit-frames.txt"));
        StateTable.table = loadInts("/states.txt");
        Actor.collisionGrid = toRows(loadInts("/grid.txt"));
        // The level comes last, so every table is in place when its actors are created.
        loadLevel(level);
    }

    /**
     * Empties the world and builds level n from /level{n}.txt: width, height, the tile types row
     * by row, then up to the end per record its kind, its length and the short[] values that
     * Actor.initFromRecord reads.
     */
    static void loadLevel(int n) {
        // Only [0, actorCount) holds actors. Each drops its links before its slot is cleared.
        for (int i = 0; i < actorCount; i++) {
            actors[i].clearReferences();
            actors[i] = null;
        }
        for (int i = 0; i < hazardCount; i++) {
            hazards[i] = null;
        }
        actorCount = hazardCount = 0;
        Actor.boxCount = 0;
        Actor.aiPhase = 0;
        Actor.cooldown = 0;
        Actor.paused = false;
        player = null;
        partner = selectedUnit = null;
        checkpoint = selected = mount = lastHit = pendingTarget = null;
        scriptPlayer = null;
        ScriptPlayer.running = false;
        Controls.inputEnabled = true;
        inCutscene = inTriggerArea = false;
        playerVisible = partnerVisible = true;
        dialog = null;
        DialogPlayer.clearStatic();
        endState = 0;
        endTimer = -1;
        needsCleanup = false;
        clearArray(stats);

        int[] d = loadInts("/level" + n + ".txt");
        tilesW = d[0];
        tilesH = d[1];
        tiles = new int[tilesW * tilesH];
        System.arraycopy(d, 2, tiles, 0, tiles.length);
        int p = 2 + tiles.length;
        // A record "1 3 10 20 30" makes a kind-1 actor from {10, 20, 30}. Values are cast to
        // short, so they must lie in -32768..32767.
        while (p < d.length) {
            int kind = d[p++];
            short[] data = new short[d[p++]];
            for (int i = 0; i < data.length; i++) {
                data[i] = (short) d[p++];
            }
            Actor.create(kind, data);
        }
        // The view is set after the records, so resetView can centre on the player that addActor
        // recorded.
        initView();
    }

    /** Called by Actor.create for every actor it makes (kind 102 excepted). */
    static void addActor(Actor a) {
        // A later kind-0 actor replaces player, and a later kind-8 replaces partner. A kind-2
        // actor sits in both actors and hazards.
        actors[actorCount++] = a;
        if (a.kind == 0) {
            player = (PlayerUnit) a;
        } else if (a.kind == 8) {
            partner = (UnitController) a;
        } else if (a.kind == 2) {
            hazards[hazardCount++] = a;
        }
    }

    /** The actor with record id uid; null for -1 and for unknown ids. */
    static Actor findActor(int uid) {
        if (uid == -1) {
            return null;
        }
        for (int i = 0; i < actorCount; i++) {
            // Matches on attackCooldown; the first match in creation order wins.
            if (actors[i].attackCooldown == uid) {
                return actors[i];
            }
        }
        return null;
    }

    /**
     * Makes a kind-7 object from animation bank `bank` with subtype `sub` at x, y (8.8): swipes,
     * thrown things, blasts. Null when it could not be made.
     */
    static Actor spawnActor(int x, int y, int bank, int sub) {
        short[] data = new short[7];
        data[1] = -1;
        // The 8.8 position becomes whole pixels: 0x1400 gives 20. data[0] and data[6] stay 0.
        data[2] = (short) (x >> 8);
        data[3] = (short) (y >> 8);
        data[4] = (short) bank;
        data[5] = (short) sub;
        return Actor.create(7, data);
    }

    /** A blast (kind 7, bank 3, subtype 13) at x, y (8.8); it hurts everything near it. */
    static Actor explode(int x, int y, int id, boolean a, boolean b, boolean c, int mode) {
        return spawnActor(x, y, 3, 13);
    }

    /**
     * Fires a kind-2 shot of `type` from x, y (8.8) at `angle` (0..255), 12 px a frame, starting
     * at standing height. `depth` is its draw priority; the shooter position is not needed.
     */
    static Actor fireBullet(int type, int angle, int x, int y, int depth, int shooterX, int shooterY, int mode) {
        short[] data = new short[9];
        data[0] = (short) type;
        data[1] = -1;
        data[2] = (short) (x >> 8);
        data[3] = (short) (y >> 8);
        // Velocity from the angle. Angle 0 gives 256 * 12 >> 8 = 12, and angle 32 gives 181 * 12
        // >> 8 = 8.
        data[4] = (short) (cos(angle) * 12 >> 8);
        data[5] = (short) (sin(angle) * 12 >> 8);
        // 12800 is 50 << 8, which is 50 px in 8.8.
        data[6] = 12800;
        data[7] = (short) depth;
        data[8] = (short) angle;
        return Actor.create(2, data);
    }

    /** Inactive actors do not animate. */
    static boolean isFrozen(Actor a) {
        return !a.isActive();
    }

    static void onMeleeHit() {
        stats[2]++;
    }

    static void onPlayerHit() {
        stats[4]++;
    }

    /** The player's health ran out: "game over" shows and the level restarts after 3 seconds. */
    static void onGameOver() {
        endState = 2;
        endTimer = 0;
    }

    /** The player's death animation has ended: the level restarts now. */
    static void onDeath() {
        restart = 1;
    }

    /** The level countdown ran out. */
    static void timeUp() {
        onGameOver();
    }

    /** The player reached the exit (kind 105); the level starts again after 3 seconds. */
    static void endLevel() {
        endState = 1;
    }

    /** Drops the actors flagged 0x8000 (markDone), keeping the order of the others. */
    private static void removeDone() {
        int n = 0;
        // Two-pass packing keeps the order of the remaining actors, and the freed tail is nulled.
        // clearReferences runs only from the actors list, which holds every hazard too.
        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[i];
            if ((a.flags & 0x8000) != 0) {
                a.clearReferences();
            } else {
                actors[n++] = a;
            }
        }
        for (int i = n; i < actorCount; i++) {
            actors[i] = null;
        }
        actorCount = n;
        n = 0;
        // Hazards are packed by the same 0x8000 flag.
        for (int i = 0; i < hazardCount; i++) {
            if ((hazards[i].flags & 0x8000) == 0) {
                hazards[n++] = hazards[i];
            }
        }
        for (int i = n; i < hazardCount; i++) {
            hazards[i] = null;
        }
        hazardCount = n;
        needsCleanup = false;
    }

    /**
     * One frame: every active actor (PlayerUnit and UnitController through Actor.update), the
     * global script and dialog, the level timer and the camera, then the removal pass.
     */
    static void update() {
        // The reload runs before anything else, so no actor of the old level updates this frame.
        if (restart != 0) {
            restart = 0;
            loadLevel(level);
        }
        // Recomputed each frame from the player.
        mount = player != null && player.isMounted() ? player.follow : null;
        // counted first: the companion, updated before the enemies, reads the count of those it
        // can engage now (its target search's test)
        enemyCount = 0;
        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[i];
            if (a.kind == 1 && a.params[9] > 0 && a.isTargetable()) {
                enemyCount++;
            }
        }
        // Auto-walk (region type 5): the way the player faces reads as held.
        walkKey = player != null && player.autoWalk ? (player.isFlipped() ? 1 << 12 : 1 << 13) : 0;
        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[i];
            // Once the exit is reached (endLevel) the play stands still under "LEVEL CLEAR".
            if (a.isActive() && endState != 1) {
                // The level's running script or a quick-time prompt holds the player's keys; the
                // script and the dialog, updated below, still read them. (Actor scripts, such as
                // the companion's cover fire, turn Controls.inputEnabled off too, but hold nobody.)
                // While he stands at a mechanism (inTriggerArea, which it keeps set), 5/FIRE is its.
                int held = a != player ? 0 : scriptPlayer != null && scriptPlayer.isActive() || inCutscene ? -1
                        : inTriggerArea ? 16416 : 0;
                // Only the player is held. -1 consumes every key while a script runs or a
                // cut-scene plays. Other actors get 0 and read the keys as they are.
                if (held != 0) {
                    consumeKeys(held);
                }
                a.update(false);
                if (held != 0) {
                    // This clears every consumed key, including those the player's own update
                    // consumed. Later actors, the script and the dialog read them again.
                    consumedKeys = 0;
                }
            }
        }
        // A dialog that waits for a key holds the global script until it is read.
        if (scriptPlayer != null && scriptPlayer.isActive() && (dialog == null || !dialog.isInstant())) {
            scriptPlayer.update();
        }
        // A skipped script (waiting: no camera moves, fades or dialogs) runs on to its end now.
        for (int i = 0; i < 1000 && scriptPlayer != null && scriptPlayer.waiting && scriptPlayer.isActive(); i++) {
            scriptPlayer.update();
        }
        if (dialog != null) {
            dialog.update();
            if (!dialog.isReady()) {
                dialog = null;
                DialogPlayer.clearStatic();
            }
        }
        if (Actor.paused) {
            Actor.tickTimer();
        }
        updateCamera();
        // endTimer is 0 after onGameOver, and endLevel leaves it at -1 from loadLevel. The reload
        // therefore comes 61 or 62 frames later, about 3 s at 50 ms.
        if (endState != 0 && ++endTimer > 60) {
            restart = 1;
        }
        // Removal waits until every update has run, so indexes into actors stay valid during the
        // loops above.
        if (needsCleanup) {
            removeDone();
        }
        // Runs last, so this frame's presses stay readable through every update above.
        endFrameInput();
    }

    /**
     * Tiles, then the visible actors from low to high priority, their labels, the HUD, the
     * script's choice and the dialog.
     */
    static void paint(Graphics g) {
        // Set first so the static drawing helpers draw into this frame.
        graphics = g;
        drawTiles(g);
        int n = 0;
        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[i];
            if (!a.isActive() || (a.flags & 0x10) != 0) {
                continue;
            }
            int j = n++;
            // Insertion sort by priority. The strict > keeps actors of equal priority in creation
            // order. Priorities are read again on every paint.
            while (j > 0 && drawOrder[j - 1].getPriority() > a.getPriority()) {
                drawOrder[j] = drawOrder[j - 1];
                j--;
            }
            drawOrder[j] = a;
        }
        for (int i = 0; i < n; i++) {
            drawOrder[i].paint(g);
        }
        // Labels go after every actor's body, so no actor covers a label. Clearing drawOrder drops
        // its references until the next paint.
        for (int i = 0; i < n; i++) {
            drawOrder[i].drawLabel(g);
            drawOrder[i] = null;
        }
        drawEffects(g);
        if (!hudHidden) {
            if (Actor.paused) {
                Actor.drawTimer(g);
            }
            Actor.drawBar(player.params[2], player.params[1], 10, 10, 60, 6, false);
            if (partner != null && partner.state == 4) {
                partner.drawCountdown();
            }
        }
        if (dialog != null) {
            dialog.draw();
        }
        if (scriptPlayer != null) {
            scriptPlayer.render(g);
        }
        if (endState != 0) {
            g.setColor(0xffffff);
            // x 200 is the view centre.
            g.drawString(endState == 1 ? "LEVEL CLEAR" : "GAME OVER", 200, 110, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // ---- fixed-point maths and geometry, the tile map, the camera and the drawing helpers.
    // Units: positions and boxes are 8.8 fixed point, tiles are 20 px, the view is 400 x 240 px
    // with its origin (scrollX, scrollY) in pixels. Rects are int[4] {left, top, right, bottom}.

    // ---------------------------------------------------------------- maths

    /** Quarter sine table: 256 * sin(i * 2pi / 256) for i = 0..64. */
    private static final short[] SINES = {
        0, 6, 13, 19, 25, 31, 38, 44, 50, 56, 62, 68, 74, 80, 86, 92, 98, 104, 109, 115, 121,
        126, 132, 137, 142, 147, 152, 157, 162, 167, 172, 177, 181, 185, 190, 194, 198, 202,
        206, 209, 213, 216, 220, 223, 226, 229, 231, 234, 237, 239, 241, 243, 245, 247, 248,
        250, 251, 252, 253, 254, 255, 255, 256, 256, 256
    };

    /** Shared random source. */
    static Random rng = new Random();

    /** Full-scale value of the progress argument of curvePoint. */
    static int scale = 256;

    /** Result of curvePoint, in the units of its arguments (screen pixels from toScreenX/toScreenY). */
    static int outX;
    static int outY;

    /** Crossing points left by clipLine: clipPoints[i] = {x, y}. */
    static int[][] clipPoints = new int[2][2];

    static int abs(int v) {
        return v < 0 ? -v : v;
    }

    static int clamp(int v, int lo, int hi) {
        if (v < lo) {
            return lo;
        }
        if (v > hi) {
            return hi;
        }
        return v;
    }

    /** Sine of an angle 0..255 (64 = down), times 256. */
    static int sin(int a) {
        // Folds the angle into the first quarter: sin(100) = SINES[28] = 162, and sin(200) =
        // -SINES[56] = -251.
        a &= 255;
        if (a <= 64) {
            return SINES[a];
        }
        if (a <= 128) {
            return SINES[128 - a];
        }
        if (a <= 192) {
            return -SINES[a - 128];
        }
        return -SINES[256 - a];
    }

    /** Cosine of an angle 0..255 (0 = right), times 256. */
    static int cos(int a) {
        return sin(a + 64);
    }

    /**
     * Angle 0..255 of the vector (dx, dy): 0 = right, 64 = down, 128 = left, 192 = up. The
     * quadrant angle is the first table step where dx * sin >= dy * cos.
     */
    static int angleTo(int dx, int dy) {
        int x = abs(dx);
        int y = abs(dy);
        // Halving both keeps their ratio and keeps x * 256 within an int.
        while (x > 0x100000 || y > 0x100000) {
            x >>= 1;
            y >>= 1;
        }
        int lo = 0;
        int hi = 64;
        while (lo < hi) {
            int mid = (lo + hi) >> 1;
            // SINES[64 - mid] is the cosine of mid, so this finds the smallest angle whose tangent
            // reaches y / x. dx = dy gives 32, and (0, 0) gives 0.
            if (x * SINES[mid] >= y * SINES[64 - mid]) {
                hi = mid;
            } else {
                lo = mid + 1;
            }
        }
        if (dx >= 0) {
            // The & 255 maps lo 0 to 0, not 256. (0, -1) gives 192, and (-5, -5) gives 160.
            return dy >= 0 ? lo : (256 - lo) & 255;
        }
        return dy >= 0 ? 128 - lo : 128 + lo;
    }

    /** Degrees to an angle 0..255, e.g. 180 gives 128. */
    static int heading(int deg) {
        // Negative degrees wrap: -90 gives 192.
        return deg * 256 / 360 & 255;
    }

    /** An angle 0..255 to degrees 0..359, e.g. 64 gives 90. */
    static int toDegrees(int a) {
        return (a & 255) * 360 / 256;
    }

    /** Integer square root. */
    static int sqrt(int v) {
        // v must not be negative. The result is rounded down: sqrt(10) is 3.
        int r = 0;
        int bit = 1 << 30;
        while (bit > v) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (v >= r + bit) {
                v -= r + bit;
                r = (r >> 1) + bit;
            } else {
                r >>= 1;
            }
            bit >>= 2;
        }
        return r;
    }

    /** Distance in pixels between two 8.8 points. */
    static int distance(int x1, int y1, int x2, int y2) {
        // Shifting to pixels before squaring keeps the sum within an int for up to 32767 px on
        // each axis. (3 << 8, 4 << 8) from (0, 0) gives 5.
        int dx = (x2 - x1) >> 8;
        int dy = (y2 - y1) >> 8;
        return sqrt(dx * dx + dy * dy);
    }

    static int distanceBetween(int x1, int y1, int x2, int y2) {
        return distance(x1, y1, x2, y2);
    }

    /** Distance in pixels between two actors' positions. */
    static int distance(Actor a, Actor b) {
        return distance(a.posX, a.posY, b.posX, b.posY);
    }

    static int distanceBetween(Actor a, Actor b) {
        return distance(a, b);
    }

    static int getDistance(Actor a, Actor b) {
        return distance(a, b);
    }

    /** Random number from lo to hi, both included. */
    static int random(int lo, int hi) {
        // >>> 1 makes the value non-negative before %. random(1, 6) gives 1..6. hi must not be
        // below lo.
        return lo + (rng.nextInt() >>> 1) % (hi - lo + 1);
    }

    /** Random number from lo up to but not including hi (callers use it as an array index). */
    static int randomInt(int lo, int hi) {
        // hi must be above lo.
        return random(lo, hi - 1);
    }

    static void clearArray(int[] a) {
        for (int i = 0; i < a.length; i++) {
            a[i] = 0;
        }
    }

    /** 8.8 position to a tile index. */
    static int toCell(int v) {
        // 0x2800 (40 px) gives tile 2. The division rounds toward zero, so -10 px gives tile 0.
        return (v >> 8) / 20;
    }

    // ---------------------------------------------------------------- rects

    /** Point inside the rect from (l, t) to (r, b), edges included. */
    static boolean inRect(int x, int y, int l, int t, int r, int b) {
        return x >= l && x <= r && y >= t && y <= b;
    }

    static boolean contains(int x, int y, int[] r) {
        return inRect(x, y, r[0], r[1], r[2], r[3]);
    }

    /** Two rects given by their corners overlap. */
    static boolean intersects(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
        // Strict test. Rects that only touch, like {0, 0, 10, 10} and {10, 0, 20, 10}, do not
        // overlap, while inRect counts edge points.
        return l1 < r2 && r1 > l2 && t1 < b2 && b1 > t2;
    }

    static boolean intersects(int[] a, int[] b) {
        return intersects(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
    }

    /** Rect a lies wholly inside rect b. */
    static boolean insideBox(int[] a, int[] b) {
        return a[0] >= b[0] && a[1] >= b[1] && a[2] <= b[2] && a[3] <= b[3];
    }

    /** Rect a lies wholly left of (behind) rect b. */
    static boolean isBehind(int[] a, int[] b) {
        // Strict test: a rect whose right edge touches b's left edge is not behind it.
        return a[2] < b[0];
    }

    /** Hit test of an actor (a shot): its body box overlaps r, or its position lies in r. */
    static boolean intersects(Actor a, int[] r) {
        return intersects(a.bounds2, r) || contains(a.posX, a.posY, r);
    }

    /**
     * Crossings of the line through (x1, y1) and (x2, y2) with the border of the rect at (rx, ry)
     * of size rw x rh. They go to clipPoints; returns how many there are (0 or 2).
     */
    static int clipLine(int x1, int y1, int x2, int y2, int rx, int ry, int rw, int rh) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int n = 0;
        for (int side = 0; side < 4 && n < 2; side++) {
            // long keeps (x - x1) * dy from overflowing before the division, which rounds toward
            // zero.
            long x;
            long y;
            if (side < 2) {
                // A vertical line can meet only the top and bottom sides.
                if (dx == 0) {
                    continue;
                }
                x = side == 0 ? rx : rx + rw;
                y = y1 + (x - x1) * dy / dx;
                if (y < ry || y > ry + rh) {
                    continue;
                }
            } else {
                if (dy == 0) {
                    continue;
                }
                y = side == 2 ? ry : ry + rh;
                x = x1 + (y - y1) * dx / dy;
                if (x < rx || x > rx + rw) {
                    continue;
                }
            }
            // A line through a corner meets two sides at one point. The repeat is skipped so that
            // one corner is not counted twice; a single crossing then gives 0.
            if (n == 1 && clipPoints[0][0] == (int) x && clipPoints[0][1] == (int) y) {
                continue;
            }
            clipPoints[n][0] = (int) x;
            clipPoints[n][1] = (int) y;
            n++;
        }
        return n == 2 ? 2 : 0;
    }

    /**
     * Point at progress t (0..scale) on the quadratic curve from (x0, y0) through the control
     * point (cx, cy) to (x1, y1). The result goes to outX and outY.
     */
    static void curvePoint(int x0, int y0, int cx, int cy, int x1, int y1, int t) {
        int s = scale - t;
        // 65536 * x0 must fit an int, so the arguments must stay below 32768 in size. With t = 128
        // the result is x0 / 4 + cx / 2 + x1 / 4: 0, 100, 0 give 50.
        outX = (s * s * x0 + 2 * s * t * cx + t * t * x1) / (scale * scale);
        outY = (s * s * y0 + 2 * s * t * cy + t * t * y1) / (scale * scale);
    }

    /** 8.8 world x to a screen pixel. */
    static int toScreenX(int x) {
        // 0x6400 (100 px) with scrollX 30 gives 70.
        return (x >> 8) - scrollX;
    }

    /** 8.8 world y to a screen pixel. */
    static int toScreenY(int y) {
        return (y >> 8) - scrollY;
    }

    // ---------------------------------------------------------------- tiles

    /** The tile map, row-major: tiles[ty * tilesW + tx]. Filled by the level loader. */
    static int[] tiles;
    static int tilesW;
    static int tilesH;
    /** Per-tile variant (0 = plain); drawn darker when set. */
    static int[] tileVariants;

    /** Colours of tile types 0..11. */
    private static final int[] TILE_COLORS = {
        0x202020, 0x6E7F5A, 0x4A4A52, 0x8C6E46, 0x9C7E52, 0x9C7E52, 0x9C7E52, 0x9C7E52,
        0x5A6E7F, 0x7F7F4A, 0x7F6A4A, 0x56704A
    };

    /** Tile type at tile (tx, ty); outside the map it is 0, which blocks. */
    static int tileAt(int tx, int ty) {
        if (tx < 0 || ty < 0 || tx >= tilesW || ty >= tilesH) {
            return 0;
        }
        return tiles[ty * tilesW + tx];
    }

    /** Tile type at pixel (px, py). */
    static int getTile(int px, int py) {
        // Same rounding: pixels -19..19 all give tile 0.
        return tileAt(px / 20, py / 20);
    }

    static void setTile(int tx, int ty, int type) {
        if (tx < 0 || ty < 0 || tx >= tilesW || ty >= tilesH) {
            return;
        }
        tiles[ty * tilesW + tx] = type;
    }

    static void setTileVariant(int tx, int ty, int v) {
        if (tx < 0 || ty < 0 || tx >= tilesW || ty >= tilesH) {
            return;
        }
        tileVariants[ty * tilesW + tx] = v;
    }

    /** Drops the tile's variant, so it is drawn plain again. */
    static void refreshTile(int tx, int ty) {
        setTileVariant(tx, ty, 0);
    }

    /** Draws the visible tiles as 20 x 20 rects coloured by type. */
    static void drawTiles(Graphics g) {
        // scrollY can be -3 after a shake, so the row above the map is drawn as type 0. 21 columns
        // and 13 rows cover 400 x 240 px, with a partly shown tile at each edge.
        int tx0 = scrollX < 0 ? -1 : scrollX / 20;
        int ty0 = scrollY < 0 ? -1 : scrollY / 20;
        for (int ty = ty0; ty <= ty0 + 12; ty++) {
            for (int tx = tx0; tx <= tx0 + 20; tx++) {
                int type = tileAt(tx, ty);
                // Types past the table are drawn magenta.
                int c = type < TILE_COLORS.length ? TILE_COLORS[type] : 0xFF00FF;
                if (tx >= 0 && ty >= 0 && tx < tilesW && ty < tilesH && tileVariants[ty * tilesW + tx] != 0) {
                    // Halves each channel; the mask clears the bit shifted in from the channel
                    // above. 0x6E7F5A becomes 0x373F2D.
                    c = c >> 1 & 0x7F7F7F;
                }
                g.setColor(c);
                g.fillRect(tx * 20 - scrollX, ty * 20 - scrollY, 20, 20);
            }
        }
    }

    // ---------------------------------------------------------------- camera and view

    /** View origin (top-left) in pixels. */
    static int scrollX;
    static int scrollY;
    /** Horizontal auto-scroll in px per tick (0 = none); shots and the reticle move with it. */
    static int scrollSpeed;
    /** View size set by scripts. */
    static int viewW = 400;
    static int viewH = 240;

    /**
     * Level size in pixels: [2] right, [3] and [6] bottom; [7]..[10] the scroll range
     * {min x, max x, min y, max y} of the view origin.
     */
    static int[] levelBounds = new int[11];

    /** The visible world as an 8.8 rect, refreshed with the camera. */
    static int[] viewRect = new int[4];
    /**
     * cameraBounds is viewRect itself.
     */
    static int[] cameraBounds = viewRect;
    /**
     * The play area, an 8.8 rect: the view less 50 px at the left and right (more than half the
     * kind-11 body, 18 px, plus its walk-off step, 26 px), so a unit walking off leaves it while
     * still on screen (isOnScreen), where it is updated.
     */
    static int[] limits = new int[4];
    /** 8.8 box of 20 x 20 px at the view centre (the free-camera aim point). */
    static int[] bounds5 = new int[4];

    /**
     * Extra scroll limits of the view origin in pixels {min x, min y, max x, max y}, set by
     * camera triggers and camera-lock zones. 0 in [2] or [3] means no limit on that edge.
     */
    static int[] scrollLimits = new int[4];
    /** Scroll limits a script restores when it ends (applyCamera). */
    static int[] cameraOffset = new int[4];

    /** Target of the off-screen indicators (kind 25), looked up once and shared. */
    static Actor trackedEntity;
    /** Camera trigger (kind 106) whose edge is pinned in scrollLimits. */
    static Actor cameraTrigger;
    /** Actor (kind 5) the camera follows instead of the player, set by scripts. */
    static Actor focusActor;
    /** Region (kind 104) whose stats[11], stats[12] give a fixed view origin. */
    static Actor seeker;
    /** The first chaser. */
    static Actor pursuer;
    static int focusId;
    /** Set by a script with a focus: the camera no longer follows the player. */
    static boolean cameraLocked;
    /** Actor the camera glides to for focusTime ticks. */
    static Actor focusTarget;
    static int focusTime;
    /** View origin a script moved the camera to (camGoal set). */
    static boolean camGoal;
    static int camGoalX;
    static int camGoalY;

    static int shakeCount;

    static boolean fadeActive;
    static int fadeX;
    static int fadeY;
    static int fadeTime;
    static int fadeStep;
    static int flashTime;
    static boolean wideMode;
    static boolean tallMode;

    /** Sets the level bounds from the tile map and centres the view on the player. */
    static void initView() {
        int w = tilesW * 20;
        int h = tilesH * 20;
        // Variants are reset with each level.
        tileVariants = new int[tilesW * tilesH];
        clearArray(levelBounds);
        levelBounds[2] = w;
        levelBounds[3] = h;
        levelBounds[6] = h;
        // The scroll range is the level less one view, at least 0. 50 tiles (1000 px) give a max x
        // of 600.
        levelBounds[8] = w - 400 > 0 ? w - 400 : 0;
        levelBounds[10] = h - 240 > 0 ? h - 240 : 0;
        clearArray(scrollLimits);
        clearArray(cameraOffset);
        // Centring comes last, after the bounds it clamps to are set.
        resetView();
    }

    /** Clamps the view origin into the level and the scroll limits, then refreshes the rects. */
    static void refreshView() {
        int minX = levelBounds[7];
        int maxX = levelBounds[8];
        int minY = levelBounds[9];
        int maxY = levelBounds[10];
        // A min limit applies only when larger. A max limit applies only when non-zero and
        // smaller, so 0 in [2] or [3] means no limit.
        if (scrollLimits[0] > minX) {
            minX = scrollLimits[0];
        }
        if (scrollLimits[1] > minY) {
            minY = scrollLimits[1];
        }
        if (scrollLimits[2] > 0 && scrollLimits[2] < maxX) {
            maxX = scrollLimits[2];
        }
        if (scrollLimits[3] > 0 && scrollLimits[3] < maxY) {
            maxY = scrollLimits[3];
        }
        scrollX = clamp(scrollX, minX, maxX);
        scrollY = clamp(scrollY, minY, maxY);
        updateViewRect();
    }

    private static void updateViewRect() {
        viewRect[0] = scrollX << 8;
        viewRect[1] = scrollY << 8;
        // + binds tighter than <<, so this is (scrollX + 400) << 8.
        viewRect[2] = scrollX + 400 << 8;
        viewRect[3] = scrollY + 240 << 8;
        // 50 px in from each side: 50..350 px of the 400.
        limits[0] = scrollX + 50 << 8;
        limits[1] = viewRect[1];
        limits[2] = scrollX + 350 << 8;
        limits[3] = viewRect[3];
        // 20 x 20 px around the view centre (200, 120).
        bounds5[0] = scrollX + 190 << 8;
        bounds5[1] = scrollY + 110 << 8;
        bounds5[2] = scrollX + 210 << 8;
        bounds5[3] = scrollY + 130 << 8;
    }

    /**
     * One camera step, run each frame after the actors: glide to a focused actor, or hold a
     * script's position, or centre on the seeker / focus actor / player, then clamp and shake.
     * Free-camera (player busy) and script camera tracks (mode 2) move the view themselves.
     */
    static void updateCamera() {
        int lastX = scrollX;
        int lastY = scrollY;
        if (focusTarget != null) {
            // The origin is the target less half the view (200, 120), so the target sits in the
            // centre.
            glideTo((focusTarget.posX >> 8) - 200, (focusTarget.posY >> 8) - 120);
            if (--focusTime <= 0) {
                endFocus();
            }
        } else if (camGoal) {
            glideTo(camGoalX, camGoalY);
        } else if (player != null && !player.isBusy() && !cameraLocked && getMode() != 2) {
            if (seeker != null) {
                glideTo(seeker.stats[11], seeker.stats[12]);
            } else if (focusActor != null) {
                glideTo((focusActor.posX >> 8) - 200, (focusActor.posY >> 8) - 120);
            } else {
                glideTo((player.posX >> 8) - 200, (player.posY >> 8) - 120);
            }
        }
        // The aim (38) lasts while a focus holds it, or for a called strike (aimState set) until
        // its target is destroyed; the scope (18), left with 0, returns to it and so ends here.
        if (focusTarget == null && player != null && player.state == 38 && player.aimState == -1) {
            player.endAim();
        }
        refreshView();
        // A camera move (mode 7: a focus ended, free camera left) is over once the view rests.
        if (getMode() == 7 && focusTarget == null && !cameraLocked && player != null && !player.isBusy() && scrollX == lastX && scrollY == lastY) {
            setMode(1);
        }
        if (shakeCount > 0) {
            shakeCount--;
            // Applied after the clamp, so the view can sit 3 px past the scroll range. From 16 it
            // alternates -3 (odd counts) and +3, 8 of each.
            scrollY += (shakeCount & 1) == 0 ? 3 : -3;
            updateViewRect();
        }
    }

    /** A free-camera glide step, clamped like the following camera: false if the clamp stops it. */
    static boolean scrollBy(int dx, int dy) {
        int x = scrollX;
        int y = scrollY;
        scrollX += dx;
        scrollY += dy;
        refreshView();
        // False when the clamp held the view in place on both axes.
        return scrollX != x || scrollY != y;
    }

    /**
     * Moves the view origin toward (x, y): at once when within 12 px on an axis, else by a
     * quarter of the way but at least 12 px.
     */
    private static void glideTo(int x, int y) {
        scrollX += glideStep(x - scrollX);
        scrollY += glideStep(y - scrollY);
    }

    private static int glideStep(int d) {
        if (abs(d) <= 12) {
            return d;
        }
        // d 100 steps 25, d 30 steps 12, and d 10 steps 10 and arrives. A step never passes the
        // target.
        int step = abs(d) >> 2 > 12 ? abs(d) >> 2 : 12;
        return d < 0 ? -step : step;
    }

    /**
     * A focus cut-scene (mode 7) from a trigger ends: the player gets control back. A script's
     * cut-scene (cameraLocked) is ended by the script.
     */
    private static void endFocus() {
        focusTarget = null;
        focusTime = 0;
        if (getMode() == 7 && !cameraLocked) {
            setMode(1);
            inputLocked = false;
        }
    }

    /** Holds the camera on actor a for the given ticks (0 or less: 50). A null actor ends it. */
    static void focusOn(Actor a, int ticks) {
        focusTarget = a;
        // 50 ticks at 50 ms is 2.5 s.
        focusTime = ticks > 0 ? ticks : 50;
    }

    /** Glides the view centre to the 8.8 point (x, y) and holds it there. */
    static void moveCamera(int x, int y) {
        camGoal = true;
        camGoalX = (x >> 8) - 200;
        camGoalY = (y >> 8) - 120;
    }

    /** Puts the view centre on the 8.8 point (x, y) at once and holds it there. */
    static void snapCamera(int x, int y) {
        // moveCamera runs first, so camGoal keeps the view on the same point in later frames.
        moveCamera(x, y);
        scrollX = camGoalX;
        scrollY = camGoalY;
        refreshView();
    }

    /** The camera follows the player again, centred at once. */
    static void resetView() {
        focusTarget = null;
        focusTime = 0;
        focusActor = null;
        seeker = null;
        camGoal = false;
        cameraLocked = false;
        // With no player the origin stays where it is and is only clamped.
        if (player != null) {
            scrollX = (player.posX >> 8) - 200;
            scrollY = (player.posY >> 8) - 120;
        }
        refreshView();
    }

    /** Drops the scroll limits in r and clamps the view again. */
    static void clampCamera(int[] r) {
        // r is cleared in place; passing scrollLimits drops all limits.
        clearArray(r);
        refreshView();
    }

    /** A script's camera ends: its limits r become the scroll limits and following resumes. */
    static void applyCamera(int[] r) {
        for (int i = 0; i < 4; i++) {
            scrollLimits[i] = r[i];
        }
        camGoal = false;
        cameraLocked = false;
        refreshView();
    }

    static void shakeCamera() {
        shakeCount = 16;
    }

    static void flashScreen() {
        flashTime = 3;
    }

    /**
     * Draws the screen fade and flash over the world. The fade closes a hole centred on
     * (fadeX, fadeY) over fadeTime ticks while fadeActive, and opens it again afterwards.
     */
    static void drawEffects(Graphics g) {
        // The fade steps once per painted frame: toward fadeTime while active, and back to 0
        // afterwards.
        if (fadeActive ? fadeStep < fadeTime : fadeStep > 0) {
            fadeStep += fadeActive ? 1 : -1;
        }
        // Keeps fadeStep <= fadeTime. With fadeTime 0 this sets fadeStep to 0, so the division
        // below does not run.
        if (fadeStep > fadeTime) {
            fadeStep = fadeTime;
        }
        if (fadeStep > 0) {
            // With fadeTime 10 and step 5, hw is 200 and hh is 120; at step 10 both are 0 and the
            // screen is black. fillRect draws nothing for a side whose width or height comes out 0
            // or below.
            int hw = 400 - 400 * fadeStep / fadeTime;
            int hh = 240 - 240 * fadeStep / fadeTime;
            g.setColor(0);
            g.fillRect(0, 0, 400, fadeY - hh);
            g.fillRect(0, fadeY + hh, 400, 240 - fadeY - hh);
            g.fillRect(0, 0, fadeX - hw, 240);
            g.fillRect(fadeX + hw, 0, 400 - fadeX - hw, 240);
        }
        if (flashTime > 0) {
            // flashTime counts painted frames: 3 white frames.
            flashTime--;
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 400, 240);
        }
    }

    // ---------------------------------------------------------------- drawing

    /** The Graphics of the frame being painted. */
    static Graphics graphics;

    static void setColor(int c) {
        graphics.setColor(c);
    }

    static void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    static void drawRect(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
    }

    static void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    static void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    static void clipGraphics(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    static void fillBox(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    /** Outline of a round box (arc size aw x ah), one pixel outside the box fillBox fills. */
    static void drawBox(int x, int y, int w, int h, int aw, int ah) {
        // drawRoundRect covers w + 1 px, so with x - 1 the outline spans x - 1..x + w.
        graphics.drawRoundRect(x - 1, y - 1, w + 1, h + 1, aw, ah);
    }

    static void fillBox(int x, int y, int w, int h, int aw, int ah) {
        graphics.fillRoundRect(x, y, w, h, aw, ah);
    }

    /** Window frame: a white outline; the colour is kept. */
    static void drawFrame(Graphics g, int x, int y, int w, int h) {
        int c = g.getColor();
        g.setColor(0xFFFFFF);
        // drawRect covers w + 1 px, so w - 1 keeps the outline inside w x h.
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(c);
    }

    /** Bubble top: the higher of the two, kept on screen. */
    static int bubbleTop(int a, int b) {
        int y = a < b ? a : b;
        return y < 0 ? 0 : y;
    }

    // ---- input, modes, timing, sound, texts, scripts, dialog slot, HUD and menu flags.

    // ---- input ----
    // Key bit mask, one bit per key (Game.keyBit maps MIDP key codes):
    //   bit 0..9  KEY_NUM0..KEY_NUM9 ('0'..'9')
    //   bit 10    UP      (game action UP; arrow up)
    //   bit 11    DOWN    (game action DOWN)
    //   bit 12    LEFT    (game action LEFT)
    //   bit 13    RIGHT   (game action RIGHT)
    //   bit 14    FIRE    (game action FIRE; select)
    //   bit 15    left soft key (-6): confirm, part of 49184
    //   bit 16    right soft key (-7): skip a skippable script (0x10000)
    //   bit 17    unused
    //   bit 18    '*': charge / special (262144)
    //   bit 19    '#': switch to the next target (524288)
    // A digit gives only its own bit; the masks the code tests pair digits with directions
    // themselves (1028 = 2 or UP, 16416 = 5 or FIRE, 16350 = any direction).

    /** Keys held down now. */
    static int heldKeys;
    /** Keys that went down during the last frame; set by endFrameInput from newKeys. */
    static int pressedKeys;
    /** Keys that went down since the last endFrameInput. */
    static int newKeys;
    /** Keys consumed for the rest of this frame. */
    static int consumedKeys;
    /** The direction key auto-walk holds, 0 when off. */
    static int walkKey;
    /** Set while a dialog or prompt holds the game; the code reads it under several names. */
    static boolean inputLocked;

    /**
     * Maps a MIDP key code (and its game action) to its bit in the key mask, 0 for keys the game
     * does not use. Digits win over the game action the device gives them.
     */
    static int keyBit(int keyCode, int gameAction) {
        // Digits are tested first, so a '2' that the device also reports as UP gives only bit 2.
        // Masks like 1028 (4 + 1024) add UP themselves.
        if (keyCode >= '0' && keyCode <= '9')
            return 1 << (keyCode - '0');
        switch (keyCode) {
            case -6: // left soft key
                return 1 << 15;
            case -7: // right soft key
                return 1 << 16;
            case '*':
                return 1 << 18;
            case '#':
                return 1 << 19;
        }
        switch (gameAction) {
            case 1: // Canvas.UP
                return 1 << 10;
            case 6: // Canvas.DOWN
                return 1 << 11;
            case 2: // Canvas.LEFT
                return 1 << 12;
            case 5: // Canvas.RIGHT
                return 1 << 13;
            case 8: // Canvas.FIRE
                return 1 << 14;
        }
        return 0;
    }

    /** The canvas reports a key going down or up. */
    static synchronized void keyChanged(int bit, boolean down) {
        // Synchronized with endFrameInput. The canvas reports keys from its event thread, and a
        // press must not fall between copying newKeys and clearing it.
        if (down) {
            heldKeys |= bit;
            newKeys |= bit;
        } else {
            // A release clears only heldKeys. newKeys keeps the press, so a tap within one frame
            // is still seen.
            heldKeys &= ~bit;
        }
    }

    /** Canvas key press or release: keyChanged for the key's bit. */
    static void keyEvent(int keyCode, int gameAction, boolean down) {
        keyChanged(keyBit(keyCode, gameAction), down);
    }

    /**
     * Called at the end of every frame: the keys that went down since the last call become this
     * frame's presses, consumed keys count again, and the frame counter advances.
     */
    static synchronized void endFrameInput() {
        // Presses made during this frame are seen by the next update.
        pressedKeys = newKeys;
        newKeys = 0;
        consumedKeys = 0;
        frameCount++;
    }

    /**
     * True if any key of the mask is down or held by auto-walk. A key tapped and released within
     * one frame still counts for that frame.
     */
    static boolean keyDown(int mask) {
        return ((heldKeys | pressedKeys | walkKey) & ~consumedKeys & mask) != 0;
    }

    /** True if any key of the mask went down this frame. */
    static boolean keyPressed(int mask) {
        return (pressedKeys & ~consumedKeys & mask) != 0;
    }

    /** The keys of the mask read as up for the rest of this frame. */
    static void consumeKeys(int mask) {
        consumedKeys |= mask;
    }

    /** Drops this frame's key presses. */
    static void flushInput() {
        pressedKeys = 0;
    }

    // ---- modes ----
    /**
     * Game mode: 1 normal play, 2 a script camera track runs (set each frame), 7 camera on a
     * focused actor, 0, 3, 4 and 6 other camera modes, 8 blocks triggers and ends free camera.
     */
    static int mode = 1;
    /** Top-level state, apart from the camera mode: 16 while a level plays (speech bubbles draw). */
    static int gameState = 16;

    static void setMode(int m) {
        mode = m;
    }

    static int getMode() {
        return mode;
    }

    // ---- timing ----
    /** Milliseconds per frame; the loop runs at about 20 fps. */
    static int frameTime = 50;
    /** Frames since start, advanced by endFrameInput. */
    static int frameCount;
    /** Slow motion: movement and animation are divided by frameScale. */
    static boolean frameScaled;
    /**
     * Movement divisor: 1 at normal speed (kind-2 shots divide their step by it every frame), 2
     * in slow motion.
     */
    static int frameScale = 1;
    // Nothing assigns these, so they keep these values.
    static boolean slowMotion;
    static int slowFactor = 2;

    // ---- sound ----
    // No sound data ships: an id plays a short tone. music, sfx and sound are handles the code
    // calls play/getTrack/begin/end on; they are Game itself, so the calls reach the statics below.
    static Game music = new Game();
    /**
     * Game has only its implicit constructor. music, sfx and sound are one instance, so calls
     * through any of them reach the same statics.
     */
    static Game sfx = music;
    static Game sound = music;
    /** Current music track, -1 for none. */
    static int musicTrack = -1;
    /** Music track to resume when a dialog ends. */
    static int savedTrack = -1;
    /** Tones on or off. */
    static boolean soundOn = true;

    /** Plays sound id as a short tone; fails silently without audio. */
    static void playSound(int id) {
        if (!soundOn)
            return;
        try {
            // Note 60 + id % 36, so ids 0..35 give MIDI notes 60..95, each 80 ms at volume 60; id
            // 40 gives 64. Any failure, such as missing audio, is ignored.
            Manager.playTone(60 + id % 36, 80, 60);
        } catch (Exception e) {
        }
    }

    /** music.play / sfx.play: the id becomes the current track and sounds once. */
    static void play(int id, int loops) {
        musicTrack = id;
        playSound(id);
    }

    static int getTrack() {
        return musicTrack;
    }

    static void setMusic(int id) {
        play(id, -1);
    }

    static void stopSound() {
        musicTrack = -1;
    }

    /** A key-advance dialog opens: the music pauses. */
    static void begin() {
        savedTrack = musicTrack;
        stopSound();
    }

    /** The dialog closed: the paused music goes on. */
    static void end() {
        // Only a track saved by begin is resumed; savedTrack goes back to -1 either way.
        if (savedTrack >= 0)
            setMusic(savedTrack);
        savedTrack = -1;
    }

    // ---- texts ----
    /**
     * Text entries, line i of texts.txt is entry i. Dialog entries start with the marker "#WS"
     * (W window, '0' main; S speaker digit); speaker names are at 250 + S, UI strings at 200 + n.
     */
    static String[] texts;

    static String getText(int i) {
        return texts[i];
    }

    /** UI string n. */
    static String uiText(int n) {
        // UI string 3 is entry 203.
        return texts[200 + n];
    }

    /** Reads texts.txt (UTF-8, one entry per line) into texts. */
    static void loadTexts() {
        java.util.Vector lines = new java.util.Vector();
        try {
            java.io.InputStreamReader in = new java.io.InputStreamReader(Game.class.getResourceAsStream("/texts.txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    // \r is dropped, so CRLF files read the same.
                    line.append((char) c);
                }
            }
            // A last line without a newline still counts, but a trailing newline adds no empty
            // entry. Empty lines inside keep their place, so entry i stays line i.
            if (line.length() > 0)
                lines.addElement(line.toString());
            in.close();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e.toString());
        }
        texts = new String[lines.size()];
        lines.copyInto(texts);
    }

    // ---- scripts ----
    /** scriptTable[i] is script i, a list of tracks (see ScriptPlayer); scriptIds[i] its id. */
    static byte[][][] scriptTable;
    static int[] scriptIds;
    /** The global script (level scripts, script switches, quick-time follow-ups). */
    static ScriptPlayer scriptPlayer;
    static boolean skipAllowed;
    static boolean skipText;
    /** Operand bytes of script ops 100 to 116. */
    static final byte[] opLengths = {6, 0, 9, 2, 0, 4, 4, 4, 4, 2, 4, 6, 4, 0, 2, 7, 0};

    /** Number of operand bytes after op (100 and up). */
    static int opLength(int op) {
        if (op < 100 || op > 116)
            return 0;
        // Op 102 gives 9 operand bytes.
        return opLengths[op - 100];
    }

    /**
     * Reads scripts.txt: per script its id, then its tracks, each track its bytes (0..255) ended
     * by -1; the script ends with -2.
     */
    static void loadScripts() {
        int[] data = loadInts("/scripts.txt");
        int count = 0;
        // Scripts are counted by their -2 ends, so no id or byte may be -1 or -2. "7 1 2 -1 3 -1
        // -2" is script 7 with tracks {1, 2} and {3}.
        for (int i = 0; i < data.length; i++)
            if (data[i] == -2)
                count++;
        scriptTable = new byte[count][][];
        scriptIds = new int[count];
        int p = 0;
        for (int s = 0; s < count; s++) {
            scriptIds[s] = data[p++];
            int tracks = 0;
            for (int q = p; data[q] != -2; q++)
                if (data[q] == -1)
                    tracks++;
            scriptTable[s] = new byte[tracks][];
            for (int t = 0; t < tracks; t++) {
                int len = 0;
                while (data[p + len] != -1)
                    len++;
                byte[] track = new byte[len];
                // Values above 127 wrap as bytes (200 becomes -56), so reading them back as 0..255
                // needs & 0xFF.
                for (int b = 0; b < len; b++)
                    track[b] = (byte) data[p + b];
                scriptTable[s][t] = track;
                p += len + 1;
            }
            p++;
        }
    }

    // ---- dialog ----
    /** The global dialog window, null when none is open. */
    static DialogPlayer dialog;
    /** Set by a dialog page advance. */
    static boolean advance;
    static boolean dialogOpen;
    static boolean inCutscene;

    /** The skip key in a skippable script closes the global dialog. */
    static void skipDialog() {
        if (dialog != null) {
            dialog.reset();
            DialogPlayer.clearStatic();
            dialog = null;
        }
    }

    // ---- HUD, menu and flags ----
    static boolean hudHidden;
    static boolean hudDirty;
    static boolean menuOpen;
    static boolean barsDrawn;
    static boolean showPrompt;
    static boolean showHint;
    static boolean showDebug;
    static boolean debugPaths;
    static boolean hideCursor = true;
    static boolean dirty;
    static int cursor;
    static int turns;
    /** 0 easy, 1 normal, 2 hard. */
    static int difficulty = 1;
    static boolean hardMode;
    static boolean altAnims;
    static boolean altSprite;
    static boolean aiming;
    static boolean holdAim;
    static boolean pendingSwap;
    static int powerLevel;
    static boolean powerLocked;
    /** Companion preview panel; stays null unless a HUD creates it. */
    static Panel preview;

    static void hideHud() {
        hudHidden = true;
        hudDirty = true;
    }

    static void showHud() {
        hudHidden = false;
        hudDirty = true;
    }

    static void openMenu() {
        menuOpen = true;
    }

    static void closeMenu() {
        menuOpen = false;
    }

    // ---- animation banks, images and fonts ----

    /**
     * The animation banks by index (data in /anim/bank<i>.txt). animData[14] is the UI
     * sheet.
     */
    static AnimPlayer[] animData = new AnimPlayer[16];

    /** Bank index per actor kind (kinds without a bank index of their own). */
    static int[] kindAnimBank;
    /** Bank index per kind-19 record value; larger record values are bank indexes themselves. */
    static int[] floatAnimBank;
    /** Bank index per kind-4 weapon type; the bank index is also the weapon's behaviour type. */
    static int[] weaponAnimBank;
    static int[] effectTypes;

    /** The player's slot-swap effect (bank 8), created on first use. */
    static AnimPlayer actionEffect;

    /** Blank single-colour placeholder images by slot (/img/img<i>.png). */
    static Image[] images = new Image[15];

    /** Text renderers by style slot. */
    static TextRenderer[] fonts = new TextRenderer[6];
    /** The MIDP default font that every TextRenderer draws with. */
    static javax.microedition.lcdui.Font font;
    static int fontHeight;

    /**
     * Loads the animation banks and their index tables, the placeholder images and the fonts.
     * /anim/tables.txt holds the bank count, then kindAnimBank, floatAnimBank and weaponAnimBank,
     * each as its length followed by its values.
     */
    static void loadAnims() {
        int[] t = loadInts("/anim/tables.txt");
        int p = 0;
        int banks = t[p++];
        for (int i = 0; i < banks; i++) {
            // Banks load from 0 up to the count in the file, at most 16 by the size of animData.
            animData[i] = new AnimPlayer(loadInts("/anim/bank" + i + ".txt"));
        }
        kindAnimBank = new int[t[p++]];
        System.arraycopy(t, p, kindAnimBank, 0, kindAnimBank.length);
        p += kindAnimBank.length;
        floatAnimBank = new int[t[p++]];
        System.arraycopy(t, p, floatAnimBank, 0, floatAnimBank.length);
        p += floatAnimBank.length;
        weaponAnimBank = new int[t[p++]];
        System.arraycopy(t, p, weaponAnimBank, 0, weaponAnimBank.length);
        // effectTypes shares this array, and init then gives it to actorKinds too.
        effectTypes = weaponAnimBank;
        for (int i = 0; i < images.length; i++) {
            try {
                // All 15 image slots must exist; a missing one stops loading with "image i".
                images[i] = Image.createImage("/img/img" + i + ".png");
            } catch (java.io.IOException e) {
                throw new RuntimeException("image " + i);
            }
        }
        font = javax.microedition.lcdui.Font.getDefaultFont();
        fontHeight = font.getHeight();
        for (int i = 0; i < fonts.length; i++) {
            // Every style slot gets style 0.
            fonts[i] = new TextRenderer(0);
        }
    }
}
