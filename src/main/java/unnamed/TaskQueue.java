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
            running = true; // set before start, so an early enqueue does not start the thread twice
            start();
        }
    }

    public final void run() {
        System.out.println("Starting queue");
        running = true;
        while (running) {
            // The args are added last, so their count covers only whole tasks.
            if (taskArgs.size() > 0) {
                int taskIndex = 0;
                if (!fifo) {
                    // Non-FIFO mode handles only the newest task.
                    taskIndex = taskArgs.size() - 1;
                }
                byte[] data = (byte[]) tasks.elementAt(taskIndex);
                if (data == null) {
                    onNullTask();
                } else {
                    process(data, ((Integer) taskArgs.elementAt(taskIndex)).intValue());
                }
                synchronized (this) {
                    try {
                        wait(1);
                    } catch (Exception e) {
                    }
                }
                // Removal comes after processing, so the task keeps its index meanwhile. In
                // non-FIFO mode it also drops the older tasks; a task added during processing
                // stays for the next round.
                synchronized (tasks) {
                    for (int i = taskIndex; i >= 0; i--) {
                        tasks.removeElementAt(0);
                        taskArgs.removeElementAt(0);
                    }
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

    public static final void enqueue(byte[] data, int arg) {
        // instance must already have been constructed before the first enqueue.
        if (!running) {
            running = true;
            instance.start();
        }
        synchronized (tasks) {
            tasks.addElement(data);
            taskArgs.addElement(new Integer(arg));
        }
    }

    public void process(byte[] data, int arg) {
    }

    public void onNullTask() {
    }
}
