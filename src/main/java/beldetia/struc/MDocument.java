package beldetia.struc;

import beldetia.struc.graphics.MFont;

import java.awt.Color;
import java.util.Arrays;

/**
 * The document of the sketcher: the table of atom sets and bond sets.
 * Atoms and bonds refer to their set by its sequence number; set 0 is the default set.
 */
public class MDocument implements Cloneable {
    /** Number of atom sets and of bond sets. */
    public static final int SET_COUNT = 64;
    /** Colour mode of a set that has a colour of its own. */
    public static final int SETCOLOR_SPECIFIED = 1;
    /** Colour mode of a set that has no colour of its own. */
    public static final int SETCOLOR_DEFAULT = 2;

    private MFont[] atomSetFonts;
    private int[] atomSetRGB;
    private int[] atomSetColorModes;
    private int[] bondSetRGB;
    private int[] bondSetColorModes;
    private double[] bondSetThickness;

    public MDocument() {
        clearSets();
    }

    /**
     * Returns every set to its defaults: no font, no colour, default thickness.
     */
    public void clearSets() {
        atomSetFonts = new MFont[SET_COUNT];
        atomSetRGB = new int[SET_COUNT];
        atomSetColorModes = new int[SET_COUNT];
        bondSetRGB = new int[SET_COUNT];
        bondSetColorModes = new int[SET_COUNT];
        bondSetThickness = new double[SET_COUNT];
        Arrays.fill(atomSetColorModes, SETCOLOR_DEFAULT);
        Arrays.fill(bondSetColorModes, SETCOLOR_DEFAULT);
    }

    public MFont getAtomSetFont(int seq) {
        return atomSetFonts[seq];
    }

    /**
     * Sets the font of an atom set; null means the default font.
     */
    public void setAtomSetFont(int seq, MFont font) {
        atomSetFonts[seq] = font;
    }

    /**
     * Gives the atom set a colour of its own.
     */
    public void setAtomSetRGB(int seq, int rgb) {
        atomSetRGB[seq] = rgb;
        atomSetColorModes[seq] = SETCOLOR_SPECIFIED;
    }

    public void setAtomSetColorMode(int seq, int mode) {
        atomSetColorModes[seq] = mode;
    }

    /**
     * Returns the colour of the atom set, or null if it has none of its own.
     */
    public Color getAtomSetColor(int seq) {
        return atomSetColorModes[seq] == SETCOLOR_SPECIFIED ? new Color(atomSetRGB[seq]) : null;
    }

    /**
     * Gives the bond set a colour of its own.
     */
    public void setBondSetRGB(int seq, int rgb) {
        bondSetRGB[seq] = rgb;
        bondSetColorModes[seq] = SETCOLOR_SPECIFIED;
    }

    public void setBondSetColorMode(int seq, int mode) {
        bondSetColorModes[seq] = mode;
    }

    /**
     * Returns the colour of the bond set, or null if it has none of its own.
     */
    public Color getBondSetColor(int seq) {
        return bondSetColorModes[seq] == SETCOLOR_SPECIFIED ? new Color(bondSetRGB[seq]) : null;
    }

    /**
     * Returns the line thickness of the bond set; 0 means the default thickness.
     */
    public double getBondSetThickness(int seq) {
        return bondSetThickness[seq];
    }

    public void setBondSetThickness(int seq, double thickness) {
        bondSetThickness[seq] = thickness;
    }

    /**
     * Returns a copy of the set table.
     */
    public Object clone() {
        try {
            MDocument doc = (MDocument)super.clone();
            doc.atomSetFonts = (MFont[])atomSetFonts.clone();
            doc.atomSetRGB = (int[])atomSetRGB.clone();
            doc.atomSetColorModes = (int[])atomSetColorModes.clone();
            doc.bondSetRGB = (int[])bondSetRGB.clone();
            doc.bondSetColorModes = (int[])bondSetColorModes.clone();
            doc.bondSetThickness = (double[])bondSetThickness.clone();
            return doc;
        } catch (CloneNotSupportedException ex) {
            throw new InternalError(ex.toString());
        }
    }
}
