package org.embl.ebi.escience.scufl;

/**
 * Stand-in: a workflow file that can't be read.
 */
public class ScuflException extends Exception {

    public ScuflException(String message) {

        super(message);
    }
}
