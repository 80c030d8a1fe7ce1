package uk.ac.calvidor.cs.img.cohse_taverna.servlet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.ac.calvidor.cs.img.cohse_taverna.CTException;
import uk.ac.calvidor.cs.img.cohse_taverna.CTOutput;
import uk.ac.calvidor.cs.img.cohse_taverna.CTRequest;
import uk.ac.calvidor.cs.img.cohse_taverna.CTWorkflow;
import uk.ac.calvidor.cs.img.cohse_taverna.CTWorkflowManager;

/** Starts the workflow process with the web application, and runs a workflow for each request */
public class CohseTavernaServlet extends HttpServlet {
	private CTWorkflowManager workflowManager;

	@Override
	public void init() throws ServletException{
		try{
			CTEnvironment.initialise();
			workflowManager = new CTWorkflowManager();
			// Any failure here stops the application from starting; the integration test expects
			// the environment's message in the 500 answer.
			new CTProcessStarter(workflowManager.getWorkspacePath()).start();
		}catch(CTException | IOException e){
			// Only the message is passed on, not the cause.
			throw new ServletException(e.getMessage());
		}
	}

	/** The workflow process clears up the workspace and exits once it is no longer active */
	@Override
	public void destroy(){
		workflowManager.deactivate();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException{
		execute(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException{
		execute(request, response);
	}

	private void execute(HttpServletRequest request, HttpServletResponse response) throws IOException{
		try{
			// The request is checked before a workflow is created, as the process takes every created workflow in turn
			CTRequest workflowRequest = new CTRequest(getParameters(request));
			CTOutput output = createWorkflow().executeIndirectly(workflowRequest,
					CTEnvironment.get().getWorkflowFilesDirectory());
			// The content type has to be set before getWriter is called, or the writer would not
			// encode as UTF-8.
			response.setContentType("text/html;charset=UTF-8");
			response.getWriter().print(output.getHTML());
		}catch(CTException | IOException e){
			// A missing parameter, a failed run or a refused path all answer 400 with the
			// exception's message.
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		}
	}

	private Map<String,String> getParameters(HttpServletRequest request){
		Map<String,String> parameters = new HashMap<String,String>();
		Map<String,String[]> values = request.getParameterMap();
		for (Iterator<String> names = values.keySet().iterator(); names.hasNext(); ){
			String name = names.next();
			// Only the first value of a repeated name is kept: a=1&a=2 gives "1".
			parameters.put(name, values.get(name)[0]);
		}
		return parameters;
	}

	/** The manager's workflow counter is not synchronised, so concurrent requests take their turn here */
	private synchronized CTWorkflow createWorkflow(){
		return workflowManager.createWorkflow();
	}
}
