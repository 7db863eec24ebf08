/*
 * Opens the options window once, over settings loaded from no file into one shared Options, then
 * drives it on the Swing event thread. The tests check the config, the block cache and the key
 * bindings in those options. The window, config and options persist across the tests, so each test
 * sees what the earlier ones left.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.belrivex.Config;
import net.belrivex.XRayHooks;
import net.belrivex.XRayMod;
import net.belrivex.XRaySwing;

/** The options window over the settings XRayHooks.load() gives the game's options. */
class WindowTest {
	/**
	 * Shared by all tests; load() adds the profiles' key bindings to it.
	 */
	private static final Options options = new Options();
	private static Window window;

	@BeforeAll
	static void open() throws Exception {
		// Deleting the file makes load() start from the defaults.
		new File("xray.json").delete();
		XRayMod.edition = new XRay117();
		XRayHooks.load(options);
		// The same call tick() makes when the options key is pressed.
		XRaySwing.show();
		window = UI.window("XRay v72-117");
	}

	@AfterAll
	static void close() throws Exception {
		SwingUtilities.invokeAndWait(window::dispose);
	}

	private static boolean hasKeyBinding(String name) {
		// Reads the bindings straight from the options the edition changes.
		return Arrays.stream(options.keyMappings).anyMatch(key -> key.getName().equals(name));
	}

	@Test
	void profilesAreAddedAndDeletedWithTheirKeyBindings() throws Exception {
		JComboBox<?> profiles = UI.find(window, JComboBox.class, box -> true);
		assertEquals("XRay", profiles.getItemAt(0));
		assertEquals("Cave Finder", profiles.getItemAt(1));

		// The new profile gets a key binding and becomes the selected one.
		UI.addProfile(window, "Ores", true);
		Config config = XRayMod.config;
		assertFalse(config.getProfile("Ores").shouldBlockBeRendered("block.minecraft.stone"));
		assertTrue(hasKeyBinding("Ores"));
		assertEquals("Ores", profiles.getSelectedItem());

		// a name already used is refused
		UI.addProfile(window, "XRay", false);
		// The refused add still ends with the message dialog that UI.addProfile answers, and the
		// count stays 3.
		assertEquals(3, profiles.getItemCount());

		UI.click(window, "-");
		UI.answer("Delete Profile", "Yes");
		// The delete is clicked later on the event thread, so the count is awaited before
		// checking.
		UI.waitFor(() -> profiles.getItemCount() == 2);
		assertNull(config.getProfile("Ores"));
		assertFalse(hasKeyBinding("Ores"));
		assertEquals(2, profiles.getItemCount());
	}

	@Test
	void blocksAreListedByNameFilteredAndTicked() throws Exception {
		// entries may come from any thread
		Thread feeder = new Thread(() -> {
			XRaySwing.addEntry("block.minecraft.granite", "Granite");
			XRaySwing.addEntry("block.minecraft.stone", "Stone");
			XRaySwing.addEntry("block.minecraft.andesite", "Andesite");
			XRaySwing.addEntry("mod.stone", "Stone");
			// a block added again keeps its one entry
			XRaySwing.addEntry("mod.stone", "Stone");
		});
		feeder.start();
		// Joining makes sure all entries are added before the list is read.
		feeder.join();
		JList<?> list = UI.find(window, JList.class, l -> true);
		JTextField search = UI.find(window, JTextField.class, field -> true);
		SwingUtilities.invokeAndWait(() -> UI.find(window, JComboBox.class, box -> true).setSelectedItem("Cave Finder"));
		// Rows are sorted by name. Two blocks sharing the name Stone show their ids, and the
		// second add of mod.stone leaves one row.
		assertEquals(List.of("Andesite", "Granite", "Stone (block.minecraft.stone)", "Stone (mod.stone)"), rows(list));

		SwingUtilities.invokeAndWait(() -> search.setText("sTONE"));
		// The filter ignores case.
		assertEquals(List.of("Stone (block.minecraft.stone)", "Stone (mod.stone)"), rows(list));

		// a click on the check box of the second row ticks mod.stone
		XRayMod.blockCache.put("block.minecraft.stone", true);
		// Ticking a row changes the selected profile and empties blockCache, which makes tick()
		// rebuild the world while the view is on.
		UI.tick(list, 1);
		assertTrue(XRayMod.config.getProfile("Cave Finder").shouldBlockBeRendered("mod.stone"));
		assertTrue(XRayMod.blockCache.isEmpty());

		// Space flips the selected rows: Andesite and Granite, both drawn by Cave Finder
		SwingUtilities.invokeAndWait(() -> {
			search.setText("");
			// With the filter cleared, rows 0 and 1 are Andesite and Granite.
			list.setSelectedIndices(new int[] { 0, 1 });
			list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
		});
		assertFalse(XRayMod.config.getProfile("Cave Finder").shouldBlockBeRendered("block.minecraft.andesite"));
		assertFalse(XRayMod.config.getProfile("Cave Finder").shouldBlockBeRendered("block.minecraft.granite"));
	}

	private static List<Object> rows(JList<?> list) throws Exception {
		List<Object> rows = new ArrayList<>();
		// The model is read on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < list.getModel().getSize(); i++) rows.add(list.getModel().getElementAt(i));
		});
		return rows;
	}

	@Test
	void optionsAndCoordinatesTextSetTheSettings() throws Exception {
		Config config = XRayMod.config;
		SwingUtilities.invokeAndWait(() -> {
			for (String option : List.of("Enable XRay", "Enable Coordinates", "Start flying on fly keypress", "Enable Zoom")) {
				// Each click flips a default: XRay on, coordinates on, alternative fly off and
				// zoom on.
				UI.find(window, JCheckBox.class, box -> option.equals(box.getText())).doClick();
			}
			UI.find(window, JTextArea.class, area -> true).setText("$a{X} $$5\n{fly}");
		});
		assertFalse(config.isXrayEnabled());
		assertFalse(config.isCoordsEnabled());
		assertTrue(config.isUseAlternativeFly());
		assertFalse(config.isZoomEnabled());
		// Turning zoom off removes its binding from the options, and turning it on adds the
		// binding back.
		assertFalse(hasKeyBinding("Zoom"));
		assertArrayEquals(new String[][] { { "\u00a7a", "{x}", " $5" }, { "{fly}" } }, config.getCoordinateSegments());

		SwingUtilities.invokeAndWait(() -> UI.find(window, JCheckBox.class, box -> "Enable Zoom".equals(box.getText())).doClick());
		assertTrue(config.isZoomEnabled());
		assertTrue(hasKeyBinding("Zoom"));
	}
}
