import javax.microedition.lcdui.Graphics;

class Entity {
    int state;
    int subType;
    int kind;
    int posX;
    int posY;
    private int counter;
    int velX;
    int velY;
    int accelX;
    int accelY;
    int screenX;
    int screenY;
    int flags;
    int[] params;
    int[] collisionBox;
    int[] triggerBox;
    int[] bodyBox;
    int[] attackBounds;
    int damage;
    Sprite anim;
    Behavior behavior;
    int attackCooldown;
    boolean dying = false;
    static int[][] boxTable;
    public static boolean paused = false;
    public Waypoint currentWay;
    private int[] bounds;
    private String label = null;

    /**
     * Only mechanisms with params[0] 9 act, and params[1] is their stage.
     */
    private void updateMechanism() {
        switch (params[0]) {
            case 9:
                switch (params[1]) {
                    case 0:
                        {
                            int index = 0;
                            // An overlapping kind 5 entity destroys this one, leaves an effect and
                            // triggers the player. The object check below still runs afterwards.
                            while (index < Game.entityCount) {
                                if (((Entity) Game.entities[index]).kind != 5
                                        || !Game.intersects(collisionBox, Game.entities[index].collisionBox)) {
                                    index++;
                                    continue;
                                }
                                destroy();
                                Game.spawn(posX, posY, 3, 0);
                                deactivate();
                                Game.player.trigger(null, 100, 0);
                                break;
                            }
                            for (int objectIndex = 0; objectIndex < Game.objectCount; objectIndex++) {
                                // Objects of types 1, 5, 8 and 9 are skipped. Type 2 is hit only
                                // when its point in params[15] and params[16] lies inside the box;
                                // other types are hit by box overlap.
                                if (Game.objects[objectIndex] != null && Game.objects[objectIndex].params[0] != 1
                                        && Game.objects[objectIndex].params[0] != 8
                                        && Game.objects[objectIndex].params[0] != 9
                                        && Game.objects[objectIndex].params[0] != 5
                                        && (Game.overlaps(Game.objects[objectIndex], collisionBox)
                                        && Game.objects[objectIndex].params[0] != 2
                                        || Game.contains(Game.objects[objectIndex].params[15],
                                                Game.objects[objectIndex].params[16], collisionBox)
                                        && Game.objects[objectIndex].params[0] == 2)) {
                                    destroy();
                                    Entity effect;
                                    if ((effect = Game.spawn(posX, posY, 3, 0)) != null) {
                                        effect.flags = Game.player.flags & 3;
                                    }
                                    Game.objects[objectIndex].state = 2;
                                    // Converts a pixel position to a tile index; for example, posX
                                    // 12800 is pixel 50, which is tile 2.
                                    int tileX = (posX >> 8) / 20;
                                    int tileY = (posY >> 8) / 20;
                                    Game.refreshTile(tileX, tileY);
                                    Game.setTile(tileX, tileY, 1);
                                }
                            }
                            return;
                        }
                    case 1:
                        for (int index = 0; index < Game.entityCount; index++) {
                            if (((Entity) Game.entities[index]).kind == 5
                                    && Game.intersects(collisionBox, Game.entities[index].collisionBox)) {
                                destroy();
                                Game.spawn(posX, posY, 3, 0);
                                deactivate();
                                return;
                            }
                        }
                        return;
                    case 2:
                        {
                            // The covered tiles are rewritten as 3 every frame until the opening
                            // sequence turns them to 1.
                            updateBoxes(0);
                            // covered area in tiles (20 px per tile)
                            int left = (bodyBox[0] >> 8) / 20;
                            int top = (bodyBox[1] >> 8) / 20;
                            int right = (bodyBox[2] >> 8) / 20;
                            int bottom = (bodyBox[3] >> 8) / 20;
                            // Bounds are inclusive, so a box from tile 2 to tile 4 covers three
                            // columns.
                            for (int tileX = left; tileX < right + 1; tileX++) {
                                for (int tileY = top; tileY < bottom + 1; tileY++) {
                                    Game.setTile(tileX, tileY, 3);
                                }
                            }
                            updateBoxes(1);
                            // This only acts while the player stands in the trigger area, is not
                            // dying and is in action 0, 3 or 9.
                            if (Game.intersects(triggerBox, Game.player.bodyBox) && !Game.player.isDying()
                                    && (Game.player.anim.getAction() == 0 || Game.player.anim.getAction() == 3
                                    || Game.player.anim.getAction() == 9)) {
                                if (Game.testFlag(16416)) {
                                    hideHint();
                                    ((Entity) Game.player).velX = 0;
                                    ((Entity) Game.player).velY = 0;
                                    ((Entity) Game.player).accelX = 0;
                                    ((Entity) Game.player).accelY = 0;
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
                                    showMarker(5, triggerBox[0], triggerBox[1]);
                                    confirmHint();
                                }
                                // Returning here keeps the flag set; leaving the area clears it
                                // below.
                                Game.inTriggerArea = true;
                                return;
                            }
                            Game.inTriggerArea = false;
                            hideHint();
                            return;
                        }
                    case 3:
                        // Stage 3 waits for its animation to finish, and the break then falls
                        // through to clear inTriggerArea.
                        if (anim.isFinished()) {
                            setAction(4, 1);
                            params[1] = 4;
                            break;
                        }
                        return;
                    case 4:
                        {
                            // From here on this runs every frame: the left column gets tile 6 and
                            // the rest tile 3, all with variant 1.
                            updateBoxes(0);
                            int left = (bodyBox[0] >> 8) / 20;
                            int top = (bodyBox[1] >> 8) / 20;
                            int right = (bodyBox[2] >> 8) / 20;
                            int bottom = (bodyBox[3] >> 8) / 20;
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
     * State 0 shows an arrow at the view edge toward an off-screen target, state 2 waits while the
     * target is visible, and state 1 removes the indicator. A positive params[1] names an entity
     * to follow; otherwise the indicator points at its own fixed position.
     */
    private void updateIndicator() {
        switch (state) {
            case 0:
                {
                    if (params[1] > 0) {
                        // The found entity is cached in the shared Game.trackedEntity, so every
                        // indicator reuses whatever was found first.
                        if (Game.trackedEntity == null) {
                            Game.trackedEntity = Game.findEntity(params[1]);
                        }
                        // A target that cannot be found ends the indicator on the next update.
                        if (Game.trackedEntity == null) {
                            state = 1;
                            return;
                        }
                        posX = Game.trackedEntity.posX;
                        posY = Game.trackedEntity.posY;
                        if (Game.contains(posX, posY, Game.viewBounds)) {
                            state = 2;
                            return;
                        }
                    } else if (Game.contains(posX, posY, Game.viewBounds)) {
                        state = 1;
                        return;
                    }
                    // + binds tighter than <<, so with cameraX 100 this is 300 << 8 = 76800, the
                    // screen centre in fixed point.
                    int centerX = Game.cameraX + 200 << 8;
                    int centerY = Game.cameraY + 120 << 8;
                    int angle = Game.angle(posX - centerX, posY - centerY);
                    // Rounds the angle to the nearest multiple of 32; % 9 keeps the frame offset
                    // within 0..8.
                    int direction = (angle + 16) / 32;
                    int distance = Game.distance(centerX, centerY, posX, posY);
                    // Nearer targets get a larger size index: range 0 gives size 2, range 1 or 2
                    // gives size 1, and anything farther gives size 0. For example, distance 900
                    // gives range 2 and size 1.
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
                    // Frames 37..63 form three banks of nine directions. Direction 3 at size 2
                    // selects frame 58.
                    params[2] = 37 + direction % 9 + size * 9;
                    // The clip rectangle is the view inset by 30 pixels (7680) on every side, 60
                    // pixels (15360) in total per axis.
                    int clipX = Game.viewBounds[0] + 7680;
                    int clipY = Game.viewBounds[1] + 7680;
                    int clipWidth = Game.viewBounds[2] - Game.viewBounds[0] - 15360;
                    int clipHeight = Game.viewBounds[3] - Game.viewBounds[1] - 15360;
                    int edgeX = 0;
                    int edgeY = 0;
                    // place the arrow where the line from the screen centre to the target leaves the view
                    if (Game.clipLine(centerX, centerY, posX, posY, clipX, clipY, clipWidth, clipHeight) != 0) {
                        // For each axis, take the crossing point on the target's side of the
                        // centre. When no crossing is reported, both stay 0.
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
                        Game.trackedEntity = Game.findEntity(params[1]);
                    }
                    if (Game.trackedEntity == null) {
                        state = 1;
                        return;
                    }
                    posX = Game.trackedEntity.posX;
                    posY = Game.trackedEntity.posY;
                    if (!Game.contains(posX, posY, Game.viewBounds)) {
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
     * Null counts as inactive. Kind 1 is active only while params[9] is positive, and any
     * exception while reading it counts as inactive. Kind 11 is inactive once params[1] drops to
     * zero or below.
     */
    static boolean isInactive(Entity entity) {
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
     * Kind 1 is ignorable when it has no animation, or when it is inactive and also in state 12,
     * 23 or 30 or action 19, 47, 58 or 69. Kind 11 with an animation follows isInactive. A kind 19
     * entity with params[0] 9 is ignorable while flag 0x8000 is set.
     */
    static boolean isIgnorable(Entity entity) {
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
     * Returns true once no waypoint remains. When stepTowards returns true the entity moves on to
     * the next waypoint.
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
     * Counts the links after the current waypoint. At 20 or more the path is abandoned where it
     * stands.
     */
    private boolean pathTooLong() {
        int len = 0;
        if (currentWay == null) {
            len = 0;
        } else {
            for (Waypoint now = currentWay; now.next != null; now = now.next ) {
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
     * The chain after the head is released through clearNext, then the head itself is dropped.
     */
    public final void clearPath() {
        if (currentWay != null && currentWay.next != null) {
            currentWay.next.clearNext();
        }
        currentWay = null;
    }

    /**
     * Coordinates are 8-bit fixed point, so 5120 is one 20-pixel tile. Returns false only when the
     * start already lies within 20 of the goal. Every other exit returns true, including a path
     * cut short at 20 waypoints and one that ends when no detour is found.
     */
    public final boolean findPath(int x, int y, int bx, int by) {
        new StringBuffer().append("Get a Path:").append(attackCooldown);
        clearPath();
        int dist;
        if ((dist = Game.distance(x, y, bx, by)) < 20) {
            return false;
        }
        currentWay = new Waypoint(x, y);
        Waypoint last = currentWay;
        int xs = 0;
        int ys = 0;
        boolean canUp = true;
        boolean canDown = true;
        boolean canLeft = true;
        boolean canRight = true;
        // The route is built greedily. It steps a tile at a time on each axis toward the goal;
        // when blocked it tries a sideways detour, then an up/down one. The loop ends once both
        // searches fail.
        while (dist >= 20 && (canLeft || canRight || canUp || canDown)) {
            int xd = bx - x;
            int yd = by - y;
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
            // Within one tile of the goal on both axes there is nothing left to step. Success then
            // means at least one waypoint beyond the start was added.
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
                // Stop as soon as the axis being moved on is within a tile of the goal, so the
                // next pass drops that axis and heads along the other.
                if (xs != 0 && Game.abs(xd) < 5120 || ys != 0 && Game.abs(yd) < 5120) {
                    break;
                }
            }
            if (addedWay) {
                appendWaypoint(last, x, y);
                if (pathTooLong()) {
                    return true;
                }
                // One axis has just lined up with the goal, so directions are re-planned instead
                // of searching for a detour.
                if (xs != 0 && Game.abs(xd) < 5120 || ys != 0 && Game.abs(yd) < 5120) {
                    continue;
                }
            }
            // blocked: look left and right for a column that lets us go on vertically
            boolean canTurn = false;
            // The sideways search runs only when the vertical step is blocked; both sides start
            // open or both closed. With ys 0 this tests the current cell.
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
                // With one side left, the distance is taken from its probe cell, so the loop also
                // stops once that cell comes within 20 of the goal.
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
                    // Slide along to the column before the gap, marking that corner, then step
                    // diagonally through it.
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
            // This mirrors the sideways search with the axes swapped; up is preferred unless the
            // route heads down.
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
     * Walks to the tail on every append, which stays bounded because paths are capped at 20
     * waypoints.
     */
    private static void appendWaypoint(Waypoint now, int x, int y) {
        Waypoint next = new Waypoint(x, y);
        while (now.next != null) {
            now = now.next;
        }
        now.next = next;
    }

    /**
     * Scales Game.distance's result up by 256.
     */
    public static int distanceBetween(Waypoint from, Waypoint to) {
        return Game.distance(from.x, from.y, to.x, to.y) << 8;
    }

    /**
     * Drops the 8 fraction bits before the tile lookup.
     */
    private static boolean isWalkable(int x, int y) {
        x = x >> 8;
        y = y >> 8;
        return canWalk(Game.getTile(x, y));
    }

    private void drawPath() {
        if (currentWay == null) {
            return;
        }
        int x1;
        int y1;
        int x2;
        int y2;
        Waypoint now = currentWay;
        Game.setColor(-1);
        // Segments alternate between opaque white (-1) and magenta (-65281, which is 0xFFFF00FF).
        for (int count = 0; now.next != null; now = now.next) {
            count++;
            if ((count & 1) != 0) {
                Game.setColor(-1);
            } else {
                Game.setColor(-65281);
            }
            x1 = (now.x >> 8) - Sprite.originX(0);
            y1 = (now.y >> 8) - Sprite.originY(0);
            x2 = (now.next.x >> 8) - Sprite.originX(0);
            y2 = (now.next.y >> 8) - Sprite.originY(0);
            Game.drawLine(x1, y1, x2, y2);
        }
    }

    /**
     * Spawns a kind 3 unit at this entity with the same damage, and attackBounds must be set.
     * interval2 is first raised by 512, which is two pixels in fixed point.
     */
    public final void spawnUnit(int unitId, int interval1, int interval2) {
        interval2 += 512;
        Entity unit;
        (unit = Game.spawn(this.posX, this.posY, 3, unitId)).damage = this.damage;
        int startX = this.attackBounds[0];
        int startY = this.attackBounds[1];
        // + binds before >>, so this is the midpoint of startX and interval1; for example, 2560
        // and 7680 give 5120.
        int centerX = startX + interval1 >> 1;
        int baseY = startY <= interval2 ? startY : interval2;
        unit.params[2] = 0;
        unit.params[4] = startX;
        unit.params[5] = startY;
        unit.params[6] = centerX;
        // The apex sits 50 pixels (12800) above the smaller of startY and interval2.
        unit.params[7] = baseY - 12800;
        unit.params[8] = interval1;
        unit.params[9] = interval2;
    }

    /**
     * A negative textId hides the label. bounds holds the text id, length, letters shown, frames
     * left, a frame counter and frames per letter, and it is reused when long enough. The text
     * must be non-empty, because its length is a divisor.
     */
    public final void showLabel(int textId, int duration) {
        if (textId < 0) {
            label = null;
        } else {
            if (bounds != null && bounds.length >= 6) {
                bounds[0] = textId;
                bounds[2] = 0;
            } else {
                bounds = null;
                bounds = new int[6];
                bounds[0] = textId;
                bounds[2] = 0;
            }
            bounds[1] = Game.texts[textId].length();
            bounds[2] = 0;
            bounds[3] = duration <= 0 ? 100 : duration;
            bounds[4] = 0;
            // Frames per letter is half of duration divided by length, so 100 frames for 10
            // letters gives 5.
            bounds[5] = bounds[3] / bounds[1] >> 1 ;
            label = Game.texts[textId];
        }
    }

    /**
     * The lifetime counts down once per draw, so it is measured in drawn frames.
     */
    public final void drawLabel(Graphics g) {
        if (label == null) {
            return;
        }
        bounds[3]--;
        if (bounds[3] <= 0) {
            label = null;
            return;
        }
        int dx = 1;
        // Past x 200, the leader line and text flip to the left of the entity.
        if (screenX > 200) {
            dx = -1;
        }
        int x4 = screenX + dx * 20;
        int y4 = screenY - 60;
        int x1 = x4 + dx * 20;
        int y1 = y4 - 20;
        // The underline is 5 pixels per character.
        int x2 = x1 + bounds[1] * 5 * dx;
        int y2 = y1;
        g.setColor(2469786);
        g.drawLine(x4, y4, x1, y1);
        g.drawLine(x1, y1, x2, y2);
        int x3 = x1;
        int y3 = y1 - 5;
        if (dx == -1) {
            // The text starts at the left end of the underline whichever way it flips.
            x3 = x2;
        }
        bounds[4]++;
        // A letter is revealed every bounds[5] + 1 frames. With 5, ten letters are fully shown
        // after 60 frames of a 100-frame label.
        if (bounds[4] > bounds[5]) {
            bounds[2]++;
            bounds[4] = 0;
        }
        String xs;
        // typewriter effect: the next letter flickers as a random capital
        if (bounds[2] < bounds[1]) {
            xs = new StringBuffer().append(label.substring(0, bounds[2])).append((char) (65 + Game.random(0, 25))).toString();
        } else {
            xs = label;
        }
        Game.fonts[5].setPalette(3);
        Game.fonts[5].drawString(g, xs, x3, y3, 36);
    }
}
