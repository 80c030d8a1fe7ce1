package uk.ac.calvidor.cs.img.cohse_taverna.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;

import uk.ac.calvidor.cs.img.cohse_taverna.CTException;

/** Locates the files and directories the Cohse-Taverna servlet needs in order to launch Taverna */
class CTEnvironment {
	// resources are located relative to the class-loader's root, navigating up by this path
	private static final String RELATIVE_RESOURCE_PATH = "../../";
	/**
	 * These names are resolved through getResource relative to the class-loader root, not the
	 * working directory.
	 */
	private static final String CONFIG_FILE_NAME = "cohse-taverna.config";
	private static final String RAVEN_REPOSITORY_NAME = "raven_repository";
	private static final String WORKFLOW_FILES_DIR_NAME = "workflows";
	
	private static final String PROP_TAVERNA_START_JAR = "taverna-start-jar";
	
	private static CTEnvironment singleton = null;
	
	/**
	 * Must run before get(), which throws Error while the singleton is null; calling it again
	 * replaces the environment.
	 */
	static void initialise() throws CTException, IOException{
		singleton = new CTEnvironment();
	}

	static CTEnvironment get(){
		if (singleton == null)
			throw new Error("Environment has not been initialised");
		return singleton;
	}
	
	/** location of jar used to launch Taverna */
	private File tavernaStartJar;

	/** location of the Raven repository */
	private URL ravenRepositoryURL;
	
	/** location of the directory in which workflow files are placed */
	private File workflowFilesDirectory;
	
	File getTavernaStartJar() {
		return tavernaStartJar;
	}

	URL getRavenRepositoryURL() {
		return ravenRepositoryURL;
	}

	File getWorkflowFilesDirectory() {
		return workflowFilesDirectory;
	}

	private CTEnvironment() throws CTException, IOException{
		Properties config = loadConfigFile();
		
		// Only the start jar is read from the config file; the other two locations are found as
		// resources.
		this.tavernaStartJar = getPathFromConfigFile(config, PROP_TAVERNA_START_JAR);
		this.ravenRepositoryURL = getPathURL(RAVEN_REPOSITORY_NAME);
		this.workflowFilesDirectory = getPath(WORKFLOW_FILES_DIR_NAME);
	}

	private Properties loadConfigFile() throws CTException, IOException {
		Properties config = new Properties();
		FileInputStream input = null;
		try{
			input = new FileInputStream(getPath(CONFIG_FILE_NAME));
			config.load(input);
		}finally{ if (input != null) input.close(); }
		return config;
	}

	private File getPathFromConfigFile(Properties config, String name) throws CTException {
		return new File(getValueFromConfigFile(config, name));
	}
	
	private String getValueFromConfigFile(Properties config, String name) throws CTException {
		// A missing key throws CTException, but an empty value is accepted and yields a File with
		// an empty path.
		String value = (String)config.get(name);
		if (value==null)
			throw createException("Property file \""+CONFIG_FILE_NAME+"\" requires value for \""+name+"\"");
		return value;
	}
	
	private File getPath(String name) throws CTException{
		return new File(getPathURL(name).getFile());
	}
	
	private URL getPathURL(String name) throws CTException{
		URL url = getResource(name);
		// An empty file part is treated as not found, so a resource that cannot map to a file path
		// is rejected.
		if ((url == null) || (url.getFile().length() == 0))
			throw createException("File-system resource not found: \""+name+"\"");
		return decodeURL(url);
	}

	private URL getResource(String name) {
		return getClass().getClassLoader().getResource(RELATIVE_RESOURCE_PATH+name);
	}

	private URL decodeURL(URL url) {
		try {
			// Decoding turns escapes such as "%20" back into spaces so the later File path matches
			// the real directory name; a "+" in the path stays a "+".
			return new URL(URLDecoder.decode(url.toString().replace("+","%2B"),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new Error("Unexpected exception: "+e);
		} catch (MalformedURLException e) {
			throw new Error("Unexpected exception: "+e);
		}
	}
	
	private CTException createException(String message) {
		return new CTException("Cohse-Taverna environment error: "+message);
	}
}
