package net.sf.taverna.raven.repository;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for a Raven repository: a folder of artifact jars laid out as
 * group/artifact/version/artifact-version.jar.
 */
public class Repository {

    private final URL base;

    public Repository(URL base) {

        this.base = base;
    }

    /**
     * The location of an artifact's jar in this repository.
     */
    public URL getJarURL(String group, String artifact, String version)
            throws MalformedURLException {

        return new URL(base, group.replace('.', '/') + "/" + artifact + "/" + version + "/"
                + artifact + "-" + version + ".jar");
    }
}
