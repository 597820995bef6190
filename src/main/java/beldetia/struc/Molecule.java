/*
 * Keeps atoms and bonds in insertion order in two lists, duplicates included. The array getters
 * return a new array on each call, so changing a returned array does not change the molecule.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * A molecule: its atoms and bonds.
 */
public class Molecule {
    private List atoms = new ArrayList();
    private List bonds = new ArrayList();

    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    public void add(MolBond bond) {
        bonds.add(bond);
    }

    public MolAtom[] getAtomArray() {
        return (MolAtom[])atoms.toArray(new MolAtom[atoms.size()]);
    }

    public MolBond[] getBondArray() {
        return (MolBond[])bonds.toArray(new MolBond[bonds.size()]);
    }
}
