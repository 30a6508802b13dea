import javax.microedition.lcdui.Graphics;

class Actor
{
  public static int sharedValue = 0;

  /** 状态 */
  int state;

  int stateTime;

  /** 单位类型 */
  int type;

  /** 世界坐标 */
  int posX;

  /** 世界坐标 */
  int posY;

  /** 世界坐标 */
  int altitude;

  private int offsetX;

  private int offsetY;

  /** 运动速度 */
  int velX;

  /** 运动速度 */
  int velY;

  /** 运动加速度 */
  int accelX;

  /** 运动加速度 */
  int accelY;

  /** 屏幕坐标 */
  int screenX;

  /** 屏幕坐标 */
  int screenY;

  /** 人物属性 */
  int[] attributes;

  /** 碰撞范围 */
  int[] bounds;

  int[] unitBounds;

  int[] areaBounds;

  int[] attackBounds;

  /** 动画状态 */
  AnimPlayer anim;

  DialogPlayer dialog;

  ScriptPlayer script;

  Actor twin;

  Actor followTarget;

  int[] cellInfo;

  boolean needsCheck = false;

  static int[][] cellTable;

  /** 发现的目标（玩家或同伴） */
  private Actor parent;

  /** 警戒状态 */
  static int alertState = 0;

  /** 游戏计时（毫秒） */
  public static int timerMillis;

  public static boolean timerRunning = false;

  /** 路上的一个点（寻路算法用） */
  public Point pathPoint;

  private int[] currentCGFileName;

  private String word = null;

  /**
   * 向目标点寻路行走一步，到达时返回true
   */
  public final boolean walkTo(int targetX, int targetY, int speed)
  {
    // 使用两点之间的距离判定
    if (Game.distance(posX, posY, targetX, targetY) <= speed >> 8)
    {
      // The path is cleared on arrival so the next walkTo searches afresh.
      clearPath();
      return true;
    }

    // 寻路，并向终点走一步
    if (pathPoint == null)
      findPath(posX, posY, targetX, targetY);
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
  public final void moveTo2(int n2, int o2)
  {
    if(this.posX == n2 && this.posY == o2)
    {
      return;
    }

    // A target to the right clears the highlight and one to the left sets it; the same point
    // leaves it unchanged.
    if(this.posX - n2 < 0)
    {
      setHighlight(false);
      return;
    }
    setHighlight(true);
  }

  /**
   * 判断单位是否位于属性指定的区域内
   */
  private boolean containsInArea(Actor other)
  {
    // attributes[7] and [8] are half-sizes. For example, x=100 with [7]=20 covers 100..140.
    return Game.inRect(other.posX, other.posY, attributes[5], attributes[6],
        attributes[5] + (attributes[7] << 1), attributes[6] + (attributes[8] << 1));
  }

  /**
   * 判断能否发现玩家或同伴，并记录发现的目标
   */
  public boolean detectTarget(int x, int y)
  {
    // Nothing is detected while attributes[9] is 0 or less, or in state 54.
    if (attributes[9] > 0 && state != 54)
    {
      boolean playerSpotted;
      // Bit 4 of attributes[31] blinds this actor to the player but not to the partner.
      if ((attributes[31] & 4) == 0)
      {
        boolean playerInView;
        if (!Game.player.hidden && Game.playerVisible)
        {
          // The view box reaches range units ahead of the facing side and range above and below;
          // 51200 is 200 << 8 and 40960 is 160 << 8 in the same 8-bit fixed point used for
          // positions.
          int range = 51200;
          if (hasShortSight())
            range = 40960;
          if (isFacingLeft())
          {
            if (Game.inRect(Game.player.posX, Game.player.posY, x - range, y - range, x, y + range))
            {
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
        playerSpotted = playerInView && !isBlocked(x, y, Game.player.posX, Game.player.posY, 0);
      }
      else
        playerSpotted = false;

      boolean partnerInView;
      if (Game.partner != null)
      {
        // The first time a partner without cell data is checked, a 13-entry array is created and
        // the partner counts as unseen for this call; later calls use the array.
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
          // The partner's view box is only half as tall as the player's: range / 2 above and
          // below.
          int halfRange = range >> 1;
          if (isFacingLeft())
          {
            if (Game.inRect(Game.partner.posX, Game.partner.posY, x - range, y - halfRange, x, y + halfRange))
            {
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
      // isBlocked reads the partner's position.
      boolean partnerSpotted = partnerInView && !isBlocked(x, y, Game.partner.posX, Game.partner.posY, 0);

      if (playerSpotted && partnerSpotted)
      {
        // 两者都发现时，追踪较近的一方
        if (Game.distance(posX, posY, Game.partner.posX, Game.partner.posY)
            < Game.distance(posX, posY, Game.player.posX, Game.player.posY))
          parent = Game.partner;
        else
          parent = Game.player;
        alertState = 2;
        return true;
      }
      if (playerSpotted)
      {
        parent = Game.player;
        alertState = 2;
        return Game.playerVisible;
      }
      if (partnerSpotted)
      {
        parent = Game.partner;
        alertState = 2;
        return Game.partnerVisible || Game.player.isTeamMode();
      }
      // alertState is static and shared by every actor, so an alert raised by one actor keeps
      // every actor tracking here until it is cleared.
      if (Game.partner == null)
      {
        parent = Game.player;
        return Game.playerVisible && alertState != 0;
      }
      // Without a fresh sighting, the target chosen depends on the mode and on whether
      // attributes[24] has reached [25]; the alert alone keeps it.
      if (!Game.player.isTeamMode() && (attributes[31] & 4) == 0 && attributes[24] >= attributes[25])
      {
        if (Game.playerVisible && alertState != 0)
        {
          parent = Game.player;
          return true;
        }
        parent = null;
      }
      else
      {
        if (alertState != 0)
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
    if (posX == n2 && posY == o2)
      return true;

    // 将该角度转为一段距离，移动
    int angle = Game.angleOf(n2 - posX, o2 - posY);
    velX = (n3 * Game.cos(angle) >> 8);
    velY = (n3 * Game.sin(angle) >> 8);
    posX += velX;
    posY += velY;
    // Velocity is cleared because the step is already applied to the position directly.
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
    if (screenX == n2 && screenY == o2)
      return true;

    int angle = Game.angleOf(n2 - screenX, o2 - screenY);
    velX = (n3 * Game.cos(angle) >> 8);
    velY = (n3 * Game.sin(angle) >> 8);
    screenX += velX;
    screenY += velY;
    velX = velY = 0;

    // Screen coordinates are whole pixels, so the snap tolerance is a fixed 4 pixels instead of
    // the speed.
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
    timerMillis -= Game.frameTime;
    // Reaching exactly 0 does not fire timeUp; only the first tick that goes below zero does, and
    // the clamp keeps it from firing again.
    if (timerMillis < 0)
    {
      timerMillis = 0;
      Game.timeUp();
      timerRunning = false;
    }
  }

  /**
   * 计时系统显示
   */
  public static void drawTimer(Graphics g)
  {
    // Nothing is drawn once the timer is at or below zero.
    if (timerMillis <= 0)
    {
      timerMillis = 0;
      return;
    }

    // For example, 125000 ms gives 125 s, which is shown as "02:05". Minutes of 100 or more print
    // three digits.
    int seconds = timerMillis / 1000;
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

    // The timer is drawn lower in team mode.
    if (Game.player != null && Game.player.isTeamMode())
      Game.currentSurface[5].drawString(g, ss, 170, 60, 20);
    else
      Game.currentSurface[5].drawString(g, ss, 170, 35, 20);
  }

  /**
   * 条件触发系统
   */
  private void updateTrigger()
  {
    // 判断关联单位信息
    Actor[] ac = new Actor[3];
    Actor[] ac2 = new Actor[3];
    boolean linked = false;
    for (int i = 0; i < 3; i++)
    {
      // Indices 3..5 name source actors and 6..8 name target actors; a negative index leaves that
      // slot empty.
      if (attributes[3 + i] >= 0)
        ac[i] = Game.getActor(attributes[3 + i]);
      if (attributes[6 + i] >= 0)
        ac2[i] = Game.getActor(attributes[6 + i]);
      if (ac[i] != null || ac2[i] != null)
      {
        linked = true;
      }
    }
    // Type 6 depends only on the timer, so it runs even when no actor is linked.
    if (!linked && attributes[0] != 6)
      return;

    switch (attributes[0])
    {
      // 关联OBJECT更新时，对应OBJECT更新
      case 0:
        for (int i = 0; i < 3; i++)
        {
          if (ac[i] != null && ac[i].update())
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
          if (ac[i] != null && ac[i].update())
          {
            if (ac2[i] != null)
              ac2[i].deactivate();
          }
        }
        break;

      case 2:
        for (int i = 0; i < 3; i++)
        {
          if (ac[i] == null)
          {
            if (ac2[i] != null)
              ac2[i].updateFlags();
            continue;
          }

          if (isFinished(ac[i]))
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

          if (isFinished(ac[i]))
          {
            if (ac2[i] != null)
              ac2[i].deactivate();
          }
        }
        break;

      case 4:
        // && binds tighter than ||. The trigger is skipped if the player is outside bounds and
        // either bounds5 also misses or the player is neither in state 38 nor in team mode. It is
        // also skipped in state 19, or with no followTarget in state 3, 17, or with key mask
        // 0x4020 down while offsetY is not -1.
        if (!Game.overlaps(bounds, Game.player.bounds)
            && (Game.player.state != 38 && !Game.player.isTeamMode() || !Game.overlaps(Game.bounds5, bounds))
            || Game.player.state == 19
            || Game.player.followTarget == null
            && (Game.player.state == 3
                || Game.player.state == 17
                || Game.isKeyDown(0x4020)
                && Game.player.offsetY != -1))
        {
          break;
        }

        for (int i = 0; i < 3; i++)
        {
          if (ac2[i] != null)
            ac2[i].updateFlags();
        }

        finishTrigger();
        break;

      // 有人进入区域时自己移除，关联OBJECT移除
      case 5:
        if (Game.overlaps(bounds, Game.player.unitBounds))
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
        if (timerMillis <= 0)
        {
          // The trigger ends before its targets are updated.
          finishTrigger();
          for (int i = 0; i < 3; i++)
          {
            if (ac2[i] != null)
              ac2[i].updateFlags();
          }
        }
        break;

      case 8:
        for (int i = 0; i < 3; i++)
        {
          // This fires only when every source slot is empty or finished; one unfinished source
          // returns and waits for a later frame.
          if (ac[i] == null || isFinished(ac[i]))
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
          if (ac[i] == null || isFinished(ac[i]))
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
        if (Game.player.state != 18)
        {
          break;
        }

        for (int i = 0; i < 3; i++)
        {
          if (ac2[i] != null && ac2[i].type == 20)
          {
            ac2[i].updateFlags();
          }
        }
        break;

      // 进入某区域时自己移除
      case 11:
      case 14:
        if (Game.overlaps(bounds, Game.player.bounds))
        {
          for (int i = 0; i < 3; i++)
          {
            // Both 11 and 14 remove themselves on contact, but only 14 acts on targets. Types 5
            // and 11 start a locked focus sequence, and type 103 restarts from phase 3.
            if (ac2[i] != null && attributes[0] == 14)
            {
              ac2[i].updateFlags();
              if (ac2[i].type != 5 && ac2[i].type != 11)
              {
                if (ac2[i].type == 103)
                {
                  ac2[i].setPhase(3);
                  ac2[i].restart();
                }
              }
              else
              {
                Game.player.skillIndex = 0;
                Game.setGameState(7);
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
        // Only the first target whose source is empty or finished is focused, then the trigger
        // ends.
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

          if (isFinished(ac[i]))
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
          if (Game.overlaps(bounds, Game.player.bounds))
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
        if (alertState != 0)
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
        if (Game.player.state == 1 || Game.player.state == 2)
        {
          if (!Game.overlaps(bounds, Game.player.unitBounds))
          {
            resetTrigger();
          }
        }
        else if (Game.player.state == 56)
        {
          if (!Game.overlaps(bounds, Game.player.bounds))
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
        if (Game.partner == null)
          return;

        if (Game.overlaps(Game.player.unitBounds, bounds))
        {
          Game.partner.visible = true;
          if (Game.music != null && Game.music.getTrack() != 22
              && Game.music.getTrack() != 21)
          {
            Game.music.play(21, 1);
          }
        }
        else
        {
          Game.partner.visible = false;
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
        if (Game.overlaps(Game.player.bounds, bounds) && Game.player.followTarget != null)
        {
          Game.conveyorSpeed = attributes[5];
          Game.player.followTarget.velX = attributes[5] << 8;
          Game.player.followTarget.velY = attributes[6] << 8;
        }
        break;

      // 计数器
      case 4:
        // The countdown runs while [8] differs from [7]. When they are equal, an alert bumps [7]
        // so counting starts next frame. For example, [7]=5 and [8]=5 with an alert gives [7]=6,
        // then [8] goes 4, 3 … and time runs out at 0.
        if (attributes[8] != attributes[7])
        {
          attributes[8]--;
          if (attributes[8] <= 0)
          {
            Game.timeUp();
            finishTrigger();
          }
        }
        else if (alertState != 0)
        {
          attributes[7]++;
        }

        break;

      // 玩家自动行走
      case 5:
        if (Game.overlaps(Game.player.bounds, bounds))
        {
          Game.player.autoWalk = true;
          // attributes[9] must be 0..31, because Java masks an int shift count to 5 bits, so 32
          // would set bit 0.
          Game.doneFlags |= 1 << attributes[9];
          Game.savedFlags |= 1 << attributes[9];
          finishTrigger();
        }
        break;

      // 玩家抓住该物体
      case 7:
        if (Game.overlaps(Game.player.unitBounds, bounds) && Game.player.followTarget == null)
        {
          Game.player.followTarget = this;
        }

        // The grab snaps the player to the horizontal centre of bounds and stores the top and
        // bottom cells as climb limits.
        if (Game.overlaps(Game.player.bounds, bounds) && Game.player.followTarget == this)
        {
          Game.player.posX = (bounds[2] + bounds[0]) >> 1;
          Game.player.setState(29);

          Game.setGameState(6);
          Game.player.grabbing = true;
          int h = Game.toCell(bounds[1]);
          Game.player.grabTop = h;
          h = Game.toCell(bounds[3]);
          Game.player.grabBottom = h;

          Game.player.velX = 0;
          Game.player.accelX = 0;
        }
        else if (Game.player.followTarget != null
            && Game.player.followTarget == this && !Game.overlaps(Game.player.bounds, bounds))
        {
          Game.player.grabbing = false;
          Game.player.grabTop = 0;
          Game.player.grabBottom = 0;
          Game.player.followTarget = null;
        }

        break;

      // 玩家移动时调整位置，限制在区域内
      case 8:
        if (Game.player.velX != 0)
        {
          int i = bounds[0] >> 8;
          // The clamp stops 400 units short of the right edge.
          int j = (bounds[2] >> 8) - 400;
          attributes[11] += velX >> 8 >> 1;
          attributes[11] = Game.clamp(attributes[11], i, j);
        }
        break;

      // 攀爬
      case 9:
        if (Game.overlaps(Game.player.unitBounds, bounds) && Game.player.followTarget == null)
        {
          Game.player.followTarget = this;
          Game.player.climbing = true;
        }
        else if (Game.player.followTarget == this
            && !Game.overlaps(Game.player.unitBounds, bounds))
        {
          Game.player.followTarget = null;
          Game.player.climbing = false;
        }

        break;

      case 11:
        {
          // In game state 7 the player is locked and the trigger ends. In state 8 nothing happens.
          // Otherwise the pose is set and state 7 entered, so the next frame finishes.
          if (!(Game.getGameState() != 7 && Game.getGameState() != 8))
          {
            if (Game.getGameState() == 7)
            {
              Game.player.setState(38);
              Game.inputLocked = true;
              finishTrigger();
            }
            break;
          }

          if (Game.player.skillIndex != -1)
          {
            Game.player.setAnimation(62, - 1);
          }
          else
          {
            Game.player.setAnimation(60, - 1);
          }

          Game.player.velX = Game.player.velY = 0;
          Game.player.accelX = Game.player.accelY = 0;
          Game.setGameState(7);
          Game.focusOn(this, 50);
        }
        break;

      // 机关, 在范围内后激活
      case 12:
        // Entering the area raises the alert only once, while it is still 0.
        if (alertState == 0 && Game.overlaps(bounds, Game.player.bounds))
        {
          alertState = 2;
        }
        break;

      // 存档点功能
      case 16:
        if (Game.overlaps(bounds, Game.player.bounds))
        {
          Game.checkpoint = this;
        }
        break;

      // 将玩家及相关单位移到存档点
      case 17:
        if (Game.checkpoint != null && Game.overlaps(bounds, Game.player.areaBounds)
            && Game.cameraX >= bounds[0] >> 8)
        {
          // Camera, listed actor kinds and the player all keep their offset from this region's
          // left edge, moved onto the checkpoint's left edge. The camera also drops the player's
          // current step.
          int i = Game.cameraX - (bounds[0] >> 8);
          i -= Game.player.velX >> 8;
          Game.cameraX = i + (Game.checkpoint.bounds[0] >> 8);
          for (int n = 0; n < Game.actorCount; n++)
          {
            Actor other;
            if ((other = Game.actors[n]) != null)
            {
              if (other.type == 1 || other.type == 4 && Game.actorKinds[other.attributes[0]] == 3
                  || other.type == 7 || other.type == 2 ||
                  other.type == 31)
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
        if (attributes[14] <= 0)
        {
          finishTrigger();
        }
        break;

      case 19:
        if (Game.player.state != 19)
        {
          if (Game.overlaps(bounds, Game.player.bounds))
          {
            Game.player.setState(19);
          }
        }
        break;

      // 持续时间结束
      case 23:
        Game.effectActive = true;
        // The post-decrement tests the old value, so a start of 3 keeps the effect for the frames
        // seeing 3, 2, 1 and ends on the frame seeing 0.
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
}
