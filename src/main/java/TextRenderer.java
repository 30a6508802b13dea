import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws texts with the MIDP default font (Game.font). A backslash followed by a digit n inside a
 * text is a colour code: it takes no width and switches to colour n of the current style. The
 * style picks the colours; style s starts in colour s of its palette.
 * <p>
 * Also draws frames of the UI sheet (bank UI_BANK of Game.animData), which the old font sheets
 * held too.
 */
final class TextRenderer {
    /** Colours of the inline codes \0 to \3. */
    private static final int[] PALETTE = {0xFFFFFF, 0xFFE070, 0x80D0FF, 0xFF8080};
    /** Bank index of the UI sheet. */
    private static final int UI_BANK = 14;
    /** Pixel width of the text given to the last setText. */
    private static int lastWidth;
    private int style;

    TextRenderer(int style) {
        this.style = style;
    }

    /** Measures s; measureWidth() then returns its width. */
    final void setText(String s) {
        // lastWidth is static, so measureWidth reports the last setText made on any renderer.
        lastWidth = width(s, 0, s.length());
    }

    static int measureWidth() {
        return lastWidth;
    }

    static int lineHeight() {
        return Game.fontHeight;
    }

    final void setStyle(int style) {
        this.style = style;
    }

    /** Same as setStyle. */
    final void setFrame(int style) {
        this.style = style;
    }

    /** Same as setStyle. */
    final void setPalette(int style) {
        this.style = style;
    }

    /** Pixel width of s from start to end, colour codes taking no width. */
    private static int width(String s, int start, int end) {
        int w = 0;
        for (int i = start; i < end; i++) {
            char c = s.charAt(i);
            // A backslash at the end of the range has no digit after it, so it is measured as an
            // ordinary character.
            if (c == '\\' && i + 1 < end && Character.isDigit(s.charAt(i + 1))) {
                // Steps onto the digit, and the loop's i++ then steps past it, so the whole code
                // adds no width.
                i++;
            } else {
                w += Game.font.charWidth(c);
            }
        }
        return w;
    }

    /**
     * Breaks s into lines no wider than maxWidth, at spaces where possible. Returns [0] = line
     * count, then the start and end index of each line. A line starts at index start or later.
     */
    final short[] wrap(String s, int maxWidth, int start) {
        // Each line holds at least one character, so there are never more than s.length() lines.
        // This array has room for one pair more than that.
        short[] lines = new short[1 + 2 * (s.length() + 1)];
        int n = 0;
        int len = s.length();
        int i = start;
        while (i < len) {
            // Leading spaces are dropped, so no line starts with a space, and trailing spaces
            // alone make no line.
            while (i < len && s.charAt(i) == ' ') {
                i++;
            }
            if (i >= len) {
                break;
            }
            int end = i;
            int lastSpace = -1;
            int w = 0;
            while (end < len) {
                char c = s.charAt(end);
                // A code is skipped as a whole, so a line break never falls between the backslash
                // and its digit.
                if (c == '\\' && end + 1 < len && Character.isDigit(s.charAt(end + 1))) {
                    end += 2;
                    continue;
                }
                w += Game.font.charWidth(c);
                // The character that overflows is left out, and end stays on it.
                if (w > maxWidth) {
                    break;
                }
                if (c == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            // Breaks only if text remains and a space lies past the line start. The line ends
            // before that space, and the next pass skips it.
            if (end < len && lastSpace > i) {
                end = lastSpace;
            } else if (end == i) {
                end = i + 1;
            }
            // Indices are stored as short, so they only hold for texts under 32768 characters.
            lines[1 + 2 * n] = (short) i;
            lines[2 + 2 * n] = (short) end;
            n++;
            i = end;
        }
        lines[0] = (short) n;
        return lines;
    }

    /** Colour in effect at index pos of s: the last code before it, or the style's own. */
    private int colourAt(String s, int pos) {
        // The style wraps around the palette: style 5 starts in colour 1.
        int colour = PALETTE[style % PALETTE.length];
        // Scans from index 0, not from a line start, so a code on an earlier wrapped line still
        // colours this line.
        for (int i = 0; i + 1 < pos; i++) {
            if (s.charAt(i) == '\\' && Character.isDigit(s.charAt(i + 1))) {
                // Digits above 3 wrap around as well: \6 gives colour 2.
                colour = PALETTE[(s.charAt(i + 1) - '0') % PALETTE.length];
                i++;
            }
        }
        return colour;
    }

    /** Draws s from start to end with its top-left at (x, y), switching colour at the codes. */
    private void drawRun(Graphics g, String s, int start, int end, int x, int y) {
        g.setFont(Game.font);
        g.setColor(colourAt(s, start));
        int runStart = start;
        for (int i = start; i < end; i++) {
            if (s.charAt(i) == '\\' && i + 1 < end && Character.isDigit(s.charAt(i + 1))) {
                g.drawSubstring(s, runStart, i - runStart, x, y, Graphics.TOP | Graphics.LEFT);
                // The next run starts after the measured width of the run just drawn. The code
                // itself takes no width.
                x += width(s, runStart, i);
                g.setColor(PALETTE[(s.charAt(i + 1) - '0') % PALETTE.length]);
                runStart = i + 2;
                i++;
            }
        }
        g.drawSubstring(s, runStart, end - runStart, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Left x of a line of width w drawn at x with the horizontal bits of anchor. */
    private static int alignX(int x, int w, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // For example, w 60 anchored at x 100 with HCENTER starts at 70.
            return x - w / 2;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            return x - w;
        }
        return x;
    }

    /** Top y of a block of height h drawn at y with the vertical bits of anchor. */
    private static int alignY(int y, int h, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - h / 2;
        }
        // BASELINE is handled like BOTTOM: the block's bottom edge sits at y.
        if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            return y - h;
        }
        return y;
    }

    /**
     * Draws up to maxLines lines of a wrapped text from firstLine on, one lineHeight apart; the
     * anchor places the block of lines at (x, y) and each line within it.
     */
    final void drawText(Graphics g, String s, short[] lines, int x, int y, int firstLine, int maxLines, int anchor) {
        // Clamped to the line count, so a firstLine at or past lines[0] draws nothing.
        int last = firstLine + maxLines;
        if (last > lines[0]) {
            last = lines[0];
        }
        // Only the lines actually drawn count toward the height. For example, 3 lines of 12 px
        // with VCENTER at y 100 put the top at 82.
        int top = alignY(y, (last - firstLine) * lineHeight(), anchor);
        for (int i = firstLine; i < last; i++) {
            int start = lines[1 + 2 * i];
            int end = lines[2 + 2 * i];
            drawRun(g, s, start, end, alignX(x, width(s, start, end), anchor), top + (i - firstLine) * lineHeight());
        }
    }

    /**
     * Draws one line onto Game.graphics; the font is always Game.font. UnitController also calls
     * it from its update, which can come before the first paint sets Game.graphics.
     */
    final void drawText(Font font, String s, int x, int y, int anchor) {
        // The font argument is ignored.
        if (Game.graphics == null) {
            return;
        }
        drawLabel(Game.graphics, s, x, y, anchor);
    }

    /** Draws s on one line, placed at (x, y) by anchor. */
    final void drawLabel(Graphics g, String s, int x, int y, int anchor) {
        int w = width(s, 0, s.length());
        drawRun(g, s, 0, s.length(), alignX(x, w, anchor), alignY(y, lineHeight(), anchor));
    }

    /** Same as drawLabel. */
    final void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawLabel(g, s, x, y, anchor);
    }

    /** Same as drawLabel. */
    final void draw(Graphics g, String s, int x, int y, int anchor) {
        drawLabel(g, s, x, y, anchor);
    }

    /** Draws frame f of action a of the UI sheet with its anchor at (x, y). */
    final void draw(Graphics g, int a, int f, int x, int y, int mirror) {
        Game.animData[UI_BANK].drawFrame(g, a, f, x, y, mirror);
    }
}
