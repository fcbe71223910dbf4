package unnamed;

/**
 * An enemy of a stage. It hurts the hero on contact and is beaten when its health runs out.
 */
public final class Enemy extends Entity {
    /** Which of enemy1.png to enemy6.png it is drawn with. */
    final int kind;
    private int health;
    private final int score;

    Enemy(int x, int y, int w, int h, int kind, int health, int score) {
        super(x, y, w, h);
        this.kind = kind;
        this.health = health;
        this.score = score;
    }

    /** The amount is negative. */
    public void takeDamage(int amount) {
        health += amount;
    }

    public int getHealth() {
        return health;
    }

    public boolean isDead() {
        return health <= 0;
    }

    /** The score for beating it. */
    public int getScore() {
        return score;
    }
}
