/*
 * Draws a badge whose look depends on timer. Below 1500 a 43-pixel-wide strip slides in from the
 * right while bouncing; up to 2250 wider crops of 43, 56 or 93 pixels are shown; above that the
 * full image is drawn. init must run before draw, since it loads the image and derives the bounce
 * height and slide distance from it. addProgress advances timer, capped at timerMax, after
 * ignoring the first delayFrames calls. The cropped branches report their drawn area through
 * GameWorld.addRect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBadge {
    public static Image badgeImage = null;
    public static int bounceHeight;
    public static int slideDistance;
    public static int timer;
    public static int timerMax;
    public static int delayFrames = 0;

    public static final void init() {
        badgeImage = GameWorld.loadImage(2, 0);
        ProgressBadge.timer = (ProgressBadge.timerMax = 0);
        ProgressBadge.delayFrames = 2;
        // Subtraction binds before the shift: a 320-pixel screen with a 100-pixel image gives 110.
        ProgressBadge.bounceHeight = GameCanvas.screenHeight - badgeImage.getHeight() >> 1;
        ProgressBadge.slideDistance = GameCanvas.screenWidth + badgeImage.getWidth() >> 1;
    }

    public static final void release() {
        badgeImage = null;
    }

    public static final void setTimerMax(int max) {
        ProgressBadge.timerMax = max;
    }

    public static final void addProgress(int amount) {
        // The first two calls after init leave timer untouched.
        if (delayFrames > 0) {
            delayFrames--;
            return;
        }
        timer += amount;
        if (timer > timerMax) timer = timerMax;
    }

    public static final void draw(Graphics g) {
        int height = badgeImage.getHeight();
        int x = GameCanvas.screenWidth - slideDistance;
        int y = GameCanvas.screenHeight - height >> 1;
        if (timer > 2250) {
            g.drawImage(badgeImage, x, y, Graphics.TOP | Graphics.LEFT);
        } else if (timer > 1500) {
            int cropWidth = timer > 2000 ? 93 : (timer > 1750 ? 56 : 43);
            GameCanvas.drawClipped(g, badgeImage, x, y, cropWidth, height, 0, 0);
            GameWorld.addRect(x, y, cropWidth, height);
        } else {
            // slides in from the right while bouncing along a parabola every 500 ticks
            int phase;
            // Phase runs from -250 to 249, so phaseSquared peaks at 62500: at phase 0 the badge is
            // bounceHeight above y, and at phase -250 it is at y.
            int phaseSquared = ((phase = timer % 500 - 250) * phase);
            int bounceY = y - (bounceHeight - ((bounceHeight * phaseSquared) / 62500));
            // At timer 0 slideX equals screenWidth, off the right edge; at 1500 it reaches x.
            int slideX = x + ((slideDistance * (1500 - timer)) / 1500);
            GameCanvas.drawClipped(g, badgeImage, slideX, bounceY, 43, height, 0, 0);
            GameWorld.addRect(slideX, bounceY, 43, height);
        }
    }
}
