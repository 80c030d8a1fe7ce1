package uk.ac.calvidor.cs.img.cohse_taverna;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Reads or copies a file.
 */
class CTFileProcessor {

    /**
     * The file to process.
     */
    private File file;

    /**
     * Constructor.
     *
     * @param file the file to process
     */
    CTFileProcessor(File file) {

        this.file = file;
    }

    /**
     * The whole text of the file.
     *
     * @return the text of the file
     * @throws IOException if the file could not be read
     */
    String read()
            throws IOException {

        // The bytes are always decoded as UTF-8, whatever the platform default, and the whole file
        // is held in memory at once.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Copies the file, replacing the target if it exists.
     *
     * @param target the file to copy to
     * @throws IOException if the file could not be copied
     */
    void copyTo(File target)
            throws IOException {

        // Without REPLACE_EXISTING, Files.copy throws FileAlreadyExistsException when the target
        // is already there.
        Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
