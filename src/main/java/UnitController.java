/**
 * Drives one computer-controlled unit each frame through a small state machine held in state and
 * savedState: 0 idles, guards or follows a path, 1 reacts to a pounce, 2 fires until its animation
 * ends, 3 walks a path, and 4 counts down to a revive or a game over. update() runs either that
 * machine or the unit's ScriptPlayer, then picks a stance altitude and calls attemptAttack. Paths
 * go through steerTo, hasArrived and retarget. Firing goes through chooseTarget and shoot, whose
 * shot budget in counters[10] pauses the script for the recovery that handleRecovery counts down
 * in counters[11]. joinNames must run before update, since every array alias used here is set
 * there.
 */
final class UnitController extends Actor
{
  /**
   * Next waypoint to reach; a positive depth names the script started on arrival, and offsetX
   * links to the following waypoint.
   */
  private Point queuedMove  = null;
  /**
   * Player distance from game.getDistance, -1 until first measured; attemptAttack engages only
   * within 120, and the countdown state shows the revive prompt under 40.
   */
  private int   distance    = -1;
  /**
   * Whether the unit was on screen when last checked; a waiting unit only fires or ends its hold
   * while this is true.
   */
  private boolean inSight   = false;
  /**
   * Actor being fired at; it is dropped when it becomes inactive or the state is reset, and
   * chooseTarget picks it again.
   */
  private Actor target;
  /**
   * Set by retarget when a path ends; cleared at the start of each idle state-0 frame unless hold
   * is set, and it stops findNewTarget after a pounce.
   */
  boolean engaged   = false;

  /**
   * True while guarding a spot for a target; while set, state 0 starts no new waypoint search and
   * approachTarget does not move the unit.
   */
  boolean waiting       = false;
  /**
   * Keeps engaged from being cleared at the start of each idle state-0 frame; resetState clears
   * it.
   */
  boolean hold          = false;
  /**
   * Cleared by retarget and resetState.
   */
  boolean blocked       = false;
  /**
   * Static, so one flag is shared by every unit; it is cleared when an idle unit begins a queued
   * script or stops one.
   */
  public static boolean moving  = false;

  /** Action countdown timer. */
  private int countdown = 0;

  /** General countdown timer. */
  private int cooldown  = 0;

  /** Facing restored when a paused script resumes. */
  boolean lastAnimation;

  /** Per-type timings, indexed by counters[2]. */
  static int[][] stateTimings;

  /** Countdown length in seconds, indexed by level. */
  static int[] rangeTable;

  /** Shot angles for animation 35, indexed by frame and team. */
  public static int[][] frameTable;

  /** The same arrays as params, anim, attackBounds and contacts (see joinNames). */
  int[] counters;
  /**
   * Alias of the inherited anim player, set by joinNames; every animation check here reads it.
   */
  AnimPlayer sprite;
  /**
   * Attack box that updateBounds(2) fills, with x values at indices 0 and 2 and y values at 1 and
   * 3; all zeros means the frame has no attack.
   */
  int[] rect;
  /**
   * Same 13-int array as contacts, allocated in joinNames.
   */
  int[] cellInfo;

  /** The waypoints; the same array as Actor.boxes. */
  static Point[] units = boxes;

  ////////////////////////////////////////////////////////////////////////////////
  //                               IndividualUnitChange                         //
  ////////////////////////////////////////////////////////////////////////////////

  /** Perform regular unit logic (each frame). */
  final void update()
  {
    // The stance tests below read the tile contacts under this name; [8] is the centre tile.
    int[] params = contacts;

    // The action cap in counters[17] comes from column 0 of the type's stateTimings row and is
    // reloaded whenever it is zero or less.
    if(counters[17] <= 0)
    {
      // reset the move counter
      counters[17] = stateTimings[counters[2]][0];
    }

    // update the cooldown timer
    if(cooldown > 0) cooldown--;

    // accumulate turn-based actions
    if(cooldown <= 0 && isIdle() && counters[8] > 0 && (counters[8] < counters[17]))
    {
      // Example: with a cap of 5 and 2 actions, each gain waits out this 10-frame cooldown, so the
      // count climbs by one about every 10 idle frames and stops at 5; a unit at 0 actions regains
      // none here.
      cooldown = 10;
      counters[8]++;
    }

    // While a dialog is open nothing else runs this frame: no script, state, stance or attack. A
    // unit in a firing pose keeps firing without changing its animation.
    if(game.dialog != null)
    {
      if(isHitState()) shoot(false);
      return;
    }

    // run the script unless it is paused without recovery or we are idle in state 4
    if(script == null || script.paused && counters[11] <= 0 ||
       isIdle() && state == 4)
    {
      // Since && binds tighter than ||, this machine runs when there is no script, when the script
      // is paused with no recovery frames left, or when the unit is idle in state 4; otherwise the
      // script branch below runs.
      switch(state)
      {
        case 0:
        {
          // handleRecovery is only reached when idle, so recovery frames are spent here only by
          // idle units; a frame spent in recovery, or any non-idle frame, does nothing else in
          // state 0.
          if(!(isIdle() && !handleRecovery()))
          {
            break;
          }
          // engaged survives this point only while hold is set.
          if(!hold)
          {
            this.engaged = false;
          }
          if(currentWay == null)
          {
            // With the player dead or counters[16] at 0 the unit guards in place and only adjusts
            // its stance; otherwise it closes in on the player.
            if(game.player.isDead() || counters[16] == 0)
            {
              inSight = isOnScreen(); // check for player
              if(counters[16] == 0 && !waiting)
              {
                findNewTarget();
              }
              if(isIdle())
              {
                updateState();
              }
              // params aliases contacts here, so params[8] is the centre tile refreshed by
              // updateState; tile 1 drops any attack pose for animation 0, and tiles 3 to 7 take
              // attack pose 5.
              if(params[8] == 1)
              {
                if(isAttackState(sprite.getAnim()))
                {
                  setAnimation(0);
                }
              }
              else
              {
                if((params[8] == 3 ||
                    params[8] == 4 ||
                    params[8] == 5 ||
                    params[8] == 6 ||
                    params[8] == 7) &&
                    !isAttackState(sprite.getAnim()))
                {
                  setAnimation(5);
                }
              }
            }
            else
            {
              // approachTarget only sets velocity or position; the steps below do the moving.
              approachTarget();
              if(super.velX != 0 || velY != 0 || accelX != 0 || accelY != 0)
              {
                // The move is applied once as a probe to read the tile at the destination, then
                // rewound to these saved values and applied again.
                int lastX = posX,
                    lastY = posY,
                    lastDirX = super.velX,
                    lastDirY = velY,
                    lastStepX = accelX,
                    lastStepY = accelY;
                step();
                updateState();
                if(params[8] == 1)
                {
                  if(isAttackState(sprite.getAnim()))
                  {
                    setAnimation(0);
                  }
                }
                else if((params[8] == 3 ||
                        params[8] == 4 ||
                        params[8] == 5 ||
                        params[8] == 6 ||
                        params[8] == 7) &&
                        !isAttackState(sprite.getAnim()))
                {
                  setAnimation(6);
                }
                // Centre tiles 0, 2 and 3 cancel the free move: the saved velocity and
                // acceleration are zeroed so the replayed step stays put, and the unit faces the
                // player from its old position, plans a path and enters state 3.
                if(params[8] == 0 || params[8] == 2 || params[8] == 3)
                {
                  lastStepX = lastStepY = lastDirX = lastDirY = 0;
                  aimAt(lastX, lastY, game.player.posX, game.player.posY);
                  if(currentWay != null && currentWay.next != null)
                  {
                    steerTo(currentWay.next.x, currentWay.next.y);
                  }
                  else
                  {
                    steerTo(game.player.posX, game.player.posY);
                  }
                  setState(3);
                }
                // Restoring the position before the second step means the probe leaves no lasting
                // move; only the replayed step counts.
                posX = lastX;
                posY = lastY;
                super.velX = lastDirX;
                velY = lastDirY;
                accelX = lastStepX;
                accelY = lastStepY;
                step();
              }
            }
            // A path planned above is walked by state 3 from the next frame, so the waiting checks
            // are skipped.
            if(state == 3)
            {
              break;
            }
            // drop a defeated target while waiting
            if(waiting && 
               target != null && 
               isInactive(target))
            {
              target = null;
              chooseTarget();
              // With no other target the hold ends, and a paused script resumes with the facing
              // and animation saved when it paused.
              if(target == null)
              {
                waiting = false;
                if(script != null && script.paused)
                {
                  setFlipped(lastAnimation);
                  sprite.play(restoreAnim, 1);
                  script.resume();
                }
              }
            }
            if(waiting && inSight)
            {
              if(target == null)
              {
                chooseTarget();
              }
              if(target != null)
              {
                // stop moving and target
                super.velX = 0;
                velY = 0;
                shoot(true);
              }
              else
              {
                // release hold
                waiting = false;
                if(script != null && script.paused)
                {
                  setFlipped(lastAnimation);
                  sprite.play(restoreAnim, 1);
                  script.resume();
                }
              }
            }
          }
          else
          {
            // follow our assigned path
            if(sprite.getAnim() != 3) setAnimation(3);
            // hasArrived advances along the path at speed 3328 per call and returns true once no
            // waypoint is left, which hands over to retarget.
            if(hasArrived(3328))
            {
              retarget();
            }
          }
          break;
        }

        case 1:
        {
          // Nothing runs in this state while savedState is also 1.
          if(savedState == 1) break;
          // Reloaded each frame of this state, so attemptAttack's cooldown only runs out three
          // frames after the state is left.
          counters[15] = 3; // pounce cooldown

          if(!sprite.isFinished()) break;
          // setAnimation(0) leaves restoreAnim alone only when the finished animation is 21, so 21
          // starts again; otherwise restoreAnim takes the finished animation and that one is
          // replayed.
          if(super.restoreAnim >= 0 && super.restoreAnim == 21)
          {
            setAnimation(0);
            setAnimation(super.restoreAnim);
          }

          if(!isIdle())
          {
            setState(0);
            break;
          }

          // With no actions left the unit drops into the countdown; a rangeTable value of 8
          // becomes 8000 here and is drawn as 8.
          if(counters == null || counters[8] <= 0)
          {
            setState(4);
            if(game.player.isDead())
            {
              setAnimation(23);
            }
            countdown = rangeTable[game.level] * 1000;
            break;
          }

          // Only a pounce that interrupted an idle, unengaged state 0 with no path starts a new
          // waypoint search.
          if(currentWay == null && savedState == 0 && !this.engaged)
          {
            findNewTarget();
          }
          // Returning to savedState resumes the state the pounce interrupted; -1 means there is
          // none and the unit stays in state 1.
          if(savedState != -1)
          {
            setState(savedState);
          }
          break;
        }

        case 2:
        {
          // interrupted by pounce
          if(!(isIdle() && !handleRecovery()))
          {
            break;
          }
          // Fires along the current pose or target without picking a new animation, and hands back
          // to state 0 once the animation ends.
          shoot(false);

          if(sprite.isFinished())
          {
            setState(0);
          }
          break;
        }

        case 3:
        {
          // A non-idle unit leaves the walk at once for state 0.
          if(!isIdle())
          {
            setState(0);
            break;
          }

          // Restarts walk animation 3 when another animation shows or it has finished, so walking
          // loops.
          if(sprite.getAnim() != 3 || sprite.isFinished()) setAnimation(3);

          if(hasArrived(3328))
          {
            // Passing true stops and drops any running script before a queued one may start, and
            // keeps target and waiting.
            resetState(true);

            // Arriving at a queued point with a script starts that script at once and advances
            // queuedMove along its offsetX chain; a negative offsetX ends the chain.
            if(queuedMove != null && queuedMove.depth > 0)
            {
              if(isIdle()) moving = false;

              script = null;
              script = new ScriptPlayer();
              int index = ScriptPlayer.findIndex(queuedMove.depth);
              script.start(index);
              script.run();
              if(queuedMove.offsetX < 0) queuedMove = null;
              else                   queuedMove = Actor.findWaypoint(queuedMove.offsetX);
            }
            setState(0);
            break;
          }
          // Still on the path: face the next waypoint; at the last one velocity is zeroed while
          // hasArrived finishes.
          if(currentWay != null && currentWay.next != null)
          {
            faceTowards(currentWay.next.x, currentWay.next.y);
          }
          else
          {
            super.velX = 0;
            velY = 0;
          }
          break;
        }

        case 4:
        {
          // The countdown is frozen while the unit is not idle.
          if(!isIdle()) break;

          // game.frameTime is subtracted in the same units as countdown, which drawCountdown shows
          // in thousands.
          countdown -= game.frameTime;
          if(countdown < 0 || game.player.isDead())
          {
            // An on-screen unit whose expiry was not caused by its own group's last hit ends the
            // game; the restart flag is set before onGameOver is called.
            if(isOnScreen())
            {
              if(game.lastHit == null || game.lastHit.groupId != groupId)
              {
                game.restart = 1;
                game.onGameOver();
                break;
              }
            }
            // When its own group dealt the last hit the unit stays in state 4 without focusing the
            // camera.
            if(game.lastHit != null && game.lastHit.groupId == this.groupId)
            {
              break;
            }

            // drawCountdown runs before countdown is zeroed, so a still-positive remainder is
            // shown once.
            if(game.player.isDead())
            {
              drawCountdown();
              countdown = 0;
              setAnimation(32);
            }
            game.focusOn(this, 50);
            break;
          }

          distance = game.getDistance(game.player, this);
          // Marker 19 shows while the player is 40 or further away; closer than that, marker 5
          // shows and the revive key is checked.
          if(distance >= 40)
          {
            showMarker(19, this.posX, this.posY);
            updateMarker();
            break;
          }
          showMarker(5, this.posX, this.posY);
          updateMarker();
          if(game.keyPressed(16416))
          {
            refill();
            queuedMove = null;
            resetState(false);
            setAnimation(0);
            countdown = 0;
            // Reviving restores the full action cap from counters[17], so the countdown is not
            // entered again until actions run out.
            counters[8] = counters[17];
            setState(0);
          }
          break;
        }
      }
    }
    else
    {
      script.update(); // advance script

      // Passing false clears target, waiting and the recovery counters and forces state 0 every
      // frame while a script runs, but not while it is paused for recovery.
      if(!script.paused) resetState(false);

      // A firing pose during a script picks a target and fires without changing animation, so the
      // script keeps control of the pose.
      if(isHitState())
      {
        chooseTarget();
        shoot(false);
      }

      // handleRecovery is called here even for non-idle units and spends one recovery frame per
      // call; once none remain, a script paused by shoot resumes with its saved facing and
      // animation.
      if(!handleRecovery() && script.paused)
      {
        setFlipped(lastAnimation);
        sprite.play(restoreAnim, 1);
        script.resume();
      }
      // Finished animations restart, so scripted poses loop.
      if(sprite.isFinished()) // reset animation
      {
        sprite.play(sprite.getAnim(), 1);
      }
      if(script.isFinished()) script = null; // we're done
    }

    if(state != 4)
    {
      // idle animation counter
      if(script == null && game.dialog == null && isIdle())
      {
        // 150 consecutive idle frames in animation 0 play animation 34 and restart the count; any
        // other animation resets it.
        if(sprite.getAnim() == 0)
        {
          counters[12]++;
          if(counters[12] >= 150)
          {
            setAnimation(34);
            counters[12] = 0;
          }
        }
        else counters[12] = 0;
      }

      if(isIdle() || script != null)
      {
        if(isAttackState(sprite.getAnim()))
        {
          // altitude 5120 marks the attack stance; many animation choices elsewhere branch on
          // this exact value, so it must stay equal to what they compare against.
          altitude = 5120;
        }
        else altitude = 12800; // default

        // Runs every frame outside state 4 while idle or scripted, so the action check and the
        // hazard scan also happen mid-script.
        attemptAttack();
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  //                               Action								            //
  ////////////////////////////////////////////////////////////////////////////////

  /** Starts the queued script, or waits for a target if there is none. */
  private void retarget()
  {
    // Called when the path walked in state 0 runs out; the unit counts as engaged until the next
    // idle state-0 frame without hold.
    engaged = true;
    blocked = false;
    if(isIdle()) moving = false;
    currentWay = null;
    // A queued waypoint with a script starts it at once and moves queuedMove to the linked
    // waypoint, or clears it when offsetX is negative; without one the unit starts waiting and
    // fires at whatever chooseTarget finds.
    if(queuedMove != null && queuedMove.depth > 0)
    {
      if(isIdle()) moving = false;
      script = null;
      script = new ScriptPlayer();
      int index = ScriptPlayer.findIndex(queuedMove.depth);
      script.start(index);
      script.run();
      if(queuedMove.offsetX >= 0)
      {
        queuedMove = Actor.findWaypoint(queuedMove.offsetX);
      }
      else queuedMove = null;
    }
    else
    {
      waiting = true;
      target = null;
    }
  }

  /** Initiates path finding for the next target. */
  private void findNewTarget()
  {
    // Candidates are free type-3 waypoints on our team's side within findTarget's 15360 limit.
    queuedMove = findTarget(3, false); 
    // The point must be more than 6 away by distanceBetween and further than 6 by isWithin (1536
    // >> 8); steerTo runs last, so a path is only built for points that pass both distance checks.
    if(queuedMove != null &&
       game.distanceBetween(posX,    posY,
                       queuedMove.x, queuedMove.y) > 6 && !isWithin(queuedMove.x, queuedMove.y, 1536) &&
       steerTo(queuedMove.x, queuedMove.y)) // find path
    {
      return;
    }
    // Any failure, including a point that is too close, leaves the unit stopped and waiting with
    // no target.
    queuedMove = null;
    stopMoving(); // no path found
    waiting = true;
    target = null;
  }

  private boolean isIdle()
  {
    // Idle means counters[0] is 0; any other value counts as busy.
    if(counters[0] == 0) return true;
    return false;
  }

  ////////////////////////////////////////////////////////////////////////////////
  //                                Logic                                       //
  ////////////////////////////////////////////////////////////////////////////////
  
  public final void resetState(boolean isMoving)
  {
    // Both modes stop motion and drop the path and the engagement flags.
    currentWay = null;
    engaged = false;
    hold = false;
    blocked = false;

    // reset general counter
    counters[12] = 0;

    super.velX = 0;
    velY = 0;

    // True stops and discards the running script; false keeps the script but reloads the shot
    // budget, clears recovery and targeting, and forces state 0.
    if(isMoving && script != null)
    {
      script.stop();
      script = null;

      if(isIdle()) moving = false;
    }
    if(!isMoving)
    {
      counters[10] = stateTimings[counters[2]][1];
      counters[11] = 0;
      target = null; 
      waiting = false;
      setState(0);
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  //                                UnitUtilities                               //
  ////////////////////////////////////////////////////////////////////////////////

  /** Finds the nearest free point of the given type. */
  public final Point findTarget(int type, boolean scope)
  {
    int bestIdx = -1; // nearest target found
    int bestDist = -1; // minimum distance so far
    Point origin = new Point(posX, posY);

    // Scanning stops at the first null entry, so units is read as a null-terminated list.
    for(int idx = 0; idx < units.length && units[idx] != null; idx ++)
    {
      // width holds the point type and a mark of -1 means the point is unclaimed; scope true skips
      // the side check.
      if(units[idx].width == type &&
         units[idx].mark == -1 &&
        (
          scope ||
          isTargetInRange(units[idx].x, units[idx].y)
        ))
      {
        int dist = Actor.distanceTo(units[idx], origin);
        // The first match seeds the minimum; later ones replace it only when strictly nearer, so
        // ties keep the earliest entry.
        if(bestDist == -1)
        {
          bestDist = dist;
          bestIdx = idx;
        }
        if(bestDist > dist)
        {
          bestDist = dist;
          bestIdx = idx;
        }
      }
    }
    // Without scope, a nearest point further than 15360 gives null; for example a lone match at
    // 16000 is refused.
    if(bestIdx != -1 && (scope || bestDist <= 15360))
    {
      return units[bestIdx];
    }
    return null;
  }

  /** Checks whether we stand in the area beside the given point
   * that belongs to our team's side. */
  public final boolean isTargetInRange(int x, int y)
  {
    // Parity 0 passes inRect a box running from x - 15360 to x and from y - 15360 to y + 15360;
    // parity 4 passes the mirrored box from x to x + 15360; any other parity accepts nothing.
    if(Actor.offsetForParity(flags) == 0)
    {
      if(game.inRect(posX, posY,
                             x - 15360,
                             y - 15360,
                             x,
                             y + 15360))
      {
        return true;
      }
      return false;
    }
    if(Actor.offsetForParity(flags) == 4)
    {
      if(game.inRect(posX, posY,
                             x,
                             y - 15360,
                             x + 15360,
                             y + 15360))
      {
        return true;
      }
      return false;
    }
    return false;
  }

  static boolean isAttackState(int type)
  {
    // Animations 5 to 7 and 12 to 17 count as attack poses; update lowers the stance altitude
    // while one plays.
    switch(type)
    {
      case  5: case  6: case  7: case 12: case 13:
      case 14: case 15: case 16: case 17:        return true;
      default:                                   return false;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  //                                CharacterLogic                              //
  ////////////////////////////////////////////////////////////////////////////////

  private void setState(int state)
  {
    // Every change records the previous state, even a change to the same state, so savedState is
    // what state 1 returns to after a pounce.
    savedState = this.state;
    this.state = state;
  }

  ////////////////////////////////////////////////////////////////////////////////
  //                                StateUpdates                                //
  ////////////////////////////////////////////////////////////////////////////////

  /** Starts the countdown when out of actions, otherwise tries to pounce. */
  private void attemptAttack()
  {
    // Checked before anything else, so a unit out of actions enters the countdown even during the
    // pounce cooldown or a script.
    if(this.counters[8] <= 0 &&
       isIdle())
    {
      countdown = rangeTable[game.level] * 1000;
      if(game.player.isDead())
      {
        setAnimation(23);
      }
      setState(4);
      return;
    }

    // Types 40 to 45 from getType never pounce.
    boolean isException = false;
    switch(getType())
    {
      case 40: case 41: case 42: case 43: case 44:
      case 45: isException = true;  break;
      default: isException = false; break;
    }
    if(isException) return;

    // Counts the pounce cooldown down one frame per call before any hazard is checked.
    if(counters[15] > 0)
    {
      counters[15]--;
      return;
    }

    // No pounce while already in state 1 or while walking a path in state 0.
    if(state == 1 || (state == 0 && currentWay != null))
    {
      return;
    }

    int i = 0;
    int i2 = 0;

    // Only hazards whose params[0] is 1, 5 or 8 are considered; a dirty one above our altitude
    // ends the whole scan, even if a later hazard overlaps.
    for(i = 0; i < game.hazardCount; i++)
    {
      if(((i2 = game.hazards[i].params[0]) == 1) ||
         (i2 == 5) ||
         (i2 == 8))
      {
        if(game.hazards[i].altitude > altitude &&
           game.hazards[i].dirty) return;

        // An overlap with bounds3 gives the hazard state 2, pauses an active script, plays
        // animation 21 and enters state 1; only the first overlapping hazard counts.
        if(game.intersects(game.hazards[i], bounds3))
        {
          game.hazards[i].state = 2;
          if( script != null &&
             !script.paused &&
              script.isActive()) script.pause();

          setAnimation(21);
          if(isIdle())
          {
            // Idle units take half of damageFor for the hazard type; for example 30 becomes 15
            // through the shift.
            applyDamage(
              this,
              Actor.damageFor(i2) >> 1,
              0,
              0,
              0,
              1);
          }
          super.velX = 0;
          velY = 0;
          game.playSound(11);
          setState(1);
          break;
        }
      }
    }

    // After the scan, an idle unscripted state-0 unit that saw the player within 120 takes the
    // player's target and looks for a new waypoint; a pounce above leaves state 1, so this is
    // skipped.
    if(state == 0 &&
       script == null &&
       isIdle() &&
       game.enemyCount > 0 &&
       inSight &&
       distance <= 120)
    {
      target = game.player.target;
      findNewTarget();
      setState(0);
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  //                                EventHandling                               //
  ////////////////////////////////////////////////////////////////////////////////

  private boolean handleRecovery()
  {
    // Each call spends one recovery frame and returns true: 3 frames give true three times, the
    // third call setting state 0, then false from the fourth.
    if(counters[11] > 0)
    {
      counters[11]--;

      if(getType() != 58 &&
         getType() != 59)
      {
        // The recovery animation follows the stance, 59 at altitude 5120 and 58 otherwise; it is
        // set only when getType is not already one of them.
        if(this.altitude == 5120)
        {
          setAnimation(59);
        }
        else setAnimation(58);
      }
      if(counters[11] == 0)
      {
        setState(0);
      }
      else if(sprite.isFinished())
      {
        // While frames remain, a finished recovery animation is restarted from getType.
        sprite.play(getType(), 1);
      }
      return true;
    }
    return false;
  }

  ////////////////////////////////////////////////////////////////////////////////
  //                             CharacterUtilities                             //
  ////////////////////////////////////////////////////////////////////////////////

  private void chooseTarget()
  {
    // keep the current target if it is still valid
    if(target != null &&
       !isInactive(target) &&
       (GameSettings.mode == 1 ||
        GameSettings.mode > 1 && (game.player.target == null || target.groupId != game.player.target.groupId)))
    {
      return;
    }
    // Mode 1 ignores groups and modes above 1 skip actors in the player's target's group; in other
    // modes the current target is never kept, and candidates exist only while the player has no
    // target.
    target = null;
    // Only kind-1, targetable, active actors nearer than 999999 can win, and ties keep the earlier
    // index.
    int best = 999999;
    for(int i = 0; i < game.actorCount; i++)
    {
      if(game.actors[i] == null) continue;
      Actor candidate = game.actors[i];
      if(candidate.kind == 1 &&
         candidate.isTargetable() &&
         !isInactive(candidate) &&
         (
           game.player.target == null ||
           GameSettings.mode == 1 ||
           GameSettings.mode > 1 &&
           candidate.groupId != game.player.target.groupId
         ))
      {
        int d = game.getDistance(this, game.actors[i]);
        if(d < best)
        {
          target = null;
          target = game.actors[i];
          best = d;
        }
      }
    }
    if(target != null)
    {
      faceTowards(target.posX, target.posY);
    }
  }

  private boolean isHitState()
  {
    // Firing poses are 9 to 17 and 35; update and the script branch fire on every frame one of
    // these plays.
    switch(sprite.getAnim())
    {
      case  9: case 10: case 11: case 12: case 13:
      case 14: case 15: case 16: case 17: case 35:
        return true;

      default:
        return false;
    }
  }

  private void shoot(boolean changeState)
  {
    setSound(2);

    // Angles run on a 256-step circle, as the bands below show; without a target the angle comes
    // from the pose: 149 or 234 for 11 and 13, frameTable for 35, otherwise 128 or 0, chosen by
    // facing parity.
    int angle = -1;
    if(target == null)
    {
      // derive direction from the current animation
      switch(sprite.getAnim())
      {
        case 11:
        case 13:
          angle = (Actor.offsetForParity(flags) == 0) ? 149 : 234;
          break;

        case 35:
        {
          int b1 = sprite.getFrame();
          boolean b2 = (Actor.offsetForParity(flags) == 0);
          int i2 = b1;
          // A negative frame or one past the table falls back to row 0.
          if(b1 < 0 || i2 >= frameTable.length) i2 = 0;
          angle = (b2) ? frameTable[i2][0] : 
                         frameTable[i2][1];
          break;
        }

        default:
          angle = (Actor.offsetForParity(flags) == 0) ? 128 : 0;
          break;
      }
    }
    else
    {
      faceTowards(target.posX, target.posY); // look at target
      angle = game.angleTo(
        target.posX - posX, // delta x
        target.posY - posY  // delta y
      );
    }
    updateBounds(2); // the attack box of the current frame
    // An all-zero box means the current frame has no attack, so no bullet is fired and the shot
    // budget is untouched.
    boolean beam = (rect[0] != 0 || rect[1] != 0 || rect[2] != 0 || rect[3] != 0);
    if(beam)
    {
      // counters[1] is a percentage: at 150, a corner 1000 right of us moves to 1500 right; 0 or
      // less leaves the box as updateBounds set it.
      if(counters[1] > 0)
      {
        // scale the rectangle around our position
        int dx1 = (rect[0] - posX) * counters[1] / 100;
        int dx2 = (rect[2] - posX) * counters[1] / 100;
        int dy1 = (rect[1] - posY) * counters[1] / 100;
        int dy2 = (rect[3] - posY) * counters[1] / 100;

        rect[0] = posX + dx1;
        rect[2] = posX + dx2;
        rect[1] = posY + dy1;
        rect[3] = posY + dy2;
      }
      // Bullet type 3 starts at the box's first corner, with our position passed as the shooter.
      game.fireBullet(3,
                angle,
                rect[0],
                rect[1],
                damage,
                posX,       // shooter x
                posY,       // shooter y
                0);
      // Each bullet outside recovery spends one from counters[10]; when it runs out, the pose and
      // facing are saved, any script pauses, the budget reloads from stateTimings column 1, and
      // counters[11] gets column 2 recovery frames.
      if(counters[11] <= 0)
      {
        counters[10]--; // tick down
        if(counters[10] <= 0)
        {
          restoreAnim = sprite.getAnim();
          lastAnimation = isFlipped();
          if(script != null) script.pause();
          counters[10] = stateTimings[counters[2]][1];
          counters[11] = stateTimings[counters[2]][2];
        }
      }
    }

    if(!changeState)
    {
      return;
    }

    // pick an animation from the angle
    int anim = angle;
    // Twelve bands about 21 steps wide each map to a standing pose (9, 10 or 11) or, at altitude
    // 5120, a pose from 12 to 17; angle 100 falls in 85 to 105 and gives 16 or 10, and exactly 245
    // reaches the last band.
    if(anim < 21 || anim > 245)
    {
      if(altitude == 5120)
      {
        setAnimation(12);
      }
      else setAnimation(9);
    }
    else if(anim < 42)
    {
      if(altitude == 5120)
      {
        setAnimation(12);
      }
      else setAnimation(10);
    }
    else if(anim < 64)
    {
      if(altitude == 5120)
      {
        setAnimation(16);
      }
      else setAnimation(10);
    }
    else if(anim < 85)
    {
      if(altitude == 5120)
      {
        setAnimation(17);
      }
      else setAnimation(10);
    }
    else if(anim < 106)
    {
      if(altitude == 5120)
      {
        setAnimation(16);
      }
      else setAnimation(10);
    }
    else if(anim < 128)
    {
      if(altitude == 5120)
      {
        setAnimation(12);
      }
      else setAnimation(10);
    }
    else if(anim < 149)
    {
      if(altitude == 5120)
      {
        setAnimation(12);
      }
      else setAnimation(9);
    }
    else if(anim < 170)
    {
      if(altitude == 5120)
      {
        setAnimation(13);
      }
      else setAnimation(11);
    }
    else if(anim < 192)
    {
      if(altitude == 5120)
      {
        setAnimation(14);
      }
      else setAnimation(11);
    }
    else if(anim < 213)
    {
      if(altitude == 5120)
      {
        setAnimation(15);
      }
      else setAnimation(11);
    }
    else if(anim < 234)
    {
      if(altitude == 5120)
      {
        setAnimation(14);
      }
      else setAnimation(11);
    }
    else
    {
      if(altitude == 5120)
      {
        setAnimation(13);
      }
      else setAnimation(11);
    }
  }

  /** Switches to the given animation, remembering the previous one. */
  private void setAnimation(int anim)
  {
    // Animation 21 is never stored as the one to restore, so restoreAnim keeps the pose from
    // before a pounce while 21 plays.
    switch(sprite.getAnim())
    {
      case 21:
        break;
      default:
        super.restoreAnim = sprite.getAnim();
        break;
    }
    this.setAnimation(anim, 1);
  }

  private void approachTarget()
  {
    // monitor distance from player
    distance = game.getDistance(game.player, this);

    // On screen, a unit that is already moving keeps walking at 1536 toward the player while at
    // least 1536 apart horizontally; a stopped one stays stopped.
    inSight = isOnScreen();
    if(inSight)
    {
      if(sprite.isFinished())
      {
        if(this.altitude == 5120)
        {
          setAnimation(5);
        }
        else setAnimation(0);
      }

      if(!waiting && (super.velX != 0 || velY != 0) && game.abs(posX - game.player.posX) >= 1536)
      {
        // Sharing the player's tile column ends the walk even when the horizontal gap is still
        // 1536 or more.
        if(inSameArea(game.player))
        {
          super.velX = 0;
          velY = 0;
          if(this.altitude == 5120)
          {
            setAnimation(5);
          }
          else setAnimation(0);
          return;
        }
        else if(posX < game.player.posX)
        {
          super.velX = 1536;
          setFlipped(false);
        }
        else
        {
          super.velX = -1536;
          setFlipped(true);
        }
        setAnimation(3);
      }
      else if(!waiting)
      {
        if(this.altitude == 5120)
        {
          setAnimation(5);
        }
        else setAnimation(0); 
        super.velX = 0;
        velY = 0;
      }
    }
    else if(distance <= 260)
    {
      // Off screen but within 260, the unit chases: a path is planned to the player, horizontal
      // speed copies the player's or is 3328 toward a still player, and vertical speed is 1536
      // toward the player unless within 10240.
      engaged = false;
      steerTo(game.player.posX, game.player.posY);
      if(sprite.getAnim() != 3 && sprite.getAnim() != 6 ||
         sprite.isFinished())
      {
        if(this.altitude == 5120)
        {
          setAnimation(6);
        }
        else setAnimation(3);
      }
      if(game.player.velX != 0)
      {
        super.velX = game.player.velX;
      }
      else if(posX < game.player.posX)
      {
        super.velX = 3328;
      }
      else
      {
        super.velX = -3328;
      }
      if(game.abs(posY - game.player.posY) < 10240) velY = 0;
      else if(posY < game.player.posY)
      {
        velY = 1536;
      }
      else velY = -1536;
    }
    else
    {
      // too far away: jump next to the player
      engaged = false;
      faceTowards(game.player.posX, game.player.posY);
      // Beyond 260, the unit is placed 420 from the player on the side it came from; a vertical
      // gap of 10240 or more is set to 10240 on the far side, so a player at 50000 and a unit at
      // 30000 give 60240.
      if(posX < game.player.posX) posX = (game.player.posX - 400 - 20);
      else posX = (game.player.posX + 400 + 20);
      if(game.abs(posY - game.player.posY) >= 10240)
      {
        if(posY < game.player.posY) posY = (game.player.posY + 10240);
        else posY = (game.player.posY - 10240);
      }
      super.velX = 0;
      velY = 0;
    }
  }

  /** Draws the remaining countdown in seconds. */
  public final void drawCountdown()
  {
    // Shows whole seconds by integer division, so 2999 draws 2.
    if(countdown <= 0) return; // don't draw
    game.fonts[4].setStyle(3);
    game.fonts[4].drawText(
      game.font, Integer.toString(countdown / 1000), 351, 37, 3); 
  }

  ////////////////////////////////////////////////////////////////////////////////
  //                                Aliases                                     //
  ////////////////////////////////////////////////////////////////////////////////

  /** Points this class's names at the inherited arrays and players. */
  void joinNames()
  {
    // super.joinNames runs first, so the aliases below copy the inherited references it leaves.
    super.joinNames();
    counters = params;
    sprite = anim;
    rect = attackBounds;
    // allocated once here so the stance alias in update() holds the array the tiles go into
    cellInfo = contacts = new int[13];
  }

  /** Refreshes the tile contacts around us; contacts[8] is the centre tile. */
  private void updateState()
  {
    updateNeighborTiles();
  }

  private void step()
  {
    // Moves by the current velocity; update calls this twice in one frame, the first time as a
    // probe that is rewound.
    applyVelocity();
  }

  /** The current animation. */
  private int getType()
  {
    return getState();
  }

  /** Walks the path one step; true once no waypoint remains. */
  private boolean hasArrived(int speed)
  {
    return advancePath(speed);
  }

  private void stopMoving()
  {
    clearPath();
    velX = 0;
    velY = 0;
  }

  /** Shows the marker set by showMarker. */
  private void updateMarker()
  {
    disableHelperOverlay();
  }

  /** Removes the revive marker. */
  private void refill()
  {
    detachHelper();
  }

  private void setSound(int id)
  {
    game.playSound(id);
  }

  /** Builds a path from our position to the point and faces it; false when findPath finds none. */
  private boolean steerTo(int x, int y)
  {
    faceTowards(x, y);
    return findPath(posX, posY, x, y);
  }

  /** Faces from the first point toward the second, the way faceTowards does from our position. */
  private void aimAt(int fromX, int fromY, int toX, int toY)
  {
    if(fromX == toX && fromY == toY) return;
    // A target at or left of the start point sets flipped, for example from 500 toward 300.
    setFlipped(fromX - toX >= 0);
  }

  /** Checks whether the point lies within range (8.8) of our position. */
  private boolean isWithin(int x, int y, int range)
  {
    // range is shifted down to whole units, so 1536 becomes 6.
    return game.distance(posX, posY, x, y) <= range >> 8;
  }

  /** Checks whether the other actor stands in our tile column. */
  private boolean inSameArea(Actor other)
  {
    // Columns are 20 whole units wide: 5120 >> 8 is 20, which is column 1, so x values 20 to 39
    // share it.
    return (posX >> 8) / 20 == (other.posX >> 8) / 20;
  }
}
