package net.belrivex.loader;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import net.belrivex.XRayMod;
import net.minecraft.launchwrapper.ITweaker;
import net.minecraft.launchwrapper.LaunchClassLoader;

/**
 * Started by launchwrapper: checks the game's version, registers the class rewriter and makes the
 * edition for that version.
 */
public class XRayTweaker implements ITweaker {
	private List<String> args;

	@Override
	public void acceptOptions(List<String> args, File gameDir, File assetsDir, String profile) {
		// Kept to hand back unchanged to the game.
		this.args = args;
	}

	@Override
	public void injectIntoClassLoader(LaunchClassLoader classLoader) {
		String version;
		try {
			// Failing to read the version stops the launch.
			version = VersionDetector.mapToKnownVersion(VersionDetector.detectVersionFromClasspath());
		} catch (IOException e) {
			throw new UncheckedIOException("XRay cannot read the game's version", e);
		}
		// Any other version is refused before the game starts, e.g. 1.16.5.
		if (!VersionDetector.SUPPORTED_VERSIONS.contains(version)) {
			throw new IllegalStateException("XRay does not support game version \"" + version + "\"; it supports " + VersionDetector.SUPPORTED_VERSIONS);
		}
		// the rewriter's own classes and ASM are loaded while it runs, so they must not pass through it
		classLoader.addTransformerExclusion("net.belrivex.loader.");
		classLoader.addTransformerExclusion("org.objectweb.asm.");
		// Registered by name; the class loader makes the instance.
		classLoader.registerTransformer(XRayClassTransformer.class.getName());
		// the edition goes through the rewriter first, so that its rh_ and rf_ hooks are recorded
		try {
			// "1.17" names XRay117, a class in the default package. Loaded through classLoader so
			// the rewriter sees it before any game class.
			XRayMod.edition = (XRayMod) classLoader.loadClass("XRay" + version.replace(".", "")).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("XRay cannot load its edition for " + version, e);
		}
	}

	@Override
	public String getLaunchTarget() {
		return "net.minecraft.client.main.Main";
	}

	@Override
	public String[] getLaunchArguments() {
		// Needs acceptOptions to have run first.
		return args.toArray(new String[0]);
	}
}
