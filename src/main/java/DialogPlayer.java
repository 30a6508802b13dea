/**
 * Plays Game.texts entries from a start index up to maxIndex, either as a speech bubble above an
 * actor or, with no actor, as a full-screen window with header, footer and cursor panels. start
 * must run first and set ready; after that draw renders each frame and update advances the tick,
 * the scroll offset and the index. Entries starting with '#' carry a flag at character 1 that
 * moves the text into a nested child window, and a speaker digit at character 2 that picks the
 * cursor state and the name label. A child that is Game.dialog's own child hands entries back
 * through Game.dialog's index or queueJump. The three panels are static, so every instance shares
 * them.
 */
final class DialogPlayer {
    private Actor actor    = null;
    private TextRenderer textRenderer  = null;
    /**
     * Nested window that update creates for flagged entries; it is drawn and updated before this
     * window.
     */
    private DialogPlayer child        = null;
    private int    pauseTicks = 0;   // autoplay interval; 0 = manual advance
    private int    tick    = 0;   // ticks waited on the current page
    private int    offset  = 0;   // first visible wrapped line
    private boolean typing   = false;
    /**
     * start sets this, draw overwrites it with 160 for a bubble and 31 for the window, and update
     * reads it.
     */
    private int    slideY  = 0;
    private int    maxIndex; // index at which this dialog ends
    private int    scanIndex; // scans ahead through the upcoming text entries
    private int    index;    // current text index
    private boolean rawText = false; //If true the text is fetched through Game.getText, without speaker markers.
    /**
     * Result of textRenderer.wrap; update uses element 0 as the scroll limit for offset.
     */
    private short[] lineWidths = null;
    /**
     * Set only at the end of start and cleared by reset; while false, update returns at once and
     * draw stops after the background.
     */
    private boolean ready       = false;
    /**
     * Whether the window draws its panels and text; update flips it as control passes between this
     * window, its child and the main dialog.
     */
    private boolean shown       = true;
    public boolean redraw     = true;
    /**
     * Set by queueJump; once typing has stopped, the next update moves index to jumpIndex and
     * restarts typing.
     */
    private boolean jumpQueued  = false;
    private int    jumpIndex;
    /**
     * When set, draw forces speaker 1 for the cursor state and the name label.
     */
    public static boolean highlight = false;
    /**
     * Shared by all instances, rebuilt by each start without an actor, and cleared by clearStatic.
     */
    private static Panel    headerPanel = null;
    private static Panel    footerPanel = null;
    private static Panel    cursorPanel = null;
    private static int      boxWidth    = 160;  // Current speech bubble width, at most 160
    /**
     * Overwritten with Game.fontHeight on every draw, before the ready check.
     */
    private static int      lineSpacing = 37;

    /**
     * j is the first text index, i the last index the dialog may reach, and s the autoplay
     * interval, with negatives treated as 0; a null actor selects the full window.
     */
    final void start(Actor diag, TextRenderer tx, boolean raw_text, int j, int i, int s){
        // reset also locks input, and the lock stays until clearStatic runs.
        reset();
        child = null;

        actor        = diag;
        textRenderer    = tx;
        rawText = raw_text;

        scanIndex = j;
        index = j;
        maxIndex = i;
        pauseTicks = s < 0 ? 0 : s;

        tick = 0;
        offset = 0;
        typing = true;
        slideY = -115;
        this.shown = true;

        this.redraw = true;
        if (actor != null) {
            String portraitText = currentText();
            textRenderer.setText(portraitText);
            int textWidth = TextRenderer.measureWidth();
            // Bubble width is the measured text width plus 20, capped at 160; for example 90 px of
            // text gives 110, and 200 px gives 160.
            boxWidth = textWidth + 20;
            if (boxWidth > 160) boxWidth = 160;
            lineWidths = textRenderer.wrap(portraitText, boxWidth - 10 - 10, 0);
            // Bubbles never wait for a key: an interval of 0 becomes 30 ticks.
            if (pauseTicks == 0) pauseTicks = 30;
            slideY = 0;
        } else {
            jumpQueued = false;
            headerPanel = null;
            headerPanel = new Panel(Game.images[9], 0, 0);
            headerPanel.setState(8, -1);
            footerPanel = null;
            footerPanel = new Panel(Game.images[7], 0, 0);
            footerPanel.setState(4, -1);
            cursorPanel = null;
            cursorPanel = new Panel(Game.images[7], 0, 0);
            cursorPanel. setState(0, -1);
            // Window text wraps at 283 px.
            lineWidths = textRenderer.wrap(currentText(), 283, 0);
            this.shown = true;
            // Manual-advance windows begin Game.sound here, and update ends it when the window
            // closes.
            if (pauseTicks == 0) {
                if (Game.sound != null)
                    Game.sound.begin();
            }
            Game.playSound(33);
        }

        ready = true;
    }

    final void reset() {
        actor       = null;
        textRenderer    = null;
        lineWidths = null;
        ready       = false;
        Controls.locked = true;
        Game.inputLocked = true;
    }

    static void clearStatic(){
        headerPanel    = null;
        footerPanel    = null;
        cursorPanel    = null;

        Controls.locked = false;
        Game.inputLocked = false;
    }

    /**
     * With rawText the entry comes from Game.getText. A '#' entry has a three-character prefix
     * whose character 2 sets cursorPanel state 0 to 3 (any other character gives 1), and only the
     * text after the prefix is returned; for example "#12Hi" sets state 2 and returns "Hi". draw
     * calls this every frame, so the cursor state is reapplied on each frame.
     */
    private String currentText() {
        if (rawText) return Game.getText(index);
        if (Game.texts[index].startsWith("#")){
            if(cursorPanel!=null) {
                switch (Game.texts[index].charAt(2)) {
                    case '0':
                        cursorPanel.setState(0, -1);
                        break;
                    case '1':
                        cursorPanel.setState(1, -1);
                        break;
                    case '2':
                        cursorPanel.setState(2, -1);
                        break;
                    case '3':
                        cursorPanel.setState(3, -1);
                        break;
                    default:
                        cursorPanel.setState(1, -1);
                        break;
                }
            }
            return Game.texts[index].substring(3);
        }else{
            return Game.texts[index];
        }
    }
    final boolean isReady()
    { return ready; }

    final boolean  isInstant() 
    { return pauseTicks <= 0; }

    // Another name callers use: release = reset (Actor)
    final void release()
    { reset(); }

    // True when this window is the main dialog's child window
    private boolean isRoot() 
    { return this == Game.dialog.child; }

    /**
     * Clearing typing sends the next update into the jump branch.
     */
    private void queueJump(int b) {
        typing     = false;
        jumpQueued = true;
        jumpIndex = b;
    }

    /**
     * With no jump queued, the next update closes the window unless it is the main dialog's child.
     */
    private void stopTyping() {
        typing     = false;
        jumpQueued = false;
    }

    final void draw() {
        // Fill and frame the header (y=0 to 42) and footer (y=200 to 239) bands, then fill the area between
        // (only for the global window: a speech bubble is drawn over the world)
        if (actor == null) {
            Game.setColor(0);
            Game.fillRect(0, 0, 400, 43); //Header
            Game.drawFrame(Game.graphics, 0, 0, 400, 43);
            Game.fillRect(0, 200, 400, 40); //Footer
            Game.drawFrame(Game.graphics, 0, 200, 400, 40);
            Game.fillRect(0, 43, 400, 157);
        }
        lineSpacing = Game.fontHeight;
        if (!ready) return;

        // The child is drawn first, so this window paints over it.
        if (child != null) child.draw();

        if (actor != null) {
            slideY = 160;

            // Centres the bubble on the actor and clamps it to the 400 px screen; for example
            // boxWidth 160 and screenX 30 give -50, which is clamped to 0.
            int x = (-boxWidth / 2) + (actor.screenX);
            if (x < 0)                         x = 0;
            else if (x + boxWidth > 400)   x = 400 - boxWidth;

            int y = Game.bubbleTop((-132) + (actor.screenY), (((actor.bounds[1] - actor.bounds[3]) >> 8) + (actor.screenY) - 87));

            // A bubble that has finished typing resets itself here, which ends it.
            if (!typing) {
                reset();
                return;
            }

            Game.setColor(0xFFFFFFFF);
            Game.drawBox(x, y, boxWidth, 87, 33, 17);
            Game.setColor(0);
            Game.fillBox(x, y, boxWidth, 87, 33, 17);
            // Rewrapped every frame with a "\\1" prefix, keeping 10 px margins on each side.
            lineWidths = textRenderer.wrap("\\1"+currentText(), boxWidth - 10 - 10, 0);
            textRenderer.setStyle(0);
            textRenderer.drawText(Game.graphics,  "\\1"+ currentText(), lineWidths, x + boxWidth/2, y + 43, offset, 2, 3);

            return;
        }

        slideY = 31;

        lineWidths = textRenderer.wrap("\\0"+currentText(), 283, 0);
        // Position panels relative to slideY and lineSpacing
        headerPanel.setPosition(180, slideY + 42 + lineSpacing);
        cursorPanel.setPosition(6, slideY + 18 + lineSpacing);

        if (highlight){
            cursorPanel.setState(1, -1);
        }

        if (shown){
            headerPanel.draw();
        }else{
            cursorPanel.setFrame(0);
        }

        if (shown){
            cursorPanel.draw();
        }

        textRenderer.setStyle(0);
        Game.graphics.setColor(0x00FFFFFF);
        // Reads character 2 of the raw entry without checking for the '#' prefix; digit d selects
        // label Game.getText(250 + d), so '3' gives 253.
        int temp = Game.texts[index].charAt(2) - '0';
        
        if (highlight) {
            temp = 1;
            cursorPanel.setState(1, -1);
        }

        String actorText = Game.getText(temp + 250);
        textRenderer.setText(actorText);

        textRenderer.setStyle(0);
        if (shown){
            // The frame around the name label is sized from the width measured after setText.
            Game.drawFrame(Game.graphics, 64, slideY + lineSpacing + 7 - TextRenderer.lineHeight() - 3 + 22, TextRenderer.measureWidth() + 4, (TextRenderer.lineHeight() + 3) - 4);
            textRenderer.drawLabel(Game.graphics, actorText, 64 + 2, slideY + 7 + lineSpacing + 16, 36);

            if (slideY < 31) return;
            textRenderer.setStyle(0);
            textRenderer.drawText(Game.graphics, "\\0"+ currentText(), lineWidths, 67,  (61+lineSpacing+8), offset, 2, 6);
        }
        // The footer marker appears only in manual-advance mode.
        if (pauseTicks <= 0 && shown){
            footerPanel.setPosition(337, 12 + lineSpacing + 30);
            footerPanel.draw();
        }
    }

    final void update() {
        if (!ready) return;
        // The child is updated first, so its shown and typing changes are already visible to the
        // checks below.
        if (child != null) child.update();

        // A hidden window with no queued jump waits while typing, but becomes shown again once its
        // child has hidden itself.
        if(!shown&&!jumpQueued){

            if(child!=null){
                if (!child.shown) {
                    shown = true;
                } else if(typing){
                    return;
                }
            }else if(typing){
                return;
            }
        }

        // ---- Actor dialog ----
        if (actor != null) {
            // Before the first draw slideY is 0, so a typing bubble waits; draw sets it to 160,
            // which is never below boxWidth.
            if (typing && slideY < boxWidth) return;
            if (!typing && slideY > 0) return;

            tick++;
            // tick is clamped at pauseTicks, so tick == pauseTicks stays true until it is reset.
            if (tick > pauseTicks) tick = pauseTicks;
            if (tick == pauseTicks) {
                // Scrolls two wrapped lines at a time while offset + 2 is below lineWidths[0];
                // with lineWidths[0] = 5 the offset goes 0, 2, 4 and then the next entry loads.
                if (offset + 2 < lineWidths[0]) {
                    // Keep scrolling within the current text
                    offset += 2;
                    tick = 0;
                    return;
                } else if (index < maxIndex) {
                    // Move to the next text entry
                    index++;
                    offset = 0;
                    tick = 0;
                    lineWidths = textRenderer.wrap(currentText(), boxWidth - 10 - 10, 0);
                } else {
                    // The next draw sees typing false and resets the bubble.
                    typing = false;
                }
            }
            return;
        }


        // ---- Non-actor dialog ----
        footerPanel.advance(Game.frameTime);
        if (!typing) { // This dialog has finished, now need to display the next one
            if (jumpQueued) {
                // Perform the queued jump
                slideY = 0;
                typing = true;
                index = jumpIndex;
                offset = 0;
                tick = 0;
                redraw = true;
                return;
            } else {
                // No jump queued, so close this window unless it is the main dialog's child
                if (!isRoot()) {
                    // Closing resets this window and its child, and input stays locked.
                    reset();
                    if(this.child!=null)
                        this.child.reset();
                    this.child = null;
                    // Ends the sound that start began for manual-advance windows.
                    if (pauseTicks == 0) {
                        if (Game.sound != null)
                            Game.sound.end();
                    }
                }
                return;
            }
        }

        tick++;
        if (tick > pauseTicks) tick = pauseTicks;

        final boolean advanceReady;
        if (pauseTicks > 0) {
        // Auto-advance: wait until tick has reached pauseTicks
            advanceReady = tick == pauseTicks;
        } else {
        // Manual advance: wait for the advance key
            advanceReady = Game.keyPressed(16416);
        }
        if (!advanceReady) return;
        Game.playSound(23);
        redraw = true;
        // redraw and Game.advance are set on every accepted advance, including plain scrolling.
        Game.advance = true;

        // Continue scrolling within the current text
        if (offset + 2 < lineWidths[0]) {
            offset += 2;
            tick = 0;
            return;
        }

        // As long as the end of the dialog has not been reached
        if (index < maxIndex && scanIndex < maxIndex) {

            // Keep scanIndex from falling behind index
            if (scanIndex < index)
                scanIndex = index;
            // scanIndex now points at the candidate next entry.
            scanIndex++;

            // Inside the main dialog's child, flagged entries stay here; any other entry hides
            // this window and returns control to the main dialog.
            if (isRoot()){
                if (Game.texts[scanIndex].startsWith("#")) {
                    if (Game.texts[scanIndex].charAt(1) != '0') {
                        index++;
                        offset = 0;
                        tick   = 0;
                        lineWidths = textRenderer.wrap(currentText(), 283, 0);
                        return;
                    }
                }

                shown = false;
                Game.dialog.shown = true;
                // A speaker digit other than the entry before makes the main dialog jump and restart
                // typing; the same speaker only moves its index to the new entry.
                if(Game.texts[scanIndex].charAt(2)!=Game.texts[scanIndex - 1].charAt(2)) {
                    Game.dialog.queueJump(scanIndex);
                }else{
                    Game.dialog.index = scanIndex;
                }
                return;
            } else {
                // Flagged entries go to the child, which is created on first use with the same
                // renderer, limit and interval, and this window hides itself.
                if (Game.texts[scanIndex].startsWith("#")) {
                    if (Game.texts[scanIndex].charAt(1) != '0') {
                        if (child == null) {
                            child = new DialogPlayer();
                            child.start(null, textRenderer, rawText, scanIndex, maxIndex, pauseTicks);
                        } else {
                            child.shown = true;
                            if (Game.texts[scanIndex].charAt(2) != Game.texts[scanIndex - 1].charAt(2)) {
                                child.queueJump(scanIndex);
                                return; //Wait for window to finish the queued jump
                            } else {
                                child.index = scanIndex;
                            }
                        }
                        shown = false;
                        return;
                    }
                    // An unflagged '#' entry brings the text back to this window and hides the
                    // child.
                    if (child != null) {
                        shown = true;
                        child.shown = false;
                    }
                    // A change of speaker digit restarts typing here through a queued jump.
                    if (Game.texts[scanIndex].charAt(2) != Game.texts[scanIndex - 1].charAt(2)) {
                        shown = true;
                        queueJump(scanIndex);
                        return; //Wait for window to finish the queued jump
                    }
                }
                
                index++; //In this case, just increment to the next page of text
                offset = 0;
                tick   = 0;
                lineWidths = textRenderer.wrap(currentText(), 283, 0);
                return;
            }
        } else {
            if (isRoot()) { // stop typing in this window and the main dialog
                stopTyping();
                Game.dialog.stopTyping();
            } else {
                // The child stops as well, so both close on their next updates unless they are the
                // main dialog's child.
                stopTyping();
                if (child != null) child.stopTyping();
            }
        }
    }
}
