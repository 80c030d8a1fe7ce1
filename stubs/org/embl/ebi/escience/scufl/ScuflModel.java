package org.embl.ebi.escience.scufl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a workflow model: each of the workflow's outputs, mapped to
 * the name of the input linked to it.
 */
public class ScuflModel {

    private final Map<String, String> outputLinks = new LinkedHashMap<String, String>();

    public Map<String, String> getOutputLinks() {

        return outputLinks;
    }
}
