package beldetia.marvin.paint.internal;

/**
 * Stand-in for the molecule renderer, which is not part of this project:
 * it holds the set palette and the colours, and draws nothing.
 */
public class MolPainter {
    private MolPainterCommon common = new MolPainterCommon();
    private ColorCollection colors = new ColorCollection();

    public MolPainterCommon getCommon() {
        return common;
    }

    public ColorCollection getColors() {
        return colors;
    }
}
