package org.embl.ebi.escience.utils;

import net.sf.taverna.raven.repository.Repository;

/**
 * Stand-in for the engine's registry of service providers: it only keeps the
 * repository that it is given.
 */
public class TavernaSPIRegistry {

    private static Repository repository;

    public static void setRepository(Repository repository) {

        TavernaSPIRegistry.repository = repository;
    }
}
