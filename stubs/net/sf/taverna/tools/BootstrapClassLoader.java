package net.sf.taverna.tools;

/**
 * Stand-in for the Raven system class loader: it leaves all loading to its
 * parent.
 */
public class BootstrapClassLoader extends ClassLoader {

    public BootstrapClassLoader(ClassLoader parent) {

        super(parent);
    }
}
