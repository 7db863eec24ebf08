// Stand-in for launchwrapper, the launcher that loads the game and its mods: reads --tweakClass,
// creates the launch class loader and the tweaker through it, then starts the tweaker's target.
package net.minecraft.launchwrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Launch {
	public static void main(String[] args) throws Exception {
		List<String> options = new ArrayList<>(Arrays.asList(args));
		int tweakIndex = options.indexOf("--tweakClass");
		// A missing --tweakClass throws here, whereas launchwrapper falls back to its default
		// tweaker.
		if (tweakIndex < 0 || tweakIndex + 1 >= options.size()) throw new IllegalArgumentException("--tweakClass is missing");
		String tweakClass = options.remove(tweakIndex + 1);
		options.remove(tweakIndex);

		LaunchClassLoader classLoader = new LaunchClassLoader(Launch.class.getClassLoader());
		Thread.currentThread().setContextClassLoader(classLoader);
		ITweaker tweaker = (ITweaker) classLoader.loadClass(tweakClass).getDeclaredConstructor().newInstance();
		File gameDir = new File(".");
		tweaker.acceptOptions(options, gameDir, new File(gameDir, "assets"), null);
		tweaker.injectIntoClassLoader(classLoader);
		classLoader.loadClass(tweaker.getLaunchTarget()).getMethod("main", String[].class).invoke(null, (Object) tweaker.getLaunchArguments());
	}
}
