class Actor {
    int state;
    int auxValue;
    int kind;
    /**
     * Positions, velocities and bounds arrays are 8.8 fixed point; a right shift by 8 gives
     * pixels.
     */
    int posX;
    int posY;
    private int offsetX;
    private int offsetY;
    int velX;
    int velY;
    int screenX;
    int screenY;
    int flags;
    int[] params;
    int[] bounds2;
    int[] areaB;
    int[] bounds3;
    int damage;
    AnimPlayer anim;
    DialogPlayer effect;
    ScriptPlayer target;
    Actor helper;
    Actor follow;
    int[] conditions;
    boolean dirty;
    static int[][] collisionGrid;
    private Actor parent;
    static int hitMode;
    public static boolean paused;
    static boolean alwaysChase;
    public Point currentWay;
    private String label;

    private void addBoundsOffsets(final int a, final int b, final int c, final int[] array, final int n) {
        // fillBounds gets only the low three bits of n, so n and n+8 select the same box.
        anim.getBoxes().fillBounds(a, b, c, array, n & 0x7);
        array[0] += this.offsetX >> 8;
        array[1] += this.offsetY >> 8;
        // For kinds 0 and 1 with c == 2, entries 2 and 3 are left as returned. Every other kind
        // always turns them into right and bottom edges.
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
        // The result goes back to 8.8. For example, posX 2560 (10 px) with zero offset, box x 3
        // and width 5 gives 13 and 18 px, stored as 3328 and 4608. Sub-pixel parts of position and
        // offset are dropped.
        array[0] <<= 8;
        array[1] <<= 8;
        array[2] <<= 8;
        array[3] <<= 8;
    }

    /**
     * True when conditions[8] is 4 or 5, is 6 while not flipped, or is 7 while flipped.
     */
    final boolean isBlocked() {
        if (this.conditions[8] != 5 && (this.isFlipped() || this.conditions[8] != 6) && (!this.isFlipped() || this.conditions[8] != 7)) {
            if (this.conditions[8] != 4) {
                return false;
            }
        }
        return true;
    }

    boolean canMoveDir(final int n) {
        // Directions 0 to 3 stop at the map edges: 0 and 1 at coordinate 0, and 2 and 3 at
        // Game.limits[2] and Game.limits[6]. Other values of n skip the edge test and index
        // conditions directly.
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
                if (this.areaB[2] >> 8 >= Game.limits[2]) {
                    return false;
                }
                break;
            }
            case 3: {
                if (this.areaB[3] >> 8 >= Game.limits[6]) {
                    return false;
                }
                break;
            }
        }
        // A value of 0, 2 or 3 in conditions[n] blocks that direction.
        return this.conditions[n] != 0 && this.conditions[n] != 2 && this.conditions[n] != 3;
    }

    static boolean isMobileType(final int n) {
        // True for 1 and for 3 through 11. Zero, 2 and every other value give false.
        return n == 1 || n == 3 || n == 4 || n == 5 || n == 6 || n == 7 || n == 11 || n == 9 || n == 10 || n == 8;
    }

    /**
     * True when flag bit 0x10000 is set or the kind is 2.
     */
    final boolean isSpecial() {
        return (this.flags & 0x10000) != 0x0 || this.kind == 2;
    }

    // Walks the tile line between two points and reports whether any tile on it blocks.
    private boolean isPathBlocked(int n, int n2, int n3, int n4, final int n5) {
        // Inputs are 8.8 fixed point. After the shift they are pixels, and dividing by 20 gives
        // tile indices. For example, x 25600 is pixel 100, which is tile 5.
        n >>= 8;
        n2 >>= 8;
        n3 >>= 8;
        n4 >>= 8;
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
        // Steps along the longer axis. The error term starts at half the major span, so the
        // minor-axis step happens at the midpoint. The start tile is tested but the end tile never
        // is. If both points share a tile, nothing is tested and the result is false.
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

    final boolean isInRangeOf(final Actor actor) {
        if (actor == null) {
            return false;
        }
        final boolean b = (this.flags & 0x1) != 0x0;
        final boolean b2 = this.posX - actor.posX > 0;
        // 5120 is 20 px in 8.8 units. Anything closer always counts, whatever the facing.
        if (Game.abs(this.posX - actor.posX) < 5120) {
            return true;
        }
        // Beyond that range, this is true only when the flip flag matches whether this actor lies
        // to the right of the other.
        return b == b2;
    }

    final boolean isFlipped() {
        return (this.flags & 0x1) != 0x0;
    }

    static int getPrice(int n) {
        // The roll is drawn on every call, even for kinds that ignore it, so each call advances
        // the random sequence. A roll above 70 gives a multiplier of 2, otherwise 1.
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
                // While alwaysChase holds, kinds 0 and 11 cost a flat 250 instead of the level
                // table entry times the multiplier.
                if (Actor.alwaysChase) {
                    return 250;
                }
                return PlayerUnit.table[Game.player.level * 7 + 1] * n2;
            }
            case 12: {
                return 50;
            }
            case 13: {
                return 50;
            }
            case 2: {
                if (n2 == 2) {
                    // This affects later calls: a doubled roll here keeps kinds 0 and 11 at 250
                    // until a kind-2 price rolls 1.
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

    final void applyDamage(final Actor actor, int n, int n2, final int n3, final int n4, final int n5) {
        // The player and the enemy both bypass the kind-based rules below.
        if (actor == Game.player) {
            Game.player.onHitBy(this, n, n2);
            return;
        }
        if (actor == Game.enemy) {
            // With n5 of 0 or 2 the enemy loses nothing. params[8] is clamped at 0.
            if (n5 != 2 && n5 != 0) {
                final int[] params = Game.enemy.params;
                final int n6 = 8;
                params[n6] -= n;
                if (Game.enemy.params[n6] < 0) {
                    Game.enemy.params[n6] = 0;
                }
            }
            else {
                final int[] params2 = Game.enemy.params;
                final int n7 = 8;
                params2[n7] -= 0;
                if (Game.enemy.params[n7] < 0) {
                    Game.enemy.params[n7] = 0;
                }
            }
            return;
        }
        if (actor.kind == 1) {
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
                // State 9 is set first and then replaced by 31 while params[9] is above 0. Only
                // actors at 0 or below stay in state 9.
                actor.setState(9);
                if (actor.params[9] > 0) {
                    actor.setAnimation(41, 1);
                    actor.setState(31);
                }
            }
            else {
                actor.params[9] -= n;
                if (n2 == 4) {
                    // The attacker's position is saved in params[26] and params[27] before
                    // entering state 12.
                    actor.params[26] = this.posX;
                    actor.params[27] = this.posY;
                    actor.setAnimation(1, 1);
                    actor.setState(12);
                }
                else {
                    if (n2 == 1) {
                        Actor.hitMode = 2;
                        if ((n3 != 0 || n4 != 0) && actor.params[9] > 0 && !actor.isFrozen() && actor.state != 22) {
                            actor.velX = n3 * 10 / 100;
                            actor.velY = n3 * 10 / 100;
                            // This move is only a probe. The position is saved, advanced once,
                            // tested and then restored, so the actor never moves here; only velX
                            // and velY survive.
                            final int savedX = actor.posX;
                            final int savedY = actor.posY;
                            actor.applyVelocity();
                            // Keep the knockback only if the pushed position is still walkable and inside the area
                            if (!isMobileType(actor.getCenterTile()) || !Game.touches(actor.bounds3, Game.boundsTmp)) {
                                actor.velX = 0;
                                actor.velY = 0;
                            }
                            actor.posX = savedX;
                            actor.posY = savedY;
                        }
                        if (n5 == 3) {
                            // With n5 == 3, params[25] rises by 40 per damage point and the actor
                            // heads for the enemy. Otherwise params[24] rises by 10 per point
                            // toward the player. For example, n 5 adds 200 or 50. Both are capped
                            // at 1200.
                            actor.params[25] += (n << 2) * 10;
                            if (Game.enemy != null) {
                                actor.moveTo2(Game.enemy.posX, Game.enemy.posY);
                            }
                        }
                        else {
                            actor.params[24] += n * 10;
                            actor.moveTo2(Game.player.posX, Game.player.posY);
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
                        actor.resetState();
                    }
                    else {
                        // A remaining value of exactly 0 lands here, giving state 9 and an alert
                        // rather than a reset.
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

    private void attackNearby(final int n, final int n2, final boolean b) {
        this.updateBounds(0);
        // updateBounds runs first so that bounds3 matches the current frame. A zero-width box
        // means no hit area this frame, so nothing is hit.
        if (this.bounds3[0] == this.bounds3[2]) {
            return;
        }
        for (int i = 0; i < Game.actorCount; ++i) {
            // Kind 0 actors are considered only when b is true.
            if (b || ((Actor) Game.actors[i]).kind != 0) {
                Game.actors[i].updateBounds(0);
                // Kind 1 actors can also be hit through bounds2.
                if (Game.rectsOverlap(this.bounds3, Game.actors[i].bounds3) || (((Actor) Game.actors[i]).kind == 1 && Game.rectsOverlap(this.bounds3, Game.actors[i].bounds2))) {
                    // These kind 19 actors are removed outright instead of taking damage.
                    if (((Actor) Game.actors[i]).kind == 19 && Game.actors[i].params[0] == 9) {
                        Game.actors[i].markDone();
                    }
                    else {
                        // n2 serves as both the hit type and the last type argument, with no
                        // knockback.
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
                // n is the step count used by beam subtypes 7, 8 and 12.
                int n = 8;
                if (this.params[1] == 23) {
                    n = 4;
                }
                switch (this.params[1]) {
                    case 1:
                    case 5:
                    case 6: {
                        this.setAnimation(this.params[1], -1);
                        this.attackNearby(20, 1, false);
                        // Removed once bounds2 no longer overlaps Game.boundsTmp.
                        if (!Game.rectsOverlap(this.bounds2, Game.boundsTmp)) {
                            this.markDone();
                        }
                        return;
                    }
                    case 7:
                    case 8:
                    case 12: {
                        // params[2] counts beam steps. After n steps, subtype 8 becomes 10, 7
                        // becomes 9, and 12 becomes 13.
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
                        // The last argument is progress scaled to Game.scale; for example, step 4
                        // of 8 passes half of it. The result returns in Game.outX and Game.outY.
                        Game.fireBeam(Game.scaleX(this.params[4]), Game.scaleY(this.params[5]), Game.scaleX(this.params[6]), Game.scaleY(this.params[7]), Game.scaleX(this.params[8]), Game.scaleY(this.params[9]), this.params[2] * Game.scale / n);
                        this.screenX = Game.outX;
                        this.screenY = Game.outY;
                        this.applyOrigin();
                        final int[] params = this.params;
                        final int n2 = 2;
                        ++params[n2];
                        // Subtype 8 ends early when it touches any charging kind 1 actor.
                        if (this.params[1] == 8) {
                            for (int i = 0; i < Game.actorCount; ++i) {
                                if (((Actor) Game.actors[i]).kind == 1 && Game.actors[i].isCharging()) {
                                    if (Game.rectsOverlap(this.bounds2, Game.actors[i].bounds2)) {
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
                    case 9: {
                        if (this.anim.isDone()) {
                            Game.explode(this.posX, this.posY, -1, false, false, false, 0);
                            this.markDone();
                            this.enableHelperOverlay();
                            Game.inputLocked = false;
                            return;
                        }
                        // Both boxes are shifted up by 512, which is 2 px in 8.8 units.
                        this.updateBounds(0);
                        this.bounds3[1] -= 512;
                        this.bounds3[3] -= 512;
                        this.bounds2[1] -= 512;
                        this.bounds2[3] -= 512;
                        if (Game.rectsOverlap(Game.player.areaB, this.bounds3)) {
                            if (this.attachHelper(78, Game.player.posX, Game.player.posY)) {
                                // Input stays locked while the prompt shows. It is unlocked again
                                // on each exit below.
                                Game.inputLocked = true;
                            }
                            if (Game.isKeyHeld(262144)) {
                                Game.player.setState(40);
                                this.markDone();
                                Game.inputLocked = false;
                                return;
                            }
                        }
                        else {
                            this.enableHelperOverlay();
                        }
                        for (int j = 0; j < Game.actorCount; ++j) {
                            if (((Actor) Game.actors[j]).kind == 19 && Game.actors[j].params[0] == 9 && Game.actors[j].params[1] == 0 && Game.rectsOverlap(Game.actors[j].bounds2, this.bounds2)) {
                                Game.actors[j].markDone();
                                // The tile index is the pixel position divided by 20, the same
                                // tile size used by isPathBlocked.
                                final int n3 = Game.actors[j].posX >> 8;
                                final int n4 = 20;
                                final int n5 = n3 / n4;
                                final int n6 = Game.actors[j].posY >> 8;
                                Game.markTile(n5, n6 / n4);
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
                    // Any unlisted subtype, including 13, hits everything overlapping with type 2
                    // on every update.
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
        // Only paths that break out of the switch reach this check. params[0] values 1 and 5 are
        // never removed here.
        if (this.anim == null || this.anim.isDone()) {
            this.markDone();
        }
    }

    private void updateHighlight() {
        if (Game.player.state == 19) {
            return;
        }
        // While the player is locked, the mouse point, offset by 200 and 120 px and converted to
        // 8.8, replaces the player's box.
        boolean b = Game.touches(Game.player.bounds3, this.bounds2);
        if (Game.player.isLocked()) {
            b = Game.pointInRect(Game.mouseX + 200 << 8, Game.mouseY + 120 << 8, this.bounds2);
        }
        // Only one object can be selected at a time. Losing the overlap releases the selection and
        // re-clamps the camera.
        if (!b || (Game.selected != null && Game.selected != this)) {
            if (Game.selected == this) {
                Game.selected = null;
                Game.clampCamera(Game.cameraBounds);
            }
            return;
        }
        Game.selected = this;
        // Bits 1, 2, 4 and 8 of params[1] pick which camera edges snap to this box. The right and
        // bottom edges are pulled in by 400 and 240 px.
        if ((this.params[1] & 0x1) != 0x0) {
            Game.cameraBounds[0] = this.bounds2[0] >> 8;
        }
        if ((this.params[1] & 0x2) != 0x0) {
            Game.cameraBounds[1] = this.bounds2[1] >> 8;
        }
        if ((this.params[1] & 0x4) != 0x0) {
            Game.cameraBounds[2] = (this.bounds2[2] >> 8) - 400;
        }
        if ((this.params[1] & 0x8) != 0x0) {
            Game.cameraBounds[3] = (this.bounds2[3] >> 8) - 240;
        }
    }

    private void updateRecoil() {
        if (Game.player.isLocked()) {
            return;
        }
        switch (this.params[0]) {
            case 0:
            case 3: {
                if (Game.player.state != 2 && Game.player.state != 1) {
                    return;
                }
                // The player must be inside a copy of bounds2 and facing the matching way:
                // params[3] of 1 or 3 needs the flip flag set, and 0 or 2 needs it clear.
                if (Game.pointInRect(Game.player.posX, Game.player.posY, new int[] { this.bounds2[0], this.bounds2[1], this.bounds2[2], this.bounds2[3] }) && ((this.params[3] == 1 || this.params[3] == 3) && Game.player.isFlipped() || ((this.params[3] == 0 || this.params[3] == 2) && !Game.player.isFlipped()))) {
                    Game.playSound(21);
                    if (this.params[0] == 0) {
                        final Actor player3 = Game.player;
                        final Actor player4 = Game.player;
                        final int n5 = 0;
                        player4.velY = n5;
                        player3.velX = n5;
                        Game.player.state = 23;
                        Game.player.setAnimation(42, 1);
                        // params[3] of 1 gives facing 2, 0 gives 4, and 2 or 3 gives 1 and centres
                        // the player on bounds2.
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
                        // Snaps to the left edge when flipped, otherwise to the right edge.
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
                if (Game.player.state != 24) {
                    return;
                }
                Game.player.updateBounds(0);
                if (!Game.rectsOverlap(this.bounds2, Game.player.bounds3)) {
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
                // Taking abs of both spans keeps the ratio positive whichever sign n4 has.
                final int abs = Game.abs(n2 >> 8);
                final int abs2 = Game.abs(n4 >> 8);
                if (this.params[3] == 1) {
                    Game.player.setAnimation(53, 1);
                    // Linear interpolation along bounds2: the vertical offset is the horizontal
                    // offset times height over width in pixels. For example, on a 40 by 20 px
                    // slope, a player edge 2560 (10 px) past its left side gives posY 2560*20/40 =
                    // 1280 (5 px) below the top. A zero-width bounds2 makes abs 0, and the
                    // division throws ArithmeticException.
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

    private static boolean spawnProjectile(final int n, final int n2, final int n3, final int n4) {
        final short[] array = new short[7];
        array[0] = 15;
        array[1] = -1;
        // Positions arrive in 8.8 and are stored as pixels in the spawn record.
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

    final boolean attachHelper(final int n, final int n2, final int n3) {
        if (n < 0) {
            return false;
        }
        // Without a helper, a type 9 record creates one. With a helper, the existing one is only
        // re-animated and moved.
        if (this.helper == null) {
            final short[] array = new short[16];
            array[0] = 9;
            array[1] = -1;
            array[2] = (short)n2;
            array[3] = (short)n3;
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

    private void detachHelper() {
        // Cleared even when there is no helper.
        Game.hudDirty = false;
        if (this.helper == null) {
            return;
        }
        this.helper.markDone();
        this.helper = null;
    }

    final void disableHelperOverlay() {
        if (this.helper == null) {
            return;
        }
        final Actor helper = this.helper;
        // This clears 0x10 and sets 0x8 and 0x4; enableHelperOverlay does the exact reverse. Both
        // do nothing without a helper.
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
        Actor.hitMode = 0;
        Actor.paused = false;
        Actor.alwaysChase = false;
    }
}
