package org.embl.ebi.escience.scufl.enactor.implementation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.embl.ebi.escience.scufl.enactor.WorkflowEventAdapter;
import org.embl.ebi.escience.scufl.enactor.event.WorkflowCompletionEvent;

/**
 * Stand-in: passes the events of all workflow runs to every listener.
 */
public class WorkflowEventDispatcher {

    public static final WorkflowEventDispatcher DISPATCHER = new WorkflowEventDispatcher();

    private final List<WorkflowEventAdapter> listeners =
            new CopyOnWriteArrayList<WorkflowEventAdapter>();

    public void addListener(WorkflowEventAdapter listener) {

        listeners.add(listener);
    }

    public void removeListener(WorkflowEventAdapter listener) {

        listeners.remove(listener);
    }

    public void fireWorkflowCompleted(WorkflowCompletionEvent event) {

        for (WorkflowEventAdapter listener : listeners) {
            listener.workflowCompleted(event);
        }
    }
}
