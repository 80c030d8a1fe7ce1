/*
 * Builds and launches the command line for a child JVM that runs Taverna's Bootstrap class. The
 * command puts the start jar on the classpath, adds a set of -D system properties and ends with
 * the workspace path. The properties tell Raven where its repository is and to call
 * CohseTavernaProcess.start, so the child runs that class's workflow loop. CTEnvironment must be
 * initialised before construction, because the jar path and the repository URL both come from it.
 */
package uk.ac.calvidor.cs.img.cohse_taverna.servlet;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import uk.ac.calvidor.cs.img.cohse_taverna.CTException;
import uk.ac.calvidor.cs.img.cohse_taverna.process.CohseTavernaProcess;

class CTProcessStarter {
	private static final String PROCESS_NAME = "TAVERNA INVOCATION";
	/**
	 * CTCommand splits this string on spaces, so the heap option becomes its own argument after
	 * the java executable.
	 */
	private static final String JAVA = "java -Xmx400m";
	private static final String CLASSPATH_SPECIFIER = "-classpath";
	private static final String SYSTEM_PROPERTY_FORMAT = "-D%s=%s";
	private static final String INVOCATION_CLASS = "net.sf.taverna.tools.Bootstrap";
	
	/**
	 * HashMap keeps no fixed order, so the -D options can reach the command line in any order.
	 */
	static Map<String,String> getTavernaConfigProperties() throws CTException{
		Map<String,String> config = new HashMap<String,String>();
		
		config.put("java.system.class.loader", "net.sf.taverna.tools.BootstrapClassLoader");
		config.put("java.protocol.handler.pkgs", "uk.ac.rdg.resc.jstyx.client");
		config.put("java.awt.headless", "true");
		
		config.put("raven.repository.0", getRavenRepositoryURL());
		config.put("raven.target.groupid", "cohse");
		config.put("raven.target.artifactid", "cohse_taverna");
		config.put("raven.target.version", "NO-VERSION");
		config.put("raven.target.class", CohseTavernaProcess.class.getName());
		config.put("raven.target.method", "start");
		
		return config;
	}
	
	private static String getRavenRepositoryURL() throws CTException{
		// passed as one argument of its own, so it needs no quotes
		return CTEnvironment.get().getRavenRepositoryURL().toString();
	}

	private class ExecutionThread extends Thread{
		@Override
		public void run(){
			command.run();
		}
	}
	
	/**
	 * The process name prefixes the child's output; the JVM options come first and the
	 * constructor appends the rest.
	 */
	private CTCommand command = new CTCommand(PROCESS_NAME,JAVA);
	
	/**
	 * Arguments go in command-line order: classpath option and jar, -D properties, main class,
	 * then the workspace path.
	 */
	CTProcessStarter(File workspacePath) throws CTException, IOException {
		command.add(CLASSPATH_SPECIFIER);
		command.add(getTavernaStartJarPath());
		addTavernaConfigProperties();
		command.add(INVOCATION_CLASS);
		command.add(workspacePath);
	}

	/**
	 * Returns at once, because the command runs on a new thread; the child's result is only
	 * reported through CTCommand's console output.
	 */
	void start() {
		new ExecutionThread().start();
	}
	
	private void addTavernaConfigProperties() throws CTException{
		Map<String,String> properties = getTavernaConfigProperties();
		for (Iterator<String> keys = properties.keySet().iterator(); keys.hasNext(); ){
			String name = keys.next(); // for example "java.awt.headless"
			String value = properties.get(name); // for example "true"
			command.add(getSystemPropertySpecifier(name,value)); //for example "-Djava.awt.headless=true"
		}
	}
	
	private String getSystemPropertySpecifier(String name, String value){
		return String.format(SYSTEM_PROPERTY_FORMAT,name,value);
	}
	
	private String getTavernaStartJarPath(){
		return CTEnvironment.get().getTavernaStartJar().getPath();
	}
}
