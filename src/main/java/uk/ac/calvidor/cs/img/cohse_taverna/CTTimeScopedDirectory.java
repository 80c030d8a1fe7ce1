package uk.ac.calvidor.cs.img.cohse_taverna;

import java.io.File;
import java.io.IOException;

/**
 * A directory that should only be kept in existence between a certain interval
 * from the current time. It should be updated periodically.
 */
class CTTimeScopedDirectory extends CTDirectory {

    /**
     * The file name of the activation renewal signal.
     */
    private static final String ACTIVATION_RENEWAL_FILE_NAME = "activeRenewal";

    /**
     * How long after the activation file is not updated until the directory
     * has expired, in excess of the update interval.
     */
    private static final long EXPIRY_INTERVAL_EXCESS = 5000;


    /**
     * How often to update the modification time of the activation file.
     */
    private long activationUpdateInterval;

    /**
     * How much time must elapse until the directory is said to have expired.
     */
    private long activationExpiryInterval;

    /**
     * The thread that updates the activation file while this directory is active.
     */
    private ActivationUpdateThread activationUpdateThread;

    /**
     * A thread used to periodically update the modification time of the activation file.
     */
    private class ActivationUpdateThread extends Thread {

        public void run() {

            periodicallyUpdateActivation();
        }
    }

    /**
     * Constructor.
     *
     * @param path                     the path of the directory
     * @param activationUpdateInterval how often to update the modification time
     * of the activation file
     */
    CTTimeScopedDirectory(File path, long activationUpdateInterval) {
        super(path);
        this.activationUpdateInterval = activationUpdateInterval;
        // For example, an interval of 10000 ms gives an expiry of 15000 ms. The extra 5000 ms
        // allows for scheduling delay and the coarse granularity of file times.
        activationExpiryInterval = activationUpdateInterval +
                EXPIRY_INTERVAL_EXCESS;
    }

    /**
     * Activates this directory and starts updating it periodically.
     */
    void activate()
            throws IOException {

        super.activate();
        // A single thread keeps the directory active until deactivate stops it.
        if (activationUpdateThread == null) {
            activationUpdateThread = new ActivationUpdateThread();
            activationUpdateThread.start();
        }
    }

    /**
     * Deactivates this directory and stops updating it.
     */
    void deactivate() {

        if (activationUpdateThread != null) {
            activationUpdateThread.interrupt();
            activationUpdateThread = null;
        }
        super.deactivate();
    }

    /**
     * Whether this directory is active and has not expired.
     */
    boolean isActive() {

        // An active directory still counts as inactive once its owner stops touching the file,
        // which lets other processes detect that the owner has died.
        return super.isActive() && !hasExpired();
    }

    private void periodicallyUpdateActivation() {

        while (true) {
            try {
                Thread.sleep(activationUpdateInterval);
            } catch (InterruptedException e) {
                return;
            }
            updateActivation();
        }
    }

    private void updateActivation() {

        // This only succeeds if the file exists. After deactivation it returns false, and the
        // directory stays inactive.
        getActivationFile().setLastModified(System.currentTimeMillis());
    }

    private boolean hasExpired() {

        long lastModTime = getActivationFile().lastModified();
        long timeSinceLastMod = System.currentTimeMillis() - lastModTime;
        // If the file is missing, lastModified gives 0, so the directory reads as expired.
        return timeSinceLastMod > activationExpiryInterval;
    }
}
