/*
 * Plays MIDI sounds by lazily loading each sound's bytes from a class resource into a small cache
 * and queuing them on the SoundQueue worker thread, which calls back playData or stopPlayback. The
 * constructor switches the shared queue to LIFO mode and records the class used for resource
 * lookup, so an instance must exist before readResource runs. One static Player is shared between
 * plays.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer extends SoundQueue {
	public static Player player;
	private static boolean enabled = true;
	public static MidiPlayer midiPlayer = null;
	private static byte[][] midiData = new byte[10][];
	private static Class resourceClass;

	public static final void setEnabled(boolean flag) {
		enabled = flag;
	}

	public MidiPlayer() {
		setFifoMode(false);
		resourceClass = getClass();
	}

	public static final void loadMidi(int index) {
		if (midiPlayer == null) {
			midiPlayer = new MidiPlayer();
		}
		int key = toSoundIndex(index);
		try {
			String midiResource = "/" + key + ".mid";
			midiData[key] = readResource(midiResource);
			System.out.println("Loaded to array " + key + ".mid length " + midiData[key].length);
		} catch (Exception e) {
			System.out.println("Not loaded to array " + key + ".mid");
			System.out.println("Error initing sounds " + e.getMessage());
		}
	}

	private static int toSoundIndex(int index) {
		// Keeps the low 16 bits, so 0x10003 gives slot 3 of the 10-slot midiData cache.
		return (index & 0xFFFF);
	}

	public static final void playSound(int index, int flags) {
		if (!enabled) {
			return;
		}
		// Checked before masking, since masking would turn -1 into 0xFFFF.
		if (index == -1) {
			return;
		}
		int soundIndex = toSoundIndex(index);
		if (midiData[soundIndex] == null) {
			loadMidi(index);
		}
		// If loading failed the slot is still null, and the worker treats a null entry as a stop
		// request.
		enqueue(midiData[soundIndex], flags);
	}

	public static final void stopSound() {
		enqueue(null, 0);
	}

	public static final byte[] readResource(String name) {
		try {
			InputStream in = resourceClass.getResourceAsStream(name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b = 0;
			try {
				// A read error ends the copy early, returning the bytes read so far.
				while ((b = in.read()) > -1) {
					bytes.write(b);
				}
			} catch (Exception e) {
			}
			in.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public final void playData(byte[] data, int type) {
		try {
			System.out.println("playing");
			// Releases the previous Player so only one is open at a time.
			stopPlayback();
			ByteArrayInputStream midiStream = new ByteArrayInputStream(data);
			player = Manager.createPlayer(midiStream, "audio/midi");
			player.start();
		} catch (Exception e) {
			System.out.println("Error playing: " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public final void stopPlayback() {
		try {
			System.out.println("stopping");
			if (player != null) {
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			}
		} catch (Throwable t) {
		}
	}
}
