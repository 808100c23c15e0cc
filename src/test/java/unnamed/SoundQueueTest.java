package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The sound worker and the game thread share the queue. */
public class SoundQueueTest {

    @Test
    public void theWorkerWaitsForAnEntryThatIsHalfWayIn() throws Exception {
        SoundQueue worker = new SoundQueue();
        SoundQueue.queuedData.addElement(new byte[1]); // enqueue has added the data, not yet the type
        Thread.sleep(300);
        SoundQueue.queuedTypes.addElement(new Integer(0));
        Thread.sleep(1000);
        assertTrue(worker.isAlive());
        assertEquals(0, SoundQueue.queuedTypes.size());
    }
}
