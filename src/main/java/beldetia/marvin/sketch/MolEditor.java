package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor of the sketcher: the edited molecule, its document and its painter.
 */
public class MolEditor {
    private Molecule mol = new Molecule();
    private MDocument document = new MDocument();
    private MolPainter painter = new MolPainter();
    private List history = new ArrayList();

    public Molecule getMol() {
        return mol;
    }

    /**
     * Returns the molecule that the editor works on.
     */
    public Molecule getPiece() {
        return mol;
    }

    public MDocument getDocument() {
        return document;
    }

    public MolPainter getPainter() {
        return painter;
    }

    /**
     * Records an undo step: the set table and the set sequences of the atoms and bonds.
     */
    public void historize() {
        MolAtom[] atoms = mol.getAtomArray();
        int[] atomSeqs = new int[atoms.length];
        for (int i = 0; i < atoms.length; i++) {
            atomSeqs[i] = atoms[i].getSetSeq();
        }
        MolBond[] bonds = mol.getBondArray();
        int[] bondSeqs = new int[bonds.length];
        for (int i = 0; i < bonds.length; i++) {
            bondSeqs[i] = bonds[i].getSetSeq();
        }
        history.add(new Object[] {document.clone(), atomSeqs, bondSeqs});
    }
}
