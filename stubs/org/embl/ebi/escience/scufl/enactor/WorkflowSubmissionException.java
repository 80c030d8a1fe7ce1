package org.embl.ebi.escience.scufl.enactor;

/**
 * Stand-in: a workflow that can't be submitted to the engine.
 */
public class WorkflowSubmissionException extends Exception {

    public WorkflowSubmissionException(String message) {

        super(message);
    }
}
