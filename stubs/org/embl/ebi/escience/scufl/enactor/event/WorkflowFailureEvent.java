package org.embl.ebi.escience.scufl.enactor.event;

import org.embl.ebi.escience.scufl.enactor.WorkflowInstance;

/**
 * Stand-in: the failure of a workflow run.
 */
public class WorkflowFailureEvent extends WorkflowInstanceEvent {

    public WorkflowFailureEvent(WorkflowInstance workflowInstance) {

        super(workflowInstance);
    }
}
