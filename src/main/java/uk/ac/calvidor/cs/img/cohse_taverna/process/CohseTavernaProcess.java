/*
 * Runs as the entry point of the child JVM that CTProcessStarter launches. start takes one
 * workspace-path argument and builds a workflow manager over that directory. It then loops
 * forever, asking the manager for the next workflow and executing it with one shared executor.
 */
package uk.ac.calvidor.cs.img.cohse_taverna.process;

import java.io.File;
import java.io.IOException;

import uk.ac.calvidor.cs.img.cohse_taverna.CTException;
import uk.ac.calvidor.cs.img.cohse_taverna.CTWorkflowExecutor;
import uk.ac.calvidor.cs.img.cohse_taverna.CTWorkflowManager;

public class CohseTavernaProcess {
	public static void start(String[] args) throws CTException, IOException{
		new CohseTavernaProcess(getWorkspacePath(args)).run();
	}

	/**
	 * Any argument count other than one, including none, raises an unchecked Error instead of a
	 * CTException.
	 */
	private static File getWorkspacePath(String[] args) {
		if (args.length != 1)
			throw new Error("Expected exactlty one argument (representing workspace-path)");
		
		return new File(args[0]); 
	}

	private class ClearUpThread extends Thread{
		@Override
		public void run(){
			CohseTavernaProcess.this.clearUpOnTermination();
		}
	}
	
	private CTWorkflowManager workflowManager;
	
	private CohseTavernaProcess(File workspacePath) throws IOException{
		this.workflowManager = new CTWorkflowManager(workspacePath);
		// spawn a thread that clears up the workflow manager and then exits
		new ClearUpThread().start();
	}
	
	private void run() throws IOException{
		// One executor is created once and reused for every workflow the loop runs.
		CTWorkflowExecutor executor = new CTWorkflowExecutor();
		while(true)
			executeNextWorkflowWhenActive(executor);
	}
	
	private void executeNextWorkflowWhenActive(CTWorkflowExecutor executor){
		// Catching every Throwable keeps one failing workflow from ending the endless loop in run;
		// the failure is only printed to standard error.
		try{
			workflowManager.getNextWorkflow().executeDirectlyWhenActive(executor);
			
		}catch (Throwable e){
			System.err.println("FATAL ERROR: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void clearUpOnTermination() {
		workflowManager.clearUpOnTermination();
		System.exit(0);
	}
}
