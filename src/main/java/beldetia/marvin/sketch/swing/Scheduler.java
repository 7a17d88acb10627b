/*
 * Synchronized queue of task names with an optional priority list that is polled before the plain
 * list. Neither put method stores a name that either list already holds, and putHigher removes the
 * name from the plain list.
 */
package beldetia.marvin.sketch.swing;

import java.util.LinkedList;

public class Scheduler {

    private final LinkedList priorityQueue;
    private final LinkedList queue = new LinkedList();

    public Scheduler() {
        this(false);
    }

    public Scheduler(boolean withPriorityQueue) {
        if (withPriorityQueue) {
            priorityQueue = new LinkedList();
        } else {
            priorityQueue = null;
        }
    }

    public boolean isPriority() {
        return priorityQueue != null;
    }

    @SuppressWarnings("unchecked")
    public synchronized void putHigher(String item) {
        if (priorityQueue.contains(item)) {
            return;
        }
        priorityQueue.add(item);
        queue.remove(item);
    }

    @SuppressWarnings("unchecked")
    public synchronized void put(String item) {
        if (priorityQueue != null && priorityQueue.contains(item)) {
            return;
        }
        if (queue.contains(item)) {
            return;
        }
        queue.add(item);
    }

    /**
     * Returns null once both lists are empty.
     */
    public synchronized String pollFromHighest() {
        if (priorityQueue == null || priorityQueue.isEmpty()) {
            return (String)queue.poll();
        }
        return (String)priorityQueue.poll();
    }
}
