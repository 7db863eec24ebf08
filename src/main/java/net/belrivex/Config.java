/*
 * Holds the mod's settings: named block profiles kept in insertion order, a localization map, a
 * coordinates overlay template and four feature switches. Adding or removing a profile also adds
 * or removes a key binding of the same name, and switching zoom does the same for a "Zoom" binding
 * when key bindings exist. The template is parsed on demand into per-line segments, and the result
 * is cached until setCoordinates replaces the text.
 */
package net.belrivex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Config {
	/**
	 * Insertion order is kept, so getAllProfileNames lists profiles in the order they were added,
	 * which is the order the profile selector shows.
	 */
	private Map<String, Profile> profiles = new LinkedHashMap<>();
	private ConcurrentMap<String, String> localization = new ConcurrentHashMap<>();
	private String coordinates = "$d{FPS} fps\n$aXYZ: {X} / {Y} / {Z}\n$c{Fly}";
	private boolean xrayEnabled = true;
	private boolean coordsEnabled = true;
	private boolean useAlternativeFly = false;
	private boolean zoomEnabled = true;
	/**
	 * Cache for getCoordinateSegments. Transient keeps it out of the serialized form, and null
	 * means it must be rebuilt on the next call.
	 */
	private transient String[][] parsedCoordinates;
	Config() {}
	public final Profile getProfile(String name) {
		return profiles.get(name);
	}
	public final Collection<String> getAllProfileNames() {
		return Collections.unmodifiableSet(profiles.keySet());
	}
	public final Map<String, String> getLocalization() {
		return localization;
	}
	/**
	 * Returns false and changes nothing if the name exists. Otherwise render becomes the new
	 * profile's default and a key binding of the same name is registered.
	 */
	public final boolean addNewProfile(String name, boolean render) {
		if (profiles.containsKey(name)) return false;
		Profile profile = new Profile();
		profile.setRender(render);
		profiles.put(name, profile);
		XRayMod.keyBindings.addKeyBinding(name);
		return true;
	}
	public final void removeProfile(String name) {
		XRayMod.keyBindings.removeKeyBinding(name);
		profiles.remove(name);
	}
	public static Config defaultConfig() {
		Config config = new Config();
		config.profiles.put("XRay", new Profile());
		// Cave Finder excludes blocks by default and renders only the blocks listed below, each
		// added with true.
		Profile caveFinder = new Profile();
		caveFinder.setRender(false);
		caveFinder.addBlock("block.minecraft.stone", true);
		caveFinder.addBlock("block.minecraft.lava", true);
		caveFinder.addBlock("block.minecraft.netherrack", true);
		caveFinder.addBlock("block.minecraft.torch", true);
		caveFinder.addBlock("block.minecraft.chest", true);
		caveFinder.addBlock("block.minecraft.deepslate", true);
		caveFinder.addBlock("block.minecraft.andesite", true);
		caveFinder.addBlock("block.minecraft.diorite", true);
		caveFinder.addBlock("block.minecraft.granite", true);
		caveFinder.addBlock("block.minecraft.amethyst_block", true);
		caveFinder.addBlock("block.minecraft.tuff", true);
		caveFinder.addBlock("block.minecraft.calcite", true);
		config.profiles.put("Cave Finder", caveFinder);
		return config;
	}
	public final String getCoordinates() {
		return coordinates;
	}
	public final void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
		// Dropping the cache makes the next getCoordinateSegments call reparse the new text.
		parsedCoordinates = null;
	}
	public final String[][] getCoordinateSegments() {
		if (parsedCoordinates == null) {
			// Splits on LF or CRLF. Trailing empty lines are dropped by split.
			String[] lines = coordinates.split("\\r?\\n");
			parsedCoordinates = new String[lines.length][];
			for (int i = 0; i < lines.length; i++) {
				// A $ followed by a code character becomes a section-sign formatting prefix unless
				// another $ precedes it. Then $$ collapses to a literal $, trailing whitespace is
				// trimmed, and the line is cut before each { and after each }. Example: "$aXYZ:
				// {X} / {Y}" gives "§aXYZ: ", "{X}", " / ", "{Y}", while "$$a" ends up as the
				// literal text "$a".
				parsedCoordinates[i] = lines[i].replaceAll("(?<!\\$)\\$([0-9a-fklmnor])", "\u00a7$1").replace("$$", "$").replaceAll("\\s+$", "").split("((?<=\\})|(?=\\{))");
				for (int j = 0; j < parsedCoordinates[i].length; j++) {
					// Only whole placeholder segments are lowercased, so {FPS} is returned as
					// {fps} and the text around it keeps its case.
					if (parsedCoordinates[i][j].startsWith("{") && parsedCoordinates[i][j].endsWith("}")) parsedCoordinates[i][j] = parsedCoordinates[i][j].toLowerCase();
				}
			}
		}
		return parsedCoordinates;
	}
	public final void setXrayEnabled(boolean xrayEnabled) {
		this.xrayEnabled = xrayEnabled;
	}
	public final boolean isXrayEnabled() {
		return xrayEnabled;
	}
	public final void setCoordsEnabled(boolean coordsEnabled) {
		this.coordsEnabled = coordsEnabled;
	}
	public final boolean isCoordsEnabled() {
		return coordsEnabled;
	}
	public final void setUseAlternativeFly(boolean useAlternativeFly) {
		this.useAlternativeFly = useAlternativeFly;
	}
	public final boolean isUseAlternativeFly() {
		return useAlternativeFly;
	}
	public final void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
		// When keyBindings is null only the flag changes and no binding is touched.
		if (XRayMod.keyBindings != null) {
			if (zoomEnabled) XRayMod.keyBindings.addKeyBinding("Zoom");
			else XRayMod.keyBindings.removeKeyBinding("Zoom");
		}
	}
	public final boolean isZoomEnabled() {
		return zoomEnabled;
	}
}
