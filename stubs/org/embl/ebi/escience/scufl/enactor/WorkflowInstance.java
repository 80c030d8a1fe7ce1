package org.embl.ebi.escience.scufl.enactor;

import java.util.HashMap;
import java.util.Map;

import org.embl.ebi.escience.baclava.DataThing;
import org.embl.ebi.escience.scufl.ScuflModel;
import org.embl.ebi.escience.scufl.enactor.event.WorkflowCompletionEvent;
import org.embl.ebi.escience.scufl.enactor.implementation.WorkflowEventDispatcher;
import uk.ac.soton.itinnovation.freefluo.main.InvalidInputException;

/**
 * Stand-in for a runnable workflow: each output takes the value of the input
 * linked to it.
 */
public class WorkflowInstance {

    private final ScuflModel model;

    private final Map<String, DataThing> inputs;

    private final Map<String, DataThing> outputs = new HashMap<String, DataThing>();

    public WorkflowInstance(ScuflModel model, Map<String, DataThing> inputs) {

        this.model = model;
        this.inputs = inputs;
    }

    /**
     * Checks the inputs, then runs on a thread of its own, which announces
     * the completion to the dispatcher's listeners.
     */
    public void run() throws InvalidInputException {

        for (String input : model.getOutputLinks().values()) {
            if (input != null && !inputs.containsKey(input)) {
                throw new InvalidInputException("No value for input \"" + input + "\"");
            }
        }
        new Thread(() -> {
            for (Map.Entry<String, String> link : model.getOutputLinks().entrySet()) {
                if (link.getValue() != null) {
                    outputs.put(link.getKey(), inputs.get(link.getValue()));
                }
            }
            WorkflowEventDispatcher.DISPATCHER.fireWorkflowCompleted(
                    new WorkflowCompletionEvent(this));
        }).start();
    }

    public Map<String, DataThing> getOutput() {

        return outputs;
    }

    public void destroy() {

        outputs.clear();
    }
}
