/*
 * Loads the settings with no file to get the defaults, changes each setting, saves, then loads
 * again into fresh game options and checks that every change came back.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.belrivex.Config;
import net.belrivex.XRayHooks;
import net.belrivex.XRayMod;

/** The settings file that XRayHooks reads and writes. */
class SettingsTest {
	@Test
	void settingsSurviveSaveAndLoadAndNoFileGivesTheDefaults() throws Exception {
		// Without a file, load() starts from Config.defaultConfig().
		new File("xray.json").delete();
		XRayMod.edition = new XRay117();
		XRayHooks.load(new Options());
		Config config = XRayMod.config;
		// Profile names keep their order; a new profile is added last.
		assertEquals(List.of("XRay", "Cave Finder"), List.copyOf(config.getAllProfileNames()));
		assertTrue(config.getProfile("Cave Finder").shouldBlockBeRendered("block.minecraft.stone"));
		assertFalse(config.getProfile("Cave Finder").shouldBlockBeRendered("block.minecraft.dirt"));
		assertTrue(config.isXrayEnabled() && config.isCoordsEnabled() && config.isZoomEnabled() && !config.isUseAlternativeFly());

		config.addNewProfile("Ores", false);
		config.getProfile("Ores").addBlock("block.minecraft.diamond_ore", true);
		config.setXrayEnabled(false);
		config.setCoordsEnabled(false);
		config.setUseAlternativeFly(true);
		config.setZoomEnabled(false);
		// The placeholder comes back lowercased, as the segments check below shows.
		config.setCoordinates("{X}");
		config.getLocalization().put("block.minecraft.dirt", "Dirt");
		XRayHooks.save();

		// A fresh Options, so the key bindings are added again from the loaded profiles.
		XRayHooks.load(new Options());
		config = XRayMod.config;
		assertEquals(List.of("XRay", "Cave Finder", "Ores"), List.copyOf(config.getAllProfileNames()));
		assertTrue(config.getProfile("Ores").shouldBlockBeRendered("block.minecraft.diamond_ore"));
		assertFalse(config.getProfile("Ores").shouldBlockBeRendered("block.minecraft.stone"));
		assertFalse(config.getProfile("Cave Finder").shouldBlockBeRendered("block.minecraft.dirt"));
		assertTrue(!config.isXrayEnabled() && !config.isCoordsEnabled() && !config.isZoomEnabled() && config.isUseAlternativeFly());
		assertArrayEquals(new String[][] { { "{x}" } }, config.getCoordinateSegments());
		// Only the entry put here is saved, since no block was drawn in this process.
		assertEquals(Map.of("block.minecraft.dirt", "Dirt"), config.getLocalization());
	}
}
