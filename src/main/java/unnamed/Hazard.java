package unnamed;

/**
 * An item of a stage. Touching it gives its score, which may be negative, and it is gone; type 4
 * is the stage's exit.
 */
public final class Hazard extends Entity {
    private final int type;
    private final int score;
    private boolean done;

    Hazard(int x, int y, int w, int h, int type, int score) {
        super(x, y, w, h);
        this.type = type;
        this.score = score;
    }

    public int getType() {
        return type;
    }

    /** The score it gives. */
    public int getScore() {
        return score;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
