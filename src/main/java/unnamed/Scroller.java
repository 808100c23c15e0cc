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
        topMargin = 0 + GameCanvas.lineSpacing * 2;
        viewWidth = GameCanvas.screenWidth;
        // terrain view width is rounded up to a multiple of 16
        GameWorld.alignedViewWidth = ((viewWidth & (15)) != 0) ? ((viewWidth & (65535 - 15)) + 16) : viewWidth;
        bottomOffset = GameCanvas.screenHeight - GameCanvas.images[8].getHeight() - topMargin;
    }

    public static final void setViewport(int viewX, int viewHeight) {
        int baseY = 0;
        cameraY = baseY;
        cameraX = baseY;
        minCameraY = baseY;
        viewportHeight = viewHeight;
        scrollDelta = 0;
    }

    public static final void scrollTo(int targetX, int targetY) {
        int specialX = 0;
        int clampX = 0;
        if (GameWorld.player.stepCount > GameWorld.deathCount && GameWorld.followTarget != null) {
            specialX = GameWorld.followTarget[11] >> 10;
            if (cameraX > viewWidth && specialX < viewWidth) {
                specialX += trackLength;
            }
            if (specialX - cameraX < 30) {
                clampX = 1;
            }
        }
        if (clampX == 0) {
            scrollDelta += targetX - cameraX;
        }
        // keep every player on the same wrap of the circular track as the camera
        for (int p = 0; p < 4; p = p + 1) {
            Kart player = GameWorld.actors[p];
            int needsUpdate = 0;
            int px = player.pos[0] >> 10;
            laneOffsets[p] = px - targetX;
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
                int edgeOffset0 = player.bodyPts[0][0] - player.pos[0];
                int edgeOffset1 = player.bodyPts[1][0] - player.pos[0];
                player.pos[0] = px << 10;
                player.lastPos[0] = player.pos[0];
                player.bodyPts[0][0] = player.pos[0] + edgeOffset0;
                player.bodyPts[1][0] = player.pos[0] + edgeOffset1;
            }
        }
        int needsUpdate = 0;
        if (clampX == 0) {
            cameraX = targetX;
            if (targetX < 0) {
                cameraX += trackLength;
                needsUpdate = 1;
            } else if (targetX >= trackLength) {
                cameraX %= trackLength;
                needsUpdate = 1;
            }
            cameraY = targetY;
            if (targetY < minCameraY) {
                cameraY = minCameraY;
            } else if (targetY > minCameraY + viewportHeight - bottomOffset) {
                cameraY = minCameraY + viewportHeight - bottomOffset;
            }
        }
        if (needsUpdate != 0) {
            for (int p = 0; p < 4; p = p + 1) {
                int px;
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
                Kart player = GameWorld.actors[p];
                int edgeOffset0 = player.bodyPts[0][0] - player.pos[0];
                int edgeOffset1 = player.bodyPts[1][0] - player.pos[0];
                player.pos[0] = px << 10;
                player.lastPos[0] = player.pos[0];
                player.bodyPts[0][0] = player.pos[0] + edgeOffset0;
                player.bodyPts[1][0] = player.pos[0] + edgeOffset1;
            }
        }
        GameWorld.updateVisibility();
    }
}
