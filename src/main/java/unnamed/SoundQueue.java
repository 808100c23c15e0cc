package unnamed;

import java.util.Vector;

public class SoundQueue extends Thread {
	public static Vector queuedData = new Vector();
	public static Vector queuedTypes = new Vector();
	public static boolean fifoMode = true;
	public static SoundQueue instance = null;
	public static boolean running = false;
	public static boolean longWait = false;
	public static boolean shortWait = false;

	public SoundQueue() {
		// Only the first instance becomes the worker thread. Later constructions do not start
		// another one.
		if (instance != null) {
			return;
		}
		instance = this;
		running = true; // set before start, so an early enqueue does not start the thread twice
		start();
	}

	public final void run() {
		System.out.println("Starting queue");
		running = true;
		while (running) {
			// The types are added last, so their count covers only whole entries.
			if (queuedTypes.size() > 0) {
				int handledIndex = 0;
				if (!fifoMode) {
					// In LIFO mode the newest sound is played and it and the older requests are then
					// dropped; a request made meanwhile stays for the next round.
					handledIndex = queuedTypes.size() - 1;
				}
				byte[] sound = (byte[]) queuedData.elementAt(handledIndex);
				// A null entry means stop playback.
				if (sound == null) {
					stopPlayback();
				} else {
					playData(sound, ((Integer) queuedTypes.elementAt(handledIndex)).intValue());
				}
				synchronized (this) {
					try {
						// Each item is followed by a 100 ms pause before it is removed.
						wait(100L);
					} catch (Exception e) {
					}
				}
				// The handled entry and the ones before it go (in FIFO mode that is the first).
				synchronized (queuedData) {
					for (int i = handledIndex; i >= 0; i--) {
						queuedData.removeElementAt(0);
						queuedTypes.removeElementAt(0);
					}
				}
			} else {
				synchronized (this) {
					try {
						if (longWait) {
							wait(1200L);
							longWait = false;
						} else if (shortWait) {
							wait(200L);
							shortWait = false;
						} else {
							wait(200L);
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public final void setFifoMode(boolean isFifo) {
		fifoMode = isFifo;
	}

	public static final void enqueue(byte[] sound, int type) {
		// Starts the worker if it is not running; the constructor has normally started it
		// already. This needs an instance to exist already.
		if (!running) {
			running = true;
			instance.start();
		}
		synchronized (queuedData) {
			queuedData.addElement(sound);
			queuedTypes.addElement(new Integer(type));
		}
	}

	public void playData(byte[] data, int type) {
	}

	public void stopPlayback() {
	}
}
