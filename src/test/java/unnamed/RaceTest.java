/*
 * Plays one single race in the headless phone: picks track 4 from the single race page, holds the
 * throttle, taps for a trick when airborne and for a lane change after the countdown, and has the
 * event thread paint frames while rivals are on screen. After the race it paints a rival's crash
 * frame by frame, then checks the results state, the best time saved and read back from the store,
 * and the records page. driveToTheFinish is shared with CareerTest and DemoTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A single race from the instructions to the results, and its best values on the records page. */
public class RaceTest {

    /** Holds the throttle from the start of a race until it ends. */
    static void driveToTheFinish() throws Exception {
        // Waits for the race state 11, holds RIGHT, polls every 100 ms until the state changes or
        // 90 s pass, then releases RIGHT so it is not held on the next screen.
        Phone.waitFor(11, 5000);
        GameCanvas.instance.keyPressed(Phone.key(Canvas.RIGHT));
        long end = System.currentTimeMillis() + 90000;
        while (GameController.currentState == 11 && System.currentTimeMillis() < end)
            Thread.sleep(100);
        GameCanvas.instance.keyReleased(Phone.key(Canvas.RIGHT));
    }

    @Test
    public void driveToTheFinishThenSeeTheRecord() throws Exception {
        Phone.toMenu();
        Phone.toPage(55);
        // DOWN and FIRE open the track list (state 6); three DOWNs move to index 3.
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor(6, 2000);
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.key(Canvas.FIRE)); // track 4: levels past 2 race against rivals
        Phone.waitFor(5, 2000);
        int level = GameWorld.currentLevel;
        assertEquals(3, level);

        // UP returns to the start row; the left soft key (-6) goes to the instructions (12), then
        // again to the race (11).
        Phone.press(Phone.key(Canvas.UP));
        Phone.press(-6);
        Phone.waitFor(12, 2000);
        Phone.press(-6);
        Phone.waitFor(11, 5000);
        int right = Phone.key(Canvas.RIGHT);
        GameCanvas.instance.keyPressed(right);
        boolean changedLane = false, jumped = false, crashed = false, rivalsMoved = false;
        final Image frame = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        final Throwable[] paintError = {null};
        final boolean[] rivalsPainted = {false};
        // Paints only while racing and once some rival's screen x, its fixed-point x shifted down
        // 10 minus cameraX, lies between 0 and viewWidth. A Throwable is kept in paintError
        // because an exception on the event thread would not reach this test thread.
        Runnable paintWithRivals = new Runnable() { // on the event thread, between the game's frames
            public void run() {
                for (int i = 1; i < 4; i++) {
                    int x = (GameWorld.actors[i].pos[0] >> 10) - GameWorld.cameraX;
                    if (GameController.currentState == 11 && x > 0 && x < GameWorld.viewWidth) {
                        try {
                            SceneRenderer.drawScene(frame.getGraphics());
                            GameWorld.paintFrame(frame.getGraphics());
                            rivalsPainted[0] = true;
                        } catch (Throwable t) {
                            paintError[0] = t;
                        }
                        return;
                    }
                }
            }
        };
        long end = System.currentTimeMillis() + 90000;
        while (GameController.currentState == 11 && System.currentTimeMillis() < end) {
            Kart me = GameWorld.player;
            if (me.mode == 4 && me.state == 8) { // airborne: a trick
                jumped = true;
                // Tapping '1' asks for a trick; RIGHT is then pressed again so the throttle is
                // held on.
                GameCanvas.instance.keyPressed('1');
                GameCanvas.instance.keyReleased('1');
                GameCanvas.instance.keyPressed(right);
            }
            // The DOWN tap repeats every poll until the lane really changes, since changedLane is
            // only set from the lane.
            if (me.lane == 0 && GameWorld.countdownStep == 4 && !changedLane) {
                GameCanvas.instance.keyPressed(Phone.key(Canvas.DOWN));
                GameCanvas.instance.keyReleased(Phone.key(Canvas.DOWN));
                GameCanvas.instance.keyPressed(right);
            }
            changedLane |= me.lane != 0;
            crashed |= me.state == 9;
            // Actors 1 and 2 must both have speed in the same poll.
            rivalsMoved |= GameWorld.actors[1].speed > 0 && GameWorld.actors[2].speed > 0;
            GameWorld.display.callSerially(paintWithRivals);
            Thread.sleep(50);
        }
        GameCanvas.instance.keyReleased(right);
        assertTrue(changedLane && jumped && crashed && rivalsMoved);
        if (paintError[0] != null)
            throw new AssertionError("painting a race frame with rivals on screen threw " + paintError[0]);
        assertTrue(rivalsPainted[0]);

        final Kart rival = GameWorld.actors[1];
        rivalsPainted[0] = false;
        // On the event thread, rival 1 is forced into the crash state 9 from time 0 and ticked in
        // 200 ms steps, painting after each, until arrived is set; the 500 ms sleep gives this
        // time to run.
        GameWorld.display.callSerially(new Runnable() { // a rival's crash, frame by frame, as the race view paints it
            public void run() {
                try {
                    rival.state = 9;
                    rival.stateTime = 0;
                    do {
                        rival.tickRace(200);
                        rival.paint(frame.getGraphics());
                    } while (!rival.arrived);
                    rivalsPainted[0] = true;
                } catch (Throwable t) {
                    paintError[0] = t;
                }
            }
        });
        Thread.sleep(500);
        if (paintError[0] != null)
            throw new AssertionError("painting a crashed rival threw " + paintError[0]);
        assertTrue(rivalsPainted[0]);

        assertTrue("results, not " + GameController.currentState,
                GameController.currentState == 23 || GameController.currentState == 24);
        assertEquals(GameWorld.player.stepGoal, GameWorld.player.stepCount);
        assertTrue(GameController.finishPlace >= 1 && GameController.finishPlace <= 4); // the place
        // The level's best time equals this race's elapsedMillis, and elapsedSeconds is it in
        // whole seconds: 65400 ms gives 65.
        assertEquals(GameWorld.elapsedMillis, GameWorld.bestTimes[level]);
        assertEquals(GameWorld.elapsedMillis / 1000, GameController.elapsedSeconds);

        // Clearing the best time and calling loadStats shows the value comes back from the record
        // store.
        GameWorld.bestTimes[level] = 0; // read back from record 2
        GameWorld.loadStats();
        assertEquals(GameWorld.elapsedMillis, GameWorld.bestTimes[level]);

        // Up to six right soft key presses back out to the main menu, state 5.
        for (int i = 0; i < 6 && GameController.currentState != 5; i++)
            Phone.press(-7);
        Phone.waitFor(5, 3000);
        Phone.toPage(58);
        assertEquals(GameWorld.getString(GameWorld.levelNames.charAt(level)), GameController.menuLabels[0]);
    }
}
