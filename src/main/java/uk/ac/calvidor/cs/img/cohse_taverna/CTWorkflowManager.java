package uk.ac.calvidor.cs.img.cohse_taverna;

import java.io.File;
import java.io.IOException;

/**
 * Manages the workflows within a defined workspace.
 */
public class CTWorkflowManager {

    /**
     * The workspace directory prefix.
     */
    private static final String WORKSPACE_DIR_PREFIX = "COHSE-TAVERNA-";

    /**
     * Constructs the name of the path of the next workflow to create.
     */
    private static final String WORKFLOW_DIR_PREFIX = "WORKFLOW-";

    /**
     * How often to update the modification time of the activation file.
     */
    private static final long ACTIVATION_UPDATE_INTERVAL = 10000;

    /**
     * The workspace directory.
     */
    private CTDirectory workspaceDirectory;

    /**
     * The index of the next workflow to create.
     */
    private int currentWorkflowIndex = 1;

    /**
     * Constructor. Generates a workspace path in the temporary directory.
     */
    public CTWorkflowManager()
            throws IOException {

        // This delegates first because the workspace directory only exists after the other
        // constructor runs.
        this(getNewWorkspacePath());

        // The directory must exist before activate can create the activation file inside it.
        initialiseNewWorkspace();
        workspaceDirectory.activate();
    }

    /**
     * Constructor.
     * 
     * @param workspacePath the workspace path
     */
    public CTWorkflowManager(File workspacePath)
            throws IOException {

        // Create a new workspace directory, that is active for only
        // defined intervals of time
        workspaceDirectory = new CTTimeScopedDirectory(workspacePath,
                ACTIVATION_UPDATE_INTERVAL);
    }

    /**
     * Clears up the workspace, waiting until it has expired.
     */
    public void clearUpOnTermination() {

        // Returns only after no process has renewed the activation file for the expiry interval.
        workspaceDirectory.awaitDeactivation(ACTIVATION_UPDATE_INTERVAL);
        workspaceDirectory.remove();
    }

    /**
     * Deactivates the workspace, so that the process using it clears it up.
     */
    public void deactivate() {

        workspaceDirectory.deactivate();
    }

    /**
     * Returns a new workflow in the workspace. The workspace directories are
     * created.
     *
     * @return a new workflow
     */
    public CTWorkflow createWorkflow() {

        return getNextWorkflow(true);
    }

    /**
     * Returns a new workflow in the workspace. The workspace directories are
     * not created.
     *
     * @return a new workflow
     */
    public CTWorkflow getNextWorkflow() {

        return getNextWorkflow(false);
    }

    /**
     * Returns the path of the workspace for this workflow manager.
     */
    public File getWorkspacePath() {

        return workspaceDirectory.getPath();
    }

    /**
     * Ensures that the workspace directory is empty and may be created. Removes
     * any legacy workspace directories that have been left over from previous
     * runs.
     */
    private void initialiseNewWorkspace()
            throws IOException {

        File path = workspaceDirectory.getPath();
        // createTempFile made a plain file with this name, so it is replaced by a directory of the
        // same name.
        path.delete();
        // Every "COHSE-TAVERNA-" entry in the temp directory is removed, including this one, but
        // not the active workspaces of other running managers.
        removeLegacyWorkspaces(path.getParentFile());
        path.mkdir();
    }

    /**
     * Removes any previous Taverna workspace directories.
     */
    private void removeLegacyWorkspaces(File parentDirectory) {

        // listFiles returns null for an unreadable directory, and the loop below would then throw
        // NullPointerException.
        File[] candidates = parentDirectory.listFiles();
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i].getName().startsWith(WORKSPACE_DIR_PREFIX)) {
                CTDirectory dir = new CTTimeScopedDirectory(candidates[i],
                        ACTIVATION_UPDATE_INTERVAL);
                if (!dir.isActive()) {
                    dir.remove();
                }
            }
        }
    }

    /**
     * Returns a new workflow in the workspace.
     *
     * @param create whether to create the workflow directories
     * @return the next workflow
     */
    private CTWorkflow getNextWorkflow(boolean create) {

        return new CTWorkflow(getNextWorkflowDirectory(create));
    }

    /**
     * Returns the path of the next directory in the workflow directory,
     * creating it if necessary. 
     *
     * @param create whether to create the directory
     * @return the path of the next directory in the workflow directory
     */
    private File getNextWorkflowDirectory(boolean create) {

        File path = getNextWorkflowDirectoryPath();
        if (create) {
            path.mkdir();
        }
        return path;
    }

    /**
     * Returns the path of the next directory in the workflow directory.
     *
     * @return the path of the next directory in the workflow directory
     */
    private File getNextWorkflowDirectoryPath() {

        return workspaceDirectory.getPath(getNextWorkflowDirectoryName());
    }

    /**
     * Returns the name of the next directory in the workflow directory, and
     * increments the internal counter.
     *
     * @return the next directory name
     */
    private String getNextWorkflowDirectoryName() {

        // For example, the first call gives WORKFLOW-1 and the next gives WORKFLOW-2. The counter
        // is not synchronized, and a process that only uses getNextWorkflow must call it in the
        // same order as the creating process to name the same directories.
        return WORKFLOW_DIR_PREFIX + currentWorkflowIndex++;
    }

    /**
     * Returns a new workspace path in the temporary directory.
     * 
     * @return a new workspace path in the temporary directory
     * @throws IOException if the file cannot be created
     */
    private static File getNewWorkspacePath()
            throws IOException {

        // Used only to reserve a unique name. The file is later swapped for a directory.
        return File.createTempFile(WORKSPACE_DIR_PREFIX, null);
    }
}
