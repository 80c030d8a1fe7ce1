package uk.ac.calvidor.cs.img.cohse_taverna;

import java.io.File;
import java.io.IOException;

/**
 * The output of a workflow execution.
 */
public class CTOutput {

    /**
     * Extensions of HTML files.
     */
    private static final String[] HTML_EXTNS = {".html", ".htm"};

    /**
     * Template for wrapping non-HTML output. The output text should replace
     * %s in the template.
     */
    private static final String HTML_WRAPPING = "<html><body><pre>%s</pre></body></html>";

    /**
     * Workflow output.
     */
    private String output;

    /**
     * Whether the output is formatted correctly for HTML.
     */
    private boolean isHTML;

    /**
     * Constructor.
     *
     * @param outputFile the workflow output file
     * @throws CTException if the process has failed
     * @throws IOException if the output file could not be opened for reading or
     * read successfully
     */
    CTOutput(File outputFile)
            throws CTException, IOException {

        // A missing output file is the only sign that execution failed, so it is reported as a
        // CTException rather than an IOException.
        checkOutputFile(outputFile);
        output = new CTFileProcessor(outputFile).read();
        isHTML = isHTML(outputFile);
    }

    private void checkOutputFile(File outputFile)
            throws CTException {

        if (!outputFile.exists()) {
            throw new CTException("Workflow execution failed!");
        }
    }

    private boolean isHTML(File outputFile) {

        for (int i = 0; i < HTML_EXTNS.length; i++) {
            // The match is case-sensitive, so "OUT.HTML" gets wrapped.
            if (outputFile.getName().endsWith(HTML_EXTNS[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * The output as HTML. If the output is not formatted correctly for HTML,
     * it is reformatted.
     *
     * @return the output as HTML
     */
    public String getHTML() {

        // Non-HTML text is escaped before it goes inside <pre>, so any "<" or "&" in it is shown
        // as text.
        return isHTML ? output : String.format(HTML_WRAPPING, output.replace("&", "&amp;")
                .replace("<", "&lt;").replace(">", "&gt;"));
    }
}
