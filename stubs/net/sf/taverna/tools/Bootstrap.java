package net.sf.taverna.tools;

import java.net.URL;

import net.sf.taverna.raven.repository.Repository;
import net.sf.taverna.raven.repository.impl.LocalArtifactClassLoader;

/**
 * Stand-in for the Raven start class: loads the artifact named by the
 * raven.target.* system properties from the repository at raven.repository.0
 * and calls its static target method with the command-line arguments.
 */
public class Bootstrap {

    public static void main(String[] args) throws Exception {

        Repository repository = new Repository(new URL(System.getProperty("raven.repository.0")));
        ClassLoader loader = new LocalArtifactClassLoader(repository,
                System.getProperty("raven.target.groupid"),
                System.getProperty("raven.target.artifactid"),
                System.getProperty("raven.target.version"));
        Class<?> target = loader.loadClass(System.getProperty("raven.target.class"));
        target.getMethod(System.getProperty("raven.target.method"), String[].class)
                .invoke(null, (Object) args);
    }
}
