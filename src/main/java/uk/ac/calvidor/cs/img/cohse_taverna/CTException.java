package uk.ac.calvidor.cs.img.cohse_taverna;

/**
 * An unexpected or illegal condition.
 */
public class CTException extends Exception {

    /**
     * Constructor with explanation of the exception
     *
     * @param explanation a text-based explanation
     */
    public CTException(String explanation) {

        // The explanation becomes the exception message.
        super(explanation);
    }
}
