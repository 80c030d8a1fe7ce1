package uk.ac.calvidor.cs.img.cohse_taverna;

import java.io.File;
import java.io.IOException;

/**
 * A directory located within a parent directory. That directory must
 * be located on the same drive as this directory.
 */
class CTDirectory {

    /**
     * The path of this directory, without any drive prefix.
     */
    private File path;

    /**
     * The activation file indicates whether the client should process this
     * directory or not.
     */
    private File activationFile;

    private static final String ACTIVATION_FILE_NAME = "active";

    /**
     * Constructor.
     */
    CTDirectory(File path) {

        // Any drive prefix is dropped, so the path names the same directory on the current
        // drive. For example, a/b/c stays relative, and /tmp/x stays /tmp/x.
        this.path = stripDrive(path);
        activationFile = getPath(ACTIVATION_FILE_NAME);
    }

    /**
     * Activates this directory for processing.
     */
    void activate() throws IOException {

        // If the file already exists it is left as is, and activation still counts as done.
        activationFile.createNewFile();
    }

    /**
     * Deactivates this directory for processing.
     */
    void deactivate() {

        // A missing file makes the delete a no-op, so deactivating twice does nothing more.
        activationFile.delete();
    }

    /**
     * Blocks and returns when this directory is activated for processing.
     */
    void awaitActivation(long checkInterval) {
        awaitActivationStatus(checkInterval, true);
    }

    /**
     * Blocks and returns when this directory is deactivated.
     */
    void awaitDeactivation(long checkInterval) {
        awaitActivationStatus(checkInterval, false);
    }

    /**
     * Whether this directory is active for processing.
     */
    boolean isActive() {

        return activationFile.exists();
    }

    /**
     * Removes this directory and its sub-directories.
     */
    void remove() {

        if (path.exists()) {
            clear(path);
            // Children are removed first because a non-empty directory cannot be deleted. If any
            // child fails to delete, this delete fails silently as well.
            path.delete();
        }
    }

    File getActivationFile() {

        return activationFile;
    }

    /**
     * The path of this directory.
     */
    File getPath() {

        return path;
    }

    /**
     * The path of the item with relative path leafPath within this
     * directory.
     */
    File getPath(String leafPath) {

        return new File(path, leafPath);
    }

    private File stripDrive(File path) {

        File parent = path.getParentFile();
        String name = path.getName();
        // Rebuilds the path from its names only. The root has no name, so any drive is dropped,
        // while a name under the root still resolves from the root.
        return (parent != null) ? new File(stripDrive(parent), name) :
                new File(name);
    }

    private void clear(File path) {

        File[] files = path.listFiles();
        // Not a directory, or not readable
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                clear(files[i]);
            }
            files[i].delete();
        }
    }

    /**
     * Sleeps before the first check, so it always waits at least one interval, even if the status
     * already matches. Interrupts are swallowed, and the loop has no timeout.
     */
    private void awaitActivationStatus(long checkInterval, boolean awaitStatus) {

        do {

            try {
                Thread.sleep(checkInterval);
            } catch (InterruptedException e) {
            }
        } while (isActive() != awaitStatus);
    }
}
