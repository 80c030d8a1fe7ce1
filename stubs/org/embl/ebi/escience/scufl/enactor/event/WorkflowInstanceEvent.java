package org.embl.ebi.escience.scufl.enactor.event;

import org.embl.ebi.escience.scufl.enactor.WorkflowInstance;

/**
 * Stand-in: an event in the run of a workflow.
 */
public class WorkflowInstanceEvent {

    private final WorkflowInstance workflowInstance;

    public WorkflowInstanceEvent(WorkflowInstance workflowInstance) {

        this.workflowInstance = workflowInstance;
    }

    public WorkflowInstance getWorkflowInstance() {

        return workflowInstance;
    }
}
