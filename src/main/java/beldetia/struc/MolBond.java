package beldetia.struc;

/**
 * A bond between two atoms.
 */
public class MolBond {
    private MolAtom atom1;
    private MolAtom atom2;
    private int setSeq = 0;

    public MolBond(MolAtom atom1, MolAtom atom2) {
        this.atom1 = atom1;
        this.atom2 = atom2;
    }

    /**
     * Returns the sequence number of the bond set that the bond belongs to.
     */
    public int getSetSeq() {
        return setSeq;
    }

    public void setSetSeq(int seq) {
        setSeq = seq;
    }
}
