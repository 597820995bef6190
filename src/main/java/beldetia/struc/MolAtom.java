package beldetia.struc;

/**
 * An atom of a molecule.
 */
public class MolAtom {
    private int setSeq = 0;

    /**
     * Returns the sequence number of the atom set that the atom belongs to.
     */
    public int getSetSeq() {
        return setSeq;
    }

    public void setSetSeq(int seq) {
        setSeq = seq;
    }
}
