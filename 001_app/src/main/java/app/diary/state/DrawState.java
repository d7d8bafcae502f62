/*
 * Holds the mutable text-style state shared by reading and printing. It keeps a base scale,
 * heading and emphasis bits, bold and italic decoration bits, range-or-index line mode and a size
 * factor, and turns them into a font size. The flag setters return false when a bit is already
 * set, so callers can detect nested or repeated annotations. The copy constructor lets a ReadState
 * take a snapshot of a PrintState.
 */
package app.diary.state;

import app.PageSettings;
import app.render.RunFactory;

public abstract class DrawState {
    protected final PageSettings settings;
    protected final RunFactory owner;
    protected double scale;
    // bits 0-1: heading level plus one, bit 2: emphasis
    protected int styleFlags = 0;
    /**
     * Bit 0 is bold and bit 1 is italic, as getFontSize and checkUnclosedTags read them.
     */
    protected int decorFlags = 0;
    /**
     * 0 after setLineRange (range mode) and 1 after setLineIndex (index mode).
     */
    protected int lineMode = 0;
    protected int lineStart = 0;
    protected int lineEnd = 0;
    protected int lineIndex = 0;
    protected double spacing = 0.0;
    protected int nestingLevel = 0;
    protected double sizeFactor = 1.0;

    protected DrawState(PageSettings settings, RunFactory owner) {
        this.settings = settings;
        this.owner = owner;
    }

    /**
     * A null copy leaves settings and owner null. spacing and nestingLevel come from the copy's
     * decorations, not from its fields.
     */
    protected DrawState(PrintState copy) {
        if (copy != null) {
            settings = copy.settings;
            owner = copy.owner;
            scale = copy.scale;
            styleFlags = copy.styleFlags;
            decorFlags = copy.decorFlags;
            lineMode = copy.lineMode;
            lineStart = copy.lineStart;
            lineEnd = copy.lineEnd;
            lineIndex = copy.lineIndex;
            spacing = copy.getDecorations().totalWidth();
            nestingLevel = copy.getDecorations().getNestingLevel();
            sizeFactor = copy.sizeFactor;
        } else {
            settings = null;
            owner = null;
        }
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Emphasis wins: scale 10, sizeFactor 1.2 and lineSpace 4 give 10·1.2·2 + 4 = 28. Otherwise
     * heading levels 1–3 use the matching section font's scale. Only with no heading do decorFlags
     * 1, 2 or 3 pick the bold, italic or bold-italic scale. Any other decorFlags value keeps scale
     * × sizeFactor.
     */
    public double getFontSize() {
        double fontSize;
        if (0 != (4 & styleFlags)) {
            fontSize = (scale * sizeFactor * 2.0) + settings.lineSpace;
        } else {
            fontSize = scale * sizeFactor;
            switch (styleFlags & 3) {
            case 1: {
                fontSize = settings.sectionFonts[0].scale * sizeFactor;
            } break;
            case 2: {
                fontSize = settings.sectionFonts[1].scale * sizeFactor;
            } break;
            case 3: {
                fontSize = settings.sectionFonts[2].scale * sizeFactor;
            } break;
            default: {
                switch (decorFlags) {
                case 1: {
                    fontSize = settings.boldFont.scale * sizeFactor;
                } break;
                case 2: {
                    fontSize = settings.italicFont.scale * sizeFactor;
                } break;
                case 3: {
                    fontSize = settings.boldItalicFont.scale * sizeFactor;
                } break;
                }
            }
            }
        }
        return fontSize;
    }

    public void setLineMode(int mode) {
        lineMode = mode;
    }

    public void setLineRange(int first, int last) {
        lineStart = first;
        lineEnd = last;
        lineMode = 0;
    }

    public void setLineIndex(int offset) {
        lineIndex = offset;
        lineMode = 1;
    }

    public boolean setStyleLevel(int level, boolean emphasis) {
        // Level −1 clears the heading and may not be combined with emphasis.
        assert -1 != level || !emphasis;
        // An active heading or emphasis refuses a new level, but −1 always clears. For example,
        // setStyleLevel(0, false) stores 1, and a following setStyleLevel(1, false) returns false
        // with styleFlags unchanged.
        if ((-1 != level) && (0 != (styleFlags & 7))) {
            return false;
        }
        styleFlags &= ~7;
        styleFlags |= (1 + level) | (emphasis ? 4 : 0);
        return true;
    }

    public boolean setStyleFlag(int flag, boolean mode) {
        // Setting a flag that is already set fails, and clearing always succeeds; flag may cover
        // several bits.
        if (mode && (0 != (styleFlags & flag))) {
            return false;
        }
        styleFlags &= ~flag;
        styleFlags |= (mode ? flag : 0);
        return true;
    }

    public boolean addDecorFlag(int bits) {
        // Fails if any requested bit is already set, and then leaves decorFlags unchanged.
        if (0 != (decorFlags & bits)) {
            return false;
        }
        decorFlags |= bits;
        return true;
    }

    public void clearDecorFlag(int bits) {
        decorFlags &= ~bits;
    }

    /**
     * Each level scales by 1.2: level 2 gives 1.44 and level −1 gives about 0.833. Level 0 gives
     * exactly 1.0, the value checkUnclosedTags compares against.
     */
    public void setSizeLevel(int level) {
        final double BASE = 1.2;
        if (0 == level) {
            sizeFactor = 1.0;
        } else {
            sizeFactor = Math.pow(BASE, level);
        }
    }
}
