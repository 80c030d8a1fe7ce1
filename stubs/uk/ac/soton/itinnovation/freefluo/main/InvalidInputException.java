package uk.ac.soton.itinnovation.freefluo.main;

/**
 * Stand-in: a workflow run without an input that it needs.
 */
public class InvalidInputException extends Exception {

    public InvalidInputException(String message) {

        super(message);
    }
}
