/*
 * Runs one background thread that drains a shared queue of byte-array tasks, each paired by index
 * with an int argument in a parallel Vector, and hands them to the process and onNullTask hooks,
 * which are empty here. enqueue appends to both Vectors. run reads from the head in FIFO mode or
 * from the tail otherwise, and removes entries only after handling them. While the queue is empty
 * the thread polls every 200 ms.
 */
package unnamed;

import java.util.Vector;

public class TaskQueue extends Thread {

    public static Vector tasks = new Vector();
    public static Vector taskArgs = new Vector();
    public static boolean fifo = true;
    public static TaskQueue instance = null;
    public static boolean running = false;

    /**
     * Only the first instance becomes instance and starts its thread; later ones are plain objects
     * that never run.
     */
    public TaskQueue() {
        if (instance == null) {
            instance = this;
            start();
        }
    }

    public final void run() {
        System.out.println("Starting queue");
        running = true;
        while (running) {
            if (tasks.size() > 0) {
                int s = 0;
                if (!fifo) {
                    // Non-FIFO mode handles only the newest task.
                    s = tasks.size() - 1;
                }
                byte[] data = (byte[]) tasks.elementAt(s);
                if (data == null) {
                    onNullTask();
                } else {
                    process(data, ((Integer) taskArgs.elementAt(s)).intValue());
                }
                synchronized (this) {
                    try {
                        wait(1);
                    } catch (Exception e) {
                    }
                }
                // Removal comes after processing, so the task keeps its index meanwhile. In
                // non-FIFO mode the clear also drops older tasks and any task added during
                // processing.
                if (fifo) {
                    tasks.removeElementAt(0);
                    taskArgs.removeElementAt(0);
                } else {
                    tasks.removeAllElements();
                    taskArgs.removeAllElements();
                }
            } else {
                synchronized (this) {
                    try {
                        if (GameState2.state == 7) {
                            wait(200);
                        } else {
                            wait(200);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public final void setFifo(boolean fifo) {
        TaskQueue.fifo = fifo;
    }

    public static final void enqueue(byte[] data, int p) {
        // instance must already have been constructed before the first enqueue.
        if (!running) {
            running = true;
            instance.start();
        }
        tasks.addElement(data);
        taskArgs.addElement(new Integer(p));
    }

    public void process(byte[] data, int p) {
    }

    public void onNullTask() {
    }
}
