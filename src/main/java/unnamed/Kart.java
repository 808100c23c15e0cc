package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Kart {

    // Placeholders for Kart's hidden tables (see README): the 11 frame angles, evenly spaced; every
    // draw and box offset 0; the crash picture's image slot; the 5 lying-rider angles, evenly spaced;
    // the crash frames' start times and frames (16-20: images 16-20 size the frame, 86 + frame draws it).
    static final String frameAngles = "\u0032\u0028\u001e\u0014\n\u0000\ufff6\uffec\uffe2\uffd8\uffce";
    static final String frameOffsets = "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000";
    static final String crashImage = "\u000c";
    static final String riderAngles = "\uffa6\uffd3\u0000\u002d\u005a";
    static final String crashTimes = "\u00c8\u0190\u0258\u0320\u03e8";
    static final String crashFrames = "\u0010\u0011\u0012\u0013\u0014";

    // scratch arrays shared by all karts
    public static int[] tmpVec = new int[2];
    public static int[] wheelGround = new int[2];
    public static int[] weightSums = new int[3];
    public static int[] laneChoices = new int[4];
    public static int[] neighbourLanes = new int[4];
    public static int[] laneOccupant = new int[4];
    public static boolean[] wheelLow = new boolean[2];
    public static int[][] wheelPts = new int[2][];
    public static int[][] corners = new int[4][];
    public static int[] offsetVec = new int[2];
    public static int[] tangentVec = new int[2];
    public static int[] spanLo = new int[2];
    public static int[] spanHi = new int[2];
    public static int[] moveDir = new int[2];
    public static int[] normalVec = new int[2];
    // position
    public int[] pos = new int[2];
    // forward direction
    public int[] dirVec = new int[2];
    // perpendicular of the forward direction
    public int[] perpVec = new int[2];
    // velocity
    public int[] vel = new int[2];
    // car attributes
    public int speed;
    public int maxSpeed;
    public int accel;
    public int heading;
    // fixed point heading, lsh 10
    public int headingFixed;
    public int spriteBase;
    public int headingFrame;
    public int[] lastPos = new int[2];
    public int lane;
    public int playerIndex;
    public int stepCount;
    public int stepGoal;
    // counts down from 1000 once the last step is reached
    public int cooldown;
    public int modeTime;
    // top left point of drawing box for ground kart
    public int drawX;
    // top left point of drawing box for ground kart
    public int drawY;
    // wheel positions, in fixed-point lsh 10
    public int[][] bodyPts = new int[2][];
    public int[] slipTarget = new int[2];
    public int[] slip = new int[2];
    public boolean noBoost;
    public int mode;
    public int steer;
    public int steerStart;
    public boolean turningLeft;
    public boolean turningRight;
    public int turnTime;
    public int boostTimer;
    // min/max coordinates of the car's bounding box
    public int[] boxMin = new int[2];
    public int[] boxMax = new int[2];
    public boolean reverse;
    // offset while changing lanes, one lane is 12288
    public int laneOffset;
    public int boostPower;
    public int boostTime;
    public boolean active;
    public int[] lastItem;
    public int jumpPower;
    public int jumpBoostY;
    public int jumpBoostX;
    public int skill;
    public int skillBonus;
    public Kart rival;
    public int passCount;
    public int passTimer;
    public int bumpTimer;
    public boolean showMark;
    public int markTimer;
    public int riderOffsetX;
    public int riderOffsetY;
    public int riderX;
    public int riderY;
    public int slideSpeed;
    public boolean arrived;
    public int idleTime;
    public int crashSpeed;
    // lane to move to during the crash animation, -1 for none
    public int nextLane;
    public int[] crashItem;
    public int riderAngle;
    public int state;
    public int frameIdx;
    public int stateTime;
    public boolean badgeOn;
    public int errorLevel;
    public int chanceLevel;
    public int laneChangeMinSeconds;
    public int laneChangeMaxSeconds;
    public int laneChangeTimer;
    public int aiMode;
    public int attackDelayMin;
    public int attackDelayMax;
    public int chaseTimeMin;
    public int chaseTimeMax;
    public int[] aiWeights = new int[3];
    public int aiTimer;
    public int aiTarget;
    public int[] targetOrder = new int[3];
    public int chaseTimeLeft;
    public int aiWait;
    public int followIdx;
    public int followTimer;
    public boolean aggressive;
    public int hitLimit;
    public int hitWindow;
    public int chaseTime;
    public int catchUpDistance;
    public int speedScale;
    public int hitCount;
    public int hitTimer;
    public int aiPhase;
    public int[] pendingItem;
    public int[] lastPendingItem;
    public int desiredSpeed;
    public int aiLaneWant;
    public boolean[] allowedLanes = new boolean[4];
    public int itemMask;
    // rank cache kept by the HUD (updateRank): 3 while ahead of the player, 1 while behind
    public int reserved;
    // values read once, reused when the ai data is already loaded
    public static int savedErrorLevel;
    public static int savedChanceLevel;
    public static int savedLaneChangeMinSeconds;
    public static int savedLaneChangeMaxSeconds;
    public static int savedAiMode;
    public static int savedAttackDelayMin;
    public static int savedAttackDelayMax;
    public static int savedChaseTimeMin;
    public static int savedChaseTimeMax;
    public static int savedHitLimit;
    public static int savedHitWindow;
    public static boolean savedAggressive;
    public static int[] savedAiWeights = new int[3];
    public static int savedChaseTime;
    public static int savedCatchUpDistance;

    public Kart() {
        for (int i = 0; i < 2; i++) {
            bodyPts[i] = new int[2];
        }
    }

    public final void init(int index, int lapCount) {
        stepCount = 0;
        stepGoal = lapCount + 1;
        cooldown = 0;
        int j;
        if (index == 0) {
            for (j = 0; j < 11; j++) {
                GameWorld.frameCos[j] = GameWorld.cosFixed((short) frameAngles.charAt(j));
                GameWorld.frameSin[j] = GameWorld.sinFixed((short) frameAngles.charAt(j));
            }
        }
        GameWorld.clear(pos);
        heading = 0;
        GameWorld.clear(vel);
        speed = 0;
        playerIndex = index;
        spriteBase = 48 + 11 * (index == 0 ? 0 : 1);
        headingFrame = 5;
        lane = -1;
        mode = 0;
        turningLeft = false;
        turningRight = false;
        turnTime = 0;
        boostTimer = 0;
        steer = 0;
        steerStart = 0;
        active = true;
        lastItem = null;
        boostPower = 0;
        boostTime = 0;
        jumpPower = 0;
        jumpBoostY = 0;
        jumpBoostX = 0;
        GameWorld.clear(bodyPts[0]);
        GameWorld.clear(bodyPts[1]);
        slip[0] = 0;
        slip[1] = 0;
        passCount = 0;
        passTimer = 0;
        bumpTimer = 0;
        rival = null;
        badgeOn = false;
        state = 8;
        stateTime = 0;
        arrived = false;
        nextLane = -1;
        showMark = false;
        markTimer = 0;
    }

    public final void setJumpPower(int percent) {
        if (jumpPower != 0)
            return;
        jumpPower = percent;
    }

    public final void steer(boolean left, boolean right, int elapsed) {
        int k = 0;
        if (left && right) {
            right = false;
            left = false;
        }
        if (speed == 0)
            left = false;
        turnTime += elapsed;
        if (left != turningLeft || right != turningRight) {
            turnTime = 0;
            steerStart = steer;
        }
        turningLeft = left;
        turningRight = right;
        int l;
        if (left) {
            k = 13312;
            l = 250;
        } else if (right) {
            k = -13312;
            l = 400;
        } else {
            l = 400;
            if (steer < 0)
                l = 250;
        }
        if (turnTime != 0) {
            if (turnTime >= l) {
                steer = k;
                return;
            }
            // the lerp
            if (l != 0) {
                steer = steerStart + (k - steerStart) * turnTime / l;
            }
        }
    }

    // sets the movement mode; leaving mode 2 applies the zone's velocity bonus
    public final void setMode(int newMode) {
        if (newMode != 2) {
            if (mode == 2) {
                int boostY = jumpBoostY * jumpPower / 100;
                int boostX = jumpBoostX * jumpPower / 100;
                if (boostY != 0 || boostX != 0) {
                    tmpVec[1] = 1024;
                    tmpVec[0] = 1024;
                    int baseLength = GameWorld.vectorLength(tmpVec);
                    tmpVec[0] += tmpVec[0] * boostX / 100;
                    tmpVec[1] += tmpVec[1] * boostY / 100;
                    vel[0] += vel[0] * boostX / 100;
                    vel[1] += vel[1] * boostY / 100;
                    speed = speed
                            * GameWorld.vectorLength(tmpVec) / baseLength;
                }
                jumpPower = 0;
                jumpBoostY = 0;
                jumpBoostX = 0;
            }
        }
        boostTimer = 0;
        if (newMode == 1)
            boostTimer = 250;
        if (newMode == 0)
            laneOffset = 0;
        modeTime = 0;
        mode = newMode;
    }

    public final void setHeading(int rot) {
        int cos;
        heading = rot;
        // lsh 10
        headingFixed = heading << 10;
        cos = GameWorld.cosFixed(rot);
        int sin = GameWorld.sinFixed(rot);
        dirVec[0] = cos;
        dirVec[1] = sin;
        perpVec[0] = sin;
        perpVec[1] = (-cos);
    }

    public final boolean isOffScreen() {
        int k = GameWorld.trackWidth;
        int left = boxMin[0] >> 10;
        int right = boxMax[0] >> 10;
        left %= k;
        right %= k;
        if (GameWorld.cameraX > GameWorld.trackWidth - GameWorld.viewWidth) {
            if (left < GameWorld.viewWidth) {
                left += k;
                right += k;
            }
        } else
            // the camera wraps around the track end
            if (GameWorld.cameraX < GameWorld.viewWidth)
                if (right > GameWorld.trackWidth - GameWorld.viewWidth) {
                    left -= k;
                    right -= k;
                }
        if (left > GameWorld.cameraX + GameWorld.viewWidth)
            return true;
        if (right < GameWorld.cameraX)
            return true;
        else
            return false;
    }

    public final void drawWheels(Graphics g) {
        int k = GameWorld.cameraX;
        int l = GameWorld.cameraY;
        int i1;
        if ((i1 = headingFrame) != -1) {
            int j1;
            int k1 = (pos[0] >> 10) - (short) frameOffsets.charAt(i1) - k;
            j1 = (pos[1] + laneOffset >> 10) - (short) frameOffsets.charAt(i1) - l;
            j1 += 4;
            drawX = k1;
            drawY = j1;
            g.drawImage(GameCanvas.images[spriteBase + i1], k1, j1, 0);
        }
        int l1 = bodyPts[0][0] + (slip[0] * perpVec[0] >> 10);
        int i2 = bodyPts[0][1] + (slip[0] * perpVec[1] >> 10);
        int j2 = l1 - (1024 * perpVec[0] >> 10);
        int k2 = i2 - (1024 * perpVec[1] >> 10);
        int i3 = j2 >> 10;
        int j3 = k2 >> 10;
        i3 -= (k + (GameCanvas.images[33].
                getWidth() >> 1));
        j3 -= (l + (GameCanvas.images[33].
                getHeight() >> 1));
        g.drawImage(GameCanvas.images[33], i3, j3 + 4, 0);
        l1 = bodyPts[1][0] + (slip[1] * perpVec[0] >> 10);
        i2 = bodyPts[1][1] + (slip[1] * perpVec[1] >> 10);
        j2 = l1 - (1024 * perpVec[0] >> 10);
        k2 = i2 - (1024 * perpVec[1] >> 10);
        i3 = j2 >> 10;
        j3 = k2 >> 10;
        i3 -= (k + (GameCanvas.images[33].
                getWidth() >> 1));
        j3 -= (l + (GameCanvas.images[33].
                getHeight() >> 1));
        g.drawImage(GameCanvas.images[33], i3, j3 + 4, 0);
    }

    public final void updateBounds() {
        GameWorld.copy(tmpVec, pos);
        tmpVec[1] += laneOffset;
        // lsh 10
        int k = (short) frameOffsets.charAt(headingFrame) << 10;
        int i1 = (short) frameOffsets.charAt(headingFrame) << 10;
        // base
        corners[0][0] = tmpVec[0] - (dirVec[0] * k - perpVec[0] * i1 >> 10);
        corners[0][1] = tmpVec[1] - (dirVec[1] * k - perpVec[1] * i1 >> 10);
        corners[1][0] = corners[0][0] - (perpVec[0] * (i1 + 6144) >> 10);
        corners[1][1] = corners[0][1] - (perpVec[1] * (i1 + 6144) >> 10);
        corners[2][0] = corners[1][0] + dirVec[0] * GameCanvas.images[spriteBase].
                getWidth();
        corners[2][1] = corners[1][1] + dirVec[1] * GameCanvas.images[spriteBase].
                getWidth();
        corners[3][0] = corners[0][0] + dirVec[0] * GameCanvas.images[spriteBase].
                getWidth();
        corners[3][1] = corners[0][1] + dirVec[1] * GameCanvas.images[spriteBase].
                getWidth();
        GameWorld.copy(boxMin, corners[0]);
        GameWorld.copy(boxMax, corners[0]);
        for (int l = 1; l < 4; l++) {
            if (corners[l][0] < boxMin[0])
                boxMin[0] = corners[l][0];
            if (corners[l][0] > boxMax[0])
                boxMax[0] = corners[l][0];
            if (corners[l][1] < boxMin[1])
                boxMin[1] = corners[l][1];
            if (corners[l][1] > boxMax[1])
                boxMax[1] = corners[l][1];
        }
    }

    public final void copyPosition(int out[]) {
        out[0] = pos[0];
        out[1] = pos[1] + laneOffset;
    }

    public final int currentMaxSpeed() {
        if (playerIndex == 0 || desiredSpeed <= 0)
            return maxSpeed;
        else
            return desiredSpeed * speedScale;
    }

    public final void adjustSpeedForTurn(int wheelX, int elapsed, boolean brake) {
        int k = speed;
        int l = currentMaxSpeed();
        GameWorld.computeSegment(lane, wheelX, offsetVec);
        tangentVec[0] = -offsetVec[1];
        tangentVec[1] = offsetVec[0];
        GameWorld.normalizeVector(tmpVec, vel);
        int i1;
        if ((i1 = GameWorld.dotVector(tangentVec, tmpVec)) > 0
                && (k = speed + (speed * i1 >> 10) >> 1) < speed >> 1) {
            k = speed >> 1;
        }
        GameWorld.computeSegment(lane, wheelX, offsetVec);
        tangentVec[0] = -offsetVec[1];
        tangentVec[1] = offsetVec[0];
        int j1;
        if ((j1 = GameWorld.computeAngle(tangentVec[1], tangentVec[0])) > 180)
            j1 -= 360;
        int k1;
        if ((k1 = GameWorld.computeAngle(dirVec[1], dirVec[0])) > 180)
            k1 -= 360;
        k1 = Math.abs(k1 - j1);
        if (brake) {
            if (k1 >= 40) {
                k =
                        speed * 512 >>
                                10;
                setState(9);
            } else
                if (k1 > 15) {
                    int l1 = (k1 - 15) * 512 / 25;
                    k =
                            speed * l1 >>
                                    10;
                }
        } else
            if (k1 >= 40) {
                k =
                        speed * 512 >>
                                10;
                setState(9);
            } else if (k1 > 15) {
                int l1 = (k1 - 15) * 512 / 25;
                k =
                        speed * l1 >>
                                10;
            }
        // min speed penalty is -50% of curspeed
        if (k < (speed >> 1))
            k = speed >> 1;
        speed = k;
        if (speed > l)
            speed = l;
        GameWorld.scaleVector(vel, tangentVec, speed * elapsed / 1000);
    }

    public final void pivotOnRearWheel(int elapsed) {
        int k;
        k = 512000 * elapsed / 1000;
        headingFixed += k;
        heading = headingFixed >> 10;
        if (heading > 360)
            heading -= 360;
        else if (heading < 0)
            heading += 360;
        dirVec[0] = GameWorld.cosFixed(heading);
        dirVec[1] = GameWorld.sinFixed(heading);
        perpVec[0] = dirVec[1];
        perpVec[1] = (-dirVec[0]);
        wheelPts[0][0] = pos[0] + (dirVec[0] * -11264 >> 10);
        wheelPts[0][1] = GameWorld.sampleHeight(lane, wheelPts[0][0]);
        GameWorld.computeSegment(lane, wheelPts[0][0], normalVec);
        moveDir[0] = -normalVec[1];
        moveDir[1] = normalVec[0];
        GameWorld.scaleVector(vel, moveDir,
                (elapsed * speed) / 1000);
        GameWorld.addVector(tmpVec, vel, wheelPts[0]);
        wheelPts[1][0] = tmpVec[0] + (dirVec[0] * 22528 >> 10);
        wheelPts[1][1] = tmpVec[1] + (dirVec[1] * 22528 >> 10);
        // set pos
        GameWorld.addVector(pos, vel, pos);
        // the front wheel reached the road again
        if (wheelPts[1][1] >= GameWorld.sampleHeight(lane, wheelPts[1][0])) {
            setMode(0);
            placeAt(pos[0], speed, lane);
        }
    }

    public final void pivotOnFrontWheel(int elapsed) {
        int k;
        k = 512000 * elapsed / 1000;
        headingFixed -= k;
        heading = headingFixed >> 10;
        if (heading > 360)
            heading -= 360;
        else if (heading < 0)
            heading += 360;
        dirVec[0] = GameWorld.cosFixed(heading);
        dirVec[1] = GameWorld.sinFixed(heading);
        perpVec[0] = dirVec[1];
        // perpendicular
        perpVec[1] = (-dirVec[0]);
        wheelPts[1][0] = pos[0] + (dirVec[0] * 11264 >> 10);
        wheelPts[1][1] = GameWorld.sampleHeight(lane, wheelPts[1][0]);
        GameWorld.computeSegment(lane, wheelPts[1][0], normalVec);
        moveDir[0] = -normalVec[1];
        moveDir[1] = normalVec[0];
        GameWorld.scaleVector(vel, moveDir,
                (elapsed * speed) / 1000);
        // move along the curve
        GameWorld.addVector(tmpVec, vel, wheelPts[1]);
        tmpVec[1] = GameWorld.sampleHeight(lane, tmpVec[0]);
        offsetVec[0] = perpVec[0] * 6;
        offsetVec[1] = perpVec[1] * 6;
        GameWorld.addVector(pos, offsetVec, tmpVec);
        pos[0] = pos[0] - (dirVec[0] * 11264 >> 10);
        pos[1] = pos[1] - (dirVec[1] * 11264 >> 10);
        wheelPts[0][0] = tmpVec[0] + (dirVec[0] * -22528 >> 10);
        wheelPts[0][1] = tmpVec[1] + (dirVec[1] * -22528 >> 10);
        // the back wheel reached the road again
        if (wheelPts[0][1] >= GameWorld.sampleHeight(lane, wheelPts[0][0])) {
            setMode(0);
            placeAt(pos[0], speed, lane);
        }
    }

    public final void moveInAir(int elapsed) {
        // gravity
        vel[1] += 2310 * elapsed * 1024 / 100000;
        GameWorld.addVector(pos, pos, vel);
        for (int k = 0; k < 2; k++) {
            int l = k == 0 ? -11264 : 11264;
            wheelPts[k][0] = pos[0] + (dirVec[0] * l >> 10);
            wheelPts[k][1] = pos[1] + (dirVec[1] * l >> 10) + 6144;
            wheelGround[k] = GameWorld.sampleHeight(lane, wheelPts[k][0]);
            wheelLow[k] = wheelPts[k][1] > wheelGround[k];
        }
        if (wheelLow[0]) {
            setMode(5);
            heading = GameWorld.computeAngle(dirVec[1], dirVec[0]);
            headingFixed = heading << 10;
            pos[1] +=
                    wheelGround[0] - wheelPts[0][1];
            adjustSpeedForTurn(wheelPts[0][0], elapsed, false);
            return;
        }
        if (wheelLow[1]) {
            setMode(6);
            heading = GameWorld.computeAngle(dirVec[1], dirVec[0]);
            headingFixed = heading << 10;
            pos[1] +=
                    wheelGround[1] - wheelPts[1][1];
            adjustSpeedForTurn(wheelPts[1][0], elapsed, true);
            return;
        }
        if (playerIndex != 0 && state == 8)
            rotate(false, elapsed, true);
        else if (((GameController.heldKeys & 12) != 0) && GameWorld.player.state == 8)
            rotate((GameController.heldKeys & 4) != 0, elapsed, false);
        else
            headingFixed = heading << 10;
        lastPos[0] = pos[0];
    }

    public final void keepMoving(int elapsed) {
        if (speed < 204800) {
            speed = 204800;
            GameWorld.scaleVector(vel, dirVec, (speed * elapsed) / 1000);
        }
        GameWorld.addVector(pos, pos, vel);
        GameWorld.copy(lastPos, pos);
    }

    public final void coastDown(int elapsed) {
        if (speed != 0)
            if (speed >= 235520) {
                GameWorld.addVector(pos, pos, vel);
                GameWorld.copy(lastPos, pos);
                lastPos[1] = GameWorld.sampleHeight(lane, lastPos[0]);
            } else {
                followRoad(elapsed, false);
            }
    }

    public final void followRoad(int elapsed, boolean alignHeading) {
        GameWorld.addVector(lastPos, vel, lastPos);
        lastPos[1] = GameWorld.sampleHeight(lane, lastPos[0]);
        GameWorld.computeSegment(lane, lastPos[0], perpVec);
        dirVec[0] = -perpVec[1];
        dirVec[1] = perpVec[0];
        tmpVec[0] = perpVec[0] * 3;
        tmpVec[1] = perpVec[1] * 3;
        if (alignHeading)
            heading = GameWorld.computeAngle(dirVec[1], dirVec[0]);
        GameWorld.scaleVector(vel, dirVec, speed * elapsed / 1000);
        GameWorld.addVector(pos, lastPos, tmpVec);
    }

    public final void placeAt(int x, int newSpeed, int newLane) {
        speed = newSpeed;
        lane = newLane;
        lastPos[0] = x;
        lastPos[1] = GameWorld.sampleHeight(lane, lastPos[0]);
        followRoad(110, true);
    }

    public final void updateSlip(int elapsed) {
        copyPosition(tangentVec);
        tangentVec[0] >>= 10;
        tangentVec[0] <<= 10;
        tangentVec[1] >>= 10;
        tangentVec[1] <<= 10;
        tmpVec[0] = GameWorld.frameCos[headingFrame];
        tmpVec[1] = GameWorld.frameSin[headingFrame];
        GameWorld.scaleVector(offsetVec, tmpVec, -11264);
        GameWorld.addVector(bodyPts[0], tangentVec, offsetVec);
        GameWorld.scaleVector(offsetVec, tmpVec, 11264);
        GameWorld.addVector(bodyPts[1], tangentVec, offsetVec);
        if (!noBoost) {
            for (int j = 0; j < 2; j++) {
                if (slipTarget[j] == slip[j])
                    continue;
                int k = 204800 * elapsed / 1000;
                if (slipTarget[j] < slip[j]) {
                    k *= -1;
                }
                slip[j] += k;
                if (k < 1) {
                    if (slip[j] < slipTarget[j])
                        slip[j] = slipTarget[j];
                } else if (slip[j] > slipTarget[j]) {
                    slip[j] = slipTarget[j];
                }
            }
        }
    }

    // picks the sprite frame whose angle is nearest to the heading
    public final void snapHeadingFrame() {
        int i = 5000;
        heading = GameWorld.computeAngle(dirVec[1],
                dirVec[0]);
        headingFixed = heading << 10;
        int j = heading;
        if (j < 0)
            j += 360;
        else if (j >= 360)
            j %= 360;
        for (int k = 0; k < 11; k++) {
            int l = (short) frameAngles.charAt(k);
            if (l < 0)
                l += 360;
            else if (l >= 360)
                l %= 360;
            if (Math.abs(l - j) < i) {
                i = Math.abs(l - j);
                headingFrame = k;
            }
        }
    }

    // entry point of every kart movement
    public static final void tickAll(int elapsed) {
        GameWorld.pendingStepTime += elapsed;
        int j = GameWorld.pendingStepTime;
        for (int k = 0; k < 4; k++) {
            Kart kart = GameWorld.actors[k];
            kart.modeTime += elapsed;
            // idx 0 is player, other else is ai
            if (kart.isInactive())
                continue;
            kart.cooldown(elapsed);
            if (kart.boostTimer != 0) {
                kart.boostTimer -= elapsed;
                if (kart.boostTimer < 0)
                    kart.boostTimer = 0;
            }
            kart.updateBoost(elapsed);
            kart.tickTimers(elapsed);
        }

        // fixed steps of 110 ms
        for (int l = 0; l < j; l += 110) {
            GameWorld.pendingStepTime -= 110;
            for (int i1 = 0; i1 < 4; i1++) {
                Kart obj = GameWorld.actors[i1];
                if (obj.isInactive()) {
                    continue;
                }
                switch (obj.mode) {
                    case 0:
                        obj.followRoad(110, false);
                        break;
                    case 1:
                        obj.changeLane(110);
                        break;
                    case 2:
                        obj.coastDown(110);
                        break;
                    case 3:
                        obj.keepMoving(110);
                        break;
                    case 4:
                        obj.moveInAir(110);
                        break;
                    case 5:
                        obj.pivotOnRearWheel(110);
                        break;
                    case 6:
                        obj.pivotOnFrontWheel(110);
                        break;
                    default:
                        break;
                }
                obj.snapHeadingFrame();
                obj.updateSlip(110);
                obj.updateBounds();
                obj.updateItems(110);
                obj.resolveCollisions();
            }
        }

        for (int k1 = 0; k1 < 4; k1++) {
            Kart obj = GameWorld.actors[k1];
            if (obj.tooManyHits()) {
                if (obj.rival == GameWorld.player) {
                    GameWorld.coinCount++;
                }
                obj.passCount = 0;
                obj.passTimer = 0;
                GameWorld.actors[k1].setState(9);
            }
        }
    }

    public final void resolveCollisions() {
        for (int i = playerIndex - 1; i >= 0; i--) {
            Kart other = GameWorld.actors[i];
            spanLo[0] = other.boxMin[0];
            spanHi[0] = other.boxMax[0];
            spanLo[1] = boxMin[0];
            spanHi[1] = boxMax[0];
            int otherTop = other.boxMin[1];
            int otherBottom = other.boxMax[1];
            int myTop = boxMin[1];
            int myBottom = boxMax[1];
            if (other.isInactive()) {
                continue;
            }
            // shrink both spans to 80%
            for (int k = 0; k < 2; k++) {
                int half = (spanHi[k] - spanLo[k] >> 1) * 819 >> 10;
                int mid = spanLo[k] + spanHi[k] >> 1;
                spanLo[k] = mid - half;
                spanHi[k] = mid + half;
            }
            if (spanLo[0] < spanHi[1] && spanHi[0] > spanLo[1]) {
                if (other.lane == lane && mode != 1 && other.mode != 1) {
                    if (mode != 4 && other.mode != 4) {
                        Kart back = other;
                        Kart front = this;
                        if (other.pos[0] > pos[0]) {
                            front = other;
                            back = this;
                        }
                        int push = back.boxMax[0] - front.boxMin[0] >> 1;
                        back.pos[0] -= push;
                        front.pos[0] += push;
                        int share = Math.abs(back.speed - front.speed) >> 1;
                        front.speed += share;
                        back.speed -= share;
                        int max = front.currentMaxSpeed();
                        if (front.speed > max) {
                            front.speed = max;
                        }
                        if (back.speed < 0) {
                            back.speed = 0;
                        }
                        updateSlip(110);
                        other.updateSlip(110);
                        snapHeadingFrame();
                        other.snapHeadingFrame();
                        updateBounds();
                        other.updateBounds();
                        if (other.playerIndex == 0 || playerIndex == 0) {
                            GameWorld.queueAction(-1);
                        }
                    } else if ((mode == 4) != (other.mode == 4) && otherBottom > myTop && otherTop < myBottom) {
                        // a kart in the air lands on another one
                        if (mode == 4) {
                            if (other.state != 9 && playerIndex == 0) {
                                GameWorld.coinCount++;
                            }
                            GameWorld.actors[other.playerIndex].setState(9);
                        } else {
                            if (state != 9 && other.playerIndex == 0) {
                                GameWorld.coinCount++;
                            }
                            setState(9);
                        }
                    }
                } else if (Math.abs(other.lane - lane) <= 1) {
                    Kart lower = other;
                    Kart upper = other;
                    int gap;
                    if (other.lane < lane) {
                        lower = this;
                        gap = 12288 - upper.laneOffset + lower.laneOffset;
                        if (GameWorld.hasSteepDrop(pos[0], lane, other.lane)) {
                            continue;
                        }
                    } else if (other.lane > lane) {
                        upper = this;
                        gap = 12288 - upper.laneOffset + lower.laneOffset;
                        if (GameWorld.hasSteepDrop(pos[0], other.lane, lane)) {
                            continue;
                        }
                    } else if (other.laneOffset < laneOffset) {
                        lower = this;
                        gap = laneOffset - upper.laneOffset;
                    } else {
                        upper = this;
                        gap = lower.laneOffset - upper.laneOffset;
                    }
                    if (gap <= 12288) {
                        int upperMode = upper.mode;
                        int lowerMode = lower.mode;
                        if (upperMode == 1 && lowerMode == 1) {
                            if (!upper.reverse && lower.reverse) {
                                if (upper.bumpTimer > lower.bumpTimer) {
                                    lower.knock(upper);
                                } else if (upper.bumpTimer < lower.bumpTimer) {
                                    upper.knock(lower);
                                }
                                upper.reverse = true;
                                lower.reverse = false;
                            }
                        } else if (upperMode == 1 && lowerMode == 0) {
                            if (!upper.reverse) {
                                if (lower.lane == 3) {
                                    upper.reverse = true;
                                } else {
                                    lower.startLaneChange(false);
                                }
                                if (upper.bumpTimer > 0) {
                                    lower.knock(upper);
                                }
                            }
                        } else if (lowerMode == 1 && upperMode == 0 && lower.reverse) {
                            if (upper.lane == 0) {
                                lower.reverse = false;
                            } else {
                                upper.startLaneChange(true);
                            }
                            if (lower.bumpTimer > 0) {
                                upper.knock(lower);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void crashInto(int item[]) {
        int j = 1 << lane;
        if (state != 10 && (j & item[5]) != 0) {
            crashSpeed = speed;
            nextLane = item[4];
            crashItem = item;
            speed = 0;
            GameWorld.clear(vel);
            setState(10);
        }
    }

    public final void changeLane(int elapsed) {
        int k;
        if (reverse) {
            if ((k = laneOffset - (elapsed * 12288) / 300) < -6144) {
                int l = GameWorld.sampleHeight(lane, pos[0]);
                if (lane > 0) {
                    int i1 = GameWorld.sampleHeight(lane - 1, pos[0]);
                    if (l - i1 > 12800) {
                        k = -12288 - k;
                        reverse = false;
                    } else {
                        if (lane > 0) {
                            lane--;
                        }
                        if (i1 - l > 12800) {
                            pos[1] += laneOffset;
                            laneOffset = 0;
                            setMode(4);
                            return;
                        }
                        k += 12288;
                    }
                } else
                    if (k < 0) {
                        k = 0;
                        mode = 0;
                    }
            } else
                if (k <= 0 && laneOffset > 0) {
                    k = 0;
                    mode = 0;
                }
            laneOffset = k;
        } else {
            if ((k = laneOffset + (elapsed * 12288) / 300) > 6144) {
                int j1 = GameWorld.sampleHeight(lane, pos[0]);
                if (lane < 3) {
                    int k1 = GameWorld.sampleHeight(lane + 1, pos[0]);
                    if (j1 - k1 > 12800) {
                        k = 12288 - k;
                        reverse = true;
                    } else {
                        lane++;
                        if (k1 - j1 > 12800) {
                            pos[1] += laneOffset;
                            laneOffset = 0;
                            setMode(4);
                            return;
                        }
                        k -= 12288;
                    }
                } else
                    if (k > 0) {
                        k = 0;
                        mode = 0;
                    }
            } else
                if (k >= 0 && laneOffset < 0) {
                    k = 0;
                    mode = 0;
                }
            laneOffset = k;
        }
        followRoad(elapsed, false);
    }

    public final void startLaneChange(boolean toLowerLane) {
        if ((mode != 0 && mode != 1) || speed < 35840)
            return;
        if ((lane == 0 && toLowerLane && laneOffset <= 0)
                || lane == 3 && !toLowerLane && laneOffset >= 0) {
            laneOffset = 0;
            mode = 0;
            return;
        } else {
            setMode(1);
            reverse = toLowerLane;
        }
    }

    public final void accelerate(int elapsed) {
        int j = speed;
        if (!active)
            return;
        if (mode == 4 || mode == 6 ||
                mode == 3 || boostPowerNow() != 0 ||
                (GameWorld.startGate != null && GameWorld.startGate[5] < 3))
            return;
        int k = j + (accel * elapsed) / 1000;
        speed = k;
        if (maxSpeed > 0 && k > maxSpeed)
            speed = maxSpeed;
        steer(false, true, elapsed);
    }

    public final void brake(int elapsed) {
        int j = speed;
        if (!active)
            return;
        if (mode == 4 || mode == 6)
            return;
        int k = -819200 * elapsed / 1000;
        if (boostTime > 0) {
            boostTime = 0;
            j -= boostPower;
            boostPower = 0;
            if
                    (playerIndex
                    == 0)
                GameWorld.setBoostActive(false);
        }
        int l;
        if ((l =
                j + k) < 0)
            l = 0;
        speed = l;
        steer(true, false, elapsed);
    }

    public final void coast(int elapsed) {
        steer(false, false, elapsed);
    }

    public final void bumpLaneChange(boolean toLowerLane) {
        if (!active)
            return;
        bumpTimer = 500;
        startLaneChange(toLowerLane);
    }

    public final void applyBoost(int power, int time) {
        boostPower = power;
        boostTime = time;
        if (time > 0)
            speed = currentMaxSpeed() + power;
    }

    public final int boostPowerNow() {
        if (boostTime > 0)
            return boostPower;
        else
            return 0;
    }

    public final void updateBoost(int elapsed) {
        if (boostTime > 0) {
            boostTime -= elapsed;
            if (boostTime <= 0) {
                if (playerIndex == 0) {
                    if ((speed > maxSpeed)) {
                        speed += -819200 * elapsed / 1000;
                        if (boostPower != 0) {
                            GameWorld.setBoostActive(false);
                            boostPower = 0;
                        }
                        if (speed > (maxSpeed))
                            boostTime = 1;
                        if ((speed) < maxSpeed)
                            boostTime = 0;
                        return;
                    }
                } else {
                    int i;
                    if ((i =
                            currentMaxSpeed()) > 0 && speed > i) {
                        speed += -819200 * elapsed / 1000;
                        boostPower = 0;
                        if (speed > i)
                            boostTime = 1;
                        if (speed < i)
                            boostTime = 0;
                        return;
                    }
                }
                boostTime = 0;
                if (playerIndex == 0 &&
                        boostPower != 0)
                    GameWorld.setBoostActive(false);
                boostPower = 0;
            }
        }
    }

    // rotates the kart in the air; level turns it back towards 0 degrees
    public final void rotate(boolean backwards, int elapsed, boolean level) {
        int old = heading;
        if (playerIndex == 0) {
            GameWorld.playerRotated = true;
        }
        if (level && old > 180) {
            old -= 360;
        }
        short max = (short) frameAngles.charAt(0);
        short min = (short) frameAngles.charAt(10);
        if (level && old == 0) {
            return;
        }
        int k = 46080 * elapsed / 1000;
        if (backwards || level && old > 0) {
            k *= -1;
        }
        headingFixed += k;
        int raw;
        int signed = raw = headingFixed >> 10;
        if (raw > 180) {
            signed = raw - 360;
        }
        if (level && (signed > 0) != (old > 0)) {
            raw = 0;
            headingFixed = 0;
        }
        heading = raw;
        if (heading > 180) {
            heading -= 360;
        }
        if (heading > max) {
            heading = max;
            headingFixed = heading << 10;
        } else if (heading < min) {
            heading = min;
            headingFixed = heading << 10;
        }
        if (heading != old) {
            dirVec[0] = GameWorld.cosFixed(heading);
            dirVec[1] = GameWorld.sinFixed(heading);
            perpVec[0] = dirVec[1];
            perpVec[1] = -dirVec[0];
        }
    }

    public final void knock(Kart other) {
        other.bumpTimer = 0;
        if (Math.abs(other.pos[0] - pos[0]) < 20480) {
            int newState = other.lane < lane ? 11 : 12;
            this.rival = other;
            passTimer = 1000;
            if (playerIndex != 0 && aggressive) {
                hitCount++;
            }
            GameWorld.actors[other.playerIndex].setState(newState);
            passCount++;
        }
        if (playerIndex == 0) {
            GameWorld.queueAction(-1);
        }
    }

    public final void tickTimers(int elapsed) {
        if (passTimer > 0) {
            passTimer -= elapsed;
            if (passTimer <= 0) {
                passTimer = 0;
                passCount = 0;
                rival = null;
            }
        }
        if (bumpTimer != 0) {
            bumpTimer -= elapsed;
            if (bumpTimer < 0)
                bumpTimer = 0;
        }
    }

    public final boolean tooManyHits() {
        int limit = 2 + 6 * skill / 100;
        if (passCount >= limit) {
            return true;
        }
        return false;
    }

    public final boolean isInactive() {
        if (GameWorld.currentLevel <= 2 && playerIndex != 0)
            return true;
        if (stepCount < stepGoal) {
            return false;
        } else {
            if (playerIndex == 0) {
                if (cooldown == 0) {
                    return true;
                }
                return false;
            }
            if (isOffScreen()) {
                cooldown = 0;
            }
            if (cooldown == 0) {
                return true;
            }
            return false;
        }
    }

    public final void advanceStep() {
        if (stepCount != stepGoal) {
            stepCount++;
            if (stepCount == stepGoal) {
                cooldown = 1000;
            }
        }
    }

    public final void cooldown(int dt) {
        if (stepCount == stepGoal) {
            if (cooldown > 0) {
                cooldown -= dt;
            }
            if (cooldown < 0) {
                cooldown = 0;
            }
        }
    }

    // applies the track zone the kart is in
    public final boolean updateItems(int elapsed) {
        int[] item = null;
        int[] prevItem = lastItem;
        int curMode = mode;
        noBoost = false;
        slipTarget[1] = 0;
        slipTarget[0] = 0;
        int itemType = 0;
        if (curMode == 4 || curMode == 6) {
            slipTarget[0] = -4096;
        }
        if (curMode == 4 || curMode == 5) {
            slipTarget[1] = -4096;
        }
        if (!GameWorld.hitsActor(GameWorld.startGate, this)) {
            for (int l1 = 0; l1 < GameWorld.activeCount; l1++) {
                if (GameWorld.activeEntities[l1][10] != 1 && GameWorld.hitsActor(GameWorld.activeEntities[l1], this)) {
                    item = GameWorld.activeEntities[l1];
                    itemType = GameWorld.activeEntities[l1][10];
                    break;
                }
            }
        } else {
            item = GameWorld.startGate;
            itemType = GameWorld.startGate[10];
        }
        if (item != null) {
            switch (itemType) {
                case 11:
                    if ((item[4] & 1 << lane) != 0 && state != 9 && state != 10
                            && (prevItem == null || prevItem[10] != 11)
                            && item[8] == 0) {
                        if (playerIndex == 0)
                            switch (item[5]) {
                                case 0:
                                    GameWorld.setScoreMultiplier(2);
                                    break;
                                case 1:
                                    GameWorld.setScoreMultiplier(3);
                                    break;
                                case 2:
                                    GameWorld.setScoreMultiplier(4);
                                    break;
                                default:
                                    break;
                            }
                        item[8] = 1;
                        item[6] = 0;
                    }
                    break;

                case 12:
                    if (playerIndex == 0 && item[5] == 0) {
                        item[5] = 1;
                        GameWorld.pendingAction = item[4];
                        if (GameWorld.pendingAction == 12) {
                            if (!GameWorld.powerBarUsed) {
                                Initializer.setPowerBarGoalFailedHint(GameWorld.pendingAction);
                                GameWorld.raceOver = true;
                            } else {
                                Initializer.setPowerBarGoalMetHint(GameWorld.pendingAction);
                                GameWorld.raceWon = true;
                            }
                        } else if (GameWorld.pendingAction == 14) {
                            if (!GameWorld.playerRotated || GameWorld.playerCrashed) {
                                Initializer.setAirTurnGoalFailedHint(GameWorld.pendingAction);
                                GameWorld.raceOver = true;
                            } else {
                                Initializer.setAirTurnGoalMetHint(GameWorld.pendingAction);
                                GameWorld.raceWon = true;
                            }
                        } else if (GameWorld.pendingAction == 13) {
                            if (GameWorld.trickCounts[0] == 0) {
                                Initializer.setTrickGoalFailedHint(GameWorld.pendingAction);
                                GameWorld.raceOver = true;
                            } else {
                                Initializer.setTrickGoalMetHint(GameWorld.pendingAction);
                                GameWorld.raceWon = true;
                            }
                        }
                    }
                    break;

                case 8:
                    if ((item[4] & 1 << lane) != 0 && state != 9 && state != 10
                            && (prevItem == null || prevItem[10] != 8)
                            && item[9] == 0) {
                        item[9] = 1;
                        item[7] = 0;
                        applyBoost(item[5] << 10, item[6]);
                        if (playerIndex == 0)
                            GameWorld.setBoostActive(true);
                    }
                    break;

                case 4:
                    if (curMode != 4 && state != 9 && state != 10
                            && (item[5] & 1 << lane) != 0)
                        crashInto(item);
                    break;

                case 14:
                    if (playerIndex == 0
                            && (item[5] & 1 << lane) != 0
                            && (prevItem == null || prevItem[10] != 14))
                        GameWorld.bonusItem = item[4];
                    break;

                case 9:
                    if ((item[4] & 1 << lane) != 0)
                        if (playerIndex == 0) {
                            Autopilot.setPath(item);
                        } else if ((item[9] & 1 << playerIndex) != 0)
                            setItem(item);
                    break;

                case 2:
                case 3:
                    if (playerIndex != 0)
                        setItem(item);
                    break;

                case 7:
                    if (curMode != 4 && (item[4] & 1 << lane) != 0) {
                        int k2;
                        int l2;
                        if (prevItem != null && prevItem[10] == 7) {
                            k2 = currentMaxSpeed();
                            l2 = ((k2)
                                    * item[5]) / 100;
                            k2 = l2 + ((k2 - l2) *
                                    skillBonus) / 100;
                            if (speed > k2)
                                speed = k2;
                        } else if (speed >= item[6]) {
                            k2 = speed * item[5] / 100;
                            k2 = k2 + ((speed - k2) *
                                    skillBonus) / 100;
                            speed = k2;
                        }
                    }
                    break;

                case 0:
                    if (curMode != 4 && curMode != 6 && curMode != 5) {
                        setMode(2);
                        jumpBoostY = item[4];
                        jumpBoostX = item[5];
                    }
                    break;

                case 5:
                    if (curMode != 4 && curMode != 3 && (item[4] & 1 << lane) != 0
                            && speed >= 204800 && pos[0] < item[11]) {
                        // launch
                        int j2 = item[6];
                        setHeading(heading - j2);
                        speed = (speed * item[5]) / 100;
                        GameWorld.scaleVector(vel, dirVec, 110 * speed / 1000);
                        pos[0] += GameCanvas.images[31].getWidth() << 10;
                        pos[1] -= GameCanvas.images[31].getWidth() << 9;
                        setMode(3);
                    }
                    break;

                case 10:
                    if ((prevItem == null || prevItem[10] != 10)
                            && state != 9 && state != 10) {
                        if (playerIndex == 0 && stepCount > 0 &&
                                stepCount <= GameWorld.lapCount - 1)
                            GameWorld.queueAction(0x20003);
                        advanceStep();
                        if (playerIndex == 0 && stepCount == stepGoal) {
                            GameWorld.gateBlocked = false;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        lastItem = item;
        if (item != prevItem) {
            if (prevItem != null
                    && (prevItem[10] == 0 || prevItem[10] == 5)) {
                setMode(4);
            }
        }
        if (item != null)
            return true;
        else
            return false;
    }

    public final void setState(int newState) {
        if (state == newState)
            return;
        if (newState == 9 || newState == 10) {
            int j1;
            if ((j1 = pos[0] >> 10) < GameWorld.viewWidth
                    || Math.abs(j1 - GameWorld.trackWidth) < GameWorld.viewWidth)
                return;
            if (playerIndex == 0) {
                GameWorld.playerCrashed = true;
                GameWorld.clearChain();
            }
        }
        if (newState != 11 && newState != 12) {
            if (mode != 4 && newState != 8 && newState != 10 && newState != 9)
                return;
        } else {
            showMark = true;
            markTimer = 300;
        }
        if (newState != 9 && newState != 10) {
            active = true;
        } else {
            active = false;
            if (playerIndex == 0) {
                GameWorld.setScoreMultiplier(1);
                GameWorld.clearBonus();
                GameWorld.queueAction(-1);
            }
            riderOffsetX = GameWorld.hudBarWidth;
            if (newState == 9) {
                nextLane = lane;
                riderOffsetX = GameWorld.hudPadX;
            }
            riderOffsetY = GameWorld.hudPadY;
            if (nextLane < 0) {
                nextLane = lane;
            }
            int k = GameCanvas.images[crashImage.charAt(0)].getWidth() << 9;
            riderX = boxMin[0] + riderOffsetX + k;
            if (riderX < 0) {
                riderX += GameWorld.trackWidth << 10;
            }
            arrived = false;
            idleTime = 0;
        }
        state = newState;
        stateTime = 0;
        frameIdx = 0;
    }

    public final int imageFor(int image) {
        if (playerIndex != 0)
            image += 50;
        return image;
    }

    public final void drawRider(Graphics g, int i, int j) {
        int k = imageFor(70);
        int l = 360;
        int i1 = -1;
        int j1 = heading;
        if (j1 < 0)
            j1 += 360;
        else if (j1 >= 360)
            j1 %= 360;
        for (int k1 = 0; k1 < 11; k1++) {
            int l1 = (short) frameAngles.charAt(k1);
            if (l1 < 0)
                l1 += 360;
            else if (l1 >= 360)
                l1 %= 360;
            if (Math.abs(l1 - j1) < l) {
                l = Math.abs(l1 - j1);
                i1 = k1;
            }
        }

        if (i1 != -1) {
            int i2 = 10 - i1;
            int x = i + frameOffsets.charAt(i2);
            int y = j + (short) frameOffsets.charAt(i2);
            g.drawImage(GameCanvas.images[k + i2], x, y, 0);
        }
    }

    public final void drawMarker(Graphics g, int x, int y) {
        drawRider(g, x, y);
        if (showMark)
            g.drawImage(GameCanvas.images[38], x + 5, y - 5 - 1, 36);
    }

    public final void drawTag(Graphics g, int x, int y) {
        if (GameWorld.bonusItem != 0 && !badgeOn && playerIndex == 0)
            g.drawImage(GameCanvas.images[36], x + 21, y - 28, 0);
    }

    public final void drawBadge(Graphics g, int x, int y) {
        drawTag(g, x, y);
        if (badgeOn)
            g.drawImage(GameCanvas.images[35], x + 21, y - 28, 0);
    }

    public final void drawRiderPose(Graphics g, int x, int y) {
        int k = imageFor(86 + frameIdx);
        g.drawImage(GameCanvas.images[k], x, y, 0);
    }

    public final void drawLyingRider(Graphics g) {
        int i = 0;
        int j = 0x40000000;
        for (int k = 0; k < 5; k++) {
            int l;
            if ((l = Math.abs((short) riderAngles.charAt(k)
                    - riderAngle)) < j) {
                i = k;
                j = l;
            }
        }

        i = imageFor(81) + i;
        g.drawImage(GameCanvas.images[i], (riderX >> 10) - GameWorld.cameraX, (riderY >> 10) - 1 - GameWorld.cameraY,
                33);
    }

    public final boolean isRacing() {
        if ((state < 8) || state == 9 || state == 10)
            return false;
        else
            return true;
    }

    public final void tickRace(int elapsed) {
        if (state == 8) {
            return;
        }
        if (state != 11 && state != 12) {
            if (mode != 4 && state != 10 && state != 9) {
                setState(9);
                return;
            }
            if (state != 9 && state != 10) {
                int h;
                if ((h = heading) != 0) {
                    if (h > 180 && (h %= 360) > 180) {
                        h -= 360;
                    }
                    int fixed = h << 10;
                    int step = 102400 * elapsed / 1000;
                    if (fixed > 0) {
                        step *= -1;
                    }
                    int next;
                    if ((fixed > 0) != (fixed + step > 0)) {
                        next = 0;
                        stateTime = 0;
                    } else {
                        next = fixed + step;
                        stateTime += elapsed;
                    }
                    h = next >> 10;
                    setHeading(h);
                }
                if (h == 0) {
                    int total = 0;
                    int hold = 0;
                    if (state == 6 && (GameController.heldKeys & 1) != 0) {
                        hold = 1;
                    }
                    if (state == 7 && (GameController.heldKeys & 2) != 0) {
                        hold = 1;
                    }
                    int k;
                    for (k = 0; k < GameWorld.labelsA[state].length(); k++) {
                        char duration = GameWorld.labelsA[state].charAt(k);
                        if (total + duration > stateTime) {
                            break;
                        }
                        total += duration;
                    }
                    if (k < GameWorld.labelsB[state].length()) {
                        frameIdx = GameWorld.labelsB[state].charAt(k);
                        if ((hold & (k == 1 ? 1 : 0)) == 0) {
                            stateTime += elapsed;
                            return;
                        }
                        return;
                    }
                    setState(8);
                    stateTime += elapsed;
                    return;
                }
            } else {
                int k;
                for (k = 0; k < 5 && stateTime >= crashTimes.charAt(k); k++) {
                }
                if (k < 5) {
                    frameIdx = crashFrames.charAt(k);
                    int l = imageFor(frameIdx);
                    int k1 = GameCanvas.images[l].getWidth() << 9;
                    if (state == 9) {
                        riderOffsetX = GameWorld.hudPadX - 40960 * stateTime / 1000;
                    } else {
                        riderOffsetX = GameWorld.hudBarWidth + crashSpeed * stateTime / 1000;
                    }
                    riderOffsetY = GameWorld.hudPadY - 10240 * stateTime / 1000;
                    if (riderOffsetY < 0)
                        riderOffsetY = 0;
                    int x;
                    if (state == 9)
                        x = boxMin[0] + riderOffsetX + k1;
                    else {
                        x = boxMax[0] + riderOffsetX - k1;
                        if (nextLane != -1)
                            if (nextLane > lane) {
                                reverse = false;
                                changeLane(elapsed);
                            } else if (nextLane < lane) {
                                reverse = true;
                                changeLane(elapsed);
                            }
                    }
                    slideSpeed = speed;
                    riderX = x;
                    arrived = false;
                } else {
                    if (slideSpeed == 0) {
                        idleTime += elapsed;
                    }
                    arrived = true;
                    slideSpeed -= 409600 * elapsed / 1000;
                    if (slideSpeed < 0)
                        slideSpeed = 0;
                    if (slideSpeed != 0)
                        riderX += (slideSpeed * elapsed) / 1000;
                    GameWorld.computeSegment(lane, riderX, tmpVec);
                    riderAngle = GameWorld.computeAngle(tmpVec[0], -tmpVec[1]);
                    if (riderAngle > 180)
                        riderAngle -= 360;
                }
                riderY = GameWorld.sampleHeight(lane, riderX);
                stateTime += elapsed;
                if (nextLane != -1)
                    if (nextLane > lane) {
                        reverse = false;
                        changeLane(elapsed);
                    } else if (nextLane < lane) {
                        reverse = true;
                        changeLane(elapsed);
                    }
                // put the kart back on the road
                if (idleTime > 1000) {
                    idleTime = 0;
                    if (state == 9)
                        lastPos[0] = riderX;
                    else
                        lastPos[0] = crashItem[11]
                                + (crashItem[14] << 9)
                                + (boxMax[0] - boxMin[0] >> 1);
                    setState(8);
                    lastPos[1] = GameWorld.sampleHeight(lane, lastPos[0]);
                    GameWorld.computeSegment(lane, lastPos[0], perpVec);
                    dirVec[0] = -perpVec[1];
                    dirVec[1] = perpVec[0];
                    tmpVec[0] = perpVec[0] * 3;
                    tmpVec[1] = perpVec[1] * 3;
                    heading = GameWorld.computeAngle(dirVec[1], dirVec[0]);
                    steerStart = 0;
                    steer = 0;
                    turningLeft = false;
                    turningRight = false;
                    GameWorld.addVector(pos, lastPos, tmpVec);
                    GameWorld.clear(vel);
                    speed = 0;
                    laneOffset = 0;
                    setMode(0);
                    placeAt(lastPos[0], 0, lane);
                    snapHeadingFrame();
                    updateSlip(10);
                    nextLane = -1;
                    return;
                }
            }
            return;
        }
        if (stateTime >= 900) {
            setState(8);
            return;
        }
        if (markTimer < 0) {
            markTimer = 300;
            showMark = !showMark;
        }
        markTimer -= elapsed;
        stateTime += elapsed;
    }

    // draws the kart for its current state
    public final void paint(Graphics g) {
        if (state != 8 && state != 10 && state != 9
                && state != 11 && state != 12 && heading == 0) {
            int j = headingFrame;
            int k1 = (pos[0] >> 10) - GameWorld.cameraX;
            int l1 = (pos[1] + laneOffset >> 10) - GameWorld.cameraY;
            drawRiderPose(g, k1 + ((short) frameOffsets.charAt(frameIdx)
                            - (short) frameOffsets.charAt(j)),
                    l1 + (-(short) frameOffsets.charAt(frameIdx)
                            - (short) frameOffsets.charAt(j)));
            return;
        }
        int l = drawX;
        int i1 = drawY;
        if (state != 9 && state != 10) {
            if (state == 11) {
                drawBadge(g, l, i1);
                drawMarker(g, l, i1);
                return;
            }
            if (state == 12) {
                drawBadge(g, l, i1);
                drawMarker(g, l, i1);
                return;
            }
            drawBadge(g, l, i1);
            drawRider(g, l, i1);
            return;
        }
        if (arrived) {
            drawLyingRider(g);
            return;
        }
        int j1 = imageFor(86 + frameIdx);
        g.drawImage(GameCanvas.images[j1], (riderX >> 10) - GameWorld.cameraX,
                (riderY >> 10) - 1 - GameWorld.cameraY, 33);
    }

    public final void readAi(DataInputStream stream, int index) throws IOException {
        playerIndex = index;
        if (!GameWorld.reuseLevelData) {
            errorLevel = savedErrorLevel = stream.readInt();
            chanceLevel = savedChanceLevel = stream.readInt();
            laneChangeMinSeconds = savedLaneChangeMinSeconds = stream.readInt();
            laneChangeMaxSeconds = savedLaneChangeMaxSeconds = stream.readInt();
            aiMode = savedAiMode = stream.readInt();
            attackDelayMin = savedAttackDelayMin = stream.readInt();
            attackDelayMax = savedAttackDelayMax = stream.readInt();
            chaseTimeMin = savedChaseTimeMin = stream.readInt();
            chaseTimeMax = savedChaseTimeMax = stream.readInt();
            for (int i = 0; i < 3; i++) {
                aiWeights[i] = savedAiWeights[i] = stream.readInt();
            }
            aggressive = savedAggressive = stream.readInt() != 0;
            hitLimit = savedHitLimit = stream.readInt();
            hitWindow = savedHitWindow = stream.readInt();
            chaseTime = savedChaseTime = stream.readInt();
            catchUpDistance = savedCatchUpDistance = stream.readInt() << 10;
            stream.skip(12L);
        } else {
            errorLevel = savedErrorLevel;
            chanceLevel = savedChanceLevel;
            laneChangeMinSeconds = savedLaneChangeMinSeconds;
            laneChangeMaxSeconds = savedLaneChangeMaxSeconds;
            aiMode = savedAiMode;
            attackDelayMin = savedAttackDelayMin;
            attackDelayMax = savedAttackDelayMax;
            chaseTimeMin = savedChaseTimeMin;
            chaseTimeMax = savedChaseTimeMax;
            for (int i = 0; i < 3; i++) {
                aiWeights[i] = savedAiWeights[i];
            }
            aggressive = savedAggressive;
            hitLimit = savedHitLimit;
            hitWindow = savedHitWindow;
            chaseTime = savedChaseTime;
            catchUpDistance = savedCatchUpDistance;
        }
        aiTimer = 0;
        aiWait = 0;
        aiTarget = -1;
        int count = 0;
        targetOrder[count++] = 0;
        for (int i = 0; i < 4; i++) {
            if (i != 0 && i != index) {
                targetOrder[count++] = i;
            }
        }
        chaseTimeLeft = 0;
        followIdx = -1;
        followTimer = 0;
        speedScale = 1024;
        hitCount = 0;
        hitTimer = 0;
    }

    public final void resetAi() {
        setAi(0);
        pendingItem = null;
        lastPendingItem = null;
        desiredSpeed = 0;
        aiLaneWant = -1;
        for (int i = 0; i < 4; i++) {
            allowedLanes[i] = true;
        }
        laneChangeTimer = -1;
        if (laneChangeMaxSeconds != -1 && laneChangeMinSeconds != -1) {
            int seconds = laneChangeMinSeconds;
            if (laneChangeMaxSeconds != laneChangeMinSeconds) {
                seconds += GameWorld.randomInt(laneChangeMaxSeconds - laneChangeMinSeconds);
            }
            laneChangeTimer = seconds * 1000;
        }
        if (aiMode == 2) {
            aiTimer = attackDelayMin;
            if (attackDelayMin != attackDelayMax) {
                aiTimer += GameWorld.randomInt(attackDelayMax - attackDelayMin);
            }
        }
    }

    public final void setAi(int routine) {
        aiPhase = routine;
        aiWait = 0;
        if (routine != 1)
            badgeOn = false;
    }

    public final int chooseLane() {
        int j;
        int choiceCount = 0;
        int neighbourCount = 0;
        if (lane != 0)
            neighbourLanes[neighbourCount++] =
                    lane - 1;
        if (lane < 3)
            neighbourLanes[neighbourCount++] =
                    lane + 1;
        for (j = 0; j < neighbourCount; j++)
            if (!GameWorld.hasSteepDrop(pos[0], lane, neighbourLanes[j]))
                laneChoices[choiceCount++] = neighbourLanes[j];

        if (choiceCount == 0)
            return -1;
        if (choiceCount > 1)
            return laneChoices[GameWorld.randomInt(choiceCount)];
        else
            return laneChoices[0];
    }

    public final void setAllowedLanes(int item[]) {
        int allowedCount = 0;
        int chance = item[4]
                + (((item[5] - item[4]) * chanceLevel) / 100);
        for (int j1 = 0; j1 < 4; j1++)
            allowedLanes[j1] = true;

        if (chance != 100) {
            if (chance < GameWorld.randomInt(100))
                return;
        }
        int laneMask = item[6];
        for (int l1 = 0; l1 < 4; l1++) {
            allowedLanes[l1] = (laneMask & 1 << l1) != 0;
            if (allowedLanes[l1])
                allowedCount++;
        }

        if (allowedCount == 0) {
            for (int i2 = 0; i2 < 4; i2++)
                allowedLanes[i2] = true;
        }
    }

    public final void computeDesiredSpeed(int item[]) {
        int baseSpeed = item[6];
        int minSpread = item[7];
        int maxSpread = item[8];
        int chance = item[4]
                + (((item[5] - item[4]) * chanceLevel) / 100);
        if (chance != 100) {
            if (chance < GameWorld.randomInt(100))
                return;
        }
        int spread = minSpread + ((maxSpread - minSpread) * errorLevel) / 100;
        int low = 0;
        int high = spread;
        if (baseSpeed - spread >= 0) {
            low = baseSpeed - spread;
            high = baseSpeed + spread;
        }
        desiredSpeed = low;
        if (low != high)
            desiredSpeed +=
                    GameWorld.randomInt(spread << 1);
        desiredSpeed =
                (176 * desiredSpeed) / GameWorld.viewWidth;
    }

    public final int findRivalInLane(int targetLane) {
        for (int j = 0; j < 4; j++) {
            Kart obj = GameWorld.actors[j];
            if (obj.lane == targetLane && obj.boxMin[0] <= boxMax[0] && obj.boxMax[0] >= boxMin[0])
                return j;
        }

        return -1;
    }

    public final boolean hasRivalAhead(int targetLane, long maxDistSq) {
        for (int k = 0; k < 4; k++) {
            if (k == playerIndex)
                continue;
            Kart obj = GameWorld.actors[k];
            if (obj.lane != targetLane || obj.mode != 0 && obj.mode != 2 && obj.mode != 3
                    && obj.mode != 5 && obj.mode != 6)
                continue;
            if (obj.pos[0] < pos[0])
                continue;
            int dx = obj.pos[0] - pos[0];
            int dy = Math.abs(obj.pos[1] - pos[1]);
            if (dx > 102400 || dy > 102400)
                continue;
            long dist = (long) dx * dx + (long) dy * dy;
            if (dist <= maxDistSq)
                return true;
        }

        return false;
    }

    public final void updateAi(int elapsed) {
        switch (aiPhase) {
            case 0:
                updateCruise(elapsed);
                return;
            case 1:
                updateChase(elapsed);
                return;
            case 2:
                updateFollow(elapsed);
                break;
            default:
                break;
        }
    }

    public final void updateFollow(int elapsed) {
        Kart target = GameWorld.actors[followIdx];
        int ownState = GameWorld.actors[playerIndex].state;
        int targetState = GameWorld.actors[target.playerIndex].state;
        if (followIdx == -1) {
            followTimer = 0;
            setAi(0);
            return;
        }
        if (followTimer > 0) {
            followTimer -= elapsed;
            if (followTimer <= 0) {
                followTimer = 0;
                followIdx = -1;
                setAi(0);
                return;
            }
        }
        if (targetState != 8 && targetState != 11 && targetState != 12 ||
                (ownState != 8 && ownState != 11 && ownState != 12) ||
                passCount == 0) {
            followTimer = 0;
            followIdx = -1;
            setAi(0);
            return;
        }
        if (lane > target.lane && lane < 3) {
            bumpLaneChange(false);
            return;
        }
        if (lane < target.lane && lane > 0 && !GameWorld.hasSteepDrop(pos[0], lane, lane - 1)) {
            bumpLaneChange(true);
            return;
        }
        if (target.speed > 135) {
            if (target.speed - speed < 35840) {
                brake(elapsed);
                return;
            }
        } else if (speed - target.speed < 35840) {
            accelerate(elapsed);
        }
    }

    public final void updateChase(int elapsed) {
        int maxSpeedNow = currentMaxSpeed();
        int curMode = mode;
        Kart target = GameWorld.actors[aiTarget];
        int ownState = GameWorld.actors[playerIndex].state;
        int targetState = GameWorld.actors[target.playerIndex].state;
        int targetX = target.pos[0];
        int maxLead = GameWorld.viewWidth << 11;
        if (chaseTimeLeft >= 0 && (target.mode == 0 || target.mode == 1)
                && target.speed >= 102400
                && (targetState == 8 || targetState == 11 || targetState == 12)
                && (ownState == 8 || ownState == 11 || ownState == 12)
                && pos[0] - targetX <= maxLead) {
            chaseTimeLeft -= elapsed;
            if (pendingItem != null && pendingItem != lastPendingItem) {
                int item[] = pendingItem;
                lastPendingItem = item;
                switch (item[10]) {
                    case 2:
                        computeDesiredSpeed(item);
                        maxSpeedNow =
                                desiredSpeed * speedScale;
                        break;
                    case 3:
                        setAllowedLanes(item);
                        break;
                    default:
                        break;
                }
            }
            if (curMode == 0 || curMode == 1) {
                for (int i4 = 0; i4 < 4; i4++) {
                    laneOccupant[i4] = -1;
                    if (i4 == lane)
                        continue;
                    laneOccupant[i4] = findRivalInLane(i4);
                }

                if (!allowedLanes[lane]) {
                    pickAllowedLane();
                }
                if (aiLaneWant == -1) {
                    avoidRivalAhead();
                }
                if (aiLaneWant == lane)
                    aiLaneWant = -1;
                if (aiLaneWant == -1) {
                    int choiceCount = 0;
                    boolean alongside = Math.abs(targetX - pos[0]) < 20480;
                    neighbourLanes[1] = -1;
                    neighbourLanes[0] = -1;
                    int laneGap;
                    if ((laneGap = Math.abs(lane - target.lane)) != 1
                            && target.boostTimer == 0) {
                        if (laneGap == 0) {
                            if (target.lane == 0) {
                                neighbourLanes[choiceCount++] =
                                        target.lane + 1;
                            } else if (target.lane == 3) {
                                neighbourLanes[choiceCount++] =
                                        target.lane - 1;
                            } else {
                                neighbourLanes[choiceCount++] =
                                        target.lane - 1;
                                neighbourLanes[choiceCount++] =
                                        target.lane + 1;
                            }
                        } else if (target.lane < lane) {
                            neighbourLanes[choiceCount++] =
                                    lane - 1;
                        } else {
                            neighbourLanes[choiceCount++] =
                                    lane + 1;
                        }
                    }
                    for (int i7 = 0; i7 < choiceCount; i7++)
                        if (!allowedLanes[neighbourLanes[i7]] ||
                                GameWorld.hasSteepDrop(targetX, neighbourLanes[i7], target.lane) ||
                                (laneOccupant[neighbourLanes[i7]] != -1 && target.playerIndex
                                        != laneOccupant[neighbourLanes[i7]]))
                            neighbourLanes[i7] = -1;

                    if (choiceCount != 0 && neighbourLanes[0] == -1)
                        neighbourLanes[0] = neighbourLanes[1];
                    for (int j7 = choiceCount - 1; j7 >= 0; j7--)
                        if (neighbourLanes[j7] == -1)
                            choiceCount--;

                    if (choiceCount != 0 && laneGap != 1) {
                        int goal = neighbourLanes[0] == -1
                                ? neighbourLanes[1] : neighbourLanes[0];
                        bumpLaneChange(lane >= goal);
                    }
                    if (alongside && laneGap == 1) {
                        if (aiWait == 0) {
                            aiWait = 300;
                            bumpLaneChange(target.lane < lane);
                        }
                    } else if (!alongside) {
                        int targetSpeed = target.speed;
                        int gapX = Math.abs(targetX - pos[0]);
                        if (targetX > pos[0] && speed < maxSpeedNow) {
                            accelerate(elapsed);
                        } else if (targetX < pos[0]) {
                            int speedMargin;
                            if (gapX < 20) {
                                speedMargin = pos[0] - targetX;
                            } else {
                                speedMargin = 20480;
                            }
                            if (targetSpeed - speedMargin < speed) {
                                brake(elapsed);
                            } else if (Math.abs(targetSpeed - speed) > speedMargin && speed < maxSpeedNow) {
                                accelerate(elapsed);
                            }
                        }
                    }
                }
                if (aiLaneWant != -1) {
                    moveToWantedLane(elapsed);
                }
            }
            if (aiWait != 0) {
                aiWait -= elapsed;
                if (aiWait < 0)
                    aiWait = 0;
            }
            return;
        }
        chaseTimeLeft = 0;
        setAi(0);
    }

    // picks the nearest allowed lane when the current one is not allowed
    private void pickAllowedLane() {
        int count = 0;
        boolean blocked = false;
        int dist = 1;
        while (dist < 3) {
            count = 0;
            if (!blocked && lane - dist >= 0 && allowedLanes[lane - dist]) {
                if (GameWorld.hasSteepDrop(pos[0], lane - dist + 1, lane - dist)) {
                    blocked = true;
                } else {
                    tmpVec[count++] = lane - dist;
                }
            }
            if (lane + dist < 4 && allowedLanes[lane + dist]) {
                tmpVec[count++] = lane + dist;
            }
            if (count == 0) {
                dist++;
                continue;
            }
            if (count > 1) {
                if ((laneOccupant[tmpVec[0]] == -1) == (laneOccupant[tmpVec[1]] == -1))
                    aiLaneWant = tmpVec[GameWorld.randomInt(count)];
                else if (laneOccupant[tmpVec[0]] == -1)
                    aiLaneWant = tmpVec[0];
                else
                    aiLaneWant = tmpVec[1];
            } else {
                aiLaneWant = tmpVec[0];
            }
            break;
        }
        if (count == 0)
            aiLaneWant = -1;
    }

    // switches to a free neighbour lane when a kart is close ahead
    private void avoidRivalAhead() {
        long reachSq = 35840 + GameWorld.randomInt(25600);
        reachSq *= reachSq;
        if (hasRivalAhead(lane, reachSq)) {
            int choiceCount = 0;
            int neighbourCount = 0;
            if (lane != 0)
                neighbourLanes[neighbourCount++] =
                        lane - 1;
            if (lane < 3)
                neighbourLanes[neighbourCount++] =
                        lane + 1;
            for (int l3 = 0; l3 < neighbourCount; l3++)
                if (!hasRivalAhead(neighbourLanes[l3], reachSq) && laneOccupant[neighbourLanes[l3]] == -1
                        && allowedLanes[neighbourLanes[l3]] && !GameWorld.hasSteepDrop(pos[0], lane, neighbourLanes[l3]))
                    laneChoices[choiceCount++] =
                            neighbourLanes[l3];

            if (choiceCount != 0)
                if (choiceCount > 1)
                    aiLaneWant = laneChoices[GameWorld.randomInt(choiceCount)];
                else
                    aiLaneWant = laneChoices[0];
        }
    }

    // steers towards aiLaneWant, matching speed with a kart in the way
    private void moveToWantedLane(int elapsed) {
        Kart blocker = null;
        int stepLane = aiLaneWant;
        if (Math.abs(lane - aiLaneWant) > 1) {
            stepLane = lane - 1;
            if (aiLaneWant > lane) {
                stepLane += 2;
            }
        }
        if (laneOccupant[stepLane] != -1) {
            boolean freeBeyond = false;
            int k3;
            if (stepLane < lane) {
                for (k3 = stepLane - 1; k3 >= 0; k3--) {
                    if (laneOccupant[k3] != -1)
                        continue;
                    freeBeyond = true;
                    break;
                }
            } else {
                for (k3 = stepLane + 1; k3 < 4; k3++) {
                    if (laneOccupant[k3] != -1)
                        continue;
                    freeBeyond = true;
                    break;
                }
            }
            if (!freeBeyond)
                blocker = GameWorld.actors[laneOccupant[stepLane]];
        }
        if (blocker != null) {
            if (blocker.speed > 135) {
                if (blocker.speed - speed < 35840)
                    brake(elapsed);
            } else
                if (speed - blocker.speed < 35840)
                    accelerate(elapsed);
        } else {
            if (speed < currentMaxSpeed()) {
                accelerate(elapsed);
            } else {
                coast(elapsed);
            }
            bumpLaneChange(aiLaneWant < lane);
        }
    }

    public final void updateCruise(int elapsed) {
        int oldSpeed = speed;
        int randomLane = -1;
        int maxSpeedNow = currentMaxSpeed();
        int curMode = mode;
        if (pendingItem != null && pendingItem != lastPendingItem) {
            int item[] = pendingItem;
            lastPendingItem = item;
            switch (item[10]) {
                case 2:
                    computeDesiredSpeed(item);
                    applyBoost(0, 0);
                    maxSpeedNow = desiredSpeed * speedScale;
                    break;
                case 3:
                    setAllowedLanes(item);
                    break;
                case 13:
                    chaseTimeLeft = item[6];
                    aiTarget = item[5];
                    aiTimer = 0;
                    aiWait = 0;
                    hitCount = 0;
                    hitTimer = 0;
                    setAi(1);
                    return;
                default:
                    break;
            }
        }
        if (boostPowerNow() == 0) {
            if (oldSpeed < maxSpeedNow) {
                accelerate(elapsed);
                if (speed > maxSpeedNow)
                    speed = oldSpeed;
            } else if (oldSpeed > maxSpeedNow) {
                brake(elapsed);
                if (speed < maxSpeedNow)
                    speed = oldSpeed;
            }
        }
        if (curMode == 0 || curMode == 1) {
            if (laneChangeMaxSeconds != -1 && laneChangeMinSeconds != -1) {
                if (laneChangeTimer > 0)
                    laneChangeTimer -= elapsed;
                if (laneChangeTimer <= 0) {
                    randomLane = chooseLane();
                    laneChangeTimer =
                            (laneChangeMinSeconds + (laneChangeMaxSeconds == laneChangeMinSeconds ? 0 : GameWorld.randomInt(laneChangeMaxSeconds - laneChangeMinSeconds))) * 1000;
                }
            }
            for (int l = 0; l < 4; l++) {
                laneOccupant[l] = -1;
                if (l == lane)
                    continue;
                laneOccupant[l] = findRivalInLane(l);
            }

            if (!allowedLanes[lane]) {
                pickAllowedLane();
            }
            if (aiLaneWant == -1)
                aiLaneWant = randomLane;
            if (aiLaneWant == -1) {
                avoidRivalAhead();
            }
            if (aiLaneWant == lane)
                aiLaneWant = -1;
            if (aiLaneWant != -1) {
                moveToWantedLane(elapsed);
            }
        }
        if (aggressive) {
            if (hitTimer != 0) {
                hitTimer -= elapsed;
                if (hitTimer < 0)
                    hitTimer = 0;
            }
            if (hitCount == 1) {
                hitTimer = hitWindow;
            } else if (hitTimer == 0) {
                hitCount = 0;
            } else if (hitCount >= hitLimit) {
                // hit often enough in a short time: chase the rival
                chaseTimeLeft = chaseTime;
                aiTarget = rival.playerIndex;
                aiTimer = attackDelayMax;
                aiWait = 0;
                hitCount = 0;
                hitTimer = 0;
                badgeOn = true;
                setAi(1);
            }
            if (hitCount != 0)
                return;
        }
        if (aiMode == 2) {
            if (aiTimer > 0)
                aiTimer -= elapsed;
            if (aiTimer <= 0) {
                int total = 0;
                aiTimer = 0;
                for (int l = 0; l < 3; l++) {
                    weightSums[l] = total;
                    total += aiWeights[l];
                }
                // weighted random choice of the kart to attack
                int roll = GameWorld.randomInt(total);
                for (int l = 0; l < 3; l++) {
                    if (roll >= weightSums[l])
                        aiTarget = targetOrder[l];
                }
                chaseTimeLeft = chaseTimeMin;
                if (chaseTimeMin != chaseTimeMax)
                    chaseTimeLeft += GameWorld.randomInt(chaseTimeMax - chaseTimeMin);
                setAi(1);
                return;
            }
        } else if (aiMode == 0 && rival != null) {
            followIdx = rival.playerIndex;
            followTimer = 10000;
            setAi(2);
        }
    }

    public final void setItem(int item[]) {
        if (item == pendingItem)
            return;
        pendingItem = item;
        if (item[10] == 9 && speed >= item[6]) {
            int minError = item[7];
            setJumpPower(100 - GameWorld.randomInt(minError + ((item[8] - minError) * errorLevel) / 100));
        }
    }

    // scales the ai speed by its distance to the player
    public final void computeSpeedScale() {
        int playerX = GameWorld.player.pos[0];
        int ownX = pos[0];
        int trackLength = GameWorld.trackWidth;
        trackLength <<= 10;
        int range = catchUpDistance;
        speedScale = 1024;
        if (Math.abs(ownX - playerX) > trackLength >> 1)
            if (ownX > playerX)
                playerX += trackLength;
            else
                ownX += trackLength;
        if (Math.abs(ownX - playerX) > range) {
            speedScale = 768;
            if (playerX > ownX)
                speedScale = 1280;
        }
    }

    public static final boolean isAtvUnlocked(int atv, int goalPoints) {
        int cost = 0;
        int atvSpeed = GameController.maxSpeedForPoints(GameWorld.statA);
        int atvAccel = GameController.accelForPoints(GameWorld.statB);
        int atvSkill = GameController.skillForPoints(GameWorld.statC);
        int atvSkillBonus = GameController.skillBonusForPoints(GameWorld.statD);
        if (atv != 10) {
            atvSpeed = GameWorld.atvSpeeds.charAt(atv);
            atvAccel = GameWorld.atvAccels.charAt(atv);
            atvSkill = GameWorld.atvSkills.charAt(atv);
            atvSkillBonus = GameWorld.atvSkillBonuses.charAt(atv);
        }
        cost += (((atvSpeed - 245) * 132) / 155 +
                ((atvAccel - 150) * 100) / 400 +
                ((atvSkill - 5) * 65) / 95 +
                ((atvSkillBonus - 4) * 33) / 96);
        return goalPoints >= cost;
    }
}
