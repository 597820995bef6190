package beldetia.struc;

/**
 * The selected atoms and bonds of a molecule.
 */
public class SelectionMolecule extends Molecule {
    public boolean isEmpty() {
        return getAtomArray().length == 0 && getBondArray().length == 0;
    }

    /**
     * Tells whether only atoms are selected.
     */
    public boolean isAtom() {
        return getAtomArray().length > 0 && getBondArray().length == 0;
    }

    /**
     * Tells whether only bonds are selected.
     */
    public boolean isBond() {
        return getAtomArray().length == 0 && getBondArray().length > 0;
    }
}
