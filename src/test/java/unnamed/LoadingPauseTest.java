package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** pauseApp while loading holds the loader; startApp lets it go on. */
public class LoadingPauseTest {

    @Test
    public void theLoaderWaitsWhilePaused() throws Exception {
        Phone.launch();
        while (GameWorld.midlet == null || GameCanvas.state != 2 || GameWorld.progress < 1
                || GameWorld.display.getCurrent() != GameCanvas.instance)
            Thread.sleep(1);
        Thread.sleep(30); // the show events the first setCurrent queued are through
        GameWorld.midlet.pauseApp();
        Thread.sleep(200); // the resource in hand still loads
        int held = GameWorld.progress;
        assertTrue(held < GameWorld.progressMax);
        Thread.sleep(600);
        assertEquals(held, GameWorld.progress);
        GameWorld.midlet.startApp();
        Phone.waitFor(27, 10000);
    }
}
