/*
 * Stand-in for Fabric Loader's game class loader: loads game and mod classes from the class path
 * itself, passing each through the Mixin transformer, and leaves the JDK, Mixin, ASM, Gson, SLF4J
 * and the launcher to its parent.
 */
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;

public final class GameClassLoader extends URLClassLoader {
    private static final String[] PARENT_PACKAGES = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "com.google.gson.", "org.slf4j.", "standin.launch."
    };

    static {
        registerAsParallelCapable();
    }

    GameClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    private static boolean fromParent(String name) {
        for (String prefix : PARENT_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (fromParent(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                loaded = findClass(name);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = classBytes(name);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        bytes = Launcher.transformer().transformClassBytes(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** The untransformed bytes of a class on this loader's own class path, or null. */
    byte[] classBytes(String name) {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) {
            return null;
        }
        try (InputStream stream = url.openStream()) {
            return stream.readAllBytes();
        } catch (IOException failure) {
            return null;
        }
    }

    @Override
    public URL getResource(String name) {
        URL own = findResource(name);
        return own != null ? own : getParent().getResource(name);
    }

    /** Resources of this class path only, so a left-out entry stays invisible. */
    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return findResources(name);
    }
}
