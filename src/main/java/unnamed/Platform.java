package unnamed;

/**
 * A platform of a stage, which the hero stands on and cannot walk through; type 1 is water, in
 * which the hero sinks. The class also keeps the soft-key codes of the handset family.
 */
public final class Platform extends Entity {
    /** Key codes of the left and right soft keys. */
    static int leftSoftKey;
    static int rightSoftKey;

    private final int type;

    /**
     * Picks the handset family. Family 1 sends -6 and -7 for the soft keys.
     */
    public static void init(int family) {
        if (family == 1) {
            leftSoftKey = -6;
            rightSoftKey = -7;
        }
    }

    Platform(int x, int y, int w, int h, int type) {
        super(x, y, w, h);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Where the hero's feet rest: one pixel above the platform, so that standing on it does not
     * count as touching it and the hero can walk along it.
     */
    public int getTop() {
        return posY - 1;
    }
}
