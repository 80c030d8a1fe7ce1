package uk.ac.calvidor.cs.img.cohse_taverna.servlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

class CTCommand {
	private String processName,command;
	
	CTCommand(String processName, String command) {
		this.processName = processName;
		this.command = command;
	}
	
	void add(File pathToAdd){
		// Quotes the path so spaces survive in the command string; exec(String) still splits on
		// whitespace without honouring quotes.
		add("\""+pathToAdd+"\"");
	}
	
	void add(String bitToAdd){
		// Arguments are appended in call order with a single space, so callers must add them in
		// command-line order.
		command = command+" "+bitToAdd;
	}
	
	boolean run(){
		try{
			Process process = Runtime.getRuntime().exec(command);
			// Stdout is drained completely before stderr is read, so a child that fills its stderr
			// buffer first can block both processes.
			redirectOutput(process.getInputStream(), System.out);
			redirectOutput(process.getErrorStream(), System.err);
			
			// Only exit value zero counts as success; interruption and I/O failure also return
			// false after printing the message.
			if (process.waitFor() == 0)
				return true;

			showError("Process exit-value = "+process.exitValue());
		}catch(InterruptedException e){
			showError(e.getMessage());
		}catch(IOException e){
			showError(e.getMessage());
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
