class Actor {
    /**
     * Fixed room for 50 boxes, with boxCount as the number in use.
     */
    public static Point[] boxes = new Point[50];
    public static int boxCount = 0;

    int state;
    int savedState;
    int groupId;
    int kind;
    // positions and velocities are fixed-point values with 8 fractional bits
    int posX;
    int posY, altitude;
    private int offsetX, offsetY;
    int velX, velY, accelX, accelY, screenX, screenY;
    int flags;
    int[] params;
    int[] bounds2;
    int[] areaB;
    int[] bounds3;
    int[] attackBounds;
    int damage;
    AnimPlayer anim, overlay;
    DialogPlayer effect;
    int attackCooldown;
    ScriptPlayer target;
    Actor helper, follow, followTarget;
    int[] contacts;
    boolean dirty = false;

    int animId = -1;
    static int[][] collisionGrid;
    Point equipped;

    private Actor parent;
    static int aiPhase = 0;
    public static int cooldown;
    public static boolean paused = false;
    static boolean alwaysChase = false;
    public Point currentWay;
    private int[] bounds;
    private String label = null;

    /**
     * Keeps bit 0x1 the same on the actor and its animation; -2 clears only bit 0. Requires a
     * non-null anim.
     */
    final void setHighlight(boolean on) {
        if (on) {
            this.flags |= 0x1;
            this.anim.flags |= 1;
        } else {
            this.flags &= -2;
            this.anim.flags &= -2;
        }
    }

    /**
     * Copies the actor's bit 0x1 onto the animation, overwriting any change made on the animation
     * side.
     */
    final void syncFlags() {
        if (this.anim == null)
            return;
        if ((this.flags & 0x1) != 0)
            this.anim.flags = this.anim.flags | 0x1;
        else if ((this.flags & 0x1) == 0)
            this.anim.flags = this.anim.flags & 0xFFFFFFFE;
    }

    final void setAnimation(int animation, int value) {
        // Only a kind 8 actor whose script is active and not paused mirrors its animation and
        // facing into the preview.
        if (this.kind != 0 && this.kind == 8 && Game.preview != null && this.target != null && !this.target.paused && this.target.isActive()) {
            Game.preview.animation = animation;
            Game.preview.flipped = isFlipped();
        }
        // restart the sequence when switching the same animation from looping to a fixed count
        if (this.animId == -1 && value != -1 && animation == getState()) {
            this.anim.play(-1, 1);
        }
        this.anim.play(animation, value);
        // Stores the last count passed, -1 meaning looping, for the restart check above.
        this.animId = value;
    }

    final int getState() {
        if (this.anim != null && this.anim.getSequence() != null) {
            return this.anim.getAction();
        }
        return -1;
    }

    final int getFrameIndex() {
        if (this.anim != null && this.anim.getSequence() != null) {
            return this.anim.getFrame();
        }
        return -1;
    }

    final int getFrameCount() {
        if (this.anim != null && this.anim.getSequence() != null) {
            return this.anim.getFrameCount();
        }
        return 0;
    }

    private int clampFrame() {
        int frame;
        // Clamps an index past the end to the last frame. Without an animation, it returns -1.
        if ((frame = this.getFrameIndex()) >= this.getFrameCount()) {
            return this.getFrameCount() - 1;
        }
        return frame;
    }

        /**
         * Acceleration is added to velocity before velocity is added to position, so this frame's
         * acceleration already moves the actor. Acceleration is zeroed afterwards, so it lasts one
         * call and must be set again every frame.
         */
        final void applyVelocity() {
        if (Game.frameScaled) {
            // Integer division truncates. With frameScale 2, a velocity of 300 moves 150, and an
            // acceleration of 1 adds nothing.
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
     * The velocities arrive as copies, so only position changes. The caller's velocity values are
     * not updated.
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

    void update(boolean force) {
        if (this.isOnScreen() || this.kind == 2) {
            this.syncFlags();
            int delta = Game.frameTime;
            if (Game.frameScaled)
                delta /= Game.frameScale;
            if (this.anim != null)
                this.anim.advance(delta);
            if (this.overlay != null)
                this.overlay.advance(delta);
            // While a blocking popup is open, actors with flag 0x4 stop after their animations
            // advance. Kind 103 keeps running.
            if (Game.popup != null && Game.popup.isBlocking() && this.kind != 103 && (this.flags & 0x4) != 0)
                return;
            if (this.effect != null) {
                this.effect.update();
                if (!this.effect.isReady()) {
                    this.effect = null;
                }
            }
            // A forced update of a non-special actor only advances animations and the effect.
            if (force && !isSpecial())
                return;
            // Per-kind behaviour runs only when no popup of any kind is open.
            if (Game.popup == null) {
                switch (this.kind) {
                    case -1:
                        this.markDone();
                        break;
                    case 1:
                        this.updateAI();
                        break;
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
                                // Only these params[0] values behave; any other value leaves the
                                // actor untouched. Going off screen, or reaching state 2 without
                                // flag 0x8000, ends the actor.
                                if (this.isOnScreen()) {
                                    switch (this.state) {
                                        case 0:
                                            // Stores the start position in params[5] and params[6]
                                            // as an anchor that later trails the actor.
                                            this.params[5] = this.posX;
                                            this.params[6] = this.posY;
                                            this.state = 1;
                                            return;
                                        case 1: {
                                            int tileType;
                                            // Converts a fixed-point position to whole units, then
                                            // to tiles 20 units wide. For example, posX 12800 >> 8
                                            // = 50, and 50 / 20 gives tile 2.
                                            if ((tileType = Game.tileAt((this.posX >> 8) / 20, (this.posY >> 8) / 20)) == 3) {
                                                this.dirty = true;
                                            }
                                            if (!Game.contains(this.posX, this.posY, Game.viewRect) && !Game.player.isLocked()) {
                                                this.state = 2;
                                                return;
                                            }
                                            int dx = this.params[3];
                                            if (Game.levelScript != null && Game.levelScript.reversed)
                                                dx = this.params[3] + (Game.levelScript.speed << 8);
                                            // A nonzero scrollSpeed replaces the level-script
                                            // adjustment. Both are whole units shifted into fixed
                                            // point, so params[3] 512 plus scrollSpeed 1 gives a
                                            // step of 768.
                                            if (Game.scrollSpeed != 0)
                                                dx = this.params[3] + (Game.scrollSpeed << 8);
                                            this.posX += dx / Game.frameScale;
                                            this.posY += this.params[4] / Game.frameScale;
                                            // Altitude drops by one whole unit per frame, divided
                                            // by frameScale when scaling is on.
                                            this.altitude -= 256 / Game.frameScale;
                                            this.damage = 21;
                                            int range;
                                            // Once the anchor is more than 70 away, it moves by
                                            // the same step as the actor, so the gap stays near
                                            // 70.
                                            if ((range = Game.distance(this.posX, this.posY, this.params[5], this.params[6])) > 70) {
                                                this.params[5] += dx / Game.frameScale;
                                                this.params[6] += this.params[4] / Game.frameScale;
                                                return;
                                            }
                                            return;
                                        }
                                        case 2:
                                            if ((this.flags & 0x8000) == 0) {
                                                break;
                                            }
                                            return;
                                        default:
                                            return;
                                    }
                                }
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
                        this.stepTask();
                        break;
                    case 7:
                        this.updateBehavior2();
                        break;
                    case 8:
                        ((UnitController) this).update();
                        break;
                    case 9:
                        switch (this.params[7]) {
                            case 0:
                            case 2:
                                // params[3] = 1 records that the player has entered. After the
                                // player leaves, params[4] == 1 ends the actor; otherwise bit 0x10
                                // is set again.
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
                                if (Game.contains(Game.player.posX, Game.player.posY, this.bounds2)) {
                                    // With flag 0x20 set, bit 0x10 is left as it is while the
                                    // player is inside.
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
                                if (Game.isBehind(this.bounds2, Game.viewRect)) {
                                    this.markDone();
                                }
                                break;
                            case 5:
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
                        this.updateAi();
                        break;
                    case 15:
                        this.updateLogic();
                        break;
                    case 19:
                        this.updateAction();
                        break;
                    case 25:
                        this.updateMove();
                        break;
                    case 32:
                        if (this.params[4] > 0 && this.params[6] == 0) {
                            // Each copy carries params[4] - 1, so params[4] counts the copies
                            // still to come, and the chain stops at 0. Positions are stored in
                            // whole units as shorts, so they must fit in 16 bits.
                            short[] spawn = new short[10];
                            spawn[1] = -1;
                            spawn[5] = 0;
                            spawn[2] = (short) ((this.posX >> 8) + this.params[2]);
                            spawn[3] = (short) ((this.posY >> 8) + this.params[3]);
                            if (Game.abs(spawn[2] - Game.player.posY << 8) > 400) {
                                Game.playSound(12);
                                spawn[4] = (short) this.params[1];
                                spawn[8] = (short) this.params[2];
                                spawn[9] = (short) this.params[3];
                                spawn[6] = (short) (this.params[4] - 1);
                                spawn[7] = (short) this.params[5];
                                create(32, spawn);
                            }
                            // Cleared even when no copy was made, so a copy is attempted only
                            // once.
                            this.params[4] = 0;
                        }
                        this.updateBounds(0);
                        if (Game.intersects(this.bounds3, Game.player.areaB)) {
                            this.applyDamage(Game.player, 100, 1, 0, 0, 1);
                            PlayerUnit.onHit(5);
                        }
                        // Keeps counting down past zero, so the equality test above matches only
                        // once.
                        --this.params[6];
                        break;
                    case 100:
                        if (Game.getMode() != 8) {
                            this.updateFormation();
                        }
                        break;
                    case 101:
                        if (Game.getMode() != 8) {
                            switch (this.params[0]) {
                                case 0:
                                    Game.levelScript = null;
                                    if (this.params[1] > 0) {
                                        if (Game.levelScript == null) {
                                            Game.levelScript = new ScriptPlayer();
                                        }
                                        if (!Game.levelScript.isActive()) {
                                            int index;
                                            // A negative index starts nothing, and the trigger
                                            // stays to try again next frame. The trigger ends only
                                            // after a script starts.
                                            if ((index = ScriptPlayer.findIndex(this.params[1])) >= 0) {
                                                Game.levelScript.start(index);
                                                Game.levelScript.run();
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
                    case 103:
                        this.updateHighlight();
                        break;
                    case 104:
                        if (Game.getMode() != 8) {
                            this.updateBehavior();
                        }
                        break;
                    case 105:
                        if (Game.intersects(this.bounds2, Game.player.bounds2) && Game.player.state != 19) {
                            this.markDone();
                            Game.endLevel();
                            Game.endTimer = 0;
                        }
                        break;
                    case 106:
                        // Camera bounds are reset to the whole level each time before one edge is
                        // narrowed. Modes 0 and 2 pin the left edge and modes 1 and 3 pin the
                        // right edge. Only modes 0 and 1 also move the scroll limits.
                        if (Game.intersects(this.bounds2, Game.viewRect)) {
                            Game.cameraTrigger = this;
                            PlayerUnit.cameraBounds[0] = 0;
                            PlayerUnit.cameraBounds[1] = 0;
                            PlayerUnit.cameraBounds[2] = Game.levelBounds[2];
                            PlayerUnit.cameraBounds[3] = Game.levelBounds[3];
                            if ((this.params[0] == 0 || this.params[0] == 2) && Game.player.posX >= this.posX) {
                                if (this.params[0] != 2) {
                                    Game.scrollLimits[0] = this.posX >> 8;
                                }
                                PlayerUnit.cameraBounds[0] = this.posX >> 8;
                                PlayerUnit.cameraBounds[0] = Game.clamp(PlayerUnit.cameraBounds[0], Game.levelBounds[7], Game.levelBounds[8]);
                            } else if ((this.params[0] == 1 || this.params[0] == 3) && Game.player.posX <= this.posX) {
                                if (this.params[0] != 3) {
                                    // This scroll limit sits 400 whole units left of the trigger.
                                    Game.scrollLimits[2] = (this.posX >> 8) - 400;
                                }
                                PlayerUnit.cameraBounds[2] = this.posX >> 8;
                                PlayerUnit.cameraBounds[2] = Game.clamp(PlayerUnit.cameraBounds[2], Game.levelBounds[7], Game.levelBounds[2]);
                            }
                        }
                        break;
                    case 107:
                        this.updateRecoil();
                }
            }
        }
    }

    private void spawnRow() {
        // Steps 83 whole units (21248 in fixed point) leftwards down to the view's left edge. From
        // x = 200 with the edge at 0, it spawns at 200, 117 and 34. Nothing spawns if the actor is
        // already left of the view.
        for (int x = this.posX; x >= Game.viewRect[0]; x -= 83 << 8) {
            Actor a;
            // Results 0 and 1 pick types 1 and 5; any other result picks type 6.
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

    private void stepTask() {
        // The loop repeats only through the continue in state 0. A script started there gets its
        // first update in the same frame, and the behaviour waits until that script finishes.
        while (true) {
            // While the player follows this actor, it only moves. Player state 19 holds it still.
            if (Game.player.follow == this) {
                if (Game.player.state == 19) {
                    this.velY = 0;
                    this.velX = 0;
                }
                this.applyVelocity();
                return;
            } else {
                if (this.target != null) {
                    this.target.update();
                    if (!this.target.isFinished()) {
                        return;
                    }
                    this.target = null;
                }
                Actor self = this;
                // The shift pair clears the sign bit before shifting, so this tests bit 0x10 the
                // same way (flags & 0x10) != 0 would. While that bit is set, the actor does
                // nothing this frame and does not move either.
                if (((self.flags - (self.flags >> 31 << 31) >> 4) & 0x1) != 0) {
                    return;
                }
                switch (this.state) {
                    // params[5] == 2 makes a chaser with health 100, a start speed of 11*256 and
                    // an acceleration of 213 per frame. params[5] == 3 makes a follower of actor
                    // params[6]. Any other value idles, in state 3 if the current action is 1 and
                    // in state 5 otherwise.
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
                        if (this.params[13] > 0) {
                            this.target = null;
                            this.target = new ScriptPlayer();
                            int scriptIndex = ScriptPlayer.findIndex(this.params[13]);
                            this.target.start(scriptIndex);
                            this.target.run();
                            continue;
                        }
                        break;
                    }
                    case 2:
                        this.setAnimation(9, -1);
                        break;
                    case 3:
                        if (this.anim.getAction() != 1 && this.tryAttackOthers()) {
                            this.state = 4;
                            this.setAnimation(1, 1);
                        }
                        break;
                    case 4:
                        // params[2] serves as health: at zero or below, an effect spawns and the
                        // actor moves to state 2.
                        if (this.params[2] <= 0) {
                            Game.spawnEffect(this.posX, this.posY, -1, false, false, false, 0);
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
                        // Only the first chaser claims Game.pursuer.
                        if (Game.pursuer == null) {
                            Game.pursuer = this;
                        }
                        this.setAnimation(2, -1);
                        this.velY = 0;
                        // When its right edge falls behind the view's left edge, the chaser jumps
                        // to 384*22 = 8448, or 33 whole units per frame. The overlay marks it
                        // while it is out of view.
                        if (this.bounds2[2] <= Game.viewRect[0]) {
                            this.params[11] = 213;
                            this.velX = 384 * 22;
                            if (this.overlay == null && !Game.intersects(this.bounds2, Game.viewRect)) {
                                this.overlay = new AnimPlayer(Game.animations[4], this.screenX, this.screenY);
                                this.overlay.play(64, -1);
                            }
                        } else if (this.bounds2[2] <= Game.viewRect[0] + 166 * 256) {
                            this.overlay = null;
                            this.params[10] += this.params[11];
                            // Speed is capped at 10*256 = 2560. The start value of 2816 is
                            // therefore clamped on the first step: 2816 + 213 = 3029, which
                            // becomes 2560.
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
                        // A negative rate slows the chaser until it drops to 8*256, then
                        // acceleration resumes at 213.
                        if (this.params[11] < 0 && this.velX <= 256 * 8) {
                            this.params[11] = 213;
                        }
                        // Keeps the chaser no more than 30 whole units behind the view, snapping
                        // it back to 29 units behind.
                        if (this.posX <= Game.viewRect[0] - 30 * 256) {
                            this.posX = Game.viewRect[0] + 256 - 30 * 256;
                        }
                        this.updateBounds(1);
                        if (Game.intersects(this.areaB, Game.player.bounds2)) {
                            this.applyDamage(Game.player, 99999, 5, 0, 0, 1);
                        }
                        break;
                    case 19:
                        if (this.params[2] <= 0) {
                            Game.spawnEffect(this.posX, this.posY, -1, false, false, false, 0);
                            this.state = 2;
                        } else {
                            if (this.anim.getAction() != 5) {
                                this.setAnimation(5, -1);
                            }
                            this.updateBounds(2);
                            // The test uses wall-clock time, not frames, so firing happens during
                            // 16 ms out of every 32 ms. An all-zero attack box means there is
                            // nothing to fire from.
                            if ((System.currentTimeMillis() & 0x10L) != 0L &&
                                    (this.attackBounds[1] != 0 || this.attackBounds[3] != 0 || this.attackBounds[0] != 0 || this.attackBounds[2] != 0)) {
                                // Aims 33 whole units above the player's position.
                                Game.fireBullet(15, Game.angleTo(Game.player.posX - this.attackBounds[0], Game.player.posY - this.attackBounds[1] - 33 * 256), this.attackBounds[0], this.attackBounds[1], this.damage, this.attackBounds[0], this.attackBounds[1], 0);
                            }
                        }
                        break;
                    default:
                }
                this.applyVelocity();
                return;
            }
        }
    }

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
                        // A zero-width box is skipped.
                        if (this.bounds3[0] != this.bounds3[2] &&
                                Game.intersects(this.bounds3, Game.player.areaB)) {
                            Game.spawnEffect(this.posX, this.posY, -1, false, false, false, 0);
                            this.markDone();
                        }
                    default:
                }
                break;
            default:

        }
    }

    private void computeAim() {
        int angle = Game.angleTo(Game.player.posX - this.posX, Game.player.posY - this.posY);
        // The aim window is the angle to the player ±6 when pinned and ±10 otherwise, in
        // Game.angleTo units.
        if (this.isPinned()) {
            this.params[3] = angle - 6;
            this.params[4] = angle + 6;
        } else {
            this.params[3] = angle - 10;
            this.params[4] = angle + 10;
        }
    }

    /**
     * The value is capped at max but not raised from below. The fill is value * 60 / max wide, so
     * 30 of 120 gives 15. A max of 0 throws ArithmeticException.
     */
    private static void drawBar(int value, int max, int x, int y, int width, int height, boolean flash) {
        if (value > max) {
            value = max;
        }
        Game.setColor(16777215);
        Game.fillRect(x, y, 60, 6);
        // Flashing alternates the fill colour on even frames.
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
     * Every animation chosen here is one isAttackState accepts, so moveTo lets it finish.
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

        // From action 0, animation 1 plays once in place of the requested one.
        if (current == 0) {
            this.setAnimation(1, 1);
            return;
        }
        this.setAnimation(animation, p1);
    }

    private boolean isLocked() {
        if ((this.params[24] & 0x2) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Any value other than 1 clears both selection slots.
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
}
