/*
 * Moves a horizontal camera over a circular track trackLength pixels long and keeps the four
 * karts' x positions on the same lap as the camera. initLayout and setViewport set the view size
 * and vertical limits before scrollTo runs. scrollTo may hold the camera still once the player's
 * stepCount exceeds the lap count and followTarget is under 30 pixels ahead. It re-wraps karts
 * near the seam, moves the camera with wrap and vertical clamping, and, when the camera itself
 * wrapped, rebuilds each kart's x from its offset to the target. It ends with
 * GameWorld.updateVisibility.
 */
package unnamed;

public final class Scroller {
    public static int scrollX;
    public static int topMargin;
    public static int cameraX;
    public static int cameraY;
    public static int viewWidth;
    public static int bottomOffset;
    public static int scrollDelta;
    public static int trackLength;
    public static int minCameraY;
    public static int viewportHeight;
    public static int[] laneOffsets = new int[4];

    public static final void initLayout() {
        scrollX = 0;
        topMargin = GameCanvas.lineSpacing * 2;
        viewWidth = GameCanvas.screenWidth;
        // terrain view width is rounded up to a multiple of 16
        GameWorld.alignedViewWidth = ((viewWidth & (15)) != 0) ? ((viewWidth & (65535 - 15)) + 16) : viewWidth;
        // Vertical room left below the top margin once image 8's height is taken off the screen.
        bottomOffset = GameCanvas.screenHeight - GameCanvas.images[8].getHeight() - topMargin;
    }

    public static final void setViewport(int viewX, int viewHeight) {
        cameraY = 0;
        cameraX = 0;
        minCameraY = 0;
        viewportHeight = viewHeight;
        scrollDelta = 0;
    }

    public static final void scrollTo(int targetX, int targetY) {
        int followX = 0;
        int holdCamera = 0;
        if (GameWorld.player.stepCount > GameWorld.lapCount && GameWorld.followTarget != null) {
            followX = GameWorld.followTarget[11] >> 10;
            // A target inside the first screen while the camera is past it has wrapped: with
            // trackLength 2000, cameraX 1900 and followX 50, followX becomes 2050, 150 ahead, so
            // no hold.
            if (cameraX > viewWidth && followX < viewWidth) {
                followX += trackLength;
            }
            if (followX - cameraX < 30) {
                holdCamera = 1;
            }
        }
        if (holdCamera == 0) {
            scrollDelta += targetX - cameraX;
        }
        // keep every kart on the same wrap of the circular track as the camera
        for (int p = 0; p < 4; p++) {
            Kart kart = GameWorld.actors[p];
            int needsUpdate = 0;
            int px = kart.pos[0] >> 10;
            // Offset from the unwrapped target, used to rebuild positions if the camera wraps
            // below.
            laneOffsets[p] = px - targetX;
            // Beyond the end the kart moves back a lap unless the camera is near the end; within
            // the first screen it moves forward a lap when the camera is near the end; a negative
            // x gains enough laps, so -2500 on a 1000 track becomes 500.
            if (px > trackLength) {
                if (targetX < trackLength - viewWidth) {
                    px -= trackLength;
                    needsUpdate = 1;
                }
            } else if ((px >= 0) && (px < viewWidth)) {
                if (targetX > (trackLength - viewWidth)) {
                    px += trackLength;
                    needsUpdate = 1;
                }
            } else if (px < 0) {
                needsUpdate = 1;
                int wraps = -px / trackLength;
                wraps++;
                px += wraps * trackLength;
            }
            if (needsUpdate != 0) {
                // Body points keep their offsets from pos across the jump, and lastPos is set to
                // the same value.
                int edgeOffset0 = kart.bodyPts[0][0] - kart.pos[0];
                int edgeOffset1 = kart.bodyPts[1][0] - kart.pos[0];
                kart.pos[0] = px << 10;
                kart.lastPos[0] = kart.pos[0];
                kart.bodyPts[0][0] = kart.pos[0] + edgeOffset0;
                kart.bodyPts[1][0] = kart.pos[0] + edgeOffset1;
            }
        }
        int needsUpdate = 0;
        if (holdCamera == 0) {
            // A negative target gets one lap added, so -30 becomes trackLength - 30.
            cameraX = targetX;
            if (targetX < 0) {
                cameraX += trackLength;
                needsUpdate = 1;
            } else if (targetX >= trackLength) {
                cameraX %= trackLength;
                needsUpdate = 1;
            }
            cameraY = targetY;
            // Vertical position stays between minCameraY and minCameraY + viewportHeight -
            // bottomOffset.
            if (targetY < minCameraY) {
                cameraY = minCameraY;
            } else if (targetY > minCameraY + viewportHeight - bottomOffset) {
                cameraY = minCameraY + viewportHeight - bottomOffset;
            }
        }
        if (needsUpdate != 0) {
            for (int p = 0; p < 4; p++) {
                int px;
                // A kart more than a screen past the end is reduced modulo the track and given a
                // lap back when the camera is near the end.
                if ((px = (cameraX + laneOffsets[p])) > trackLength + viewWidth) {
                    px %= trackLength;
                    if (cameraX > trackLength - viewWidth) {
                        px += trackLength;
                    }
                } else if (px < 0) {
                    int wraps = -px / trackLength;
                    wraps++;
                    px += wraps * trackLength;
                }
                Kart kart = GameWorld.actors[p];
                int edgeOffset0 = kart.bodyPts[0][0] - kart.pos[0];
                int edgeOffset1 = kart.bodyPts[1][0] - kart.pos[0];
                kart.pos[0] = px << 10;
                kart.lastPos[0] = kart.pos[0];
                kart.bodyPts[0][0] = kart.pos[0] + edgeOffset0;
                kart.bodyPts[1][0] = kart.pos[0] + edgeOffset1;
            }
        }
        // Runs after every kart position is final.
        GameWorld.updateVisibility();
    }
}
