package org.embl.ebi.escience.scufl.enactor;

import java.util.Map;

import org.embl.ebi.escience.baclava.DataThing;
import org.embl.ebi.escience.scufl.ScuflModel;

/**
 * Stand-in: makes runnable workflows from workflow models.
 */
public interface EnactorProxy {

    WorkflowInstance compileWorkflow(ScuflModel model, Map<String, DataThing> inputs, Object user)
            throws WorkflowSubmissionException;
}
