package uk.ac.calvidor.cs.img.cohse_taverna.servlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class CTCommand {
	private String processName;
	private List<String> command = new ArrayList<String>();
	
	CTCommand(String processName, String command) {
		this.processName = processName;
		this.command.addAll(Arrays.asList(command.split(" ")));
	}
	
	void add(File pathToAdd){
		// Each argument reaches the process as it is, so a path with spaces needs no quotes.
		add(pathToAdd.getPath());
	}
	
	void add(String bitToAdd){
		// Arguments are appended in call order, so callers must add them in command-line order.
		command.add(bitToAdd);
	}
	
	boolean run(){
		Process process = null;
		try{
			// Stderr is merged into stdout, so a child that fills either buffer can't block.
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
			redirectOutput(process.getInputStream(), System.out);
			
			// Only exit value zero counts as success; interruption and I/O failure also return
			// false after printing the message.
			if (process.waitFor() == 0)
				return true;

			showError("Process exit-value = "+process.exitValue());
		}catch(InterruptedException e){
			showError(e.getMessage());
		}catch(IOException e){
			showError(e.getMessage());
		}finally{
			// closes the process's streams, and ends it if it is still running after an error
			if (process != null) process.destroy();
		}
		return false;
	}

	private void redirectOutput(InputStream from, PrintStream to) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(from));
		String line=null;
		while((line=reader.readLine())!=null)
			to.println(processName+" PROCESS: "+line);
	}
	
	private void showError(String message){
		System.out.println(processName+" ERROR: "+message);
	}
}
