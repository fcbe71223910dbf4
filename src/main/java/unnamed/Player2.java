/*
 * Runs the player of a side-scrolling stage as a byte state machine. setState picks the frame
 * sequence and sprite sheet, update moves and animates each tick and then checks hazards and
 * enemies, and handleInput turns key flags into state changes. move applies a step, resolves
 * platform overlaps, clamps to the world and starts falls or ground snaps, while takeDamage and
 * addScore change the shared health, lives and score. start must run first: state begins at 0, so
 * a later setState((byte)0) would return early with frames and sprite still null.
 */
package unnamed;

import com.valroto.slm.BaseScreen;
import com.valroto.slm.NumberRenderer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Player2 extends Entity
{

    private int lives;
    private int health;
    private int score;
    private int damage;
    /**
     * State codes as the code uses them: 0 walk, 1 stand, 2 rise, 3 fire, 4 fall, 5 respawn blink,
     * 6 sink after touching a type 1 platform.
     */
    private byte state;
    /**
     * Sequence of sheet columns for the current state; frameIndex steps through it and render
     * multiplies the entry by frameWidth.
     */
    private int[] frames;
    private Image sprite;
    /**
     * Indexed by state, except that setState gives state 5 entry 1. In entry 2 the repeated 1
     * holds the second fly column for eight ticks.
     */
    private static final int frameSets[][];
    private GameWorld level;
    
    static 
    {
        frameSets = new int[7][];
        frameSets[0] = (new int []{
            0, 1, 2
        });
        frameSets[1] = (new int []{
            0
        });
        frameSets[2] = (new int []{
            0, 1, 1, 1, 1, 1, 1, 1, 1
        });
        frameSets[3] = (new int []{
            0, 1, 2, 3
        });
        frameSets[4] = (new int []{
            2
        });
        frameSets[5] = (new int []{
            1
        });
        frameSets[6] = (new int []{
            2
        });
    }
    
    /**
     * The player starts with 3 lives and 100 health, and deals 35 damage per landed fire hit.
     */
    public Player2(GameWorld level)
    {
        lives = 3;
        health = 100;
        score = 0;
        damage = 35;
        state = 0;
        frames = null;
        sprite = null;
        this.level = level;
    }
    
    public final void start()
    {
        // Respawn state at (100, 200) facing 2, the direction move walks toward positive x.
        setState((byte)5);
        setX(100);
        setY(200);
        setDirection((byte)2);
    }
    
    private void setState(byte state)
    {
        // Returning on the same state keeps frameIndex and the loaded sheet, so holding a key does
        // not restart its animation.
        if(this.state == state)
            return;
        this.state = state;
        if(this.state == 5)
            frames = frameSets[1];
        else
            frames = frameSets[state];
        // frameWidth is the sheet width over its column count, so a 90 px walk sheet gives 30 px
        // frames. Only states 1 and 5 set anchor; the others keep the last one, which the hitboxes
        // use.
        switch(this.state)
        {
        default:
            break;

        case 0:
            sprite = GameUtils.loadImage("/walk.png");
            frameWidth = sprite.getWidth() / 3;
            frameHeight = sprite.getHeight();
            break;

        case 2:
        case 4:
        case 6:
            sprite = GameUtils.loadImage("/fly.png");
            frameWidth = sprite.getWidth() / 3;
            frameHeight = sprite.getHeight();
            break;

        case 3:
            sprite = GameUtils.loadImage("/fire.png");
            frameWidth = sprite.getWidth() / 4;
            frameHeight = sprite.getHeight();
            break;

        case 1:
        case 5:
            sprite = GameUtils.loadImage("/stay.png");
            frameWidth = sprite.getWidth();
            frameHeight = sprite.getHeight();
            anchor = (new int[] {
                frameWidth / 2, (frameHeight / 3) * 2
            });
            break;
        }
        frameIndex = 0;
    }
    
    /**
     * frameIndex can equal frames.length for one tick before finishAnimation runs, so the modulo
     * keeps the lookup in range. Facing 1 mirrors the sprite, and the HCENTER|BOTTOM anchor
     * centres it on x with its feet on y.
     */
    public final void render(Graphics g)
    {
        int frame = frames[frameIndex % frames.length];
        int transform = 0;
        if(getDirection() == 1)
            transform = Sprite.TRANS_MIRROR;
        switch(state)
        {
        // The fire sheet is drawn 20 px ahead of the player in the facing direction.
        case 3:
            if(getDirection() == 2)
                GameUtils.drawRegionAnchored(g, sprite, frameWidth * frame, 0, frameWidth, frameHeight, transform, (getScreenX() + 25) - 5, getY(), Graphics.HCENTER | Graphics.BOTTOM);
            else
                GameUtils.drawRegionAnchored(g, sprite, frameWidth * frame, 0, frameWidth, frameHeight, transform, (getScreenX() - 25) + 5, getY(), Graphics.HCENTER | Graphics.BOTTOM);
            return;
            
        case 5:
            // blink while respawning: draw only on even frames
            if(frameIndex % 2 == 0)
                GameUtils.drawRegionAnchored(g, sprite, frameWidth * frame, 0, frameWidth, frameHeight, transform, getScreenX(), getY(), Graphics.HCENTER | Graphics.BOTTOM);
            return;
            
        case 1: 
            // Standing adds a small random vertical offset from randomInt(0, 2) each frame.
            GameUtils.drawRegionAnchored(g, sprite, frameWidth * frame, 0, frameWidth, frameHeight, transform, getScreenX(), getY() + GameUtils.randomInt(0, 2), Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }
        GameUtils.drawRegionAnchored(g, sprite, frameWidth * frame, 0, frameWidth, frameHeight, transform, getScreenX(), getY(), Graphics.HCENTER | Graphics.BOTTOM);
    }
    
    public final void renderHud(Graphics g)
    {
        Image lifeIcon = GameUtils.loadImage("/life.png");
        GameUtils.drawImageOrRegion(g, lifeIcon, 10, 10, 0);
        NumberRenderer.drawScore(g, lives, 10 + lifeIcon.getWidth(), 15, 0);
        // Anchored RIGHT|TOP, so the score ends 10 px from the right edge.
        NumberRenderer.drawNumber(g, score, GameUtils.loadImage("/number.png"), Screen.getInstance().getWidth() - 10, 15, Graphics.RIGHT | Graphics.TOP);
        // Health buckets: 1 to 34 shows one drop, 35 to 69 two, 70 and up three, and 0 or less
        // none. At 50 health, drops go at x 90 and 90 plus the image width.
        int bloodCount = 0;
        if(health > 0)
            if(health < 35)
                bloodCount = 1;
            else
            if(health < 70)
                bloodCount = 2;
            else
                bloodCount = 3;
        Image bloodImg = GameUtils.loadImage("/imgblood.png");
        for(int i = 0; i < bloodCount; i++)
            GameUtils.drawImageOrRegion(g, bloodImg, 90 + i * bloodImg.getWidth(), 15, 0);

    }
    
    public final void update()
    {
        switch(state)
        {
        default:
            break;

        case 0:
            if(getDirection() == 1)
                move(-5, 0);
            else
            if(getDirection() == 2)
                move(5, 0);
            // move may already have switched state by a ground snap, a fall or a sink, and then
            // the walk frames are not advanced.
            if(state != 0)
                break;
            // The walk cycle steps frameIndex 0, 1, 2 and stays one more tick at 3, where render
            // shows column 0, before finishAnimation stands the player up.
            if(frameIndex == frames.length)
            {
                finishAnimation();
                break;
            }
            frameIndex++;
            break;

        case 2:
            // Rising moves 10 px on each of 10 ticks (frameIndex 0 to 9), so a jump climbs 100 px
            // before finishAnimation starts a fall.
            move(0, -10);
            if(frameIndex == frames.length)
            {
                finishAnimation();
                break;
            }
            frameIndex++;
            break;

        case 4:
            // Falling and sinking only push down; move ends a fall by snapping to a platform top
            // or the ground.
            move(0, 10);
            break;

        case 6:
            move(0, 10);
            break;

        case 3:
            // Firing also pulls down 10 px per tick, and move's ground snap leaves state 3 in
            // place so the attack finishes.
            if(frameIndex == frames.length)
                finishAnimation();
            else
                frameIndex++;
            move(0, 10);
            break;

        case 5:
            // Respawn blinks for 10 ticks, then the player falls.
            frameIndex++;
            if(frameIndex < 10)
                break;
            setState((byte)4);
            break;
        }
        int size = level.getItems().size();
        int hitbox[] = null;
        int attHit[];
        int bounds[] = getHitBox();
        for(int i = 0; i < size; i++)
        {
            Hazard cHazard = (Hazard)level.getItems().elementAt(i);
            hitbox = cHazard.getHitbox();
            // After removing a finished hazard, decrementing size and i keeps the loop on the
            // element that shifted into slot i.
            if(cHazard.isDone())
            {
                level.getItems().removeElementAt(i);
                size--;
                i--;
                continue;
            }
            if(!NumberRenderer.intersects(hitbox, bounds))
                continue;
            // A type 4 hazard advances the stage and ends the round with result 0. The loop still
            // continues through the remaining hazards.
            if(cHazard.getType() == 4)
            {
                GameWorld.setStage(GameWorld.getStage()+1);
                level.reportStage();
                level.game.setEndResult((byte)0);
                level.game.setState((byte)21);
                continue;
            }
            // Other hazards give their score once and are marked done, so the next update removes
            // them.
            addScore(cHazard.getScore());
            cHazard.setDone(true);
        }

        size = level.getEnemies().size();
        if(state == 3)
        {
            // the attack box only exists on the second fire frame, in front of the player
            attHit = state == 3 && frameIndex == 1 ? (getDirection() != 1 ? (new int[] {
                getScreenX() - 5 - frameWidth / 2 + 25, getY() - anchor[1], frameWidth - 25 + 10, anchor[1]
            }) : (new int[] {
                (getScreenX() - frameWidth / 2 - 25) - 5, getY() - anchor[1], frameWidth - 25 + 10, anchor[1]
            })) : null;
        } else
        {
            // When not firing, the player's own box is used, so touching an enemy hurts the
            // player.
            attHit = getHitBox();
        }
        for(int i = 0; i < size; i++)
        {
            Enemy cEnemy = (Enemy)level.getEnemies().elementAt(i);
            if(cEnemy.isDead())
            {
                level.getEnemies().removeElementAt(i);
                i--;
                size--;
                continue;
            }
            // attHit is null on every fire frame except 1, so those frames touch no enemy.
            if(attHit == null || !NumberRenderer.intersects(attHit, cEnemy.getHitbox()))
                continue;
            // When randomInt returns 0 the swing misses and falls through, and the player takes 5
            // damage instead.
            if(state == 3 && GameUtils.randomInt(0, 5) != 0)
            {
                cEnemy.takeDamage(-damage);
                if(cEnemy.getHealth() <= 0)
                    addScore(cEnemy.getScore());
                // Each break limits a tick to one enemy interaction.
                break;
            }
            // A false result means no lives remain, and the round ends with result 1.
            if(!takeDamage(-5))
            {
                level.game.setEndResult((byte)1);
                level.game.setState((byte)21);
            }
            break;
        }

    }
    
    private boolean tryFall(byte forState)
    {
        // This only acts when the current state is forState. Above the surface under the hero, the
        // player switches to falling.
        if(state != forState)
            return false;
        // Smaller y is higher, so a y below the surface top means the player is in the air.
        int start = level.getSurfaceTop(this);
        if(getY() < start)
        {
            if(state != 6 && state != 4)
                setState((byte)4);
            return true;
        }
        return false;
    }
    
    private void finishAnimation()
    {
        // Rising and respawn end in a fall, firing falls only if airborne, and walk, stand and
        // fall end standing.
        switch(state)
        {
        case 5:
            setState((byte)4);
            return;

        case 3:
            if(tryFall((byte)3))
                return;
            break;
        	
        case 2: 
            setState((byte)4);
            return;
            
        case 0:
        case 1:
        case 4:
        }
        setState((byte)1);
    }
    
    public final void handleInput(int keys)
    {
        // Input is ignored while respawning or sinking.
        if(state == 5 || state == 6)
            return;
        // Left is tested before right, and both before fire and jump, so only the first matching
        // flag group acts.
        if(BaseScreen.hasFlag(keys, 4112))
        {
            setDirection((byte)1);
            // In the air the key steers 5 px; on the ground it switches to walking, and update
            // does the moving.
            if(state == 4 || state == 2)
            {
                move(-5, 0);
                return;
            } else
            {
                setState((byte)0);
                return;
            }
        }
        if(BaseScreen.hasFlag(keys, 8256))
        {
            setDirection((byte)2);
            if(state == 4 || state == 2)
            {
                move(5, 0);
                return;
            } else
            {
                setState((byte)0);
                return;
            }
        }
        if(BaseScreen.hasFlag(keys, 16416))
        {
            setState((byte)3);
            return;
        }
        // A jump starts only from walking or standing.
        if(BaseScreen.hasFlag(keys, 1028) && state != 2 && state != 4 && state != 6 && state != 3)
            setState((byte)2);
    }
    
    private boolean move(int x, int y)
    {
        // Position changes first so that the hitbox below reflects the new spot.
        posX = posX + x;
        posY = posY + y;
        int size = level.getPlatforms().size();
        Platform cPlatform = null;
        int[] bounds = getHitBox();
        boolean collision = false;
        for(int i = 0; i < size; i++)
        {
        	cPlatform = (Platform)level.getPlatforms().elementAt(i);
        	int dest[] = cPlatform.getHitbox();
        	if(NumberRenderer.intersects(dest, bounds))
        	{
        		// Downward motion lands on the platform top, and horizontal motion is undone.
        		// Upward motion passes through but still counts as a collision, which blocks the
        		// ground snap.
        		if(cPlatform.getType() == 1)
        			setState((byte)6);
        		else
        		if(y >= 0)
        		{
        			if(y > 0)
        			{
        				posY = cPlatform.getTop();
        				if(state != 3)
        					setState((byte)1);
        			} 
        			else
        			if(x > 0)
        				posX -= x;
        			else if(x < 0)
        				posX -= x;
        		}
        		collision = true;
        	}
        }
        // x is clamped to 0 through the world width, and y only at the top.
        if(posX < 0)
            posX = 0;
        else
        if(posX > GameWorld.getWorldWidth())
            posX = GameWorld.getWorldWidth();
        if(posY < 0)
            posY = 0;
        // In walk state, tryFall runs first and may start a fall, which skips the ground snap.
        // In state 6 the player sinks until 20 px above the screen bottom, then is moved back and
        // loses 100 health.
        if(!tryFall((byte)0) && !collision && posY > GameWorld.groundY)
        	if(state == 6)
        		{
        			if(posY > Screen.getInstance().getHeight() - 20)
        			{
        				// The player is sent back by half its width and lifted to y 100.
        				move(-getWidth() / 2, -getY() + 100);
        				// 100 damage always empties health, since health never exceeds 100 here.
        				// On a surviving life takeDamage already moves the player and sets state
        				// 5, so this setState returns early.
        				if(!takeDamage(-100))
        				{
        					level.game.setEndResult((byte)1);
        					level.game.setState((byte)21);
        				} else
        					setState((byte)5);
        			}
        		} else
        		{
        			posY = GameWorld.groundY;
        			if(state != 3)
        				setState((byte)1);
        		}
        // Returns true when no platform was overlapped; no caller in this class reads it.
        return !collision;
    }
    
    private void addScore(int num)
    {
        score += num;
    }
    
    public final int getScreenX()
    {
        // World x minus the scroll: x 300 with scroll 120 gives 180.
        return getX() - GameWorld.stageScroll;
    }
    
    public final int getScreenY()
    {
        return getY();
    }
    
    private int[] getHitBox()
    {
        // Box of anchor size, centred on screen x and ending at y. Anchor {15, 40} at screen x 180
        // and y 200 gives {173, 160, 15, 40}.
        return (new int[] {
            getScreenX() - anchor[0] / 2, getY() - anchor[1], anchor[0], anchor[1]
        });
    }
    
    public final int getHealth()
    {
        return health;
    }
    
    public final void setHealth(int h)
    {
        health = h;
    }
    
    private boolean takeDamage(int num)
    {
        // Negative num is damage. At lives 3 and health 5, takeDamage(-5) brings health to 0 and
        // lives to 2, then resets health to 100 and respawns. When lives reach 0 it returns false
        // and health is left as it is.
        if(lives < 0)
            return false;

        health+=num;
        if(health <= 0)
        {
            lives--;
            if(lives <= 0)
            {
                level.reportStage();
                return false;
            } else
            {
                health = 100;
                level.reportStage();
                move(-getWidth() / 2, -getY() + 150);
                setState((byte)5);
                return true;
            }
        }
        return true;
    }
    
    public final void setLives(int l)
    {
        // setLives, setScore and setHealth write directly, without the checks in takeDamage.
        lives = l;
    }
    
    public final void setScore(int s)
    {
        score = s;
    }
    
    public final int getLives()
    {
        return lives;
    }
    
    public final int getScore()
    {
        return score;
    }

}
