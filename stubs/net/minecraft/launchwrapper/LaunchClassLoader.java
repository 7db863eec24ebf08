// Stand-in for launchwrapper, the launcher that loads the game and its mods: the class loader that
// defines the classpath's classes itself, passing each through the registered transformers unless
// its name starts with an excluded prefix. Java's own classes and launchwrapper's come from the parent.
package net.minecraft.launchwrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LaunchClassLoader extends ClassLoader {
	private static final String[] PARENT_PREFIXES = { "java.", "javax.", "net.minecraft.launchwrapper." };
	private final List<IClassTransformer> transformers = new ArrayList<>();
	private final List<String> transformerExclusions = new ArrayList<>();

	static {
		registerAsParallelCapable();
	}

	public LaunchClassLoader(ClassLoader parent) {
		super(parent);
	}

	public void registerTransformer(String transformerClassName) {
		try {
			transformers.add((IClassTransformer) loadClass(transformerClassName).getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			// Launchwrapper logs a failed registration and carries on, but this stub throws.
			throw new IllegalStateException("cannot register transformer " + transformerClassName, e);
		}
	}

	public void addTransformerExclusion(String prefix) {
		transformerExclusions.add(prefix);
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		for (String prefix : PARENT_PREFIXES) {
			if (name.startsWith(prefix)) return super.loadClass(name, resolve);
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			return loaded != null ? loaded : findClass(name);
		}
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		URL resource = getParent().getResource(name.replace('.', '/') + ".class");
		// a class of the Java runtime's own image is the parent's too
		if (resource == null || resource.getProtocol().equals("jrt")) return getParent().loadClass(name);
		byte[] bytes;
		try (InputStream stream = resource.openStream()) {
			bytes = stream.readAllBytes();
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
		if (transformerExclusions.stream().noneMatch(name::startsWith)) {
			for (IClassTransformer transformer : transformers) {
				bytes = transformer.transform(name, name, bytes);
			}
		}
		return defineClass(name, bytes, 0, bytes.length);
	}
}
