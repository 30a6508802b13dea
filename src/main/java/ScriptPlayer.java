/*
 * Plays keyframed scripts stored as byte tracks in Game.scriptTable; each instance drives one
 * script. start loads a script's tracks and reads each track's first-block offset, run arms
 * playback at frame 0, and update, called once per frame, advances the frame and decodes the
 * current block of every track. Blocks move the camera or actors, set animations and flags, and
 * issue commands that go through execute (by operand count) or executeOp (ops 100 and up).
 * Commands can stop or chain scripts, run a timed key prompt, or open a two-option choice that
 * render draws. stop either clears the player or, after a restart command, reloads the same script
 * at frame 0.
 */
import javax.microedition.lcdui.Graphics;

public final class ScriptPlayer
{
	/**
	 * Set by one-operand command 1; stop reads it to replay the script from frame 0, and start
	 * clears it again, so one command gives one replay.
	 */
	private boolean restartRequested;
	/**
	 * Frame counter with sentinels: -1 after start (loaded, not playing), 0 and up while playing,
	 * -2 after stop. isActive and isFinished read these values.
	 */
	private short position;
	/**
	 * Byte offset of the next block in each track; a track is finished once its offset reaches
	 * length - 2, where the trailing offset bytes begin.
	 */
	private int[] offsets;
	private int scriptId = -1;
	/**
	 * When non-null, this actor replaces every uid lookup for object tracks, script-instance
	 * tracks and object commands.
	 */
	private Actor target = null;
	/**
	 * Set on each frame a camera track (type 1) is processed; stop then restores the mode,
	 * reapplies the camera offset and starts a shake.
	 */
	private boolean pendingWait = false;
	public boolean inverted;
	public boolean reversed;
	public boolean paused;
	public int speed = 0;
	/**
	 * True while the script is being skipped; it suppresses camera moves, fades and new global
	 * dialogs, and disables the slow-motion throttle.
	 */
	public boolean waiting;
	public static boolean running = false;
	/**
	 * Allows the skip key in update; set by one-operand command 12 and cleared by stop.
	 */
	public boolean triggered = false;
	/**
	 * Script index chained at the end of update, used when a command asks this same player to
	 * start a new script mid-frame.
	 */
	private int nextScript = -1;
	/**
	 * Key mask accepted as the right answer by op 110; built from level by op 109.
	 */
	private int flags = 0;
	/**
	 * Prompt level set by op 109, -1 otherwise; while it is 0 or more, op 110 runs on every frame
	 * and not only at its keyframe.
	 */
	private int level = -1;
	private boolean wonLevel = false;
	private boolean lostLevel = false;
	/**
	 * 0 selects the first option (drawn at x 140), 1 the second (x 260); starts on the second.
	 */
	private int selection = 1;
	/**
	 * Set by op 112; while true, update only handles choice input and render draws the two
	 * options.
	 */
	private boolean choicePending = false;
	private int optionA = -1;
	private int optionB = -1;

	/**
	 * Does nothing while the player's state is 19; otherwise loads script index i with no fixed
	 * target actor.
	 */
	public final void start(int i)
	{
		if(Game.player.state == 19)
			return;
		start(i, null);
	}

	public final void start(int i, Actor actor)
	{
		target = actor;
		// -1 keeps update idle until run sets position to 0.
		position = -1;
		pendingWait = false;
		restartRequested = false;
		inverted = reversed = false;
		speed = 0;
		byte[][] tracks = Game.scriptTable[i];
		offsets = new int[tracks.length];
		for(int j = 0; j < tracks.length; j++)
		{
			byte[] track = tracks[j];
			// the last two bytes of a track hold the offset of its first block
			offsets[j] = (track[track.length - 2] & 0xff) + ((track[track.length - 1] & 0xff) << 8);
		}

		scriptId = i;
	}

	/**
	 * Starts playback at frame 0 and takes input away from the player; like start, it is ignored
	 * while the player's state is 19.
	 */
	public final void run()
	{
		if(Game.player.state == 19)
			return;
		waiting = false;
		position = 0;
		Game.dirty = true;

		// Only the global script player releases a locked player.
		if(Game.scriptPlayer != null && Game.scriptPlayer == this && Game.player.locked)
			Game.player.release();
		Controls.inputEnabled = false;
		Game.hideCursor = false;
		// skipAllowed and the dialog highlight are chosen by the script's id in Game.scriptIds,
		// not by its index.
		if(Game.scriptIds[scriptId] == 1018)
			Game.skipAllowed = true;
		else
			Game.skipAllowed = false;
		if(Game.scriptIds[scriptId] == 884)
			DialogPlayer.highlight = true;
	}

	/**
	 * Marks the player finished (-2) and gives input back. The cover-tile fix-up runs only for the
	 * global player, and the restart branch reloads the same script and sets position to 0
	 * directly, so playback continues without calling run.
	 */
	public final void stop()
	{
		running = false;
		triggered = false;
		waiting = false;
		position = -2;
		Controls.inputEnabled = true;
		Game.hideCursor = true;
		Game.dirty = true;
		DialogPlayer.highlight = false;
		if(Game.scriptPlayer == this)
		{
			Game.pendingTarget = null;
			if(Game.player != null && Game.player.onCoverTile() && Game.player.state != 8)
			{
				Game.player.setAnimation(5, -1);
				Game.player.state = 4;
			}
		}
		if(pendingWait)
		{
			// Mode 7 when the player holds something, else mode 1; the camera offset is reapplied
			// in both cases.
			if(Game.player != null && Game.player.hasHeld())
			{
				Game.setMode(7);
				Game.applyCamera(Game.cameraOffset);
			} else
			{
				Game.setMode(1);
				Game.applyCamera(Game.cameraOffset);
			}
			Game.shakeCount = 32;
		}
		if(restartRequested)
		{
			triggered = false;
			start(scriptId, target);
			position = 0;
			return;
		} else
		{
			offsets = null;
			target = null;
			return;
		}
	}

	public final void pause()
	{
		paused = true;
	}

	public final void resume()
	{
		paused = false;
	}

	/**
	 * Linear search of Game.scriptIds for a script id; returns the first matching index, or -1 if
	 * none matches.
	 */
	public static int findIndex(int id)
	{
		for(int i = 0; i < Game.scriptIds.length; i++)
			if(Game.scriptIds[i] == id)
				return i;

		return -1;
	}

	/**
	 * True only while a loaded script is playing; a player that was started but not run (position
	 * -1) is neither active nor finished.
	 */
	public final boolean isActive()
	{
		if(scriptId >= 0 && position >= 0)
			return true;
		else
			return false;
	}

	public final boolean isFinished()
	{
		if(scriptId < 0)
			return true;
		if(position == -2)
			return true;
		else
			return false;
	}

	/**
	 * Advances the script by one frame. The frame handled is the value before the increment, so
	 * the first update after run processes frame 0. Each track decodes only the block at its
	 * offset; that block is re-read on every frame until its keyframe is reached, which lets
	 * movement ops interpolate toward it. After all tracks, the player stops when none has blocks
	 * left, then switches to a chained script if one was requested.
	 */
	public final void update()
	{
		// In player state 19 the script is frozen; the menu closes once the player's controller
		// reports done.
		if(Game.player.state == 19)
		{
			if(Game.player.controller.isDone())
				Game.closeMenu();
			return;
		}
		running = true;
		if(choicePending)
		{
			// The toggle key flips selection between 0 and 1; the confirm key locks in optionA or
			// optionB as an actor uid.
			if(Game.keyPressed(12368))
				selection = selection != 1 ? 1 : 0;
			int choice = -1;
			boolean firstChosen = false;
			if(Game.keyPressed(49184))
			{
				Game.playSound(23);
				if(selection == 0)
				{
					choice = optionA;
					choicePending = false;
					firstChosen = true;
				} else
				{
					choice = optionB;
					choicePending = false;
				}
			}
			Actor actor;
			// Only a kind-104 actor with stats[2] equal to 11 is activated; choosing the first
			// option also sets the player's facing to 0.
			if((actor = Game.findActor(choice)) != null && actor.kind == 104 && actor.stats[2] == 11)
			{
				actor.activate();
				if(firstChosen)
					Game.player.facing = 0;
			}
			return;
		}
		nextScript = -1;
		Actor commandActor = null;
		// Skipping sets waiting, which also makes the paused check below let the frame through.
		if(triggered && Game.keyPressed(0x10000))
		{
			Game.playSound(8);
			waiting = true;
			Game.skipDialog();
		}
		if(paused && !waiting)
			return;
		if(scriptId < 0 || position < 0)
			return;
		// Cleared as soon as any track still has a block after this frame's advance.
		int allDone = 1;
		byte[][] tracks = Game.scriptTable[scriptId];
		short frame = position;
		// In slow motion only every slowFactor-th frame advances, unless the script is being
		// skipped.
		if(!waiting && Game.slowMotion && Game.frameCount % Game.slowFactor != 0)
			return;
		position++;
		for(int t = 0; t < tracks.length; t++)
		{
			Actor trackActor = null;
			byte[] track = tracks[t];
			// Finished tracks are skipped entirely, including their type setup, so they no longer
			// select an actor.
			if(offsets[t] >= track.length - 2)
				continue;
			byte trackType = track[0];
			switch(trackType)
			{
			case 1: // '\001'
				Game.setMode(2);
				pendingWait = true;
				break;

			case 2: // '\002'
				int uid = (track[2] & 0xff) + ((track[3] & 0xff) << 8);
				if(target != null)
					trackActor = target;
				else
					trackActor = Game.findActor(uid);
				if(frame == 0 && trackActor != null)
					trackActor.flags &= -4;
				if(trackActor == null)
					(new StringBuilder()).append("unknow uid=").append(uid).append(" in CTRACK OBJ LAYER");
				break;

			case 3: // '\003'
				short localId;
				// Script-instance uid packs the local id, script index and track index: local 5,
				// script 3, track 2 give (5 << 16) + (3 << 8) + 2 = 328450.
				int siUid = ((localId = (short)((track[2] & 0xff) + ((track[3] & 0xff) << 8))) << 16) + (scriptId << 8) + t;
				if(target != null)
					trackActor = target;
				else
					trackActor = Game.findActor(siUid);
				if(trackActor == null)
					(new StringBuilder()).append("unknow uid=").append(siUid).append(" in SI");
				break;
			}
			int pos = offsets[t];
			int destX = 0;
			int destY = 0;
			short destFrame = -1;
			// block header: keyframe and number of commands
			short keyFrame = (short)((track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8));
			pos += 2;
			// The count is a signed byte, so counts above 127 read as negative and the loop does
			// not run.
			for(byte count = track[pos++]; count > 0; count--)
			{
				int op;
				if((op = track[pos++]) >= 100)
				{
					// executeOp returns the operand length to skip. Op 110 at its keyframe ends
					// update at once, so this track's offset is not advanced and later tracks and
					// the stop checks are skipped on that frame.
					pos += executeOp(op, track, pos, frame, keyFrame);
					if(op == 110 && frame == keyFrame)
						return;
					continue;
				}
				switch(op)
				{
				case 11: // '\013'
				case 12: // '\f'
				case 21: // '\025'
				case 31: // '\037'
				case 41: // ')'
					// Signed 16-bit targets. Op 11 adds 13 to y, op 12 subtracts 200 and 120, and
					// both clamp to levelBounds[7..10]; past the keyframe the target is ignored.
					short x = (short)((track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8));
					pos += 2;
					short y = (short)((track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8));
					pos += 2;
					if(op == 11)
						y += 13;
					if(frame > keyFrame)
						continue;
					destX = x;
					destY = y;
					if(op == 12)
					{
						destX -= 200;
						destY -= 120;
					}
					if(op == 11 || op == 12)
					{
						destX = Game.clamp(destX, Game.levelBounds[7], Game.levelBounds[8]);
						destY = Game.clamp(destY, Game.levelBounds[9], Game.levelBounds[10]);
					}
					destFrame = keyFrame;
					break;

				case 22: // '\026'
				case 32: // ' '
				case 42: // '*'
					if(keyFrame <= frame)
					{
						int action;
						// The action is read as an unsigned byte, so a stored -1 becomes 255.
						if((action = track[pos]) < 0)
							action += 256;
						if(trackActor != null)
							if(trackActor.kind == 1 && action == 61)
							{
								if(!Game.skipText)
									trackActor.setAnimation(46, -1);
								else
									trackActor.setAnimation(action, -1);
							} else
							{
								trackActor.setAnimation(action, -1);
							}
					}
					pos++;
					break;

				case 23: // '\027'
				case 43: // '+'
					if(keyFrame <= frame)
					{
						// 32-bit little-endian mask, ORed in and then pushed on through syncFlags;
						// from the keyframe on it is reapplied on every frame this block is read.
						int setMask = (track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8) + ((track[pos + 2] & 0xff) << 16) + ((track[pos + 3] & 0xff) << 24);
						if(trackActor != null)
						{
							trackActor.flags |= setMask;
							trackActor.syncFlags();
						}
					}
					pos += 4;
					break;

				case 24: // '\030'
				case 44: // ','
					if(keyFrame <= frame)
					{
						int clearMask = (track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8) + ((track[pos + 2] & 0xff) << 16) + ((track[pos + 3] & 0xff) << 24);
						if(trackActor != null)
							trackActor.flags &= ~clearMask;
					}
					pos += 4;
					break;

				case 25: // '\031'
					// Property commands fire only at the exact keyframe; both branches consume 4
					// bytes (2 + 2, or 2 + 2 via the else).
					if(keyFrame == frame)
					{
						int property = (track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8);
						pos += 2;
						if(trackActor != null)
							switch(property)
							{
							case 0: // '\0'
								trackActor.groupId = (track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8);
								break;

							case 1: // '\001'
								if((trackActor.flags & 0x10000) == 0)
									trackActor.flags |= 0x10000;
								else
									trackActor.flags &= ~0x10000;
								break;

							case 2: // '\002'
								trackActor.deactivate();
								break;
							}
					} else
					{
						pos += 2;
					}
					pos += 2;
					break;

				case 34: // '"'
				case 35: // '#'
				case 36: // '$'
					// Ops 34-36 read an object uid first and then fall through to the shared
					// operand reader.
					int objUid = (track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8);
					pos += 2;
					if(target != null)
						commandActor = target;
					else
						commandActor = Game.findActor(objUid);
					// fall through

				case 37: // '%'
				case 38: // '&'
				case 39: // '\''
					// Operand count: 34 and 37 give 1, 35 and 38 give 2, 36 and 39 give 3.
					int mode = (op - 34) % 3 + 1;
					int arg1 = -1;
					int arg2 = -1;
					int arg3 = -1;
					if(mode >= 1)
					{
						arg1 = (track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8);
						pos += 2;
					}
					if(mode >= 2)
					{
						arg2 = (track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8);
						pos += 2;
					}
					if(mode >= 3)
					{
						arg3 = (track[pos] & 0xff) + ((track[pos + 1] & 0xff) << 8);
						pos += 2;
					}
					// A command whose object resolved is consumed without running; only ops 37-39,
					// or ops 34-36 whose object was not found, reach execute.
					if(commandActor != null)
					{
						commandActor = null;
						continue;
					}
					if(keyFrame != frame)
						continue;
					execute(arg1, arg2, arg3, mode);
					// A three-operand command 2 with value <= 0 replaces the global script player,
					// so the rest of this frame is abandoned.
					if(arg1 == 2 && arg2 <= 0 && mode == 3)
						return;
					break;
				}
			}

			// Once the keyframe is reached or passed, the offset moves past the block, and the
			// next frame reads the following block.
			if(keyFrame == frame)
				offsets[t] = pos;
			else
			if(keyFrame < frame)
				offsets[t] = pos;
			if(offsets[t] < track.length - 2)
				allDone = 0;
			if(destFrame >= 0)
				if(trackType == 1)
				{
					// Each frame covers remaining distance / frames left including this one:
					// scroll 0, target 100, keyframe 10, frame 6 gives 100 / 5 = 20; at the
					// keyframe the divisor is 1, so it lands exactly.
					Game.scrollX += (destX - Game.scrollX) / (destFrame - frame + 1);
					Game.scrollY += (destY - Game.scrollY) / (destFrame - frame + 1);
				} else
				if(trackActor != null)
				{
					// Actor positions are stored in 1/256 pixel units, hence the shifts; reversed
					// exposes the last x step through speed.
					int stepX = (destX - (trackActor.posX >> 8)) / (destFrame - frame + 1);
					int stepY = (destY - (trackActor.posY >> 8)) / (destFrame - frame + 1);
					if(reversed)
						speed = stepX;
					trackActor.posX += stepX << 8;
					trackActor.posY += stepY << 8;
				}
		}

		if(allDone != 0)
			stop();
		// Chaining happens after this frame's tracks finish, so a script can restart its own
		// player without corrupting the loop.
		if(nextScript != -1)
		{
			stop();
			start(nextScript);
			run();
		}
		return;
	}

	/**
	 * Executes a track command; mode is the number of operands read (1 to 3).
	 */
	private void execute(int id, int value, int slot, int mode)
	{
		// The operand layout decides the command set: mode 1 reads only an id, mode 2 an id and
		// value, mode 3 an id, value and slot.
		if(mode == 1) {
			switch(id) {
			default:
				return;

			case 1: // '\001'
				restartRequested = true;
				return;

			case 2: // '\002'
				// Player velocity is zeroed only when this is the global script player.
				Game.resetView();
				if(Game.scriptPlayer != null && Game.scriptPlayer == this) {
					((Actor) (Game.player)).velX = 0;
					((Actor) (Game.player)).velY = 0;
				}
				return;

			case 3: // '\003'
				Game.shakeCamera();
				return;

			case 4: // '\004'
				Game.player.follow = null;
				Game.player.clearHeld();
				Game.player.state = 1;
				Game.player.setAnimation(0, -1);
				Game.setMode(1);
				Game.player.facing = -1;
				Game.turns = 0;
				return;

			case 5: // '\005'
				Game.hideHud();
				return;

			case 6: // '\006'
				Game.showHud();
				return;

			case 7: // '\007'
				Game.player.mirrored = !Game.player.mirrored;
				return;

			case 8: // '\b'
				Game.openMenu();
				return;

			case 9: // '\t'
				Game.closeMenu();
				return;

			case 10: // '\n'
				inverted = !inverted;
				return;

			case 11: // '\013'
				reversed = !reversed;
				return;

			case 12: // '\f'
				triggered = true;
				return;

			case 14: // '\016'
				if(Game.player != null && Game.player.follow != null)
				{
					if(Game.player.follow.kind == 5)
					{
						Game.player.follow.velX = 0;
						Game.player.follow.velY = 0;
					}
					Game.player.follow = null;
				}
				Game.cursor = 0;
				return;

			case 16: // '\020'
				Actor.aiPhase = 2;
				return;

			case 17: // '\021'
				// Activates every kind-1 actor currently in state 54.
				for(int n = 0; n < Game.actorCount; n++)
					if(Game.actors[n].kind == 1 && Game.actors[n].state == 54)
						Game.actors[n].activate();

				return;

			case 19: // '\023'
				((Actor) (Game.player)).velX = 0;
				((Actor) (Game.player)).velY = 0;
				((Actor) (Game.player)).accelX = 0;
				((Actor) (Game.player)).accelY = 0;
				return;

			case 20: // '\024'
				// Decrements stats[11] with a floor of 0.
				Game.player.stats[11]--;
				if(Game.player.stats[11] <= 0)
					Game.player.stats[11] = 0;
				return;

			case 21: // '\025'
				if(Game.selectedUnit != null)
					Game.selectedUnit.stats[0] = 1;
				Game.selectedUnit = null;
				return;

			case 22: // '\026'
				Actor.paused = false;
				return;

			case 23: // '\027'
				Game.cameraOffset[0] = 0;
				Game.cameraOffset[2] = 0;
				Game.cameraOffset[1] = 0;
				Game.cameraOffset[3] = 0;
				return;
			}
		} else if(mode == 2) {
			switch(id) {
			default:
				return;

			case 1: // '\001'
				// Values 0 to 3 map to modes 0, 1, 3 and 6; any other value changes nothing.
				if(value == 0)
					Game.setMode(0);
				else
				if(value == 1)
					Game.setMode(1);
				else
				if(value == 2)
					Game.setMode(3);
				else
				if(value == 3)
					Game.setMode(6);
				return;

			case 2: // '\002'
				// Scales by 240/320 using the absolute value: 320 or -320 both give 240.
				Game.viewW = Game.abs(value) * 240 / 320;
				return;

			case 3: // '\003'
				// Scales by 400/240: 240 gives 400.
				Game.viewH = Game.abs(value) * 400 / 240;
				return;

			case 4: // '\004'
				Game.player.setAnimation(null, value, 0);
				return;

			case 7: // '\007'
				Game.setMode(7);
				Game.applyCamera(Game.cameraOffset);
				// Switches to mode 7, focuses the actor with 50, starts player action 38 and locks
				// the camera; only actor uid 14 also gets a camera offset of its position minus
				// 400 and 240.
				Game.focusOn(Game.findActor(value), 50);

				Game.player.startAction(38);
				if(value == 14)
				{
					Game.cameraOffset[0] = (Game.findActor(value).posX >> 8) - 400;
					Game.cameraOffset[1] = (Game.findActor(value).posY >> 8) - 240;
				}
				Game.cameraLocked = true;
				return;

			case 8: // '\b'
				// The uid must name a UnitController, because the result is cast and its stats
				// written without a check.
				Game.selectedUnit = (UnitController)Game.findActor(value);
				Game.selectedUnit.stats[0] = 0;
				return;

			case 9: // '\t'
				Game.focusId = value;
				return;
			}

		} 

		if(mode == 3) {
			switch(id) {
			default:
				return;

			case 0: // '\0'
				// Camera moves are skipped while the script is being skipped; ids 0 and 1 behave
				// the same way.
				if(!waiting)
					Game.moveCamera(value << 8, slot << 8);
				return;

			case 1: // '\001'
				if(!waiting)
					Game.moveCamera(value << 8, slot << 8);
				return;

			case 2: // '\002'
				// With value <= 0, slot is a script id that replaces the global script player;
				// slot <= 0 only stops the current one.
				if (value <= 0) {
					if (Game.scriptPlayer != null) {
						Game.scriptPlayer.stop();
						Game.scriptPlayer = null;
					}
					if(slot > 0) {
						Game.scriptPlayer = new ScriptPlayer();
						int idx = findIndex(slot);
						Game.scriptPlayer.start(idx);
						Game.scriptPlayer.run();
						Actor.aiPhase = 0;
					}
					return;
				}

				Actor actor;
				// With value > 0, slot is a script id run on that actor's own player. When that
				// player is this one, the start is deferred through nextScript; slot <= 0 detaches
				// the actor's script.
				if((actor = Game.findActor(value)) != null) {
					if(actor == Game.selectedUnit)
						UnitController.moving = false;
					if(actor.script != null) {
						if(actor.script != this)
							actor.script.stop();
					} else
						actor.script = new ScriptPlayer();
					if(slot > 0) {
						int idx = findIndex(slot);
						if(actor.script != this) {
							actor.script.start(idx);
							actor.script.run();
						} else
							nextScript = idx;
					} else
						actor.script = null;
				}
				return;

			case 4: // '\004'
				return;

			case 10: // '\n'
				// Sets a cooldown of value * 1000 and pauses AI; one-operand command 22 clears the
				// pause.
				Actor.cooldown = value * 1000;
				Actor.paused = true;
				return;

			case 12: // '\f'
				if((actor = Game.findActor(value)) != null)
				{
					if(actor.effect != null)
					{
						actor.effect.reset();
						actor.effect = null;
					}
				}
				return;

			case 13: // '\r'
				if((actor = Game.findActor(value)) != null && actor.kind == 11)
					actor.setSelected(slot);
				return;

			case 14: // '\016'
				if((actor = Game.findActor(value)) != null && actor.kind == 11 && !Actor.isInactive(actor))
				{
					actor.velX = slot << 8;
					actor.state = 15;
				}
				return;

			case 15: // '\017'
				if((actor = Game.findActor(value)) != null && actor.kind == 11)
				{
					if(slot > 1)
						slot = 1;
					else
					if(slot < 0)
						slot = 0;
					actor.stats[23] = slot;
				}
				return;

			case 16: // '\020'
				if((actor = Game.findActor(value)) != null && actor.kind == 5)
				{
					actor.stats[7] = 0;
					actor.state = 7;
				}
				return;

			case 17: // '\021'
				if((actor = Game.findActor(value)) != null && actor.kind == 8)
					actor.stats[16] = slot;
				return;

			case 18: // '\022'
				if((actor = Game.findActor(value)) != null && actor.kind == 8)
				{
					actor.stats[8] = slot;
					actor.stats[17] = slot;
				}
				return;

			case 19: // '\023'
				Game.snapCamera(value << 8, slot << 8);
				return;

			case 20: // '\024'
				if((actor = Game.findActor(value)) != null && actor.kind == 1)
					actor.stats[30] = slot;
				return;

			case 21: // '\025'
				if((actor = Game.findActor(value)) != null && actor.kind == 11) {
					int offset;
					if((actor.flags & 0x10) != 0) {
						// Moves screenX 16 toward 50, or snaps when within 16: 80 becomes 64, 60
						// becomes 50. Flag 0x10 is then swapped for 0x8.
						if(Game.abs(offset = actor.screenX - 50) < 16)
							actor.screenX = 50;
						else
						if(offset > 0)
							actor.screenX -= 16;
						else
							actor.screenX += 16;
						actor.applyOrigin();
						actor.flags &= -17;
						actor.flags |= 8;
					}
					actor.state = 17;
				}
				return;

			case 22: // '\026'
				if((actor = Game.findActor(value)) != null)
				{
					switch(actor.kind)
					{
					case 0: // '\0'
						// Damage is capped one below stats[2] for kind 0 and stats[9] for kind 1:
						// slot 10 with a limit of 5 becomes 4.
						if(slot >= actor.stats[2])
							slot = actor.stats[2] - 1;
						actor.applyDamage(actor, slot, 2, 0, 0, 1);
						return;

					case 1: // '\001'
						if(slot >= actor.stats[9])
							slot = actor.stats[9] - 1;
						actor.applyDamage(actor, slot, 2, 0, 0, 0);
						return;

					default:
						actor.applyDamage(actor, slot, 0, 0, 0, -1);
						return;
					}
				}
				return;

			case 23: // '\027'
				if((actor = Game.findActor(value)) != null && actor.kind == 11) {
					actor.velX = 0;
					actor.velY = 0;
					actor.stats[5] = 0;
					// Stops the actor, resets stats[5], picks the waypoint found from stats[8],
					// swaps flag 0x10 for 0x8 and enters state 16.
					actor.equipped = Actor.findWaypoint(actor.stats[8]);
					actor.flags &= -17;
					actor.flags |= 8;
					actor.state = 16;
				}
				return;

			case 24: // '\030'
				if((actor = Game.findActor(value)) != null && actor.kind == 5) {
					Game.focusActor = null;
					Game.focusActor = actor;
				}
				return;

			case 25: // '\031'
				if((actor = Game.findActor(value)) != null)
					actor.state = slot;
				return;

			case 26: // '\032'
				if((actor = Game.findActor(value)) != null && actor.kind == 11)
					actor.stats[1] = slot;
				return;
			}
		}
		return;
	}

	/**
	 * Decodes ops 100 and up from a local copy of pos and always returns Game.opLength(op), which
	 * the caller skips whether or not the op ran. By precedence the condition is (level >= 0 and
	 * op 110) or frame == keyFrame, so most ops fire once, at the keyframe.
	 */
	private int executeOp(int op, byte[] data, int pos, int frame, int keyFrame)
	{
		int length = Game.opLength(op);
		if(level >= 0 && op == 110 || frame == keyFrame)
			switch(op)
			{
			case 100: // 'd'
				short targetUid = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				pos += 2;
				short property = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				pos += 2;
				short propertyValue = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				Actor actor;
				if((actor = Game.findActor(targetUid)) != null)
					applyProperty(actor, property, propertyValue);
				break;

			case 102: // 'f'
				short objId = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				pos += 2;
				// Dialog op layout: uid, one flag byte, then text index, animation set and frame
				// as 16-bit values.
				boolean flagLocal = (data[pos] & 0xff) == 1;
				pos++;
				short textIdx = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				pos += 2;
				short animSet = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				pos += 2;
				short frameIdx = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				Actor dialogActor;
				// With no actor, the global dialog is replaced, but no new one is opened while
				// skipping; otherwise the actor's own effect dialog is replaced.
				if((dialogActor = Game.findActor(objId)) == null)
				{
					if(Game.dialog != null)
					{
						Game.dialog.reset();
						DialogPlayer.clearStatic();
						Game.dialog = null;
					}
					if(!waiting)
					{
						Game.dialog = new DialogPlayer();
						Game.dialog.start(null, Game.fonts[4], flagLocal, textIdx, animSet, frameIdx);
					}
				} else
				{
					if(dialogActor.effect != null)
					{
						dialogActor.effect.reset();
						dialogActor.effect = null;
					}
					dialogActor.effect = new DialogPlayer();
					dialogActor.effect.start(dialogActor, Game.fonts[4], flagLocal, textIdx, animSet, frameIdx);
				}
				break;

			case 103: // 'g'
				short heldId;
				Actor heldActor;
				// Only a kind-5 actor becomes the player's follow and cursor target, with the
				// player put in state 72.
				if((heldActor = Game.findActor(heldId = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8)))) != null && heldActor.kind == 5)
				{
					Game.player.follow = heldActor;
					Game.player.cursor = heldActor;
					Game.player.state = 72;
				}
				break;

			case 105: // 'i'
				short sIdx = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				pos += 2;
				short sVal = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				Actor sActor;
				// Kind 0 sets the player's routeFlag when the value is 1; kind 8 stores the value
				// in stats[13].
				if((sActor = Game.findActor(sIdx)).kind == 0)
					Game.player.routeFlag = sVal == 1;
				else
				if(sActor.kind == 8)
					sActor.stats[13] = sVal;
				break;

			case 106: // 'j'
				short mode = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				pos += 2;
				short val = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				// Mode 1 starts music val; any other mode stops sound.
				if(mode == 1) {
					Game.setMusic(val);
				} else
					Game.stopSound();
				break;

			case 107: // 'k'
				short pMode = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				pos += 2;
				short uid = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				if(pMode == 1)
				{
					if((actor = Game.findActor(uid)) != null && actor.kind == 104 && actor.stats[2] == 8)
					{
						Game.seeker = actor;
						// Addition binds before the shifts: left 100 and right 300 (in 1/256
						// units) give (400 >> 1) - 200 = 0 for stats[11].
						int offsetY = (actor.bounds2[3] >> 8) - 240;
						actor.stats[12] = offsetY;
						actor.stats[11] = (actor.bounds2[2] + actor.bounds2[0] >> 8 >> 1) - 200;
					}
				} else
				{
					Game.seeker = null;
				}
				break;

			case 108: // 'l'
				short cacheIdx = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				pos += 2;
				short spriteId = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				if((actor = Game.findActor(cacheIdx)) != null)
					Game.focusOn(actor, spriteId);
				break;

			case 109: // 'm'
				// Starts a prompt: flags starts as 1 << level and the helper 79 + level is
				// attached at screen 200, 120.
				level = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8);
				flags = 1 << level;
				if(Game.player.attachHelper(79 + level, Game.player.posX, Game.player.posY))
				{
					Game.player.clearEffect();
					Game.player.helper.screenX = 200;
					Game.player.helper.screenY = 120;
					Game.player.helper.applyOrigin();
				}
				Game.inCutscene = true;
				wonLevel = false;
				lostLevel = false;
				// Some levels accept a second bit: level 2 gives 4 | 1024 = 1028, level 8 gives
				// 256 | 2048 = 2304, level 4 gives 16 | 4096 = 4112, level 6 gives 64 | 8192 =
				// 8256 and level 5 gives 32 | 16384 = 16416.
				if(flags == 4)
				{
					flags = 1028;
					Game.wideMode = false;
					Game.tallMode = true;
				} else
				if(flags == 256)
					flags = 2304;
				else
				if(flags == 16)
					flags = 4112;
				else
				if(flags == 64)
				{
					flags = 8256;
					Game.wideMode = true;
					Game.tallMode = false;
				} else
				if(flags == 32)
				{
					flags = 16416;
					Game.dialogOpen = true;
				}
				break;

			case 110: // 'n'
				int winId = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8);
				pos += 2;
				int loseId = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8);
				// Until an answer is given, the level helper is re-attached on every frame.
				if(!wonLevel && !lostLevel && level >= 0)
				{
					if(Game.player.attachHelper(79 + level, Game.player.posX, Game.player.posY))
						Game.player.clearEffect();
					Game.player.helper.screenX = 200;
					Game.player.helper.screenY = 120;
					Game.player.helper.applyOrigin();
				}
				// Before the keyframe and below level 10, a key in flags wins (helper 99 + level);
				// otherwise any key in the 32766 mask loses (helper 89 + level). Only the first
				// answer counts.
				if(frame < keyFrame && level < 10 && !wonLevel && !lostLevel)
				{
					if(Game.keyPressed(flags))
					{
						wonLevel = true;
						if(Game.player.attachHelper(99 + level, Game.player.posX, Game.player.posY))
							Game.player.clearEffect();
						Game.player.helper.screenX = 200;
						Game.player.helper.screenY = 120;
						Game.player.helper.applyOrigin();
						Game.dialogOpen = false;
					} else
					if(Game.keyPressed(32766))
					{
						lostLevel = true;
						if(Game.player.attachHelper(89 + level, Game.player.posX, Game.player.posY))
							Game.player.clearEffect();
						Game.player.helper.screenX = 200;
						Game.player.helper.screenY = 120;
						Game.player.helper.applyOrigin();
						Game.inCutscene = false;
						Game.dialogOpen = false;
					}
				}
				// At the keyframe the lose branch runs whenever the player has not won, including
				// when no key was pressed. Script ids must be between 1 and 59999, and level is
				// reset so the new script does not resume the prompt.
				if(frame == keyFrame)
				{
					Game.player.endEffect();
					Game.inCutscene = false;
					if(wonLevel)
					{
						if(winId > 0 && winId < 60000)
						{
							if(Game.scriptPlayer != null)
							{
								Game.scriptPlayer.stop();
								Game.scriptPlayer = null;
							}
							level = -1;
							Game.scriptPlayer = new ScriptPlayer();
							int idx = findIndex(winId);
							Game.scriptPlayer.start(idx);
							Game.scriptPlayer.run();
							Actor.aiPhase = 0;
						}
					} else
					if(loseId > 0 && loseId < 60000)
					{
						if(Game.scriptPlayer != null)
						{
							Game.scriptPlayer.stop();
							Game.scriptPlayer = null;
						}
						level = -1;
						Game.scriptPlayer = new ScriptPlayer();
						int idx = findIndex(loseId);
						Game.scriptPlayer.start(idx);
						Game.scriptPlayer.run();
						Actor.aiPhase = 0;
					}
					Game.dialogOpen = false;
				}
				// Both view modes are cleared on every call, not only at the keyframe.
				Game.wideMode = false;
				Game.tallMode = false;
				break;

			case 111: // 'o'
				short paramUid = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				pos += 2;
				short paramA = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				pos += 2;
				short paramB = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				if((actor = Game.findActor(paramUid)) != null)
					actor.showLabel(paramA, paramB);
				break;

			case 112: // 'p'
				int first = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8);
				pos += 2;
				int second = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8);
				// Stores two actor uids; update then diverts to choice handling until one is
				// confirmed.
				optionA = first;
				optionB = second;
				choicePending = true;
				break;

			case 114: // 'r'
				Game.playSound((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				break;

			case 115: // 's'
				boolean fadeOn = (data[pos] & 0xff) == 1;
				pos++;
				short fadeXValue = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				pos += 2;
				short fadeYValue = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				pos += 2;
				short fadeLength = (short)((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
				// Fade parameters are read but not applied while skipping.
				if(!waiting)
				{
					Game.fadeX = fadeXValue;
					Game.fadeY = fadeYValue;
					Game.fadeTime = fadeLength;
					Game.fadeActive = fadeOn;
				}
				break;

			case 116: // 't'
				Game.flashScreen();
				break;
			}
		return length;
	}

	/**
	 * Applies a property op to an actor. Property 0 sets groupId, property 1 edits flag bits
	 * chosen by q, and property 2 deactivates the actor.
	 */
	private static void applyProperty(Actor actor, int prop, int q)
	{
		switch(prop)
		{
			case 0:
				actor.groupId = q;
				break;

			case 1:
				switch(q) {
					case 0: 
						if((actor.flags & 0x10000) == 0)
							actor.flags |= 0x10000;
						else
							actor.flags &= -65537;
						break;

					case 1: // '\001'
						// Toggles 0x20 and 0x10 independently, so their states can differ
						// afterwards.
						if((actor.flags & 0x20) == 0)
							actor.flags |= 0x20;
						else
							actor.flags &= -33;
						if((actor.flags & 0x10) == 0)
							actor.flags |= 0x10;
						else
							actor.flags &= -17;
						break;

					case 2: // '\002'
						// Falls through to case 6 when 0x20 is clear, so q 2 toggles 0x20 while q
						// 6 always sets it.
						if((actor.flags & 0x20) != 0)
						{
							actor.flags &= 0xffffffdf;
							break;
						}
                    case 6:
						actor.flags |= 0x20;
						break;

					case 3: // '\003'
						// Clears 0x20 and 0x10 and sets bits 0x4 and 0x8.
						actor.flags &= 0xffffffdf;
						actor.flags &= 0xffffffef;
						actor.flags |= 0xc;
						break;

					case 4: // '\004'
						if((actor.flags & 0x10) == 0)
							actor.flags |= 0x10;
						else
							actor.flags &= -17;
						break;

					case 5: // '\005'
						actor.flags &= 0xffffffdf;
						break;
				}
				break;

			case 2:
				actor.deactivate();
				break;
		}
	}

	/**
	 * Draws the two choice options only while the global script player has a choice pending. The
	 * selected option uses image 74 with its text 2 px below y 120; the other uses 73 with its
	 * text 2 px above.
	 */
	final void render(Graphics g)
	{
		if(!Game.scriptPlayer.choicePending)
			return;
		Game.fonts[4].setFrame(3);
		int lAdj = 0;
		int tAdj = -2;
		if(selection == 0)
		{
			lAdj = 1;
			tAdj = 2;
		}
		Game.fonts[4].draw(g, 73 + lAdj, 0, 140, 120, 0);
		Game.fonts[4].draw(g, Game.uiText(6), 140, 120 + tAdj, 3);
		lAdj = 0;
		tAdj = -2;
		if(selection == 1)
		{
			lAdj = 1;
			tAdj = 2;
		}
		Game.fonts[4].draw(g, 73 + lAdj, 0, 260, 120, 0);
		Game.fonts[4].draw(g, Game.uiText(7), 260, 120 + tAdj, 3);
	}
}
