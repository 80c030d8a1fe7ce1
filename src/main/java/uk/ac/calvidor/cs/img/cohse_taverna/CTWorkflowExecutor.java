package uk.ac.calvidor.cs.img.cohse_taverna;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.sf.taverna.raven.repository.Repository;
import net.sf.taverna.raven.repository.impl.LocalArtifactClassLoader;

import org.embl.ebi.escience.baclava.DataThing;
import org.embl.ebi.escience.scufl.ScuflException;
import org.embl.ebi.escience.scufl.ScuflModel;
import org.embl.ebi.escience.scufl.enactor.EnactorProxy;
import org.embl.ebi.escience.scufl.enactor.WorkflowEventAdapter;
import org.embl.ebi.escience.scufl.enactor.WorkflowInstance;
import org.embl.ebi.escience.scufl.enactor.WorkflowSubmissionException;
import org.embl.ebi.escience.scufl.enactor.event.WorkflowCompletionEvent;
import org.embl.ebi.escience.scufl.enactor.event.WorkflowFailureEvent;
import org.embl.ebi.escience.scufl.enactor.event.WorkflowInstanceEvent;
import org.embl.ebi.escience.scufl.enactor.implementation.FreefluoEnactorProxy;
import org.embl.ebi.escience.scufl.enactor.implementation.WorkflowEventDispatcher;
import org.embl.ebi.escience.scufl.parser.XScuflParser;
import org.embl.ebi.escience.utils.TavernaSPIRegistry;

import uk.ac.soton.itinnovation.freefluo.main.InvalidInputException;

/**
 * Executes a workflow file.
 */
public class CTWorkflowExecutor {

    /**
     * The lock used to synchronise the completion of the workflow.
     */
    private Object lock = new Object();

    /**
     * Whether the workflow being run has completed, guarded by the lock.
     */
    private boolean completed;

    /**
     * Listener for workflow completion events.
     */
    private class CompletionListener extends WorkflowEventAdapter {

        private WorkflowInstance workflow;

        public void workflowCompleted(WorkflowCompletionEvent e) {

            // The event dispatcher is global, so events for other instances reach this listener
            // and are filtered here.
            checkCompletion(workflow, e);
        }

        public void workflowFailed(WorkflowFailureEvent e) {

            if (checkCompletion(workflow, e)) {
                System.out.println("Workflow Failed: " + e.toString());
            }
        }

        CompletionListener(WorkflowInstance workflow) {

            this.workflow = workflow;
        }
    }

    /**
     * Constructor.
     */
    public CTWorkflowExecutor() {

        // This assumes TavernaSPIRegistry was loaded by a LocalArtifactClassLoader. Otherwise the
        // cast throws ClassCastException.
        TavernaSPIRegistry.setRepository(getRepository());
    }

    /**
     * Executes the workflow with the specified parameters.
     */
    void execute(File workflowFile, Properties parameters, File outputDir)
            throws IOException {

        // Create the workflow
        WorkflowInstance workflow = createWorkflow(workflowFile,
                transformParameters(parameters));
        // A null workflow means a parse or submission error has already been printed. In that case
        // nothing is written to outputDir.
        if (workflow != null) {

            // Add a workflow completion listener.
            CompletionListener listener = new CompletionListener(workflow);
            // The listener is registered before run, so a completion event that fires during run
            // is not lost.
            WorkflowEventDispatcher.DISPATCHER.addListener(listener);

            try {
                try {
                    // Run the workflow, ensuring that it completes
                    run(workflow);
                } finally {
                    // Remove the workflow completion listener
                    WorkflowEventDispatcher.DISPATCHER.removeListener(listener);
                }

                // Save the outputs
                saveOutputs(outputDir, workflow.getOutput());
            } finally {
                // Destroy the workflow
                workflow.destroy();
            }
        }
    }

    private Repository getRepository() {

        return getTavernaSystemArtifactClassLoader().getRepository();
    }

    private LocalArtifactClassLoader getTavernaSystemArtifactClassLoader() {

        return (LocalArtifactClassLoader) TavernaSPIRegistry.class.getClassLoader();
    }

    private Map<String, DataThing> transformParameters(Properties in) {

        Map<String, DataThing> out = new HashMap<String, DataThing>();

        // Convert each parameter into a DataThing
        Enumeration names = in.propertyNames();
        while (names.hasMoreElements()) {

            // The parameter name
            String name = (String) names.nextElement();

            // Convert the value to a DataThing
            out.put(name, new DataThing(in.getProperty(name)));
        }

        return out;
    }

    private WorkflowInstance createWorkflow(File workflowFile,
                                            Map<String, DataThing> parameters)
            throws IOException {

        try {

            // Get the enactor
            EnactorProxy enactor = FreefluoEnactorProxy.getInstance();

            // Create the workflow model from the workflow file
            ScuflModel model = createWorkflowModel(workflowFile);
            if (model == null) {
                return null;
            }

            // Create a workflow from the model
            return enactor.compileWorkflow(model, parameters, null);

        } catch (WorkflowSubmissionException e) {
            System.out.println("Workflow Submission Error: " + e.getMessage());
            return null;
        }
    }

    private ScuflModel createWorkflowModel(File workflowFile)
            throws IOException {

        // Create a new Scufl model to populate with the workflow
        ScuflModel model = new ScuflModel();

        // Populate the model with the workflow
        InputStream input = null;
        try {
            input = new FileInputStream(workflowFile);
            XScuflParser.populate(input, model, null);
        } catch (ScuflException e) {
            System.out.println("SCUFL File Error: " + e.getMessage());
            model = null;
        } finally {
            if (input != null) {
                input.close();
            }
        }

        return model;
    }

    private void run(WorkflowInstance workflowInstance) {

        try {
            completed = false;
            workflowInstance.run();
            // A completion before this wait begins is kept in the completed flag. One lock per
            // executor means concurrent executions wake each other.
            waitForCompletion();
        } catch (InvalidInputException e) {
            System.out.println("Invalid Input: " + e.getMessage());
        }
    }

    private void waitForCompletion() {

        // Interrupts are swallowed and the wait goes on, so outputs are only read once the
        // workflow is complete.
        synchronized (lock) {
            while (!completed) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private boolean checkCompletion(WorkflowInstance workflow,
                                    WorkflowInstanceEvent event) {

        if (event.getWorkflowInstance() == workflow) {
            synchronized (lock) {

                // Notify waiting thread
                completed = true;
                lock.notifyAll();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each output is written under its own name in outputDir. The requester's output-file-leaf
     * must match one of these names.
     */
    private void saveOutputs(File outputDir, Map<String, DataThing> outputs)
            throws IOException {

        for (Iterator<String> keys = outputs.keySet().iterator(); keys.hasNext();) {

            // The name of the output in the workflow model
            String key = keys.next();

            // Get the output from the workflow model
            Object thing = outputs.get(key).getDataObject();

            // Write the output
            DataThing.writeObjectToFileSystem(outputDir, key, thing, "");
        }
    }
}
