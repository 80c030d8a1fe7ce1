package org.embl.ebi.escience.scufl.enactor;

import org.embl.ebi.escience.scufl.enactor.event.WorkflowCompletionEvent;
import org.embl.ebi.escience.scufl.enactor.event.WorkflowFailureEvent;

/**
 * Stand-in: a listener for the end of workflow runs, ignoring each event
 * unless overridden.
 */
public class WorkflowEventAdapter {

    public void workflowCompleted(WorkflowCompletionEvent e) {
    }

    public void workflowFailed(WorkflowFailureEvent e) {
    }
}
