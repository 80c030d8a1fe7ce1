/*
 * Deploys the built application twice in one embedded Tomcat, once as built and once as a copy
 * without the start jar in its config, then calls the workflow servlet over HTTP. The tests share
 * that Tomcat and the one workflow process, so @Order fixes their sequence. The first three check
 * answers and failures, and the last stops the application and waits for the process to remove its
 * workspace and exit.
 */
package uk.ac.calvidor.cs.img.cohse_taverna.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;
import java.util.concurrent.TimeUnit;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web application as built, in Tomcat 9, with the workflow process that
 * it starts.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CohseTavernaServletIT {

    /**
     * The build must set webapp.dir, as new File(null) throws a NullPointerException when the
     * class loads.
     */
    private static final File WEBAPP = new File(System.getProperty("webapp.dir"));

    /**
     * Written into the deployed workflows folder so that broken.xml resolves by name, and deleted
     * once all tests are done.
     */
    private static final File BROKEN_WORKFLOW = new File(WEBAPP, "workflows/broken.xml");

    /**
     * Carries the workspaces' prefix and an active file, so the first test can check that the
     * start left it in place.
     */
    private static final File OTHER_WORKSPACE = new File(System.getProperty("java.io.tmpdir"),
            "COHSE-TAVERNA-other");

    @TempDir
    static Path temporary;

    private static Tomcat tomcat;

    @BeforeAll
    static void deploy() throws Exception {

        // The unclosed tag makes the file fail to parse.
        Files.writeString(BROKEN_WORKFLOW.toPath(), "<s:scufl");
        // a copy of the application whose config lacks the start jar
        File unconfigured = new File(temporary.toFile(), "unconfigured");
        try (Stream<Path> files = Files.walk(WEBAPP.toPath())) {
            // Files.walk gives the root and each folder before their contents, and copying a
            // folder creates it empty, so every target folder exists before its files are copied.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, unconfigured.toPath().resolve(WEBAPP.toPath().relativize(file)));
            }
        }
        // Overwrites the copied config with one unrelated key, so taverna-start-jar is missing.
        Files.writeString(new File(unconfigured, "cohse-taverna.config").toPath(), "other=1");
        tomcat = new Tomcat();
        tomcat.setBaseDir(new File(WEBAPP.getParentFile(), "tomcat").getPath());
        // Port 0 lets the system choose a free port, which get reads back after the start.
        tomcat.setPort(0);
        // In Tomcat 9 this call creates the default connector, without which nothing listens.
        tomcat.getConnector();
        tomcat.setAddDefaultWebXmlToWebapp(false);
        tomcat.addWebapp("/cohse-taverna", WEBAPP.getPath());
        tomcat.addWebapp("/unconfigured", unconfigured.getPath());
        OTHER_WORKSPACE.mkdir();
        new File(OTHER_WORKSPACE, "active").createNewFile();
        tomcat.start();
    }

    @AfterAll
    static void undeploy() throws Exception {

        tomcat.stop();
        BROKEN_WORKFLOW.delete();
    }

    private static HttpResponse<String> get(String query) throws Exception {

        return get("cohse-taverna", query);
    }

    private static HttpResponse<String> get(String context, String query) throws Exception {

        URI uri = URI.create("http://localhost:" + tomcat.getConnector().getLocalPort()
                + "/" + context + "/workflow?" + query);
        // A request waits for the workflow process, hence the one-minute timeout.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).timeout(Duration.ofMinutes(1)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    private static void assertAnswer(int status, String body, HttpResponse<String> response) {

        assertEquals(status, response.statusCode(), response.body());
        // contains rather than equals, since error answers wrap the message in Tomcat's error
        // page.
        assertTrue(response.body().contains(body), response.body());
    }

    @Test
    @Order(1)
    void requestAnswersWithTheWorkflowsOutput() throws Exception {

        assertAnswer(200, "<html><body><pre>hello</pre></body></html>",
                get("workflow-file-name=echo.xml&output-file-leaf=out&text=hello&page=x"));
        // Refused before any workflow is created, so no turn of the process is taken.
        assertAnswer(400, "Parameter not specified",
                get("workflow-file-name=echo.xml&text=hello&page=x"));
        // the start kept another manager's live workspace
        assertTrue(new File(OTHER_WORKSPACE, "active").delete() && OTHER_WORKSPACE.delete());
    }

    @Test
    @Order(2)
    void startFailsWithTheEnvironmentsMessageWithoutTheStartJarInTheConfig() throws Exception {

        // The servlet's init fails, Tomcat answers 500, and the environment's message appears
        // HTML-escaped.
        assertAnswer(500, "requires value for &quot;taverna-start-jar&quot;",
                get("unconfigured", "workflow-file-name=echo.xml&output-file-leaf=out&text=a&page=b"));
    }

    @Test
    @Order(3)
    void failedOrRefusedWorkflowsAnswerWithAnErrorAndTheNextStillRuns() throws Exception {

        // An output named page.html comes back as sent, unwrapped.
        assertAnswer(200, "<b>hi</b>",
                get("workflow-file-name=echo.xml&output-file-leaf=page.html&text=a&page=%3Cb%3Ehi%3C%2Fb%3E"));
        assertAnswer(400, "Workflow execution failed!",
                get("workflow-file-name=echo.xml&output-file-leaf=out&text=a"));
        assertAnswer(400, "Workflow execution failed!",
                get("workflow-file-name=echo.xml&output-file-leaf=none&text=a&page=b"));
        assertAnswer(400, "Workflow execution failed!",
                get("workflow-file-name=broken.xml&output-file-leaf=out&text=a&page=b"));
        // The encoded ../WEB-INF/web.xml is refused with its own message, not the execution
        // failure.
        assertAnswer(400, "Path is not within directory",
                get("workflow-file-name=..%2FWEB-INF%2Fweb.xml&output-file-leaf=out&text=a&page=b"));
        // After four failures in a row, a normal request still gets its output.
        assertAnswer(200, "<pre>again</pre>",
                get("workflow-file-name=echo.xml&output-file-leaf=out&text=again&page=b"));
    }

    @Test
    @Order(4)
    void stoppingTheApplicationEndsItsRenewalAndTheProcessRemovesTheWorkspaceAndExits() throws Exception {

        File[] workspaces = new File(System.getProperty("java.io.tmpdir"))
                .listFiles((dir, name) -> name.startsWith("COHSE-TAVERNA-"));
        // Only one workspace is left, as the first test removed the other.
        assertEquals(1, workspaces.length);
        // The child is found by the Bootstrap class on its command line, which some platforms do
        // not report, hence orElse.
        ProcessHandle process = ProcessHandle.current().children()
                .filter(child -> child.info().commandLine().orElse("")
                        .contains("net.sf.taverna.tools.Bootstrap"))
                .findFirst().get();
        // Stopping only this context runs the servlet's destroy, which deactivates the manager.
        tomcat.getHost().findChild("/cohse-taverna").stop();
        // Fails with a TimeoutException if the process is still running after 60 seconds.
        process.onExit().get(60, TimeUnit.SECONDS);
        assertFalse(workspaces[0].exists());
        // No renewal thread may outlive the stopped application.
        assertFalse(Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getClass().getName().endsWith("$ActivationUpdateThread")));
    }
}
