package net.sf.taverna.raven.repository.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import net.sf.taverna.raven.repository.Repository;

/**
 * Stand-in for Raven's artifact class loader: loads the classes of one
 * artifact's jar in a repository.
 */
public class LocalArtifactClassLoader extends URLClassLoader {

    private final Repository repository;

    public LocalArtifactClassLoader(Repository repository, String group, String artifact,
            String version) throws MalformedURLException {

        super(new URL[] {repository.getJarURL(group, artifact, version)});
        this.repository = repository;
    }

    public Repository getRepository() {

        return repository;
    }
}
