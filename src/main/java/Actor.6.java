class Actor {

	public static Point[] boxes = new Point[50];

	public static int boxCount = 0;

	int state;

	int savedState;

	int savedFrame;

	int kind;

	int posX;

	int posY;

	int altitude;

	private int offsetX;

	private int offsetY;

	int velX;

	int velY;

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

	AnimPlayer overlay;

	int attackCooldown;

	ScriptPlayer target;

	Actor follow;

	Actor followTarget;

	int[] contacts;

	boolean dirty = false;

	static int[][] collisionGrid;

	Point equipped;

	public static int cooldown;

	private void initFromRecord(int type, short[] data) {
		kind = type;

		attackCooldown = data[1];

		posX = data[2] << 8;

		posY = data[3] << 8;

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

			if (Game.difficulty == 0) {
				// Integer scaling truncates: 33 becomes 41 at difficulty 0 and 26 at difficulty 2.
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

			// Bit 0x20 is cleared in params[1] only; flags keeps it from data[5], and that bit
			// makes isActive false.
			params[1] = data[5] & 0xFFFFFFDF;

			params[2] = toBaseCode(data[7]);

			params[3] = posX;

			params[4] = posY;

			params[5] = posX + (data[8] << 8);

			params[6] = posY + (data[9] << 8);

			params[7] = data[10] << 8;

			params[8] = data[11] << 8;

			params[32] = params[23] = params[9] = data[12];

			params[10] = data[13];

			params[11] = data[14];

			// A negative value in the record is replaced by 100.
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

			// In this mode params[5] and params[6] become offsets from the start position instead
			// of absolute coordinates.
			if (isInvincible()) {

				params[5] -= posX;

				params[6] -= posY;
			}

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

			params[0] = data[0];

			params[1] = data[2];

			params[2] = data[3];

			params[3] = data[4] << 8;

			params[4] = data[5] << 8;

			params[7] = 178;

			params[14] = data[8];

			altitude = data[6];

			damage = data[7];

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

			for (int i = 0; i < 15; i++) {
				params[i + 10] = 0;
			}

			damage = 100;

			// Bits 0x4 and 0x8 are always set, whatever the record holds.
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

			state = data[11];

			savedState = -1;

			savedFrame = -1;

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

			// Values past the end of floatAnimBank are used directly as the animation index.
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

			Point np = new Point(posX, posY);

			np.height = attackCooldown;
			np.width = data[4];
			np.offsetX = data[5];
			np.offsetY = data[6];
			np.depth = data[7];
			// boxes holds 50 entries and boxCount is not reset here, so at most 50 kind 102
			// records can load before this index overflows.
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
				// Multiply before dividing: 240 / 320 alone is 0 in integer math. A value of 100
				// becomes 75.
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
			params[4] = data[9] << 8;
			params[5] = data[10];
			params[6] = data[11];
			flags = data[5];
			break;

		default:

			kind = -1;
			break;
		}

		try {
			// Kinds below 0 or from 100 up, and the kinds in isSpecialType, never get an
			// AnimPlayer, so anim stays null.
			if (kind < 0 || kind >= 100) {

				return;
			}
			if (isSpecialType(kind)) {

				return;
			}
			if (animIndex < 0) {

				animIndex = Game.kindAnimBank[kind];
			}
			// The AnimPlayer takes screenX and screenY, which is why computeOrigin runs right
			// after the position is read.
			anim = new AnimPlayer(Game.animData[animIndex], screenX, screenY);

			setAnimation(defaultAnim, direction);

			if (isFlipped()) {

				setHighlight(true);

				return;
			}
			setHighlight(false);
		} catch (Exception e) {
			StringBuffer tmpSttBuilder = new StringBuffer();
			tmpSttBuilder.append("SetAnim fail ... uniID : ").append(
					attackCooldown);
		}
	}

	static boolean isSpecialType(int type) {
		if (type == 2 || type == 30) {
			return true;
		}
		return false;
	}

	final boolean isActive() {
		if ((flags & 0x20) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * This only acts on inactive actors: it clears 0x20 and 0x10 to reactivate them, then sets
	 * kind-specific bits.
	 */
	final void updateFlags() {
		if (isActive()) {
			return;
		}
		flags &= 0xFFFFFFDF;
		flags &= 0xFFFFFFEF;
		// && binds tighter than ||, so params[5] is only checked for kind 5.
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
			// cooldown is shared by all actors and is only restarted once it has run out.
			if (cooldown <= 0) {
				cooldown = 90000;
			}
		}
	}

	/**
	 * Setting 0x20 makes isActive false. A linked actor also resets viewRect to the full base
	 * rectangle.
	 */
	private void deactivate() {
		flags |= 0x20;
		if (kind == 100 && params[0] == 6) {
			flags &= 0xFFFFFFFB;
		}
		if (Game.focusedActor != null && Game.focusedActor == this) {
			Game.focusedActor = null;
			Game.clearArray(Game.actionState);
		}
		if (Game.linkedActor != null && Game.linkedActor == this) {
			Game.linkedActor = null;
			PlayerUnit.viewRect[0] = 0;
			PlayerUnit.viewRect[1] = 0;
			PlayerUnit.viewRect[2] = Game.baseRect[2];
			PlayerUnit.viewRect[3] = Game.baseRect[3];
			if (params[0] == 0) {
				Game.actionState[0] = 0;
				return;
			}
			if (params[0] == 1) {
				Game.actionState[2] = 0;
			}
		}
	}

	// world positions are kept in fixed point with 8 fractional bits
	final void computeOrigin() {
		screenX = (posX >> 8) - AnimPlayer.originX(0);
		screenY = (posY >> 8) - AnimPlayer.originY(0);
	}

	final void applyOrigin() {
		// The + binds tighter than <<, so this is (origin + screen) << 8, the inverse of
		// computeOrigin except that the 8 fractional bits of the old position are lost.
		posX = AnimPlayer.originX(0) + screenX << 8;
		posY = AnimPlayer.originY(0) + screenY << 8;
	}

	public final boolean isOnScreen() {
		if (kind == 103) {
			return true;
		}
		if (kind == 105) {
			return true;
		}
		if (kind == 5 || kind == 8 || kind == 19 || kind == 7 || kind == 1) {
			// Margins are in 8-bit fixed point. 2560 * 4 = 10240 is 40 pixels added to
			// cameraBounds[0], [2] and [3]; 6400 * 4 below is 100 pixels on [1] and [3] only.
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
	 * Kinds 0 and 8 are built as subclasses; every other kind is a plain Actor.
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
			// Environment objects are capped at 20; callers must accept a null result.
			if (Game.envObjectCount >= 20) {
				return null;
			}
			obj = new Actor();
			obj.initFromRecord(kind, data);

			// 添加到Game的相关链表中去
			Game.addActor(obj);
		} else {
			obj = new Actor();
			obj.initFromRecord(kind, data);
			// Kind 102 only contributes its Point to boxes. An unknown kind still gets added, with
			// kind -1 and params null.
			if (kind != 102) {
				// 添加到Game的相关链表中去
				Game.addActor(obj);
			}
		}

		return obj;
	}

	final int getCenterTile() {

		// Tiles are 20 pixels wide. Position 5120 is pixel 20, tile 1. Division truncates toward
		// zero, so pixels -19 to 19 all map to tile 0.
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
	 * Slots 0 to 7 sample areaB's edges and corners around the center. Slot 8 is the center tile,
	 * and 9 to 12 are the tiles directly above, left, right and below it.
	 */
	public final void updateNeighborTiles() {

		// If no rect was found, areaB is all zero and every edge sample falls on tile row or
		// column 0.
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

		// Kind 9 always uses its box from params, even when it has an animation.
		if (anim != null && anim.getSprite() != null && kind != 9) {

			// 计算actor 偏移量 到屏幕坐标的偏移量
			{
				Actor obj = this;

				if (obj.getState() >= 0) {

					if (obj.clampFrame() >= 0) {

						int frmID = obj.anim.getSprite().actionFrameStart[obj
								.getState()] + obj.clampFrame();

						obj.offsetX = obj.anim.getSprite().frameOffsetX(frmID) << 8;

						// Flag bits 0x1 and 0x2 mirror the frame, so the offsets flip sign.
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

			// A WhichSet outside 0..3 touches no array, but the offsets above have already been
			// updated.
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

			// The array was cleared above, so an invalid action or frame leaves an all-zero box
			// rather than stale data.
			if (actID < 0 || frmID < 0) {
				return;
			}

			if (frmID > frmCount - 1) {
				return;
			}

			// Set n needs at least n + 1 rects in this frame; with fewer, the box stays all zero.
			int index = anim.getSprite().frameIndex(actID, frmID);

			switch (WhichSet) {
			case 0:

				if (WhichSet == 4) {

					bounds3[0] = posX;
					bounds3[1] = posY;
					bounds3[2] = posX + (params[2] << 8);
					bounds3[3] = posY + (params[3] << 8);
				} else if (anim.getSprite().rectCount(index) > 0) {

					// flags & 7 passes the mirror bits 0x1, 0x2 and bit 0x4 to the rect copy.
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

				if (kind == 0
						&& (Game.player.cameraLocked || Game.player.state == 38)) {
					int cameraX = Game.cameraX + 200;
					int cameraY = Game.cameraY + 120;

					// Also (cameraX - 20) << 8: a 40 pixel square around the camera point offset
					// by (200, 120). With cameraX 0 the left edge is 180 << 8 = 46080.
					bounds2[0] = cameraX - 20 << 8;
					bounds2[1] = cameraY - 20 << 8;
					bounds2[2] = cameraX + 20 << 8;
					bounds2[3] = cameraY + 20 << 8;

					break;
				}
				anim.getSprite().copyRect(bounds2, actID, frmID, 0, 0,
						flags & 0x1);

				// The rect comes back in pixels relative to the actor, so the whole pixel position
				// is added before shifting. Position 100.5 px with a rect edge of -5 gives 95 << 8
				// = 24320, and the half pixel is dropped.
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

			// The branches for actors without an animation always fill bounds2, whatever WhichSet
			// asked for; the requested array is only allocated.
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

			// The record's offset is applied first, then the width and height from params[1] and
			// params[2].
			bounds2[0] = posX + (params[8] << 8);
			bounds2[1] = posY + (params[9] << 8);
			bounds2[2] = bounds2[0] + (params[1] << 8);
			bounds2[3] = bounds2[1] + (params[2] << 8);
		}

		else if (kind == 2) {
			// Only kind 2 with params[0] == 2 gets a box, 20 pixels square; otherwise bounds2
			// keeps its last value or stays null.
			if (params[0] == 2) {

				if (bounds2 == null) {
					bounds2 = new int[4];
				}
				Game.clearArray(bounds2);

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

			// 20 pixels either side horizontally and 120 vertically, a 40 by 240 pixel box.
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
}
