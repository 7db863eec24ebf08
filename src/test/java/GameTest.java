/*
 * Runs the game with the mod through launchwrapper and XRayTweaker, mostly in a child process
 * working in a fresh temporary directory, and checks what it prints and the files it leaves.
 * settings() writes the xray.json that the process reads from its working directory. start() feeds
 * the process input lines and collects everything it prints. The assertions expect one block of
 * frame output per input line, ending with Stopping!. One test instead runs the game on a thread
 * of this JVM, so it can work the options window through UI while reading the printed frames from
 * a swapped System.out.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

import com.google.gson.Gson;

import net.belrivex.Config;

import net.belrivex.loader.XRayTweaker;
import net.minecraft.launchwrapper.ITweaker;
import net.minecraft.launchwrapper.LaunchClassLoader;

/** The game stand-in started the way the README says, with the mod. */
class GameTest {
	/**
	 * Expected frame while the XRay view shows Cave Finder: only Stone and Lava are drawn. Light
	 * 15728880 is 15 << 20 | 15 << 4, as renderFullBright returns; shade 1.0 comes from
	 * renderNoShadow; all six faces show since renderAllSides returns false; opaque 0 follows from
	 * renderXRay(value) returning false; and there is no fog line since setupFog skips the fog.
	 */
	private static final String STONE_ONLY = "draw Stone light 15728880 shade 1.0 faces 6\ndraw Lava light 15728880\nopaque 0\n";
	/**
	 * Expected frame with the view off: each block at its own light and shade with fewer faces,
	 * three opaque blocks and the fog set up.
	 */
	private static final String EVERYTHING = "draw Stone light 0 shade 0.2 faces 5\ndraw Dirt light 0 shade 0.2 faces 4\ndraw Diamond Ore light 0 shade 1.0 faces 5\ndraw Lava light 0\nopaque 3\nfog TERRAIN 192.0\n";

	/**
	 * A new directory for each test, so a test that writes no settings gets the defaults.
	 */
	@TempDir
	Path dir;

	/** Writes the settings file the mod reads: the defaults, with these coordinates and changes. */
	private void settings(String coordinates, Consumer<Config> change) throws IOException {
		Config config = Config.defaultConfig();
		config.setCoordinates(coordinates);
		change.accept(config);
		// Written with a plain Gson rather than the mod's pretty printer; load() reads either
		// form.
		Files.writeString(dir.resolve("xray.json"), new Gson().toJson(config));
	}

	/** Starts the game in its own process with these lines as input and returns what it printed. */
	private String start(String input, Path... firstOnClasspath) throws Exception {
		StringBuilder classpath = new StringBuilder();
		// Paths given here come before the test classpath, so their classes are found first, as
		// refusesAnotherGameVersion needs.
		for (Path path : firstOnClasspath) classpath.append(path).append(File.pathSeparator);
		classpath.append(System.getProperty("java.class.path"));
		// Standard error is merged into the output, so exception messages and crash reports land
		// in the returned text.
		Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classpath.toString(),
				"net.minecraft.launchwrapper.Launch", "--tweakClass", "net.belrivex.loader.XRayTweaker")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// Closing stdin after the input leaves the game no further lines; the expected output ends
		// with Stopping! after the last line.
		try (OutputStream stdin = game.getOutputStream()) {
			stdin.write(input.getBytes(StandardCharsets.UTF_8));
		}
		// Read to the end before waiting, so a child blocked on a full output pipe cannot stall
		// waitFor.
		String output = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		game.waitFor();
		return output;
	}

	private static boolean contains(String output, String regex) {
		// find() matches anywhere in the output, whereas matches() would need the whole text to
		// fit the pattern.
		return Pattern.compile(regex).matcher(output).find();
	}

	@Test
	void startsAndKeepsTheSettingsFile() throws Exception {
		settings("{y}", config -> {});
		// One empty line gives one frame with no key pressed; {y} prints as 69.0 there.
		String output = start("\n");
		// read at the options' loading
		assertTrue(output.contains("fov 70.0\n" + EVERYTHING + "text 2 2 69.0\nStopping!\n"), output);
		// written at their saving and at the stop, with the blocks seen
		String saved = Files.readString(dir.resolve("xray.json"));
		// The block's name entered the localization map while its chunk was built, and was saved
		// with the settings.
		assertTrue(saved.contains("\"block.minecraft.diamond_ore\": \"Diamond Ore\""), saved);
		// The game's own options file is written to the same directory.
		assertTrue(Files.readString(dir.resolve("options.txt")).startsWith("version:1.17"));
	}

	@Test
	void refusesAnotherGameVersion() throws Exception {
		// Builds a class v with no methods and a VERSION constant naming another release; with no
		// methods, ClassWriter(0) needs nothing computed.
		ClassWriter v = new ClassWriter(0);
		v.visit(Opcodes.V16, Opcodes.ACC_PUBLIC, "v", null, "java/lang/Object", null);
		v.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL, "VERSION", "Ljava/lang/String;", null, "1.16.5");
		Path game = Files.createDirectories(dir.resolve("game"));
		Files.write(game.resolve("v.class"), v.toByteArray());
		// The game directory goes first on the classpath, so this v is the one found.
		String output = start("\n", game);
		assertTrue(output.contains("XRay does not support game version \"1.16.5\""), output);
		// The tweaker's exception ends the launch before the game runs.
		assertFalse(output.contains("Stopping!"), output);
	}

	@Test
	void xrayViewShowsTheProfilesBlocksInFullLightWithoutFog() throws Exception {
		settings("{x}|{y}|{z}", config -> {});
		// The first line shows Cave Finder and the empty line keeps it. The third line presses the
		// same key, which turns the view off: renderXRay = !true || profile != pressed gives
		// false.
		String output = start("Cave Finder\n\nCave Finder\n");
		// The height falls by one each frame: 69, 68, 67.
		String frame = "text 2 2 0.5|69.0|0.5\n";
		assertEquals("fov 70.0\n" + STONE_ONLY + frame
				+ "fov 70.0\n" + STONE_ONLY + frame.replace("69", "68")
				+ "fov 70.0\n" + EVERYTHING + frame.replace("69", "67") + "Stopping!\n", output);
	}

	@Test
	void zoomFlyAndHud() throws Exception {
		// zoom narrows the view only while held
		assertTrue(contains(start("Zoom\n\n"), "fov 17.5\n(.*\n)*fov 70.0\n"));
		// The run above had no settings file, so the defaults had zoom on: 70 / 4 gives fov 17.5
		// while held, and 70.0 after. With zoom off, load() adds no Zoom binding and the game
		// reports the key as unknown.
		settings("", config -> config.setZoomEnabled(false));
		assertTrue(start("Zoom\n").contains("Unknown key binding: Zoom"));

		// a fall hurts, unless fly mode is on; then the jump key starts flying
		settings("{x}|{y}|{z}|{fly}|{fps}|ok", config -> {});
		// Seven frames without fly: the fall hurts the player.
		assertTrue(start("\n".repeat(7)).contains("hurt, health 17"));
		// The Fly key sets nofall along with fly, so the same fall does no harm, and the later
		// jump key starts flying.
		String flying = start("Fly\n" + "\n".repeat(6) + "key.jump\n\n");
		assertFalse(flying.contains("hurt"), flying);
		// The HUD line shows y 64.0 and later 66.0, with {fly} as Fly and any fps digits; the
		// pipes are escaped for the regex.
		assertTrue(contains(flying, "text 2 2 0.5\\|64.0\\|0.5\\|Fly\\|\\d+\\|ok\n"), flying);
		assertTrue(contains(flying, "text 2 2 0.5\\|66.0\\|0.5\\|Fly\\|\\d+\\|ok\n"), flying);

		// with "Start flying on fly keypress" the fly key starts flying at once
		settings("{x}|{y}|{z}|{fly}|{fps}|ok", config -> config.setUseAlternativeFly(true));
		// With useAlternativeFly, tick() sets flying at the key press itself; the frame of the
		// press already shows Fly at y 69.0, and another frame follows.
		assertTrue(contains(start("Fly\n\n"), "text 2 2 0.5\\|69.0\\|0.5\\|Fly\\|\\d+\\|ok\nfov 70.0\n"));

		settings("{x}", config -> config.setCoordsEnabled(false));
		// With coordinates off, ui() returns at once, so no text line is printed.
		assertFalse(start("\n").contains("text"));
	}

	@Test
	void aCrashReportNamesTheModsVersion() throws Exception {
		// An input line naming no key binding makes the game crash; its report carries the line
		// the rewriter adds to CrashReport.
		String output = start("no such key\n");
		assertTrue(output.contains("---- Minecraft Crash Report ----\nTime: "), output);
		assertTrue(output.contains("\nXRay version: 72-117\nDescription: "), output);
	}

	/** Waits up to ten seconds for the game to print this after the mark. */
	private static void await(ByteArrayOutputStream output, int mark, String text) throws InterruptedException {
		// Only output after the mark counts, so text from earlier frames cannot satisfy the wait;
		// if the wait times out, the assertion fails showing that output.
		UI.waitFor(() -> output.toString(StandardCharsets.UTF_8).substring(mark).contains(text));
		assertTrue(output.toString(StandardCharsets.UTF_8).substring(mark).contains(text), output.toString(StandardCharsets.UTF_8).substring(mark));
	}

	/** Runs in this process to work the window: started as Launch does, without the game's exit. */
	@Test
	void theWindowKeyOpensTheWindowWhoseProfilesGetKeyBindings() throws Exception {
		// This run resolves the relative xray.json in the JVM's working directory, not in dir.
		new File("xray.json").delete();
		LaunchClassLoader loader = new LaunchClassLoader(getClass().getClassLoader());
		// Loading the tweaker through the LaunchClassLoader lets it register the rewriter there;
		// injectIntoClassLoader also makes the edition.
		ITweaker tweaker = (ITweaker) loader.loadClass(XRayTweaker.class.getName()).getDeclaredConstructor().newInstance();
		tweaker.acceptOptions(List.of(), dir.toFile(), dir.toFile(), null);
		tweaker.injectIntoClassLoader(loader);
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try (PipedOutputStream input = new PipedOutputStream()) {
			// The game reads its lines from this pipe and prints into output; both streams are
			// restored in finally.
			System.setIn(new PipedInputStream(input));
			System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
			// Client runs on its own thread, so this thread stays free to write input and drive
			// the window.
			new Thread((Runnable) loader.loadClass("Client").getDeclaredConstructor().newInstance()).start();
			// The options key opens the window.
			input.write("XRay Options\n".getBytes());
			input.flush();
			Window window = UI.window("XRay v72-117");

			UI.addProfile(window, "Diamonds", true);
			int mark = output.toString(StandardCharsets.UTF_8).length();
			input.write("Diamonds\n".getBytes());
			input.flush();
			// The new profile's key shows a view with no block drawn.
			await(output, mark, "fov 70.0\nopaque 0\n");

			// ticking a block in the window while the view is on draws the world again
			UI.tick(UI.find(window, JList.class, list -> true), 0);
			// Ticking empties blockCache, and tick() sets worldDirty while the view is on with an
			// empty cache. The next frame therefore rebuilds and draws Diamond Ore, row 0, in full
			// light.
			mark = output.toString(StandardCharsets.UTF_8).length();
			input.write("\n".getBytes());
			input.flush();
			await(output, mark, "fov 70.0\ndraw Diamond Ore light 15728880 shade 1.0 faces 6\nopaque 0\n");

			// Removes the selected profile, the one just added, together with its key binding.
			UI.click(window, "-");
			UI.answer("Delete Profile", "Yes");
			// The click runs later on the event thread, hence the wait for two profiles.
			UI.waitFor(() -> UI.find(window, JComboBox.class, box -> true).getItemCount() == 2);
			mark = output.toString(StandardCharsets.UTF_8).length();
			input.write("Diamonds\n".getBytes());
			input.flush();
			// The deleted profile's key no longer exists in the game's options.
			await(output, mark, "Unknown key binding: Diamonds");
			SwingUtilities.invokeAndWait(window::dispose);
		} finally {
			System.setIn(stdin);
			System.setOut(stdout);
		}
	}
}
