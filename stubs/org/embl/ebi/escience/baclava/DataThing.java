package org.embl.ebi.escience.baclava;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for a workflow value.
 */
public class DataThing {

    private final Object value;

    public DataThing(Object value) {

        this.value = value;
    }

    public Object getDataObject() {

        return value;
    }

    /**
     * Writes a value as text to the file name + extension in dir.
     */
    public static void writeObjectToFileSystem(File dir, String name, Object value,
            String extension) throws IOException {

        Files.write(new File(dir, name + extension).toPath(),
                String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }
}
