package org.embl.ebi.escience.scufl.enactor.event;

import org.embl.ebi.escience.scufl.enactor.WorkflowInstance;

/**
 * Stand-in: the completion of a workflow run.
 */
public class WorkflowCompletionEvent extends WorkflowInstanceEvent {

    public WorkflowCompletionEvent(WorkflowInstance workflowInstance) {

        super(workflowInstance);
    }
}
