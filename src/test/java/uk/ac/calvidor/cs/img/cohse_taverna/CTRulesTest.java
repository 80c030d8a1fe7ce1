/*
 * Checks three rules on the classes themselves, with no workflow process running. A CTRequest
 * needs both workflow-file-name and output-file-leaf and keeps the other parameters. A CTOutput
 * gives page.htm back unchanged, escapes and wraps plain text, and fails on a missing file. A
 * CTTimeScopedDirectory is active only while its activation file is recent.
 */
package uk.ac.calvidor.cs.img.cohse_taverna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules that a workflow request rests on, outside the workflow process.
 */
class CTRulesTest {

    @TempDir
    Path dir;

    @Test
    void requestNeedsWorkflowAndOutputAndKeepsTheRestAsParameters() throws Exception {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("workflow-file-name", "echo.xml");
        parameters.put("text", "hello");
        // Without output-file-leaf the constructor itself throws, naming the key in quotes.
        CTException missing = assertThrows(CTException.class, () -> new CTRequest(parameters));
        assertEquals("Parameter not specified: \"output-file-leaf\"", missing.getMessage());

        parameters.put("output-file-leaf", "out");
        CTRequest request = new CTRequest(parameters);
        assertEquals("echo.xml", request.getWorkflowFileName());
        assertEquals("out", request.getOutputFileLeafPath());
        // The two named keys are taken out of the parameters, so only text is left.
        assertEquals(1, request.getParameters().size());
        assertEquals("hello", request.getParameters().get("text"));
    }

    @Test
    void outputIsHtmlAsItIsOtherwiseEscapedAndWrappedAndMissingMeansFailure() throws Exception {

        File page = Files.writeString(dir.resolve("page.htm"), "<b>hi</b>").toFile();
        File text = Files.writeString(dir.resolve("out"), "hello").toFile();
        assertEquals("<b>hi</b>", new CTOutput(page).getHTML());
        assertEquals("<html><body><pre>hello</pre></body></html>", new CTOutput(text).getHTML());
        File markup = Files.writeString(dir.resolve("markup"), "a<b>&c").toFile();
        // Each of <, > and & is escaped before the text is wrapped.
        assertEquals("<html><body><pre>a&lt;b&gt;&amp;c</pre></body></html>",
                new CTOutput(markup).getHTML());
        // A file that was never written fails at construction, before getHTML is called.
        CTException failed = assertThrows(CTException.class,
                () -> new CTOutput(dir.resolve("none").toFile()));
        assertEquals("Workflow execution failed!", failed.getMessage());
    }

    @Test
    void workspaceIsInactiveOnceItsActivationFileIsNoLongerRenewed() throws Exception {

        CTTimeScopedDirectory workspace = new CTTimeScopedDirectory(dir.toFile(), 1000);
        assertFalse(workspace.isActive());
        File activation = workspace.getActivationFile();
        // createNewFile is true only if the file was absent, so getActivationFile does not create
        // it.
        assertTrue(activation.createNewFile());
        assertTrue(workspace.isActive());
        // Dated 7000 ms back, the file no longer counts for a workspace built with 1000.
        activation.setLastModified(System.currentTimeMillis() - 7000);
        assertFalse(workspace.isActive());
    }
}
