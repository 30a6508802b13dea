/**
 * Each step runs through start(), which dispatches on state. The slots of params hold per-actor
 * counters, angles and bit flags.
 */
class Actor {

    // param slots
    private static final int P_TIMER    = 22;

    int state;
    int savedState;
    int effectType;
    int subState;
    int posX;
    int posY;
    private int pendingAction;
    int velX;
    int velY;
    int accelX;
    int accelY;
    int screenX;
    int screenY;
    int flags;
    int[] params;
    int[] bounds2;
    int[] areaB;
    int[] bounds3;
    int[] attackBounds;
    int damage;
    AnimPlayer anim;
    ScriptPlayer script;
    int attackCooldown;
    DialogPlayer weaponEffect;
    Actor owner;
    int[] contacts;
    int downTimer = -1;
    static int[][] collisionGrid;
    Waypoint equipped;
    private Actor parent;
    static int globalCounter = 0;
    public static boolean suspended = false;

    /* main step dispatcher */
    private void start() {
        // while flag 0x10 is set, only states 16 and 17 run
        if ((flags & 0x10) != 0 && state != 16 && state != 17) return;
        // while the overlay is shown, only hit checks and states 5 to 7 run
        if (Game.overlay != null) {
            // While the overlay is shown, hits aim at the player instead of using params[3].
            if (Game.player != null && Game.player.isActive() && (anim.getType() == 7 || anim.getType() == 21)) {
                int i = Game.angleTo(Game.player.posX - posX, Game.player.posY - posY);
                updateBounds(2);
                // A box counts as empty only when all four entries are zero.
                if (this.attackBounds[1] != 0 || this.attackBounds[3] != 0 || this.attackBounds[0] != 0 || this.attackBounds[2] != 0) {
                    Game.spawn(5, i, this.attackBounds[0], this.attackBounds[1], damage, this.attackBounds[0], this.attackBounds[1], 0);
                }
                updateBounds(1);
                if (this.areaB[1] != 0 || this.areaB[3] != 0 || this.areaB[0] != 0 || this.areaB[2] != 0) {
                    Game.spawn(5, i, this.areaB[0], this.areaB[1], damage, this.areaB[0], this.areaB[1], 0);
                }
            }
            if (state != 5 && state != 6 && state != 7) return;
        }
        // The timer counts down to -1 and then stays there.
        if (params[P_TIMER] >= 0) params[P_TIMER]--;
        // params[21] counts down only while params[1] is positive.
        if (params[1] > 0 && params[21] > 0) params[21]--;
        switch (state) {
            case 0:
                retarget(true);
                moveTo(params[0], -1);
                flags |= 12;
                break;
            case 1:
                // params[2] counts up from 1 to 100. Once it is 0 or has reached 100, damage is
                // set to 10 on every step.
                if (params[2] > 0 && params[2] < 100) params[2]++; else damage = 10;
                if (params[14] > 0) params[14]--;
                if (params[14] <= 0 && tryAttackOthers()) {
                    if (params[1] <= 0) {
                        moveTo(9, -1);
                        state = 5;
                        break;
                    }
                    params[14] = 1;
                    chooseAnimation();
                }
                if (isPinned()) {
                    if (anim.isPlaying() || anim.getType() != 3)
                        moveTo(3, -1);
                    if (stepTowards(equipped.x, equipped.y, params[9]))
                        retarget(false);
                } else {
                    if (anim.isPlaying() || anim.getType() != 6)
                        moveTo(6, -1);
                    if (screenX > equipped.x)
                        setHighlight(true); else setHighlight(false);
                    // stepTowards takes raw coordinates, but stepTowardsTarget takes them shifted
                    // right by 8. The 3328 passed to stepTowards in state 2 matches the 13 used
                    // with stepTowardsTarget, since 13 << 8 = 3328.
                    if (stepTowardsTarget(equipped.x >> 8, equipped.y >> 8, params[9] >> 8))
                        retarget(false);
                }
                break;
            case 2:
                if (isPinned()) {
                    if (equipped == null) {
                        if (anim.isPlaying() || getState() != 3)
                            moveTo(3, -1);
                    } else {
                        int dx = posX - equipped.x;
                        int dy = posY - equipped.y;
                        if (Game.abs(dx) >= Game.abs(dy))
                            moveTo(6, -1);
                        else
                            moveTo(2, -1);
                        setHighlight(dx > 0);
                    }
                    // With no waypoint the test short-circuits and state 4 starts at once.
                    if (equipped == null || stepTowards(equipped.x, equipped.y, 3328)) {
                        moveTo(2, -1);
                        computeAim();
                        params[5] = 30;
                        state = 4;
                    }
                } else {
                    if (anim.isPlaying() || getState() != 6)
                        moveTo(6, -1);
                    if ((equipped == null && screenX > collisionGrid[params[10]][0])
                            || (equipped != null && screenX > equipped.x))
                        setHighlight(true); else setHighlight(false);
                    if ((equipped == null && stepTowardsTarget(collisionGrid[params[10]][0], collisionGrid[params[10]][1], 13))
                            || (equipped != null && stepTowardsTarget(
                            equipped.x >> 8, equipped.y >> 8, 13))) {
                        computeAim();
                        moveTo(2, 1);
                        params[5] = 30;
                        state = 4;
                    }
                }
                // This check runs after the movement above, so it can override a switch to state 4
                // made in the same step.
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
                    Game.spawn(5, params[3], this.attackBounds[0], this.attackBounds[1], damage, this.attackBounds[0], this.attackBounds[1], 0);
                    lastPos = 1;
                }
                updateBounds(1);
                if (this.areaB[1] != 0 || this.areaB[3] != 0 || this.areaB[0] != 0 || this.areaB[2] != 0) {
                    Game.spawn(5, params[3], this.areaB[0], this.areaB[1], damage, this.areaB[0], this.areaB[1], 0);
                    lastPos = 1;
                }
                // This is true while bounds2 overlaps the play limits.
                boolean flag = Game.overlapsBox(bounds2, Game.limits);
                // No hit box was spawned and the actor is still inside the limits, so it stays in
                // state 3 unchanged.
                if (lastPos == 0 && flag) break;
                // The first else belongs to the inner isPinned test. The second else runs when the
                // actor is outside the limits or params[3] has reached params[4].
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
                        else velX -= 6656;
                        state = 13;
                    }
                } else {
                    retarget(false);
                    state = 2;
                }
                break;
            case 4:
                if (anim.isPlaying()) {
                    int getState;
                    if ((getState = getState()) == 4)
                        moveTo(5, -1);
                    else moveTo(3, -1);
                }
                // State 4 lasts exactly one step before returning to state 3.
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
            // State 5 falls through into state 6, so the first falling step runs in the same
            // frame. Angle params[3] starts at 192 and the arc ends once it drops below params[4],
            // which is 64.
            case 5:
                params[3] = 192;
                params[4] = 64;
                if (isPinned()) {
                    Game.spawnAt(posX, posY);
                } else {
                    params[11] = screenX;
                    params[12] = 150;
                    params[10] = Game.abs(150 - screenY);
                }
                state = 6;
                damage = 100;
            case 6:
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
                    // The angle drops faster as it falls: 4 per step while at or above 160, then
                    // 8, 12 and 16, and params[2] grows by 5, 10, 15 and 20 to match. For example
                    // 192 takes eight steps of 4 to reach 160, then one more step of 4 to reach
                    // 156.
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
                    // Here params[10] is the arc radius set in state 5, not a collisionGrid index,
                    // and (params[11], params[12]) is the centre. The trig product is shifted
                    // right by 8.
                    screenX = params[11] + (Game.cos(params[3]) * params[10] >> 8);
                    screenY = params[12] + (Game.sin(params[3]) * params[10] >> 8);
                    if (params[3] < params[4]) {
                        Game.playSound(12);
                        moveTo(10, 1);
                        state = 7;
                        Game.stopSound();
                    }
                }
                break;
            case 7:
                params[1] = 0;
                if (anim.isPlaying()) {
                    if (anim.getType() == 11) {
                        markDone();
                        if (Game.mode == 3) {
                            Game.attachTo(Game.player, 0);
                            Game.setMode(3);
                        }
                    } else setAnimation(11, 1);
                }
                break;
            // State 17 clears flag 0x10, sets flag 8 and falls into state 13 with velX held at 0.
            // It then slides screenX toward 50 by 16 per step and snaps when within 16, for
            // example 90, 74, 58, 50.
            case 17:
                flags &= ~16;
                flags |= 8;
            case 13:
                // The spawn angle is 64, or 64 ± 10 by walking direction.
                int j = 64;
                if (state == 17) {
                    setHighlight(false);
                    velX = 0;
                } else {
                    setHighlight(velX < 0);
                    j = 64;
                    if (velX > 0)
                        j += 10;
                    else j -= 10;
                }
                moveTo(20, -1);
                updateBounds(2);
                if (this.attackBounds[1] != 0 || this.attackBounds[3] != 0 || this.attackBounds[0] != 0 || this.attackBounds[2] != 0) {
                    Game.spawn(5, j, this.attackBounds[0], this.attackBounds[1], damage, this.attackBounds[0], this.attackBounds[1], 0);
                }
                updateBounds(1);
                if (this.areaB[1] != 0 || this.areaB[3] != 0 || this.areaB[0] != 0 || this.areaB[2] != 0) {
                    Game.spawn(5, j, this.areaB[0], this.areaB[1], damage, this.areaB[0], this.areaB[1], 0);
                }
                if (state == 17) {
                    int i1;
                    if (Game.abs(i1 = screenX - 50) < 16)
                        screenX = 50;
                    else if (i1 > 0)
                        screenX -= 16;
                    else screenX += 16;
                    applyOrigin();
                    break;
                }
                // At an edge a locked actor waits in state 16, an actor with a params[8] waypoint
                // retargets, and any other actor turns round and walks back in through state 14.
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
                setHighlight(velX < 0);
                moveTo(20, -1);
                posX += velX;
                // The actor keeps walking until bounds2 lies fully inside the limits, then aims
                // and enters state 4.
                if (Game.insideBox(bounds2, Game.limits)) {
                    moveTo(2, -1);
                    velX = 0;
                    computeAim();
                    state = 4;
                }
                break;
            case 15:
                if (velX == 0)
                    velX = 6656;
                params[13] = 1;
                setHighlight(false);
                moveTo(6, -1);
                posX += velX;
                // The actor is removed only once it is past the right limit and no longer overlaps
                // the limits.
                if (posX > Game.limits[2] && !Game.overlapsBox(bounds2, Game.limits)) markDone();
                break;
            case 16:
                if (equipped != null) {
                    if (stepTowards(equipped.x, equipped.y, 3328))
                        equipped = null;
                    break;
                }
                // While waiting, flag 0x10 is set each step, and start() then runs only states 16
                // and 17. With params[5] = 5 there are five waiting steps, then state 13 on the
                // sixth. After at least one wait step the flag test below always holds. The actor
                // is then placed on the edge it walks in from.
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
                if (anim.isPlaying())
                    setAnimation(getState(), -1);
                velX = Game.player.velX;
                velY = Game.player.velY;
                applyVelocity();
                break;
        }
        if (!isPinned() && state != 7)
            applyOrigin();
    }

    private boolean isPinned() {
        // params[13] is 1 when the actor is pinned, which state 15 sets.
        if (params[13] == 1) return true;
        else return false;
    }

    /**
     * With flag set, this picks a fresh grid index and the waypoint named by params[8]. Without
     * it, and with no waypoint, it rerolls params[10] to a different index and returns in state 2.
     */
    private void retarget(boolean flag) {
        if (equipped != null) {
            // The waypoint is looked up again by the id held in its offsetX.
            equipped = findWaypointById(equipped.offsetX);
        } else {
            if (flag) {
                if (!isPinned()) {
                    params[10] = Game.randomInt(0, collisionGrid.length);
                    if (!Game.overlapsBox(bounds2, Game.limits)) {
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
            // Waypoints of width 5 are approached in state 2 with animation 3. All others use
            // state 1.
            if (equipped.width == 5) {
                state = 2;
                moveTo(3, -1);
            } else {
                state = 1;
            }
        } else {
            // An actor with no waypoint that is off screen restarts from screen position 200, 60.
            if (!isPinned() && !Game.overlapsBox(bounds2, Game.limits)) {
                screenX = 200;
                screenY = 60;
            }
            state = 2;
        }
    }

    private boolean isImmune() {
        if ((params[31] & 0x02) != 0) return true;
        return false;
    }

    private boolean isStunned() {
        if ((params[31] & 0x80) != 0) return true;
        return false;
    }

    private boolean shouldRetreat() {
        // For example, with params[32] = 40 this holds once params[9] is 20 or less.
        if (params[9] <= params[32] >> 1) return true;
        if (isInRangeOf(Game.player) && Game.distance(posX, 0, Game.player.posX, 0) <= 80) return true;
        return false;
    }

    /**
     * This is true only when i equals params[0] and that value is 45 or 48.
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

    private boolean isRunning() {
        if ((params[2] & 0x40) != 0) return true;
        return false;
    }

    private boolean isCharging() {
        if ((params[2] & 0x800) != 0) return true;
        return false;
    }

    private boolean isBerserk() {
        if ((params[2] & 0x1000) != 0) return true;
        return false;
    }

    private boolean isFrozen() {
        if ((params[2] & 0x4) != 0) return true;
        else return false;
    }

    private boolean tryChaseTarget(boolean flag) {
        if (params[9] <= 0) return false;
        if (!Game.overlapsBox(bounds2, Game.limits)) return false;
        if (!isRunning() || params[36] > 0 || !flag
                || parent == null
                || Game.distance(posX, posY, parent.posX, parent.posY) < 60)
            return false;
        // The animation type and the state are saved before switching to state 43.
        effectType = getState();
        savedState = state;
        moveTo2(parent.posX, parent.posY);
        if (isPathFinished())
            setAnimation(68, 1);
        else setAnimation(67, 1);
        state = 43;
        return true;
    }

    final boolean isInvincible() {
        if ((params[2] & 0x200) != 0) return true;
        return false;
    }

    private void triggerAlert() {
        if (Game.hardMode)
            setAnimation(18, 1);
        else setAnimation(57, 1);
    }

    private void spawnProjectile(int i, int j, int k, int l, int i1, int j1, int k1, boolean flag) {
        // Nothing is fired unless bounds3 overlaps the limits. A frozen actor fires the tinted
        // kind.
        if (!Game.overlapsBox(bounds3, Game.limits)) return;
        if (isFrozen()) {
            Game.spawnTinted(10, j, k, l, i1, j1, k1, false);
            return;
        } else {
            Game.spawn(1, j, k, l, i1, j1, k1, 0);
            return;
        }
    }

    private boolean tryTriggerAttack() {
        // The trigger area extends 10240 past the left, right and bottom limits but not past the
        // top.
        if (params[16] <= 0 && Game.inRect(posX, posY, Game.limits[0] - 10240, Game.limits[1], Game.limits[2] + 10240, Game.limits[3] + 10240)) {
            if (isBerserk())
                setAnimation(38, 1);
            else setAnimation(37, 1);
            setState(13);
            return true;
        } else return false;
    }
}
