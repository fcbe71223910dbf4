package unnamed;

/**
 * Something placed in a stage: the hero, a platform, an item or an enemy. Positions are stage
 * coordinates; the hit box is on screen, the stage scrolled by GameWorld.stageScroll.
 */
public class Entity {
    protected int posX;
    protected int posY;
    protected int frameWidth;
    protected int frameHeight;
    /** The anchor point inside a frame, {x, y}. */
    protected int[] anchor;
    protected int frameIndex;
    /** 1 faces left, 2 faces right. */
    private byte direction;

    public Entity() {
    }

    /** Placed at x, y with a frame of w by h. */
    public Entity(int x, int y, int w, int h) {
        posX = x;
        posY = y;
        frameWidth = w;
        frameHeight = h;
    }

    public final int getX() {
        return posX;
    }

    public final void setX(int x) {
        posX = x;
    }

    public final int getY() {
        return posY;
    }

    public final void setY(int y) {
        posY = y;
    }

    public final byte getDirection() {
        return direction;
    }

    public final void setDirection(byte direction) {
        this.direction = direction;
    }

    public final int getWidth() {
        return frameWidth;
    }

    /**
     * The box {x, y, w, h} on screen, with the top left corner at the position.
     */
    public final int[] getHitbox() {
        return new int[] {posX - GameWorld.stageScroll, posY, frameWidth, frameHeight};
    }
}
