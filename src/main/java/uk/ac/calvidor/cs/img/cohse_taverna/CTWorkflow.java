package uk.ac.calvidor.cs.img.cohse_taverna;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A workflow.
 */
public class CTWorkflow {

    /**
     * The file name of the workflow file.
     */
    private static final String WORKFLOW_FILE_NAME = "workflow.xml";

    /**
     * The file name of workflow parameters file.
     */
    private static final String PARAMETERS_FILE_NAME = "parameters";

    /**
     * How often to check whether this workflow is active.
     */
    private static final long ACTIVATION_CHECK_INTERVAL = 5000;

    /**
     * The directory in which this workflow is located.
     */
    private CTDirectory directory;

    /**
     * The workflow file.
     */
    private File workflowFile;

    /**
     * The workflow parameters file.
     */
    private File parametersFile;

    /**
     * Executes this workflow indirectly, using intermediary files.
     *
     * @param request the request to the workflow
     * @param workflowFilesDir the directory in which to find workflow files
     * @throws CTException if the workflow fails
     * @throws IOException if the request isn't in a valid format or the output
     * can't be extracted
     */
    public CTOutput executeIndirectly(CTRequest request, File workflowFilesDir)
            throws CTException, IOException {

        CTOutput output = null;
        File outputFile = getOutputFile(request);
        try {
            try {
                // Rejects an output leaf path such as "../x" that would read files outside the
                // workflow directory, before any file is written.
                checkWithinDirectory(directory.getPath(), outputFile);
                // Each call uses this workflow's single directory, so one CTWorkflow serves only
                // one request at a time.
                createWorkflowFile(request, workflowFilesDir);
                createParametersFile(request);
            } finally {
                // Activated even when the request is refused, as the executing process takes the
                // workflows in turn and would wait for this one for ever.
                directory.activate();
                // The executing process signals completion by deleting the activation file. This
                // waits with no time limit.
                directory.awaitDeactivation(ACTIVATION_CHECK_INTERVAL);
            }
            output = new CTOutput(outputFile);
        } finally {
            // Runs even on failure, so the directory and its files are always removed, including
            // any partial output.
            directory.remove();
        }
        return output;
    }

    /**
     * Executes this workflow using the workflow executor specified.
     *
     * @throws IOException if the workflow cannot be executed
     */
    public void executeDirectlyWhenActive(CTWorkflowExecutor executor)
            throws IOException {

        try {
            directory.awaitActivation(ACTIVATION_CHECK_INTERVAL);
            executor.execute(workflowFile, loadParametersFromFile(), directory.getPath());
        } finally {
            // Deactivation happens even if execution fails. That releases the waiting requester,
            // which then finds no output file.
            directory.deactivate();
        }
    }

    /**
     * Constructor.
     *
     * @param directoryPath the path of the workflow as a File
     */
    CTWorkflow(File directoryPath) {

        directory = new CTDirectory(directoryPath);

        // Get references to the workflow and parameters files
        workflowFile = directory.getPath(WORKFLOW_FILE_NAME);
        parametersFile = directory.getPath(PARAMETERS_FILE_NAME);
    }

    private void createWorkflowFile(CTRequest request, File workflowFilesDir)
            throws IOException {

        // A reference to the workflow file from which the workflow file will
        // be copied
        File source = getWorkflowFileSource(request, workflowFilesDir);
        // Stops a workflow name such as "../secret.xml" from copying a file from outside
        // workflowFilesDir.
        checkWithinDirectory(workflowFilesDir, source);

        // Copy the workflow file to be executed in the workspace
        new CTFileProcessor(source).copyTo(workflowFile);
    }

    private File getWorkflowFileSource(CTRequest request, File workflowFilesDir) {

        // Get a reference to the workflow file from which the workflow file should
        // be acquired
        return new File(workflowFilesDir, request.getWorkflowFileName());
    }

    private void createParametersFile(CTRequest request)
            throws IOException {

        // Create the parameters file to use when executing the workflow
        Properties parameters = request.getParameters();
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(parametersFile);
            parameters.store(output, null);
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }

    private Properties loadParametersFromFile()
            throws IOException {

        // Open a new properties collection
        Properties parameters = new Properties();

        FileInputStream input = null;
        try {
            // Open an input stream to the parameters file
            input = new FileInputStream(parametersFile);

            // Load the parameters from the file into the properties collection
            parameters.load(input);
        } finally {
            // Close the file parameters file's input stream
            if (input != null) {
                input.close();
            }
        }

        return parameters;
    }

    private File getOutputFile(CTRequest request) {

        // Get a reference to the output file
        return directory.getPath(request.getOutputFileLeafPath());
    }

    private void checkWithinDirectory(File baseDir, File file)
            throws IOException {

        String basePath = baseDir.getCanonicalPath();
        // The trailing separator keeps "/a/bc" from passing as inside "/a/b".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // Canonical paths resolve ".." and symbolic links before the comparison.
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Path is not within directory: " + file);
        }
    }
}
