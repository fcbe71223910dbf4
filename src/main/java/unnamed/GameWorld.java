package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.valroto.slm.RecordData;

/**
 * The stage being played: its platforms, items and enemies, drawn scrolled so that the hero
 * stays in view.
 */
public final class GameWorld {
    /** Where the hero stands when no platform is under it. */
    public static final int groundY = 280;
    /** How far the stage is scrolled to the left. */
    public static int stageScroll;
    private static final int worldWidth = 720;
    private static int stage;

    // Per stage: platforms {x, y, w, h, type} (type 1 water, the others tiled with wodden2.png),
    // items {x, y, w, h, type, score} (type 4 the exit) and enemies {x, y, w, h, kind, health, score}.
    private static final int[][][] PLATFORMS = {
        {{200, 200, 80, 12, 0}, {400, 244, 40, 36, 0}, {520, 280, 60, 40, 1}},
        {{160, 210, 120, 12, 0}, {320, 160, 80, 12, 0}, {460, 280, 80, 40, 1}, {600, 244, 40, 36, 0}},
        {{120, 244, 40, 36, 0}, {240, 200, 80, 12, 0}, {380, 280, 60, 40, 1}, {500, 190, 120, 12, 0}}
    };
    private static final int[][][] ITEMS = {
        {{230, 170, 20, 20, 0, 100}, {330, 260, 20, 20, 1, -50}, {660, 240, 40, 40, 4, 0}},
        {{200, 180, 20, 20, 0, 100}, {350, 130, 20, 20, 0, 200}, {570, 260, 20, 20, 1, -50}, {670, 240, 40, 40, 4, 0}},
        {{270, 170, 20, 20, 0, 100}, {550, 160, 20, 20, 0, 300}, {460, 260, 20, 20, 1, -100}, {670, 240, 40, 40, 4, 0}}
    };
    private static final int[][][] ENEMIES = {
        {{300, 240, 40, 40, 1, 70, 50}, {620, 240, 40, 40, 2, 70, 50}},
        {{380, 240, 40, 40, 3, 70, 80}, {560, 240, 40, 40, 4, 105, 100}},
        {{300, 240, 40, 40, 5, 105, 100}, {620, 240, 40, 40, 6, 140, 150}}
    };
    private static final int[] SKY = {0x87ceeb, 0xf4a460, 0x483d8b};

    /** The screen that runs the play. */
    public final GameCallback game;
    private Player2 player;
    /** The colour of the built stage's sky. */
    private int sky;
    private final Vector platforms = new Vector();
    private final Vector items = new Vector();
    private final Vector enemies = new Vector();

    public GameWorld(GameCallback game) {
        this.game = game;
    }

    /** Builds the level of a stage. */
    public void init(int stage) {
        setStage(stage);
        sky = SKY[stage];
        stageScroll = 0;
        platforms.removeAllElements();
        items.removeAllElements();
        enemies.removeAllElements();
        for (int i = 0; i < PLATFORMS[stage].length; i++) {
            int[] p = PLATFORMS[stage][i];
            platforms.addElement(new Platform(p[0], p[1], p[2], p[3], p[4]));
        }
        for (int i = 0; i < ITEMS[stage].length; i++) {
            int[] h = ITEMS[stage][i];
            items.addElement(new Hazard(h[0], h[1], h[2], h[3], h[4], h[5]));
        }
        for (int i = 0; i < ENEMIES[stage].length; i++) {
            int[] e = ENEMIES[stage][i];
            enemies.addElement(new Enemy(e[0], e[1], e[2], e[3], e[4], e[5], e[6]));
        }
    }

    public void setPlayer(Player2 player) {
        this.player = player;
    }

    /**
     * Scrolls the stage to the hero and draws it with its top left corner at x, y.
     */
    public void render(Graphics g, int x, int y) {
        int width = Screen.getInstance().getWidth();
        int height = Screen.getInstance().getHeight();
        stageScroll = Math.max(0, Math.min(player.getX() - width / 2, worldWidth - width));
        g.setColor(sky);
        g.fillRect(x, y, width, groundY);
        g.setColor(0x8b5a2b);
        g.fillRect(x, y + groundY, width, height - groundY);
        Image wood = GameUtils.loadImage("/wodden2.png");
        for (int i = 0; i < platforms.size(); i++) {
            Platform platform = (Platform) platforms.elementAt(i);
            int[] box = platform.getHitbox();
            if (platform.getType() == 1) {
                g.setColor(0x1e90ff);
                g.fillRect(x + box[0], y + box[1], box[2], box[3]);
                continue;
            }
            for (int tx = 0; tx < box[2]; tx += wood.getWidth()) {
                for (int ty = 0; ty < box[3]; ty += wood.getHeight()) {
                    g.drawImage(wood, x + box[0] + tx, y + box[1] + ty, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        for (int i = 0; i < items.size(); i++) {
            Hazard item = (Hazard) items.elementAt(i);
            int[] box = item.getHitbox();
            String image = item.getType() == 4 ? "/box.png" : item.getScore() < 0 ? "/jiuzi.png" : "/pingguo.png";
            g.drawImage(GameUtils.loadImage(image), x + box[0], y + box[1], Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < enemies.size(); i++) {
            Enemy enemy = (Enemy) enemies.elementAt(i);
            int[] box = enemy.getHitbox();
            g.drawImage(GameUtils.loadImage("/enemy" + enemy.kind + ".png"), x + box[0], y + box[1],
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public Vector getPlatforms() {
        return platforms;
    }

    public Vector getItems() {
        return items;
    }

    public Vector getEnemies() {
        return enemies;
    }

    /**
     * The top of the surface under the hero: the highest platform top at or below its feet, or
     * the ground.
     */
    public int getSurfaceTop(Player2 player) {
        int top = groundY;
        int x = player.getScreenX();
        for (int i = 0; i < platforms.size(); i++) {
            Platform platform = (Platform) platforms.elementAt(i);
            int[] box = platform.getHitbox();
            if (platform.getType() != 1 && x >= box[0] && x <= box[0] + box[2]
                    && platform.getTop() >= player.getY() && platform.getTop() < top) {
                top = platform.getTop();
            }
        }
        return top;
    }

    public static int getWorldWidth() {
        return worldWidth;
    }

    public static int getStage() {
        return stage;
    }

    public static void setStage(int next) {
        stage = next;
    }

    /** Saves the stage and the hero's lives, health and score as the progress. */
    public void reportStage() {
        RecordData.getInstance().recordResult(stage, player.getLives(), player.getHealth(), player.getScore());
    }
}
