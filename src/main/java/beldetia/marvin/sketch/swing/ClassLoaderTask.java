package beldetia.marvin.sketch.swing;

/**
 * A background task that loads a class, so that it is ready when needed.
 */
public class ClassLoaderTask implements Runnable {

    private final String className;

    public ClassLoaderTask(String className) {
        this.className = className;
    }

    public void run() {
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            System.err.println("Cannot load class " + className);
        }
    }

    public String toString() {
        return "ClassLoaderTask[" + className + "]";
    }
}
