package org.embl.ebi.escience.scufl.enactor.implementation;

import java.util.Map;

import org.embl.ebi.escience.baclava.DataThing;
import org.embl.ebi.escience.scufl.ScuflModel;
import org.embl.ebi.escience.scufl.enactor.EnactorProxy;
import org.embl.ebi.escience.scufl.enactor.WorkflowInstance;

/**
 * Stand-in for the engine's enactor.
 */
public class FreefluoEnactorProxy implements EnactorProxy {

    private static final FreefluoEnactorProxy INSTANCE = new FreefluoEnactorProxy();

    public static EnactorProxy getInstance() {

        return INSTANCE;
    }

    public WorkflowInstance compileWorkflow(ScuflModel model, Map<String, DataThing> inputs,
            Object user) {

        return new WorkflowInstance(model, inputs);
    }
}
