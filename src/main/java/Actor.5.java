import javax.microedition.lcdui.Graphics;

class Actor {
    int state;
    int actorType;
    int kind;
    int x;
    int y;
    int deltaX;
    int deltaY;
    int drawX;
    int drawY;
    int flags;
    int health;
    int[] data;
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
    Animator anim;
    Animator overlay;
    Effect effect;
    TargetInfo target;
    Actor follow;
    Actor followTarget;
    boolean dirty = false;// 脏标

    /**
     * 碰撞体(区域).
     */
    static int[][] collisionGrid;
    Point equipped;
    static int aiPhase = 0;
    public static boolean paused = false;
    static boolean alwaysChase = false;
    private String label = null;

    public static Point[] boxes = new Point[50];

    // Reacts to the player touching or collecting this actor.
    private void updateLogic() {
        switch (state) {
            case 0:
                updateBounds(0);
                if (data[0] != 2 && !game.intersects(bounds3, game.player.areaB) && !game.intersects(bounds3, game.player.bounds3)) {
                    detachHelper();
                } else if (data[0] != 4 && attachHelper(5, x - 5120, y)) {
                    game.powerLocked = false;
                    game.powerLevel = 0;
                }
                // State 71 is the state entered below, so the player cannot be hit again while
                // already in it. States 8, 19 and 17 are also excluded.
                if (game.intersects(bounds3, game.player.areaB) && game.player.state != 8 && game.player.state != 71
                        && game.player.state != 19 && game.player.state != 17
                        && (game.intersects(bounds3, game.player.areaB) || game.intersects(bounds3, game.player.bounds3))) {
                    game.triggerEvent(6);
                    game.player.changeState(71);
                    // Bit 0 of flags and the animation mirror are toggled together so facing and
                    // sprite stay in step.
                    if (!game.player.isFacing(this)) {
                        game.player.flags ^= 1;
                        game.player.anim.mirror ^= 1;
                    }
                    game.onPlayerHit();
                    return;
                }
                // Collection happens only on the last frame of the state-67 animation and only
                // while the player overlaps this actor.
                if (game.player.getState() == 67 && ((Actor) game.player).clampFrame() == game.player.getFrameCount() - 1
                        && (game.intersects(bounds3, game.player.areaB) || game.intersects(bounds3, game.player.bounds3))) {
                    detachHelper();
                    switch (data[0]) {
                        case 0:
                            game.rewardValues[0] = game.randomRange(15, 30);
                            // A value of -1 in data[10] is left untouched here. Case 3 below adds
                            // without that check.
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
                            // turns into a randomRange(15, 30) reward.
                            if (!game.player.hasItem(2)) {
                                game.player.giveItem(2, 0);
                                break;
                            }
                            game.rewardValues[0] = game.randomRange(15, 30);
                            game.player.data[10] += game.rewardValues[0];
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
                    // From here the actor rides on the player's position until its animation ends,
                    // then it marks itself done.
                    setAnimation(6, 1);
                    state = 1;
                    x = game.player.x;
                    y = game.player.y + 1;
                    health = game.player.health;
                    return;
                }
                break;
            case 1:
                if (anim.isFinished()) {
                    markDone();
                    return;
                }
                x = game.player.x;
                y = game.player.y + 1;
                break;
            default:
                break;
        }
    }

    private void drawOverlays(Graphics g) {
        if (game.player.state == 72) {
            return;
        }
        if (game.level == 0 && game.player.weapon == -1) {
            anim.attachment.setIndex(3);
        } else if (data[16] == 1) {
            anim.attachment.setIndex(PlayerUnit.weaponTable[game.player.weapon * 7 + 6]);
        }
        // A negative cooldown clears the active flag as a side effect of painting.
        if (PlayerUnit.cooldown < 0) {
            PlayerUnit.cooldownActive = false;
        }
        anim.setPosition(drawX, drawY);
        anim.draw();
        if (state == 17) {
            if (overlay != null && overlay.getAnimation() == game.sharedAnims[4]) {
                int lastFrame = overlay.frameCount() - 1;
                int maxValue = PlayerUnit.weaponTable[7 * game.player.weapon + 2];
                // Frame index falls as data[13] rises. With lastFrame 9, maxValue 30 and data[13]
                // 12, frame is 9*18/30 = 5 after truncation. data[13] 0 gives the last frame and
                // data[13] equal to maxValue gives frame 0. maxValue must be nonzero.
                int frame = lastFrame * (maxValue - data[13]) / maxValue;
                overlay.getAnimation().drawFrame(g, 16, frame, drawX, drawY, 0);
                return;
            }
        } else if (overlay != null && overlay.getAnimation() != game.sharedAnims[6] && state != 17) {
            overlay.setPosition(drawX, drawY);
            overlay.draw();
        }
    }

    public final void paint(Graphics g) {
        // Kind 25 keeps its previous drawX and drawY instead of recomputing them.
        if (kind != 25) {
            computeOrigin();
        }
        switch (kind) {
            case 0:
                // Split view paints the actor twice, once in the top band above splitTop and once
                // from splitBottom to 240. The clip must be put back to the full 400x240
                // afterwards, or later drawing stays cut off.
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
                if (!game.isFrozen(this)) {
                    anim.update(game.frameTicks);
                    int state2 = getState();
                    // State 48 moves on to animation 49 only when its animation finishes while the
                    // actor is not frozen.
                    if (anim.isFinished() && state2 == 48) {
                        setAnimation(49, -1);
                    }
                }
                // Animation speed is 2 when running, 1 from level 5 on, and 0 otherwise.
                if (isRunning()) {
                    anim.getAnimation().setSpeed(2);
                } else {
                    if (game.level >= 5) {
                        anim.getAnimation().setSpeed(1);
                    } else {
                        anim.getAnimation().setSpeed(0);
                    }
                }
                anim.setPosition(drawX, drawY);
                if (this.data[9] <= 0 || !isCharging()) {
                    anim.draw();
                } else {
                    aiPhase = 2;
                    // Half the width of bounds2 in screen pixels plus a 6-px margin. A bounds2
                    // width of 10240 gives 10240>>8 = 40, then 20, then 26, so the clip is 52 px
                    // wide.
                    int hw = ((bounds2[2] - bounds2[0]) >> 8 >> 1) + 6;
                    game.setClip(drawX - hw, drawY - 120, hw << 1, 106);
                    anim.draw();
                    game.setClip(0, 0, 400, 240);
                }
                break;
            case 2:
                // Actors whose data[0] is 10, 11 or 12 draw nothing at all.
                if (data[0] == 10 || data[0] == 11 || data[0] == 12) {
                    return;
                }
                int weaponState = data[0];
                Graphics g2 = g;
                Actor actor = this;
                // The trail is drawn only once the actor has left the position kept in data[5] and
                // data[6].
                if (data[5] != actor.x || data[6] != actor.y) {
                    int sx = actor.x;
                    int sy = actor.y;
                    int ws = weaponState;
                    Graphics g3 = g2;
                    Actor actor2 = actor;
                    // The drawn point sits two cos/sin steps behind the actor along the angle in
                    // data[14].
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
                    if (game.player.state != 72 && (ws == 0 || ws == 3 || ws == 1)) {
                        int cx = game.toScreenX(actor2.data[1] << 8);
                        int cy = game.toScreenY(actor2.data[2] << 8);
                        // The 21x21 clip runs from the point 20 px back toward the anchor on each
                        // axis, so only the stretch of the line next to the point shows.
                        int px = sx2 < cx ? sx2 : sx2 - 20;
                        int py = sy2 < cy ? sy2 : sy2 - 20;
                        game.clipGraphics(g3, px, py, 21, 21);
                        // Line endpoints are passed as (240 - y, x), the same axis swap fillRect
                        // uses below, so the trail matches the 240-high view.
                        g3.drawLine(240 - cy, cx, 240 - sy2, sx2);
                        game.setClip(0, 0, 400, 240);
                    } else {
                        g3.fillRect(240 - (sy2 - 1), sx2 - 1, 3, 3);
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
                if (anim != null && (state == 3 || state == 4)) {
                    anim.setPosition(drawX, drawY);
                    anim.draw();
                }
                break;
            case 4:
                anim.getAnimation().setSpeed(0);
                anim.setPosition(drawX, drawY);
                anim.draw();
                break;
            case 5:
                anim.setPosition(drawX, drawY);
                anim.draw();
                if (overlay != null) {
                    overlay.setPosition(isFlipped() ? 20 : 380, drawY);
                    overlay.draw();
                }
                break;
            case 7:
                switch (data[0]) {
                    case 1:
                        return;
                    case 3:
                        if (data[1] == 14) {
                            applyVelocity();
                            if (!game.intersects(bounds2, game.screenBounds)) {
                                markDone();
                            }
                            break;
                        } else if (data[1] == 15) {
                            applyVelocity();
                            markDone();
                        }
                        break;
                    case 5:
                        anim.setPosition(drawX, drawY);
                        anim.draw();
                        break;
                    default:
                        break;
                }
                if (data[1] == 15) {
                    drawY = drawY;
                }
                anim.setPosition(drawX, drawY);
                if (data[1] == 15) {
                    drawY = drawY;
                }
                anim.draw();
                break;
            case 8:
                anim.getAnimation().setPlayMode(2);
                anim.setPosition(drawX, drawY);
                anim.draw();
                if (data[0] == 0 && data[8] != data[17]) {
                    g.setColor(0xffffff);
                    game.fillBox(g, drawX - 12, drawY - 60, 24, 4);
                    g.setColor(0xff0000);
                    // Fill width is 22*data[8]/data[17] inside the 24-px frame, so data[8] 5 of
                    // data[17] 10 fills 11 px. The bar shows only while data[8] differs from
                    // data[17], and data[17] must be nonzero.
                    game.fillBox(g, (drawX - 12) + 1, (drawY - 60) + 1, (22 * data[8]) / data[17], 2);
                }
                break;
            case 9:
                if (this.data[7] == 2) {
                    drawX = game.toScreenX(game.player.x);
                    drawY = game.toScreenY(game.player.y);
                } else if (this.data[7] == 4) {
                    drawX = game.toScreenX(x);
                    // An off-screen x is pulled back to 30 px inside the 400-wide screen edge it
                    // passed.
                    if (drawX < 0) {
                        drawX = 30;
                    } else if (drawX > 400) {
                        drawX = 370;
                    }
                    drawY = game.toScreenY(y);
                } else {
                    computeOrigin();
                }
                anim.getAnimation().setSpeed(0);
                anim.setPosition(drawX, drawY);
                anim.draw();
                if (overlay != null) {
                    overlay.draw();
                }
                if (game.showPrompt || game.showHint) {
                    // Blinks the prompt by alternating two frames
                    if ((System.currentTimeMillis() & 512) != 0) {
                        game.uiSprites[14].paintFrame(g, 46, 363, 203, 0);
                        break;
                    } else {
                        game.uiSprites[14].paintFrame(g, 45, 363, 203, 0);
                        break;
                    }
                }
                break;
            case 11:
                anim.setPosition(drawX, drawY);
                anim.draw();
                // Bars are skipped in states 0, 5, 6 and 7 and while data[1] is zero or below.
                if (state != 0 && state != 6 && state != 5 && state != 7) {
                    if (data[1] > 0) {
                        game.barsDrawn = true;
                        int state3 = getState();
                        drawBar(data[1], data[15], drawX - 30, drawY - 40, 60, 6, isAttackState(state3));
                        break;
                    }
                }
                break;
            case 15:
                anim.getAnimation().setSpeed(0);
                anim.setPosition(drawX, drawY);
                anim.draw();
                break;
            case 19:
                anim.getAnimation().setSpeed(0);
                anim.setPosition(drawX, drawY);
                anim.draw();
                break;
            case 25:
                if (state == 0) {
                    anim.getAnimation().setSpeed(0);
                    anim.setPosition(drawX, drawY);
                    anim.draw();
                }
                break;
            case 100:
                // Kind 100 draws nothing. Painting only resets health to 100.
                health = 100;
                break;
            default:
                break;
        }
        // Effects are drawn only while gameState is 16.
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
        // Bit 0x8000 only flags the actor. Removal is deferred until the game runs its cleanup
        // pass.
        flags |= 0x8000;
        game.needsCleanup = true;
    }

    /**
     * Drops every link this actor holds. If the game was tracking it, the viewport goes back to
     * its defaults and the margin chosen by data[0] is zeroed.
     */
    final void clearReferences() {
        if (game.trackedActor != null && game.trackedActor == this) {
            game.trackedActor = null;
            PlayerUnit.viewport[0] = 0;
            PlayerUnit.viewport[1] = 0;
            PlayerUnit.viewport[2] = game.viewDefaults[2];
            PlayerUnit.viewport[3] = game.viewDefaults[3];
            if (data[0] == 0) {
                game.viewMargins[0] = 0;
            } else if (data[0] == 1) {
                game.viewMargins[2] = 0;
            }
        }
        // The view is re-applied with the current margins once the target link is cleared.
        if (game.targetActor != null && game.targetActor == this) {
            game.targetActor = null;
            game.applyView(game.viewMargins);
        }
        anim = null;
        overlay = null;
        target = null;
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
}
