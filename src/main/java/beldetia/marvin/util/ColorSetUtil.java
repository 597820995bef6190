package beldetia.marvin.util;

import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.Color;

/**
 * Helpers for the colours of the atom and bond sets.
 */
public class ColorSetUtil {
    /**
     * Gives the colour of the default set (set 0) to each set used by the molecule
     * that has no colour of its own.
     * @param doc   the document holding the sets
     * @param piece the molecule whose sets are coloured
     */
    public static void copyDefaultSetColor(MDocument doc, Molecule piece) {
        Color atomColor = doc.getAtomSetColor(0);
        if (atomColor != null) {
            MolAtom[] atoms = piece.getAtomArray();
            for (int i = 0; i < atoms.length; i++) {
                if (doc.getAtomSetColor(atoms[i].getSetSeq()) == null) {
                    doc.setAtomSetRGB(atoms[i].getSetSeq(), atomColor.getRGB());
                }
            }
        }
        Color bondColor = doc.getBondSetColor(0);
        if (bondColor != null) {
            MolBond[] bonds = piece.getBondArray();
            for (int i = 0; i < bonds.length; i++) {
                if (doc.getBondSetColor(bonds[i].getSetSeq()) == null) {
                    doc.setBondSetRGB(bonds[i].getSetSeq(), bondColor.getRGB());
                }
            }
        }
    }
}
