/**
 * Runs the player actor once per tick: update advances its animations, performs the per-tick
 * checks (reload, hazards, target scan, pending slot swap, healing, frame boxes), then dispatches
 * on state inside a labelled block, where only states 1 and 2 fall through to the shared walk
 * handling before applyVelocity commits motion. Movement goes through moveByVelocity and
 * moveWithCollision, which test a trial move against edgeLimits and the tile codes in surround and
 * can switch state themselves, for example into cover or a tile move. scanTargets rebuilds the
 * candidate list each tick and keeps or picks target, which engage fires at or grabs and the throw
 * state spawns at. A free camera (state 38, or state 18 while returning) pans Game.scrollX/Y and
 * runs a lock-on sequence through autoMode and aimState. Loaded rounds live in vars[9] with the
 * reserve in vars[10], the parked slot's counts in vars[17]/vars[18], and health in vars[2] up to
 * vars[1].
 */
final class PlayerUnit extends Actor
{ 
    /**
     * Left, top, right and bottom limits in whole pixels; canMoveDir shifts hitBox and bounds
     * edges right by 8 before comparing, so a box edge at or past a limit blocks motion that way.
     * resetPlayer fills them.
     */
    public static int[] edgeLimits = new int[4];
    /**
     * Lock-on chosen by scanTargets each tick; takeDamage can also clear it, and the readers here
     * (engage, the throw state, updateReturn's glide) check it for null first.
     */
    Actor target;
    private static int SLOT_COUNT = 8;
    /**
     * Number of filled entries at the front of candidates; scanTargets zeroes it and nulls the
     * array before each scan, so entries at or past it are null.
     */
    public static int candidateCount = 0;
    /**
     * Fixed at SLOT_COUNT entries, so scanTargets never takes more than eight candidates per tick;
     * matches past the eighth are dropped.
     */
    Actor[] candidates = new Actor[ PlayerUnit.SLOT_COUNT ];
    /**
     * When false, queueMove, startCharge and engage return without acting; resetPlayer and state 0
     * set it back to true.
     */
    boolean canAct = true;
    /**
     * Read only in state 8, where a true value routes the landing through setState(2); both paths
     * queue anim 1 and end in state 2.
     */
    boolean queued = false;
    /**
     * While false, update calls Game.consumeKeys(16350) every tick; state 0 sets it true.
     */
    private boolean wasIdle = true;
    /**
     * Static toggle for state 3: a bullet is fired only on ticks when it is true, then it flips,
     * so firing frames alternate between shooting and waiting. setSlot declares a local of the
     * same name that hides it.
     */
    private static boolean flip = true;
    /**
     * Vertical nudge chosen by steer when the tile ahead blocks: 0 none, 1 up, 2 down.
     * moveWithCollision turns it into a 3 px vertical step; update resets it outside states 2, 41
     * and 43.
     */
    private int wallBias = 0;
    /**
     * Index of the active weapon slot, scaled by 7 to reach its slotData entries; -1 means none,
     * which syncSlotStats and checkReload skip.
     */
    int slot = -1;
    /**
     * Parked second slot whose counts sit in vars[17] and vars[18]; -1 until setSlot first parks
     * one.
     */
    int prevSlot = -1;
    /**
     * Step direction for anim 7, vaults and tile moves: 1 up, 2 left, 3 down, 4 right, 0 none;
     * state 1 turns it into a velocity sign on one axis.
     */
    public int moveDir = 0;
    public int facing = 0;
    /**
     * Only a negative value lets steer or state 1 start the state 10 dash; most direction presses
     * reset non-negative values to 0, and state 10 adds 1 each tick.
     */
    private int tapCount = 0;
    public boolean locked = false;
    public boolean moving = false;
    public int extraX = 0;
    public int extraY = 0;
    /**
     * Ticks left in which takeDamage ignores hits; update counts it down to a floor of 0, and
     * addRecover only restarts it once it has run out.
     */
    private int recoverTicks = 0;
    // seven entries per slot
    static int[] slotData;
    /** Other names for slotData; Game's loader assigns the same array to all three. */
    static int[] weaponTable, table;
    /**
     * While true, engage returns at once, so no shot or takedown can start.
     */
    public static boolean cutscene=false;
    /**
     * Scratch results of distanceScore (target minus origin, in 8.8); pathCost reads them straight
     * after its own call, so no other distanceScore call may come between.
     */
    private static int diffX=0,diffY=0;
    /**
     * targetDist holds the angle from distanceScore or Game.heading, which engage and setState(39)
     * turn into degrees; lastAngle is the angle the next state-3 bullet uses.
     */
    private int targetDist,lastAngle;
    /**
     * Both tables have 13 entries and are indexed by (degrees+15)/30, so the index must fall
     * in 0..12, i.e. degrees 0..374.
     */
    private static int[] meleeAnims=new int[]{9,10,38,39,38,10,9,11,36,37,36,11,9};
    /**
     * Example: 350 degrees give (350+15)/30 = 12, the last index in both tables.
     */
    private static int[] rangedAnims=new int[]{12,12,16,17,16,12,12,13,14,15,14,13,12};
    /**
     * Seven entries indexed by (degrees+30)/60, so the degrees must stay in 0..389.
     */
    private static int[] distanceAnims=new int[]{65,66,66,65,64,64,65};
    /**
     * engage sets it true on each aimed shot and false when the target is not facing the player;
     * this class does not read it.
     */
    static boolean hitLanded=true;
    /** While set, every enemy death is plain and not counted (Actor.die). */
    static boolean simpleDeath=false;
    /**
     * Ticks before healing resumes; takeDamage sets it to 30 and regen counts it down, see there
     * for the resulting delay.
     */
    private static int hurtDelay=0;
    /**
     * The first hit of the default reaction type sets warnedOnce and starts warnTimer at 6; later
     * hits leave both alone.
     */
    static boolean warnedOnce=false;
    static int warnTimer=0;
    /**
     * Sub-state of updateReturn: 0 free panning, 1 leave via endAim, 2 the short bob after a
     * strike, 3 gliding the view to the target, 4 lock-on panning. endAim sets -1 and beginAim
     * picks the starting mode.
     */
    private int autoMode;
    public int bonus = 0;
    /**
     * True while the free camera runs; it makes isBusy true, which moves distance checks to the
     * view centre and blocks damage. beginAim sets it and endAim clears it.
     */
    public boolean returning = false;
    /**
     * Lock-on step for updateTargeting: -1 idle, 0 acquiring, 1 spawn the falling egg actor, 2
     * wait for it, 3 resolve the hit.
     */
    public int aimState = -1;
    /**
     * Actor spawned at aimState 1 and removed with markDone when its animation ends or at aimState
     * 3; while set, state 38 ignores pan input.
     */
    private Actor egg;
    /**
     * Pan speed in whole pixels per tick, added to Game.scrollX/Y; it is halved on ticks where
     * input is not read, so 6 becomes 3, 1, then 0.
     */
    private int camVelX = 0;
    private int camVelY = 0;
    /**
     * stepCount, camStepX and camStepY drive the idle drift and the post-strike bob in
     * updateReturn; anchorX/Y hold the view centre (scroll + 200, + 120) in whole pixels.
     */
    private int stepCount = 0;
    private int camStepY = 0;
    private int camStepX = 0;
    private int anchorX = 0;
    private int anchorY = 0;
    /**
     * Ticks an aimTarget has stayed in range, capped at 6; the strike key is accepted only at 6.
     * Static, like aimTarget, so shared by every instance.
     */
    public static int aimTimer = 0;
    private static Actor aimTarget = null;
    /** State to return to when an action ends (1 idle, 4 cover, ...); -1 means none. */
    int queuedAction = -1;
    /** The reticle actor that state 72 drives and fires from. Set from outside. */
    Actor cursor;
    /** Other names for contacts, areaB, bounds3 and anim, set by joinNames to the same objects. */
    int[] surround, cellInfo, unitBounds, areaBounds, bodyBox;
    /**
     * Set by joinNames to the same player object as Actor's anim.
     */
    AnimPlayer controller;
    // Flags other code sets on the player; this class does not read them.
    public boolean hidden, autoWalk, grabbing, climbing, routeFlag, mirrored;
    public int grabTop, grabBottom;
    public boolean splitView;
    public int splitTop, splitBottom;

    /**
     * Runs Actor's own setup first so anim, areaB and bounds3 exist before they are aliased here;
     * contacts is replaced with a fresh 13-entry array shared by surround and cellInfo, so a write
     * through any of the three names is seen by all.
     */
    void joinNames() {
        super.joinNames();
        // Indices this class reads: 0-3 as canMoveDir's left, up, right and down, 4-5 and 6-7 the
        // pairs beside up and down, 8 the centre tile after getCenterTile, 9-12 the neighbours
        // canJumpVault tests.
        surround = cellInfo = contacts = new int[13];
        controller = anim;
        unitBounds = areaB;
        areaBounds = bodyBox = bounds3;
    }

    // ---- other names this file uses for Actor methods ----
    final void queueAction(int a, int count) { setAnimation(a, count); }
    final int currentAnim() { return getState(); }
    final int getFrame() { return getFrameIndex(); }
    final void updateDrawPos() { computeOrigin(); }
    /** Shows the kind-9 prompt helper playing anim n at (x,y); a negative n shows nothing. */
    final boolean hitCheck(int n, int x, int y) { return attachHelper(n, x, y); }
    final void onHitTarget() { disableHelperOverlay(); }
    final void clearEffect() { disableHelperOverlay(); }
    final void endEffect() { detachHelper(); }
    /** Neighbour tiles and all four frame boxes (hitBox, bounds, sightBox, frameHit). */
    final void updateState() {
        updateNeighborTiles();
        updateBounds(0);
        updateBounds(2);
        updateBounds(3);
    }
    final void updateCollisionState() { updateState(); }

    // ---- other names the other files use for PlayerUnit members ----
    final void changeState(int val) { setState(val); }
    final void startAction(int at) { queueMove(at); }
    final boolean isLocked() { return isBusy(); }
    /**
     * Both read the dying state 19, which setState refuses to leave.
     */
    final boolean isDying() { return state == 19; }
    final boolean isDead() { return state == 19; }
    /** Pickups: giveItem equips a weapon slot, hasItem tells whether it is equipped or parked. */
    final void giveItem(int i, int act) { setSlot(i, act); }
    /**
     * True when slot i is active or parked.
     */
    final boolean hasItem(int i) { return slot == i || prevSlot == i; }
    /** Manning the turret (state 72) that ScriptPlayer op 103 hands over. */
    final boolean isMounted() { return state == 72; }
    /**
     * Free-camera while returning (state 18): Actor's trigger type 4 pairs it with state 38 as the
     * two ways the view, not the body, is in play.
     */
    final boolean isTeamMode() { return returning; }
    final boolean hasHeld() { return follow != null; }
    final void clearHeld() { cursor = null; }
    final void release() { locked = false; }
    /**
     * True when Game.distanceBetween gives 160 or less; states 1 and 4 require it before a charged
     * throw.
     */
    final boolean isNear(Actor act){
        if (Game.distanceBetween(act,this)<=160) return true;
        return false;
    }
    public final void resetPlayer()
    {
        edgeLimits[0]=0;
        edgeLimits[1]=0;
        // Right and bottom limits come from Game.levelBounds[2] and [3]; left and top are fixed at
        // 0.
        edgeLimits[2]=Game.levelBounds[2];
        edgeLimits[3]=Game.levelBounds[3];
        // vars[5] is cleared here and on every update tick; vars[6]/[7] are the destination state
        // 16 snaps to, so they start at the current position, and vars[8] is that state's tick
        // counter.
        vars[5]=0;
        vars[6]=posX;
        vars[7]=posY;
        vars[8]=0;
        canAct = true;
    }
    /**
     * In free-camera mode every actor passes; otherwise only those isFacing reports as in front.
     */
    private boolean isReachable(Actor act)
    {
        if(isBusy())return true;
        return isFacing(act);
    }
    /**
     * Returns Game.angleTo from the origin to act after lifting the origin by a kind-dependent
     * height, and leaves the raw offsets in diffX/diffY. The height is 30 px for kind 4, 20 for
     * kind 21, 16 for kind 12, half the bounds height for a kind 19 with vars[0] 9, and a share of
     * altitude for kind 1.
     */
    private static int distanceScore(Actor act,int x,int y)
    {
        int diff=0;
        // Kind 4 is set here and matches none of the branches below, so its 30 px stays.
        if(act.kind==4)diff=30*256;
        if(act.kind==1)
        {
            // A ratio of 0 or 100 means no offset. For 40, the offset is altitude*60/100.
            if(act.vars[11]>0&&act.vars[11]!=100)
            {
                diff=act.altitude*(100-act.vars[11])/100;
            }
        }
        else if(act.kind==21)diff=20*256;
        else if(act.kind==12)diff=16*256;
        else if(act.kind == 19&&act.vars[0]==9)diff=(act.bounds[3] - act.bounds[1])>>1;
        diffX=act.posX-x;
        // Subtracting diff from y raises the origin, so diffY = act.posY - y + diff; for a kind 12
        // level with the origin, diffY is 16*256 = 4096.
        diffY=act.posY-(y-diff);
        return Game.angleTo(diffX,diffY);
    }
    /**
     * Returns the fixed-point distance to act, or -1 when it is beyond lim or, outside free-camera
     * mode, off the allowed cone. The cone test runs distanceScore first, for its diffX and
     * diffY.
     */
    private int pathCost(Actor act,int lim)
    {
        int x=this.posX;
        int y=this.posY;
        // In free-camera mode distance is measured from the view centre, scroll + (200, 120) px,
        // shifted into 8.8 to match posX/posY.
        if(isBusy()){
            x=((Game.scrollX+200)<<8);
            y=((Game.scrollY+120)<<8);
        }
        int ret=Game.distance(act.posX,act.posY,x,y);
        // A distance equal to lim still passes; only ret > lim gives -1.
        if(ret>lim)return -1;
        int angle_30=Game.heading(180);
        int angle_diff;
        if(!isBusy()){
            // The angle this call returns is discarded; taking |diffX| and |diffY| folds every
            // direction into one quadrant before the compare with Game.heading(180).
            distanceScore(act,x,y);
            angle_diff=Game.angleTo(Game.abs(diffX),Game.abs(diffY));
            if(angle_diff>angle_30)return -1;
        }
        return ret;
    }
    /**
     * slotData holds seven ints per slot; this class reads offset 0 (full load), 2 (reload ticks),
     * 3 (per-shot cost and firing animation count) and 4 (reserve on equip, also added by
     * boostSlotTwo). Here the active slot's loaded count vars[9] and reserve vars[10] are reset
     * from offsets 0 and 4.
     */
    private void syncSlotStats()
    {
        if(slot!=-1)
        {
            vars[9] = slotData[slot*7+0];
    	    vars[10] = slotData[slot*7+4];
        }
        // Game.player.vars[11], the charge count startCharge needs and setState(39) spends, is set
        // to 2 on every call, with or without a slot.
        Game.player.vars[11] = 2;
    }
    /**
     * True while key mask 16416 is held; the same mask is the strike key in state 38 and
     * updateTargeting.
     */
    private static boolean attackHeld()
    {
        if(Game.keyDown(16416))return true;
        return false;
    }
    /**
     * Adds one offset-4 reserve amount to slot 2 wherever it is held: vars[10] when active,
     * vars[18] when parked; a reserve of -1 is left unchanged. Example: offset 4 holds 30 and
     * vars[10] is 12, giving 42. Returns false only when slot 2 is held in neither place.
     */
    public final boolean boostSlotTwo(int val)
    {
        if(2 != slot &&2 != prevSlot)return false;
        if(Game.player.vars[10]!=-1&&2==slot)Game.player.vars[10]+=slotData[slot*7+4];
        else if(Game.player.vars[18]!=-1&&2==prevSlot)Game.player.vars[18]+=slotData[prevSlot*7+4];
        return true;
    }

    /**
     * Equips (act 0) or swaps in (act 1) slot i, then plays the pickup effect. Slot 1 in either
     * position locks all changes, and only states 1-4, 6, 7, 34, 35 and 71 allow one.
     */
    public final void setSlot(int i,int act)
    {
        if (this.slot==1||this.prevSlot==1)return;
        if (!(this.state==4||this.state==1||this.state==2||this.state==3||this.state==71||this.state==34||this.state==35||this.state==6||this.state==7))return;
        int new_anim=0;
        // Local flag for the slot-2 pose; it hides the static flip used by state 3.
        boolean flip=false;
        switch(act)
        {
            case 0:
                // The first equip parks the current slot with its counts in vars[17]/[18]; once a
                // slot is parked, a later equip replaces the active slot and syncSlotStats reloads
                // its counts from slotData.
                if (this.prevSlot == -1)
                {
                    this.prevSlot = this.slot;
                    this.vars[17] = this.vars[9];
                    this.vars[18] = this.vars[10];
                }
                this.slot=i;
                Game.player.syncSlotStats();
                break;
            case 1:
                // A swap needs a parked slot. Active and parked counts trade places; slotSwapCheck
                // passes prevSlot as i, so slot 2 active with 3 parked becomes 3 active with 2
                // parked.
                if (this.prevSlot == -1)
                {
                    return;
                }
                int s=this.slot;
                int m=this.vars[17];
                int k=this.vars[18];
                this.prevSlot =s;
                this.slot=i;
                this.vars[17] = this.vars[9];
                this.vars[18] = this.vars[10];
                this.vars[9] = m;
                this.vars[10] = k;
                Game.sfx.play(42, 1);
                break;
            default:
                break;
        }
        // actionEffect is created on first use from animData[8] and reused after.
        if(Game.actionEffect==null){
            Game.actionEffect = new AnimPlayer(Game.animData[8], 0, 0);
        }
        // Slot 1 plays effect anim 38 and returns the player to anim 0; slot 2 plays effect anim
        // 34 and a pose, 59 on a cover tile or 58 off it; any other slot plays effect anim 0.
        switch(i)
        {
            case 1:
                    new_anim=38;
                    queueAction(0,-1);
                    break;
            case 2:
                    new_anim=34;
                    flip=true;
                    break;
            default:break;
        }
        Game.playSound(6);
        if(flip){
            if(onCoverTile())queueAction(59,1);
            else queueAction(58,1);
        }
        Game.actionEffect.play(new_anim,1);
    }
    /**
     * Queues the entry animation for states that have one, then stores val; unlisted states only
     * change the number. Once state is 19 every call returns early, so death cannot be undone from
     * here.
     */
    public final void setState(int val)
    {
    	if(state==19)return;
    	switch(val)
    	{
            case 1:
               queueAction(0,-1);
               break;
            case 2:
               queueAction(1,-1);
               break;
            case 4:
               queueAction(5,-1);
               break;
            case 17:
                // Reload (17) stops all motion and shows a pose by tile, 59 on cover or 58 off it;
                // checkReload queues the return state beforehand.
                velY = velX = accelY = accelX = 0;
                getCenterTile();
                if(onCoverTile())queueAction(59,1);
                else queueAction(58,1);
                break;
            case 19: //dying
                queueAction(23,1);
                break;
            case 29:
                queueAction(52,-1);
                break;
            case 39:
            case 40:
            {
                velY = velX = accelY = accelX = 0;
                int new_anim=57;
                // 39 is the charged throw: it spends one vars[11] charge, floored at 0, and picks
                // the pose from targetDist; 40 uses pose 57.
                if(val==39){
                    vars[11]--;
                    if(vars[11]<=0)vars[11] = 0;
                    int i = Game.toDegrees(targetDist);
                    // Buckets of 60, rounded. For example, 100 degrees give (130)/60 = 2,
                    // i.e. anim 66.
                    new_anim=distanceAnims[(i + 30) / 60];
                }
                queueAction(new_anim,1);
                break;
            }
            case 71:
                queueAction(67,1);
                break;
            default:break;
    	}
    	this.state=val;
    }
    /**
     * Free camera is state 38 or returning; while true, takeDamage and checkReload hold off,
     * scanTargets measures from the view centre and isReachable lets every actor through.
     */
    final boolean isBusy()
    {
        if(state==38||returning==true)return true;
        return false;
    }
    /**
     * The request is cleared before setSlot runs, so a swap setSlot refuses (no parked slot, or a
     * state that blocks it) is dropped, not retried.
     */
    private void slotSwapCheck(){
        if(Game.pendingSwap==false)return;
        Game.pendingSwap=false;
        setSlot(prevSlot,1);
    }
    /**
     * Animations advance first so they keep playing through dialogs and pauses; the early returns
     * below skip the state logic and applyVelocity for the tick.
     */
    public final void update(boolean paused)
    {
        syncFlags();
        int newTicks=Game.frameTime;
        int from;
        int to;
        // Example: frameTime 50 with slowFactor 4 advances the animations by 12.
        if (Game.slowMotion == true)
        {
            from = Game.frameTime;
            to = Game.slowFactor;
            // Integer division. A frameTime below slowFactor gives 0.
            newTicks=from/to;
        }
        if (this.animator != null)
        {
            this.animator.advance(newTicks);
        }
        if (this.overlay != null)
        {
            this.overlay.advance(newTicks);
        }
        // An instant dialog freezes control except in free-camera mode.
        if(Game.dialog!=null&&Game.dialog.isInstant()&&!isBusy())return;
        // While wasIdle is false, input under mask 16350 is swallowed each tick.
        if(!this.wasIdle)Game.consumeKeys(16350);
        this.recoverTicks--;
        if (this.recoverTicks <= 0){
            this.recoverTicks = 0;
        }
        // A finished effect is dropped; the static dialog lock is cleared only if no dialog is
        // open.
        if (this.effect != null){
            this.effect.update();
            if (this.effect.isReady() == false){
                this.effect = null;
                if (Game.dialog == null) DialogPlayer.clearStatic(); // the bubble's lock ends
            }
        }
        // When paused, only an actor for which isSpecial holds goes past this point.
        if(paused && !isSpecial())return;
        if(vars[5]!=0)vars[5] = 0;
        // Order matters: reload may switch to state 17, a hazard hit may switch to 9 or 19, and
        // the scan sets target before the state code reads it; updateState then refreshes the
        // frame boxes that states 3, 39/40 and 72 test.
        checkReload();
        checkHazards();
        scanTargets();
        slotSwapCheck();
        regen();
        updateState();
        // wallBias survives only in state 2 and states 41 and 43; any other state clears it so a
        // stale nudge does not apply later.
        if(state!=2&&state!=41&&state!=43) wallBias = 0;
        // Riding a kind-5 actor carries the player by that actor's velocity before its own motion.
        if(this.follow!=null)
        {
            if(this.follow.kind==5) {
                this.posX+=this.follow.velX;
                this.posY+=this.follow.velY;
    	   }
        }
        // states that leave the switch with a plain break continue with the walk handling below it
        stateUpdate:
        {
        switch(this.state)
        {
            // State 0 is first-tick setup: limits reset, slot 2 equipped with full counts, then
            // idle with anim 0.
            case 0:
            {
                resetPlayer();
                slot=2;
                syncSlotStats();
                state=1;
                queueAction(0, -1);
                wasIdle = true;
                canAct = true;
            }
                break stateUpdate;
            case 1:
            {
                // Standing altitude; cover states lower it to 5120, and checkHazards skips dirty
                // hazards whose altitude is above the player's.
                altitude = 12800;
                // Anim 7 is the step out of cover. Its speed is 5120 divided by the frame index,
                // so it slows as the animation plays: frame 2 moves 2560 per tick, frame 4 moves
                // 1280.
                if (this.currentAnim() == 7)
                {
                    switch(moveDir){
                        case 1:
                            velY = -(5120 / getFrame());
                            break;
                        case 2:
                            velX = -(5120 / getFrame());
                            break;
                        case 3:
                            velY = 5120 / getFrame();
                            break;
                        case 4:
                            velX = 5120 / getFrame();
                            break;
                        default:
                            break;
                    }
                    // posY takes velY directly here; the rest of the motion goes through
                    // moveByVelocity unless the animation has finished, which ends the step and
                    // zeroes motion.
                    posY +=  velY;
                    if(animator.isFinished()==true){
                        queueAction(0, -1);
                        moveDir = 0;
                        velY = 0;
                        velX = 0;
                    }
                    else moveByVelocity();
                }
                // Anims 62 and 60 lock the player: no input and no walk handling while they play.
                if (this.currentAnim() == 62 || this.currentAnim() == 60)
                {
                    break stateUpdate;
                }
                // Holding mask 16350 on a walkable centre tile starts walking (state 2, anim 3).
                // Mask 4112 with the flip bit clear, or 8256 with it set, plus a target and a
                // negative tapCount, starts a dash (state 10, anim 2) instead; other presses just
                // turn and reset tapCount.
                if (Game.keyDown(16350) && this.currentAnim() != 7)
                {
                    getCenterTile();
                    int anim=3;
                    boolean flipped = (this.flags & 1) != 0;
                    if(Actor.isWalkable(this.surround[8]))
                    {
                        if(Game.keyDown(4112))
                        {
                            if (this.target != null && this.tapCount < 0 && !flipped)
                            {
                                anim = 2;
                                this.state = 10;
                                this.tapCount = 0;
                            }
                            else
                            {
                                if (this.tapCount >= 0){
                                    this.tapCount = 0;
                                }
                                setFlipped(true);
                            }
                        }
                        if (Game.keyDown(8256))
                        {
                            if (this.target != null && this.tapCount < 0 && flipped)
                            {
                                anim = 2;
                                this.state = 10;
                                this.tapCount = 0;
                            }
                            else
                            {
                                if (this.tapCount >= 0){this.tapCount = 0;}
                                setFlipped(false);
                            }
                        }
                        if (Game.keyDown(130))
                        {
                            if (this.tapCount >= 0){this.tapCount = 0;}
                            setFlipped(true);
                        }
                        if (Game.keyDown(520))
                        {
                            if (this.tapCount >= 0){this.tapCount = 0;}
                            setFlipped(false);
                        }
                        queueAction(anim,-1);
                        this.state = 2;
                    }
                }
                // Without the attack mask: a mask-262144 press with a near target and a charge
                // starts the throw, and a mask-1 press calls queueMove(1). Both leave through a
                // plain break, which exits the switch and runs the walk handling below.
                if(!attackHeld())
                {
                    if(Game.keyPressed(262144))
                    {
                        if (this.target != null && this.isNear(this.target) && this.vars[11] > 0){
                            startCharge();
                        }
                        break;
                    }
                    if (Game.keyPressed(1))
                    {
                        queueMove(1);
                    }
                    break;
                }
                // Attack held: fire through engage and skip the walk handling.
                velY=velX=0;
                engage(1);
            }
            break stateUpdate;
            // State 2 has no logic of its own; its plain break goes straight to the walk handling.
            case 2:
                break;
            case 3:
            {
                // Another path reset the pose to idle (0) or cover (5); adopt that state and
                // return, skipping applyVelocity for this tick.
                if(this.currentAnim()==0){
                    this.state=1;
                    return ;
                }
                if(this.currentAnim()==5){
                    this.state=4;
                    return ;
                }
                // At the end of the firing animation: refire while attack is held and rounds
                // remain; otherwise return to the queued state unless mask 16350 is held, in which
                // case input is flushed and state 3 stays with the finished animation.
                if(this.animator.isFinished()){
                    if (attackHeld() && this.vars[9] > 0)
                    {
                        engage(3);
                        Game.flushInput();
                        break stateUpdate;
                    }
                    if (!Game.keyDown(16350))
                    {
                        finishAction();
                    }
                    else
                    {
                        Game.flushInput();
                    }
                    break stateUpdate;
                }
                // An all-zero frameHit means this sprite frame has no muzzle point, so nothing is
                // fired.
                if (this.frameHit[1] == 0 && this.frameHit[3] == 0 && this.frameHit[0] == 0 && this.frameHit[2] == 0)
                {
                    break stateUpdate;
                }
                // Bullets leave from frameHit[0],[1] along lastAngle, which engage set.
                if(flip==true){
                    Game.fireBullet(0,this.lastAngle,this.frameHit[0], this.frameHit[1], this.damage, this.posX, this.posY, 0);
                    flip=false;
                }
                else flip=true;
            }
            break stateUpdate;
            case 4:
            {
                getCenterTile();
                // Centre tile code 1 pushes the player out of cover with the upward step anim 7.
                if (this.surround[8] == 1)
                {
                    this.queueAction(7, 1);
                    this.state = 1;
                    this.moveDir = 1;
                    return;
                }
                altitude = 5120;
                if (this.currentAnim() == 4 || this.currentAnim() == 5)
                {
                    this.velX = this.velY = 0;
                }
                // The enter-cover anims 4 and 59 hand over to the held cover pose 5 when done.
                if ((this.currentAnim() == 4 || this.currentAnim() == 59) && this.animator.isFinished())
                {
                    queueAction(5, -1);
                }
                // Tile coordinates are whole pixels over 20, so tiles are 20 px square. Centre
                // codes 4, 5, 6 and 7 allow stepping out up, down, left and right with the
                // matching mask when the tile beyond is walkable, and a blocked exit resets to
                // cover; other held input starts sliding along cover (state 5).
                if (Game.keyDown(16350) && this.currentAnim() != 4 && this.currentAnim() != 24 && Actor.isWalkable(this.surround[8]))
                {
                    int t1X = (this.posX >> 8) / 20;
                    int t1Y = (this.posY >> 8) / 20;
                    if (Game.keyDown(1038) && this.surround[8] == 4)
                    {
                        if(Actor.isWalkable( Game.tileAt(t1X,t1Y-1))){
                            queueAction(7, 1);
                            this.state = 1;
                            this.moveDir = 1;
                            return;
                        }
                        queueAction(5, -1);
                        this.state = 4;
                        return;
                    }
                    if (Game.keyDown(2944) && this.surround[8] == 5)
                    {
                        if (Actor.isWalkable(Game.tileAt(t1X, t1Y + 1)))
                        {
                            this.queueAction(7, 1);
                            this.state = 1;
                            this.moveDir = 3;
                            return;
                        }
                        queueAction(5, -1);
                        this.state = 4;
                        return;
                    }
                    if (Game.keyDown(4242))
                    {
                        setFlipped(true);
                        if (this.surround[8] == 6)
                        {
                            if (Actor.isWalkable(Game.tileAt(t1X - 1, t1Y)))
                            {
                                queueAction(7, 1);
                                this.state = 1;
                                this.moveDir = 2;
                                return;
                            }
                            queueAction(5, -1);
                            this.state = 4;
                            return;
                        }
                    }
                    if (Game.keyDown(8776))
                    {
                        setFlipped(false);
                        if (this.surround[8] == 7)
                        {
                            if(Actor.isWalkable(Game.tileAt(t1X + 1, t1Y))){
                                queueAction(7, 1);
                                this.state = 1;
                                this.moveDir = 4;
                                return;
                            }
                            this.queueAction(5, -1);
                            this.state = 4;
                            return;
                        }
                    }
                    queueAction(6, -1);
                    this.state = 5;
                }
                // Attack fires with cover (4) as the return state, so engage uses the rangedAnims
                // table.
                if (attackHeld())
                {
                    velY = velX = 0;
                    engage(4);
                }
                else if (Game.keyPressed(1))
                {
                    queueMove(4);
                }
                else if(Game.keyPressed(262144)){
                    if (target != null && this.isNear(this.target) && this.vars[11] > 0){
                        startCharge();
                    }
                }
            }
            break stateUpdate;
            case 5:
            {
                    // Sliding along cover: motion is rebuilt from input each tick, 2048 per tick
                    // vertically and 2560 horizontally, unless a centre code turns the press into
                    // an exit.
                    altitude = 5120;
                    if (Game.keyDown(16350))
                    {
                        getCenterTile();
                        if (Actor.isWalkable(this.surround[8]))
                        {
                            velY = velX = 0;
                            int t3X = (this.posX >> 8) / 20;
                            int t3Y = (this.posY >> 8) / 20;
                            if (Game.keyDown(1038))
                            {
                                if (this.surround[8] == 4)
                                {
                                    if (Actor.isWalkable(Game.tileAt(t3X, t3Y - 1)))
                                    {
                                        queueAction(7, 1);
                                        this.state = 1;
                                        this.moveDir = 1;
                                        return;
                                    }
                                    else
                                    {
                                        queueAction(5, -1);
                                        this.state = 4;
                                        return;
                                    }
                                }
                                else if (this.surround[8] != 5)
                                {
                                    velY = -2048;
                                }
                            }
                            if (Game.keyDown(2944))
                            {
                                if (this.surround[8] == 5)
                                {
                                    if (Actor.isWalkable(Game.tileAt(t3X, t3Y + 1)))
                                    {
                                        queueAction(7, 1);
                                        this.state = 1;
                                        this.moveDir = 3;
                                        return;
                                    }
                                    else
                                    {
                                        queueAction(5, -1);
                                        this.state = 4;
                                        return;
                                    }
                                }
                                else if(this.surround[8] != 4)
                                {
                                    velY = 2048;
                                }
                            }
                            if (Game.keyDown(4242))
                            {
                                setFlipped(true);
                                if (this.surround[8] == 6)
                                {
                                    if (Actor.isWalkable(Game.tileAt(t3X - 1, t3Y)))
                                    {
                                        queueAction(7, 1);
                                        this.state = 1;
                                        this.moveDir = 2;
                                        return;
                                    }
                                    else
                                    {
                                        queueAction(5, -1);
                                        this.state = 4;
                                        return;
                                    }
                                }
                                else if (this.surround[8] == 7)
                                {
                                    // Pressing toward the side opposite the centre code (7 while
                                    // pressing left, 6 while pressing right) stops and enters
                                    // state 13 with anim 26, from which canJumpVault can start a
                                    // vault.
                                    velX = velY = 0;
                                    queueAction(26, 1);
                                    this.state = 13;
                                    return ;
                                }
                                else
                                {
                                    velX = -2560;
                                }
                            }
                            if (Game.keyDown(8776))
                            {
                                setFlipped(false);
                                if (this.surround[8] == 7)
                                {
                                    if (Actor.isWalkable(Game.tileAt(t3X + 1, t3Y))){
                                        queueAction(7, 1);
                                        this.state = 1;
                                        this.moveDir = 4;
                                        return;
                                    }
                                    else{
                                        queueAction(5, -1);
                                        this.state = 4;
                                        return;
                                    }
                                }
                                else if (this.surround[8] == 6)
                                {
                                    velY = 0;
                                    velX = 0;
                                    queueAction(26, 1);
                                    this.state = 13;
                                    return;
                                }
                                else
                                {
                                    velX = 2560;
                                }
                            }
                            queueAction(6, -1);
                            this.moveByVelocity();
                        }
                        // Centre code 1 ends cover with the upward step anim 7.
                        if (this.surround[8] == 1)
                        {
                            queueAction(7, 1);
                            this.state = 1;
                            return;
                        }
                    }
                    else
                    {
                        // Releasing mask 16350 returns to the still cover pose.
                        velX = velY = 0;
                        queueAction(5, -1);
                        this.state = 4;
                    }
                    if (attackHeld())
                    {
                        velY = velX = 0;
                        engage(4);
                    }
                    else if (Game.keyPressed(1))
                    {
                        queueMove(4);
                    }
                }
                break stateUpdate;
            case 6:
            {
                // State 6 holds while the key matching moveDir stays down; releasing it moves to
                // state 7 with anim 26.
                if ((moveDir == 3 && Game.keyDown(2944)) || (moveDir == 1 && Game.keyDown(1038)) || (moveDir == 2 && Game.keyDown(4242)) || (moveDir == 4 && Game.keyDown(8776)))
                {
                    if (this.animator.isFinished())
                    {
                        // vars[3] is a follow-up anim, -1 for none (moveWithCollision clears it on
                        // entering state 6); vars[4] is a bit number turned into a mask, with bits
                        // 2, 8, 4 and 6 widened to 1028, 2304, 4112 and 8256. Example: vars[4] 2
                        // gives 1 << 2 = 4, so mask 1028 must be held. Other bits are used as they
                        // are.
                        if (this.vars[3] != -1)
                        {
                            int j = 1 << this.vars[4];
                            if (j == 4)
                            {   
                                j=1028;
                            }
                            else if (j == 256)
                            {
                                j=2304;
                            }
                            else if (j == 16)
                            {
                                j=4112;
                            }
                            else if (j == 64)
                            {
                                j=8256;
                            }
                            if (Game.keyDown(j))
                            {
                                queueAction(this.vars[3], 1);
                                Game.playSound(22);
                                this.state = 12;
                                return;
                            }
                        }
                        else if (moveDir == 2 && Game.keyDown(4242) || moveDir == 4 && Game.keyDown(8776))
                        {
                            // With no follow-up, a held side key steps out with anim 7; otherwise
                            // anim 26 replays.
                            queueAction(7, 1);
                            this.state = 1;
                        }
                        else
                        {
                            queueAction(26, 1);
                        }
                    }
                    getCenterTile();
                    // With n = -1 hitCheck shows nothing; if it still reports true, the helper
                    // overlay is switched off.
                    if (this.hitCheck(-1, this.posX, this.posY)){
                        this.onHitTarget();
                    }
                }
                else
                {
                    queueAction(26, -1);
                    this.state = 7;
                }
                if (attackHeld())
                {
                    velX = velY = 0;
                    engage(7);
                }
                else if (Game.keyPressed(1))
                {
                    queueMove(7);
                }
            }
            break stateUpdate;
            case 7:
            {
                // State 7 is the released form of state 6: the follow-up press is still accepted,
                // mask 16350 with the moveDir key steps out, and other held input returns to
                // sliding in state 5.
                if (this.hitCheck(-1, this.posX, this.posY)) {
                    this.onHitTarget();
                }
                if (this.vars[3] != -1) {
                    int tmp = 1 << this.vars[4];
                    if (tmp == 4) {
                        tmp = 1028;
                    } else if (tmp == 256) {
                        tmp = 2304;
                    } else if (tmp == 16) {
                        tmp = 4112;
                    } else if (tmp == 64) {
                        tmp = 8256;
                    }
                    if (Game.keyDown(tmp)) {
                        queueAction(this.vars[3], 1);
                        Game.playSound(22);
                        this.state = 12;
                        return;
                    }
                }
                if (Game.keyDown(16350)) {
                    if ((moveDir == 3 && Game.keyDown(2944))
                            || (moveDir == 1 && Game.keyDown(1038))
                            || (moveDir == 2 && Game.keyDown(4242))
                            || (moveDir == 4 && Game.keyDown(8776))) {
                        queueAction(7, 1);
                        this.state = 1;
                    } else {
                        queueAction(6, -1);
                        this.state = 5;
                        return;
                    }
                } else {
                    queueAction(26, -1);
                }
                if (attackHeld()) {
                    velX = velY = 0;
                    this.engage(7);
                } else if (Game.keyPressed(1)) {
                    this.queueMove(7);
                }
            }
            break stateUpdate;
            case 8:
            {
                // Sound 21 on frame 3; the landing below runs once the vault animation has
                // finished.
                if(animator.getFrame()==3)Game.playSound(21);
                if (this.animator.isFinished())
                {
                    Game.shakeCount=8;
                    // The horizontal vault anim 24 moves the body 83 px at the end: +83, then -166
                    // when flipped, a net -83 px. Example: posX 100 px flipped ends at 17 px.
                    if (this.currentAnim() == 24)
                    {
                        this.posX += 83*256;
                        if ((this.flags & 1) != 0)
                        {
                            this.posX -= 166*256;
                        }
                    }
                    getCenterTile();
                    // Off cover with mask 16350 held, moveDir 2 with mask 4112 or moveDir 4 with
                    // mask 8256 goes on walking, other side cases idle, and moveDir 1 or 3 leaves
                    // state 8 unchanged this tick. On cover, return to the still cover pose.
                    if (!this.onCoverTile())
                    {
                        if (Game.keyDown(16350))
                        {
                            switch(this.moveDir){
                                case 2:
                                    if (Game.keyDown(4112))
                                    {
                                        if (this.queued)
                                        {
                                            this.setState(2);
                                            return;
                                        }
                                        this.queueAction(1, -1);
                                        this.state = 2;
                                        return;
                                    }
                                    this.queueAction(0, -1);
                                    this.state = 1;
                                    return;
                                case 4:
                                    if (Game.keyDown(8256))
                                    {
                                        if (this.queued)
                                        {
                                            this.setState(2);
                                            return;
                                        }
                                        this.queueAction(1, -1);
                                        this.state = 2;
                                        return;
                                    }
                                    this.queueAction(0, -1);
                                    this.state = 1;
                                    return;
                                default:
                                    break stateUpdate;
                            }
                        }
                        this.queueAction(0, -1);
                        this.state = 1;
                        return;
                    }
                    else
                    {
                        this.queueAction(5, -1);
                        this.state = 4;
                    }
                }
            }
            break stateUpdate;
            case 9:
                // Knockback (state 9, set by takeDamage): motion plays until the animation ends,
                // then the tile picks cover or idle.
                if (this.animator.isFinished())
                {
                    velX = velY = 0;
                    getCenterTile();
                    if (this.onCoverTile())
                    {
                        queueAction(5, -1);
                        this.state = 4;
                    }
                    else
                    {
                        queueAction(0, -1);
                        this.state = 1;
                    }
                    break stateUpdate;
                }
                moveByVelocity();
                break stateUpdate;
            case 10:
                // Dash: while mask 12368 is held and tapCount is negative, move 1024 per tick in
                // the held direction with anim 2. tapCount rises by 1 each tick under the mask;
                // release or a non-negative value stops motion and idles.
                if(Game.keyDown(12368)){
                    if (this.tapCount < 0){
                        if (Game.keyDown(4112))
                        {
                            velX = -1024;
                        }
                        else if (Game.keyDown(8256))
                        {
                            this.velX = 1024;
                        }
                        queueAction(2, -1);
                        moveByVelocity();
                    }
                    else{
                        velX=velY=0;
                        queueAction(0, -1);
                        state=1;
                    }
                    this.tapCount+=1;
                    break stateUpdate;
                }
                velX=velY=0;
                queueAction(0, -1);
                state=1;
                break stateUpdate;
            case 12:
                // Anim 55 is a slide of 3328 per tick (13 px) in the facing direction, ended by
                // the tile check when it finishes.
                if (this.currentAnim() == 55 && !this.animator.isFinished()){
                    velX = 3328;
                    if ((this.flags & 1) != 0){
                        this.velX = -3328;
                    }
                    moveByVelocity();
                }
                if (this.animator.isFinished()) {
                    velX = velY = 0;
                    getCenterTile();
                    if (this.onCoverTile()){
                        queueAction(5, -1);
                        this.state = 4;
                    }
                    else {
                        queueAction(0, -1);
                        this.state = 1;
                    }
                }
                break stateUpdate;
            case 73:
                // Waits for anim 70 to finish while Game mode is held at 4, then moves 50 px ahead
                // and slides out in state 12 with mode 1.
                if (this.animator.isFinished() && this.animator.getAnimCode() == 70)
                {
                    if (this.isFacingLeft())
                    {
                        this.posX = this.posX - 50*256;
                    }
                    else{
                        this.posX += 50*256;
                    }
                    this.queueAction(55, 1);
                    Game.setMode(1);
                    this.state = 12;
                    break stateUpdate;
                }
                Game.setMode(4);
                break stateUpdate;
            case 13:
            {
                // Ready to vault: with mask 16350 held, each finished anim 26 retries
                // canJumpVault, which on success has already queued the vault animation and set
                // moveDir, so state 8 takes over. Releasing everything returns to cover.
                if (Game.keyDown(16350))
                {
                    if (this.animator.isFinished())
                    {
                        if (this.canJumpVault())
                        {
                            this.state = 8;
                            return;
                        }
                        this.queueAction(26, 1);
                    }
                    break stateUpdate;
                }
                if (!Game.keyPressed(32) && !Game.keyPressed(64) && !Game.keyDown(16350))
                {
                    queueAction(5, -1);
                    this.state = 4;
                }
                break stateUpdate;
            }
            case 16:
                // Tile move set by startTileMove: applyVelocity covers a tenth of the distance per
                // tick, and on the tenth tick the position is snapped to vars[6]/vars[7] to drop
                // rounding. Example: a 20 px step is 5120 in 8.8, so 512 per tick.
                this.queueAction(6, -1);
                this.vars[8]++;
                if (this.vars[8] >= 10)
                {
                    getCenterTile();
                    this.posX = this.vars[6];
                    this.posY = this.vars[7];
                    this.velX = this.velY = 0;
                    if (this.onCoverTile())
                    {
                        if (Game.keyDown(16350))
                        {
                            this.queueAction(6, -1);
                            this.state = 5;
                        }
                        else
                        {
                            queueAction(5, -1);
                            this.state = 4;
                        }
                    }
                    else
                    {
                        queueAction(0, -1);
                        this.state = 1;
                    }
                    this.vars[8] = 0;
                }
                break stateUpdate;
            case 17:
                // vars[13] counts reload ticks from slotData offset 2; below 0 the load is topped
                // up from reserve. Example with a full load of 12 and 3 loaded: a reserve of 5
                // gives 8 loaded and 0 reserve; a reserve of 20 gives 12 loaded and 11 left; a
                // reserve of -1 refills to 12 and stays -1.
                this.vars[13]--;
                if (this.vars[13] < 0)
                {
                    if (this.vars[10] <= slotData[this.slot*7] - this.vars[9] && this.vars[10] != -1)
                    {
                        this.vars[9] += this.vars[10];
                        this.vars[10] = 0;
                    }
                    else
                    {
                        if(this.vars[10]!=-1)this.vars[10] -= slotData[this.slot*7] - this.vars[9];
                        this.vars[9] = slotData[this.slot*7];
                    }
                    // finishAction returns to the state checkReload queued, and the reload overlay
                    // is dropped.
                    this.finishAction();
                    this.overlay=null;
                }
                break stateUpdate;
            case 18:
                // Free-camera state; updateReturn runs its autoMode steps only while returning.
                if(returning)updateReturn();
                break stateUpdate;
            case 19: //death
                // Dying: motion stays zero and Game.onDeath is called once the death animation
                // reports finished.
                this.velY = this.velX = this.accelY = this.accelX = 0;
                if (this.animator.isFinished())
                {
                    Game.onDeath();
                }
                break stateUpdate;
            case 20:
            {
                // Takedown (state 20, from engage): sound 16 on frame 3 of anim 18, then idle when
                // the animation ends or another path has reset the pose to 0.
                if (Game.player.animator.getAnimCode() == 18 && Game.player.animator.getFrame() == 3) Game.playSound(16);
                if (this.animator.isFinished() || this.currentAnim() == 0)
                {
                    this.state = 1;
                    queueAction(0, -1);
                }
            }
            break stateUpdate;

            case 23:
               // facing 1 uses anim 45 at once; values other than 2 and 4 use anim 44 at once; 2
               // and 4 wait for anim 42 to finish first. State 24 then runs.
               if(this.facing==1)
               {
                   this.state = 24;
                   queueAction(45, 1);
                   break stateUpdate;
               }
               if(this.facing!=2&&this.facing!=4)
               {
                    this.updateState();
                    this.state = 24;
                    queueAction(44, 1);
                    break stateUpdate;
               }
               if (this.currentAnim() == 42 && this.animator.isFinished())
               {
                   this.updateState();
                   this.state = 24;
                   queueAction(44, 1);
               }
               break stateUpdate;
            case 24:
                // Except for facing 1, the body is pushed 92*64 = 5888 per tick forward. When the
                // animation ends, a walkable centre tile slides out (anim 55, state 12) and
                // anything else starts the fall (state 29).
                if (this.facing != 1)
                {
                    this.velX = 92 * 64;
                    if ((this.flags & 1) != 0)
                    {
                        this.velX = -92 * 64;
                    }
                }
                if (this.animator.isFinished())
                {
                    getCenterTile();
                    if (Actor.isWalkable(this.surround[8]))
                    {
                        this.velY = this.velX = 0;
                        this.queueAction(55, 1);
                        this.state = 12;
                    }
                    else
                    {
                        this.state = 29;
                        this.queueAction(52, -1);
                    }
                }
                break stateUpdate;
            case 25:
                // Landing from state 29: shake 16 when the animation ends, then the cover pose on
                // a cover tile or the anim-55 slide otherwise. Mode 1 is set on every tick of this
                // state.
                if(this.animator.isFinished())
                {
                    Game.shakeCount=16;
                    getCenterTile();
                    if (this.onCoverTile())
                    {
                        this.queueAction(5, -1);
                        this.state = 4;
                    }
                    else
                    {
                        Game.playSound(22);
                        this.queueAction(55, 1);
                        this.state = 12;
                    }
                }
                Game.setMode(1);
                break stateUpdate;
            case 26:
                // States 26 to 28 chain: 26 waits for its animation, 27 gets anim 54 after anim 53
                // or else 47, and one tick later 27 starts anim 49 in state 28.
                if(this.animator.isFinished()){
                    this.state=27;
                    int new_anim = 47;
                    if (this.currentAnim() == 53){
                        new_anim = 54;
                    }
                    this.queueAction(new_anim, -1);
                }
                break stateUpdate;
            case 27:
                this.state=28;
                queueAction(49,1);
                break stateUpdate;
            case 28:
            {
                // damage is set to 20 on sprite frame 2, as a height for later shots.
                if (getFrameIndex()==2)
                {
                    damage = 20;
                }
                // At the end: shake 32, move 16 px ahead, then if that tile is not walkable snap
                // posY to the centre of the walkable row below, or failing that above. Example:
                // t2Y 5 with row 6 walkable gives 6*20+10 = 130 px, i.e. 33280.
                if (this.animator.isFinished())
                {
                    Game.shakeCount=32;
                    if (this.isFacingLeft())
                    {
                        this.posX -= 16 * 256;
                    }
                    else
                    {
                        this.posX += 16 * 256;
                    }
                    int t2X = (this.posX >> 8) / 20;
                    int t2Y = (this.posY >> 8) / 20;
                    if (!Actor.isWalkable(Game.tileAt(t2X, t2Y)))
                    {
                        if (Actor.isWalkable(Game.tileAt(t2X, t2Y + 1)))
                            this.posY = ((t2Y + 1) * 20 + 10) << 8;
                        else
                        {
                            if (Actor.isWalkable(Game.tileAt(t2X, t2Y - 1)))
                            {
                                this.posY = ((t2Y - 1) * 20 + 10) << 8;
                            }
                        }
                    }
                    this.state = 1;
                    queueAction(0, -1);
                }
                break stateUpdate;
            }
            // Falling: accelY of 512 keeps pulling down until walkable ground leads to the landing
            // state 25.
            case 29:
                this.accelY = 512;
                getCenterTile();
                if(Actor.isWalkable(this.surround[8])){ 
                    this.velY = this.velX = this.accelX = this.accelY = 0;
                    this.state = 25;
                    queueAction(46, 1);
                    Game.setMode(1);
                }
                break stateUpdate;
            case 30:
                // Drop-off: when the animation ends the body moves 20 px down and 20 px forward
                // and starts falling.
                if(this.animator.isFinished()==true)
                {
                    this.posY += 20*256;
                    if(this.isFacingLeft()==true)this.posX -= 20*256;
                    else this.posX += 20*256;
                    this.state = 29;
                    queueAction(52,-1);
                }
                break stateUpdate;
            // States 34 (still) and 35 (moving) are a separate mode entered from outside this
            // class: mask 16350 moves, releasing returns to 34 with anim 0, and attacks and
            // queueMove use 34 as the return state.
            case 34:
            {
                this.velX = 0;
                if(Game.keyDown(16350))
                {
                    this.state = 35;
                    this.queueAction(3,-1);
                }
                if(attackHeld())
                {
                    this.velY = this.velX = 0;
                    this.engage(34);
                }
                else if(Game.keyPressed(1))
                {
                    queueMove(34);
                }
            }
            break stateUpdate;
            case 35:
            {
                // The else-if chain means only the first held mask of 4112, 8256, 1028 and 2304
                // moves the body this tick, 2816 sideways or 768 vertically.
                if(Game.keyDown(16350))
                {
                    this.velY = 0;
                    this.velX = 0;
                    if(Game.keyDown(4112))
                    {
                        this.velX = -2816;
                        setFlipped(true);
                    }
                    else if(Game.keyDown(8256))
                    {
                        this.velX = 2816;
                        setFlipped(false);
                    }
                    else if(Game.keyDown(1028))
                    {
                        this.velY = -768;
                    }
                    else if(Game.keyDown(2304))
                    {
                        this.velY = 768;
                    }
                    this.queueAction(3,-1);
                }
                else
                {
                    this.velY = this.velX = 0;
                    this.state = 34;
                    this.queueAction(0,-1);
                }
                if(attackHeld())
                {
                    this.velY = this.velX = 0;
                    this.engage(34);
                }
                else if(Game.keyPressed(1))
                {
                    queueMove(34);
                }
            }
            break stateUpdate;
            case 38:
            {
                // Free-camera pan in state 38: input is read only with no input lock, no instant
                // dialog, mode other than 8 and no egg in flight; otherwise the pan speed halves
                // each tick.
                if(Game.keyDown(16350)&&!Game.inputLocked&&(Game.dialog==null||Game.dialog!=null&&!Game.dialog.isInstant())&&Game.getMode()!=8&&this.egg==null)
                {
                    readMoveInput();
                }
                else
                {
                    this.camVelX/=2;
                    this.camVelY/=2;
                }
                Game.scrollX+=this.camVelX;
                Game.scrollY+=this.camVelY;
                // A strike-key press under the same conditions, with no lock-on running, goes
                // through queueMove(38) and beginAim into state 18; while a script runs it also
                // needs Controls.cancelHeld.
                if(!Game.inputLocked&&(Game.dialog==null||Game.dialog!=null&&!Game.dialog.isInstant())&&Game.getMode()!=8&&Game.keyPressed(16416)&&this.aimState==-1&&(!ScriptPlayer.running||Controls.cancelHeld))
                {
                    queueMove(38);
                }
                // A running lock-on advances one aimState step per tick.
                if(this.aimState!=-1)
                {
                    updateTargeting();
                }
            }
            break stateUpdate;
            case 39:
            case 40:
            {
                // Throw: at the end the tile chooses cover or idle. On each frame whose frameHit
                // is non-zero, sound 19 plays and a kind-8 unit spawns at the target, or 200 px
                // ahead when there is none.
                if(animator.isFinished())
                {
                    if(onCoverTile() == true)
                    {
                        setState(4);
                    } else
                    {
                        setState(1);
                    }
                    break stateUpdate;
                }
                this.updateBounds(2);
                if(this.frameHit[1] == 0 && this.frameHit[3] == 0 && this.frameHit[0] == 0 && this.frameHit[2] == 0)
                {
                    break stateUpdate;
                }
                Game.playSound(19);
                if (this.target != null)
                {
                    this.spawnUnit(8, this.target.posX, this.target.posY);
                    break stateUpdate;
                }
                // With no target, the throw lands 200 px ahead in the facing direction.
                int targetX = 200;
                if (this.isFacingLeft())
                {
                    targetX = -200;
                }
                this.spawnUnit(8, this.posX + targetX * 256, this.posY);
            }
            break stateUpdate;
            case 50:
                // Slide while the animation runs, then idle with a 32-tick window in which
                // takeDamage ignores hits.
                if (this.animator.isFinished())
                {
                    this.velY = this.velX = 0;
                    this.setState(1);
                    addRecover(32);
                }
                moveByVelocity();
                break stateUpdate;
            case 71:
                // Pickup state 71: motion stays zero until anim 67 ends or is replaced.
                cutscene=true;
                velY=0;
                velX=0;
                if(animator.isFinished()||currentAnim()!=67){
                    cutscene=false; // attacks are blocked only while the pickup plays
                    setState(1);
                }
                break stateUpdate;
            case 72:
            {
                // cursor vars[18]/[19] hold the reticle in 8.8. It drifts by scrollSpeed px each
                // tick and moves 13 px per held direction, clamped to cameraBounds.
                cursor.vars[18] += (Game.scrollSpeed << 8);
                // Moves are built in t1X/t1Y and clamped to cameraBounds before storing; the
                // cursor actor itself follows the player's position.
                if (Game.keyDown(16350))
                {
                    int t1X = cursor.vars[18];
                    int t1Y = cursor.vars[19];
                    if (Game.keyDown(8776))
                    {
                        t1X += 13 * 256;
                    }
                    if (Game.keyDown(4242))
                    {
                        t1X += -13 * 256;
                    }
                    if (Game.keyDown(1038))
                    {
                        t1Y += -13 * 0x100;
                    }
                    if (Game.keyDown(2944))
                    {
                        t1Y += 0xD * 0x100;
                    }
                    int t2X = Game.clamp(t1X, Game.cameraBounds[0], Game.cameraBounds[2]);
                    int t2Y = Game.clamp(t1Y, Game.cameraBounds[1], Game.cameraBounds[3]);
                    cursor.vars[18] = t2X;
                    cursor.vars[19] = t2Y;
                    cursor.posX = this.posX;
                    cursor.posY = this.posY;
                }
                // Cursor anims 5 and up shoot: when the cursor's frameHit point is non-zero, a
                // bullet goes from it toward the reticle, and lastAngle keeps that angle.
                if (cursor.animator.getAnimCode() >= 5)
                {
                    cursor.updateBounds(2);
                    if (cursor.frameHit != null && (cursor.frameHit[0] != 0 && cursor.frameHit[1] != 0))
                    {
                        lastAngle = Game.angleTo(cursor.vars[18] - cursor.frameHit[0], cursor.vars[19] - cursor.frameHit[1]);
                        Game.fireBullet(0, lastAngle, cursor.frameHit[0], cursor.frameHit[1], this.damage, cursor.posX, cursor.posY, 0);
                    }
                }
                // Cursor pose: 10 when the reticle is inside the cursor's hitBox with its bottom
                // 20 px trimmed, or within 5 px of the left camera edge. Otherwise, more than 160
                // << 8 past the left edge gives 5 or 6 by whether vars[19] exceeds the box's
                // mid-height; nearer the edge gives 7 or 8. The animation restarts only when the
                // pose changes.
                int new_anim = 10;
                cursor.updateBounds(1);
                if (cursor.hitBox != null
                        && !Game.inRect(cursor.vars[18], cursor.vars[19], cursor.hitBox[0], cursor.hitBox[1], cursor.hitBox[2], cursor.hitBox[3] - 20 * 256)
                        && cursor.vars[18] > Game.cameraBounds[0] + 5 * 256)
                {
                    if (cursor.vars[18] > Game.cameraBounds[0] + 160 * 16 * 16)
                    {
                        if (cursor.vars[19] > (cursor.hitBox[1] + cursor.hitBox[3]) >> 1)
                        {
                            new_anim = 5;
                        }
                        else
                        {
                            new_anim = 6;
                        }
                    }
                    else if (cursor.vars[19] > (cursor.hitBox[1] + cursor.hitBox[3]) >> 1)
                    {
                        new_anim = 7;
                    }
                    else
                    {
                        new_anim = 8;
                    }
                }
                if (cursor.animator.getAnimCode() != new_anim)
                {
                    cursor.setAnimation(new_anim, -1);
                }
                break stateUpdate;
            }
            default:
                break stateUpdate;
        }
        // Shared walk handling, reached only by states 1 and 2 through a plain break.
        if (this.currentAnim() != 62 && this.currentAnim() != 60)
        {
            altitude = 12800;
            if(Game.keyDown(16350))
            {
                getCenterTile();
                if(Actor.isWalkable(this.surround[8]))
                {
                    velX = 0;
                    velY = 0;
                    // Vertical moves use 768 per tick and horizontal ones 2816 through steer;
                    // later masks override earlier ones on the same axis, and steer returns 2 when
                    // it starts a dash or 3 otherwise.
                    int new_anim = 3;
                    if(Game.keyDown(1028))
                    {
                        velY = -768;
                        if(moving)new_anim = 3;
                    }
                    if(Game.keyDown(2304))
                    {
                        velY = 768;
                        if(moving)new_anim = 3;
                    }
                    if(Game.keyDown(4112))
                    {
                        new_anim = steer(true, true, 2816);
                    }
                    if(Game.keyDown(8256))
                    {
                        new_anim = steer(false, true, 2816);
                    }
                    // Masks 2, 128, 8 and 512 set a vertical speed and steer sideways without
                    // allowing a dash; their anim result is dropped.
                    if(Game.keyDown(2))
                    {
                        velY = -768;
                        steer(true, false, 2816);
                    }
                    if(Game.keyDown(128))
                    {
                        velY = 768;
                        steer(true, false, 2816);
                    }
                    if(Game.keyDown(8))
                    {
                        velY = -768;
                        steer(false, false, 2816);
                    }
                    if(Game.keyDown(512))
                    {
                        velY = 768;
                        steer(false, false, 2816);
                    }
                    // With no slot, plain walking uses anim 69 instead of 3.
                    if(Game.player.slot == -1 && new_anim == 3)
                    {
                        new_anim = 69;
                    }
                    queueAction(new_anim, -1);
                    moveByVelocity();
                }
            } else {
                // Released: motion stops and the player idles unless anim 64, 65 or 66 from
                // distanceAnims is still showing.
                velX = velY = 0;
                if (
                        currentAnim() != 60
                        && currentAnim() != 62
                        && currentAnim() != 65
                        && currentAnim() != 64
                        && currentAnim() != 66
                )
                {
                    queueAction(0, -1);
                    state = 1;
                }
            }
            // Attacks and queueMove here use 1 as the return state.
            if(attackHeld())
            {
                velX = velY = 0;
                engage(1);
            }
            else if(Game.keyPressed(1))
            {
                queueMove(1);
            }
        }
        }
        // Applied for every state that does not return early; the returns above skip it for that
        // tick.
        this.applyVelocity();
    }
    /**
     * Runs once per tick in state 18 while returning, dispatching on autoMode. Modes 0 and 4 pan
     * with readMoveInput and drift when idle, 2 is a short bob after a strike, 3 glides the view
     * onto the target, and 1 leaves through endAim.
     */
    private void updateReturn(){
        switch(autoMode){
            case 0:
            {
                // A mask-1 press or mode 8 plays sound 10 and sets autoMode 1, which ends the aim
                // on the next tick.
                if (Game.keyPressed(1) || Game.getMode() == 8)
                {
                    Game.playSound(10);
                    this.autoMode = 1;
                    return;
                }
                if (Game.keyDown(16350))
                {
                    this.stepCount = 0;
                    this.camStepX = 0;
                    this.camStepY = 0;
                    readMoveInput();
                }
                else
                {
                    // Idle drift: on the first idle tick the step signs flip and the sideways step
                    // is scaled by Game.random(1, 3); on every fourth frame both steps are added
                    // to the scroll, and stepCount restarts there once past 5, so the signs flip
                    // again.
                    if (this.stepCount == 0)
                    {
                        this.camStepY = this.camStepY <= 0 ? 1 : -1;
                        this.camStepX = this.camStepX <= 0 ? 1 : -1;
                        this.camStepX *= Game.random(1, 3);
                    }
                    this.stepCount++;
                    this.camVelX /= 2;
                    this.camVelY /= 2;
                }
                Game.scrollX += this.camVelX;
                Game.scrollY += this.camVelY;
                if (Game.frameCount % 4 == 0)
                {
                    Game.scrollY += this.camStepY;
                    Game.scrollX += this.camStepX;
                    if (this.stepCount > 5)
                    {
                        this.stepCount = 0;
                    }
                }
                // Strike: the view centre becomes the strike point and each kind-1 actor not
                // removed is tested against it.
                if (Game.keyDown(16416))
                {
                    this.autoMode = 2;
                    Game.playSound(18);
                    this.anchorX = Game.scrollX + 200;
                    this.anchorY = Game.scrollY + 120;
                    int s_x=this.anchorX;
                    int s_y=this.anchorY;
                    for(int i=0;i<Game.actorCount;i++){
                        Actor act=Game.actors[i];
                        if (act.kind==1&&Actor.isRemoved(act)==false){
                            int zone;
                            int t_x = (s_x << 8);
                            int t_y = (s_y << 8);
                            act.updateBounds(0);
                            act.updateBounds(1);
                            // sightBox is changed in place, so its new bottom stays on the actor;
                            // the miss test below widens a copy of bounds.
                            int[] r_box = act.sightBox;
                            r_box[3]=act.hitBox[3];
                            // Thirds come from the adjusted box, which ends at hitBox's bottom.
                            // Example: top 1000 and bottom 2000 give h3 1300 and h6 1600, so a
                            // strike point at 1450 is zone 1.
                            int h=r_box[3]-r_box[1];
                            int h3=r_box[1]+h*3/10;
                            int h6=r_box[1]+h*6/10;
                            int h10=r_box[1]+h;
                            // zone 0..2 = top, middle, bottom third of the sight box; 4 = outside
                            if (Game.contains(t_x, t_y, r_box))
                            {
                                if (t_y < h3){
                                    zone = 0;
                                }
                                else if (t_y >= h3 && t_y <= h6){
                                    zone = 1;
                                }
                                else if (t_y > h6 && t_y <= h10){
                                    zone = 2;
                                }
                                else zone = 4;
                            }
                            else zone = 4;
                            if (zone != 4){
                                act.handleDefeat(zone);
                            }
                            else {
                                // A miss within 40 px of the actor's bounds sets Actor.aiPhase to
                                // 2.
                                int[] e_box = new int[4];
                                int expand = 40<<8;
                                e_box[0] = act.bounds[0] - expand;
                                e_box[1] = act.bounds[1] - expand;
                                e_box[2] = act.bounds[2] + expand;
                                e_box[3] = act.bounds[3] + expand;
                                if (Game.contains((anchorX<<8), (anchorY<<8), e_box))Actor.aiPhase=2;
                            }
                        }
                        else if(act.kind== 19 && act.vars[0] == 9 && act.vars[1] == 0 && Game.contains(anchorX<<8,anchorY<<8,act.bounds)){
                            // A kind-19 actor with vars[0] 9 and vars[1] 0 under the strike point
                            // is removed and replaced by a kind-3 actor carrying the player's two
                            // low flag bits.
                            act.markDone();
                            Actor spawned = Game.spawnActor(act.posX, act.posY, 3, 0);
                            if(spawned!=null){
                                spawned.flags = Game.player.flags&0x3;
                            }
                        }
                    }
                    // Starts the autoMode 2 bob: scrollY falls by 5 on ticks 1 to 3 and rises by 3
                    // on ticks 4 to 6, and on tick 7 the mode returns to 0, a net change of -6.
                    camStepY=-5;
                    stepCount = 0;   
                }
                return;
            }
            case 1:
                endAim();
                break;
            case 2:
            {
                if (Game.keyPressed(1))
                {
                    autoMode = 1;
                    return;
                }
                stepCount++;
                if (stepCount > 3)
                {
                    camStepY = 3;
                }
                if (stepCount > 6)
                {
                    autoMode = 0;
                    return;
                }
                Game.scrollY += camStepY;
                return;
            }
            case 3:
            {
                // Glides 5 px per tick per axis toward the target, aimed 20 or 40 px above its
                // origin. It stops when within 6 fixed units, when both axes are within 5 px, or
                // when the view's clamp stops it.
                int c_x = (Game.scrollX + 200) << 8;
                int c_y = ((Game.scrollY + 120) << 8);
                int speed = 5;
                int step_x = 5;
                int step_y = 5;
                if (target != null)
                {
                    int t_x = target.posX;
                    int t_y = target.posY;
                    if (target.vars[0] == 9 && target.vars[1] == 0)
                    {
                        t_y = t_y - (20 * 256);
                    }
                    else
                    {
                        t_y = t_y - (40 * 256);
                    }
                    int length = Game.distance(c_x, c_y, t_x, t_y);
                    // Example: view centre 100 px right of and 3 px below the aim point gives px_x
                    // 100 and py_y 3, so the call is scrollBy(-5, 0).
                    int px_x = (c_x - t_x) >> 8;
                    int py_y = (c_y - t_y) >> 8;
                    if (Game.abs(px_x) <= speed)
                    {
                        step_x = 0;
                    }
                    else if (px_x > 0){
                        step_x =- speed;
                    }
                    if (Game.abs(py_y) <= speed)
                    {
                        step_y = 0;
                    }
                    else if (py_y > 0){
                        step_y=-speed;
                    }
                    if (length > 6 && (step_x != 0 || step_y != 0) && Game.scrollBy(step_x, step_y)){
                        return ;
                    }
                    // On arrival: with no lock-on running the mode returns to free panning;
                    // otherwise aimTimer restarts, aimTarget takes the current target, and mode 4
                    // takes over.
                    if (this.aimState == -1)
                    {
                        this.autoMode = 0;
                        return;
                    }
                    aimTimer = 0;
                    if (this.target != null)
                    {
                        aimTarget = this.target;
                    }
                    else
                    {
                        aimTarget = null;
                    }
                    this.autoMode = 4;
                    return;
                }
                // The same arrival handling when there is no target.
                if (this.aimState == -1)
                {
                    this.autoMode = 0;
                    return;
                }
                aimTimer = 0;
                if (this.target != null)
                {
                    aimTarget = this.target;
                }
                else
                {
                    aimTarget = null;
                }
                this.autoMode = 4;
                return ;
            }
            case 4:
            {
                // A mask-1 press or mode 8 ends the aim through endAim while returning, or
                // restarts it through beginAim otherwise.
                if (Game.keyPressed(1) || Game.getMode() == 8)
                {
                    if (this.returning == true)
                    {
                        this.endAim();
                    }
                    else
                    {
                        this.beginAim();
                    }
                }
                if (Game.keyDown(16350))
                {
                    this.stepCount = 0;
                    this.camStepX = 0;
                    this.camStepY = 0;
                    readMoveInput();
                }
                else
                {
                    if (this.stepCount == 0)
                    {
                        this.camStepY = this.camStepY <= 0 ? 1 : -1;
                        this.camStepX = this.camStepX <= 0 ? 1 : -1;
                        this.camStepX *= Game.random(1, 3);
                    }
                    this.stepCount++;
                    this.camVelX /= 2;
                    this.camVelY /= 2;
                }
                Game.scrollX += this.camVelX;
                Game.scrollY += this.camVelY;
                // Unlike mode 0, this mode advances the lock-on sequence on every tick.
                updateTargeting();
                return;
            }
            default:
                break;
        }
    }
    /**
     * Records the state an action returns to; 18 itself is not recorded, and at 38 the free camera
     * starts at once.
     */
    private void queueMove(int at){
        if(canAct==false)return ;
        velX = velY = 0;
        if(at!=18)queuedAction = at;
        if(at==38){
            beginAim();
        }
    }

    /**
     * Sets the pan speed from held masks: 6 px per tick, 5 while returning. Later masks win, so
     * holding masks 4242 and 8776 together leaves camVelX positive.
     */
    private void readMoveInput()
    {
        int speed = 6;
        if ((Game.player != null) && (Game.player.returning ==true))
        {
            speed = 5;
        }
        if (Game.keyDown(4242))
        {
            this.camVelX = -speed;
        }
        if (Game.keyDown(8776))
        {
            this.camVelX = speed;
        }
        if (Game.keyDown(1038))
        {
            this.camVelY = -speed;
        }
        if (Game.keyDown(2944))
        {
            this.camVelY = speed;
        }
    }
    private void updateTargeting()
    {
        switch(this.aimState)
        {
        // Acquire: range is 30 in state 38 and 15 otherwise, compared with Game.distance from the
        // view centre in 8.8. A held aimTarget that drifts beyond range is dropped; with none
        // held, the current target is taken once strictly inside range.
        case 0:
        {
            int range=30;
            if(this.state!=38)
            {
                range=15;
            }
            if(aimTarget!=null)
            {
                anchorX = (Game.scrollX + 200);
                anchorY = (Game.scrollY + 120);
                int dist = Game.distance(anchorX << 8, anchorY << 8, aimTarget.posX, aimTarget.posY);
                if (dist > range)
                {
                    aimTarget = null;
                    aimTimer = 0;
                }
            }
            else if (this.target != null)
            {
                anchorX = (Game.scrollX + 200);
                anchorY = (Game.scrollY + 120);
                int dist = Game.distance(anchorX << 8, anchorY << 8, this.target.posX, this.target.posY);
                if (dist < range)
                {
                    aimTarget = this.target;
                    aimTimer = 0;
                }
            }
            // The target must stay held for 6 ticks before the strike key (mask 16416) is
            // accepted; a kind-11 target is then put into its state 4 with vars[2] 1 and vars[5]
            // 30.
            if (aimTarget != null && ++aimTimer >= 6)
            {
                aimTimer = 6;
                if (Game.keyPressed(16416))
                {
                    this.aimState = 1;
                    if(aimTarget.kind==11)
                    {
                        aimTarget.vars[2]=1;
                        aimTarget.vars[5] = 30;
                        aimTarget.state = 4;
                        return;
                    }
                }
            }
            break;
        }
        case 1:
            // Spawns the falling kind-3 actor (subtype 21) 20 px left of and above a point 195 px
            // below AnimPlayer origin 0; the shift binds after the addition, so it is (originY(0)
            // + 195) << 8. vars[3] starts at 200.
            aimTimer = 0;
            egg = Game.spawnActor( (AnimPlayer.originX(0)<<8) - 20 * 0x100, (AnimPlayer.originY(0)+195<<8) - 20 * 0x100, 3, 21);
            this.aimState = 2;
            egg.vars[3] = 200;
            return;
        case 2:
            // vars[3] drops by 10 per tick to a floor of 80, reached after 12 ticks. When the
            // egg's animation ends it is removed, an explosion goes off at aimTarget, and the
            // result is checked next tick.
            if(egg.vars[3]>80){
                egg.vars[3] -= 10;
            }
            if(egg.animator.isFinished()==true){
                egg.markDone();
                egg=null;
                Game.explode(aimTarget.posX, aimTarget.posY, -1, false, false, false, 0);
                this.aimState = 3;
                return;
            }
            break;
        case 3:
        {
            if(egg!=null)
            {
                egg.markDone();
                egg=null;
            }
            int var=0;
            // A target whose health is 0 or less is set to 0, and the aim ends; otherwise
            // acquisition starts again.
            if(aimTarget.kind==11||aimTarget.kind==5)
            {
                // Health is vars[1] for kind 11 and vars[2] for kind 5; other kinds always restart
                // acquisition.
                int h=1;
                if(aimTarget.kind==5)h=2;
                int hp=aimTarget.vars[h];
                if(hp<=0) // Actor.applyDamage floors kind 5 and 11 health at 0
                {
                    aimTarget.vars[h] = 0;
                    var=1;
                }
            }
            // The lock-on ends with nothing queued; the player leaves through endAim from state
            // 38, or goes to idle otherwise.
            if(var!=0)
            {
                this.aimState = -1;
                aimTarget = null;
                this.queuedAction = -1;
                if(state==38)
                {
                    endAim();
                    return;
                }
                this.setState(1);
                return;
            }
            this.aimState = 0;
            break;
        }
        default:
            break;
        }
    }

    /**
     * Leaves free camera: mode 7 unless mode 8 is set, back to the queued state through
     * finishAction, autoMode -1, and Game.holdAim raised.
     */
    final void endAim(){
        if(Game.getMode()!=8)Game.setMode(7);
        finishAction();
        autoMode=-1;
        returning=false;
        Game.holdAim=true;
    }
    /**
     * Throws need canAct; setState(39) spends the charge.
     */
    private void startCharge(){
        if(canAct==false)return ;
        setState(39);
    }
    /**
     * Starts a shot or a takedown and enters state 3. A shot costs slotData offset 3 from vars[9]
     * and passes that value as the firing animation's count; an empty load falls back to the
     * queued state without firing.
     */
    private void engage(int at)
    {
        if(cutscene==true)return;
        if(canAct==false)return ;
        state=3;
        altitude=12800;

        // at is the state to return to; a refire from state 3 keeps the one already queued.
        if(at!=3)queuedAction=at;
        int i=0;
        if(slot!=-1)i=slotData[7*this.slot+3];
        // Without a target the shot goes straight ahead: anim 12 from cover (4) or 9 elsewhere,
        // angle Game.heading(0), or heading(180) when flipped.
        if(target==null)
        {
            if(this.vars[9]<=0)
            {
                state=queuedAction;
                return;
            }
            if(queuedAction==4){
                queueAction(12,i);
            }
            else
            {
                queueAction(9,i);
            }
            targetDist=Game.heading(0);
            if((this.flags&1)!=0){
                targetDist=Game.heading(180);
            }
        }
        else
        {
            int j=Game.distanceBetween(target,this);
            // Takedown instead of a shot: a kind-1 target not in state 31, within 40 by
            // Game.distanceBetween, while returning to state 1, 2 or 4. The player turns to face
            // it, plays anim 18 in state 20, puts the target in state 21 and counts Game.stats[3].
            if(target.kind==1 && target.state!=31&&j<=40&&(queuedAction==1||queuedAction==2||queuedAction==4))
            {
                this.velX=this.velY=0;
                boolean facing=isFacing(this.target);
                if(facing==false){
                    if(this.isFacingLeft())setFlipped(false);
                    else setFlipped(true);
                }
                queueAction(18,1);
                state=20;
                this.target.state=21;
                Game.stats[3]++;
                return;
            }
            if(vars[9]<=0){
                state=queuedAction;
                return ;
            }
            int k=15;
            // targetDist is bucketed by 30 degrees, rounded: (n + 15) / 30. Example: 100 degrees
            // give 3, so anim 17 from cover or 39 elsewhere.
            int n=Game.toDegrees(targetDist);
            n=(n+k)/(2*k);
            if(queuedAction==4){
                queueAction(rangedAnims[n],i);
            }
            else
            {
                queueAction(meleeAnims[n],i);
            }
            // Aimed shots set Actor.aiPhase to 2, and hitLanded records whether the target faces
            // the player.
            Actor.aiPhase=2;
            hitLanded=true;
            if(target.isFacing(this)==false){
                hitLanded=false;
            }
        }
        // lastAngle is what state 3 fires along.
        lastAngle=targetDist;
        vars[9]-=slotData[7*slot+3];
    }
    /**
     * Vault check for direction v (1 up, 2 left, 3 down, 4 right): the adjacent tile must be code
     * 3 and the tile 3 rows or 4 columns away walkable. Vertical vaults use anim 25, horizontal
     * ones 24 and turn to face the way. Example: at tile (10, 5) going right needs (11, 5) code 3
     * and (14, 5) walkable.
     */
    private boolean tryVault(int v){
        int t_x=(this.posX>>8)/20;
        int t_y=(this.posY>>8)/20;
        int x=0,y=0,x2=0,y2=0;
        int new_anim=24;
        switch(v)
        {
            case 1://up
                x=0;
                y=-1;
                x2=0;
                y2=-3;
                new_anim=25;
                break;
            case 2://left
                x=-1;
                y=0;
                x2=-4;
                y2=0;
                break;
            case 3://down
                x=0;
                y=1;
                x2=0;
                y2=3;
                new_anim=25;
                break;
            case 4://right
                x=1;
                y=0;
                x2=4;
                y2=0;
                break;
            default:
                break;
        }
        if(Game.tileAt(t_x+x,t_y+y)==3 && Actor.isWalkable(Game.tileAt(t_x+x2,t_y+y2)))
        {
            if(v==4){
                setFlipped(false);
            }
            else if(v==2){
                setFlipped(true);
            }
            queueAction(new_anim,1);
            this.moveDir=v;
            return true;
        }
        return false;
    }
    /**
     * Refreshes neighbour tiles, then tries one direction only: the first held of masks 8776,
     * 1028, 4242 and 2304, paired with surround[11], [9], [10] and [12]. A code other than 3
     * there, or no key held, returns false.
     */
    private boolean canJumpVault(){
        updateCollisionState();
        if(Game.keyDown(8776)){
            if(surround[11]==3)return tryVault(4);
        }
        else if(Game.keyDown(1028)){
            if(surround[9]==3)return tryVault(1);
        }
        else if(Game.keyDown(4242)){
            if(surround[10]==3)return tryVault(2);
        }
        else if(Game.keyDown(2304)){
            if(surround[12]==3)return tryVault(3);
        }
        return false;
    }
    /**
     * True for tile codes 0, 2 and 3, the same codes canMoveDir refuses to move into.
     */
    private static boolean isFreeTile(int i){
        if(i==3||i==2||i==0)return true;return false;
    }
    /**
     * Sets horizontal velocity and facing for a walk step and returns the anim to show: 2 when it
     * starts a dash, 3 otherwise. A dash needs try_jump, a target, a negative tapCount and a press
     * that turns the player around; it moves 1024 per tick in state 10.
     */
    private int steer(boolean flip, boolean try_jump, int speed){
        int i=(flags&1)!=0?1:0;

        int j=0;
        // j is 1 when flip differs from the current flip bit, that is, when the press turns the
        // player.
        if((flip==true&&i==0)||(flip==false&&i!=0))j=1;
        if(target!=null&&tapCount<0 && j!=0 &&try_jump==true){
            if (flip == true)
            {
                velX = -1024;
            }
            else
            {
                velX = 1024;
            }
            state = 10;
            tapCount=0;
            return 2;
        }
        if(tapCount>=0)tapCount = 0;
        if(flip==true)velX=-speed;
        else velX=speed;
        setFlipped(flip);
        // The probe column is the tile under the front edge, 10 px ahead of the centre, and t_z is
        // the tile one column beyond it.
        int t_x=(((this.posX>>8)+10)/20);
        int t_y=((this.posY>>8)/20);
        if(flip==true)t_x=((((this.posX>>8)-10)/20));
        int t_z;
        if(flip==true)t_z=Game.tileAt(t_x-1,t_y);
        else t_z=Game.tileAt(t_x+1,t_y);
        int v_x=t_x,v_y=t_y,v_z=t_z;

        // blocked ahead: slide toward the nearer free row above or below
        if(wallBias==0&&isFreeTile(v_z)){
            // dg and dj are the row distances, 1 or 2, to the first code-0/2/3 tile above and
            // below, or 3 when none lies within two rows. Example: such a tile directly above (dg
            // 1) and none below (dj 3) gives wallBias 2, a downward nudge; a tie also picks 2.
            int dg=3;
            for(int h=1;h<=2;h++){
                int tv=Game.tileAt(v_x,v_y-h);
                if(isFreeTile(tv)){
                    dg=h;
                    break;
                }
            }
            int dj=3;
            if(wallBias==0){
                for(int h=1;h<=2;h++){
                    int tv=Game.tileAt(v_x,v_y+h);
                    if(isFreeTile(tv)){
                        dj=h;
                        break;
                    }
                }
            }
            if(dg<=dj){
                wallBias = 2;
                return 3;
            }
            if(dg>dj){
                wallBias = 1;
            }
            return 3;
        }
        // A passable tile ahead clears the bias; a blocked one keeps a bias set on an earlier
        // tick.
        if(!isFreeTile(v_z)){
            wallBias = 0;
        }
        return 3;
    }
    /**
     * Starts a one-tile diagonal move: the destination is the centre of tile (tile_x + t_x, tile_y
     * + t_y) in 8.8, velocity a tenth of the way, and state 16 counts the ten ticks. The shift
     * binds after the addition. Example: tile 4 with offset 1 gives (5*20+10) << 8 = 28160.
     */
    private void startTileMove(int t_x,int t_y,int last_x,int last_y,int tile_x,int tile_y)
    {
        vars[6] = (tile_x + t_x) * 20 + 10 << 8;
        vars[7] = (tile_y + t_y) * 20 + 10 << 8;
        this.velX = (this.vars[6] - last_x) / 10;
        this.velY = (this.vars[7] - last_y) / 10;
        this.posX = last_x;
        this.posY = last_y;
        this.vars[8] = 0;
        this.state = 16;
    }
    /**
     * Moves once, then checks collisions, then rewinds posX/posY to last and commits only the
     * permitted velocities. The actual motion happens through velX/velY on later ticks.
     */
    private void moveWithCollision(int last_x,int last_y,int move_x,int move_y,int move_x2,int move_y2,boolean horizontal){
        // dir is the centre tile code from getCenterTile, taken before the trial move.
        int dir=getCenterTile();
        // Trial move: offset, then refreshed draw position and tile and box state, so the checks
        // below see where the body would be.
        addOffset(move_x2, move_y2, move_x, move_y);
        updateDrawPos();
        animator.setPosition(this.screenX,this.screenY);
        updateCollisionState();
        
        boolean try_key=false;
        boolean wall_hack=false;
        // Walking onto a cover tile snaps to the tile centre, cancels all motion and enters cover
        // with anim 4; try_key lets the zeroed vertical values be written too.
        if(state==2)
        {
            if(onCoverTile())
            {
                int t_x=(this.posX>>8)/20,t_y=(this.posY>>8)/20;
                last_x=t_x*20+10<<8;
                last_y=t_y*20+10<<8;
                move_x=0;
                move_x2=0;
                move_y=0;
                move_y2=0;
                this.queueAction(4, 1);
                this.state=4;
                moveDir=0;
                try_key=true;
    		}
        }
        else if(this.state==5)
        {
            // Sliding in cover: the next tile is one step from the previous position in the sign
            // of the move; code 1, or 8 and above, there is the end of the cover run.
            int t_x=(last_x>>8)/20;
            int t_y=(last_y>>8)/20;
            int w=0,h=0;
            if(move_x>0)w=1;
            else if(move_x<0)w=-1;
            if(move_y>0)h=1;
            else if(move_y<0)h=-1;
            if (Game.tileAt(t_x + w, t_y + h) == 1 || Game.tileAt(t_x + w, t_y + h) >=8 || Game.tileAt(t_x+w, t_y+h)>=10)
            {
                last_x = (t_x * 20 + 10) << 8;
                last_y = (t_y * 20 + 10) << 8;
                // At the end of a run: moving the way the centre code points (4 up, 5 down, 6
                // left, 7 right) steps out with anim 7; moving across it enters state 6 with anim
                // 26, no follow-up (vars[3] -1) and moveDir set to the press.
                switch (dir) {
                    case 4:
                    case 5:
                        if (move_y < 0 && dir == 4)
                        {
                            move_x = move_y = move_x2 = move_y2 = 0;
                            this.queueAction(7, 1);
                            moveDir = 1;
                            this.state = 1;
                            break;
                        }
                        if (move_y > 0 && dir == 5)
                        {
                            move_x = move_y = move_x2 = move_y2 = 0;
                            this.queueAction(7, 1);
                            moveDir = 3;
                            this.state = 1;
                            break;
                        }
                        if (move_x != 0)
                        {
                            if(move_x<0)moveDir = 2;
                            else if(move_x>0)moveDir=4;
                            move_x = move_y = move_x2 = move_y2 = 0;
                            this.queueAction(26, 1);
                            this.state = 6;
                            this.vars[3] = -1;
                        }
                        break;
                    case 6:
                    case 7:
                        if (move_x < 0 && dir == 6)
                        {
                            move_x = move_y = move_x2 = move_y2 = 0;
                            this.queueAction(7, 1);
                            moveDir = 2;
                            this.state = 1;
                            break;
                        }
                        if (move_x > 0 && dir == 7)
                        {
                            move_x = move_y = move_x2 = move_y2 = 0;
                            this.queueAction(7, 1);
                            moveDir = 4;
                            this.state = 1;
                            break;
                        }
                        if (move_y != 0)
                        {
                            if(move_y<0)moveDir = 1;
                            else if(move_y>0)moveDir = 3;
                            move_x = move_y = move_x2 = move_y2 = 0;
                            this.queueAction(26, 1);
                            this.state = 6;
                            this.vars[3] = -1;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Corners: at a code-6 or code-7 centre, a code-10 or code-9 tile in the tested place
            // turns a vertical move into a diagonal tile move and returns before any velocity is
            // committed.
            if (Game.tileAt(t_x + w, t_y + h) == 3 || Game.tileAt(t_x + w, t_y + h) == 2 || Game.tileAt(t_x + w, t_y + h)>=8 || Game.tileAt(t_x+w, t_y+h)>=10)
            {
                if (dir == 6)
                {
                    if (h == -1 && Game.tileAt(t_x - 1, t_y) == 10)
                    {
                        startTileMove(-1, -1, last_x, last_y, t_x, t_y);
                        return;
                    }
                    if (h == 1 && Game.tileAt(t_x, t_y + 1) ==10)
                    {
                        startTileMove(1, 1, last_x, last_y, t_x, t_y);
                        return;
                    }
                } else if(dir == 7){
                    if (h == -1 && Game.tileAt(t_x, t_y - 1) == 9)
                    {
                        startTileMove(-1, -1,last_x,last_y,t_x, t_y);
                        return;
                    }
                    if (h == 1 && Game.tileAt(t_x + 1, t_y) == 9){
                        startTileMove(1, 1,last_x,last_y,t_x, t_y);
                        return;
                    }
                }
            }            
        }
        // velX/velY are set to the values after the move.
        if((this.velX > 0 && !this.canMoveDir(2))||(this.velX < 0 && !this.canMoveDir(0)))
        {
            // canMoveDir 0 and 2 are left and right, 1 and 3 up and down; a blocked axis is
            // committed as zero speed and acceleration.
            move_x = 0;
            move_x2 = 0;
        }
        if ((this.velY > 0 && !this.canMoveDir(3))||(this.velY < 0 && !this.canMoveDir(1)))
        {
            move_y = 0;
            move_y2 = 0;
        }
        int t_x=(last_x>>8)/20,t_y=(last_y>>8)/20;
        // The steer bias nudges 3 px vertically along a wall when the tile on that side, above for
        // 1 and below for 2, is passable.
        if(horizontal==true&&try_key==false)
        {
            if(wallBias==1)
            {
	            if(!isFreeTile(Game.tileAt(t_x,t_y-1)))
	            {
		            move_y=-(3<<8);
		            wall_hack=true;
	            } 
            }else if(wallBias==2)
            {
	            if(!isFreeTile(Game.tileAt(t_x,t_y+1)))
	            {
		            move_y=3<<8;
		            wall_hack=true;
	            }
            }
        }
        if(horizontal==true)
        {
            this.velX = move_x;
            this.accelX = move_x2;
        }
        // Vertical values are written for vertical calls, for a nudge when no vertical speed is
        // set, and after snapping into cover.
        if(!horizontal || wall_hack == true && this.velY==0 || try_key == true)
        {
            this.velY = move_y;
            this.accelY = move_y2;
        }
        // The trial move is undone here; the committed velocities move the body later in
        // applyVelocity.
        posX = last_x;
        posY = last_y;
    }
    /**
     * Each axis is tried separately from the same starting position, horizontal first; a wall
     * nudge from the horizontal pass can set velY, which the vertical pass then uses.
     */
    private void moveByVelocity(){
        int x=this.posX;
        int y=this.posY;
        if (this.velX != 0 || this.accelX != 0){
            this.moveWithCollision(x, y, velX, 0, accelX, 0, true);
        }
        if (this.velY != 0 || this.accelY != 0){
            this.moveWithCollision(x, y, 0, velY, 0, accelY, false);
        }
    }
    /**
     * Ends an action in the queued state, defaulting to idle (1). States 1, 4, 7 and 34 get their
     * held pose and others keep the current animation; idle also lets go of a kind-104 follow.
     */
    private void finishAction(){
        if (this.queuedAction < 0){this.queuedAction = 1;}
        switch(this.queuedAction)
        {
            case 1:
                queueAction(0, -1);
                if (this.follow != null && this.follow.kind==104)
                {
                    this.follow = null;
                }
                break;
            case 4:
                queueAction(5, -1);
                break;
            case 7:
                queueAction(26, -1);
                break;
            case 34:
                queueAction(0, -1);
                break;
            default:
                break;
        }
        this.state = this.queuedAction;
        this.queuedAction = -1;
    }
    /**
     * Out of rounds with no reserve, slots other than 1 just stay at 0. Otherwise an empty load
     * starts a reload: most states freeze into state 17 with the return state queued, while states
     * 41 and 43 refill at once with the same arithmetic state 17 uses. Either way the overlay
     * plays anim 16 at the player and vars[13] gets the reload ticks from offset 2.
     */
    private void checkReload()
    {
        if(slot==-1)return;
        if(this.vars[10]==0&&this.vars[9]<=0&&slot!=1)
        {
            this.vars[9]=0;
            this.vars[10]=0;
            return;
        }
        // Excluded: setup, reloading, firing, takedown, dying, states 11, 53, 58 and 59, and free
        // camera.
        if(this.vars[9]<=0&&state!=0&&state!=17&&state!=3&&state!=20&&state!=19&&state!=11&&state!=53&&state!=58&&state!=59&&!isBusy())
        {
            Game.playSound(6);
            if(state!=41&&state!=43)
            {
                velX=0;
                velY=0;
                if(state==4)
                {
                    queueAction(5,-1);
                    queuedAction=4;
                }
                else
                {
                    queueAction(0,-1);
                    queuedAction=1;
                }
                setState(17);
            }
            else if(this.vars[10]<=slotData[slot*7]-this.vars[9]&&this.vars[10]!=-1)
            {
                this.vars[9]+=this.vars[10];
                this.vars[10]=0;
            }
            else
            {
                if(this.vars[10]!=-1)this.vars[10]-=slotData[slot*7]-this.vars[9];
                this.vars[9]=slotData[slot*7];
            }
            if(overlay==null)
            {
                overlay=new AnimPlayer(Game.animData[4],screenX,screenY);
            }
            else if(overlay.getAnimation()!=Game.animData[4])
            {
                overlay.setSource(Game.animData[4]);
            }
            updateDrawPos();
            overlay.setPosition(screenX,screenY);
            overlay.play(16,1);
            this.vars[13]=slotData[7*slot+2];
        }
    }
    /**
     * Each tick, hazards whose vars[0] is 1, 5, 8, 9, 10, 12 or 15 hurt the player on touching its
     * sightBox and are then set to state 2, which stops further hits from them. Skipped while
     * input is locked and in states 9, 18-20, 24, 26, 28-30, 39, 40 and 71.
     */
    private void checkHazards()
    {
        if(Game.inputLocked==true){
            return;
        }
        if(this.state==9||this.state==19||this.state==20||this.state==39||this.state==40||this.state==24||this.state==18||this.state==26||this.state==28||this.state==30||this.state==29||this.state==71){
            return ;
        }
        for(int i=0;i<Game.hazardCount;i++)
        {
            // The scan stops at the first null entry.
            if(Game.hazards[i]==null)return ;
            if(Game.hazards[i].vars[0]==1 || Game.hazards[i].vars[0]==15||Game.hazards[i].vars[0]==8||Game.hazards[i].vars[0]==9||Game.hazards[i].vars[0]==5||Game.hazards[i].vars[0]==10||Game.hazards[i].vars[0]==12)
            {
                // A dirty hazard above the player's altitude is skipped; cover lowers the altitude
                // to 5120.
                if(Game.hazards[i].altitude>this.altitude&&Game.hazards[i].dirty==true){continue;}
                this.updateBounds(0);
                if(Game.hazards[i].state!=2&&Game.intersects(Game.hazards[i],sightBox)==true)
                {
                    int c=Game.hazards[i].vars[0];
                    int h=Actor.damageFor(c);
                    takeDamage(Game.hazards[i],h,0);
                    Game.hazards[i].state = 2;
                }
            }
        }
    }
    /**
     * Heals vars[2] by 1 per tick up to vars[1] once hurtDelay has run out; the post-decrement
     * means a hit's delay of 30 first heals on the 32nd tick, counting the tick of the hit. No
     * healing while on the turret (state 72).
     */
    private void regen()
    {
        if(this.vars[2]<this.vars[1]&&hurtDelay--<0)
        {
            if(Game.player.state==72)return;
            this.vars[2]++;
            return;
        }
        if(this.vars[2]>=this.vars[1])
        {
            this.vars[2]=this.vars[1];
        }
    }
    /**
     * Starts a recovery window only when none is running; a running window is not extended.
     * Example: 3 ticks left and t = 32 keeps 3.
     */
    static void addRecover(int t){
        if((Game.player.recoverTicks<=0) && t>0)Game.player.recoverTicks = t;
    }
    /**
     * Applies a hit of dmg with a reaction by type. Ignored while input is locked, during
     * recovery, in knockback (9) or dying (19), in free camera, and in state 18 unless the cursor
     * is kind 20.
     */
    final void takeDamage(final Actor act,int dmg,int type)
    {
        if(Game.inputLocked)return ;
        if(this.recoverTicks>0)return ;
        if (this.state == 9 || this.state == 19){return;}
        if (this.state == 18 && (Game.player.cursor != null && Game.player.cursor.kind!=20 || Game.player.cursor == null)){return;}
        if (isBusy() == true){return;}
        Game.playSound(5);
        hurtDelay = 30;
        Game.playSound(11);
        Game.shakeCamera();
        // On the turret damage is halved, rounding down: 7 becomes 3. Type 5 empties health
        // outright.
        if(Game.player.state == 72)dmg=dmg>>1;
        this.vars[2] -= dmg;
        if(type==5)this.vars[2]=0;
        // Zero health is final: state 19 and Game.onGameOver.
        if (this.vars[2] <= 0)
        {
            this.vars[2] = 0;
            this.setState(19);
            Game.onGameOver();
            return;
        }
        // No reaction in states 8, 11, 13, 17 and 18. Type 2 turns toward the attacker (flipped
        // when it is to the left) and knocks back; 3, 7 and 8 knock back without turning; 9
        // applies 23 px of acceleration away from an attacker above or below when the tile 30 px
        // that way is not code 0, 2 or 3.
        if(state!=8&&state!=11&&this.state!=13&&this.state!=17&&state!=18)
        {
            switch(type)
            {
                case 2:
                    if(act.posX<this.posX){
                        setFlipped(true);
                    }
                    else {
                        setFlipped(false);
                    }
                    queueAction(21, 1);
                    this.state = 9;
                    break;
                case 3:
                case 7:
                case 8:
                    queueAction(21, 1);
                    this.state = 9;
                    break;
                case 9:
                {
                    int t_x=this.posX>>8;
                    int t_y=this.posY>>8;
                    if(act.posY>this.posY&&act.kind!=5){
                        int z=Game.getTile(t_x,t_y-(30));
                        if(z!=0&&z!=3&&z!=2){
                            this.accelY=-(23<<8);
                        }
                        break;
                    }
                    int z=Game.getTile(t_x,t_y+(30));
                    if(z!=0&&z!=3&&z!=2){
                        this.accelY=23<<8;
                    }
                    break;
                }
                default:
                    if(!warnedOnce){
                        warnedOnce=true;
                        warnTimer=6;
                    }
                    // A kind-2 attacker whose vars[3] sign matches the facing side makes the
                    // player drop its target and turn around.
                    if (act != null && act.kind==2)
                    {
                        if ((act.vars[3] < 0 && this.isFacingLeft()) || (act.vars[3] > 0 && !this.isFacingLeft()))
                        {
                            this.target = null;
                            this.flags ^= 1;
                        }
                    }
                    break;
            }
        }
        // Reached in state 18 only when returning is false and the cursor is kind 20; the hit then
        // grants 5 recovery ticks.
        if(this.state==18)
        {
            addRecover(5);
        }
    }
    /**
     * Whether the body may move in direction k (0 left, 1 up, 2 right, 3 down): first the hitBox
     * or bounds edge against edgeLimits, then the tiles in surround, where codes 0, 2 and 3 block.
     */
    final boolean canMoveDir(int k)
    {
        switch (k)
        {
        case 0:
            {
                if ((this.hitBox[0] >> 8) <= edgeLimits[0])
                {
                    return false;
                }
            }
            break;
        case 1:
            {
                if ((this.bounds[1] >> 8) <= edgeLimits[1])
                {
                    return false;
                }
            }
            break;
        case 2:
            {
                if ((this.hitBox[2] >> 8) >= edgeLimits[2])
                {
                    return false;
                }
            }
            break;
        case 3:
            {
                if ((this.hitBox[3] >> 8) >= edgeLimits[3])
                {
                    return false;
                }
            }
            break;
        default:
            break;
        }
        // Up needs tile 1 and both corners 4 and 5 passable, with a corner of code 3 allowed only
        // when tile 1 is code 6 or 7. Down does the same with tiles 3, 6 and 7.
        if (k == 1)
        {
            if (this.surround[1] != 0 && this.surround[1] != 2 && this.surround[1] != 3
                    && this.surround[4] != 0 && this.surround[4] != 2
                    && (this.surround[4] != 3 || this.surround[4] == 3 && (this.surround[1] == 6 || this.surround[1] == 7))
                    && this.surround[5] != 0 && this.surround[5] != 2
                    && (this.surround[5] != 3 || this.surround[5] == 3 && (this.surround[1] == 6 || this.surround[1] == 7)))
            {
                return true;
            }
            return false;
        }
        if (k == 3)
        {
            if (this.surround[3] != 0 && this.surround[3] != 2 && this.surround[3] != 3
                    && this.surround[6] != 0 && this.surround[6] != 2
                    && (this.surround[6] != 3 || this.surround[6] == 3 && (this.surround[3] == 6 || this.surround[3] == 7))
                    && this.surround[7] != 0 && this.surround[7] != 2
                    && (this.surround[7] != 3 || this.surround[7] == 3 && (this.surround[3] == 6 || this.surround[3] == 7)))
            {
                return true;
            }
            return false;
        }
        return (this.surround[k] != 0) && this.surround[k] != 2 && this.surround[k] != 3;
    }
    /**
     * Enters free camera in state 18: with a target the view glides to it (autoMode 3); without
     * one it pans freely (0), or pans in lock-on mode (4) when aimState is running.
     */
    private void beginAim()
    {
        returning = true;
        Game.setMode(7);
        if (target == null)
        {
            if (aimState == -1)
            {
                autoMode = 0;
            }
            else
            {
                autoMode = 4;
            }
        }
        else
        {
            autoMode = 3;
        }
        state = 18;
        Game.aiming = true;
    }
    /**
     * Rebuilds candidates each tick, then keeps, replaces or picks target.
     */
    private void scanTargets(){
        // In states 0, 8, 58 and 18 outside free camera no scan runs; the target is cleared except
        // in 18.
        if (this.isBusy() == false && (this.state == 0 || this.state == 8 || this.state == 18 || this.state == 58))
        {
            if (this.state != 18)
            {
                this.target = null;
            }
            return;
        }
        // Drops a target with flag 0x8000, a kind-1 target with vars[9] at 0 or below, or a
        // kind-11 target with vars[1] at 0 or below.
        if (this.target != null && ((this.target.flags&0x8000)!=0 || this.target.kind==1 && this.target.vars[9] <= 0 || this.target.kind == 11 && this.target.vars[1] <=0))
        {
            this.target = null;
        }

        for (int i = 0; i < this.candidates.length; i++)
        {
            this.candidates[i] = null;
        }
        candidateCount = 0;
        // Search radius for pathCost: 300 from the player, or 100 from the view centre in free
        // camera.
        int look_ahead = 300;
        if (this.isBusy())
        {
            look_ahead = 100;
        }
        for (int i = 0; i < Game.actorCount; i++)
        {
            if(Game.actors[i]==null)continue;
            Actor x = Game.actors[i];
            int dist;
            if(this.isBusy())
            {
                int l_x = ((Game.scrollX+200)<<8);
                int l_y = ((Game.scrollY+120)<<8);
                dist=Game.distance(x.posX, x.posY, l_x,l_y);
            }
            else dist = Game.distanceBetween(x, this);
            boolean b=false;
            // Eligible: kind-1 actors inside cameraBounds with vars[35] not 2, state not 7 and
            // flag 0x20 clear; kind-19 actors with an anim, vars[0] 9 and state 0, only while the
            // player stands still; kind 11 with vars[23] 1; and any kind 12 or 5. Actor.isHidden
            // excludes any of them.
            if ((x.kind == 1 && Game.intersects(x.bounds, Game.cameraBounds) && x.vars[35] != 2 && x.state != 7 && (x.flags & 0x20) == 0)
            || (x.kind == 19 && x.anim != null && x.vars[0] == 9 && x.getState() == 0 && velX == 0 && velY == 0)
            || (x.kind ==11 && x.vars[23]==1)
            || (x.kind==12)
            || (x.kind==5)
            )b=true;
            boolean b2=b&&!Actor.isHidden(x);
            if(b2==true){
                // Outside the front cone, actors other than kind 1 within 40 still count.
                if(isReachable(x)==false){
                    if(x.kind!=1 && dist<=40){
                        b2=true;
                    }
                    else b2=false;
                }
            }
            if(b2==true){
                if(pathCost(Game.actors[i],look_ahead)==-1)b2=false;
            }
            if(b2==true&&candidateCount<SLOT_COUNT){
                candidates[candidateCount++] = Game.actors[i];
            }
        }
        if (this.target != null)
        {
            // A current target is dropped when isReachable fails or when no candidate was found
            // this tick.
            if (isReachable(this.target) == false)
            {
                target = null;
            }
            if (candidateCount < 1)
            {
                target = null;
            }
            // Free camera: candidates with vars[0] 9 and vars[1] 0 outrank all others, and within
            // a rank the one nearest the view centre wins. If none is nearer than the current
            // target, it stays.
            if (this.isBusy() == true && candidateCount > 0)
            {
                int t_a = -1;
                int t_x = ((Game.scrollX+200)<<8);
                int t_y = ((Game.scrollY+120)<<8);
                int t_dist = Game.distance(t_x, t_y, this.target.posX, this.target.posY);
                Actor tgt =this.target;
                for (int i = 0; i < candidateCount; i++)
                {
                    int ret_dist = Game.distance(t_x, t_y, this.candidates[i].posX,this.candidates[i].posY);
                    if (this.candidates[i].vars[0] == 9 && this.candidates[i].vars[1] == 0)
                    {
                        if (tgt.vars[0] != 9 || tgt.vars[1] != 0)
                        {
                            t_dist = ret_dist;
                            t_a = i;
                            tgt=this.candidates[i];
                        }
                        else if (ret_dist < t_dist)
                        {
                            t_dist = ret_dist;
                            t_a = i;
                            tgt=this.candidates[i];
                        }
                    }
                    else if (ret_dist < t_dist && !(tgt.vars[0] == 9 && tgt.vars[1] == 0))
                    {
                        t_dist = ret_dist;
                        t_a = i;
                        tgt=this.candidates[i];
                    }
                }
                if (t_a != -1){this.target =this.candidates[t_a];}
            }
            else if (this.target != null && candidateCount > 1 && Game.keyPressed(524288))
            {
                // Outside free camera, a mask-524288 press with two or more candidates cycles the
                // target.
                int next_target = -1;
                int min_dist = 300;
                int cur_dist = Game.distance(this.posX, this.posY, this.target.posX, this.target.posY);
                // cycle to the nearest other group at least as far as the current target
                for (int i = 0; i < candidateCount; i++)
                {
                    if(this.candidates[i]==null)continue;
                    if (this.candidates[i].groupId == this.target.groupId)
                    {
                        continue;
                    }
                    int last_dist = Game.distance(this.posX, this.posY, this.candidates[i].posX, this.candidates[i].posY);
                    if (last_dist < cur_dist)
                    {
                        continue;
                    }
                    if (min_dist > last_dist)
                    {
                        min_dist = last_dist;
                        next_target = i;
                    }
                }
                // If nothing qualified, the lowest pathCost under 300 is taken, which may be the
                // current target again. A tie goes to the later candidate, since pathCost passes a
                // distance equal to its limit.
                if (min_dist == 300)
                {
                    int min_cost = 300;
                    for (int i = 0; i < candidateCount; i++)
                    {
                        if(this.candidates[i]==null)continue;
                        if (this.isReachable(this.candidates[i]))
                        {
                            int result = pathCost(this.candidates[i], min_cost);
                            if (result != -1)
                            {
                                min_cost = result;
                                next_target = i;
                            }
                        }
                    }
                }
                if (next_target == -1)
                    this.target =null;
                else{
                    this.target=this.candidates[next_target];
                }
            }
            // targetDist is refreshed from the player's own position, even in free camera.
            if (this.target != null){this.targetDist=distanceScore(this.target,this.posX,this.posY);}
        }
        // With candidates but no target, the reachable one with the lowest pathCost under 300 is
        // picked, ties going to the later one; if none passes, target stays null.
        if (candidateCount != 0 && this.target == null)
        {
            int min_dist = 300;
            int bestIdx = -1;
            for (int i = 0; i < candidateCount; i++)
            {
                if(this.candidates[i]==null)continue;
                if (this.isReachable(this.candidates[i]))
                {
                    int result = pathCost(this.candidates[i], min_dist);
                    if (result != -1)
                    {
                        min_dist = result;
                        bestIdx = i;
                    }
                }
            }
            if (bestIdx == -1)
            {
                this.target =null;
                return;
            }
            this.target=candidates[bestIdx];
            this.targetDist=distanceScore(this.target,this.posX,this.posY);
        }
    }
}
