package net.belrivex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state the mod shares, and what an edition for one game version supplies: its key bindings
 * in the game's options, a line of text on the HUD, the fps and the player's position.
 */
public abstract class XRayMod {
	/** The edition for the running game, made by the tweaker. */
	public static XRayMod edition;
	/**
	 * Set by XRayHooks.load(), from the file or the defaults.
	 */
	public static Config config;
	/** The edition once XRayHooks.load() has handed it the game's options; null before. */
	public static XRayMod keyBindings;
	/** Block name to whether the active profile draws it. */
	public static final Map<String, Boolean> blockCache = new ConcurrentHashMap<>();
	/** The game's options, which hold the key bindings. */
	protected Object options;

	/**
	 * Called with each profile's name, "Zoom", and the options and fly keys.
	 */
	public abstract void addKeyBinding(String name);

	/**
	 * Deleting a profile takes its binding with it.
	 */
	public abstract void removeKeyBinding(String name);

	/** Whether the key binding was pressed since the last call. */
	public abstract boolean wasPressed(String name);

	/**
	 * ui() draws its first row at 2, 2 and each further row 10 lower.
	 */
	public abstract void drawText(String text, int x, int y);

	public abstract int getFps();

	public abstract double getX();

	public abstract double getY();

	public abstract double getZ();
}
