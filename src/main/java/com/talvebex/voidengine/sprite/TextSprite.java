/*
 * Turns a string into one quad per glyph of a bitmap font so the renderer can draw the text as
 * transparent geometry, and measures the text for bounds. SetText filters the string down to
 * characters the font can draw. GetRenderData walks the string character by character, laying
 * glyphs left to right and stepping down one RowAdvance per newline. CreateBounds builds an AABB
 * from the same measurement, and both use MeasureStringInMeters with the shared
 * textDimensionsRect. The trespass helpers refill the shared lastline buffer. The font is
 * registered in the constructor and handed back through Release.
 */
package com.talvebex.voidengine.sprite;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.VoidString;
import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.entities.RCRenderData;
import com.talvebex.voidengine.entities.RenderComponent;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.mesh.MeshSubset;
import com.talvebex.voidengine.runtime_resource_manager.BitmapFont;
import com.talvebex.voidengine.runtime_resource_manager.RuntimeResourceManager;
import com.talvebex.voidengine.utility.Rect;

import java.util.ArrayList;

public class TextSprite extends RenderComponent {
    /**
     * Justification codes stored in justification, which JustifyStringToInt maps strings to; any
     * value other than JUSTIFY_CENTER lays every line out from x = 0.
     */
    public final static int JUSTIFY_LEFT = 0;
    public final static int JUSTIFY_CENTER = 1;

    private ArrayList<BitmapFont.Glyph> checkedOutGlyphs; // Glyphs to this TextSprite instance that will be used to compose the text of this TextSprite instance
    /**
     * Scratch rect refilled by MeasureStringInMeters on each CreateBounds call and on each
     * GetRenderData call for centered text; its Left is used as the centering offset.
     */
    private Rect textDimensionsRect;
    private BitmapFont bitmapFont;
    private VoidString text;
    /**
     * Reusable buffer that BottomTresspassLength and TopTresspassLength fill with a substring of
     * text before scanning.
     */
    private VoidString lastline;
    private int justification;

    // Constructors/Destructors
    public TextSprite(String name, Entity parent, String pathname) {
        super(name, parent);
        checkedOutGlyphs = new ArrayList<BitmapFont.Glyph>();
        textDimensionsRect = new Rect();
        transparent = true; // All TextSprite instances are transparent draw calls
        RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
        // Release is the matching call that hands this font registration back to the resource
        // manager.
        bitmapFont = rrm.RegisterBitmapFont(pathname);
        text = new VoidString();
        lastline = new VoidString();
        // New sprites center their text until Justify is called.
        justification = JUSTIFY_CENTER;
    }

    // Methods
    public void Update() {

    }

    /**
     * Rebuilds the render list on every call, with one RCRenderData per visible glyph and none for
     * spaces or newlines. The returned list is the component's own buffer, so it is emptied and
     * refilled on the next call.
     */
    public ArrayList<RCRenderData> GetRenderData() {
        // Entries from the previous call go back to rcRenderDataPool before the buffer is cleared,
        // so pooled objects are reused frame after frame.
        int i, numRenderData = rcRenderDataBuffer.size(); // Free any previously allocated render data and clear out the array.
        for(i = 0; i < numRenderData; i++) {
            rcRenderDataPool.Free(rcRenderDataBuffer.get(i));
        }
        rcRenderDataBuffer.clear();

        // Empty text or a fully transparent tint yields an empty list and skips all glyph work.
        if(text.Size() == 0 || Tint.A <= 0)
            return rcRenderDataBuffer;

        int currentYCharIndex = 0;
        float justifyTextOffsetX = 0.0f;
        if(justification == JUSTIFY_CENTER) {
            // Centered text shifts every glyph left by half the longest line's width; for example,
            // a 2 m longest line gives Left = -1, so each line starts at x = -1.
            MeasureStringInMeters(textDimensionsRect);
            justifyTextOffsetX = textDimensionsRect.Left;
        }
        // xAdvance is the pen position along the current line in meters, and rowHeight is the
        // downward step per line.
        float xAdvance = 0.0f, rowHeight = bitmapFont.RowAdvance;
        for(i = 0; i < text.Size(); i++) {
            char c = text.CharAt(i);

            // Check for newline character
            if(c == '\n') {
                // A newline moves the pen down one row and back to the line start.
                currentYCharIndex++;
                xAdvance = 0.0f;
            }

            // Check for space character
            else if(c == ' ') {
                // Spaces only move the pen and produce no quad.
                xAdvance += bitmapFont.SpaceAdvance;
            }

            // Otherwise, check out this letter's glyph quad and position its vertices for the render pass.
            else {
                // Vertical offset of this glyph within its row.
                float rowOffsetY = rowHeight - MathHelper.CentimetersToMeters(bitmapFont.GetGlyph(c).OffsetY);

                // Check out this glyph's quad and tint it.
                BitmapFont.Glyph glyph = bitmapFont.CheckOutGlyph(c);
                // Each checked-out glyph is recorded so it can be checked back in at the end of
                // this call.
                checkedOutGlyphs.add(glyph);
                // The tint is written into the quad's vertex colors on every call, so a tint
                // change shows up on the next frame.
                glyph.GetQuadMesh().GetVerticesFromSubset(0).UpdateVertexColor(Tint);
                MeshSubset subset = (MeshSubset)glyph.GetQuadMesh().GetSubsets().get(0);
                // positions holds x, y, z for each of six vertices; only x and y are written here.
                float[] positions = subset.Vertices.GetPositions();
                float glyphWidth = bitmapFont.GetGlyphWidthInMeters(c), glyphHeight = bitmapFont.GetGlyphHeightInMeters(c);

                // Vertex order is bottom-left, top-right, top-left, then bottom-left,
                // bottom-right, top-right. Y runs downward: the top of row n is -(n*rowHeight) -
                // rowOffsetY and the bottom is glyphHeight lower. E.g. row 1 with rowHeight 0.5,
                // rowOffsetY 0.1 and glyphHeight 0.3 gives a top of -0.6 and a bottom of -0.9.
                positions[0] = xAdvance + justifyTextOffsetX;
                positions[1] = -(currentYCharIndex*rowHeight + glyphHeight) - rowOffsetY;
                positions[3] = xAdvance + glyphWidth + justifyTextOffsetX;
                positions[4] = -(currentYCharIndex*rowHeight) - rowOffsetY;
                positions[6] = xAdvance + justifyTextOffsetX;
                positions[7] = -(currentYCharIndex*rowHeight) - rowOffsetY;
                positions[9] = xAdvance + justifyTextOffsetX;
                positions[10] = -(currentYCharIndex*rowHeight + glyphHeight) - rowOffsetY;
                positions[12] = xAdvance + glyphWidth + justifyTextOffsetX;
                positions[13] = -(currentYCharIndex*rowHeight + glyphHeight) - rowOffsetY;
                positions[15] = xAdvance + glyphWidth + justifyTextOffsetX;
                positions[16] = -(currentYCharIndex*rowHeight) - rowOffsetY;

                // The render data refers to the glyph subset's material and vertex buffer rather
                // than copying them.
                RCRenderData ecRenderData = rcRenderDataPool.NewObject();
                ecRenderData.MaterialID = subset.MaterialID;
                ecRenderData.Vertices = subset.Vertices;
                rcRenderDataBuffer.add(ecRenderData);

                // Increment the xAdvance by this letter's width.
                xAdvance += glyphWidth;
            }
        }

        // Check in all glyphs that were checked out in this frame.
        for(i = 0; i < checkedOutGlyphs.size(); i++) {
        	bitmapFont.CheckInGlyph(checkedOutGlyphs.get(i));
        }
        // Clearing after check-in leaves the list empty between calls, so it doesn't grow across
        // frames.
        checkedOutGlyphs.clear();
        return rcRenderDataBuffer;
    }

    /**
     * Recomputes componentBounds from the current text and justification. Only bounds type 0
     * produces an AABB, but boundsDirty is cleared for every type.
     */
    public void CreateBounds() {
        MeasureStringInMeters(textDimensionsRect);
        float justifyTextOffsetX = 0.0f;
        if(justification == JUSTIFY_CENTER) {
            justifyTextOffsetX = textDimensionsRect.Left;
        }

        if(entity.GetBoundsType() == 0) {
            // The AABB is given the justified left edge and that edge plus the text width, the
            // negated total height and the top trespass, and 0 and 0.01 as a thin depth; it then
            // takes the entity's world transform.
            componentBounds = new AABB(justifyTextOffsetX, -textDimensionsRect.GetHeight(), 0.0f, textDimensionsRect.GetWidth() + justifyTextOffsetX, TopTresspassLength(), 0.01f);
            componentBounds.WorldTransform.Set(entity.WorldTransform);
        }

        boundsDirty = false;
    }

    /**
     * Takes effect on the next GetRenderData or CreateBounds; boundsDirty is left unchanged here.
     */
    public void Justify(int justification) {
        this.justification = justification;
    }
    public Rect MeasureString(Rect rect) {
        // Same as MeasureStringInMeters except width and height are scaled by 100 into centimeters.
        float width = GetLongestLineWidth(text) * 100.0f, height = ((bitmapFont.RowAdvance * GetLineCount(text)) + BottomTresspassLength() + TopTresspassLength()) * 100.0f;
        return rect.Set(-width*0.5f, height*0.5f, width*0.5f, -height*0.5f);
    }
    /**
     * Height is RowAdvance per line plus how far glyphs reach below the last line and above the
     * first. The rect is set to half the width and half the height on each side of the origin.
     */
    public Rect MeasureStringInMeters(Rect rect) {
        float width = GetLongestLineWidth(text), height = (bitmapFont.RowAdvance * GetLineCount(text)) + BottomTresspassLength() + TopTresspassLength();
        return rect.Set(-width*0.5f, height*0.5f, width*0.5f, -height*0.5f);
    }
    /**
     * Returns, in meters, how far the lowest glyph on the last line reaches below its row: the
     * largest Height - OffsetY, converted with CentimetersToMeters. Returns 0 for empty text or
     * when no value is positive.
     */
    private float BottomTresspassLength() {
        if(text.Size() == 0)
            return 0.0f;

        float largestBottomTresspass = 0.0f;
        // With several lines, only the text after the final newline is scanned; e.g. "ab\ncd"
        // scans "cd".
        if(GetLineCount(text) > 1)
            lastline = text.Substring(lastline, text.LastIndexOf('\n') + 1, text.Size());
        else
            lastline = text.Substring(lastline, 0, text.Size());

        for(int i = 0; i < lastline.Size(); i++) {
            if(lastline.CharAt(i) == ' ' || lastline.CharAt(i) == '\n')
                continue;

            BitmapFont.Glyph glyph = bitmapFont.GetGlyph(lastline.CharAt(i));
            float bottomTresspass = glyph.Height - glyph.OffsetY;
            if(bottomTresspass > largestBottomTresspass)
                largestBottomTresspass = bottomTresspass;
        }

        return MathHelper.CentimetersToMeters(largestBottomTresspass);
    }
    /**
     * Returns the largest amount, in meters, by which a glyph's converted OffsetY exceeds
     * RowAdvance, or 0 for empty text or when none exceeds it. The loop reads text itself over as
     * many leading characters as lastline holds: everything up to the final newline when there are
     * several lines.
     */
    private float TopTresspassLength() {
        if(text.Size() == 0)
            return 0.0f;

        float largestTopTresspass = 0.0f;
        if(GetLineCount(text) > 1)
            lastline = text.Substring(lastline, 0, text.LastIndexOf('\n') + 1);
        else
            lastline = text.Substring(lastline, 0, text.Size());

        for(int i = 0; i < lastline.Size(); i++) {
            if(text.CharAt(i) == ' ' || text.CharAt(i) == '\n')
                continue;

            BitmapFont.Glyph glyph = bitmapFont.GetGlyph(text.CharAt(i));
            float topTresspass = MathHelper.CentimetersToMeters(glyph.OffsetY) - bitmapFont.RowAdvance;
            if(topTresspass > largestTopTresspass)
                largestTopTresspass = topTresspass;
        }

        return largestTopTresspass;
    }

    // Accessors/Mutators
    public final VoidString GetText() {
        return text;
    }
    /**
     * Copies newText, then drops every character the font has no glyph for, keeping newline, space
     * and '\0'; e.g. "a?b" with no '?' glyph becomes "ab". Marks the bounds dirty.
     */
    public void SetText(String newText) {
        text.SetText(newText);
        // i only advances when a character is kept, because RemoveAt shifts the following
        // characters down into slot i.
        for(int i = 0; i < text.Size(); ) {
            char c = text.CharAt(i);
            if(!bitmapFont.CharacterExists(c) && c != '\n' && c != ' ' && c != '\0')
                text.RemoveAt(i);
            else
                i++;
        }

        boundsDirty = true;
    }
    /**
     * Same filtering as the String overload, for a VoidString source.
     */
    public void SetText(VoidString newText) {
        text.SetText(newText);
        for(int i = 0; i < text.Size(); ) {
            char c = text.CharAt(i);
            if(!bitmapFont.CharacterExists(c) && c != '\n' && c != ' ' && c != '\0')
                text.RemoveAt(i);
            else
                i++;
        }

        boundsDirty = true;
    }
    /**
     * The count is the number of newlines plus one, so empty text counts as one line.
     */
    public int GetLineCount(VoidString text) {
        int numLines = 1;
        for(int i = 0; i < text.Size(); i++) {
            if(text.CharAt(i) == '\n')
                numLines++;
        }
        return numLines;
    }
    /**
     * Returns the widest line in meters, where spaces add SpaceAdvance and other characters add
     * their glyph width; e.g. "ab\nc" compares width(a)+width(b) against width(c).
     */
    private float GetLongestLineWidth(VoidString text) {
        float longestLineWidth = 0.0f, currentLineWidth = 0.0f;
        for(int i = 0; i < text.Size(); i++) {
            // Check for newline character
            if(text.CharAt(i) == '\n') {
                if(currentLineWidth > longestLineWidth)
                    longestLineWidth = currentLineWidth;

                currentLineWidth = 0.0f;
            }

            // Check for space character
            else if(text.CharAt(i) == ' ') {
                currentLineWidth += bitmapFont.SpaceAdvance;
            }

            // Otherwise, add this letter's glyph width in meters.
            else {
                currentLineWidth += bitmapFont.GetGlyphWidthInMeters(text.CharAt(i));
            }
        }

        // The last line has no trailing newline, so it is compared after the loop.
        if(currentLineWidth > longestLineWidth)
            longestLineWidth = currentLineWidth;

        return longestLineWidth;
    }
    /**
     * Counterpart to the RegisterBitmapFont call in the constructor.
     */
    public void Release() {
        RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
        rrm.ReleaseBitmapFont(bitmapFont);
    }

    public final BitmapFont GetBitmapFont() {
        return bitmapFont;
    }

    // Class
    public static int JustifyStringToInt(String strJustify) {
        // The match is case-insensitive, and any other string, including "right", maps to
        // JUSTIFY_CENTER. strJustify must be non-null.
        if(strJustify.equalsIgnoreCase("left")) {
            return JUSTIFY_LEFT;
        }
        return JUSTIFY_CENTER;
    }
}
