package uk.ac.calvidor.cs.img.cohse_taverna;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * A request to a workflow.
 */
public class CTRequest {

    /**
     * The ID of the file name of the workflow to execute.
     */
    private static final String WORKFLOW_FILE_NAME_ID = "workflow-file-name";

    /**
     * The ID of the path of the workflow output file relative to the work-
     * flow's path.
     */
    private static final String OUTPUT_FILE_LEAF_ID = "output-file-leaf";

    /**
     * The file name of the workflow to execute.
     */
    private String workflowFileName = null;

    /**
     * The path of the output file, relative to the workflow directory.
     */
    private String outputFileLeafPath = null;

    /**
     * The parameters to pass to the workflow.
     */
    private Properties parameters = new Properties();

    /**
     * Constructor.
     *
     * @param requestParameters the parameters of the request
     * @throws CTException if the request doesn't contain all of the required
     * parameters 
     */
    public CTRequest(Map<String, String> requestParameters)
            throws CTException {

        // Later keys for the two reserved names are not stored as workflow parameters. Map
        // iteration order decides nothing here because each key appears only once.
        processParameters(requestParameters);

        // Only presence is checked: an empty string passes, but a null value for a reserved key
        // fails.
        checkSet(WORKFLOW_FILE_NAME_ID, workflowFileName);
        checkSet(OUTPUT_FILE_LEAF_ID, outputFileLeafPath);
    }

    /**
     * The workflow file to execute.
     *
     * @return the workflow file to execute
     */
    String getWorkflowFileName() {

        return workflowFileName;
    }

    /**
     * The output file to read.
     *
     * @return the output file to read
     */
    String getOutputFileLeafPath() {

        return outputFileLeafPath;
    }

    /**
     * The parameters to pass to the workflow.
     *
     * @return the parameters to pass to the workflow
     */
    Properties getParameters() {

        // Returns the live Properties object, so callers that change it change this request.
        return parameters;
    }

    private void processParameters(Map<String, String> requestParameters) {

        for (Iterator<String> i = requestParameters.keySet().iterator(); i.hasNext();) {
            String name = i.next();
            processParameter(name, requestParameters.get(name));
        }
    }

    private void processParameter(String name, String value) {

        if (name.equals(WORKFLOW_FILE_NAME_ID)) {
            workflowFileName = value;
        } else if (name.equals(OUTPUT_FILE_LEAF_ID)) {
            outputFileLeafPath = value;
        } else {
            // Properties rejects null values, so a null parameter value throws
            // NullPointerException.
            parameters.put(name, value);
        }
    }

    private void checkSet(String name, String value)
            throws CTException {

        if (value == null) {
            throw new CTException("Parameter not specified: \"" + name + "\"");
        }
    }
}
