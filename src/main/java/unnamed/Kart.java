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
    public int trackIndex;
    public int[] lastPos = new int[2];
    public int lane;
    public int playerIndex;
    public int stepCount;
    public int stepGoal;
    // counts down from 1000 once the last step is reached
    public int cooldown;
    public int ageTicks;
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
    public int trapA;
    public int trapB;
    public int trapC;
    public int skill;
    public int skillBonus;
    public Kart rival;
    public int passCount;
    public int passTimer;
    public int bumpTimer;
    public boolean showMark;
    public int markTimer;
    public int labelX;
    public int labelY;
    public int posX;
    public int posY;
    public int slideSpeed;
    public boolean arrived;
    public int idleTime;
    public int startSpeed;
    // lane to move to during the crash animation, -1 for none
    public int nextLane;
    public int[] padData;
    public int angle;
    public int state;
    public int frameIdx;
    public int stateTime;
    public boolean badgeOn;
    public int paceA;
    public int paceB;
    public int paceC;
    public int paceD;
    public int lapTimer;
    public int aiMode;
    public int aiLaneA;
    public int aiLaneB;
    public int aiSpeedA;
    public int aiSpeedB;
    public int[] aiWeights = new int[3];
    public int aiTimer;
    public int aiTarget;
    public int[] targetOrder = new int[3];
    public int aiCounter;
    public int aiWait;
    public int followIdx;
    public int followTimer;
    public boolean aggressive;
    public int hitLimit;
    public int hitWindow;
    public int chaseTime;
    public int aiStick;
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
    // rank cache kept by the HUD (updateRescuedCount): 3 while ahead of the player, 1 while behind
    public int reserved;
    // values read once, reused when the ai data is already loaded
    public static int savedPaceA;
    public static int savedPaceB;
    public static int savedPaceC;
    public static int savedPaceD;
    public static int savedAiMode;
    public static int savedAiLaneA;
    public static int savedAiLaneB;
    public static int savedAiSpeedA;
    public static int savedAiSpeedB;
    public static int savedHitLimit;
    public static int savedHitWindow;
    public static boolean savedAggressive;
    public static int[] savedAiWeights = new int[3];
    public static int savedChaseTime;
    public static int savedAiStick;

    public Kart() {
        for (int i = 0; i < 2; i++) {
            bodyPts[i] = new int[2];
        }
    }

    public final void init(int cpuSelect, int ghostLevel) {
        stepCount = 0;
        stepGoal = ghostLevel + 1;
        cooldown = 0;
        int j;
        if (cpuSelect == 0) {
            for (j = 0; j < 11; j++) {
                GameWorld.levelsA[j] = GameWorld.cosFixed((short) frameAngles.charAt(j));
                GameWorld.levelsB[j] = GameWorld.sinFixed((short) frameAngles.charAt(j));
            }
        }
        GameWorld.clear(pos);
        heading = 0;
        GameWorld.clear(vel);
        speed = 0;
        playerIndex = cpuSelect;
        spriteBase = 48 + 11 * (cpuSelect == 0 ? 0 : 1);
        trackIndex = 5;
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
        trapA = 0;
        trapB = 0;
        trapC = 0;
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

    public final void armTrap(int event) {
        if (trapA != 0)
            return;
        trapA = event;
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
                int i = trapB * trapA / 100;
                int k = trapC * trapA / 100;
                if (i != 0 || k != 0) {
                    int[] ai = tmpVec;
                    tmpVec[1] = 1024;
                    ai[0] = 1024;
                    int l = GameWorld.vectorLength(tmpVec);
                    ai = tmpVec;
                    ai[0] += ai[0] * k / 100;
                    ai = tmpVec;
                    ai[1] += ai[1] * i / 100;
                    ai = this.vel;
                    ai[0] += ai[0] * k / 100;
                    ai = this.vel;
                    ai[1] += ai[1] * i / 100;
                    speed = this.speed
                            * GameWorld.vectorLength(tmpVec) / l;
                }
                trapA = 0;
                trapB = 0;
                trapC = 0;
            }
        }
        boostTimer = 0;
        if (newMode == 1)
            boostTimer = 250;
        if (newMode == 0)
            laneOffset = 0;
        ageTicks = 0;
        mode = newMode;
    }

    public final void setHeading(int rot) {
        int k;
        heading = rot;
        // lsh 10
        headingFixed = heading << 10;
        k = GameWorld.cosFixed(rot);
        int l = GameWorld.sinFixed(rot);
        dirVec[0] = k;
        dirVec[1] = l;
        perpVec[0] = l;
        perpVec[1] = (-k);
    }

    public final boolean isOffScreen() {
        int k = GameWorld.trackWidth;
        int l = boxMin[0] >> 10;
        int i1 = boxMax[0] >> 10;
        l %= k;
        i1 %= k;
        if (GameWorld.cameraX > GameWorld.trackWidth - GameWorld.viewWidth) {
            if (l < GameWorld.viewWidth) {
                l += k;
                i1 += k;
            }
        } else
            // the camera wraps around the track end
            if (GameWorld.cameraX < GameWorld.viewWidth)
                if (i1 > GameWorld.trackWidth - GameWorld.viewWidth) {
                    l -= k;
                    i1 -= k;
                }
        if (l > GameWorld.cameraX + GameWorld.viewWidth)
            return true;
        if (i1 < GameWorld.cameraX)
            return true;
        else
            return false;
    }

    public final void drawWheels(Graphics g) {
        int k = GameWorld.cameraX;
        int l = GameWorld.cameraY;
        int i1;
        if ((i1 = trackIndex) != -1) {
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
        g.drawImage(GameCanvas.images[33], i3, j3 -
                (-4), 0);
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
        g.drawImage(GameCanvas.images[33], i3, j3 -
                (-4), 0);
    }

    public final void updateBounds() {
        GameWorld.copy(tmpVec, pos);
        int[] ai = tmpVec;
        ai[1] += laneOffset;
        // lsh 10
        int k = (short) frameOffsets.charAt(trackIndex) << 10;
        int i1 = (short) frameOffsets.charAt(trackIndex) << 10;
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

    public final void copyPosition(int ai[]) {
        ai[0] = pos[0];
        ai[1] = pos[1] + laneOffset;
    }

    public final int currentMaxSpeed() {
        if (playerIndex == 0 || desiredSpeed <= 0)
            return maxSpeed;
        else
            return desiredSpeed * speedScale;
    }

    public final void adjustSpeedForTurn(int i, int elapsed, boolean brake) {
        int k = speed;
        int l = currentMaxSpeed();
        GameWorld.computeSegment(lane, i, offsetVec);
        tangentVec[0] = -offsetVec[1];
        tangentVec[1] = offsetVec[0];
        GameWorld.normalizeVector(tmpVec, vel);
        int i1;
        if ((i1 = GameWorld.dotVector(tangentVec, tmpVec)) > 0
                && (k = speed + (speed * i1 >> 10) >> 1) < speed >> 1) {
            k = speed >> 1;
        }
        GameWorld.computeSegment(lane, i, offsetVec);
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

    public final void turnRight(int elapsed) {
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

    public final void turnLeft(int elapsed) {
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

    public final void driveOnRoad(int elapsed) {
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

    public final void keepMoving(int i) {
        if (speed < 204800) {
            speed = 204800;
            GameWorld.scaleVector(vel, dirVec, (speed * i) / 1000);
        }
        GameWorld.addVector(pos, pos, vel);
        GameWorld.copy(lastPos, pos);
    }

    public final void coastDown(int i) {
        if (speed != 0)
            if (speed >= 235520) {
                GameWorld.addVector(pos, pos, vel);
                GameWorld.copy(lastPos, pos);
                lastPos[1] = GameWorld.sampleHeight(lane, lastPos[0]);
            } else {
                drift(i, false);
            }
    }

    public final void drift(int elapsed, boolean turned) {
        GameWorld.addVector(lastPos, vel, lastPos);
        lastPos[1] = GameWorld.sampleHeight(lane, lastPos[0]);
        GameWorld.computeSegment(lane, lastPos[0], perpVec);
        dirVec[0] = -perpVec[1];
        dirVec[1] = perpVec[0];
        tmpVec[0] = perpVec[0] * 3;
        tmpVec[1] = perpVec[1] * 3;
        if (turned)
            heading = GameWorld.computeAngle(dirVec[1], dirVec[0]);
        GameWorld.scaleVector(vel, dirVec, speed * elapsed / 1000);
        GameWorld.addVector(pos, lastPos, tmpVec);
    }

    public final void placeAt(int x, int s, int lane2) {
        speed = s;
        lane = lane2;
        lastPos[0] = x;
        lastPos[1] = GameWorld.sampleHeight(lane, lastPos[0]);
        drift(110, true);
    }

    public final void updateSlip(int i) {
        copyPosition(tangentVec);
        tangentVec[0] >>= 10;
        tangentVec[0] <<= 10;
        tangentVec[1] >>= 10;
        tangentVec[1] <<= 10;
        frameAngles.charAt(trackIndex);
        tmpVec[0] = GameWorld.levelsA[trackIndex];
        tmpVec[1] = GameWorld.levelsB[trackIndex];
        GameWorld.scaleVector(offsetVec, tmpVec, -11264);
        GameWorld.addVector(bodyPts[0], tangentVec, offsetVec);
        GameWorld.scaleVector(offsetVec, tmpVec, 11264);
        GameWorld.addVector(bodyPts[1], tangentVec, offsetVec);
        if (!noBoost) {
            for (int j = 0; j < 2; j++) {
                if (slipTarget[j] == slip[j])
                    continue;
                int k = 204800 * i / 1000;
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
    public final void snapToTrackIndex() {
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
                trackIndex = k;
                frameAngles.charAt(k);
            }
        }
    }

    // entry point of every kart movement
    public static final void tickAll(int elapsed) {
        GameWorld.levelCount += elapsed;
        int j = GameWorld.levelCount;
        for (int k = 0; k < 4; k++) {
            Kart obj1 = GameWorld.actors[k];
            obj1.ageTicks += elapsed;
            // idx 0 is player, other else is ai
            if (obj1.isInactive())
                continue;
            obj1.cooldown(elapsed);
            if (obj1.boostTimer != 0) {
                obj1.boostTimer -= elapsed;
                if (obj1.boostTimer < 0)
                    obj1.boostTimer = 0;
            }
            obj1.updateBoost(elapsed);
            obj1.tickTimers(elapsed);
        }

        // fixed steps of 110 ms
        for (int l = 0; l < j; l += 110) {
            GameWorld.levelCount -= 110;
            for (int i1 = 0; i1 < 4; i1++) {
                Kart obj = GameWorld.actors[i1];
                if (obj.isInactive()) {
                    continue;
                }
                switch (obj.mode) {
                    case 0:
                        obj.drift(110, false);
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
                        obj.driveOnRoad(110);
                        break;
                    case 5:
                        obj.turnRight(110);
                        break;
                    case 6:
                        obj.turnLeft(110);
                        break;
                    default:
                        break;
                }
                obj.snapToTrackIndex();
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
                        snapToTrackIndex();
                        other.snapToTrackIndex();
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
                                    lower.startTurn(false);
                                }
                                if (upper.bumpTimer > 0) {
                                    lower.knock(upper);
                                }
                            }
                        } else if (lowerMode == 1 && upperMode == 0 && lower.reverse) {
                            if (upper.lane == 0) {
                                lower.reverse = false;
                            } else {
                                upper.startTurn(true);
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

    public final void setBoostTarget(int ai[]) {
        int j = 1 << lane;
        if (state != 10 && (j & ai[5]) != 0) {
            startSpeed = speed;
            nextLane = ai[4];
            padData = ai;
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
        drift(elapsed, false);
    }

    public final void startTurn(boolean flag) {
        if ((mode != 0 && mode != 1) || speed < 35840)
            return;
        if ((lane == 0 && flag && laneOffset <= 0)
                || lane == 3 && !flag && laneOffset >= 0) {
            laneOffset = 0;
            mode = 0;
            return;
        } else {
            setMode(1);
            reverse = flag;
        }
    }

    public final void accelerate(int i) {
        int j = speed;
        if (!active)
            return;
        if (mode == 4 || mode == 6 ||
                mode == 3 || boostPowerNow() != 0 ||
                (GameWorld.arrayCo != null && GameWorld.arrayCo[5] < 3))
            return;
        int k = j + (accel * i) / 1000;
        speed = k;
        if (maxSpeed > 0 && k > maxSpeed)
            speed = maxSpeed;
        steer(false, true, i);
    }

    public final void brake(int i) {
        int j = speed;
        if (!active)
            return;
        if (mode == 4 || mode == 6)
            return;
        int k = -819200 * i / 1000;
        if (boostTime > 0) {
            boostTime = 0;
            j -= boostPower;
            boostPower = 0;
            if
                    (playerIndex
                    == 0)
                GameWorld.setMenuOpen(false);
        }
        int l;
        if ((l =
                j + k) < 0)
            l = 0;
        speed = l;
        steer(true, false, i);
    }

    public final void coast(int i) {
        steer(false, false, i);
    }

    public final void startDrift(boolean turned) {
        if (!active)
            return;
        bumpTimer = 500;
        startTurn(turned);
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
                            GameWorld.setMenuOpen(false);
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
                    GameWorld.setMenuOpen(false);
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
        int[] j = null;
        int[] prevItem = lastItem;
        int curMode = mode;
        noBoost = false;
        int[] pen = slipTarget;
        slipTarget[1] = 0;
        pen[0] = 0;
        int k1 = 0;
        if (curMode == 4 || curMode == 6) {
            slipTarget[0] = -4096;
        }
        if (curMode == 4 || curMode == 5) {
            slipTarget[1] = -4096;
        }
        if (!GameWorld.hitsActor(GameWorld.arrayCo, this)) {
            for (int l1 = 0; l1 < GameWorld.activeCount; l1++) {
                if (GameWorld.activeEntities[l1][10] != 1 && GameWorld.hitsActor(GameWorld.activeEntities[l1], this)) {
                    j = GameWorld.activeEntities[l1];
                    k1 = GameWorld.activeEntities[l1][10];
                    break;
                }
            }
        } else {
            j = GameWorld.arrayCo;
            k1 = GameWorld.arrayCo[10];
        }
        if (j != null) {
            switch (k1) {
                case 11:
                    if ((j[4] & 1 << lane) != 0 && state != 9 && state != 10
                            && (prevItem == null || prevItem[10] != 11)
                            && j[8] == 0) {
                        if (playerIndex == 0)
                            switch (j[5]) {
                                case 0:
                                    GameWorld.setState(2);
                                    break;
                                case 1:
                                    GameWorld.setState(3);
                                    break;
                                case 2:
                                    GameWorld.setState(4);
                                    break;
                                default:
                                    break;
                            }
                        j[8] = 1;
                        j[6] = 0;
                    }
                    break;

                case 12:
                    if (playerIndex == 0 && j[5] == 0) {
                        j[5] = 1;
                        GameWorld.pendingAction = j[4];
                        if (GameWorld.pendingAction == 12) {
                            if (!GameWorld.dirtyFlag) {
                                Initializer.setSlot168(GameWorld.pendingAction);
                                GameWorld.raceOver = true;
                            } else {
                                Initializer.setSlot167(GameWorld.pendingAction);
                                GameWorld.raceWon = true;
                            }
                        } else if (GameWorld.pendingAction == 14) {
                            if (!GameWorld.playerRotated || GameWorld.flagCy) {
                                Initializer.setSlot170(GameWorld.pendingAction);
                                GameWorld.raceOver = true;
                            } else {
                                Initializer.setSlot169(GameWorld.pendingAction);
                                GameWorld.raceWon = true;
                            }
                        } else if (GameWorld.pendingAction == 13) {
                            if (GameWorld.tileIds[0] == 0) {
                                Initializer.setSlot172(GameWorld.pendingAction);
                                GameWorld.raceOver = true;
                            } else {
                                Initializer.setSlot171(GameWorld.pendingAction);
                                GameWorld.raceWon = true;
                            }
                        }
                    }
                    break;

                case 8:
                    if ((j[4] & 1 << lane) != 0 && state != 9 && state != 10
                            && (prevItem == null || prevItem[10] != 8)
                            && j[9] == 0) {
                        j[9] = 1;
                        j[7] = 0;
                        applyBoost(j[5] << 10, j[6]);
                        if (playerIndex == 0)
                            GameWorld.setMenuOpen(true);
                    }
                    break;

                case 4:
                    if (curMode != 4 && state != 9 && state != 10
                            && (j[5] & 1 << lane) != 0)
                        setBoostTarget(j);
                    break;

                case 14:
                    if (playerIndex == 0
                            && (j[5] & 1 << lane) != 0
                            && (prevItem == null || prevItem[10] != 14))
                        GameWorld.bonusItem = j[4];
                    break;

                case 9:
                    if ((j[4] & 1 << lane) != 0)
                        if (playerIndex == 0) {
                            Autopilot.setPath(j);
                        } else if ((j[9] & 1 << playerIndex) != 0)
                            setItem(j);
                    break;

                case 2:
                case 3:
                    if (playerIndex != 0)
                        setItem(j);
                    break;

                case 7:
                    if (curMode != 4 && (j[4] & 1 << lane) != 0) {
                        int k2;
                        int l2;
                        if (prevItem != null && prevItem[10] == 7) {
                            k2 = currentMaxSpeed();
                            l2 = ((k2)
                                    * j[5]) / 100;
                            k2 = l2 + ((k2 - l2) *
                                    skillBonus) / 100;
                            if (speed > k2)
                                speed = k2;
                        } else if (speed >= j[6]) {
                            k2 = speed * j[5] / 100;
                            k2 = k2 + ((speed - k2) *
                                    skillBonus) / 100;
                            speed = k2;
                        }
                    }
                    break;

                case 0:
                    if (curMode != 4 && curMode != 6 && curMode != 5) {
                        setMode(2);
                        trapB = j[4];
                        trapC = j[5];
                    }
                    break;

                case 5:
                    if (curMode != 4 && curMode != 3 && (j[4] & 1 << lane) != 0
                            && speed >= 204800 && pos[0] < j[11]) {
                        // launch
                        int j2 = j[6];
                        setHeading(heading - j2);
                        speed = (speed * j[5]) / 100;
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
                                stepCount <= GameWorld.deathCount - 1)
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
        lastItem = j;
        if (j != prevItem) {
            if (prevItem != null
                    && (prevItem[10] == 0 || prevItem[10] == 5)) {
                setMode(4);
            }
        }
        if (j != null)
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
                GameWorld.flagCy = true;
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
                GameWorld.setState(1);
                GameWorld.clearBonus();
                GameWorld.queueAction(-1);
            }
            labelX = GameWorld.hudBarWidth;
            if (newState == 9) {
                nextLane = lane;
                labelX = GameWorld.hudPadX;
            }
            labelY = GameWorld.hudPadY;
            if (nextLane < 0) {
                nextLane = lane;
            }
            int k = GameCanvas.images[crashImage.charAt(0)].getWidth() << 9;
            posX = boxMin[0] + labelX + k;
            if (posX < 0) {
                posX += GameWorld.trackWidth << 10;
            }
            arrived = false;
            idleTime = 0;
        }
        state = newState;
        stateTime = 0;
        frameIdx = 0;
    }

    public final int bonusFor(int i) {
        if (playerIndex != 0)
            i += 50;
        return i;
    }

    public final void drawRank(Graphics g, int i, int j) {
        int k = bonusFor(70);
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
                frameAngles.charAt(k1);
            }
        }

        if (i1 != -1) {
            int i2 = 10 - i1;
            int x = i + frameOffsets.charAt(i2);
            int y = j + (short) frameOffsets.charAt(i2);
            g.drawImage(GameCanvas.images[k + i2], x, y, 0);
        }
    }

    public final void drawMarker(Graphics g, int i, int j) {
        drawRank(g, i, j);
        if (showMark)
            g.drawImage(GameCanvas.images[38], i + 5, j - 5 - 1, 36);
    }

    public final void drawTag(Graphics g, int i, int j) {
        if (GameWorld.bonusItem != 0 && !badgeOn && playerIndex == 0)
            g.drawImage(GameCanvas.images[36], i + 21, j - 28, 0);
    }

    public final void drawBadge(Graphics g, int i, int j) {
        drawTag(g, i, j);
        if (badgeOn)
            g.drawImage(GameCanvas.images[35], i + 21, j - 28, 0);
    }

    public final void drawFace(Graphics g, int i, int j) {
        int k = bonusFor(86 + frameIdx);
        g.drawImage(GameCanvas.images[k], i, j, 0);
    }

    public final void drawLabel(Graphics g) {
        int i = 0;
        int j = 0x40000000;
        for (int k = 0; k < 5; k++) {
            int l;
            if ((l = Math.abs((short) riderAngles.charAt(k)
                    - angle)) < j) {
                i = k;
                j = l;
            }
        }

        i = bonusFor(81) + i;
        g.drawImage(GameCanvas.images[i], (posX >> 10) - GameWorld.cameraX, (posY >> 10) - 1 - GameWorld.cameraY,
                33);
    }

    public final boolean isRacing() {
        if ((state < 8) || state == 9 || state == 10)
            return false;
        else
            return true;
    }

    public final void tickRace(int i) {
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
                    int step = 102400 * i / 1000;
                    if (fixed > 0) {
                        step *= -1;
                    }
                    int next;
                    if ((fixed > 0) != (fixed + step > 0)) {
                        next = 0;
                        stateTime = 0;
                    } else {
                        next = fixed + step;
                        stateTime += i;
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
                            stateTime += i;
                            return;
                        }
                        return;
                    }
                    setState(8);
                    stateTime += i;
                    return;
                }
            } else {
                int k;
                for (k = 0; k < 5 && stateTime >= crashTimes.charAt(k); k++) {
                }
                if (k < 5) {
                    frameIdx = crashFrames.charAt(k);
                    int l = bonusFor(frameIdx);
                    int k1 = GameCanvas.images[l].getWidth() << 9;
                    if (state == 9) {
                        labelX = GameWorld.hudPadX - 40960 * stateTime / 1000;
                    } else {
                        labelX = GameWorld.hudBarWidth + startSpeed * stateTime / 1000;
                    }
                    labelY = GameWorld.hudPadY - 10240 * stateTime / 1000;
                    if (labelY < 0)
                        labelY = 0;
                    int x;
                    if (state == 9)
                        x = boxMin[0] + labelX + k1;
                    else {
                        x = boxMax[0] + labelX - k1;
                        if (nextLane != -1)
                            if (nextLane > lane) {
                                reverse = false;
                                changeLane(i);
                            } else if (nextLane < lane) {
                                reverse = true;
                                changeLane(i);
                            }
                    }
                    slideSpeed = speed;
                    posX = x;
                    arrived = false;
                } else {
                    if (slideSpeed == 0) {
                        idleTime += i;
                    }
                    arrived = true;
                    slideSpeed -= 409600 * i / 1000;
                    if (slideSpeed < 0)
                        slideSpeed = 0;
                    if (slideSpeed != 0)
                        posX += (slideSpeed * i) / 1000;
                    GameWorld.computeSegment(lane, posX, tmpVec);
                    angle = GameWorld.computeAngle(tmpVec[0], -tmpVec[1]);
                    if (angle > 180)
                        angle -= 360;
                }
                posY = GameWorld.sampleHeight(lane, posX);
                stateTime += i;
                if (nextLane != -1)
                    if (nextLane > lane) {
                        reverse = false;
                        changeLane(i);
                    } else if (nextLane < lane) {
                        reverse = true;
                        changeLane(i);
                    }
                // put the kart back on the road
                if (idleTime > 1000) {
                    idleTime = 0;
                    if (state == 9)
                        lastPos[0] = posX;
                    else
                        lastPos[0] = padData[11]
                                + (padData[14] << 9)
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
                    snapToTrackIndex();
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
        markTimer -= i;
        stateTime += i;
    }

    // draws the kart for its current state
    public final void paint(Graphics g) {
        if (state != 8 && state != 10 && state != 9
                && state != 11 && state != 12 && heading == 0) {
            int j = trackIndex;
            int k1 = (pos[0] >> 10) - GameWorld.cameraX;
            int l1 = (pos[1] + laneOffset >> 10) - GameWorld.cameraY;
            drawFace(g, k1 + ((short) frameOffsets.charAt(frameIdx)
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
            drawRank(g, l, i1);
            return;
        }
        if (arrived) {
            drawLabel(g);
            return;
        }
        int j1 = bonusFor(86 + frameIdx);
        g.drawImage(GameCanvas.images[j1], (posX >> 10) - GameWorld.cameraX,
                (posY >> 10) - 1 - GameWorld.cameraY, 33);
    }

    public final void readAi(DataInputStream stream, int index) throws IOException {
        playerIndex = index;
        if (!GameWorld.flagCe) {
            paceA = savedPaceA = stream.readInt();
            paceB = savedPaceB = stream.readInt();
            paceC = savedPaceC = stream.readInt();
            paceD = savedPaceD = stream.readInt();
            aiMode = savedAiMode = stream.readInt();
            aiLaneA = savedAiLaneA = stream.readInt();
            aiLaneB = savedAiLaneB = stream.readInt();
            aiSpeedA = savedAiSpeedA = stream.readInt();
            aiSpeedB = savedAiSpeedB = stream.readInt();
            for (int i = 0; i < 3; i++) {
                aiWeights[i] = savedAiWeights[i] = stream.readInt();
            }
            aggressive = savedAggressive = stream.readInt() != 0;
            hitLimit = savedHitLimit = stream.readInt();
            hitWindow = savedHitWindow = stream.readInt();
            chaseTime = savedChaseTime = stream.readInt();
            aiStick = savedAiStick = stream.readInt() << 10;
            stream.skip(12L);
        } else {
            paceA = savedPaceA;
            paceB = savedPaceB;
            paceC = savedPaceC;
            paceD = savedPaceD;
            aiMode = savedAiMode;
            aiLaneA = savedAiLaneA;
            aiLaneB = savedAiLaneB;
            aiSpeedA = savedAiSpeedA;
            aiSpeedB = savedAiSpeedB;
            for (int i = 0; i < 3; i++) {
                aiWeights[i] = savedAiWeights[i];
            }
            aggressive = savedAggressive;
            hitLimit = savedHitLimit;
            hitWindow = savedHitWindow;
            chaseTime = savedChaseTime;
            aiStick = savedAiStick;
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
        aiCounter = 0;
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
        lapTimer = -1;
        if (paceD != -1 && paceC != -1) {
            int seconds = paceC;
            if (paceD != paceC) {
                seconds += GameWorld.randomInt(paceD - paceC);
            }
            lapTimer = seconds * 1000;
        }
        if (aiMode == 2) {
            aiTimer = aiLaneA;
            if (aiLaneA != aiLaneB) {
                aiTimer += GameWorld.randomInt(aiLaneB - aiLaneA);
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
        int k = 0;
        int i1 = 0;
        if (lane != 0)
            neighbourLanes[i1++] =
                    lane - 1;
        if (lane < 3)
            neighbourLanes[i1++] =
                    lane + 1;
        for (j = 0; j < i1; j++)
            if (!GameWorld.hasSteepDrop(pos[0], lane, neighbourLanes[j]))
                laneChoices[k++] = neighbourLanes[j];

        if (k == 0)
            return -1;
        if (k > 1)
            return laneChoices[GameWorld.randomInt(k)];
        else
            return laneChoices[0];
    }

    public final void setAllowedLanes(int i[]) {
        int j = 0;
        int k = i[4]
                + (((i[5] - i[4]) * paceB) / 100);
        for (int j1 = 0; j1 < 4; j1++)
            allowedLanes[j1] = true;

        if (!(k == 100)) {
            if (k < GameWorld.randomInt(100))
                return;
        }
        int k1 = i[6];
        for (int l1 = 0; l1 < 4; l1++) {
            allowedLanes[l1] = (k1 & 1 << l1) != 0;
            if (allowedLanes[l1])
                j++;
        }

        if (j == 0) {
            for (int i2 = 0; i2 < 4; i2++)
                allowedLanes[i2] = true;
        }
    }

    public final void computeDesiredSpeed(int ai[]) {
        int i = ai[6];
        int j = ai[7];
        int l = ai[8];
        int j1 = ai[4]
                + (((ai[5] - ai[4]) * paceB) / 100);
        if (!(j1 == 100)) {
            if (j1 < GameWorld.randomInt(100))
                return;
        }
        int spread = j + ((l - j) * paceA) / 100;
        int i1 = 0;
        int k1 = spread;
        if (i - spread >= 0) {
            i1 = i - spread;
            k1 = i + spread;
        }
        desiredSpeed = i1;
        if (i1 != k1)
            desiredSpeed +=
                    GameWorld.randomInt(spread << 1);
        desiredSpeed =
                (176 * desiredSpeed) / GameWorld.viewWidth;
    }

    public final int findRivalInLane(int i) {
        for (int j = 0; j < 4; j++) {
            Kart obj = GameWorld.actors[j];
            if (obj.lane == i && obj.boxMin[0] <= boxMax[0] && obj.boxMax[0] >= boxMin[0])
                return j;
        }

        return -1;
    }

    public final boolean hasRivalAhead(int i, long j) {
        for (int k = 0; k < 4; k++) {
            if (k == playerIndex)
                continue;
            Kart obj = GameWorld.actors[k];
            if (obj.lane != i || obj.mode != 0 && obj.mode != 2 && obj.mode != 3
                    && obj.mode != 5 && obj.mode != 6)
                continue;
            if (obj.pos[0] < pos[0])
                continue;
            int l = obj.pos[0] - pos[0];
            int i1 = Math.abs(obj.pos[1] - pos[1]);
            if (l > 102400 || i1 > 102400)
                continue;
            long dist = (long) l * l + (long) i1 * i1;
            if (dist <= j)
                return true;
        }

        return false;
    }

    public final void updateAi(int i) {
        switch (aiPhase) {
            case 0:
                updateCruise(i);
                return;
            case 1:
                updateChase(i);
                return;
            case 2:
                updateFollow(i);
                break;
            default:
                break;
        }
    }

    public final void updateFollow(int i) {
        Kart obj = GameWorld.actors[followIdx];
        int j = GameWorld.actors[playerIndex].state;
        int k = GameWorld.actors[obj.playerIndex].state;
        if (followIdx == -1) {
            followTimer = 0;
            setAi(0);
            return;
        }
        if (followTimer > 0) {
            followTimer -= i;
            if (followTimer <= 0) {
                followTimer = 0;
                followIdx = -1;
                setAi(0);
                return;
            }
        }
        if (k != 8 && k != 11 && k != 12 ||
                (j != 8 && j != 11 && j != 12) ||
                passCount == 0) {
            followTimer = 0;
            followIdx = -1;
            setAi(0);
            return;
        }
        if (lane > obj.lane && lane < 3) {
            startDrift(false);
            return;
        }
        if (lane < obj.lane && lane > 0 && !GameWorld.hasSteepDrop(pos[0], lane, lane - 1)) {
            startDrift(true);
            return;
        }
        if (obj.speed > 135) {
            if (obj.speed - speed < 35840) {
                brake(i);
                return;
            }
        } else if (speed - obj.speed < 35840) {
            accelerate(i);
        }
    }

    public final void updateChase(int i) {
        int j2 = currentMaxSpeed();
        int k2 = mode;
        Kart obj1 = GameWorld.actors[aiTarget];
        int k7 = GameWorld.actors[playerIndex].state;
        int l7 = GameWorld.actors[obj1.playerIndex].state;
        int i8 = obj1.pos[0];
        int j8 = GameWorld.viewWidth << 11;
        if (aiCounter >= 0 && (obj1.mode == 0 || obj1.mode == 1)
                && obj1.speed >= 102400
                && (l7 == 8 || l7 == 11 || l7 == 12)
                && (k7 == 8 || k7 == 11 || k7 == 12)
                && pos[0] - i8 <= j8) {
            aiCounter -= i;
            if (pendingItem != null && pendingItem != lastPendingItem) {
                int ai1[] = pendingItem;
                lastPendingItem = ai1;
                switch (ai1[10]) {
                    case 2:
                        computeDesiredSpeed(ai1);
                        j2 =
                                desiredSpeed * speedScale;
                        break;
                    case 3:
                        setAllowedLanes(ai1);
                        break;
                    default:
                        break;
                }
            }
            if (k2 == 0 || k2 == 1) {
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
                    int k6 = 0;
                    boolean flag3 = Math.abs(i8 - pos[0]) < 20480;
                    neighbourLanes[1] = -1;
                    neighbourLanes[0] = -1;
                    int l6;
                    if ((l6 = Math.abs(lane - obj1.lane)) != 1
                            && obj1.boostTimer == 0) {
                        if (l6 == 0) {
                            if (obj1.lane == 0) {
                                neighbourLanes[k6++] =
                                        obj1.lane + 1;
                            } else if (obj1.lane == 3) {
                                neighbourLanes[k6++] =
                                        obj1.lane - 1;
                            } else {
                                neighbourLanes[k6++] =
                                        obj1.lane - 1;
                                neighbourLanes[k6++] =
                                        obj1.lane + 1;
                            }
                        } else if (obj1.lane < lane) {
                            neighbourLanes[k6++] =
                                    lane - 1;
                        } else {
                            neighbourLanes[k6++] =
                                    lane + 1;
                        }
                    }
                    for (int i7 = 0; i7 < k6; i7++)
                        if (!allowedLanes[neighbourLanes[i7]] ||
                                GameWorld.hasSteepDrop(i8, neighbourLanes[i7], obj1.lane) ||
                                (laneOccupant[neighbourLanes[i7]] != -1 && obj1.playerIndex
                                        != laneOccupant[neighbourLanes[i7]]))
                            neighbourLanes[i7] = -1;

                    if (k6 != 0 && neighbourLanes[0] == -1)
                        neighbourLanes[0] = neighbourLanes[1];
                    for (int j7 = k6 - 1; j7 >= 0; j7--)
                        if (neighbourLanes[j7] == -1)
                            k6--;

                    if (k6 != 0 && l6 != 1) {
                        int goal = neighbourLanes[0] == -1
                                ? neighbourLanes[1] : neighbourLanes[0];
                        startDrift(lane >= goal);
                    }
                    if (flag3 && l6 == 1) {
                        if (aiWait == 0) {
                            aiWait = 300;
                            startDrift(obj1.lane < lane);
                        }
                    } else if (!flag3) {
                        int targetSpeed = obj1.speed;
                        int gapX = Math.abs(i8 - pos[0]);
                        if (i8 > pos[0] && speed < j2) {
                            accelerate(i);
                        } else if (i8 < pos[0]) {
                            int k8;
                            if (gapX < 20) {
                                k8 = (pos[0] - i8) * 20 / 20;
                            } else {
                                k8 = 20480;
                            }
                            if (targetSpeed - k8 < speed) {
                                brake(i);
                            } else if (Math.abs(targetSpeed - speed) > k8 && speed < j2) {
                                accelerate(i);
                            }
                        }
                    }
                }
                if (aiLaneWant != -1) {
                    moveToWantedLane(i);
                }
            }
            if (aiWait != 0) {
                aiWait -= i;
                if (aiWait < 0)
                    aiWait = 0;
            }
            return;
        }
        aiCounter = 0;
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
        long j2 = 35840 + GameWorld.randomInt(25600);
        j2 *= j2;
        if (hasRivalAhead(lane, j2)) {
            int l2 = 0;
            int j3 = 0;
            if (lane != 0)
                neighbourLanes[j3++] =
                        lane - 1;
            if (lane < 3)
                neighbourLanes[j3++] =
                        lane + 1;
            for (int l3 = 0; l3 < j3; l3++)
                if (!hasRivalAhead(neighbourLanes[l3], j2) && laneOccupant[neighbourLanes[l3]] == -1
                        && allowedLanes[neighbourLanes[l3]] && !GameWorld.hasSteepDrop(pos[0], lane, neighbourLanes[l3]))
                    laneChoices[l2++] =
                            neighbourLanes[l3];

            if (l2 != 0)
                if (l2 > 1)
                    aiLaneWant = laneChoices[GameWorld.randomInt(l2)];
                else
                    aiLaneWant = laneChoices[0];
        }
    }

    // steers towards aiLaneWant, matching speed with a kart in the way
    private void moveToWantedLane(int i) {
        Kart obj = null;
        int j3 = aiLaneWant;
        if (Math.abs(lane - aiLaneWant) > 1) {
            j3 = lane - 1;
            if (aiLaneWant > lane) {
                j3 += 2;
            }
        }
        if (laneOccupant[j3] != -1) {
            boolean flag = false;
            int k3;
            if (j3 < lane) {
                for (k3 = j3 - 1; k3 >= 0; k3--) {
                    if (laneOccupant[k3] != -1)
                        continue;
                    flag = true;
                    break;
                }
            } else {
                for (k3 = j3 + 1; k3 < 4; k3++) {
                    if (laneOccupant[k3] != -1)
                        continue;
                    flag = true;
                    break;
                }
            }
            if (!flag)
                obj = GameWorld.actors[laneOccupant[j3]];
        }
        if (obj != null) {
            if (obj.speed > 135) {
                if (obj.speed - speed < 35840)
                    brake(i);
            } else
                if (speed - obj.speed < 35840)
                    accelerate(i);
        } else {
            if (speed < currentMaxSpeed()) {
                accelerate(i);
            } else {
                coast(i);
            }
            startDrift(aiLaneWant < lane);
        }
    }

    public final void updateCruise(int i) {
        int j = speed;
        int k = -1;
        int i1 = currentMaxSpeed();
        int j1 = mode;
        if (pendingItem != null && pendingItem != lastPendingItem) {
            int ai[] = pendingItem;
            lastPendingItem = ai;
            switch (ai[10]) {
                case 2:
                    computeDesiredSpeed(ai);
                    applyBoost(0, 0);
                    i1 = desiredSpeed * speedScale;
                    break;
                case 3:
                    setAllowedLanes(ai);
                    break;
                case 13:
                    aiCounter = ai[6];
                    aiTarget = ai[5];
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
            if (j < i1) {
                accelerate(i);
                if (speed > i1)
                    speed = j;
            } else if (j > i1) {
                brake(i);
                if (speed < i1)
                    speed = j;
            }
        }
        if (j1 == 0 || j1 == 1) {
            if (paceD != -1 && paceC != -1) {
                if (lapTimer > 0)
                    lapTimer -= i;
                if (lapTimer <= 0) {
                    k = chooseLane();
                    lapTimer =
                            (paceC + (paceD == paceC ? 0 : GameWorld.randomInt(paceD - paceC))) * 1000;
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
                aiLaneWant = k;
            if (aiLaneWant == -1) {
                avoidRivalAhead();
            }
            if (aiLaneWant == lane)
                aiLaneWant = -1;
            if (aiLaneWant != -1) {
                moveToWantedLane(i);
            }
        }
        if (aggressive) {
            if (hitTimer != 0) {
                hitTimer -= i;
                if (hitTimer < 0)
                    hitTimer = 0;
            }
            if (hitCount == 1) {
                hitTimer = hitWindow;
            } else if (hitTimer == 0) {
                hitCount = 0;
            } else if (hitCount >= hitLimit) {
                // hit often enough in a short time: chase the rival
                aiCounter = chaseTime;
                aiTarget = rival.playerIndex;
                aiTimer = aiLaneB;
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
                aiTimer -= i;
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
                aiCounter = aiSpeedA;
                if (aiSpeedA != aiSpeedB)
                    aiCounter += GameWorld.randomInt(aiSpeedB - aiSpeedA);
                setAi(1);
                return;
            }
        } else if (aiMode == 0 && rival != null) {
            followIdx = rival.playerIndex;
            followTimer = 10000;
            setAi(2);
        }
    }

    public final void setItem(int ai[]) {
        if (ai == pendingItem)
            return;
        pendingItem = ai;
        if (ai[10] == 9 && speed >= ai[6]) {
            int k = ai[7];
            armTrap(100 - GameWorld.randomInt(k + ((ai[8] - k) * (paceA - 0)) / 100));
        }
    }

    // scales the ai speed by its distance to the player
    public final void computeCameraScale() {
        int k = GameWorld.player.pos[0];
        int l = pos[0];
        int i1 = GameWorld.trackWidth;
        i1 <<= 10;
        int j1 = aiStick;
        speedScale = 1024;
        if (Math.abs(l - k) > i1 >> 1)
            if (l > k)
                k += i1;
            else
                l += i1;
        if (Math.abs(l - k) > j1) {
            speedScale = 768;
            if (k > l)
                speedScale = 1280;
        }
    }

    public static final boolean isSpeedSafe(int i, int j) {
        int k = 0;
        int l = GameController.maxSpeedForPoints(GameWorld.statA);
        int i1 = GameController.accelForPoints(GameWorld.statB);
        int j1 = GameController.skillForPoints(GameWorld.statC);
        int k1 = GameController.skillBonusForPoints(GameWorld.statD);
        if (i != 10) {
            l = GameWorld.atvSpeeds.charAt(i);
            i1 = GameWorld.atvAccels.charAt(i);
            j1 = GameWorld.atvSkills.charAt(i);
            k1 = GameWorld.atvSkillBonuses.charAt(i);
        }
        k += (((l - 245) * 132) / 155 +
                ((i1 - 150) * 100) / 400 +
                ((j1 - 5) * 65) / 95 +
                ((k1 - 4) * 33) / 96);
        return j >= k;
    }
}
