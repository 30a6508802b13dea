class Actor {
    public static Point[] boxes = new Point[50];
    int state;
    int savedState;
    int restoreAnim;
    int kind;
    int posX;
    int posY;
    private int offsetX;
    private int offsetY;
    int velX;
    int velY;
    int accelX;
    int screenY;
    int flags;
    int[] params;
    int[] bounds3;
    int[] attackBounds;
    int damage;
    AnimPlayer anim;
    DialogPlayer effect;
    int attackCooldown;
    ScriptPlayer target;
    Actor helper;
    Actor follow;
    Actor followTarget;
    int[] contacts;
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

    private void updateAI() {
        boolean sawTarget = detectTarget(posX, posY);
        // Being hit is checked before engaging, so a hit this tick overrides any attack decision.
        // States 9, 35, 27 and 41 cannot be hit, so a hurt animation is not restarted by further
        // hits and sliding or waiting actors pass through shots.
        boolean canBeHit = params[9] > 0 && state != 9 && state != 35 && state != 27 && state != 41
                && (!isSniper() || state != 27);
        if (canBeHit && checkHits()) {
            Game.playSound(Game.random(24, 26));
            // Health and state are read before setState(9) below, so an actor killed by this hit
            // skips onHurt and the shot reload.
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
                // savedState is not overwritten while already hurt, so repeated hits still return
                // to the state held before the first hit.
                if (state != 9) {
                    savedState = state;
                }
                setState(9);
            }
            if (stillAlive) {
                reloadShots();
            }
        } else if (canEngage() && (sawTarget || aiPhase != 0)) {
            // An actor more than 160 away from its parent walks back at speed 1280 and returns at
            // once. For that tick the timers do not count down, the state switch is skipped and
            // updatePosition is not called.
            if (params[9] > 0 && parent != null && Game.distance(parent, this) > 160) {
                setAnimation(0, 1);
                faceTowards(parent.posX, parent.posY);
                moveTowards(parent.posX, parent.posY, 1280);
                return;
            }
            if (params[9] <= 0 || state != 53 && state != 7) {
                engage();
            }
        }
        tickTimers();
        switch (state) {
            case 0:
                if (params[12] > 0) {
                    target = new ScriptPlayer();
                    target.bind(ScriptPlayer.getScript(params[12]), this);
                    target.start();
                    setState(10);
                    break;
                }
                if (params[10] != -1) {
                    equipped = findWaypoint(params[10]);
                }
                // The state is set from params[19] before the checks below. The rewrites of
                // params[19] from 8 to 6 only affect later setState(params[19]) calls, such as the
                // one after the slide in state 41.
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
                if (target == null && params[19] == 10) {
                    destroy();
                    new StringBuffer().append("Wrong cinematic of Enemy:").append(attackCooldown);
                    return;
                }
                if (equipped == null && params[19] == 26) {
                    destroy();
                    new StringBuffer().append("Wrong WayPoint of Enemy:").append(attackCooldown);
                    return;
                }
                // Animations 54 and 55 mean the actor enters by sliding to its waypoint (state
                // 41). After the slide it goes to the idle state 8.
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
                if (params[9] <= 0) {
                    die();
                    break;
                }
                if (!handleSpecial(sawTarget) && !Game.player.isMounted()) {
                    if (canReturn() && shouldReturn()) {
                        equipped = null;
                        setState(38);
                        break;
                    }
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
                        setAnimation(directionalAnim(8, angleToTarget()), -1);
                        computeBox(2);
                        // An all-zero attack box means the current frame has no attack, so nothing
                        // fires this tick.
                        if (attackBounds[1] == 0 && attackBounds[3] == 0 && attackBounds[0] == 0
                                && attackBounds[2] == 0) {
                            break;
                        }
                        // Boxes of half-size 3840 around both actors overlap when both axes are
                        // within 7680. At that range the actor deals a melee hit instead of
                        // shooting, and it still uses up a shot.
                        if (Game.rectsOverlap(posX - 3840, posY - 3840, posX + 3840, posY + 3840,
                                parent.posX - 3840, parent.posY - 3840, parent.posX + 3840, parent.posY + 3840)) {
                            Game.player.hurt(parent, damageFor(1), 0);
                            Game.onMeleeHit();
                            // params[16] is the number of shots left before reloading, refilled by
                            // reloadShots.
                            params[16]--;
                            break;
                        }
                        shoot(1, Game.angleTo(parent.posX - posX, parent.posY - posY), attackBounds[0],
                                attackBounds[1], damage, posX, posY, false);
                        params[16]--;
                    }
                }
                break;
            case 3:
                if (!handleSpecial(sawTarget)) {
                    if (canReturn() && shouldReturn()) {
                        equipped = null;
                        setState(38);
                        break;
                    }
                    // Losing sight of the target in cover hands over to state 2, which this switch
                    // does not handle.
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
                if (!handleSpecial(sawTarget) && !canReturn()) {
                    if (params[10] != -1 && !sawTarget) {
                        if (equipped == null) {
                            equipped = findWaypoint(params[10]);
                        }
                        // params[20] is the wait in ticks at the last waypoint reached, loaded
                        // from its waitTime on arrival.
                        if (params[20] > 0) {
                            setAnimation(1, -1);
                            params[20]--;
                            break;
                        }
                        // If the waypoint chain ends (findWaypoint returned null), patrolling
                        // stops and the actor idles in state 8.
                        if (equipped == null) {
                            setState(8);
                            break;
                        }
                        setAnimation(2, -1);
                        faceTowards(equipped.x, equipped.y);
                        if (moveTowards(equipped.x, equipped.y, 768)) {
                            params[20] = equipped.waitTime;
                            equipped = findWaypoint(equipped.nextId);
                        }
                        break;
                    }
                    setState(8);
                }
                break;
            case 8:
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
                // If no animation is set (animId == -1), the hurt state ends at once instead of
                // waiting for an animation that never finishes.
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
                // Health is forced to zero every tick, so a dying actor can never be hit again
                // through canBeHit.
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
                        Actor drop = Game.findActor(params[21]);
                        drop.posX = posX;
                        // The dropped actor is placed one unit lower than the dead actor.
                        drop.posY = posY + 1;
                        drop.activate();
                        drop.flags &= ~0x10;
                    }
                    break;
                }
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
                if (posX < Game.player.posX) {
                    setFacing(true);
                } else {
                    setFacing(false);
                }
                posX = Game.player.posX;
                posY = Game.player.posY;
                // Damage is kept one above the player's while the actor is pinned to the player's
                // position.
                damage = Game.player.damage + 1;
                if (Game.player.anim.getAnimation() == 18 && Game.player.anim.getFrame() == 5) {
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
                setAnimation(6, 1);
                if (equipped == null) {
                    if (params[10] == -1) {
                        break;
                    }
                    equipped = findWaypoint(params[10]);
                }
                faceTowards(equipped.x, equipped.y);
                if (runTowards(equipped.x, equipped.y, 1280)) {
                    params[20] = equipped.waitTime;
                    velX = 0;
                    velY = 0;
                    if (equipped.type == 6) {
                        // Waypoint type 6 starts a firing stop: 6 burst ticks in params[30] and 6
                        // pause ticks in params[17].
                        params[30] = 6;
                        params[17] = 6;
                        setState(28);
                    } else {
                        setState(27);
                    }
                    equipped = findWaypoint(equipped.nextId);
                    // A running path has to continue past every waypoint. A missing next id
                    // removes the actor.
                    if (equipped == null) {
                        destroy();
                        new StringBuffer().append("Wrong Enemy way point:").append(attackCooldown);
                    }
                }
                break;
            case 27:
                if (!handleSpecial(sawTarget)) {
                    if (isSniper()) {
                        setAnimation(64, 1);
                        // A sniper aims with animation 64 for params[17] ticks, then reloads the
                        // counter to 15 and fires in state 28.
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
                if (!handleSpecial(sawTarget)) {
                    // params[30] counts the remaining burst ticks, and a shot is fired only while
                    // shots remain in params[16].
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
                        if (isSniper()) {
                            params[30] = 10;
                            setState(27);
                            break;
                        }
                        // After the burst, params[17] ticks of pause follow, then the burst and
                        // shots are refilled for another round.
                        if (params[17] > 0) {
                            params[17]--;
                            setAnimation(directionalAnim(26, angleToTarget()), -1);
                        } else {
                            params[30] = 6;
                            params[17] = 6;
                            reloadShots();
                        }
                    }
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
                // If something else replaced animation 41 or 48, the knockdown was interrupted, so
                // the actor returns to its earlier state instead of dying.
                if (anim.getAnimation() != 41 && anim.getAnimation() != 48) {
                    if (savedState >= 0) {
                        setState(savedState);
                        break;
                    }
                    resumeDefaultState();
                    break;
                }
                if (anim.isDone()) {
                    params[9] = 0;
                    if (anim.getAnimation() == 41) {
                        setAnimation(48, 1);
                        // Moving from animation 41 to 48 shifts posX by 10240. The direction
                        // depends on which side of the player the actor is on and on flag bit 1.
                        if (posX > Game.player.posX && (flags & 1) != 0) {
                            setFacing(true);
                            posX += 10240;
                        } else {
                            setFacing(false);
                            posX -= 10240;
                        }
                    } else if (anim.getAnimation() == 48) {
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
                    int step = 2048;
                    if (getAnimation() == 55) {
                        step = 3840;
                    }
                    // The arrival test is strict on Y (distY < step), while the per-axis snap
                    // below uses <=. An actor exactly one step away on Y therefore snaps Y this
                    // tick and arrives on the next.
                    if (distX <= step && distY < step) {
                        posX = equipped.x;
                        posY = equipped.y;
                        // The scale in params[11] is clamped down to 100 on arrival.
                        if (params[11] >= 100) {
                            params[11] = 100;
                        }
                        setAnimation(1, 1);
                        aiPhase = 2;
                        setState(params[19]);
                        break;
                    }
                    int larger = distX > distY ? distX : distY;
                    // Remaining steps are counted on the longer axis. For example, step 2048 and
                    // distances 5000 by 1000 give 2 steps, and params[11] of 140 moves to 140 +
                    // (100 - 140) / 2 = 120.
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
                computeBox(2);
                // Unequal x bounds mean the attack box is active. params[36] works as a cooldown
                // of 100 ticks, so the effect plays at most once per cooldown.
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
                // Damage is cleared so the corpse deals none while its last animation plays.
                damage = 0;
                if (animId != -1 && !anim.isDone()) {
                    break;
                }
                if (params[43] != 0) {
                    spawnDrop(params[43] - 1, posX, posY, 20);
                    // The drop index is cleared so the item spawns only once, even if destroy does
                    // not remove the actor this tick.
                    params[43] = 0;
                }
                destroy();
                break;
            case 48:
                if (anim.isDone()) {
                    finishRecovery();
                }
                break;
            default:
                break;
        }
        // A follower copies the velocity of the actor it follows before moving.
        if (follow != null) {
            velX = follow.velX;
            velY = follow.velY;
        }
        updatePosition();
        // Velocity is cleared after every move, so states must set it again each tick to keep
        // moving.
        velX = 0;
        velY = 0;
    }

    private boolean isFragile() {
        if ((params[2] & 0x20) != 0) {
            return true;
        }
        return false;
    }

    private void finishRecovery() {
        if (state != 48 && state != 47) {
            return;
        }
        if (restoreAnim > 0) {
            setAnimation(restoreAnim, 1);
        } else {
            setAnimation(1, 1);
        }
        // savedState 47 is not restored, so recovery cannot lead back into itself.
        if (savedState > 0 && savedState != 47) {
            setState(savedState);
            return;
        }
        resumeDefaultState();
    }

    /**
     * Fallback order: an actor in cover keeps shooting from cover (3), an actor that can return
     * patrols (6), otherwise it attacks (1).
     */
    private void resumeDefaultState() {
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
     * Kind 0 counts a kill and kind 1 does not. Kind 2 leaves 5 health, but state 45 sets it to
     * zero once the animation ends. Kind 3 skips state 45 and goes straight to dying (12).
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

    private void die() {
        params[9] = 0;
        follow = null;
        int roll = Game.random(0, 100);
        // Unless alwaysChase is set, a low roll or PlayerUnit.simpleDeath gives a plain death that
        // is not counted in the kill statistics.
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

    public final void randomizeTimers() {
        params[29] = Game.random(0, 10);
        params[20] = Game.random(2, 5);
    }

    private boolean usesCover() {
        if ((params[2] & 2) != 0) {
            return true;
        }
        return false;
    }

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
            this.equipped.ownerId = this.attackCooldown;
            // Only on reaching the cover point does the actor switch to state 3 and mark itself in
            // cover with params[22].
            if (moveTowards(this.equipped.x, this.equipped.y, 1280)) {
                setAnimation(directionalAnim(8, angleToTarget()), 1);
                setState(3);
                params[22] = 1;
            }
        }
    }

    private void tickTimers() {
        // Timers 24 and 25 stop at zero. Timers 36 and 37 keep going negative, so their readers
        // test <= 0.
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

    private boolean isInCover() {
        if (params[22] == 1) {
            return true;
        }
        return false;
    }

    private void setState(int state) {
        // Sound 28 plays on every request for state 23, even when the actor is already in that
        // state.
        if (state == 23) {
            Game.playSound(28);
        }
        if (this.state == state) {
            return;
        }
        this.state = state;
    }

    private void reloadShots() {
        // Flag priority: bit 4 gives 1 shot, bit 2 (cover users) gives 8, then a per-actor count
        // in params[42] unless it is -1, otherwise 3.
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
        // Boundary angles go to the first matching band. For example, 202 gives base and 181 gives
        // base.
        if (angle >= 181 && angle <= 202) {
            return base;
        }
        if (angle >= 202 && angle <= 224 || angle >= 160 && angle <= 181) {
            return base + 1;
        }
        if (angle >= 224 && angle <= 245 || angle >= 138 && angle <= 160) {
            return base + 2;
        }
        // Angles from 245 upward and from 117 to 138 use base + 3, the same variant as 0 to 10.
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

    private boolean checkHits() {
        if (kind == 1 && state == 31) {
            return false;
        }
        computeBox(0);
        for (int i = 0; i < Game.actorCount; i++) {
            Actor other = Game.actors[i];
            // Projectiles already spent (state 2) and the listed types are ignored. Only the first
            // overlapping projectile is handled each tick.
            if (other != null && other.state != 2 && other.params[0] != 1 && other.params[0] != 15
                    && other.params[0] != 8 && other.params[0] != 9 && other.params[0] != 10
                    && other.params[0] != 12 && other.params[0] != 5 && Game.intersects(other, bounds3)) {
                // Type 7 counts as a hit but deals no damage and is not marked as spent.
                if (other.params[0] != 7) {
                    applyHit(this, damageFor(other.params[0]), 1, other.params[3], other.params[4], other.params[0]);
                    other.state = 2;
                }
                return true;
            }
        }
        return false;
    }

    public static Point findWaypoint(int id) {
        if (id < 0) {
            return null;
        }
        // The waypoint table is filled from the front. The first null entry ends the search, and a
        // negative id (such as -1 for no waypoint) finds nothing.
        for (int i = 0; i < boxes.length && boxes[i] != null; i++) {
            if (boxes[i].id == id) {
                return boxes[i];
            }
        }
        return null;
    }

    public Point nearestWaypoint(int type, boolean anyDistance) {
        int bestIndex = -1;
        int bestDistance = -1;
        Point here = new Point(posX, posY);
        for (int i = 0; i < boxes.length && boxes[i] != null; i++) {
            // Candidates must be free (ownerId -1) or already owned by this actor, and must pass
            // detectTarget unless anyDistance is set.
            if (boxes[i].type == type && (boxes[i].ownerId == -1 || boxes[i].ownerId == attackCooldown)
                    && (anyDistance || detectTarget(boxes[i].x, boxes[i].y))) {
                int dist = distance(boxes[i], here);
                if (bestDistance == -1) {
                    bestDistance = dist;
                    bestIndex = i;
                }
                // A strict comparison keeps the earlier entry when distances tie.
                if (bestDistance > dist) {
                    bestDistance = dist;
                    bestIndex = i;
                }
            }
        }
        // Unless anyDistance is set, the nearest point is only returned if it is within 15360.
        if (bestIndex != -1 && (anyDistance || bestDistance <= 15360)) {
            return boxes[bestIndex];
        }
        return null;
    }
}
