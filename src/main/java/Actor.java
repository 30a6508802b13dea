/*
 * Runs the level's objects (the player, enemies, projectiles, pickups, markers, triggers and
 * camera regions) as one class, with behaviour chosen by the kind field. create() builds each
 * object from a short[] level record: initFromRecord() fills kind, id, fixed-point position and a
 * per-kind params array, and joinNames() then allocates the four box arrays and points the other
 * field names at them. Each frame update() advances the animations and dispatches on kind to a
 * step method such as updateAI, updateAi, stepTask, updateTrigger or updateBehavior, and paint()
 * draws by kind. Boxes are rebuilt from sprite frames by updateBounds(), and markDone() flags an
 * object for removal. Static state is shared by all objects: the alert level aiPhase, the level
 * timer cooldown, and the waypoint table boxes.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Each step runs through updateAi(), which dispatches on state. The slots of params hold per-actor
 * counters, angles and bit flags.
 */
class Actor {
    // param slots
    private static final int P_TIMER = 22;
    /**
     * Receiver for the Game calls in updateLogic, drawOverlays, paint, markDone and
     * clearReferences; every other method names Game directly.
     */
    static Game game;
    /**
     * Waypoint table filled by kind-102 records in initFromRecord. findWaypoint and
     * nearestWaypoint scan it only up to the first null slot, so entries must stay packed from
     * index 0; it holds 50 points.
     */
    public static Point[] boxes = new Point[50];
    /**
     * Next free index in boxes; initFromRecord raises it by one for each waypoint record.
     */
    public static int boxCount = 0;

    /** 状态 */
    int state;
    /**
     * State to return to after the hurt state 9, the dash state 43 or recovery; saved before the
     * switch and read back by updateAI, finishRecovery and state 43. Kind 8 starts with -1, which
     * the kind-1 code treats as unset (savedState >= 0 tests).
     */
    int savedState;
    /**
     * Animation replayed when a dash or a recovery ends; tryChaseTarget saves it and
     * finishRecovery falls back to animation 1 when it is 0 or less.
     */
    int restoreAnim;
    int groupId;
    /** 单位类型 */
    int kind;
    // positions and velocities are fixed-point values with 8 fractional bits
    /** 世界坐标 */
    int posX;
    /** 世界坐标 */
    int posY, altitude;
    /**
     * Current frame's sprite offset in fixed point, refreshed by updateBounds and negated on each
     * mirrored axis (flag 0x1 for x, 0x2 for y). addBoundsOffsets adds it to every box taken from
     * a frame.
     */
    int offsetX, offsetY;
    /** 运动速度 */
    int velX, velY;
    /** 运动加速度 */
    int accelX, accelY;
    /** 屏幕坐标 */
    int screenX, screenY;
    /**
     * Bit set read all over the class: 0x1 mirrors horizontally and is copied to anim.flags, 0x2
     * negates the vertical frame offset, 0x20 marks an inactive object (isActive), 0x8000 marks
     * one for removal (markDone, isRemoved) and 0x10000 makes isSpecial true. Bits 0x4, 0x8 and
     * 0x10 are set and cleared by updateFlags, deactivate and the helper overlay methods, and 0x10
     * also suspends most of updateAi.
     */
    int flags;
    /** 人物属性 */
    int[] params;
    // other names the code uses for params, the boxes and anim; joinNames() points them at the
    // same objects
    int[] data, attributes, stats, vars, hitBox, sightBox, frameHit;
    /** 碰撞范围 */
    int[] bounds;
    /**
     * 战斗中砍杀区域(碰撞体)
     */
    int[] bounds2;
    /**
     * 战斗中的攻击区域(范围)
     */
    int[] areaB;
    /**
     * 底部碰撞体
     */
    int[] bounds3;
    /**
     * 战斗中的攻击区域
     */
    int[] attackBounds;
    /**
     * Serves several purposes by kind: the damage passed to fireBullet and takeDamage, the value
     * getPriority returns, and a number some states reset (21 for flying projectiles, 100 for
     * triggers, 0 while removing).
     */
    int damage;
    /** 动画状态 */
    AnimPlayer anim, overlay, animator;
    /**
     * Bubble or effect player; update() drives it, drops it when it is no longer ready, and
     * clearReferences releases it.
     */
    DialogPlayer effect;
    /**
     * Record id copied from record slot 1. seekCover writes it into a waypoint's mark to reserve
     * that point, and nearestWaypoint accepts points marked with it; it is also appended to
     * diagnostic strings.
     */
    int attackCooldown;
    /**
     * Per-object script: kind 1 runs its record's script while in state 10, and kind 5 is held by
     * its script until that script finishes.
     */
    ScriptPlayer script;
    /**
     * helper is the kind-9 marker made by attachHelper. follow is an object whose velocity
     * updateAI copies and that the player latches onto while grabbing or climbing. followTarget is
     * the actor a kind-9 type-5 marker looks up.
     */
    Actor helper, follow, followTarget;
    /**
     * Tile types around the object, allocated on first use with 13 entries: 8 is the centre tile,
     * 0 to 3 the left, top, right and bottom edges of areaB, 4 to 7 its corners, and 9 to 12 the
     * tiles above, left, right and below the centre.
     */
    int[] contacts;
    /**
     * Set by a flying projectile over tile type 3; this class never clears it.
     */
    boolean dirty = false;// 脏标

    /**
     * Play count last passed to setAnimation. The value -1 counts as looping, so isBusy and the
     * kind-1 states that wait for a one-shot treat a looping animation as never busy.
     */
    int animId = -1;
    /**
     * 碰撞体(区域).
     */
    static int[][] collisionGrid;
    /**
     * Current waypoint. For kind 1 it is a patrol, cover or path point from boxes; for kind 11 it
     * is a path point. Its offsetX holds the id of the next point and its offsetY a wait count in
     * steps.
     */
    Point equipped;

    /** 发现的目标（玩家或同伴） */
    private Actor parent;
    /** 警戒状态 */
    static int aiPhase = 0;
    /** 游戏计时（毫秒） */
    public static int cooldown;
    /**
     * Set when updateFlags starts the 90-second level timer; tickTimer clears it when the time
     * runs out.
     */
    public static boolean paused = false;
    /**
     * Set by damageFor for type 2 on a high roll and cleared on a low one. While it is set,
     * damageFor gives 250 for types 0 and 11, and die() always plays the counted death and sets
     * Game.bonusTimer.
     */
    static boolean alwaysChase = false;
    /** 路上的一个点（寻路算法用） */
    public Point currentWay;
    private int[] labelState;
    /**
     * Text shown by drawLabel; null hides the label.
     */
    private String label = null;

    /**
     * Keeps bit 0x1 of the object and of its animation in step. anim must be non-null here, unlike
     * in syncFlags; -2 is ~1, so only bit 0 is cleared.
     */
    final void setFlipped(boolean on) {
        if (on) {
            this.flags |= 0x1;
            this.anim.flags |= 1;
        } else {
            this.flags &= -2;
            this.anim.flags &= -2;
        }
    }

    /**
     * Copies bit 0x1 of flags onto anim.flags each update, so a direct write to flags is carried
     * to the animation before drawing. Does nothing when there is no animation.
     */
    final void syncFlags() {
        if (this.anim == null)
            return;
        if ((this.flags & 0x1) != 0)
            this.anim.flags = this.anim.flags | 0x1;
        else if ((this.flags & 0x1) == 0)
            this.anim.flags = this.anim.flags & 0xFFFFFFFE;
    }

    /**
     * Plays an animation with a count and stores the count in animId; the callers pass -1 to loop
     * and a positive count to play a fixed number of times.
     */
    final void setAnimation(int animation, int value) {
        // While a kind-8 object runs a live, unpaused script, the requested animation and facing
        // are also copied to Game.preview.
        if (this.kind != 0 && this.kind == 8 && Game.preview != null && this.script != null && !this.script.paused && this.script.isActive()) {
            Game.preview.animation = animation;
            Game.preview.flipped = isFlipped();
        }
        // restart the sequence when switching the same animation from looping to a fixed count
        if (this.animId == -1 && value != -1 && animation == getState()) {
            this.anim.play(-1, 1);
        }
        // animId is updated only after the play call, so the restart check above compares with the
        // previous count.
        this.anim.play(animation, value);
        this.animId = value;
    }

    /**
     * Returns the current animation action, not the AI state field; -1 when no animation or
     * sequence is loaded. getAnimation() returns the same value.
     */
    final int getState() {
        if (this.anim != null && this.anim.getSequence() != null) {
            return this.anim.getAction();
        }
        return -1;
    }

    /**
     * Frame index inside the current action, or -1 with no sequence loaded.
     */
    final int getFrameIndex() {
        if (this.anim != null && this.anim.getSequence() != null) {
            return this.anim.getFrame();
        }
        return -1;
    }

    /**
     * Number of frames in the current action, or 0 with no sequence loaded.
     */
    final int getFrameCount() {
        if (this.anim != null && this.anim.getSequence() != null) {
            return this.anim.getFrameCount();
        }
        return 0;
    }

    /**
     * Caps the frame index at the last frame: index 7 of 6 frames gives 5. With no sequence the
     * index is -1 and the count 0, so -1 comes back and updateBounds skips the offset.
     */
    private int clampFrame() {
        int frame;
        if ((frame = this.getFrameIndex()) >= this.getFrameCount()) {
            return this.getFrameCount() - 1;
        }
        return frame;
    }

        /**
         * Integrates one step: acceleration into velocity, then velocity into position. In scaled
         * mode each increment is divided by Game.frameScale, so with a scale of 2 an accelX of 512
         * adds 256 to velX. Acceleration is zeroed afterwards and must be set again before the
         * next step.
         */
        final void applyVelocity() {
        if (Game.frameScaled) {
            this.velX += this.accelX / Game.frameScale;
            this.velY += this.accelY / Game.frameScale;
            this.posX += this.velX / Game.frameScale;
            this.posY += this.velY / Game.frameScale;
        } else {
            this.velX += this.accelX;
            this.velY += this.accelY;
            this.posX += this.velX;
            this.posY += this.velY;
        }
        this.accelX = 0;
        this.accelY = 0;
    }

    /**
     * Same integration as applyVelocity, but the velocity arguments are local copies: only the
     * position moves, and the object's own velocity and acceleration are left untouched.
     */
    final void addOffset(int dx, int dy, int velocityX, int velocityY) {
        if (Game.frameScaled) {
            velocityX += dx / Game.frameScale;
            velocityY += dy / Game.frameScale;
            this.posX += velocityX / Game.frameScale;
            this.posY += velocityY / Game.frameScale;
        } else {
            velocityX += dx;
            velocityY += dy;
            this.posX += velocityX;
            this.posY += velocityY;
        }
    }

    /**
     * Per-frame entry. Objects outside isOnScreen() are skipped, except kinds 2, 8 and 25.
     * Animations advance, an instant dialog freezes objects flagged 0x4, a finished effect is
     * dropped, and then, only with no dialog open, the step for the object's kind runs.
     */
    void update(boolean force) {
        // The companion (kind 8) also runs off screen: it paths back to the player from there.
        // So does the indicator (kind 25): its position is its off-screen target's.
        if (this.isOnScreen() || this.kind == 2 || this.kind == 8 || this.kind == 25) {
            this.syncFlags();
            // Animation time is the frame time, divided by frameScale in scaled mode, matching the
            // division applyVelocity uses.
            int delta = Game.frameTime;
            if (Game.frameScaled)
                delta /= Game.frameScale;
            if (this.anim != null)
                this.anim.advance(delta);
            if (this.overlay != null)
                this.overlay.advance(delta);
            // Objects with flag 0x4 still animate under an instant dialog but take no step; kind
            // 103 is exempt so camera regions keep working.
            if (Game.dialog != null && Game.dialog.isInstant() && this.kind != 103 && (this.flags & 0x4) != 0)
                return;
            // The effect is stepped first and dropped once isReady() turns false.
            if (this.effect != null) {
                this.effect.update();
                if (!this.effect.isReady()) {
                    this.effect = null;
                    // A bubble is over: its reset() locked input, given back unless a window is open.
                    if (Game.dialog == null) DialogPlayer.clearStatic();
                }
            }
            // With force set only special objects (flag 0x10000 or kind 2) go on to their kind
            // step; the animation and effect updates above have already run for everyone.
            if (force && !isSpecial())
                return;
            if (Game.dialog == null) {
                switch (this.kind) {
                    // Kind -1 comes from an unknown record type in initFromRecord and is removed
                    // on its first step.
                    case -1:
                        this.markDone();
                        break;
                    case 1:
                        this.updateBounds(3); // bounds (bounds2): the player's target scan reads it
                        this.updateAI();
                        if (this.script != null) this.script.update(); // its record's script (state 10)
                        break;
                    // Projectile: types 0 to 12, 14 and 15 share this flight, and any other type
                    // stays alive without moving here. A projectile that is not on screen is
                    // removed at once.
                    case 2:
                        switch (this.params[0]) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                                if (this.isOnScreen()) {
                                    switch (this.state) {
                                        // State 0 records the launch point in params[5] and
                                        // params[6] (read back by paint) and starts flying on the
                                        // next step.
                                        case 0:
                                            this.params[5] = this.posX;
                                            this.params[6] = this.posY;
                                            this.state = 1;
                                            return;
                                        case 1: {
                                            int tileType;
                                            // Tile coordinates are the pixel position divided by
                                            // the 20-pixel tile size, as in every tile lookup in
                                            // this class.
                                            if ((tileType = Game.tileAt((this.posX >> 8) / 20, (this.posY >> 8) / 20)) == 3) {
                                                this.dirty = true;
                                            }
                                            // Leaving Game.viewRect ends the flight (state 2),
                                            // unless the player is locked.
                                            if (!Game.contains(this.posX, this.posY, Game.viewRect) && !Game.player.isLocked()) {
                                                this.state = 2;
                                                return;
                                            }
                                            // Horizontal speed is params[3] plus a scroll speed in
                                            // fixed point, taken from a reversed script player or
                                            // from Game.scrollSpeed; when both apply the second
                                            // assignment wins.
                                            int dx = this.params[3];
                                            if (Game.scriptPlayer != null && Game.scriptPlayer.reversed)
                                                dx = this.params[3] + (Game.scriptPlayer.speed << 8);
                                            if (Game.scrollSpeed != 0)
                                                dx = this.params[3] + (Game.scrollSpeed << 8);
                                            // Unlike applyVelocity, this movement is divided by
                                            // frameScale in both modes, so it relies on frameScale
                                            // being 1 when scaling is off.
                                            this.posX += dx / Game.frameScale;
                                            this.posY += this.params[4] / Game.frameScale;
                                            // altitude drops by 256 units per step (divided by
                                            // frameScale), and damage is forced to 21 for as long
                                            // as the projectile flies.
                                            this.altitude -= 256 / Game.frameScale;
                                            this.damage = 21;
                                            int range;
                                            // The trailing point params[5], params[6] moves only
                                            // when Game.distance puts the projectile more than 70
                                            // from it, then by the same step, so it follows at
                                            // that distance.
                                            if ((range = Game.distance(this.posX, this.posY, this.params[5], this.params[6])) > 70) {
                                                this.params[5] += dx / Game.frameScale;
                                                this.params[6] += this.params[4] / Game.frameScale;
                                                return;
                                            }
                                            return;
                                        }
                                        // State 2 falls through to removal unless the object is
                                        // already marked; any other state just waits.
                                        case 2:
                                            if ((this.flags & 0x8000) == 0) {
                                                break;
                                            }
                                            return;
                                        default:
                                            return;
                                    }
                                }
                                // Reached when the projectile is off screen, or in state 2 and not
                                // yet marked.
                                this.markDone();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        this.updateCombat();
                        break;
                    case 5:
                        this.updateBounds(3); // bounds2: the chaser's view test and the block checks read it
                        this.stepTask();
                        break;
                    // Kind 7 (thrown and curved objects) is stepped by updateBehavior2 without
                    // refreshing any box here.
                    case 7:
                        this.updateBehavior2();
                        break;
                    case 8:
                        this.updateBounds(0); // bounds3, the body box that shots are tested on
                        ((UnitController) this).update();
                        break;
                    // Marker: params[7] chooses how it reacts to the player. updateBounds built
                    // its bounds2 from params in joinNames, and this code does not rebuild it.
                    case 9:
                        switch (this.params[7]) {
                            // Types 0 and 2 clear bit 0x10 while the player's areaB overlaps
                            // bounds2 and note the contact in params[3]. Once the contact ends,
                            // params[4] == 1 removes the marker; any other value sets 0x10 again.
                            case 0:
                            case 2:
                                if (Game.intersects(Game.player.areaB, this.bounds2)) {
                                    this.flags &= 0xFFFFFFEF;
                                    this.params[3] = 1;
                                } else if (this.params[3] == 1) {
                                    if (this.params[4] == 1) {
                                        this.markDone();
                                        this.overlay = null;
                                    } else {
                                        this.flags |= 0x10;
                                        this.overlay = null;
                                    }
                                }
                                break;
                            case 1:
                                // Type 1 tests the player's position point instead of a box.
                                // Unless flag 0x20 is set, bit 0x10 is set while the player has a
                                // helper with 0x10 clear, and cleared otherwise.
                                if (Game.contains(Game.player.posX, Game.player.posY, this.bounds2)) {
                                    if ((this.flags & 0x20) == 0) {
                                        if (Game.player.helper != null && (Game.player.helper.flags & 0x10) == 0) {
                                            this.flags |= 0x10;
                                        } else {
                                            this.flags &= 0xFFFFFFEF;
                                        }
                                    }
                                    this.params[3] = 1;
                                } else if (this.params[3] == 1 && this.params[4] == 1) {
                                    this.markDone();
                                    this.overlay = null;
                                }
                                break;
                            case 3:
                                break;
                            case 4:
                                // Type 4 is removed once Game.isBehind reports its box behind the
                                // view.
                                if (Game.isBehind(this.bounds2, Game.viewRect)) {
                                    this.markDone();
                                }
                                break;
                            case 5:
                                // Type 5 drops its kind-6 follow target when the player is not in
                                // state 11; otherwise it looks up params[10] every step.
                                if (this.followTarget != null && this.followTarget.kind == 6 && Game.player.state != 11) {
                                    this.markDone();
                                    this.followTarget = null;
                                } else {
                                    if (this.params[10] != -1) {
                                        this.followTarget = Game.findActor(this.params[10]);
                                    }
                                }
                            default:
                                break;
                        }
                        break;
                    case 11:
                        this.updateBounds(3); // bounds2: its limit tests (intersects, insideBox) read it
                        this.updateAi();
                        break;
                    case 15:
                        this.updateLogic();
                        break;
                    case 19:
                        this.updateBounds(3); // bounds2: what breaks a block is tested against it
                        this.updateMechanism();
                        break;
                    case 25:
                        this.updateIndicator();
                        break;
                    // Chain blast: while params[4] (links left) is positive and the counter
                    // params[6] has reached 0, it may create the next kind-32 record, offset by
                    // params[2] and params[3], with one link fewer and the same delay. params[4]
                    // is then zeroed, so each blast tries this only once.
                    case 32:
                        if (this.params[4] > 0 && this.params[6] == 0) {
                            short[] spawn = new short[10];
                            spawn[1] = -1;
                            spawn[5] = 0;
                            spawn[2] = (short) ((this.posX >> 8) + this.params[2]);
                            spawn[3] = (short) ((this.posY >> 8) + this.params[3]);
                            if (Game.abs(spawn[2] - Game.player.posY << 8) > 400) {
                                // The next link copies offsets, delay and damage type into record
                                // slots 8, 9, 7 and 6, which initFromRecord reads back for kind
                                // 32.
                                Game.playSound(12);
                                spawn[4] = (short) this.params[1];
                                spawn[8] = (short) this.params[2];
                                spawn[9] = (short) this.params[3];
                                spawn[6] = (short) (this.params[4] - 1);
                                spawn[7] = (short) this.params[5];
                                create(32, spawn);
                            }
                            this.params[4] = 0;
                        }
                        // bounds3 is the blast box: touching the player's areaB deals 100 damage
                        // of type 1 and calls PlayerUnit.addRecover(5), on every step the overlap
                        // lasts.
                        this.updateBounds(0);
                        if (Game.intersects(this.bounds3, Game.player.areaB)) {
                            this.applyDamage(Game.player, 100, 1, 0, 0, 1);
                            PlayerUnit.addRecover(5);
                        }
                        // params[6] keeps falling below zero; the params[4] reset above is what
                        // stops a second spawn.
                        --this.params[6];
                        break;
                    case 100:
                        // Triggers do nothing while Game is in mode 8.
                        if (Game.getMode() != 8) {
                            this.updateTrigger();
                        }
                        break;
                    // Script trigger type 0. A finished shared script player is dropped first.
                    // When params[1] names a script and none is running, the trigger starts it,
                    // clears the alert, hides the preview and removes itself. If findIndex finds
                    // no script the trigger stays and tries again next step.
                    case 101:
                        if (Game.getMode() != 8) {
                            switch (this.params[0]) {
                                case 0:
                                    if (Game.scriptPlayer != null && !Game.scriptPlayer.isActive()) {
                                        Game.scriptPlayer = null;
                                    }
                                    if (this.params[1] > 0) {
                                        if (Game.scriptPlayer == null) {
                                            Game.scriptPlayer = new ScriptPlayer();
                                        }
                                        if (!Game.scriptPlayer.isActive()) {
                                            int index;
                                            if ((index = ScriptPlayer.findIndex(this.params[1])) >= 0) {
                                                Game.scriptPlayer.start(index);
                                                Game.scriptPlayer.run();
                                                Actor.aiPhase = 0;
                                                if (Game.preview != null) {
                                                    Game.preview.setVisible(false);
                                                }
                                                this.markDone();
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    new StringBuffer().append("Unknow Type for TaskTrigger ID : ").append(this.attackCooldown);
                                    break;
                            }
                        }
                        break;
                    // Kind 103 is a camera region; see updateHighlight.
                    case 103:
                        this.updateHighlight();
                        break;
                    case 104:
                        if (Game.getMode() != 8) {
                            this.updateBehavior();
                        }
                        break;
                    // Level exit: touching the player's bounds2 while the player is not in state
                    // 19 ends the level. markDone removes the trigger, so this happens once.
                    case 105:
                        if (Game.intersects(this.bounds2, Game.player.bounds2) && Game.player.state != 19) {
                            this.markDone();
                            Game.endLevel();
                            Game.endTimer = 0;
                        }
                        break;
                    // Camera stop: while its tall box is in view it becomes Game.cameraTrigger and
                    // resets the player's edge limits to the level bounds, then narrows one side.
                    // Types 0 and 2 act once the player is at or right of it, types 1 and 3 once
                    // the player is at or left of it; types 2 and 3 leave Game.scrollLimits alone.
                    case 106:
                        if (Game.intersects(this.bounds2, Game.viewRect)) {
                            Game.cameraTrigger = this;
                            PlayerUnit.edgeLimits[0] = 0;
                            PlayerUnit.edgeLimits[1] = 0;
                            PlayerUnit.edgeLimits[2] = Game.levelBounds[2];
                            PlayerUnit.edgeLimits[3] = Game.levelBounds[3];
                            if ((this.params[0] == 0 || this.params[0] == 2) && Game.player.posX >= this.posX) {
                                if (this.params[0] != 2) {
                                    Game.scrollLimits[0] = this.posX >> 8;
                                }
                                PlayerUnit.edgeLimits[0] = this.posX >> 8;
                                // The left edge is clamped into Game.levelBounds[7] to
                                // Game.levelBounds[8].
                                PlayerUnit.edgeLimits[0] = Game.clamp(PlayerUnit.edgeLimits[0], Game.levelBounds[7], Game.levelBounds[8]);
                            } else if ((this.params[0] == 1 || this.params[0] == 3) && Game.player.posX <= this.posX) {
                                if (this.params[0] != 3) {
                                    // Subtracting 400, the view width used throughout (setClip(0,
                                    // 0, 400, 240)), stops the scroll with this trigger at the
                                    // right edge of the view.
                                    Game.scrollLimits[2] = (this.posX >> 8) - 400;
                                }
                                PlayerUnit.edgeLimits[2] = this.posX >> 8;
                                // The right edge is clamped between Game.levelBounds[7] and
                                // Game.levelBounds[2].
                                PlayerUnit.edgeLimits[2] = Game.clamp(PlayerUnit.edgeLimits[2], Game.levelBounds[7], Game.levelBounds[2]);
                            }
                        }
                        break;
                    case 107:
                        this.updateRecoil();
                }
            }
        }
    }

    /**
     * Spawns a kind-3 object every 83 px leftwards from this object's x down to the view's left
     * edge, each of one of three types picked by Game.randomInt(0, 3), and sets each one's damage
     * to 0. Any roll other than 0 or 1 gives the third type.
     */
    private void spawnRow() {
        for (int x = this.posX; x >= Game.viewRect[0]; x -= 83 << 8) {
            Actor a;
            switch (Game.randomInt(0, 3)) {
                case 0:
                    a = Game.spawnActor(x, this.posY, 3, 1);
                    break;
                case 1:
                    a = Game.spawnActor(x, this.posY, 3, 5);
                    break;
                default:
                    a = Game.spawnActor(x, this.posY, 3, 6);
                    break;
            }
            a.damage = 0;
        }
    }

    /**
     * Step for kind 5. While the player rides it (player.follow == this) it only moves, and stops
     * when the player is in state 19. Otherwise a running script holds it until the script
     * finishes, bit 0x10 suspends it, and then its state runs and velocity is applied.
     */
    private void stepTask() {
        // The loop repeats only after state 0 has started a script, so that script gets its first
        // update in the same step.
        while (true) {
            if (Game.player.follow == this) {
                if (Game.player.state == 19) {
                    this.velY = 0;
                    this.velX = 0;
                }
                this.applyVelocity();
                return;
            } else {
                if (this.script != null) {
                    this.script.update();
                    if (!this.script.isFinished()) {
                        return;
                    }
                    this.script = null;
                }
                Actor self = this;
                // Tests bit 0x10 of flags; the subtraction clears the sign bit before the shift.
                if (((self.flags - (self.flags >> 31 << 31) >> 4) & 0x1) != 0) {
                    return;
                }
                switch (this.state) {
                    // State 0 chooses the first behaviour from params[5]. Value 2 starts the
                    // chaser (state 7) with counter params[2] = 100, speed params[10] = 11 px and
                    // acceleration params[11] = 213. Value 3 enters state 4 following actor
                    // params[6]. Otherwise animation 1 gives state 3 and anything else state 5.
                    case 0: {
                        int animState = this.anim.getAction();
                        this.state = 5;
                        if (this.params[5] == 2) {
                            this.params[2] = 100;
                            this.params[10] = 256 * 11;
                            this.params[11] = 213;
                            this.state = 7;
                        } else if (this.params[5] == 3) {
                            this.state = 4;
                            if (this.params[6] > 0) {
                                this.follow = Game.findActor(this.params[6]);
                            }
                        } else if (animState == 1) {
                            this.state = 3;
                        }
                        // A record script in params[13] replaces any old one and runs at once.
                        if (this.params[13] > 0) {
                            this.script = null;
                            this.script = new ScriptPlayer();
                            int scriptIndex = ScriptPlayer.findIndex(this.params[13]);
                            this.script.start(scriptIndex);
                            this.script.run();
                            continue;
                        }
                        break;
                    }
                    case 2:
                        // State 2 follows an explosion: it only loops animation 9.
                        this.setAnimation(9, -1);
                        break;
                    case 3:
                        // State 3 waits until checkHits reports a hit from a hazard, then plays
                        // animation 1 once in state 4.
                        if (this.anim.getAction() != 1 && this.tryAttackOthers()) {
                            this.state = 4;
                            this.setAnimation(1, 1);
                        }
                        break;
                    case 4:
                        // States 4 and 19 explode once the counter params[2] has run out.
                        // Otherwise, when the one-shot finishes, state 4 goes back to state 3
                        // looping animation 1.
                        if (this.params[2] <= 0) {
                            Game.explode(this.posX, this.posY, -1, false, false, false, 0);
                            this.state = 2;
                        } else if (this.anim.isFinished()) {
                            this.state = 3;
                            this.setAnimation(1, -1);
                            if (this.params[3] == 1) {
                                this.setAnimation(1, -1);
                                this.params[3] = 0;
                            }
                        }
                        break;
                    case 7:
                        // The chaser takes the Game.pursuer slot if it is free, loops animation 2
                        // and moves only horizontally.
                        if (Game.pursuer == null) {
                            Game.pursuer = this;
                        }
                        this.setAnimation(2, -1);
                        this.velY = 0;
                        // Still behind the view's left edge, it jumps to 33 px per step (22 * 384)
                        // and shows a bank-4 overlay while its box is out of view. Further in it
                        // accelerates by params[11] per step up to 10 px (2560); both later
                        // branches do the same.
                        if (this.bounds2[2] <= Game.viewRect[0]) {
                            this.params[11] = 213;
                            this.velX = 384 * 22;
                            if (this.overlay == null && !Game.intersects(this.bounds2, Game.viewRect)) {
                                this.overlay = new AnimPlayer(Game.animData[4], this.screenX, this.screenY);
                                this.overlay.play(64, -1);
                            }
                        } else if (this.bounds2[2] <= Game.viewRect[0] + 166 * 256) {
                            this.overlay = null;
                            this.params[10] += this.params[11];
                            if (this.params[10] >= 10 * 256) {
                                this.params[10] = 10 * 256;
                            }
                            this.velX = this.params[10];
                        } else {
                            this.overlay = null;
                            this.params[10] += this.params[11];
                            if (this.params[10] >= 10 * 256) {
                                this.params[10] = 10 * 256;
                            }
                            this.velX = this.params[10];
                        }
                        // A negative params[11] is reset to 213 once the speed is at most 8 px
                        // (2048).
                        if (this.params[11] < 0 && this.velX <= 256 * 8) {
                            this.params[11] = 213;
                        }
                        // It never lags more than 30 px behind the view's left edge; viewRect is
                        // in fixed point like posX.
                        if (this.posX <= Game.viewRect[0] - 30 * 256) {
                            this.posX = Game.viewRect[0] + 256 - 30 * 256;
                        }
                        this.updateBounds(1);
                        // areaB touching the player's bounds2 deals 99999 damage of type 5.
                        if (Game.intersects(this.areaB, Game.player.bounds2)) {
                            this.applyDamage(Game.player, 99999, 5, 0, 0, 1);
                        }
                        break;
                    case 19:
                        if (this.params[2] <= 0) {
                            Game.explode(this.posX, this.posY, -1, false, false, false, 0);
                            this.state = 2;
                        } else {
                            if (this.anim.getAction() != 5) {
                                this.setAnimation(5, -1);
                            }
                            this.updateBounds(2);
                            // Fires at the player from the attack point on roughly half of the
                            // steps, chosen by bit 0x10 of the millisecond clock. The aim is 33 px
                            // above the player's position, and an all-zero attack box means the
                            // current frame has no attack point.
                            if ((System.currentTimeMillis() & 0x10L) != 0L &&
                                    (this.attackBounds[1] != 0 || this.attackBounds[3] != 0 || this.attackBounds[0] != 0 || this.attackBounds[2] != 0)) {
                                Game.fireBullet(15, Game.angleTo(Game.player.posX - this.attackBounds[0], Game.player.posY - this.attackBounds[1] - 33 * 256), this.attackBounds[0], this.attackBounds[1], this.damage, this.attackBounds[0], this.attackBounds[1], 0);
                            }
                        }
                        break;
                    default:
                }
                // Every state except the ridden case reaches this, so velocity is applied once per
                // step.
                this.applyVelocity();
                return;
            }
        }
    }

    /**
     * Step for kind 4: only records whose Game.effectTypes entry is 3 act. Animation 0 deals 100
     * of type 2 to everything touching it and is removed when done; 1 and 2 deal 20 of type 1 on
     * each step; 4 explodes on touching the player's areaB.
     */
    private void updateCombat() {
        switch (Game.effectTypes[this.params[0]]) {
            case 3:
                switch (this.anim.getAction()) {
                    case 0:
                        this.attackNearby(100, 2, true);
                        if (this.anim.isFinished()) {
                            this.markDone();
                        }
                        break;
                    case 1:
                    case 2:
                        this.attackNearby(20, 1, true);
                        break;
                    case 4:
                        this.updateBounds(0);
                        // A box with left equal to right means this frame has no hit area.
                        if (this.bounds3[0] != this.bounds3[2] &&
                                Game.intersects(this.bounds3, Game.player.areaB)) {
                            Game.explode(this.posX, this.posY, -1, false, false, false, 0);
                            this.markDone();
                        }
                    default:
                }
                break;
            default:

        }
    }

    /**
     * Sets the sweep range params[3] to params[4] around the angle to the player: ±6 when pinned,
     * ±10 otherwise. State 3 of updateAi then steps params[3] up to params[4]; for an angle of 64
     * a free object sweeps from 54 to 74.
     */
    private void computeAim() {
        int angle = Game.angleTo(Game.player.posX - this.posX, Game.player.posY - this.posY);
        if (this.isPinned()) {
            this.params[3] = angle - 6;
            this.params[4] = angle + 6;
        } else {
            this.params[3] = angle - 10;
            this.params[4] = angle + 10;
        }
    }

    /**
     * Draws a bar 60 px wide and 6 high whatever width and height are passed. The fill is value *
     * 60 / max after capping value at max: 30 of 120 fills 15 px. max must be non-zero. With flash
     * set the fill colour changes on even frame counts.
     */
    static void drawBar(int value, int max, int x, int y, int width, int height, boolean flash) {
        if (value > max) {
            value = max;
        }
        Game.setColor(16777215);
        Game.fillRect(x, y, 60, 6);
        if (flash && Game.frameCount % 2 == 0) {
            Game.setColor(16751161);
        } else {
            Game.setColor(16711680);
        }
        Game.fillRect(x + 1, y, value * 60 / max, 6);
        Game.setColor(0);
        Game.drawRect(x, y + 1, 60, 6);
    }

    /**
     * Maps the current animation action to a one-shot counterpart: 2 and 3 give 12, 5 gives 22, 6
     * gives 15, 7 gives 13, 8 gives 14, 16 gives 17 and 18 gives 19. These results are exactly the
     * actions isAttackState treats as uninterruptible.
     */
    private void chooseAnimation() {
        int current;
        switch (current = this.getState()) {
            case 2:
            case 3:
                this.setAnimation(12, 1);
                break;
            case 5:
                this.setAnimation(22, 1);
                break;
            case 6:
                this.setAnimation(15, 1);
                break;
            case 7:
                this.setAnimation(13, 1);
                break;
            case 8:
                this.setAnimation(14, 1);
                break;
            case 16:
                this.setAnimation(17, 1);
                break;
            case 18:
                this.setAnimation(19, 1);
                break;
            default:
                break;
        }
    }

    /**
     * The uninterruptible actions that moveTo waits for and that make drawBar flash.
     */
    private static boolean isAttackState(int action) {
        switch (action) {
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 19:
            case 22:
                return true;
            default:
                return false;
        }
    }

    public final void moveTo(int animation, int p1) {
        int current = this.getState();
        // an attack animation is not interrupted until it has finished
        if (!this.anim.isFinished() && isAttackState(current)) {
            return;
        }

        // From action 0 the request is ignored and action 1 plays once instead.
        if (current == 0) {
            this.setAnimation(1, 1);
            return;
        }
        this.setAnimation(animation, p1);
    }

    /**
     * Tests bit 0x2 of params[24]; for kind 11 that slot holds record slot 15.
     */
    private boolean isLocked() {
        if ((this.params[24] & 0x2) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Writes the same flag to params[19] and params[20]; any value other than 1 clears both.
     */
    final void setSelected(int selected) {
        if (selected == 1) {
            this.params[20] = selected;
            this.params[19] = selected;

        } else {
            this.params[20] = 0;
            this.params[19] = 0;
        }
    }


    /* main step dispatcher */
    private void updateAi() {
        // while flag 0x10 is set, only states 16 and 17 run
        if ((flags & 0x10) != 0 && state != 16 && state != 17) return;
        // while the overlay is shown, only hit checks and states 5 to 7 run
        if (Game.overlay != null) {
            // During the overlay, objects whose animation type is 7 or 21 still fire at the player
            // from both the attack box and areaB.
            if (Game.player != null && Game.player.isActive() && (anim.getType() == 7 || anim.getType() == 21)) {
                int i = Game.angleTo(Game.player.posX - posX, Game.player.posY - posY);
                updateBounds(2);
                if (this.attackBounds[1] != 0 || this.attackBounds[3] != 0 || this.attackBounds[0] != 0 || this.attackBounds[2] != 0) {
                    Game.fireBullet(5, i, this.attackBounds[0], this.attackBounds[1], damage, this.attackBounds[0], this.attackBounds[1], 0);
                }
                updateBounds(1);
                if (this.areaB[1] != 0 || this.areaB[3] != 0 || this.areaB[0] != 0 || this.areaB[2] != 0) {
                    Game.fireBullet(5, i, this.areaB[0], this.areaB[1], damage, this.areaB[0], this.areaB[1], 0);
                }
            }
            if (state != 5 && state != 6 && state != 7) return;
        }
        // params[22] (P_TIMER) counts down to -1 and stops; params[21] counts down while hit
        // points remain in params[1].
        if (params[P_TIMER] >= 0) params[P_TIMER]--;
        if (params[1] > 0 && params[21] > 0) params[21]--;
        switch (state) {
            // State 0 picks a target, loops the base animation params[0] and sets flags 0x4 and
            // 0x8 (12).
            case 0:
                retarget(true);
                moveTo(params[0], -1);
                flags |= 12;
                break;
            case 1:
                // params[2] counts up to 100 while it is between 1 and 99; otherwise damage
                // becomes 10.
                if (params[2] > 0 && params[2] < 100) params[2]++; else damage = 10;
                if (params[14] > 0) params[14]--;
                // params[14] is a one-step pause between hit reactions. A hit at no hit points
                // starts the death (animation 9, state 5).
                if (params[14] <= 0 && tryAttackOthers()) {
                    if (params[1] <= 0) {
                        moveTo(9, -1);
                        state = 5;
                        break;
                    }
                    params[14] = 1;
                    chooseAnimation();
                }
                // Pinned objects (params[13] == 1) move their world position to the waypoint at
                // speed params[9]. Free objects move their screen position, so the waypoint is
                // compared with screenX and shifted to pixels.
                if (isPinned()) {
                    if (anim.isFinished() || anim.getType() != 3)
                        moveTo(3, -1);
                    if (stepTowards(equipped.x, equipped.y, params[9]))
                        retarget(false);
                } else {
                    if (anim.isFinished() || anim.getType() != 6)
                        moveTo(6, -1);
                    if (screenX > equipped.x)
                        setFlipped(true); else setFlipped(false);
                    if (stepTowardsTarget(equipped.x >> 8, equipped.y >> 8, params[9] >> 8))
                        retarget(false);
                }
                break;
            // State 2 approaches. A pinned object walks to the waypoint at 13 px (3328), choosing
            // animation 6 or 2 by the larger axis; on arrival, or with no waypoint, it aims and
            // enters state 4. A free object moves its screen position to the waypoint, or to
            // collisionGrid row params[10], at 13 px per step.
            case 2:
                if (isPinned()) {
                    if (equipped == null) {
                        if (anim.isFinished() || getState() != 3)
                            moveTo(3, -1);
                    } else {
                        int dx = posX - equipped.x;
                        int dy = posY - equipped.y;
                        if (Game.abs(dx) >= Game.abs(dy))
                            moveTo(6, -1);
                        else
                            moveTo(2, -1);
                        setFlipped(dx > 0);
                    }
                    if (equipped == null || stepTowards(equipped.x, equipped.y, 3328)) {
                        moveTo(2, -1);
                        computeAim();
                        params[5] = 30;
                        state = 4;
                    }
                } else {
                    if (anim.isFinished() || getState() != 6)
                        moveTo(6, -1);
                    if ((equipped == null && screenX > collisionGrid[params[10]][0])
                            || (equipped != null && screenX > equipped.x))
                        setFlipped(true); else setFlipped(false);
                    if ((equipped == null && stepTowardsTarget(collisionGrid[params[10]][0], collisionGrid[params[10]][1], 13))
                            || (equipped != null && stepTowardsTarget(
                            equipped.x >> 8, equipped.y >> 8, 13))) {
                        computeAim();
                        moveTo(2, 1);
                        params[5] = 30;
                        state = 4;
                    }
                }
                // Running out of hit points during the approach starts the death sequence.
                if (params[1] <= 0) {
                    moveTo(9, -1);
                    state = 5;
                    break;
                }
                if (tryAttackOthers()) {
                    if (params[1] <= 0) {
                        moveTo(9, -1);
                        state = 5;
                        break;
                    }
                    chooseAnimation();
                }
                break;
            // State 3 fires along angle params[3] from the attack box and areaB. Inside
            // Game.limits the angle advances by 2 when pinned or 10 otherwise until it reaches
            // params[4]. A step that fires nothing while inside the limits just waits.
            case 3:
                moveTo(7, 1);
                if (tryAttackOthers()) {
                    if (params[1] <= 0) {
                        setAnimation(9, -1);
                        state = 5;
                        break;
                    }
                    chooseAnimation();
                }
                updateBounds(2);
                int lastPos = 0;
                if (this.attackBounds[1] != 0 || this.attackBounds[3] != 0 || this.attackBounds[0] != 0 || this.attackBounds[2] != 0) {
                    Game.fireBullet(5, params[3], this.attackBounds[0], this.attackBounds[1], damage, this.attackBounds[0], this.attackBounds[1], 0);
                    lastPos = 1;
                }
                updateBounds(1);
                if (this.areaB[1] != 0 || this.areaB[3] != 0 || this.areaB[0] != 0 || this.areaB[2] != 0) {
                    Game.fireBullet(5, params[3], this.areaB[0], this.areaB[1], damage, this.areaB[0], this.areaB[1], 0);
                    lastPos = 1;
                }
                boolean flag = Game.intersects(bounds2, Game.limits);
                if (lastPos == 0 && flag) break;
                if (flag && params[3] < params[4])
                    if (isPinned()) params[3] += 2; else params[3] += 10;
                else if (isPinned()) {
                    if (params[8] > 0) {
                        retarget(false);
                    } else if (flag) {
                        computeAim();
                        state = 4;
                    } else {
                        if (posX < Game.player.posX)
                            velX = 6656;
                        else velX = -6656;
                        state = 13;
                    }
                } else {
                    retarget(false);
                    state = 2;
                }
                break;
            case 4:
                // State 4 replays animation 5 (after 4) or 3 when the current one ends, and always
                // hands back to firing state 3.
                if (anim.isFinished()) {
                    int getState;
                    if ((getState = getState()) == 4)
                        moveTo(5, -1);
                    else moveTo(3, -1);
                }
                state = 3;
                if (tryAttackOthers()) {
                    if (params[1] <= 0) {
                        setAnimation(9, -1);
                        state = 5;
                        break;
                    }
                    chooseAnimation();
                }
                break;
            case 5:
                // The death sweep runs from angle 192 down to 64. A pinned object explodes and
                // falls; a free one swings round the centre (screenX, 150) with radius |150 -
                // screenY|. Execution falls through into state 6 in the same step.
                params[3] = 192;
                params[4] = 64;
                if (isPinned()) {
                    Game.explode(posX, posY, -1, false, false, false, 0);
                } else {
                    params[11] = screenX;
                    params[12] = 150;
                    params[10] = Game.abs(150 - screenY);
                }
                state = 6;
                damage = 100;
            case 6:
                // A pinned object drops 10 px and moves 5 px left each step until its centre tile
                // reads 1, then rises back 10 px and plays animation 10 in state 7.
                if (isPinned()) {
                    posX -= 1280;
                    posY += 2560;
                    getCenterTile();
                    if (contacts[8] == 1) {
                        posY -= 2560;
                        damage = -6;
                        moveTo(10, 1);
                        state = 7;
                    }
                } else {
                    // The swing speeds up: 4 per step from 160 up, then 8, 12 and 16 below 96,
                    // while params[2] grows by 5, 10, 15 and 20. Nine steps of 4 take the angle
                    // from 192 to 156.
                    if (params[3] < 96) {
                        params[3] -= 16;
                        params[2] += 20;
                    } else if (params[3] < 128) {
                        params[3] -= 12;
                        params[2] += 15;
                    } else if (params[3] < 160) {
                        params[3] -= 8;
                        params[2] += 10;
                    } else {
                        params[3] -= 4;
                        params[2] += 5;
                    }
                    // The radius times cos or sin is shifted right 8 bits, the same scale stepTo
                    // uses for these products.
                    screenX = params[11] + (Game.cos(params[3]) * params[10] >> 8);
                    screenY = params[12] + (Game.sin(params[3]) * params[10] >> 8);
                    // Passing params[4] (64) ends the swing with sound 12, animation 10 and state
                    // 7.
                    if (params[3] < params[4]) {
                        Game.playSound(12);
                        moveTo(10, 1);
                        state = 7;
                        Game.stopSound();
                    }
                }
                break;
            case 7:
                // State 7 keeps hit points at 0. When animation 10 ends it plays 11 once, and when
                // 11 ends the object is removed, with the camera returned to the player in mode 3.
                params[1] = 0;
                if (anim.isFinished()) {
                    if (anim.getType() == 11) {
                        markDone();
                        if (Game.mode == 3) {
                            Game.focusOn(Game.player, 0);
                            Game.setMode(3);
                        }
                    } else setAnimation(11, 1);
                }
                break;
            case 17:
                // State 17 clears flag 0x10 and sets 0x8, then shares the run code of state 13
                // with velocity 0 and shot angle 64.
                flags &= ~16;
                flags |= 8;
            case 13:
                // A running object fires along 64 tilted 10 towards its travel: 74 moving right,
                // 54 moving left.
                int j = 64;
                if (state == 17) {
                    setFlipped(false);
                    velX = 0;
                } else {
                    setFlipped(velX < 0);
                    j = 64;
                    if (velX > 0)
                        j += 10;
                    else j -= 10;
                }
                moveTo(20, -1);
                updateBounds(2);
                if (this.attackBounds[1] != 0 || this.attackBounds[3] != 0 || this.attackBounds[0] != 0 || this.attackBounds[2] != 0) {
                    Game.fireBullet(5, j, this.attackBounds[0], this.attackBounds[1], damage, this.attackBounds[0], this.attackBounds[1], 0);
                }
                updateBounds(1);
                if (this.areaB[1] != 0 || this.areaB[3] != 0 || this.areaB[0] != 0 || this.areaB[2] != 0) {
                    Game.fireBullet(5, j, this.areaB[0], this.areaB[1], damage, this.areaB[0], this.areaB[1], 0);
                }
                if (state == 17) {
                    int i1;
                    // State 17 slides screenX to 50 in steps of 16 and snaps within 16: from 90 it
                    // goes to 74, then 58, then 50.
                    if (Game.abs(i1 = screenX - 50) < 16)
                        screenX = 50;
                    else if (i1 > 0)
                        screenX -= 16;
                    else screenX += 16;
                    applyOrigin();
                    break;
                }
                // At the Game.limits edge in the direction of travel, a locked object waits 5
                // steps in state 16, one with a waypoint chain (params[8]) retargets, and any
                // other reverses into state 14.
                posX += velX;
                if (velX > 0) {
                    if (posX >= Game.limits[2]) {
                        if (isLocked()) {
                            params[5] = 5;
                            state = 16;
                        } else if (params[8] > 0) {
                            velX = 0;
                            retarget(false);
                        } else {
                            velX = -velX;
                            state = 14;
                        }
                    }
                } else if (posX <= Game.limits[0])
                    if (isLocked()) {
                        params[5] = 5;
                        state = 16;
                    } else if (params[8] > 0) {
                        velX = 0;
                        retarget(false);
                    } else {
                        velX = -velX;
                        state = 14;
                    }
                break;
            case 14:
                // State 14 runs back until bounds2 lies wholly inside the limits, then stops and
                // aims (state 4).
                setFlipped(velX < 0);
                moveTo(20, -1);
                posX += velX;
                if (Game.insideBox(bounds2, Game.limits)) {
                    moveTo(2, -1);
                    velX = 0;
                    computeAim();
                    state = 4;
                }
                break;
            case 15:
                // State 15 leaves to the right at 26 px per step, marked pinned, and is removed
                // once past limits[2] with bounds2 clear of the limits.
                if (velX == 0)
                    velX = 6656;
                params[13] = 1;
                setFlipped(false);
                moveTo(6, -1);
                posX += velX;
                if (posX > Game.limits[2] && !Game.intersects(bounds2, Game.limits)) markDone();
                break;
            case 16:
                // State 16 first finishes walking to any waypoint. Then it waits params[5] steps
                // with 0x10 set, which stops updateAi from running other states, and afterwards
                // runs the opposite way in state 13. If 0x10 was set it re-enters at the limits
                // edge it is leaving from.
                if (equipped != null) {
                    if (stepTowards(equipped.x, equipped.y, 3328))
                        equipped = null;
                    break;
                }
                if (params[5] <= 0) {
                    if (velX <= 0)
                        velX = 6656;
                    else velX = -6656;
                    if ((flags & 0x10) != 0) {
                        flags &= ~16;
                        flags |= 8;
                        if (velX > 0)
                            posX = Game.limits[0];
                        else posX = Game.limits[2];
                    }
                    state = 13;
                } else {
                    params[5]--;
                    flags &= ~8;
                    flags |= 16;
                }
                break;
            case 18:
                // State 18 moves with the player's velocity and restarts its animation each time
                // it ends.
                if (anim.isFinished())
                    setAnimation(getState(), -1);
                velX = Game.player.velX;
                velY = Game.player.velY;
                applyVelocity();
                break;
        }
        // Free objects are driven by screenX and screenY, so their world position is rebuilt from
        // them at the end of every step; pinned objects and state 7 keep posX and posY.
        if (!isPinned() && state != 7)
            applyOrigin();
    }

    private boolean isPinned() {
        if (params[13] == 1) return true;
        else return false;
    }

    /**
     * Chooses the next waypoint. With a current one it follows its offsetX link. Without one, flag
     * true starts from waypoint params[8], while flag false picks a grid row different from the
     * current one and approaches it in state 2. A waypoint of type 5 is approached in state 2 with
     * animation 3; other types are walked in state 1.
     */
    private void retarget(boolean flag) {
        if (equipped != null) {
            equipped = findWaypointById(equipped.offsetX);
        } else {
            if (flag) {
                if (!isPinned()) {
                    // A free object also picks a random grid row; outside Game.limits its screen
                    // position restarts at (0, 0).
                    params[10] = Game.randomInt(0, collisionGrid.length);
                    if (!Game.intersects(bounds2, Game.limits)) {
                        screenX = 0;
                        screenY = 0;
                    }
                }
                equipped = findWaypointById(params[8]);
            } else {
                if (!isPinned()) {
                    // retarget until different from current
                    int n;
                    for (n = params[10]; n == params[10];)
                        params[10] = Game.randomInt(0, collisionGrid.length);
                }
                state = 2;
                return;
            }
        }
        if (equipped != null) {
            if (equipped.width == 5) {
                state = 2;
                moveTo(3, -1);
            } else {
                state = 1;
            }
        } else {
            // With no waypoint, a free object outside the limits is placed at screen (200, 60)
            // before approaching.
            if (!isPinned() && !Game.intersects(bounds2, Game.limits)) {
                screenX = 200;
                screenY = 60;
            }
            state = 2;
        }
    }

    /**
     * Bit 0x2 of params[31]; through hasShortSight it shortens detectTarget's sight from 200 px
     * (51200) to 160 px (40960).
     */
    private boolean isImmune() {
        if ((params[31] & 0x02) != 0) return true;
        return false;
    }

    /**
     * Bit 0x80 of params[31]; initFromRecord then starts the dash cooldown params[36] at 0 instead
     * of 100.
     */
    private boolean isStunned() {
        if ((params[31] & 0x80) != 0) return true;
        return false;
    }

    /**
     * True at half the starting hit points or below (params[32] holds the start value, so 10 of 20
     * qualifies), or when facing the player with a horizontal Game.distance of at most 80.
     */
    private boolean shouldRetreat() {
        if (params[9] <= params[32] >> 1) return true;
        if (isFacing(Game.player) && Game.distance(posX, 0, Game.player.posX, 0) <= 80) return true;
        return false;
    }

    /**
     * True only when i equals params[0] and that value is 45 or 48; initFromRecord then starts the
     * object with a play count of 1 instead of -1.
     */
    private boolean matchesAction(int i) {
        if (i != params[0]) return false;
        switch (params[0]) {
            case 45:
            case 48:
                return true;
        }
        return false;
    }

    private boolean isMovingAction() {
        switch (getState()) {
            case 64:
            case 5:
            case 68:
            case 6:
            case 17:
            case 38:
            case 39:
                return true;
        }
        return false;

    }

    /**
     * Bit 0x40 of params[2]: lets tryChaseTarget start a dash, and paint draws such objects at
     * speed 2.
     */
    private boolean isRunning() {
        if ((params[2] & 0x40) != 0) return true;
        return false;
    }

    /**
     * Bit 0x800 of params[2]: paint clips the sprite, and a thrown type-8 object lands early on
     * touching such an object.
     */
    private boolean isCharging() {
        if ((params[2] & 0x800) != 0) return true;
        return false;
    }

    /**
     * Bit 0x1000 of params[2]: the sniper flag, which also selects reload animation 38 and the
     * post-based states 27 and 28.
     */
    private boolean isBerserk() {
        if ((params[2] & 0x1000) != 0) return true;
        return false;
    }

    /**
     * Bit 0x4 of params[2]: shots use bullet type 10, knockback is skipped, and reloadShots gives
     * one shot.
     */
    private boolean isFrozen() {
        if ((params[2] & 0x4) != 0) return true;
        else return false;
    }

    /**
     * Starts a dash at the seen target (state 43) for a running object that is alive, inside the
     * limits, off cooldown (params[36] <= 0) and at least 60 from its target by Game.distance, and
     * only when saw is true. It saves animation and state so that state 43 can restore them, and
     * uses animation 68 on a cover tile, 67 elsewhere.
     */
    private boolean tryChaseTarget(boolean flag) {
        if (params[9] <= 0) return false;
        if (!Game.intersects(bounds2, Game.limits)) return false;
        if (!isRunning() || params[36] > 0 || !flag
                || parent == null
                || Game.distance(posX, posY, parent.posX, parent.posY) < 60)
            return false;
        restoreAnim = getState();
        savedState = state;
        faceTowards(parent.posX, parent.posY);
        if (onCoverTile())
            setAnimation(68, 1);
        else setAnimation(67, 1);
        state = 43;
        return true;
    }

    /**
     * Bit 0x200 of params[2]; canReturn uses it, and initFromRecord then keeps params[5] and
     * params[6] as sizes rather than positions.
     */
    final boolean isInvincible() {
        if ((params[2] & 0x200) != 0) return true;
        return false;
    }

    /**
     * Hit reaction played once: 18 in hard mode, 57 otherwise.
     */
    private void triggerAlert() {
        if (Game.hardMode)
            setAnimation(18, 1);
        else setAnimation(57, 1);
    }

    /**
     * Fires only while bounds3 overlaps Game.limits: frozen objects use bullet type 10, others
     * type 1, from point (k, l) along angle j.
     */
    private void spawnProjectile(int i, int j, int k, int l, int i1, int j1, int k1, boolean flag) {
        if (!Game.intersects(bounds3, Game.limits)) return;
        if (isFrozen()) {
            Game.fireBullet(10, j, k, l, i1, j1, k1, 0);
            return;
        } else {
            Game.fireBullet(1, j, k, l, i1, j1, k1, 0);
            return;
        }
    }

    /**
     * Out of shots (params[16] <= 0) and within 40 px (10240) of the limits sideways or below
     * them, the object plays its reload animation (38 for snipers, 37 otherwise) and enters state
     * 13, which reloads when the animation ends.
     */
    private boolean tryTriggerAttack() {
        if (params[16] <= 0 && Game.inRect(posX, posY, Game.limits[0] - 10240, Game.limits[1], Game.limits[2] + 10240, Game.limits[3] + 10240)) {
            if (isBerserk())
                setAnimation(38, 1);
            else setAnimation(37, 1);
            setState(13);
            return true;
        } else return false;
    }


    /**
     * Kind-1 step: look for a target, take hits from hazards, react to a sighting, tick timers,
     * run the state, then move by velocity. A followed object lends its velocity, and velocity is
     * cleared at the end so nothing carries into the next step.
     */
    private void updateAI() {
        boolean sawTarget = detectTarget(posX, posY);
        // States 9, 27, 35 and 41 cannot be hit, and nothing can hit an object without hit points.
        boolean canBeHit = params[9] > 0 && state != 9 && state != 35 && state != 27 && state != 41
                && (!isSniper() || state != 27);
        // A hit plays a random pain sound. Outside a script (state 10), or in one when params[2]
        // has bit 0x8, it raises the global alert, looks again for the target, faces it and enters
        // the hurt state 9, saving the previous state unless it was already hurt.
        if (canBeHit && checkHits()) {
            Game.playSound(Game.random(24, 26));
            // checkHits has already subtracted the damage, so this reads the hit points left after
            // the hit.
            boolean stillAlive = params[9] > 0 && state != 10;
            if (state != 10 || (params[2] & 8) != 0) {
                aiPhase = 2;
                if (!sawTarget) {
                    sawTarget = detectTarget(posX, posY);
                }
                if (parent != null) {
                    faceTowards(parent.posX, parent.posY);
                }
                if (stillAlive) {
                    onHurt();
                }
                if (state != 9) {
                    savedState = state;
                }
                setState(9);
            }
            // A surviving object gets a fresh magazine, even during a script.
            if (stillAlive) {
                reloadShots();
            }
        } else if (canEngage() && (sawTarget || aiPhase != 0)) {
            if (params[9] > 0 && parent != null && Game.distance(parent, this) > 160) {
                setAnimation(0, 1);
                faceTowards(parent.posX, parent.posY);
                moveTowards(parent.posX, parent.posY, 1280);
                return;
            }
            // engage only turns patrolling, idle and going back (6, 8, 38) into state 1.
            if (params[9] <= 0 || state != 53 && state != 7) {
                engage();
            }
        }
        // Timers tick after the reaction above and before the state machine runs.
        tickTimers();
        switch (state) {
            case 0:
                // First step: a record script (params[12]) runs in state 10. Otherwise the object
                // enters its initial state params[19] and is removed when that state is 0 or less,
                // when state 10 has no script, or when state 26 has no waypoint.
                if (params[12] > 0) {
                    script = new ScriptPlayer();
                    script.start(ScriptPlayer.findIndex(params[12]), this);
                    script.run();
                    setState(10);
                    break;
                }
                if (params[10] != -1) {
                    // params[10] names the first waypoint for patrols and running paths.
                    equipped = findWaypoint(params[10]);
                }
                setState(params[19]);
                if (params[19] <= 0) {
                    destroy();
                    new StringBuffer().append("Wrong InitState of Enemy:").append(attackCooldown);
                    return;
                }
                if (canReturn()) {
                    if (params[10] <= 0) {
                        new StringBuffer().append("Waring......The 'Enable Go Back Enemy' has no way!!!--")
                                .append(attackCooldown);
                    }
                    if (params[19] == 8) {
                        new StringBuffer().append("Waring......Set The 'Enable Go Back Enemy' state to 'PARTROL'--")
                                .append(attackCooldown);
                        params[19] = 6;
                    }
                }
                if (script == null && params[19] == 10) {
                    destroy();
                    new StringBuffer().append("Wrong cinematic of Enemy:").append(attackCooldown);
                    return;
                }
                if (equipped == null && params[19] == 26) {
                    destroy();
                    new StringBuffer().append("Wrong WayPoint of Enemy:").append(attackCooldown);
                    return;
                }
                // Entry animations 54 and 55 slide the object to its waypoint first (state 41),
                // which then hands over to state 8 via params[19]; without a waypoint the object
                // is removed.
                if (getAnimation() != 54 && getAnimation() != 55) {
                    if (usesCover() && params[19] == 8) {
                        params[19] = 6;
                    }
                    break;
                }
                if (equipped == null) {
                    destroy();
                    new StringBuffer().append("Wrong WayPoint of Enemy:").append(attackCooldown);
                    break;
                }
                params[19] = 8;
                setState(41);
                break;
            case 1:
                // State 1 is the open fight. A dash or reload may take over first, and nothing
                // else happens while the player is mounted.
                if (params[9] <= 0) {
                    die();
                    break;
                }
                if (!handleSpecial(sawTarget) && !Game.player.isMounted()) {
                    // A go-back object outside its area forgets its waypoint and walks back (state
                    // 38).
                    if (canReturn() && shouldReturn()) {
                        equipped = null;
                        setState(38);
                        break;
                    }
                    // At half hit points, or when the player faces it closely, it heads for cover.
                    if (wantsCover(this)) {
                        seekCover(sawTarget);
                    }
                    if (parent != null) {
                        faceTowards(parent.posX, parent.posY);
                    }
                    if (!isBusy()) {
                        if (parent == null) {
                            setAnimation(1, 1);
                            break;
                        }
                        // directionalAnim(8, angle) picks one of the aim variants 8 to 14 for the
                        // angle to the target.
                        setAnimation(directionalAnim(8, angleToTarget()), -1);
                        computeBox(2);
                        // An all-zero attack box means this frame has no firing point, so it holds
                        // fire this step.
                        if (attackBounds[1] == 0 && attackBounds[3] == 0 && attackBounds[0] == 0
                                && attackBounds[2] == 0) {
                            break;
                        }
                        // Boxes of ±15 px (3840) round both points overlap when they are within 30
                        // px on each axis; then the player takes a melee hit instead of a shot,
                        // and one shot is spent.
                        if (Game.intersects(posX - 3840, posY - 3840, posX + 3840, posY + 3840,
                                parent.posX - 3840, parent.posY - 3840, parent.posX + 3840, parent.posY + 3840)) {
                            Game.player.takeDamage(parent, damageFor(1), 0);
                            Game.onMeleeHit();
                            params[16]--;
                            break;
                        }
                        // Otherwise it shoots from the frame's attack point along the angle to the
                        // target, spending one of params[16].
                        shoot(1, Game.angleTo(parent.posX - posX, parent.posY - posY), attackBounds[0],
                                attackBounds[1], damage, posX, posY, false);
                        params[16]--;
                    }
                }
                break;
            case 3:
                // State 3 is in cover: losing sight of the target drops it to state 2 with idle
                // animation 0; otherwise it fires like state 1.
                if (!handleSpecial(sawTarget)) {
                    if (canReturn() && shouldReturn()) {
                        equipped = null;
                        setState(38);
                        break;
                    }
                    if (!sawTarget) {
                        setState(2);
                        setAnimation(0, -1);
                        break;
                    }
                    if (!isBusy()) {
                        faceTowards(parent.posX, parent.posY);
                        setAnimation(directionalAnim(8, angleToTarget()), -1);
                        computeBox(2);
                        if (attackBounds[1] == 0 && attackBounds[3] == 0 && attackBounds[0] == 0
                                && attackBounds[2] == 0) {
                            break;
                        }
                        shoot(1, Game.angleTo(parent.posX - posX, parent.posY - posY), attackBounds[0],
                                attackBounds[1], damage, posX, posY, false);
                        params[16]--;
                    }
                }
                break;
            case 6:
                // State 6 patrols the waypoint chain from params[10] at 3 px (768), waiting
                // params[20] steps at each point (the point's offsetY). A sighting, or the end of
                // the chain, makes it idle (state 8).
                if (!handleSpecial(sawTarget)) {
                    if (params[10] != -1 && !sawTarget) {
                        if (equipped == null) {
                            equipped = findWaypoint(params[10]);
                        }
                        if (params[20] > 0) {
                            setAnimation(1, -1);
                            params[20]--;
                            break;
                        }
                        if (equipped == null) {
                            setState(8);
                            break;
                        }
                        setAnimation(2, -1);
                        faceTowards(equipped.x, equipped.y);
                        if (moveTowards(equipped.x, equipped.y, 768)) {
                            params[20] = equipped.offsetY;
                            equipped = findWaypoint(equipped.offsetX);
                        }
                        break;
                    }
                    setState(8);
                }
                break;
            case 8:
                // State 8 is idle: a sighting starts the fight, and otherwise animation 1 is
                // replayed each time it ends.
                if (params[9] <= 0) {
                    die();
                    break;
                }
                if (sawTarget) {
                    setState(1);
                    break;
                }
                if (getAnimation() != 1) {
                    setAnimation(1, 1);
                    break;
                }
                if (anim.isDone()) {
                    setAnimation(getAnimation(), 1);
                }
                break;
            case 9:
                // State 9 waits for a one-shot hurt animation, then dies at no hit points or
                // returns to the saved state, or to the default state when none is saved.
                if (!anim.isDone() && params[9] > 0 && animId != -1) {
                    break;
                }
                if (params[9] <= 0) {
                    die();
                    break;
                }
                if (savedState >= 0) {
                    setState(savedState);
                    break;
                }
                resumeDefaultState();
                break;
            case 12:
                // State 12 is dying with hit points held at 0. When the animation ends it picks
                // the follow-up (40 gives 59, 46 gives 47, anything else 19, or 69 with
                // Game.altAnims) and moves to removal state 46.
                params[9] = 0;
                if (anim.isDone()) {
                    switch (getAnimation()) {
                        case 40:
                            setAnimation(59, 1);
                            break;
                        case 46:
                            setAnimation(47, -1);
                            break;
                        default:
                            if (!Game.altAnims) {
                                setAnimation(19, -1);
                                break;
                            }
                            setAnimation(69, -1);
                            break;
                    }
                    setState(46);
                    if (params[21] != -1) {
                        // The drop object named by params[21] is placed one unit below this one
                        // and activated with 0x10 cleared. findActor's result is used unchecked,
                        // so any value other than -1 must name an existing object.
                        Actor drop = Game.findActor(params[21]);
                        drop.posX = posX;
                        drop.posY = posY + 1;
                        drop.activate();
                        drop.flags &= ~0x10;
                    }
                    break;
                }
                // A looping death animation (animId -1) never reports done, so it skips straight
                // to state 46.
                if (animId == -1) {
                    setState(46);
                    if (params[21] != -1) {
                        Actor drop = Game.findActor(params[21]);
                        drop.posX = posX;
                        drop.posY = posY + 1;
                        drop.activate();
                        drop.flags &= ~0x10;
                    }
                }
                break;
            case 13:
                // State 13 is the reload. A go-back object with a waypoint that is outside its
                // area reloads at once and patrols; otherwise the reload animation plays, and when
                // it ends the magazine refills and the default state resumes.
                if (params[9] <= 0) {
                    die();
                    break;
                }
                if (equipped != null && canReturn() && shouldReturn()) {
                    reloadShots();
                    setState(6);
                    break;
                }
                if (getAnimation() != 37 && getAnimation() != 38) {
                    if (prefersAltIdle()) {
                        setAnimation(38, 1);
                    } else {
                        setAnimation(37, 1);
                    }
                }
                if (anim.isDone()) {
                    reloadShots();
                    resumeDefaultState();
                }
                break;
            case 17:
                // State 17 loops animation 5 for params[17] steps, then resets the count to 40 and
                // goes to cover state 3.
                if (params[9] <= 0) {
                    die();
                    break;
                }
                if (!handleSpecial(sawTarget)) {
                    if (canReturn() && shouldReturn()) {
                        equipped = null;
                        setState(38);
                        break;
                    }
                    setAnimation(5, -1);
                    params[17]--;
                    if (params[17] <= 0) {
                        params[17] = 40;
                        setState(3);
                    }
                }
                break;
            case 18:
                // States 18 to 20 chain: animation 1 once, then facing the target and animation 15
                // once, then state 2. State 19 uses parent without a check, so a target must be
                // set.
                setAnimation(1, 1);
                setState(19);
                break;
            case 19:
                if (anim.isDone()) {
                    faceTowards(parent.posX, parent.posY);
                    setAnimation(15, 1);
                    setState(20);
                }
                break;
            case 20:
                if (anim.isDone()) {
                    setState(2);
                }
                break;
            case 21:
                // State 21 sticks to the player's position with damage one above the player's,
                // plays 40 (70 with altAnims) once, and goes to dying state 12 at 0 hit points.
                if (posX < Game.player.posX) {
                    setFacing(true);
                } else {
                    setFacing(false);
                }
                posX = Game.player.posX;
                posY = Game.player.posY;
                damage = Game.player.damage + 1;
                // Sound 16 plays when the player's action 18 is on frame 5.
                if (Game.player.anim.getAction() == 18 && Game.player.anim.getFrame() == 5) {
                    Game.playSound(16);
                }
                if (Game.altAnims) {
                    setAnimation(70, 1);
                } else {
                    setAnimation(40, 1);
                }
                setState(12);
                Game.playSound(Game.random(24, 26));
                params[9] = 0;
                break;
            case 26:
                // State 26 runs the path at 5 px per step. Reaching a point stores its wait
                // (offsetY); a point of type 6 starts a firing stop (state 28, 6 steps), and any
                // other type a wait (state 27). The object is removed when the chain has no next
                // point.
                setAnimation(6, 1);
                if (equipped == null) {
                    if (params[10] == -1) {
                        break;
                    }
                    equipped = findWaypoint(params[10]);
                }
                faceTowards(equipped.x, equipped.y);
                if (runTowards(equipped.x, equipped.y, 1280)) {
                    params[20] = equipped.offsetY;
                    velX = 0;
                    velY = 0;
                    if (equipped.width == 6) {
                        params[30] = 6;
                        params[17] = 6;
                        setState(28);
                    } else {
                        setState(27);
                    }
                    equipped = findWaypoint(equipped.offsetX);
                    if (equipped == null) {
                        destroy();
                        new StringBuffer().append("Wrong Enemy way point:").append(attackCooldown);
                    }
                }
                break;
            case 27:
                // In state 27 a sniper aims (animation 64) for params[17] steps and then fires for
                // 15 steps in state 28; a path runner waits params[20] steps at the point and runs
                // on.
                if (!handleSpecial(sawTarget)) {
                    if (isSniper()) {
                        setAnimation(64, 1);
                        if (params[17] > 0) {
                            params[17]--;
                            break;
                        }
                        params[17] = 15;
                        setAnimation(5, -1);
                        setState(28);
                        break;
                    }
                    setAnimation(5, -1);
                    if (params[20] > 0) {
                        params[20]--;
                        break;
                    }
                    setState(26);
                }
                break;
            case 28:
                // State 28 fires for params[30] steps: it aims at the target and shoots while
                // shots remain and the frame has an attack point, and with no target it raises the
                // alert and looks again.
                if (!handleSpecial(sawTarget)) {
                    if (params[30] > 0) {
                        params[30]--;
                        setAnimation(directionalAnim(8, angleToTarget()), -1);
                        if (parent == null) {
                            aiPhase = 2;
                            detectTarget(posX, posY);
                        } else {
                            faceTowards(parent.posX, parent.posY);
                            if (isBusy()) {
                                break;
                            }
                            if (params[16] > 0) {
                                computeBox(2);
                                if (attackBounds[1] != 0 || attackBounds[3] != 0 || attackBounds[0] != 0
                                        || attackBounds[2] != 0) {
                                    shoot(1, Game.angleTo(parent.posX - posX, parent.posY - posY),
                                            attackBounds[0], attackBounds[1], damage, posX, posY, false);
                                    params[16]--;
                                }
                            }
                        }
                    } else {
                        // Afterwards a sniper returns to aiming with 10 firing steps set for next
                        // time. A runner aims for params[17] more steps, then resets both counts
                        // to 6 and reloads.
                        if (isSniper()) {
                            params[30] = 10;
                            setState(27);
                            break;
                        }
                        if (params[17] > 0) {
                            params[17]--;
                            setAnimation(directionalAnim(26, angleToTarget()), -1);
                        } else {
                            params[30] = 6;
                            params[17] = 6;
                            reloadShots();
                        }
                    }
                    // A runner also counts down its wait at the point and then runs on (state 26).
                    if (!isSniper()) {
                        if (params[20] > 0) {
                            params[20]--;
                            break;
                        }
                        setState(26);
                    }
                }
                break;
            case 31:
            case 50:
                // States 31 and 50 are a knockdown. If the action is neither 41 nor 48 it has been
                // interrupted, and the object resumes its saved or default state.
                if (anim.getAction() != 41 && anim.getAction() != 48) {
                    if (savedState >= 0) {
                        setState(savedState);
                        break;
                    }
                    resumeDefaultState();
                    break;
                }
                // When 41 ends it plays 48 and shifts 40 px (10240), right if it is right of the
                // player and mirrored, otherwise left; when 48 ends it plays 49. Either way it
                // loses its hit points, enters state 46 and releases its drop.
                if (anim.isDone()) {
                    params[9] = 0;
                    if (anim.getAction() == 41) {
                        setAnimation(48, 1);
                        if (posX > Game.player.posX && (flags & 1) != 0) {
                            setFacing(true);
                            posX += 10240;
                        } else {
                            setFacing(false);
                            posX -= 10240;
                        }
                    } else if (anim.getAction() == 48) {
                        setAnimation(49, 1);
                    }
                    setState(46);
                    if (params[21] != -1) {
                        Actor drop = Game.findActor(params[21]);
                        drop.posX = posX;
                        drop.posY = posY + 1;
                        drop.activate();
                        drop.flags &= ~0x10;
                    }
                }
                break;
            case 41:
                {
                    // Slides straight towards the waypoint, one step per tick on each axis
                    int dx = equipped.x - posX;
                    int dy = equipped.y - posY;
                    int distX = Game.abs(dx);
                    int distY = Game.abs(dy);
                    // The slide moves 8 px (2048) per step, or 15 px (3840) for entry animation
                    // 55.
                    int step = 2048;
                    if (getAnimation() == 55) {
                        step = 3840;
                    }
                    // Within one step on both axes it snaps onto the point, caps params[11] at
                    // 100, plays idle, raises the alert and enters params[19].
                    if (distX <= step && distY < step) {
                        posX = equipped.x;
                        posY = equipped.y;
                        if (params[11] >= 100) {
                            params[11] = 100;
                        }
                        setAnimation(1, 1);
                        aiPhase = 2;
                        setState(params[19]);
                        break;
                    }
                    // params[11] eases towards 100 by the remaining share of steps: with 160 and 3
                    // steps left it drops by 20.
                    int larger = distX > distY ? distX : distY;
                    int steps = larger / step;
                    if (steps <= 0) {
                        steps = 1;
                    }
                    if (params[11] > 100) {
                        params[11] += (100 - params[11]) / steps;
                    }
                    if (distX <= step) {
                        posX = equipped.x;
                    } else if (dx < 0) {
                        posX -= step;
                    } else {
                        posX += step;
                    }
                    if (distY <= step) {
                        posY = equipped.y;
                        break;
                    }
                    if (dy < 0) {
                        posY -= step;
                        break;
                    }
                    posY += step;
                    break;
                }
            case 43:
                // State 43 is the dash. On a frame with an attack box (left differs from right)
                // and the cooldown params[36] run out, it restarts the cooldown at 100, plays
                // sound 19 and throws object 7 at the target. When the animation ends it restores
                // the saved animation and state.
                computeBox(2);
                if (attackBounds[0] != attackBounds[2] && params[36] <= 0) {
                    params[36] = 100;
                    Game.playSound(19);
                    spawnEffect(7, parent.posX, parent.posY);
                }
                if (anim.isDone()) {
                    setAnimation(restoreAnim, 1);
                    if (savedState >= 0) {
                        setState(savedState);
                    }
                }
                break;
            case 45:
                // State 45 waits for the fall animation, switches to its loop (46 to 47, 61 to
                // 62), drops the hit points to 0 and enters dying state 12.
                if (anim.isDone()) {
                    switch (getAnimation()) {
                        case 46:
                            setAnimation(47, -1);
                            break;
                        case 61:
                            setAnimation(62, -1);
                            break;
                        default:
                            break;
                    }
                    params[9] = 0;
                    setState(12);
                }
                break;
            case 46:
                // State 46 waits for a one-shot to finish, drops pickup type params[43] - 1 (0
                // means no drop) and removes the object.
                damage = 0;
                if (animId != -1 && !anim.isDone()) {
                    break;
                }
                if (params[43] != 0) {
                    spawnDrop(params[43] - 1, posX, posY, 20);
                    params[43] = 0;
                }
                destroy();
                break;
            case 48:
                // State 48 hands over to finishRecovery once its animation ends.
                if (anim.isDone()) {
                    finishRecovery();
                }
                break;
            default:
                break;
        }
        // A followed object lends its velocity for this step.
        if (follow != null) {
            velX = follow.velX;
            velY = follow.velY;
        }
        updatePosition();
        velX = 0;
        velY = 0;
    }

    /**
     * Bit 0x20 of params[2]: handleDefeat sends such objects straight to die().
     */
    private boolean isFragile() {
        if ((params[2] & 0x20) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Acts only in states 47 and 48. It replays restoreAnim (or animation 1 when unset) and
     * returns to savedState unless that is unset or 47, otherwise to the default state.
     */
    private void finishRecovery() {
        if (state != 48 && state != 47) {
            return;
        }
        if (restoreAnim > 0) {
            setAnimation(restoreAnim, 1);
        } else {
            setAnimation(1, 1);
        }
        if (savedState > 0 && savedState != 47) {
            setState(savedState);
            return;
        }
        resumeDefaultState();
    }

    private void resumeDefaultState() {
        // A sniper first: it aims again from its post (27).
        if (isSniper()) {
            setState(27);
            return;
        }
        if (isInCover()) {
            setState(3);
            return;
        }
        if (canReturn()) {
            setState(6);
            return;
        }
        setState(1);
    }

    /**
     * Called with how the object was defeated. Kind 0 plays sound 32 and counts a kill; kinds 0
     * and 1 zero the hit points and send fragile objects to die(); kind 2 leaves 5 hit points;
     * kinds 0 to 2 play the fall (61 or 46) and enter state 45. Kind 3 enters dying state 12
     * directly.
     */
    final void handleDefeat(int kind) {
        if (kind == 0) {
            Game.playSound(32);
        } else {
            Game.playSound(Game.random(24, 26));
        }
        switch (kind) {
            case 0:
                params[9] = 0;
                Game.stats[1]++;
                Game.player.params[19]++;
                if (isFragile()) {
                    die();
                    return;
                }
                if (Game.altAnims) {
                    setAnimation(61, 1);
                    break;
                }
                setAnimation(46, 1);
                break;
            case 1:
                params[9] = 0;
                if (isFragile()) {
                    die();
                    return;
                }
                if (Game.altAnims) {
                    setAnimation(61, 1);
                    break;
                }
                setAnimation(46, 1);
                break;
            case 2:
                params[9] = 5;
                if (Game.altAnims) {
                    setAnimation(61, 1);
                    break;
                }
                setAnimation(46, 1);
                break;
            case 3:
                params[9] = 0;
                setState(12);
                if (isFragile()) {
                    die();
                    return;
                }
                if (Game.altAnims) {
                    setAnimation(61, 1);
                    return;
                }
                setAnimation(46, 1);
                return;
            default:
                break;
        }
        setState(45);
    }

    /**
     * Zeroes the hit points, stops following and enters dying state 12. With Game.random(0, 100)
     * at most 15, or PlayerUnit.simpleDeath, it plays the plain death (46 or 61) without counting.
     * Otherwise it plays 57 or 18, counts a kill with sound 32, and sets Game.bonusTimer while
     * alwaysChase is on; alwaysChase also forces this second branch.
     */
    private void die() {
        params[9] = 0;
        follow = null;
        int roll = Game.random(0, 100);
        if (!alwaysChase && (roll <= 15 || PlayerUnit.simpleDeath)) {
            if (Game.altAnims) {
                setAnimation(61, 1);
            } else {
                setAnimation(46, 1);
            }
        } else {
            if (alwaysChase) {
                Game.bonusTimer = 15;
            }
            if (Game.altAnims) {
                setAnimation(18, 1);
            } else {
                setAnimation(57, 1);
            }
            Game.stats[1]++;
            Game.player.params[19]++;
            Game.playSound(32);
        }
        setState(12);
        followTarget = null;
    }

    /**
     * params[29] and params[20] get new random values.
     */
    public final void randomizeTimers() {
        params[29] = Game.random(0, 10);
        params[20] = Game.random(2, 5);
    }

    /**
     * Bit 0x2 of params[2]: the object looks for cover waypoints, and reloadShots gives it 8
     * shots.
     */
    private boolean usesCover() {
        if ((params[2] & 2) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Without a sighting (z false) a cover user walks towards its target. Otherwise a cover user
     * takes the nearest free, visible cover waypoint (type 0) within reach. When there is none, or
     * the object does not use cover, it fights in the open (state 1).
     */
    private void seekCover(boolean z) {
        boolean coverUser = usesCover();
        if (!z && coverUser) {
            if (parent != null) {
                moveTowards(parent.posX, parent.posY, 1280);
                return;
            }
        } else {
            if (coverUser) {
                this.equipped = nearestWaypoint(0, false);
            } else {
                this.equipped = null;
            }
            if (this.equipped == null) {
                setAnimation(directionalAnim(8, angleToTarget()), -1);
                setState(1);
                return;
            }
            // Reserve the cover point for this actor
            this.equipped.mark = this.attackCooldown;
            // On arrival it aims and enters cover: state 3 with params[22] = 1, which isInCover
            // reads.
            if (moveTowards(this.equipped.x, this.equipped.y, 1280)) {
                setAnimation(directionalAnim(8, angleToTarget()), 1);
                setState(3);
                params[22] = 1;
            }
        }
    }

    /**
     * params[24] and params[25] hold the threat that applyDamage adds for the player's and the
     * partner's hits, and decay by one per step down to 0. params[36] (dash cooldown) and
     * params[37] keep going below zero.
     */
    private void tickTimers() {
        params[24]--;
        if (params[24] <= 0) {
            params[24] = 0;
        }
        params[25]--;
        if (params[25] <= 0) {
            params[25] = 0;
        }
        params[36]--;
        params[37]--;
    }

    /**
     * Set on reaching a cover point in seekCover; resumeDefaultState then returns to cover state
     * 3.
     */
    private boolean isInCover() {
        if (params[22] == 1) {
            return true;
        }
        return false;
    }

    /**
     * Sound 28 plays on every request for state 23, even when the object is already in it.
     */
    private void setState(int state) {
        if (state == 23) {
            Game.playSound(28);
        }
        if (this.state == state) {
            return;
        }
        this.state = state;
    }

    /**
     * Magazine size by flags: 0x4 gives one shot, else 0x2 gives eight, else params[42] from the
     * record when it is not -1, else 3.
     */
    private void reloadShots() {
        if ((params[2] & 4) == 4) {
            params[16] = 1;
            return;
        }
        if ((params[2] & 2) == 2) {
            params[16] = 8;
            return;
        }
        if (params[42] != -1) {
            params[16] = params[42];
            return;
        }
        params[16] = 3;
    }

    /**
     * Aims at the seen target, else at the mount while the player is mounted, else at the player.
     */
    private int angleToTarget() {
        int dx;
        int dy;
        if (parent != null) {
            dx = parent.posX - posX;
            dy = parent.posY - posY;
        } else if (Game.player.isMounted()) {
            dx = Game.mount.posX - posX;
            dy = Game.mount.posY - posY;
        } else {
            dx = Game.player.posX - posX;
            dy = Game.player.posY - posY;
        }
        return Game.angleTo(dx, dy);
    }

    // Picks one of the directional variants of an animation for an angle in 0..255
    private int directionalAnim(int base, int angle) {
        // Angle bands of about 21 go outwards from 181-202 (base): 160-181 or 202-224 give base +
        // 1, 138-160 or 224-245 base + 2, and so on, so 170 gives base + 1 and 100 gives base + 4.
        // Angles from 117 to 138 and from 245 up give base + 3.
        if (angle >= 181 && angle <= 202) {
            return base;
        }
        if (angle >= 202 && angle <= 224 || angle >= 160 && angle <= 181) {
            return base + 1;
        }
        if (angle >= 224 && angle <= 245 || angle >= 138 && angle <= 160) {
            return base + 2;
        }
        if (angle < 245 && (angle < 117 || angle > 138)) {
            if (angle <= 10) {
                return base + 3;
            }
            if (angle >= 10 && angle <= 32 || angle >= 96 && angle <= 117) {
                return base + 4;
            }
            if (angle >= 32 && angle <= 53 || angle >= 74 && angle <= 96) {
                return base + 5;
            }
            if (angle >= 53 && angle <= 74) {
                return base + 6;
            }
            if (angle >= 64 && angle <= 192) {
                setFacing(true);
            } else {
                setFacing(false);
            }
            return 0;
        }
        return base + 3;
    }

    /**
     * Tests this object's bounds3 against the live hazards: not in state 2 and not of type 1, 5,
     * 8, 9, 10, 12 or 15. The first overlap counts as a hit. Unless its type is 7, it applies
     * damageFor(type) with the hazard's knockback params[3], params[4] and retires the hazard
     * (state 2). A kind-1 object in state 31 cannot be hit.
     */
    private boolean checkHits() {
        if (kind == 1 && state == 31) {
            return false;
        }
        computeBox(0);
        for (int i = 0; i < Game.hazardCount; i++) {
            Actor other = Game.hazards[i];
            if (other != null && other.state != 2 && other.params[0] != 1 && other.params[0] != 15
                    && other.params[0] != 8 && other.params[0] != 9 && other.params[0] != 10
                    && other.params[0] != 12 && other.params[0] != 5 && Game.intersects(other, bounds3)) {
                if (other.params[0] != 7) {
                    applyHit(this, damageFor(other.params[0]), 1, other.params[3], other.params[4], other.params[0]);
                    other.state = 2;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Waypoint ids live in Point.height. Negative ids return null, and the scan stops at the first
     * empty slot.
     */
    public static Point findWaypoint(int id) {
        if (id < 0) {
            return null;
        }
        for (int i = 0; i < boxes.length && boxes[i] != null; i++) {
            if (boxes[i].height == id) {
                return boxes[i];
            }
        }
        return null;
    }

    /**
     * Among waypoints of the given type that are free (mark -1) or reserved with this object's id,
     * and visible to detectTarget unless anyDistance, returns the closest. Without anyDistance it
     * must be within 15360 in distance() units, which is 60 by Game.distance. Each visibility test
     * runs detectTarget, which also rewrites parent and may raise aiPhase.
     */
    public Point nearestWaypoint(int type, boolean anyDistance) {
        int bestIndex = -1;
        int bestDistance = -1;
        Point here = new Point(posX, posY);
        for (int i = 0; i < boxes.length && boxes[i] != null; i++) {
            if (boxes[i].width == type && (boxes[i].mark == -1 || boxes[i].mark == attackCooldown)
                    && (anyDistance || detectTarget(boxes[i].x, boxes[i].y))) {
                int dist = distance(boxes[i], here);
                // The first candidate sets the best distance; after that only a strictly closer
                // point replaces it, so ties keep the earlier table entry.
                if (bestDistance == -1) {
                    bestDistance = dist;
                    bestIndex = i;
                }
                if (bestDistance > dist) {
                    bestDistance = dist;
                    bestIndex = i;
                }
            }
        }
        if (bestIndex != -1 && (anyDistance || bestDistance <= 15360)) {
            return boxes[bestIndex];
        }
        return null;
    }


  /**
   * 向目标点寻路行走一步，到达时返回true
   */
  public final boolean walkTo(int targetX, int targetY, int speed)
  {
    // 使用两点之间的距离判定
    if (Game.distance(posX, posY, targetX, targetY) <= speed >> 8)
    {
      // Arrival is at a Game.distance within speed >> 8, so a speed of 1280 arrives within 5.
      clearPath();
      return true;
    }

    // 寻路，并向终点走一步
    if (currentWay == null)
      findPath(posX, posY, targetX, targetY);
    // A path is planned only when none is stored; moveTowards drops a stored path whose end is
    // more than 40 from the new goal.
    if (advancePath(speed))
    {
      clearPath();
      return true;
    }

    return false;
  }

  /**
   * 朝向某个点
   * @param n2
   * @param o2
   */
  public final void faceTowards(int n2, int o2)
  {
    // The same point leaves the facing unchanged.
    if(this.posX == n2 && this.posY == o2)
    {
      return;
    }

    // A target to the right clears the mirror flag and one to the left sets it; the same point
    // leaves it unchanged.
    if(this.posX - n2 < 0)
    {
      setFlipped(false);
      return;
    }
    setFlipped(true);
  }

  /**
   * 判断单位是否位于属性指定的区域内
   */
  private boolean containsInArea(Actor other)
  {
    // attributes[5] and [6] give the corner, and [7] and [8] half the width and height, so the
    // area is twice those sizes across.
    return Game.inRect(other.posX, other.posY, attributes[5], attributes[6],
        attributes[5] + (attributes[7] << 1), attributes[6] + (attributes[8] << 1));
  }

  /**
   * 判断能否发现玩家或同伴，并记录发现的目标
   */
  public boolean detectTarget(int x, int y)
  {
    // Only a living object (attributes[9] > 0) outside state 54 looks. The player counts when not
    // hidden and Game.playerVisible is set, when inside a 200-px box (160 with short sight) on the
    // facing side, when on a fitting cell unless at altitude 12800, and when isPathBlocked finds a
    // clear tile line.
    if (attributes[9] > 0 && state != 54)
    {
      boolean playerSpotted;
      // Bit 0x4 of attributes[31] makes the object ignore the player altogether.
      if ((attributes[31] & 4) == 0)
      {
        boolean playerInView;
        if (!Game.player.hidden && Game.playerVisible)
        {
          int range = 51200;
          if (hasShortSight())
            range = 40960;
          if (isFacingLeft())
          {
            if (Game.inRect(Game.player.posX, Game.player.posY, x - range, y - range, x, y + range))
            {
              // Away from altitude 12800 the player's cell type (cellInfo[8]) must fit: 7 facing
              // left or 6 facing right is seen at any height, 5 when the player is level or higher
              // (smaller y) and 4 when lower.
              if (Game.player.altitude != 12800)
              {
                if (Game.player.cellInfo[8] == 7)
                  playerInView = true;
                else if (posY - Game.player.posY >= 0)
                  playerInView = Game.player.cellInfo[8] == 5;
                else
                  playerInView = Game.player.cellInfo[8] == 4;
              }
              else
                playerInView = true;
            }
            else
              playerInView = false;
          }
          else if (Game.inRect(Game.player.posX, Game.player.posY, x, y - range, x + range, y + range))
          {
            if (Game.player.altitude != 12800)
            {
              if (Game.player.cellInfo[8] == 6)
                playerInView = true;
              else if (posY - Game.player.posY >= 0)
                playerInView = Game.player.cellInfo[8] == 5;
              else
                playerInView = Game.player.cellInfo[8] == 4;
            }
            else
              playerInView = true;
          }
          else
            playerInView = false;
        }
        else
          playerInView = false;
        playerSpotted = playerInView && !isPathBlocked(x, y, Game.player.posX, Game.player.posY, 0);
      }
      else
        playerSpotted = false;

      boolean partnerInView;
      if (Game.partner != null)
      {
        // A partner without cellInfo gets a fresh array and is not seen this step.
        if (Game.partner.cellInfo == null)
        {
          Game.partner.cellInfo = new int[13];
          partnerInView = false;
        }
        else if (Game.partner.attributes[13] != 1 && (Game.partnerVisible || Game.player.isTeamMode()))
        {
          int range = 51200;
          if (hasShortSight())
            range = 40960;
          int halfRange = range >> 1;
          if (isFacingLeft())
          {
            if (Game.inRect(Game.partner.posX, Game.partner.posY, x - range, y - halfRange, x, y + halfRange))
            {
              // A partner in a facing state needs a fitting cell, as the player does; in other
              // states it is seen anywhere in the box.
              if (StateTable.isFacingState(Game.partner.getState()))
              {
                if (Game.partner.cellInfo[8] == 7)
                  partnerInView = true;
                else if (posY - Game.partner.posY >= 0)
                  partnerInView = Game.partner.cellInfo[8] == 5;
                else
                  partnerInView = Game.partner.cellInfo[8] == 4;
              }
              else
                partnerInView = true;
            }
            else
              partnerInView = false;
          }
          else if (Game.inRect(Game.partner.posX, Game.partner.posY, x, y - halfRange, x + range, y + halfRange))
          {
            if (StateTable.isFacingState(Game.partner.getState()))
            {
              if (Game.partner.cellInfo[8] == 6)
                partnerInView = true;
              else if (posY - Game.partner.posY >= 0)
                partnerInView = Game.partner.cellInfo[8] == 5;
              else
                partnerInView = Game.partner.cellInfo[8] == 4;
            }
            else
              partnerInView = true;
          }
          else
            partnerInView = false;
        }
        else
          partnerInView = false;
      }
      else
        partnerInView = false;
      // Game.partner may be null here; partnerInView is then false, so the && stops before
      // isPathBlocked reads the partner's position.
      boolean partnerSpotted = partnerInView && !isPathBlocked(x, y, Game.partner.posX, Game.partner.posY, 0);

      if (playerSpotted && partnerSpotted)
      {
        // 两者都发现时，追踪较近的一方
        if (Game.distance(posX, posY, Game.partner.posX, Game.partner.posY)
            < Game.distance(posX, posY, Game.player.posX, Game.player.posY))
          parent = Game.partner;
        else
          parent = Game.player;
        aiPhase = 2;
        return true;
      }
      // Spotting either one raises the shared alert and records the target in parent.
      if (playerSpotted)
      {
        parent = Game.player;
        aiPhase = 2;
        return Game.playerVisible;
      }
      if (partnerSpotted)
      {
        parent = Game.partner;
        aiPhase = 2;
        return Game.partnerVisible || Game.player.isTeamMode();
      }
      // aiPhase is static and shared by every actor, so an alert raised by one actor keeps
      // every actor tracking here until it is cleared.
      if (Game.partner == null)
      {
        parent = Game.player;
        return Game.playerVisible && aiPhase != 0;
      }
      // With a partner present and nobody in sight, the alert keeps a target. Outside team mode,
      // when the player is not ignored and its threat (attributes[24]) is at least the partner's
      // (attributes[25]), that is the player, provided the player is visible; otherwise it is the
      // partner.
      if (!Game.player.isTeamMode() && (attributes[31] & 4) == 0 && attributes[24] >= attributes[25])
      {
        if (Game.playerVisible && aiPhase != 0)
        {
          parent = Game.player;
          return true;
        }
        parent = null;
      }
      else
      {
        if (aiPhase != 0)
        {
          parent = Game.partner;
          return true;
        }
        parent = null;
      }
      return false;
    }
    return false;
  }

  /**
   * 奇数返回0，偶数返回4
   */
  public static int offsetForParity(int value)
  {
    if ((value & 1) != 0)
    {
      return 0;
    }
    return 4;
  }

  /*-------------------------------------------------------------------------*/

  /**
   * 单位向某个点行进一步，直接改x，y坐标
   * @param n2 WayPoint点
   * @param o2 WayPoint点
   * @param n3 速度
   * @return 是否已经到达给点
   */
  private boolean stepTo(int n2, int o2, int n3)
  {
    // Moves speed units along the angle to the point; the cos and sin products are shifted 8 bits.
    // Arrival is within speed on both axes, compared in pixels, and then it snaps exactly onto the
    // point: at 3328 (13 px) a point 10 px away is reached in one step.
    if (posX == n2 && posY == o2)
      return true;

    // 将该角度转为一段距离，移动
    int angle = Game.angleTo(n2 - posX, o2 - posY);
    velX = (n3 * Game.cos(angle) >> 8);
    velY = (n3 * Game.sin(angle) >> 8);
    posX += velX;
    posY += velY;
    velX = velY = 0;

    // 已走到该点，（等于速度）
    if (Game.abs((posX - n2) >> 8) <= n3 >> 8 && Game.abs((posY - o2) >> 8) <= n3 >> 8)
    {
      posX = n2;
      posY = o2;
      return true;
    }

    return false;
  }

  /**
   * 移动到指定屏幕坐标
   */
  private boolean stepScreenTo(int n2, int o2, int n3)
  {
    // Same stepping in screen pixels, but it snaps only within 4 px whatever the speed.
    if (screenX == n2 && screenY == o2)
      return true;

    int angle = Game.angleTo(n2 - screenX, o2 - screenY);
    velX = (n3 * Game.cos(angle) >> 8);
    velY = (n3 * Game.sin(angle) >> 8);
    screenX += velX;
    screenY += velY;
    velX = velY = 0;

    if (Game.abs(screenX - n2) <= 4 && Game.abs(screenY - o2) <= 4)
    {
      screenX = n2;
      screenY = o2;
      return true;
    }

    return false;
  }

  /**
   * 计时系统
   */
  public static void tickTimer()
  {
    // Subtracts the frame time in milliseconds. When the time runs out it clamps to 0, calls
    // Game.timeUp and clears paused, and it does this again on each later call while cooldown
    // stays at 0.
    cooldown -= Game.frameTime;
    if (cooldown < 0)
    {
      cooldown = 0;
      Game.timeUp();
      paused = false;
    }
  }

  /**
   * 计时系统显示
   */
  public static void drawTimer(Graphics g)
  {
    // Formats the remaining time as MM:SS: 125000 ms gives 125 s, that is 02:05. Minutes of 100 or
    // more print all their digits.
    if (cooldown <= 0)
    {
      cooldown = 0;
      return;
    }

    int seconds = cooldown / 1000;
    String ms;
    int m_ = seconds / 60;
    if (m_ <= 0)
    {
      ms = "00:";
    }
    else if (m_ < 10)
    {
      ms = "" + 0 + Integer.toString(m_) + ":";
    }
    else
    {
      ms = "" + Integer.toString(m_) + ":";
    }

    String ss;
    int s_ = seconds % 60;
    if (s_ <= 0)
    {
      ss = ms + "" + 0 + 0;
    }
    else if (s_ < 10)
    {
      ss = ms + "" + 0 + Integer.toString(s_);
    }
    else
    {
      ss = ms + "" + Integer.toString(s_);
    }

    // In team mode the timer is drawn lower (y 60 instead of 35).
    if (Game.player != null && Game.player.isTeamMode())
      Game.fonts[5].drawString(g, ss, 170, 60, 20);
    else
      Game.fonts[5].drawString(g, ss, 170, 35, 20);
  }

  /**
   * 条件触发系统
   */
  private void updateTrigger()
  {
    // 判断关联单位信息
    Actor[] ac = new Actor[3];
    // attributes[3..5] name up to three watched objects (ac) and attributes[6..8] the objects
    // acted on (ac2), paired by index; negative ids leave a slot empty.
    Actor[] ac2 = new Actor[3];
    boolean linked = false;
    for (int i = 0; i < 3; i++)
    {
      if (attributes[3 + i] >= 0)
        ac[i] = Game.findActor(attributes[3 + i]);
      if (attributes[6 + i] >= 0)
        ac2[i] = Game.findActor(attributes[6 + i]);
      if (ac[i] != null || ac2[i] != null)
      {
        linked = true;
      }
    }
    // A trigger with no linked object does nothing, except type 6, which only needs the timer.
    if (!linked && attributes[0] != 6)
      return;

    switch (attributes[0])
    {
      // 关联OBJECT更新时，对应OBJECT更新
      case 0:
        for (int i = 0; i < 3; i++)
        {
          if (ac[i] != null && ac[i].isActive())
          {
            if (ac2[i] != null)
            {
              ac2[i].updateFlags();
            }
          }
        }
        break;

      // 关联OBJECT更新时，对应OBJECT移除
      case 1:
        for (int i = 0; i < 3; i++)
        {
          if (ac[i] != null && ac[i].isActive())
          {
            if (ac2[i] != null)
              ac2[i].deactivate();
          }
        }
        break;

      // Type 2 activates each target whose watched object is missing or inactive (isInactive: a
      // dead enemy or an empty kind 11); type 3 deactivates instead. Neither removes the trigger,
      // so both repeat every step.
      case 2:
        for (int i = 0; i < 3; i++)
        {
          if (ac[i] == null)
          {
            if (ac2[i] != null)
              ac2[i].updateFlags();
            continue;
          }

          if (isInactive(ac[i]))
          {
            if (ac2[i] != null)
              ac2[i].updateFlags();
          }
        }
        break;

      case 3:
        for (int i = 0; i < 3; i++)
        {
          if (ac[i] == null)
          {
            if (ac2[i] != null)
              ac2[i].deactivate();
            continue;
          }

          if (isInactive(ac[i]))
          {
            if (ac2[i] != null)
              ac2[i].deactivate();
          }
        }
        break;

      case 4:
        // && binds tighter than ||. The trigger is skipped if the player is outside bounds and
        // either bounds5 also misses or the player is neither in state 38 nor in team mode. It is
        // also skipped in state 19, or with no follow in state 3, 17, or with key mask
        // 0x4020 down while offsetY is not -1.
        if (!Game.intersects(bounds, Game.player.bounds)
            && (Game.player.state != 38 && !Game.player.isTeamMode() || !Game.intersects(Game.bounds5, bounds))
            || Game.player.state == 19
            || Game.player.follow == null
            && (Game.player.state == 3
                || Game.player.state == 17
                || Game.keyDown(0x4020)
                && Game.player.offsetY != -1))
        {
          break;
        }

        // Passing the test above activates all targets and removes the trigger.
        for (int i = 0; i < 3; i++)
        {
          if (ac2[i] != null)
            ac2[i].updateFlags();
        }

        finishTrigger();
        break;

      // 有人进入区域时自己移除，关联OBJECT移除
      case 5:
        if (Game.intersects(bounds, Game.player.unitBounds))
        {
          for (int i = 0; i < 3; i++)
          {
            if (ac2[i] != null)
              ac2[i].deactivate();
          }

          finishTrigger();
        }
        break;

      // 计时结束时自己移除，关联OBJECT更新
      case 6:
        if (cooldown <= 0)
        {
          finishTrigger();
          for (int i = 0; i < 3; i++)
          {
            if (ac2[i] != null)
              ac2[i].updateFlags();
          }
        }
        break;

      // Type 8 waits until every watched slot is empty or inactive, then activates the targets and
      // removes itself; type 9 deactivates them and stays.
      case 8:
        for (int i = 0; i < 3; i++)
        {
          if (ac[i] == null || isInactive(ac[i]))
          {
            continue;
          }

          return;
        }

        for (int i = 0; i < 3; i++)
        {
          if (ac2[i] != null)
            ac2[i].updateFlags();
        }

        finishTrigger();
        break;

      case 9:
        for (int i = 0; i < 3; i++)
        {
          if (ac[i] == null || isInactive(ac[i]))
          {
            continue;
          }

          return;
        }

        for (int i = 0; i < 3; i++)
        {
          if (ac2[i] != null)
            ac2[i].deactivate();
        }

        break;

      case 10:
        // While the player is in state 18, only targets of kind 20 are activated; the trigger
        // stays.
        if (Game.player.state != 18)
        {
          break;
        }

        for (int i = 0; i < 3; i++)
        {
          if (ac2[i] != null && ac2[i].kind == 20)
          {
            ac2[i].updateFlags();
          }
        }
        break;

      // 进入某区域时自己移除
      case 11:
      case 14:
        if (Game.intersects(bounds, Game.player.bounds))
        {
          for (int i = 0; i < 3; i++)
          {
            // Only type 14 touches the targets. Each is activated; kinds 5 and 11 also take the
            // camera (mode 7, focus 50) and hold the player still in state 38 with input locked,
            // and kind 103 is put in state 3.
            if (ac2[i] != null && attributes[0] == 14)
            {
              ac2[i].updateFlags();
              if (ac2[i].kind != 5 && ac2[i].kind != 11)
              {
                if (ac2[i].kind == 103)
                {
                  ac2[i].setPhase(3);
                  ac2[i].updateFlags();
                }
              }
              else
              {
                Game.player.aimState = 0;
                Game.setMode(7);
                Game.focusOn(ac2[i], 50);
                Game.player.setState(38);
                Game.player.velX = 0;
                Game.player.velY = 0;
                Game.inputLocked = true;
              }
            }
          }
          finishTrigger();
        }
        break;

      case 12:
        // Type 12 focuses the camera on the first target whose watched object is missing or
        // inactive, then removes itself.
        for (int i = 0; i < 3; i++)
        {
          if (ac[i] == null)
          {
            if (ac2[i] != null)
            {
              Game.focusOn(ac2[i], 0);
              finishTrigger();
              return;
            }
            continue;
          }

          if (isInactive(ac[i]))
          {
            if (ac2[i] != null)
            {
              Game.focusOn(ac2[i], 0);
              finishTrigger();
              return;
            }
          }
        }
        break;

      case 13:
        {
          // Type 13 focuses on the first existing target once the player enters, then removes
          // itself.
          if (Game.intersects(bounds, Game.player.bounds))
          {
            for (int i = 0; i < 3; i ++)
              if (ac2[i] != null)
              {
                Game.focusOn(ac2[i], 0);
                finishTrigger();
                return;
              }
          }
        }
        break;

      case 15:
        // Type 15 fires when the shared alert aiPhase is raised.
        if (aiPhase != 0)
        {
          for (int i = 0; i < 3; i++)
          {
            if (ac2[i] != null)
            {
              ac2[i].updateFlags();
            }
          }
          finishTrigger();
        }
        break;

      case 18:
        // Type 18: in states 1 and 2 the player's unitBounds decide, in state 56 its bounds; any
        // other player state re-arms the targets at once.
        if (Game.player.state == 1 || Game.player.state == 2)
        {
          if (!Game.intersects(bounds, Game.player.unitBounds))
          {
            resetTrigger();
          }
        }
        else if (Game.player.state == 56)
        {
          if (!Game.intersects(bounds, Game.player.bounds))
          {
            resetTrigger();
          }
        }
        else
        {
          resetTrigger();
        }
        break;
    }
  }

  /**
   * 每帧更新
   */
  private void updateBehavior()
  {
    // 满足某条件时执行
    switch (attributes[2])
    {
      // 玩家在某块区域时显示同伴
      case 0:
        // Type 0 needs a partner. Entering the area makes the partner visible and starts track 21
        // unless 21 or 22 is playing; leaving hides it and, if 21 or 22 was playing, switches to
        // 20 when Game.partner.engaged is set, else 19.
        if (Game.partner == null)
          return;

        if (Game.intersects(Game.player.unitBounds, bounds))
        {
          Game.partnerVisible = true;
          if (Game.music != null && Game.music.getTrack() != 22
              && Game.music.getTrack() != 21)
          {
            Game.music.play(21, 1);
          }
        }
        else
        {
          Game.partnerVisible = false;
          if (Game.music != null && (Game.music.getTrack() == 22 || Game.music.getTrack() == 21))
          {
            if (Game.partner.engaged)
            {
              Game.music.play(20, 1);
            }
            else
            {
              Game.music.play(19, 1);
            }
          }
        }
        break;

      // 在某块区域使玩家跟随目标一起移动
      case 3:
        if (Game.intersects(Game.player.bounds, bounds) && Game.player.follow != null)
        {
          // attributes[5] and [6] are pixel speeds given in fixed point to the object the player
          // follows.
          Game.conveyorSpeed = attributes[5];
          Game.player.follow.velX = attributes[5] << 8;
          Game.player.follow.velY = attributes[6] << 8;
        }
        break;

      // 计数器
      case 4:
        // Counts attributes[8] down while it differs from attributes[7], calling Game.timeUp and
        // removing itself at 0. While they are equal, a raised alert bumps attributes[7], so the
        // countdown starts on the next step. Both start from record slot 11.
        if (attributes[8] != attributes[7])
        {
          attributes[8]--;
          if (attributes[8] <= 0)
          {
            Game.timeUp();
            finishTrigger();
          }
        }
        else if (aiPhase != 0)
        {
          attributes[7]++;
        }

        break;

      // 玩家自动行走
      case 5:
        // Type 5 sets bit attributes[9] in both Game.doneFlags and Game.savedFlags, turns on the
        // player's auto-walk and removes itself.
        if (Game.intersects(Game.player.bounds, bounds))
        {
          Game.player.autoWalk = true;
          Game.doneFlags |= 1 << attributes[9];
          Game.savedFlags |= 1 << attributes[9];
          finishTrigger();
        }
        break;

      // 玩家抓住该物体
      case 7:
        // Type 7 is a grab. The player latches follow onto this object when its unitBounds touch;
        // while its bounds touch, it is centred on the area in state 29 and mode 6 with the grab
        // range in cells. Leaving the area releases it.
        if (Game.intersects(Game.player.unitBounds, bounds) && Game.player.follow == null)
        {
          Game.player.follow = this;
        }

        if (Game.intersects(Game.player.bounds, bounds) && Game.player.follow == this)
        {
          Game.player.posX = (bounds[2] + bounds[0]) >> 1;
          Game.player.setState(29);

          Game.setMode(6);
          Game.player.grabbing = true;
          int h = Game.toCell(bounds[1]);
          Game.player.grabTop = h;
          h = Game.toCell(bounds[3]);
          Game.player.grabBottom = h;

          Game.player.velX = 0;
          Game.player.accelX = 0;
        }
        else if (Game.player.follow != null
            && Game.player.follow == this && !Game.intersects(Game.player.bounds, bounds))
        {
          Game.player.grabbing = false;
          Game.player.grabTop = 0;
          Game.player.grabBottom = 0;
          Game.player.follow = null;
        }

        break;

      // 玩家移动时调整位置，限制在区域内
      case 8:
        // Moves attributes[11] by half the player's pixel speed and clamps it between the area's
        // left and its right minus 400: a velX of 1024 (4 px) adds 2.
        if (Game.player.velX != 0)
        {
          int i = bounds[0] >> 8;
          int j = (bounds[2] >> 8) - 400;
          attributes[11] += Game.player.velX >> 8 >> 1;
          attributes[11] = Game.clamp(attributes[11], i, j);
        }
        break;

      // 攀爬
      case 9:
        if (Game.intersects(Game.player.unitBounds, bounds) && Game.player.follow == null)
        {
          Game.player.follow = this;
          Game.player.climbing = true;
        }
        else if (Game.player.follow == this
            && !Game.intersects(Game.player.unitBounds, bounds))
        {
          Game.player.follow = null;
          Game.player.climbing = false;
        }

        break;

      case 11:
        {
          // Type 11 runs in two steps. Outside modes 7 and 8 it plays player animation 62
          // (aimState other than -1) or 60, stops the player and focuses the camera in mode 7. On
          // a later step in mode 7 it holds the player in state 38 with input locked and removes
          // itself; in mode 8 it waits.
          if (!(Game.getMode() != 7 && Game.getMode() != 8))
          {
            if (Game.getMode() == 7)
            {
              Game.player.setState(38);
              Game.inputLocked = true;
              finishTrigger();
            }
            break;
          }

          if (Game.player.aimState != -1)
          {
            Game.player.setAnimation(62, - 1);
          }
          else
          {
            Game.player.setAnimation(60, - 1);
          }

          Game.player.velX = Game.player.velY = 0;
          Game.player.accelX = Game.player.accelY = 0;
          Game.setMode(7);
          Game.focusOn(this, 50);
        }
        break;

      // 机关, 在范围内后激活
      case 12:
        if (aiPhase == 0 && Game.intersects(bounds, Game.player.bounds))
        {
          aiPhase = 2;
        }
        break;

      // 存档点功能
      case 16:
        if (Game.intersects(bounds, Game.player.bounds))
        {
          Game.checkpoint = this;
        }
        break;

      // 将玩家及相关单位移到存档点
      case 17:
        // Type 17 moves the scene: once the player touches this area with scrollX past its left
        // edge, the scroll, the player and objects of kinds 1, 2, 7 and 31 (and kind 4 whose
        // Game.actorKinds entry is 3) shift by the offset between this area and the checkpoint,
        // keeping their places relative to it.
        if (Game.checkpoint != null && Game.intersects(bounds, Game.player.areaBounds)
            && Game.scrollX >= bounds[0] >> 8)
        {
          int i = Game.scrollX - (bounds[0] >> 8);
          // The player's pixel speed is taken off the scroll shift before moving the view to the
          // checkpoint.
          i -= Game.player.velX >> 8;
          Game.scrollX = i + (Game.checkpoint.bounds[0] >> 8);
          for (int n = 0; n < Game.actorCount; n++)
          {
            Actor other;
            if ((other = Game.actors[n]) != null)
            {
              if (other.kind == 1 || other.kind == 4 && Game.actorKinds[other.attributes[0]] == 3
                  || other.kind == 7 || other.kind == 2 ||
                  other.kind == 31)
              {
                int dx = other.posX - bounds[0];
                dx += Game.checkpoint.bounds[0];
                other.posX = dx;
              }
            }
          }

          int j = Game.player.posX - bounds[0];
          j += Game.checkpoint.bounds[0];
          Game.player.posX = j;
          Game.refreshView();
        }
        break;

      // 倒计时
      case 18:
        // Type 18 removes itself once attributes[14] is 0 or less.
        if (attributes[14] <= 0)
        {
          finishTrigger();
        }
        break;

      case 19:
        if (Game.player.state != 19)
        {
          if (Game.intersects(bounds, Game.player.bounds))
          {
            Game.player.setState(19);
          }
        }
        break;

      // 持续时间结束
      case 23:
        // Keeps Game.effectActive on and ends after attributes[8] + 1 steps, since the test uses
        // the value before the decrement: a start of 3 ends on the fourth step.
        Game.effectActive = true;
        if (attributes[8]-- <= 0)
        {
          Game.effectActive = false;
          finishTrigger();
        }
        break;

      default:
        break;
    }
  }


    // Reacts to the player touching or collecting this actor.
    private void updateLogic() {
        switch (state) {
            case 0:
                // bounds3 is the pickup's touch box, refreshed before every test below.
                updateBounds(0);
                // Type 2 always offers its prompt and type 4 never does; the others drop the
                // prompt while the player is away. Showing the prompt also clears the power lock
                // and level.
                if (data[0] != 2 && !game.intersects(bounds3, game.player.areaB) && !game.intersects(bounds3, game.player.bounds3)) {
                    detachHelper();
                } else if (data[0] != 4 && attachHelper(5, posX - 5120, posY)) {
                    confirmHint(); // the prompt is made hidden (0x10); shown while the player is at it
                    game.powerLocked = false;
                    game.powerLevel = 0;
                }
                // Touching the player's areaB outside states 8, 71, 19 and 17 knocks the player
                // into state 71, turns it to face this pickup and reports the hit; nothing is
                // collected on that step.
                if (game.intersects(bounds3, game.player.areaB) && game.player.state != 8 && game.player.state != 71
                        && game.player.state != 19 && game.player.state != 17
                        && (game.intersects(bounds3, game.player.areaB) || game.intersects(bounds3, game.player.bounds3))) {
                    game.playSound(6);
                    game.player.changeState(71);
                    if (!game.player.isFacing(this)) {
                        game.player.flags ^= 1;
                        game.player.anim.flags ^= 1;
                    }
                    game.onPlayerHit();
                    return;
                }
                // Collection happens on the last frame of the player's action 67 while touching.
                // The reward is applied by type, and then the pickup rides on the player playing
                // animation 6 once (state 1).
                if (game.player.getState() == 67 && ((Actor) game.player).clampFrame() == game.player.getFrameCount() - 1
                        && (game.intersects(bounds3, game.player.areaB) || game.intersects(bounds3, game.player.bounds3))) {
                    detachHelper();
                    switch (data[0]) {
                        case 0:
                            // Type 0 adds a random 15 to 30 to the player's data[10].
                            game.rewardValues[0] = game.random(15, 30);
                            // A value of -1 in data[10] (no limit) is left untouched here and in
                            // case 3.
                            if (game.player.data[10] != -1) {
                                game.player.data[10] += game.rewardValues[0];
                            }
                            game.pickupSlots[0] = 9;
                            break;
                        case 1:
                            game.player.data[11]++;
                            game.pickupSlots[1] = 1;
                            break;
                        case 2:
                            game.pickupSlots[3] = 2;
                            game.player.giveItem(1, 0);
                            break;
                        case 3:
                            game.pickupSlots[4] = 3;
                            // Item 2 is given once. If the player already holds it, the pickup
                            // turns into a random(15, 30) reward.
                            if (!game.player.hasItem(2)) {
                                game.player.giveItem(2, 0);
                                break;
                            }
                            game.rewardValues[0] = game.random(15, 30);
                            if (game.player.data[10] != -1) {
                                game.player.data[10] += game.rewardValues[0];
                            }
                            break;
                        case 4:
                            game.pickupSlots[6] = 4;
                            break;
                        case 8:
                            game.player.data[12]++;
                            break;
                        default:
                            break;
                    }
                    setAnimation(6, 1);
                    state = 1;
                    posX = game.player.posX;
                    posY = game.player.posY + 1;
                    damage = game.player.damage;
                    return;
                }
                break;
            // State 1 follows the player until the animation ends, then removes itself.
            case 1:
                if (anim.isFinished()) {
                    markDone();
                    return;
                }
                posX = game.player.posX;
                posY = game.player.posY + 1;
                break;
            default:
                break;
        }
    }

    /**
     * Draws the player. Its attachment index comes from weapon-table entry 6 for its slot (7
     * entries per slot), or is 3 on level 0 with no slot; nothing is drawn in state 72.
     */
    private void drawOverlays(Graphics g) {
        if (game.player.state == 72) {
            return;
        }
        if (game.level == 0 && game.player.slot == -1) {
            anim.attachment.setIndex(3);
        } else if (data[16] == 1) {
            anim.attachment.setIndex(PlayerUnit.weaponTable[game.player.slot * 7 + 6]);
        }
        // A negative PlayerUnit.warnTimer re-arms the one-time warning.
        if (PlayerUnit.warnTimer < 0) {
            PlayerUnit.warnedOnce = false;
        }
        anim.setPosition(screenX, screenY);
        anim.draw();
        // In state 17 the bank-4 overlay shows a gauge frame: last * (max - data[13]) / max, with
        // max from weapon-table entry 2. With 9 frames, max 30 and data[13] 10 that is 8 * 20 / 30
        // = 5.
        if (state == 17) {
            if (overlay != null && overlay.getAnimation() == game.animData[4]) {
                int lastFrame = overlay.getFrameCount() - 1;
                int maxValue = PlayerUnit.weaponTable[7 * game.player.slot + 2];
                int frame = lastFrame * (maxValue - data[13]) / maxValue;
                overlay.getAnimation().drawFrame(g, 16, frame, screenX, screenY, 0);
                return;
            }
        } else if (overlay != null && overlay.getAnimation() != game.animData[6] && state != 17) {
            overlay.setPosition(screenX, screenY);
            overlay.draw();
        }
    }

    /**
     * Draws by kind after turning the world position into a screen position. Some kinds also
     * advance, move or remove themselves here, and the effect and debug path are drawn last.
     */
    public final void paint(Graphics g) {
        // Kind 25 keeps its previous screenX and screenY instead of recomputing them.
        if (kind != 25) {
            computeOrigin();
        }
        switch (kind) {
            case 0:
                // Split view draws the player twice, in the band above splitTop and the band below
                // splitBottom, then restores the full 400x240 clip; in state 38 a single view
                // draws nothing.
                if (game.player.splitView) {
                    game.setClip(0, 0, 400, game.player.splitTop);
                    drawOverlays(g);
                    game.setClip(0, game.player.splitBottom, 400, 240 - game.player.splitBottom);
                    drawOverlays(g);
                    game.setClip(0, 0, 400, 240);
                } else {
                    if (game.player.state != 38) {
                        drawOverlays(g);
                    }
                }
                break;
            case 1:
                // Kind 1 also advances its animation here unless Game.isFrozen(this), and turns a
                // finished action 48 into looping 49. Runners draw at speed 2, others at 1 from
                // level 5 on and at 0 before that.
                if (!game.isFrozen(this)) {
                    anim.advance(game.frameTime);
                    int state2 = getState();
                    if (anim.isFinished() && state2 == 48) {
                        setAnimation(49, -1);
                    }
                }
                if (isRunning()) {
                    anim.getAnimation().setSpeed(2);
                } else {
                    if (game.level >= 5) {
                        anim.getAnimation().setSpeed(1);
                    } else {
                        anim.getAnimation().setSpeed(0);
                    }
                }
                anim.setPosition(screenX, screenY);
                // A charging object with hit points is drawn clipped to a 106-px-high box, 6 px
                // wider than its body on each side. Drawing it also raises the shared alert.
                if (this.data[9] <= 0 || !isCharging()) {
                    anim.draw();
                } else {
                    aiPhase = 2;
                    int hw = ((bounds2[2] - bounds2[0]) >> 8 >> 1) + 6;
                    game.setClip(screenX - hw, screenY - 120, hw << 1, 106);
                    anim.draw();
                    game.setClip(0, 0, 400, 240);
                }
                break;
            case 2:
                // Projectile types 10 to 12 draw nothing. The others, once moved from the launch
                // point in data[5] and data[6], draw a point 2 units behind along angle data[14].
                if (data[0] == 10 || data[0] == 11 || data[0] == 12) {
                    return;
                }
                int weaponState = data[0];
                Graphics g2 = g;
                Actor actor = this;
                if (data[5] != actor.posX || data[6] != actor.posY) {
                    int sx = actor.posX;
                    int sy = actor.posY;
                    int ws = weaponState;
                    Graphics g3 = g2;
                    Actor actor2 = actor;
                    int nx = sx + (-2 * game.cos(actor2.data[14]));
                    int ny = sy + (-2 * game.sin(actor2.data[14]));
                    if (actor2.data[14] > 160 && actor2.data[14] < 224) {
                        actor2.data[18] -= 2;
                    }
                    if (actor2.data[18] < 2) {
                        actor2.data[18] = 2;
                    }
                    actor2.data[18] = 2;
                    g3.setColor(0xffbc57);
                    int drawX0 = nx;
                    int drawY0 = ny;
                    int sx2 = game.toScreenX(drawX0);
                    int sy2 = game.toScreenY(drawY0);
                    // Types 0, 1 and 3 draw a line from their origin point (data[1], data[2] in
                    // pixels) to that point, clipped to a 21x21 box at the tip so only the last
                    // stretch shows; other types draw a 3x3 dot.
                    if (game.player.state != 72 && (ws == 0 || ws == 3 || ws == 1)) {
                        int cx = game.toScreenX(actor2.data[1] << 8);
                        int cy = game.toScreenY(actor2.data[2] << 8);
                        int px = sx2 < cx ? sx2 : sx2 - 20;
                        int py = sy2 < cy ? sy2 : sy2 - 20;
                        game.clipGraphics(g3, px, py, 21, 21);
                        g3.drawLine(cx, cy, sx2, sy2);
                        game.setClip(0, 0, 400, 240);
                    } else {
                        g3.fillRect(sx2 - 1, sy2 - 1, 3, 3);
                    }
                    if (game.showDebug) {
                        int cx2 = game.toScreenX(actor.data[8]);
                        int cy2 = game.toScreenY(actor.data[9]);
                        int hx = game.toScreenX(actor.data[10]);
                        int hy = game.toScreenY(actor.data[11]);
                        g2.setColor(0xff0000);
                        g2.drawLine(cx2, cy2, hx, hy);
                    }
                }
                // In states 3 and 4 the projectile also draws its animation.
                if (anim != null && (state == 3 || state == 4)) {
                    anim.setPosition(screenX, screenY);
                    anim.draw();
                }
                break;
            case 32: // the chained blast draws as the kind-4 blasts of the same bank
            case 4:
                anim.getAnimation().setSpeed(0);
                anim.setPosition(screenX, screenY);
                anim.draw();
                break;
            case 5:
                anim.setPosition(screenX, screenY);
                anim.draw();
                if (overlay != null) {
                    // The kind-5 overlay sits at x 20 or 380 by facing, at its own height.
                    overlay.setPosition(isFlipped() ? 20 : 380, screenY);
                    overlay.draw();
                }
                break;
            case 7:
                // Type 1 draws nothing. Type 3 with data[1] 14 moves here and is removed once out
                // of view, and with 15 it moves once and is marked for removal; both still draw
                // below.
                switch (data[0]) {
                    case 1:
                        return;
                    case 3:
                        if (data[1] == 14) {
                            applyVelocity();
                            if (!game.intersects(bounds2, game.viewRect)) {
                                markDone();
                            }
                            break;
                        } else if (data[1] == 15) {
                            applyVelocity();
                            markDone();
                        }
                        break;
                    case 5:
                        anim.setPosition(screenX, screenY);
                        anim.draw();
                        break;
                    default:
                        break;
                }
                if (data[1] == 15) {
                    screenY = screenY;
                }
                anim.setPosition(screenX, screenY);
                if (data[1] == 15) {
                    screenY = screenY;
                }
                anim.draw();
                break;
            case 8:
                anim.getAnimation().setPlayMode(2);
                anim.setPosition(screenX, screenY);
                anim.draw();
                // Type 0 shows a bar above it while data[8] differs from its start value data[17]:
                // 22 * data[8] / data[17] px, so 10 of 20 fills 11.
                if (data[0] == 0 && data[8] != data[17]) {
                    g.setColor(0xffffff);
                    game.fillBox(g, screenX - 12, screenY - 60, 24, 4);
                    g.setColor(0xff0000);
                    game.fillBox(g, (screenX - 12) + 1, (screenY - 60) + 1, (22 * data[8]) / data[17], 2);
                }
                break;
            case 9:
                // Marker type 2 sits on the player. Type 4 follows its own point, but when off
                // screen it is drawn 30 px inside the horizontal screen edge.
                if (this.data[7] == 2) {
                    screenX = game.toScreenX(game.player.posX);
                    screenY = game.toScreenY(game.player.posY);
                } else if (this.data[7] == 4) {
                    screenX = game.toScreenX(posX);
                    if (screenX < 0) {
                        screenX = 30;
                    } else if (screenX > 400) {
                        screenX = 370;
                    }
                    screenY = game.toScreenY(posY);
                } else {
                    computeOrigin();
                }
                anim.getAnimation().setSpeed(0);
                anim.setPosition(screenX, screenY);
                anim.draw();
                if (overlay != null) {
                    overlay.draw();
                }
                if (game.showPrompt || game.showHint) {
                    // Blinks the prompt by alternating two frames
                    if ((System.currentTimeMillis() & 512) != 0) {
                        game.animData[14].paintFrame(g, 46, 363, 203, 0);
                        break;
                    } else {
                        game.animData[14].paintFrame(g, 45, 363, 203, 0);
                        break;
                    }
                }
                break;
            case 11:
                anim.setPosition(screenX, screenY);
                anim.draw();
                // Outside states 0, 5, 6 and 7 a kind-11 object with hit points draws its bar,
                // which flashes during attack animations, and sets Game.barsDrawn.
                if (state != 0 && state != 6 && state != 5 && state != 7) {
                    if (data[1] > 0) {
                        game.barsDrawn = true;
                        int state3 = getState();
                        drawBar(data[1], data[15], screenX - 30, screenY - 40, 60, 6, isAttackState(state3));
                        break;
                    }
                }
                break;
            case 15:
                anim.getAnimation().setSpeed(0);
                anim.setPosition(screenX, screenY);
                anim.draw();
                break;
            case 19:
                anim.getAnimation().setSpeed(0);
                anim.setPosition(screenX, screenY);
                anim.draw();
                break;
            case 25:
                // Only state 0 of the indicator draws the arrow.
                if (state == 0) {
                    anim.getAnimation().setSpeed(0);
                    anim.setPosition(screenX, screenY);
                    anim.draw();
                }
                break;
            case 100:
                // Kind 100 draws nothing. Painting only resets damage to 100.
                damage = 100;
                break;
            default:
                break;
        }
        // Effects are drawn only in game state 16.
        if (effect != null && game.gameState == 16) {
            effect.draw();
        }
        if (game.debugPaths) {
            drawPath();
        }
    }

    /**
     * 标记对象删除
     */
    final void markDone() {
        // isRemoved reads the same bit, and Game.needsCleanup tells Game there is something to
        // remove.
        flags |= 0x8000;
        game.needsCleanup = true;
    }

    /**
     * Releases what links this object to the game before it goes: limits set as camera trigger,
     * the camera target, the animations, the script and the effect.
     */
    final void clearReferences() {
        if (game.cameraTrigger != null && game.cameraTrigger == this) {
            game.cameraTrigger = null;
            PlayerUnit.edgeLimits[0] = 0;
            PlayerUnit.edgeLimits[1] = 0;
            PlayerUnit.edgeLimits[2] = game.levelBounds[2];
            PlayerUnit.edgeLimits[3] = game.levelBounds[3];
            // data[0] values 0 and 1 undo the left or right scroll limit that the camera trigger
            // set.
            if (data[0] == 0) {
                game.scrollLimits[0] = 0;
            } else if (data[0] == 1) {
                game.scrollLimits[2] = 0;
            }
        }
        if (game.targetActor != null && game.targetActor == this) {
            game.targetActor = null;
            game.clampCamera(game.scrollLimits);
        }
        anim = null;
        overlay = null;
        script = null;
        if (effect != null) {
            effect.release();
            effect = null;
        }
    }

    // Maps the extended state codes onto the base state 1.
    private static int toBaseCode(int state) {
        int baseCode;
        switch (state) {
            case 256:
            case 8192:
            case 16384:
            case 32768:
                baseCode = 1;
                break;
            default:
                baseCode = state;
                break;
        }
        return baseCode;
    }


	/**
	 * Sets kind, id (record slot 1) and position (slots 2 and 3 shifted to fixed point), then the
	 * kind's params from the rest of the record. Every kind below 100 that is not special (2 or
	 * 30) then gets an AnimPlayer from its bank and starts its default animation.
	 */
	private void initFromRecord(int type, short[] data) {
		kind = type;

		attackCooldown = data[1];

		posX = data[2] << 8;

		posY = data[3] << 8;

		// The screen position is needed before the AnimPlayer is created below.
		computeOrigin();

		short defaultAnim = 0;

		int direction = -1;

		int animIndex = -1;

		switch (kind) {
		case 0:

			params = new int[20];

			defaultAnim = (short) (params[0] = data[4]);

			flags = data[5];

			damage = data[6];

			int param6 = data[7];

			// Difficulty scales the player's params[1] and params[2]: 0 gives 125 %, 2 gives 80 %,
			// so 100 becomes 125 or 80.
			if (Game.difficulty == 0) {
				param6 = param6 * 125 / 100;
			} else if (Game.difficulty == 2) {
				param6 = param6 * 80 / 100;
			}
			params[1] = param6;
			params[2] = param6;

			params[5] = 0;

			params[14] = data[8];

			// 200 << 6 equals the 200 * 64 used for kind 1.
			altitude = 200 << 6;

			state = 0;

			params[16] = 1;

			break;

		case 1:

			params = new int[44];

			defaultAnim = (short) (params[0] = data[4]);

			// params[1] keeps the record flags without bit 0x20.
			params[1] = data[5] & 0xFFFFFFDF;

			params[2] = toBaseCode(data[7]);

			params[3] = posX;

			params[4] = posY;

			params[5] = posX + (data[8] << 8);

			params[6] = posY + (data[9] << 8);

			params[7] = data[10] << 8;

			params[8] = data[11] << 8;

			// Hit points go to params[9], params[23] and params[32], the start value shouldRetreat
			// halves.
			params[32] = params[23] = params[9] = data[12];

			params[10] = data[13];

			params[11] = data[14];

			// A negative record value means 100.
			if (params[11] < 0) {
				params[11] = 100;
			}

			params[12] = data[15];

			params[13] = data[16];

			params[14] = data[17];

			params[15] = data[18];

			params[18] = data[19];

			params[19] = data[20];

			params[21] = data[21];
			params[28] = params[29] = data[22];

			params[31] = data[23];

			params[34] = data[24];

			params[35] = data[25];

			params[33] = 0;

			params[17] = 40;

			params[22] = 0;

			params[36] = 100;

			params[37] = 0;

			params[38] = 0;

			params[40] = 0;

			params[41] = 50;

			params[42] = data[26];

			params[16] = 0;

			params[24] = 1000;

			params[25] = 900;

			flags = data[5];

			params[43] = data[27];

			damage = data[6];

			altitude = 200 * 64;

			state = 0;

			if (isMirroredAnim(defaultAnim)) {
				direction = 1;
			}

			if (isInvincible()) {

				// Go-back objects keep their area in params[5] and params[6] as a size from record
				// slots 8 and 9, not as an absolute point.
				params[5] -= posX;

				params[6] -= posY;
			}

			// Snipers start at their post (27), aiming for 15 steps with 10 firing steps; a sniper
			// that also runs may dash at once.
			if (isBerserk()) {

				params[19] = 27;

				params[30] = 10;

				params[17] = 15;

				if (isRunning()) {

					params[36] = 0;
				}
			}

			if (isStunned()) {

				params[36] = 0;
			}

			break;

		case 2:

			params = new int[20];

			// The projectile's type comes from record slot 0, its pixel origin from slots 2 and 3,
			// and its speeds (shifted to fixed point) from slots 4 and 5.
			params[0] = data[0];

			params[1] = data[2];

			params[2] = data[3];

			params[3] = data[4] << 8;

			params[4] = data[5] << 8;

			params[7] = 178;

			params[14] = data[8];

			altitude = data[6];

			damage = data[7];

			// 65544 is 0x10008: bit 0x10000 makes isSpecial true and 0x8 is set as well.
			flags |= 65544;

			state = 0;

			break;

		case 4:

			params = new int[5];

			defaultAnim = (short) (params[1] = data[5]);

			params[0] = data[4];

			params[2] = data[8];

			params[3] = data[9];

			params[4] = data[10];

			damage = data[7];

			flags = data[6];

			// Kind 4 takes its bank from Game.weaponAnimBank by type; bank 3 with default
			// animation 0 starts with a play count of 1.
			animIndex = Game.weaponAnimBank[params[0]];

			switch (animIndex) {

			case 3:

				switch (defaultAnim) {
				case 0:

					direction = 1;

					break;

				default:
					break;

				}
				break;

			default:
				break;
			}

			break;

		case 5:

			params = new int[20];
			defaultAnim = (short) (params[1] = data[5]);

			params[0] = data[4];

			damage = data[7];

			flags = data[6];

			params[2] = data[8];

			params[4] = data[9];

			params[5] = data[10];

			params[6] = data[11];

			params[13] = data[12];

			params[14] = data[13];

			params[16] = data[17];

			params[17] = data[18];

			params[7] = 0;

			params[8] = data[14];

			params[9] = data[15];

			params[15] = data[16];

			params[18] = posX;

			params[19] = posY;

			break;

		case 7:

			params = new int[26];

			defaultAnim = (short) (params[1] = data[5]);

			animIndex = params[0] = data[4];

			params[3] = -1;

			// Clears params[10] to params[24].
			for (int i = 0; i < 15; i++) {
				params[i + 10] = 0;
			}

			damage = 100;

			// 0xc adds bits 0x4 and 0x8 to the record flags.
			flags = 0xc | data[6];

			direction = 1;

			break;

		case 8:

			params = new int[20];

			defaultAnim = data[14];

			params[0] = data[4];

			params[1] = data[5];

			params[2] = data[6];

			params[3] = data[7];

			params[4] = data[8];

			params[5] = data[9];

			params[6] = data[10];

			params[9] = data[13];

			params[11] = 0;

			params[12] = 0;

			params[13] = 0;

			params[14] = 0;

			params[16] = 1;

			params[7] = 0;

			params[8] = params[17] = data[15];

			// Kind 8 starts in the state given by the record; savedState and restoreAnim at -1
			// mean none.
			state = data[11];

			savedState = -1;

			restoreAnim = -1;

			flags = data[12];

			damage = 20;

			animIndex = 0;

			break;

		case 9:

			params = new int[11];

			defaultAnim = (short) (params[0] = data[4]);

			params[1] = data[7];

			params[2] = data[8];

			params[3] = 0;

			params[4] = data[9];

			params[5] = data[10];

			params[6] = data[11];

			params[7] = data[12];

			params[8] = data[13];

			params[9] = data[14];

			params[10] = data[15];

			flags = data[5];

			damage = data[6];

			// Every marker type except 1 starts with bit 0x10 set.
			if (params[7] != 1) {

				flags |= 0x10;
			}

			break;

		case 11:

			params = new int[25];

			params[0] = data[4];

			params[1] = params[15] = data[7];

			params[2] = data[8];

			params[23] = data[9];

			params[24] = data[15];

			params[5] = 30;

			params[6] = data[10];

			params[7] = data[11];

			params[8] = data[12];

			params[13] = data[13];

			params[20] = params[19] = data[14];

			// Kind 11 moves at 3328 (13 px) per step.
			params[9] = 3328;

			params[21] = 0;

			params[14] = 0;

			params[16] = 0;

			params[17] = 20;

			params[18] = 40;

			params[22] = 320;

			flags = data[5];

			damage = data[6];

			state = 0;

			break;

		case 15:

			params = new int[1];

			defaultAnim = (short) (params[0] = data[4]);

			flags = data[5];

			damage = data[6];

			state = 0;

			break;

		case 19:

			params = new int[6];

			defaultAnim = (short) (params[1] = data[5]);

			params[4] = data[8];

			// Record values below Game.floatAnimBank's length index that table; larger values are
			// used as the bank itself.
			if (data[4] < Game.floatAnimBank.length) {

				animIndex = params[0] = Game.floatAnimBank[data[4]];
			} else {

				animIndex = params[0] = data[4];
			}

			flags = data[6];

			damage = data[7];

			break;

		case 25:

			params = new int[3];

			// Flags and params[0] both take record slot 5, and params[1] is the id of the tracked
			// object.
			flags = params[0] = data[5];

			params[1] = data[7];

			damage = 100;

			break;

		case 32:

			params = new int[7];

			params[0] = 3;

			animIndex = 3;

			defaultAnim = data[4];

			damage = 100;

			flags = data[5];

			params[2] = data[8];

			params[3] = data[9];

			params[4] = data[6];

			params[5] = data[7];

			params[6] = data[7];

			break;

		case 100:

			flags = data[6];

			params = new int[9];

			params[0] = data[7];

			params[1] = data[4];

			params[2] = data[5];

			params[3] = data[8];

			params[4] = data[9];

			params[5] = data[10];

			params[6] = data[11];

			params[7] = data[12];

			params[8] = data[13];

			break;

		case 101:

			params = new int[2];

			params[0] = data[4];

			params[1] = data[6];

			flags = data[5];

			break;

		case 102:

			// Waypoint records build a Point in boxes instead of params: id in height, type in
			// width, next id in offsetX, wait in offsetY. params stays null, and create() keeps
			// these out of Game's list.
			Point np = new Point(posX, posY);

			np.height = attackCooldown;
			np.width = data[4];
			np.offsetX = data[5];
			np.offsetY = data[6];
			np.depth = data[7];
			boxes[boxCount++] = np;

			break;

		case 103:

			params = new int[4];

			params[0] = data[5];

			params[1] = data[6];

			params[3] = data[8];

			params[2] = data[7];

			flags = data[4];
			break;

		case 104:

			params = new int[15];
			params[0] = data[4];
			params[1] = data[5];
			params[2] = data[7];
			params[3] = data[8];
			params[5] = data[9];
			if (params[2] == 6) {
				// Type 6 scales slot 10 by 240/320, so 320 becomes 240.
				int param3 = data[10] * 240 / 320;
				params[6] = param3;
			} else {
				params[6] = data[10];
			}
			params[8] = params[7] = data[11];
			params[9] = data[12];
			params[10] = data[13];
			params[13] = data[14];
			params[14] = data[15];
			flags = data[6];
			break;

		case 105:

			params = new int[2];
			params[0] = data[4];
			params[1] = data[5];
			flags = data[6];
			break;

		case 106:

			params = new int[1];
			params[0] = data[4];
			flags = data[5];
			break;

		case 107:

			params = new int[7];
			params[0] = data[4];
			params[1] = data[6];
			params[2] = data[7];
			params[3] = data[8];
			// params[4] is kept in fixed point.
			params[4] = data[9] << 8;
			params[5] = data[10];
			params[6] = data[11];
			flags = data[5];
			break;

		default:

			// Unknown record types become kind -1, which update() removes.
			kind = -1;
			break;
		}

		try {
			// Kinds 100 and above get no animation and keep anim null.
			if (kind < 0 || kind >= 100) {

				return;
			}
			if (isSpecialType(kind)) {

				return;
			}
			if (animIndex < 0) {

				animIndex = Game.kindAnimBank[kind];
			}
			anim = new AnimPlayer(Game.animData[animIndex], screenX, screenY);

			setAnimation(defaultAnim, direction);

			// setFlipped copies bit 0x1 of the record flags onto the new animation.
			if (isFlipped()) {

				setFlipped(true);

				return;
			}
			setFlipped(false);
		} catch (Exception e) {
			StringBuffer tmpSttBuilder = new StringBuffer();
			tmpSttBuilder.append("SetAnim fail ... uniID : ").append(
					attackCooldown);
		}
	}

	/**
	 * Projectiles (2) and kind 30 are drawn without an AnimPlayer.
	 */
	static boolean isSpecialType(int type) {
		if (type == 2 || type == 30) {
			return true;
		}
		return false;
	}

	/**
	 * Bit 0x20 marks an inactive object: deactivate sets it and updateFlags clears it.
	 */
	final boolean isActive() {
		if ((flags & 0x20) == 0) {
			return true;
		}
		return false;
	}

	/** An enemy the companion can engage now: active and in view. */
	final boolean isTargetable() {
		return isActive() && isOnScreen();
	}

	/**
	 * Activates an inactive object: clears 0x20 and 0x10, sets 0x4 for the listed kinds and 0x8
	 * for kinds 20 and 25. Activating a kind-100 timer trigger (type 6) also starts the 90-second
	 * level timer unless one is already running.
	 */
	final void updateFlags() {
		if (isActive()) {
			return;
		}
		flags &= 0xFFFFFFDF;
		flags &= 0xFFFFFFEF;
		if (kind == 101 || kind == 20 || kind == 25 || kind == 30
				|| (kind == 104 && params[2] == 11) || kind == 5
				&& params[5] == 3) {
			flags |= 0x4;
		}
		if (kind == 20 || kind == 25) {
			flags |= 0x8;
		}
		if (kind == 100 && params[0] == 6) {
			flags |= 0x4;
			if (cooldown <= 0) {
				cooldown = 90000;
				paused = true; // the level timer runs (tickTimer, drawTimer)
			}
		}
	}

	/**
	 * Sets 0x20, and a timer trigger also loses 0x4. If this object was the selected camera region
	 * or the linked object, the scroll and edge limits it set are reset.
	 */
	final void deactivate() {
		flags |= 0x20;
		if (kind == 100 && params[0] == 6) {
			flags &= 0xFFFFFFFB;
		}
		if (Game.selected != null && Game.selected == this) {
			Game.selected = null;
			Game.clearArray(Game.scrollLimits);
		}
		if (Game.linkedActor != null && Game.linkedActor == this) {
			Game.linkedActor = null;
			PlayerUnit.edgeLimits[0] = 0;
			PlayerUnit.edgeLimits[1] = 0;
			PlayerUnit.edgeLimits[2] = Game.levelBounds[2];
			PlayerUnit.edgeLimits[3] = Game.levelBounds[3];
			if (params[0] == 0) {
				Game.scrollLimits[0] = 0;
				return;
			}
			if (params[0] == 1) {
				Game.scrollLimits[2] = 0;
			}
		}
	}

	// world positions are kept in fixed point with 8 fractional bits
	final void computeOrigin() {
		// applyOrigin inverts this conversion.
		screenX = (posX >> 8) - AnimPlayer.originX(0);
		screenY = (posY >> 8) - AnimPlayer.originY(0);
	}

	final void applyOrigin() {
		// + binds tighter than <<, so the origin is added before the shift: posX = (originX +
		// screenX) << 8, the inverse of computeOrigin apart from the dropped fraction.
		posX = AnimPlayer.originX(0) + screenX << 8;
		posY = AnimPlayer.originY(0) + screenY << 8;
	}

	/**
	 * Kinds 103 and 105 always count as on screen. Moving kinds get 40-px margins (10240) left,
	 * right and below; kinds 4 and 11 get 100-px margins (25600) above and below; all others only
	 * 40 px below.
	 */
	public final boolean isOnScreen() {
		if (kind == 103) {
			return true;
		}
		if (kind == 105) {
			return true;
		}
		if (kind == 5 || kind == 8 || kind == 19 || kind == 7 || kind == 1) {
			return Game.inRect(posX, posY, Game.cameraBounds[0] - 2560 * 4,
					Game.cameraBounds[1], Game.cameraBounds[2] + 2560 * 4,
					Game.cameraBounds[3] + 2560 * 4);
		}
		if (kind == 4 || kind == 11) {
			return Game.inRect(posX, posY, Game.cameraBounds[0],
					Game.cameraBounds[1] - 6400 * 4, Game.cameraBounds[2],
					Game.cameraBounds[3] + 6400 * 4);
		}
		return Game.inRect(posX, posY, Game.cameraBounds[0],
				Game.cameraBounds[1], Game.cameraBounds[2],
				Game.cameraBounds[3] + 2560 * 4);
	}

	final int getPriority() {
		return damage;
	}

	/**
	 * Kind 0 becomes a PlayerUnit, kind 8 a UnitController, and every other kind a plain Actor. A
	 * projectile is refused (null) once 20 hazards exist, and waypoints (102) are not added to
	 * Game's list. joinNames runs last so that every object has its boxes.
	 */
	public static Actor create(int kind, short[] data) {
		Actor obj = null;
		if (kind == 0) {
			obj = new PlayerUnit();
			obj.initFromRecord(kind, data);
			// 添加到Game的相关链表中去
			Game.addActor(obj);
		} else if (kind == 8) {
			obj = new UnitController();
			obj.initFromRecord(kind, data);
			// 添加到Game的相关链表中去
			Game.addActor(obj);
		} else if (kind == 2) {
			if (Game.hazardCount >= 20) {
				return null;
			}
			obj = new Actor();
			obj.initFromRecord(kind, data);

			// 添加到Game的相关链表中去
			Game.addActor(obj);
		} else {
			obj = new Actor();
			obj.initFromRecord(kind, data);
			if (kind != 102) {
				// 添加到Game的相关链表中去
				Game.addActor(obj);
			}
		}
		obj.joinNames();

		return obj;
	}

	/**
	 * Gives the actor its four boxes and points the other names the code uses for params and
	 * bounds2 at the same arrays. Kinds without an animation get their box from params here, once.
	 */
	void joinNames() {
		bounds3 = new int[4];
		areaB = new int[4];
		attackBounds = new int[4];
		bounds2 = new int[4];
		// Kind 9 takes this path even with an animation, because updateBounds ignores its sprite.
		if ((anim == null || kind == 9) && params != null) {
			updateBounds(3);
		}
		data = attributes = stats = vars = params;
		bounds = bounds2;
		hitBox = areaB;
		sightBox = bounds3;
		frameHit = attackBounds;
		animator = anim;
	}

	/**
	 * Type of the 20-px tile under the object's point, stored in contacts[8] and returned.
	 */
	final int getCenterTile() {

		int posX = this.posX >> 8;
		int posY = this.posY >> 8;

		int idx, idy;

		idx = posX / 20;
		idy = posY / 20;

		if (contacts == null) {
			contacts = new int[13];
		}

		contacts[8] = Game.tileAt(idx, idy);

		return contacts[8];
	}

	/**
	 * Refreshes areaB first, then samples the tiles at its edges, its corners and around the
	 * centre into contacts.
	 */
	public final void updateNeighborTiles() {

		updateBounds(1);

		int posX = this.posX >> 8;
		int posY = this.posY >> 8;

		int x, y;

		x = posX / 20;
		y = posY / 20;

		int x_top = this.areaB[1] >> 8;
		int x_bottom = this.areaB[3] >> 8;
		int x_left = this.areaB[0] >> 8;
		int x_right = this.areaB[2] >> 8;

		x_top = x_top / 20;
		x_bottom = x_bottom / 20;
		x_left = x_left / 20;
		x_right = x_right / 20;

		if (contacts == null) {
			contacts = new int[13];
		}

		contacts[1] = Game.tileAt(x, x_top);
		contacts[4] = Game.tileAt(x_left, x_top);
		contacts[5] = Game.tileAt(x_right, x_top);
		contacts[6] = Game.tileAt(x_left, x_bottom);
		contacts[7] = Game.tileAt(x_right, x_bottom);
		contacts[3] = Game.tileAt(x, x_bottom);
		contacts[0] = Game.tileAt(x_left, y);
		contacts[2] = Game.tileAt(x_right, y);
		contacts[8] = Game.tileAt(x, y);
		contacts[10] = Game.tileAt(x - 1, y);
		contacts[11] = Game.tileAt(x + 1, y);
		contacts[9] = Game.tileAt(x, y - 1);
		contacts[12] = Game.tileAt(x, y + 1);
	}

	/**
	 * Rebuilds one box: 0 is bounds3, 1 areaB, 2 attackBounds and 3 bounds2. With a sprite (and
	 * not kind 9) the box comes from the current frame; otherwise kinds 2, 9, 100 and 103 to 107
	 * derive bounds2 from position and params whatever set is asked for.
	 */
	final void updateBounds(int WhichSet) {

		switch (WhichSet) {
		case 0:
			if (bounds3 == null) {
				bounds3 = new int[4];
			}

			break;
		case 1:
			if (areaB == null) {
				areaB = new int[4];
			}
			break;
		case 2:
			if (attackBounds == null) {
				attackBounds = new int[4];
			}
			break;
		case 3:
			if (bounds2 == null) {
				bounds2 = new int[4];
			}
			break;
		}

		if (anim != null && anim.getSprite() != null && kind != 9) {

			// 计算actor 偏移量 到屏幕坐标的偏移量
			{
				Actor obj = this;

				// The frame's offset is taken first, because addBoundsOffsets adds it to the box.
				if (obj.getState() >= 0) {

					if (obj.clampFrame() >= 0) {

						int frmID = obj.anim.getSprite().actionFrameStart[obj
								.getState()] + obj.clampFrame();

						obj.offsetX = obj.anim.getSprite().frameOffsetX(frmID) << 8;

						if ((obj.flags & 0x1) != 0) {

							obj.offsetX *= -1;
						}

						obj.offsetY = obj.anim.getSprite().frameOffsetY(frmID) << 8;

						if ((obj.flags & 0x2) != 0) {

							obj.offsetY *= -1;
						}
					}
				}
			}

			int actID = this.getState();

			int frmID = this.getFrameIndex();

			int frmCount = this.getFrameCount();

			// The chosen box is cleared first, so a frame without that rectangle leaves it all
			// zero, which callers read as no box.
			switch (WhichSet) {
			case 0:
				Game.clearArray(bounds3);
				break;
			case 1:
				Game.clearArray(areaB);
				break;
			case 2:
				Game.clearArray(attackBounds);
				break;
			case 3:
				Game.clearArray(bounds2);
				break;
			default:

				return;
			}

			if (actID < 0 || frmID < 0) {
				return;
			}

			if (frmID > frmCount - 1) {
				return;
			}

			int index = anim.getSprite().frameIndex(actID, frmID);

			switch (WhichSet) {
			case 0:

				if (WhichSet == 4) {

					bounds3[0] = posX;
					bounds3[1] = posY;
					bounds3[2] = posX + (params[2] << 8);
					bounds3[3] = posY + (params[3] << 8);
				} else if (anim.getSprite().rectCount(index) > 0) {

					addBoundsOffsets(actID, frmID, 0, bounds3, flags & 7);
				}

				break;
			case 1:

				if (anim.getSprite().rectCount(index) > 1) {

					addBoundsOffsets(actID, frmID, 1, areaB, flags & 7);
				}
				break;
			case 2:

				if (anim.getSprite().rectCount(index) > 2) {

					addBoundsOffsets(actID, frmID, 2, attackBounds, flags & 7);
				}

				break;
			case 3:

				// The player's bounds2 becomes a 40x40 box at the view centre (scroll plus 200,
				// 120) while returning or in state 38.
				if (kind == 0
						&& (Game.player.returning || Game.player.state == 38)) {
					int cameraX = Game.scrollX + 200;
					int cameraY = Game.scrollY + 120;

					bounds2[0] = cameraX - 20 << 8;
					bounds2[1] = cameraY - 20 << 8;
					bounds2[2] = cameraX + 20 << 8;
					bounds2[3] = cameraY + 20 << 8;

					break;
				}
				// copyRect gives pixels relative to the object; the pixel position is added and
				// the result shifted to fixed point.
				anim.getSprite().copyRect(bounds2, actID, frmID, 0, 0,
						flags & 0x1);

				bounds2[0] = bounds2[0] + (posX >> 8);
				bounds2[1] = bounds2[1] + (posY >> 8);
				bounds2[2] = bounds2[2] + (posX >> 8);
				bounds2[3] = bounds2[3] + (posY >> 8);

				bounds2[0] = bounds2[0] << 8;
				bounds2[1] = bounds2[1] << 8;
				bounds2[2] = bounds2[2] << 8;
				bounds2[3] = bounds2[3] << 8;

				break;
			}
		} else if (kind == 100) {

			if (bounds2 == null) {
				bounds2 = new int[4];
			}
			Game.clearArray(bounds2);

			bounds2[0] = posX;
			bounds2[1] = posY;
			bounds2[2] = posX + (params[1] << 8);
			bounds2[3] = posY + (params[2] << 8);
		} else if (kind == 104 || kind == 105) {

			if (bounds2 == null) {
				bounds2 = new int[4];
			}
			Game.clearArray(bounds2);

			bounds2[0] = posX;
			bounds2[1] = posY;
			bounds2[2] = posX + (params[0] << 8);
			bounds2[3] = posY + (params[1] << 8);
		} else if (kind == 103) {

			if (bounds2 == null) {
				bounds2 = new int[4];
			}
			Game.clearArray(bounds2);

			bounds2[0] = posX;
			bounds2[1] = posY;
			bounds2[2] = posX + (params[2] << 8);
			bounds2[3] = posY + (params[3] << 8);
		} else if (kind == 9) {

			if (bounds2 == null) {
				bounds2 = new int[4];
			}
			Game.clearArray(bounds2);

			// Kind 9: offset params[8], params[9] and size params[1], params[2] in pixels.
			bounds2[0] = posX + (params[8] << 8);
			bounds2[1] = posY + (params[9] << 8);
			bounds2[2] = bounds2[0] + (params[1] << 8);
			bounds2[3] = bounds2[1] + (params[2] << 8);
		}

		else if (kind == 2) {
			if (params[0] == 2) {

				if (bounds2 == null) {
					bounds2 = new int[4];
				}
				Game.clearArray(bounds2);

				// Kind 2 type 2 uses a 20-px square round its point.
				bounds2[0] = posX - 10 * 256;
				bounds2[1] = posY - 10 * 256;
				bounds2[2] = posX + 10 * 256;
				bounds2[3] = posY + 10 * 256;
			}
		} else if (kind == 106) {

			if (bounds2 == null) {
				bounds2 = new int[4];
			}
			Game.clearArray(bounds2);

			// Kind 106 uses a box 40 px wide and 240 px high (120 * 256 each way) centred on it.
			bounds2[0] = posX - 20 * 256;
			bounds2[1] = posY - 12 * 10 * 256;
			bounds2[2] = posX + 20 * 256;
			bounds2[3] = posY + 12 * 10 * 256;
		} else if (kind == 107) {

			if (bounds2 == null) {
				bounds2 = new int[4];
			}
			Game.clearArray(bounds2);

			bounds2[0] = posX;
			bounds2[1] = posY;
			bounds2[2] = posX + (params[1] << 8);
			bounds2[3] = posY + (params[2] << 8);
		}
	}


    /**
     * fillBounds gives the left and top and, for most boxes, width and height, which this turns
     * into absolute fixed-point corners. For kinds 0 and 1, box 2 keeps its right and bottom as
     * given, and callers use only its left and top as the firing point.
     */
    private void addBoundsOffsets(final int a, final int b, final int c, final int[] array, final int n) {
        anim.getBoxes().fillBounds(a, b, c, array, n & 0x7);
        array[0] += this.offsetX >> 8;
        array[1] += this.offsetY >> 8;
        if (this.kind == 1) {
            array[0] += this.posX >> 8;
            array[1] += this.posY >> 8;
            if (c != 2) {
                array[2] += array[0];
                array[3] += array[1];
            }
        }
        else if (this.kind == 0) {
            array[0] += this.posX >> 8;
            array[1] += this.posY >> 8;
            if (c != 2) {
                array[2] += array[0];
                array[3] += array[1];
            }
        }
        else {
            array[0] += this.posX >> 8;
            array[1] += this.posY >> 8;
            array[2] += array[0];
            array[3] += array[1];
        }
        array[0] <<= 8;
        array[1] <<= 8;
        array[2] <<= 8;
        array[3] <<= 8;
    }

    /**
     * True when contacts[8] is 4 or 5, is 6 while not flipped, or is 7 while flipped.
     */
    final boolean onCoverTile() {
        if (this.contacts[8] != 5 && (this.isFlipped() || this.contacts[8] != 6) && (!this.isFlipped() || this.contacts[8] != 7)) {
            if (this.contacts[8] != 4) {
                return false;
            }
        }
        return true;
    }

    boolean canMoveDir(final int n) {
        // Directions 0 to 3 stop at the map edges: 0 and 1 at coordinate 0, and 2 and 3 at
        // Game.levelBounds[2] and Game.levelBounds[6]. Other values of n skip the edge test and index
        // contacts directly.
        switch (n) {
            case 0: {
                if (this.areaB[0] >> 8 <= 0) {
                    return false;
                }
                break;
            }
            case 1: {
                if (this.bounds2[1] >> 8 <= 0) {
                    return false;
                }
                break;
            }
            case 2: {
                if (this.areaB[2] >> 8 >= Game.levelBounds[2]) {
                    return false;
                }
                break;
            }
            case 3: {
                if (this.areaB[3] >> 8 >= Game.levelBounds[6]) {
                    return false;
                }
                break;
            }
        }
        // A value of 0, 2 or 3 in contacts[n] blocks that direction.
        return this.contacts[n] != 0 && this.contacts[n] != 2 && this.contacts[n] != 3;
    }

    /**
     * Tile types the walk tests treat as passable.
     */
    static boolean isMobileType(final int n) {
        return n == 1 || n == 3 || n == 4 || n == 5 || n == 6 || n == 7 || n == 11 || n == 9 || n == 10 || n == 8;
    }

    /**
     * update(force) still steps special objects.
     */
    final boolean isSpecial() {
        return (this.flags & 0x10000) != 0x0 || this.kind == 2;
    }

    // Walks the tile line between two points and reports whether any tile on it blocks.
    private boolean isPathBlocked(int n, int n2, int n3, int n4, final int n5) {
        n >>= 8;
        n2 >>= 8;
        n3 >>= 8;
        n4 >>= 8;
        // Bresenham stepping over 20-px tiles from the start tile; the end tile itself is not
        // tested. From tile (0,0) to (4,2) it checks (0,0), (1,0), (2,1) and (3,1).
        int n6 = n / 20;
        final int n7 = n3 / 20;
        int n8 = n2 / 20;
        final int n9 = n4 / 20;
        int n10 = n7 - n6;
        int n11 = n9 - n8;
        int n12;
        if (n10 < 0) {
            n10 = -n10;
            n12 = -1;
        }
        else {
            n12 = 1;
        }
        int n13;
        if (n11 < 0) {
            n11 = -n11;
            n13 = -1;
        }
        else {
            n13 = 1;
        }
        if (n10 > n11) {
            int n14 = n10 >> 1;
            while (n6 != n7) {
                if (isTileBlocked(0, n6, n8)) {
                    return true;
                }
                n6 += n12;
                n14 += n11;
                if (n14 > n10) {
                    n8 += n13;
                    n14 -= n10;
                }
            }
        }
        else {
            int n15 = n11 >> 1;
            while (n8 != n9) {
                if (isTileBlocked(0, n6, n8)) {
                    return true;
                }
                n8 += n13;
                n15 += n10;
                if (n15 > n11) {
                    n6 += n12;
                    n15 -= n11;
                }
            }
        }
        return false;
    }

    /**
     * Only mode 0 exists: tile type 2 blocks.
     */
    private static boolean isTileBlocked(final int n, final int n2, final int n3) {
        switch (n) {
            case 0: {
                if (Game.tileAt(n2, n3) == 2) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Within 20 px (5120) horizontally it always counts as facing; otherwise a mirrored object
     * faces targets on its left and an unmirrored one those on its right.
     */
    final boolean isFacing(final Actor actor) {
        if (actor == null) {
            return false;
        }
        final boolean b = (this.flags & 0x1) != 0x0;
        final boolean b2 = this.posX - actor.posX > 0;
        if (Game.abs(this.posX - actor.posX) < 5120) {
            return true;
        }
        return b == b2;
    }

    final boolean isFlipped() {
        return (this.flags & 0x1) != 0x0;
    }

    /**
     * Damage by hazard type. A roll above 70 doubles the weapon-based types 0 and 11 (weapon-table
     * entry 1 for the player's slot). Type 2 gives 100 on that roll, 50 otherwise, and sets or
     * clears alwaysChase to match.
     */
    static int damageFor(int n) {
        int n2 = Game.randomInt(0, 100);
        final int n3 = 1;
        if (n2 > 70) {
            n2 = 2;
        }
        else {
            n2 = n3;
        }
        switch (n) {
            case 3: {
                if (Game.player.isLocked()) {
                    return 8;
                }
                return 15;
            }
            case 8: {
                return 5;
            }
            case 1:
            case 15: {
                return 10;
            }
            case 5: {
                return 20;
            }
            case 10: {
                return 20;
            }
            case 0:
            case 11: {
                if (Actor.alwaysChase) {
                    return 250;
                }
                return PlayerUnit.table[Game.player.slot * 7 + 1] * n2;
            }
            case 12: {
                return 50;
            }
            case 13: {
                return 50;
            }
            case 2: {
                if (n2 == 2) {
                    Actor.alwaysChase = true;
                }
                else {
                    Actor.alwaysChase = false;
                }
                return n2 * 50;
            }
            case 9: {
                return 0;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Routes damage by target: the player through takeDamage, the partner's params[8] except in
     * modes 0 and 2, kind 1 by hit type n2, and kinds 11 and 5 (only with params[4] == 1) losing
     * hit points down to 0.
     */
    final void applyDamage(final Actor actor, int n, int n2, final int n3, final int n4, final int n5) {
        if (actor == Game.player) {
            Game.player.takeDamage(this, n, n2);
            return;
        }
        if (actor == Game.partner) {
            if (n5 != 2 && n5 != 0) {
                final int[] params = Game.partner.params;
                final int n6 = 8;
                params[n6] -= n;
                if (Game.partner.params[n6] < 0) {
                    Game.partner.params[n6] = 0;
                }
            }
            else {
                final int[] params2 = Game.partner.params;
                final int n7 = 8;
                params2[n7] -= 0;
                if (Game.partner.params[n7] < 0) {
                    Game.partner.params[n7] = 0;
                }
            }
            return;
        }
        if (actor.kind == 1) {
            // Type 2 knocks a living kind-1 object down (animation 41, state 31) and sends one
            // without hit points to hurt state 9 with 57 or 18; a dying one (state 12) is left
            // alone.
            if (n2 == 2) {
                if (actor.state == 12) {
                    return;
                }
                if (Game.altSprite) {
                    actor.setAnimation(18, 1);
                }
                else {
                    actor.setAnimation(57, 1);
                }
                actor.setState(9);
                if (actor.params[9] > 0) {
                    actor.setAnimation(41, 1);
                    actor.setState(31);
                }
            }
            else {
                actor.params[9] -= n;
                // Type 4 stores the hitter's position in params[26] and params[27] and puts the
                // object straight into dying state 12.
                if (n2 == 4) {
                    actor.params[26] = this.posX;
                    actor.params[27] = this.posY;
                    actor.setAnimation(1, 1);
                    actor.setState(12);
                }
                else {
                    // Type 1 raises the alert and tries a knockback of 10 % of (n3, n4). It adds
                    // threat towards the shooter, 40 per point to params[25] for mode 3 (the
                    // partner's shots) and 10 per point to params[24] otherwise, each capped at
                    // 1200.
                    if (n2 == 1) {
                        Actor.aiPhase = 2;
                        if ((n3 != 0 || n4 != 0) && actor.params[9] > 0 && !actor.isFrozen() && actor.state != 22) {
                            actor.velX = n3 * 10 / 100;
                            actor.velY = n4 * 10 / 100;
                            final int savedX = actor.posX;
                            final int savedY = actor.posY;
                            actor.applyVelocity();
                            // Keep the knockback only if the pushed position is still walkable and inside the area
                            if (!isMobileType(actor.getCenterTile()) || !Game.intersects(actor.bounds3, Game.viewRect)) {
                                actor.velX = 0;
                                actor.velY = 0;
                            }
                            // The trial move is undone; only the kept velocity moves the object,
                            // when updateAI applies it.
                            actor.posX = savedX;
                            actor.posY = savedY;
                        }
                        if (n5 == 3) {
                            actor.params[25] += (n << 2) * 10;
                            if (Game.partner != null) {
                                actor.faceTowards(Game.partner.posX, Game.partner.posY);
                            }
                        }
                        else {
                            actor.params[24] += n * 10;
                            actor.faceTowards(Game.player.posX, Game.player.posY);
                        }
                        if (actor.params[25] > 1200) {
                            actor.params[25] = 1200;
                        }
                        if (actor.params[24] > 1200) {
                            actor.params[24] = 1200;
                        }
                    }
                    else if (actor.params[9] < 0) {
                        actor.params[9] = 0;
                        actor.die();
                    }
                    else {
                        actor.setState(9);
                        actor.triggerAlert();
                    }
                }
            }
        }
        else if (actor.kind == 11) {
            final int[] params3 = actor.params;
            final int n9 = 1;
            params3[n9] -= n;
            if (actor.params[n9] < 0) {
                actor.params[n9] = 0;
            }
        }
        else if (actor.kind == 5) {
            if (actor.params[4] != 1) {
                return;
            }
            final int[] params4 = actor.params;
            final int n10 = 2;
            params4[n10] -= n;
            if (actor.params[n10] < 0) {
                actor.params[n10] = 0;
            }
        }
    }

    /**
     * Damages every object whose bounds3 overlaps this one's, or, for kind 1, whose bounds2 does;
     * kind-19 type-9 blocks are removed instead. With b false the player is skipped. An empty
     * bounds3 (left equal to right) means no hit this step, and each object's bounds3 is refreshed
     * on the way.
     */
    private void attackNearby(final int n, final int n2, final boolean b) {
        this.updateBounds(0);
        if (this.bounds3[0] == this.bounds3[2]) {
            return;
        }
        for (int i = 0; i < Game.actorCount; ++i) {
            if (b || Game.actors[i].kind != 0) {
                Game.actors[i].updateBounds(0);
                if (Game.intersects(this.bounds3, Game.actors[i].bounds3) || (Game.actors[i].kind == 1 && Game.intersects(this.bounds3, Game.actors[i].bounds2))) {
                    if (Game.actors[i].kind == 19 && Game.actors[i].params[0] == 9) {
                        Game.actors[i].markDone();
                    }
                    else {
                        this.applyDamage(Game.actors[i], n, n2, 0, 0, n2);
                    }
                }
            }
        }
    }

    private void updateBehavior2() {
        switch (this.params[0]) {
            case 1: {
                return;
            }
            case 3: {
                // The curve takes n steps: 8, or 4 for params[1] == 23.
                int n = 8;
                if (this.params[1] == 23) {
                    n = 4;
                }
                switch (this.params[1]) {
                    // Types 1, 5 and 6 loop their animation and deal 20 of type 1 to objects other
                    // than the player on each step.
                    case 1:
                    case 5:
                    case 6: {
                        this.setAnimation(this.params[1], -1);
                        this.attackNearby(20, 1, false);
                        // Removed once bounds2 no longer overlaps Game.viewRect.
                        if (!Game.intersects(this.bounds2, Game.viewRect)) {
                            this.markDone();
                        }
                        return;
                    }
                    case 7:
                    case 8:
                    case 12: {
                        // Types 7, 8 and 12 fly along the curve that spawnUnit stored in
                        // params[4..9] (start, control, end), at step params[2] of n. Past the end
                        // they switch to their landing animation: 8 to 10, 7 to 9, 12 to 13.
                        if (this.params[2] > n) {
                            if (this.params[1] == 8) {
                                this.params[1] = 10;
                                this.setAnimation(10, 1);
                                return;
                            }
                            if (this.params[1] == 7) {
                                this.params[1] = 9;
                                this.setAnimation(9, 1);
                                return;
                            }
                            if (this.params[1] == 12) {
                                this.params[1] = 13;
                                this.setAnimation(13, 1);
                            }
                            return;
                        }
                        Game.curvePoint(Game.toScreenX(this.params[4]), Game.toScreenY(this.params[5]), Game.toScreenX(this.params[6]), Game.toScreenY(this.params[7]), Game.toScreenX(this.params[8]), Game.toScreenY(this.params[9]), this.params[2] * Game.scale / n);
                        this.screenX = Game.outX;
                        this.screenY = Game.outY;
                        this.applyOrigin();
                        final int[] params = this.params;
                        final int n2 = 2;
                        ++params[n2];
                        // A type-8 object in flight lands early when it touches a charging kind-1
                        // object.
                        if (this.params[1] == 8) {
                            for (int i = 0; i < Game.actorCount; ++i) {
                                if (Game.actors[i].kind == 1 && Game.actors[i].isCharging()) {
                                    if (Game.intersects(this.bounds2, Game.actors[i].bounds2)) {
                                        this.params[1] = 10;
                                        this.setAnimation(10, 1);
                                        return;
                                    }
                                }
                            }
                        }
                        return;
                    }
                    case 10:
                    // A landed object explodes when its animation ends. While the player's areaB
                    // touches it (boxes lifted 2 px) it shows prompt 78 and locks input, and key
                    // mask 262144 lets the player take it (state 40).
                    case 9: {
                        if (this.anim.isDone()) {
                            Game.explode(this.posX, this.posY, -1, false, false, false, 0);
                            this.markDone();
                            this.enableHelperOverlay();
                            Game.inputLocked = false;
                            return;
                        }
                        this.updateBounds(0);
                        this.bounds3[1] -= 512;
                        this.bounds3[3] -= 512;
                        this.bounds2[1] -= 512;
                        this.bounds2[3] -= 512;
                        if (Game.intersects(Game.player.areaB, this.bounds3)) {
                            if (this.attachHelper(78, Game.player.posX, Game.player.posY)) {
                                Game.inputLocked = true;
                            }
                            if (Game.keyPressed(262144)) {
                                Game.player.setState(40);
                                this.markDone();
                                Game.inputLocked = false;
                                return;
                            }
                        }
                        else {
                            this.enableHelperOverlay();
                        }
                        // A landed object also breaks kind-19 type-9 blocks of subtype 0 that it
                        // touches and turns their tile into type 1.
                        for (int j = 0; j < Game.actorCount; ++j) {
                            if (Game.actors[j].kind == 19 && Game.actors[j].params[0] == 9 && Game.actors[j].params[1] == 0 && Game.intersects(Game.actors[j].bounds2, this.bounds2)) {
                                Game.actors[j].markDone();
                                final int n3 = Game.actors[j].posX >> 8;
                                final int n4 = 20;
                                final int n5 = n3 / n4;
                                final int n6 = Game.actors[j].posY >> 8;
                                Game.refreshTile(n5, n6 / n4);
                                Game.setTile(n5, n6 / n4, 1);
                            }
                        }
                        return;
                    }
                    case 14: {
                        break;
                    }
                    case 15: {
                        this.markDone();
                        return;
                    }
                    default: {
                        this.attackNearby(100, 2, true);
                        break;
                    }
                }
                break;
            }
            case 5: {
                return;
            }
            default: {
                break;
            }
        }
        // Types not handled above end when their animation finishes or is missing.
        if (this.anim == null || this.anim.isDone()) {
            this.markDone();
        }
    }

    /**
     * Camera region. While the player's bounds3 (or, when the player is locked, the view centre)
     * is inside it and no other region holds Game.selected, it selects itself and clamps the
     * scrollLimits sides chosen by params[1] bits 0x1 to 0x8 to its box; right and bottom subtract
     * the 400x240 view. Leaving releases the selection and re-clamps the camera.
     */
    private void updateHighlight() {
        if (Game.player.state == 19) {
            return;
        }
        boolean b = Game.intersects(Game.player.bounds3, this.bounds2);
        if (Game.player.isLocked()) {
            b = Game.contains(Game.scrollX + 200 << 8, Game.scrollY + 120 << 8, this.bounds2);
        }
        if (!b || (Game.selected != null && Game.selected != this)) {
            if (Game.selected == this) {
                Game.selected = null;
                Game.clampCamera(Game.scrollLimits);
            }
            return;
        }
        Game.selected = this;
        if ((this.params[1] & 0x1) != 0x0) {
            Game.scrollLimits[0] = this.bounds2[0] >> 8;
        }
        if ((this.params[1] & 0x2) != 0x0) {
            Game.scrollLimits[1] = this.bounds2[1] >> 8;
        }
        if ((this.params[1] & 0x4) != 0x0) {
            Game.scrollLimits[2] = (this.bounds2[2] >> 8) - 400;
        }
        if ((this.params[1] & 0x8) != 0x0) {
            Game.scrollLimits[3] = (this.bounds2[3] >> 8) - 240;
        }
    }

    private void updateRecoil() {
        if (Game.player.isLocked()) {
            return;
        }
        // Types 0 and 3 act on the player in state 1 or 2 inside bounds2 and facing as params[3]
        // requires: 1 or 3 mirrored, 0 or 2 not.
        switch (this.params[0]) {
            case 0:
            case 3: {
                if (Game.player.state != 2 && Game.player.state != 1) {
                    return;
                }
                if (Game.contains(Game.player.posX, Game.player.posY, new int[] { this.bounds2[0], this.bounds2[1], this.bounds2[2], this.bounds2[3] }) && ((this.params[3] == 1 || this.params[3] == 3) && Game.player.isFlipped() || ((this.params[3] == 0 || this.params[3] == 2) && !Game.player.isFlipped()))) {
                    Game.playSound(21);
                    // Type 0 stops the player in state 23 with animation 42 and sets its facing: 1
                    // gives 2, 0 gives 4, and 2 or 3 give 1 with the player centred in the box.
                    if (this.params[0] == 0) {
                        final Actor player3 = Game.player;
                        final Actor player4 = Game.player;
                        final int n5 = 0;
                        player4.velY = n5;
                        player3.velX = n5;
                        Game.player.state = 23;
                        Game.player.setAnimation(42, 1);
                        if (this.params[3] == 1) {
                            Game.player.facing = 2;
                            return;
                        }
                        if (this.params[3] == 0) {
                            Game.player.facing = 4;
                            return;
                        }
                        if (this.params[3] != 2 && this.params[3] != 3) {
                            return;
                        }
                        Game.player.facing = 1;
                        Game.player.posX = this.bounds2[0] + this.bounds2[2] >> 1;
                    }
                    else if (this.params[0] == 3) {
                        final Actor player5 = Game.player;
                        final Actor player6 = Game.player;
                        final int n6 = 0;
                        player6.velY = n6;
                        player5.velX = n6;
                        if (Game.player.isFlipped()) {
                            Game.player.posX = this.bounds2[0];
                        }
                        else {
                            Game.player.posX = this.bounds2[2];
                        }
                        Game.player.state = 30;
                        Game.player.setAnimation(51, 1);
                        return;
                    }
                }
                return;
            }
            case 1: {
                // Type 1 catches the player in state 24 and places it on the box diagonal: posY =
                // top + (edge x - left) * height / width. A box 40 px wide and 20 high with the
                // edge 10 px in puts it 5 px below the top. params[3] == 1 uses the left edge and
                // animation 53; otherwise the right edge and animation 50.
                if (Game.player.state != 24) {
                    return;
                }
                Game.player.updateBounds(0);
                if (!Game.intersects(this.bounds2, Game.player.bounds3)) {
                    return;
                }
                Game.playSound(21);
                final Actor player = Game.player;
                final Actor player2 = Game.player;
                final int n = 0;
                player2.velY = n;
                player.velX = n;
                Game.player.state = 26;
                final int n2 = this.bounds2[2] - this.bounds2[0];
                final int n3 = this.bounds2[3] - this.bounds2[1];
                int n4;
                if (this.params[3] == 1) {
                    n4 = this.bounds2[1] - this.bounds2[3];
                }
                else {
                    n4 = n3;
                }
                final int abs = Game.abs(n2 >> 8);
                final int abs2 = Game.abs(n4 >> 8);
                if (this.params[3] == 1) {
                    Game.player.setAnimation(53, 1);
                    Game.player.posY = this.bounds2[1] + (Game.player.bounds3[0] - this.bounds2[0]) * abs2 / abs;
                    Game.player.posX = Game.player.bounds3[0];
                    Game.player.damage = -6;
                    return;
                }
                Game.player.setAnimation(50, 1);
                Game.player.posY = this.bounds2[1] + (Game.player.bounds3[2] - this.bounds2[0]) * abs2 / abs;
                Game.player.posX = Game.player.bounds3[2];
                break;
            }
            case 2: {
                return;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Creates a kind-15 pickup of type n at the given fixed-point point (record slots take
     * pixels), with flags 0 and damage 20; false when create returns null.
     */
    private static boolean spawnProjectile(final int n, final int n2, final int n3, final int n4) {
        final short[] array = new short[7];
        array[0] = 15;
        array[1] = -1;
        array[2] = (short)(n2 >> 8);
        array[3] = (short)(n3 >> 8);
        array[4] = (short)n;
        array[5] = 0;
        array[6] = 20;
        if (create(15, array) != null) {
            return true;
        }
        return false;
    }

    /**
     * Creates the helper marker the first time: kind 9, animation n, a 50x50 box, damage 100,
     * switched to type 3 after creation, starting with 0x10 set. Later calls only move it and
     * change its animation. A negative n does nothing.
     */
    final boolean attachHelper(final int n, final int n2, final int n3) {
        if (n < 0) {
            return false;
        }
        if (this.helper == null) {
            final short[] array = new short[16];
            array[0] = 9;
            array[1] = -1;
            array[2] = (short)(n2 >> 8);
            array[3] = (short)(n3 >> 8);
            array[4] = (short)n;
            array[7] = 50;
            array[8] = 50;
            array[9] = 0;
            array[10] = 0;
            array[11] = 0;
            array[5] = 0;
            array[6] = 100;
            array[13] = 0;
            array[14] = 0;
            array[15] = -1;
            final Actor actor = create(9, array);
            boolean b;
            if (actor != null) {
                this.helper = actor;
                this.helper.params[7] = 3;
                b = true;
            }
            else {
                b = false;
            }
            if (b) {
                return true;
            }
            return false;
        }
        else {
            if (this.helper == null) {
                return false;
            }
            this.helper.setAnimation(n, -1);
            this.helper.posX = n2;
            this.helper.posY = n3;
            return true;
        }
    }

    /**
     * Clears Game.hudDirty even when there is no helper.
     */
    final void detachHelper() {
        Game.hudDirty = false;
        if (this.helper == null) {
            return;
        }
        this.helper.markDone();
        this.helper = null;
    }

    /**
     * Clears 0x10 and sets 0x8 and 0x4 on the helper; enableHelperOverlay reverses all three.
     */
    final void disableHelperOverlay() {
        if (this.helper == null) {
            return;
        }
        final Actor helper = this.helper;
        helper.flags &= 0xFFFFFFEF;
        final Actor helper2 = this.helper;
        helper2.flags |= 0x8;
        final Actor helper3 = this.helper;
        helper3.flags |= 0x4;
    }

    final void enableHelperOverlay() {
        if (this.helper == null) {
            return;
        }
        final Actor helper = this.helper;
        helper.flags |= 0x10;
        final Actor helper2 = this.helper;
        helper2.flags &= 0xFFFFFFF7;
        final Actor helper3 = this.helper;
        helper3.flags &= 0xFFFFFFFB;
    }

    static {
        Actor.aiPhase = 0;
        Actor.paused = false;
        Actor.alwaysChase = false;
    }


    /**
     * Only type-9 blocks act. Subtype 0 breaks when a kind-5 object touches it, spawning debris,
     * deactivating itself and hurting the player by 100, or when a live hazard hits it, spawning
     * debris and opening its tile. Type-2 hazards are tested by their point params[15],
     * params[16].
     */
    private void updateMechanism() {
        switch (params[0]) {
            case 9:
                switch (params[1]) {
                    case 0:
                        {
                            int index = 0;
                            while (index < Game.actorCount) {
                                if (Game.actors[index].kind != 5
                                        || !Game.intersects(bounds2, Game.actors[index].bounds2)) {
                                    index++;
                                    continue;
                                }
                                destroy();
                                Game.spawnActor(posX, posY, 3, 0);
                                deactivate();
                                Game.player.takeDamage(null, 100, 0);
                                break;
                            }
                            for (int objectIndex = 0; objectIndex < Game.hazardCount; objectIndex++) {
                                if (Game.objects[objectIndex] != null && Game.objects[objectIndex].params[0] != 1
                                        && Game.objects[objectIndex].params[0] != 8
                                        && Game.objects[objectIndex].params[0] != 9
                                        && Game.objects[objectIndex].params[0] != 5
                                        && (Game.intersects(Game.objects[objectIndex], bounds2)
                                        && Game.objects[objectIndex].params[0] != 2
                                        || Game.contains(Game.objects[objectIndex].params[15],
                                                Game.objects[objectIndex].params[16], bounds2)
                                        && Game.objects[objectIndex].params[0] == 2)) {
                                    destroy();
                                    Actor effect;
                                    if ((effect = Game.spawnActor(posX, posY, 3, 0)) != null) {
                                        effect.flags = Game.player.flags & 3;
                                    }
                                    Game.objects[objectIndex].state = 2;
                                    int tileX = (posX >> 8) / 20;
                                    int tileY = (posY >> 8) / 20;
                                    Game.refreshTile(tileX, tileY);
                                    Game.setTile(tileX, tileY, 1);
                                }
                            }
                            return;
                        }
                    case 1:
                        // Subtype 1 breaks only on a kind-5 object.
                        for (int index = 0; index < Game.actorCount; index++) {
                            if (Game.actors[index].kind == 5
                                    && Game.intersects(bounds2, Game.actors[index].bounds2)) {
                                destroy();
                                Game.spawnActor(posX, posY, 3, 0);
                                deactivate();
                                return;
                            }
                        }
                        return;
                    case 2:
                        {
                            // Subtype 2 marks its covered tiles as type 3 on every step.
                            updateBoxes(0);
                            // covered area in tiles (20 px per tile)
                            int left = (bounds3[0] >> 8) / 20;
                            int top = (bounds3[1] >> 8) / 20;
                            int right = (bounds3[2] >> 8) / 20;
                            int bottom = (bounds3[3] >> 8) / 20;
                            for (int tileX = left; tileX < right + 1; tileX++) {
                                for (int tileY = top; tileY < bottom + 1; tileY++) {
                                    Game.setTile(tileX, tileY, 3);
                                }
                            }
                            updateBoxes(1);
                            // With the player's body box on it in action 0, 3 or 9, key mask 16416
                            // starts the player's action (state 73, animation 70), opens the tiles
                            // and moves to subtype 3; without the key it shows prompt 5.
                            if (Game.intersects(areaB, Game.player.bodyBox) && !Game.player.isDying()
                                    && (Game.player.anim.getAction() == 0 || Game.player.anim.getAction() == 3
                                    || Game.player.anim.getAction() == 9)) {
                                if (Game.keyDown(16416)) {
                                    hideHint();
                                    Game.player.velX = 0;
                                    Game.player.velY = 0;
                                    Game.player.accelX = 0;
                                    Game.player.accelY = 0;
                                    Game.player.state = 73;
                                    Game.player.setAction(70, 1);
                                    for (int tileX = left; tileX < right + 1; tileX++) {
                                        for (int tileY = top; tileY < bottom + 1; tileY++) {
                                            Game.setTile(tileX, tileY, 1);
                                        }
                                    }
                                    Game.playSound(7);
                                    setAction(3, 1);
                                    params[1] = 3;
                                } else {
                                    showMarker(5, areaB[0], areaB[1]);
                                    confirmHint();
                                }
                                Game.inTriggerArea = true;
                                return;
                            }
                            Game.inTriggerArea = false;
                            hideHint();
                            return;
                        }
                    case 3:
                        // Subtype 3 waits for its animation, then plays 4 and becomes subtype 4,
                        // which rewrites its tiles on every step: variant 1, type 6 in the
                        // leftmost column and type 3 elsewhere.
                        if (anim.isFinished()) {
                            setAction(4, 1);
                            params[1] = 4;
                            break;
                        }
                        return;
                    case 4:
                        {
                            updateBoxes(0);
                            int left = (bounds3[0] >> 8) / 20;
                            int top = (bounds3[1] >> 8) / 20;
                            int right = (bounds3[2] >> 8) / 20;
                            int bottom = (bounds3[3] >> 8) / 20;
                            for (int tileX = left; tileX < right + 1; tileX++) {
                                for (int tileY = top; tileY < bottom + 1; tileY++) {
                                    Game.setTileVariant(tileX, tileY, 1);
                                    if (tileX == left) {
                                        Game.setTile(tileX, tileY, 6);
                                    } else {
                                        Game.setTile(tileX, tileY, 3);
                                    }
                                }
                            }
                            break;
                        }
                    default:
                        return;
                }
                Game.inTriggerArea = false;
                break;
            default:
                break;
        }
    }

    /**
     * Off-screen pointer. It follows tracked object params[1] (or keeps its own point). While that
     * point is outside the view it picks an arrow frame from the angle and distance and places it
     * where the line from the view centre leaves a box 30 px (7680) inside the view. Once the
     * point is in view it tracks in state 2, or with no tracked object removes itself.
     */
    private void updateIndicator() {
        switch (state) {
            case 0:
                {
                    if (params[1] > 0) {
                        if (Game.trackedEntity == null) {
                            Game.trackedEntity = Game.findActor(params[1]);
                        }
                        if (Game.trackedEntity == null) {
                            state = 1;
                            return;
                        }
                        posX = Game.trackedEntity.posX;
                        posY = Game.trackedEntity.posY;
                        if (Game.contains(posX, posY, Game.viewRect)) {
                            state = 2;
                            return;
                        }
                    } else if (Game.contains(posX, posY, Game.viewRect)) {
                        state = 1;
                        return;
                    }
                    int centerX = Game.scrollX + 200 << 8;
                    int centerY = Game.scrollY + 120 << 8;
                    int angle = Game.angleTo(posX - centerX, posY - centerY);
                    // The angle (0 to 255) is rounded to the nearest 32nds-of-circle direction: 70
                    // gives (70 + 16) / 32 = 2.
                    int direction = (angle + 16) / 32;
                    int distance = Game.distance(centerX, centerY, posX, posY);
                    // The size set comes from distance / 400: beyond 2 it is set 0, 1 or 2 gives
                    // set 1, nearer gives set 2, and a busy player forces set 0. Angle 70 at range
                    // 1 gives frame 37 + 2 + 9 = 48.
                    int range = distance / 400;
                    int size;
                    if (range > 2) {
                        size = 0;
                    } else if (range >= 1 && range <= 2) {
                        size = 1;
                    } else {
                        size = 2;
                    }
                    if (Game.player.isBusy()) {
                        size = 0;
                    }
                    params[2] = 37 + direction % 9 + size * 9;
                    int clipX = Game.viewRect[0] + 7680;
                    int clipY = Game.viewRect[1] + 7680;
                    int clipWidth = Game.viewRect[2] - Game.viewRect[0] - 15360;
                    int clipHeight = Game.viewRect[3] - Game.viewRect[1] - 15360;
                    int edgeX = 0;
                    int edgeY = 0;
                    // place the arrow where the line from the screen centre to the target leaves the view
                    if (Game.clipLine(centerX, centerY, posX, posY, clipX, clipY, clipWidth, clipHeight) != 0) {
                        if (centerX > posX) {
                            if (Game.clipPoints[0][0] < centerX) {
                                edgeX = Game.clipPoints[0][0];
                            } else if (Game.clipPoints[1][0] < centerX) {
                                edgeX = Game.clipPoints[1][0];
                            }
                        } else if (centerX < posX) {
                            if (Game.clipPoints[0][0] > centerX) {
                                edgeX = Game.clipPoints[0][0];
                            } else if (Game.clipPoints[1][0] > centerX) {
                                edgeX = Game.clipPoints[1][0];
                            }
                        } else {
                            edgeX = centerX;
                        }
                        if (centerY > posY) {
                            if (Game.clipPoints[0][1] < centerY) {
                                edgeY = Game.clipPoints[0][1];
                            } else if (Game.clipPoints[1][1] < centerY) {
                                edgeY = Game.clipPoints[1][1];
                            }
                        } else if (centerY < posY) {
                            if (Game.clipPoints[0][1] > centerY) {
                                edgeY = Game.clipPoints[0][1];
                            } else if (Game.clipPoints[1][1] > centerY) {
                                edgeY = Game.clipPoints[1][1];
                            }
                        } else {
                            edgeY = centerY;
                        }
                    }
                    screenX = Game.toScreenX(edgeX);
                    screenY = Game.toScreenY(edgeY);
                    setAction(params[2], -1);
                    return;
                }
            case 1:
                destroy();
                return;
            case 2:
                if (params[1] > 0) {
                    if (Game.trackedEntity == null) {
                        Game.trackedEntity = Game.findActor(params[1]);
                    }
                    if (Game.trackedEntity == null) {
                        state = 1;
                        return;
                    }
                    posX = Game.trackedEntity.posX;
                    posY = Game.trackedEntity.posY;
                    if (!Game.contains(posX, posY, Game.viewRect)) {
                        state = 0;
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Null objects, kind 1 without hit points and kind 11 without hit points count as inactive;
     * any other object counts as active. A failure reading params is treated as inactive.
     */
    static boolean isInactive(Actor entity) {
        if (entity == null) {
            return true;
        }
        if (entity.kind == 1) {
            try {
                if (entity.params[9] > 0) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        if (entity.kind == 11 && entity.params[1] <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Null objects, kind 1 that is inactive and also dying (states 12, 23, 30 or actions 19, 69,
     * 47, 58) or has no animation, kind 11 that is inactive, and removed kind-19 type-9 blocks can
     * be ignored.
     */
    static boolean isIgnorable(Actor entity) {
        if (entity == null) {
            return true;
        }
        if (entity.kind == 1) {
            if (entity.anim == null) {
                return true;
            }
            try {
                int action = entity.anim.getAction();
                if (!isInactive(entity) || entity.state != 12 && entity.state != 30 && entity.state != 23
                        && action != 19 && action != 69 && action != 47 && action != 58) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        if (entity.kind == 11 && entity.anim != null) {
            if (isInactive(entity)) {
                return true;
            }
        } else if (entity.kind == 19 && entity.params[0] == 9 && (entity.flags & 0x8000) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Steps towards the current path point and moves on when it is reached; true once no path
     * remains.
     */
    public final boolean advancePath(int length) {
        if (currentWay == null) {
            return true;
        }
        if (stepTowards(currentWay.x, currentWay.y, length)) {
            currentWay = currentWay.next;
        }
        if (currentWay == null) {
            return true;
        }
        return false;
    }

    /**
     * Counts the links after the current point; 20 or more makes findPath stop early with the path
     * built so far.
     */
    private boolean pathTooLong() {
        int len = 0;
        if (currentWay == null) {
            len = 0;
        } else {
            for (Point now = currentWay; now.next != null; now = now.next ) {
                len ++;
            }
        }
        if (len >= 20) {
            new StringBuffer().append("too many turn ways!!! + len ").append(len);
            return true;
        }
        return false;
    }

    /**
     * Unlinks the rest of the chain through clearNext before dropping it.
     */
    public final void clearPath() {
        if (currentWay != null && currentWay.next != null) {
            currentWay.next.clearNext();
        }
        currentWay = null;
    }

    /**
     * Plans a chain of points from (x, y) to (bx, by) on a 20-px grid (5120 in fixed point). It
     * walks straight in the direction of each axis while the next cell is walkable. When blocked
     * it scans sideways columns, then rows, for a gap, taking one on the preferred side at once or
     * the nearer one found within 8 cells. The chain starts at the start point, and the result is
     * false when the start is within 20 of the goal.
     */
    public final boolean findPath(int x, int y, int bx, int by) {
        new StringBuffer().append("Get a Path:").append(attackCooldown);
        clearPath();
        int dist;
        if ((dist = Game.distance(x, y, bx, by)) < 20) {
            return false;
        }
        currentWay = new Point(x, y);
        Point last = currentWay;
        int xs = 0;
        int ys = 0;
        boolean canUp = true;
        boolean canDown = true;
        boolean canLeft = true;
        boolean canRight = true;
        while (dist >= 20 && (canLeft || canRight || canUp || canDown)) {
            int xd = bx - x;
            int yd = by - y;
            // Each axis steps one cell towards the goal, or 0 once within a cell on that axis.
            if (Game.abs(xd) < 5120) {
                xs = 0;
            } else if (xd < 0) {
                xs = -5120;
            } else if (xd > 0) {
                xs = 5120;
            }
            if (Game.abs(yd) < 5120) {
                ys = 0;
            } else if (yd < 0) {
                ys = -5120;
            } else if (yd > 0) {
                ys = 5120;
            }
            // Within a cell on both axes it stops, returning true only when some point was added
            // after the start.
            if (xs == 0 && ys == 0) {
                return currentWay.next != null;
            }
            boolean addedWay = false;
            while (isWalkable(x + xs, y + ys) && dist >= 20) {
                x += xs;
                y += ys;
                addedWay = true;
                dist = Game.distance(x, y, bx, by);
                xd = bx - x;
                yd = by - y;
                // The straight run stops as soon as a moving axis comes within a cell, so the next
                // pass can change direction.
                if (xs != 0 && Game.abs(xd) < 5120 || ys != 0 && Game.abs(yd) < 5120) {
                    break;
                }
            }
            if (addedWay) {
                appendWaypoint(last, x, y);
                if (pathTooLong()) {
                    return true;
                }
                if (xs != 0 && Game.abs(xd) < 5120 || ys != 0 && Game.abs(yd) < 5120) {
                    continue;
                }
            }
            // blocked: look left and right for a column that lets us go on vertically
            boolean canTurn = false;
            // The sideways scan runs only when the cell ahead vertically is blocked; it prefers
            // the left when heading left or not moving horizontally.
            canRight = canLeft = !isWalkable(x, y + ys);
            boolean preferLeft = canLeft && xs <= 0;
            int checkStep = 0;
            int leftStep = 0;
            int rightStep = 0;
            while (dist >= 20 && (canLeft || canRight)) {
                checkStep++;
                if (canLeft && leftStep == 0) {
                    if (!isWalkable(x - checkStep * 5120, y)) {
                        canLeft = false;
                    }
                    if (canLeft && isWalkable(x - checkStep * 5120, y + ys)) {
                        if (preferLeft) {
                            canRight = false;
                            canTurn = true;
                            break;
                        }
                        leftStep = checkStep;
                    }
                } else if (checkStep >= 8 && leftStep != 0) {
                    canRight = false;
                    canTurn = true;
                    break;
                }
                if (canRight && rightStep == 0) {
                    if (!isWalkable(x + checkStep * 5120, y)) {
                        canRight = false;
                    }
                    if (canRight && isWalkable(x + checkStep * 5120, y + ys)) {
                        if (!preferLeft) {
                            canLeft = false;
                            canTurn = true;
                            break;
                        }
                        rightStep = checkStep;
                    }
                } else if (checkStep >= 8 && rightStep != 0) {
                    canLeft = false;
                    canTurn = true;
                    break;
                }
                if (!canLeft && !canRight) {
                    break;
                }
                if (canLeft && !canRight) {
                    dist = Game.distance(x - checkStep * 5120, y + ys, bx, by);
                    continue;
                }
                if (!canLeft && canRight) {
                    dist = Game.distance(x + checkStep * 5120, y + ys, bx, by);
                }
            }
            if (canTurn) {
                boolean moved = false;
                if (canLeft) {
                    if (leftStep != 0) {
                        checkStep = leftStep;
                    }
                    // Walks sideways to the column before the gap, then steps diagonally into it,
                    // adding a point for each leg.
                    while (checkStep > 1) {
                        checkStep--;
                        x -= 5120;
                        moved = true;
                    }
                    if (moved) {
                        appendWaypoint(last, x, y);
                    }
                    x -= 5120;
                    y += ys;
                    appendWaypoint(last, x, y);
                    if (pathTooLong()) {
                        return true;
                    }
                    continue;
                }
                if (canRight) {
                    if (rightStep != 0) {
                        checkStep = rightStep;
                    }
                    while (checkStep > 1) {
                        checkStep--;
                        x += 5120;
                        moved = true;
                    }
                    if (moved) {
                        appendWaypoint(last, x, y);
                    }
                    x += 5120;
                    y += ys;
                    appendWaypoint(last, x, y);
                    if (pathTooLong()) {
                        return true;
                    }
                }
                continue;
            }
            // still blocked: look up and down for a row that lets us go on horizontally
            boolean turnFound = false;
            canUp = true;
            canDown = true;
            // The row scan prefers up when heading up or not moving vertically, and mirrors the
            // column scan with the axes swapped.
            boolean preferUp = ys <= 0;
            int scanStep = 0;
            int upStep = 0;
            int downStep = 0;
            while (dist >= 20 && (canUp || canDown)) {
                scanStep++;
                if (canUp && upStep == 0) {
                    if (!isWalkable(x, y - scanStep * 5120)) {
                        canUp = false;
                    }
                    if (canUp && isWalkable(x + xs, y - scanStep * 5120)) {
                        if (preferUp) {
                            canDown = false;
                            turnFound = true;
                            break;
                        }
                        upStep = scanStep;
                    }
                } else if (scanStep >= 8 && upStep != 0) {
                    canDown = false;
                    turnFound = true;
                    break;
                }
                if (canDown && downStep == 0) {
                    if (!isWalkable(x, y + scanStep * 5120)) {
                        canDown = false;
                    }
                    if (canDown && isWalkable(x + xs, y + scanStep * 5120)) {
                        if (!preferUp) {
                            canUp = false;
                            turnFound = true;
                            break;
                        }
                        downStep = scanStep;
                    }
                } else if (scanStep >= 8 && downStep != 0) {
                    canUp = false;
                    turnFound = true;
                    break;
                }
                if (!canUp && !canDown) {
                    break;
                }
                if (canUp && !canDown) {
                    dist = Game.distance(x + xs, y - scanStep * 5120, bx, by);
                    continue;
                }
                if (!canUp && canDown) {
                    dist = Game.distance(x + xs, y + scanStep * 5120, bx, by);
                }
            }
            if (turnFound) {
                boolean moved = false;
                if (canUp) {
                    if (upStep != 0) {
                        scanStep = upStep;
                    }
                    while (scanStep > 1) {
                        scanStep--;
                        y -= 5120;
                        moved = true;
                    }
                    if (moved) {
                        appendWaypoint(last, x, y);
                    }
                    x += xs;
                    y -= 5120;
                    appendWaypoint(last, x, y);
                    if (pathTooLong()) {
                        return true;
                    }
                    continue;
                }
                if (canDown) {
                    if (downStep != 0) {
                        scanStep = downStep;
                    }
                    while (scanStep > 1) {
                        scanStep--;
                        y += 5120;
                        moved = true;
                    }
                    if (moved) {
                        appendWaypoint(last, x, y);
                    }
                    x += xs;
                    y += 5120;
                    appendWaypoint(last, x, y);
                    if (pathTooLong()) {
                        return true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Appends at the tail of the chain, walking from now to the end.
     */
    private static void appendWaypoint(Point now, int x, int y) {
        Point next = new Point(x, y);
        while (now.next != null) {
            now = now.next;
        }
        now.next = next;
    }

    /**
     * Game.distance scaled up by 256; nearestWaypoint's limit of 15360 is in these units.
     */
    public static int distanceBetween(Point from, Point to) {
        return Game.distance(from.x, from.y, to.x, to.y) << 8;
    }

    /**
     * Passes the pixel position of a fixed-point point to Game.getTile.
     */
    private static boolean isWalkable(int x, int y) {
        x = x >> 8;
        y = y >> 8;
        return isMobileType(Game.getTile(x, y));
    }

    /**
     * Debug drawing of each path segment in screen space, alternating two colours.
     */
    private void drawPath() {
        if (currentWay == null) {
            return;
        }
        int x1;
        int y1;
        int x2;
        int y2;
        Point now = currentWay;
        Game.setColor(-1);
        for (int count = 0; now.next != null; now = now.next) {
            count++;
            if ((count & 1) != 0) {
                Game.setColor(-1);
            } else {
                Game.setColor(-65281);
            }
            x1 = (now.x >> 8) - AnimPlayer.originX(0);
            y1 = (now.y >> 8) - AnimPlayer.originY(0);
            x2 = (now.next.x >> 8) - AnimPlayer.originX(0);
            y2 = (now.next.y >> 8) - AnimPlayer.originY(0);
            Game.drawLine(x1, y1, x2, y2);
        }
    }

    /**
     * Spawns kind-3 unit unitId and gives it a curve for updateBehavior2. The curve runs from the
     * attack point, through a control point at the middle x and 50 px (12800) above the higher of
     * start and end, to (interval1, interval2 + 2 px). attackBounds must already hold this frame's
     * attack point, as state 43 ensures.
     */
    public final void spawnUnit(int unitId, int interval1, int interval2) {
        interval2 += 512;
        Actor unit;
        if ((unit = Game.spawnActor(this.posX, this.posY, 3, unitId)) == null) return;
        unit.damage = this.damage;
        int startX = this.attackBounds[0];
        int startY = this.attackBounds[1];
        // >> binds looser than +, so this is (startX + interval1) / 2.
        int centerX = startX + interval1 >> 1;
        int baseY = startY <= interval2 ? startY : interval2;
        unit.params[2] = 0;
        unit.params[4] = startX;
        unit.params[5] = startY;
        unit.params[6] = centerX;
        unit.params[7] = baseY - 12800;
        unit.params[8] = interval1;
        unit.params[9] = interval2;
    }

    /**
     * A negative textId hides the label. labelState holds the text id, length, letters shown, frames
     * left, a frame counter and frames per letter, and it is reused when long enough. The text
     * must be non-empty, because its length is a divisor.
     */
    public final void showLabel(int textId, int duration) {
        if (textId < 0) {
            label = null;
        } else {
            if (labelState != null && labelState.length >= 6) {
                labelState[0] = textId;
                labelState[2] = 0;
            } else {
                labelState = null;
                labelState = new int[6];
                labelState[0] = textId;
                labelState[2] = 0;
            }
            labelState[1] = Game.texts[textId].length();
            labelState[2] = 0;
            labelState[3] = duration <= 0 ? 100 : duration;
            labelState[4] = 0;
            // Frames per letter is half of duration / length: 100 frames and 10 letters give 5.
            labelState[5] = labelState[3] / labelState[1] >> 1 ;
            label = Game.texts[textId];
        }
    }

    /**
     * Draws a callout with a leader line and the partly typed text, opening away from the nearer
     * screen edge (leftwards right of x 200). Each call counts labelState[3] down, and the label
     * hides when it runs out.
     */
    public final void drawLabel(Graphics g) {
        if (label == null) {
            return;
        }
        labelState[3]--;
        if (labelState[3] <= 0) {
            label = null;
            return;
        }
        int dx = 1;
        if (screenX > 200) {
            dx = -1;
        }
        int x4 = screenX + dx * 20;
        int y4 = screenY - 60;
        int x1 = x4 + dx * 20;
        int y1 = y4 - 20;
        // The underline is 5 px per letter.
        int x2 = x1 + labelState[1] * 5 * dx;
        int y2 = y1;
        g.setColor(2469786);
        g.drawLine(x4, y4, x1, y1);
        g.drawLine(x1, y1, x2, y2);
        int x3 = x1;
        int y3 = y1 - 5;
        if (dx == -1) {
            x3 = x2;
        }
        labelState[4]++;
        // A letter is revealed every labelState[5] + 1 frames. With 5, ten letters are fully shown
        // after 60 frames of a 100-frame label.
        if (labelState[4] > labelState[5]) {
            labelState[2]++;
            labelState[4] = 0;
        }
        String xs;
        // typewriter effect: the next letter flickers as a random capital
        if (labelState[2] < labelState[1]) {
            xs = new StringBuffer().append(label.substring(0, labelState[2])).append((char) (65 + Game.random(0, 25))).toString();
        } else {
            xs = label;
        }
        Game.fonts[5].setPalette(3);
        Game.fonts[5].drawString(g, xs, x3, y3, 36);
    }

    // ---- other names the pieces use for the members above ----

    private void finishTrigger() {
        markDone();
    }

    final void destroy() {
        markDone();
    }

    final int getAnimation() {
        return getState();
    }

    final void setAction(int animation, int value) {
        setAnimation(animation, value);
    }

    final void setFacing(boolean left) {
        setFlipped(left);
    }

    final boolean isFacingLeft() {
        return isFlipped();
    }

    final void computeBox(int n) {
        updateBounds(n);
    }

    final void updateBoxes(int n) {
        updateBounds(n);
    }

    final void updatePosition() {
        applyVelocity();
    }

    final void activate() {
        updateFlags();
    }

    private boolean tryAttackOthers() {
        // Reports whether a hazard hit this object, through checkHits.
        return checkHits();
    }

    private boolean stepTowards(int x, int y, int speed) {
        return stepTo(x, y, speed);
    }

    private boolean stepTowardsTarget(int x, int y, int speed) {
        return stepScreenTo(x, y, speed);
    }

    private boolean moveTowards(int x, int y, int speed) {
        // A path planned for another goal (a target that has since moved on, or the chase before
        // a cover point was chosen) is dropped, so walkTo plans afresh for this one.
        Point end = currentWay;
        while (end != null && end.next != null) {
            end = end.next;
        }
        if (end != null && Game.distance(end.x, end.y, x, y) > 40) {
            clearPath();
        }
        return walkTo(x, y, speed);
    }

    private boolean runTowards(int x, int y, int speed) {
        return walkTo(x, y, speed);
    }

    private boolean isSniper() {
        return isBerserk();
    }

    private boolean prefersAltIdle() {
        return isBerserk();
    }

    private boolean isMirroredAnim(int i) {
        return matchesAction(i);
    }

    private boolean hasShortSight() {
        return isImmune();
    }

    private void onHurt() {
        triggerAlert();
    }

    private boolean wantsCover(Actor a) {
        return a.shouldRetreat();
    }

    static int distance(Point from, Point to) {
        return distanceBetween(from, to);
    }

    static Point findWaypointById(int id) {
        return findWaypoint(id);
    }

    private static boolean spawnDrop(int type, int x, int y, int n) {
        return spawnProjectile(type, x, y, n);
    }

    private void shoot(int i, int j, int k, int l, int i1, int j1, int k1, boolean flag) {
        spawnProjectile(i, j, k, l, i1, j1, k1, flag);
    }

    final boolean showMarker(int n, int x, int y) {
        return attachHelper(n, x, y);
    }

    private void hideHint() {
        detachHelper();
    }

    private void confirmHint() {
        disableHelperOverlay();
    }

    /**
     * A charger (0x40) charges its target (state 43) when it sees it; an actor that fires without
     * counting (1, 3) or a sniper after its aimed burst (28) reloads once out of shots (state 13,
     * tryTriggerAttack). A patrol (6) keeps walking, and a running path reloads at its firing stops.
     */
    private boolean handleSpecial(boolean saw) {
        // The dash is tried first; a reload is considered only in states 1 and 3, or in 28 for
        // snipers.
        return tryChaseTarget(saw) || (state == 1 || state == 3 || state == 28 && isSniper()) && tryTriggerAttack();
    }

    /**
     * Flag 0x200 is the go-back mode: the area in params[5..8] then belongs to this actor, and it
     * walks back (state 38) once it is outside it.
     */
    private boolean canReturn() {
        return isInvincible();
    }

    private boolean shouldReturn() {
        return !containsInArea(this);
    }

    /**
     * Every state but the start (0), a script (10), death (12) and the running path or sniper post
     * (26-28, which would otherwise walk off towards a target more than 160 px away) reacts to a
     * sighting.
     */
    private boolean canEngage() {
        return state != 0 && state != 10 && state != 12 && (state < 26 || state > 28);
    }

    /**
     * Patrolling, idle and going back (6, 8, 38) turn into the fight (state 1).
     */
    private void engage() {
        if (state == 6 || state == 8 || state == 38) {
            setState(1);
        }
    }

    /**
     * A one-shot animation still playing keeps the actor from starting its next attack.
     */
    private boolean isBusy() {
        return animId > 0 && !anim.isDone();
    }

    /** A runner's throw (state 43): object n flies from its attack box in an arc to x, y. */
    private void spawnEffect(int n, int x, int y) {
        spawnUnit(n, x, y);
    }

    final void applyHit(Actor a, int damage, int type, int kx, int ky, int mode) {
        applyDamage(a, damage, type, kx, ky, mode);
    }

    /**
     * Type 18 re-arms its targets once the player is out of its region: they go back to
     * inactive, ready to be activated again.
     */
    private void resetTrigger() {
        for (int i = 6; i < 9; i++) {
            Actor a = attributes[i] >= 0 ? Game.findActor(attributes[i]) : null;
            if (a != null) {
                a.deactivate();
            }
        }
    }

    final void setPhase(int n) {
        state = n;
    }

    final void setAnimation(Object bank, int animation, int value) {
        setAnimation(animation, value);
    }

    static boolean isWalkable(int tile) {
        return isMobileType(tile);
    }

    static boolean isHidden(Actor a) {
        return isIgnorable(a);
    }

    /**
     * Bit 0x8000 is the mark that markDone sets.
     */
    static boolean isRemoved(Actor a) {
        return (a.flags & 0x8000) != 0;
    }

    static int distanceTo(Point from, Point to) {
        return distanceBetween(from, to);
    }
}
