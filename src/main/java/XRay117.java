import java.util.Arrays;

import net.belrivex.XRayHooks;
import net.belrivex.XRayMod;
import net.belrivex.XRaySwing;

/**
 * The edition for the game's version 1.17, the only class that names the game's classes. The
 * rewritten game calls its static methods.
 */
public class XRay117 extends XRayMod {

	@Override
	public void addKeyBinding(String name) {
		Options options = (Options) this.options;
		// The options hold the array itself, so a one-longer copy with the new mapping last
		// replaces the field rather than growing it in place.
		KeyMapping[] keyMappings = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
		keyMappings[keyMappings.length - 1] = new KeyMapping(name);
		options.keyMappings = keyMappings;
	}

	@Override
	public void removeKeyBinding(String name) {
		Options options = (Options) this.options;
		// Every mapping with this name goes, duplicates too; an unknown name leaves the same
		// mappings in a new array.
		options.keyMappings = Arrays.stream(options.keyMappings).filter(key -> !key.getName().equals(name)).toArray(KeyMapping[]::new);
	}

	/**
	 * The first mapping with this name, or null when none has it.
	 */
	private KeyMapping getKeyBinding(String name) {
		for (KeyMapping key : ((Options) this.options).keyMappings) {
			if (key.getName().equals(name)) return key;
		}
		return null;
	}

	@Override
	public boolean wasPressed(String name) {
		KeyMapping key = getKeyBinding(name);
		// A missing binding counts as not pressed, and consumeClick is reached only when it
		// exists.
		return key != null && key.consumeClick();
	}

	@Override
	public void drawText(String text, int x, int y) {
		Client.getInstance().gui.drawString(text, x, y);
	}

	@Override
	public int getFps() {
		return Client.getInstance().fps;
	}

	@Override
	public double getX() {
		return Client.getInstance().player.x;
	}

	@Override
	public double getY() {
		return Client.getInstance().player.y;
	}

	@Override
	public double getZ() {
		return Client.getInstance().player.z;
	}

	/** Leaves the fog out while the XRay view is on. */
	public static void setupFog(duz camera, emz.a mode, float distance, boolean thick) {
		if (!XRayHooks.renderXRay) emz.a(camera, mode, distance, thick);
	}

	public static void setupFog(duz camera, emz.a mode, float distance, boolean thick, float partialTicks) {
		if (!XRayHooks.renderXRay) emz.a(camera, mode, distance, thick, partialTicks);
	}

	/** Narrows the field of view while zoom is enabled and its key is held. */
	public static double modifyFovForZoom(double fov) {
		KeyMapping zoom = ((XRay117) keyBindings).getKeyBinding("Zoom");
		// A quarter of the view while held, e.g. 70 becomes 17.5.
		return config.isZoomEnabled() && zoom != null && zoom.isDown() ? fov / 4 : fov;
	}

	/** Draws a block of the chunk being built, unless the XRay view leaves it out. */
	public static boolean rh_ChunkBuilder(BlockRenderer renderer, cks state, gg pos, bvt level) {
		// The && means a left-out block never reaches the renderer, and the call then reports
		// false.
		return isDrawn(state.b()) && renderer.renderBatched(state, pos, level);
	}

	/** Draws a fluid of the chunk being built, unless the XRay view leaves it out. */
	public static boolean rf_ChunkBuilder(BlockRenderer renderer, gg pos, bvt level, cks state) {
		return isDrawn(state.b()) && renderer.renderLiquid(pos, level, state);
	}

	private static boolean isDrawn(Block block) {
		String blockName = block.getDescriptionId();
		// putIfAbsent gives null only the first time a name is seen, so each name reaches the
		// window's list once. Names saved from before were listed at load.
		if (config.getLocalization().putIfAbsent(blockName, block.getName()) == null) {
			XRaySwing.addEntry(blockName, block.getName());
		}
		// With the view off every block is drawn and the cache is left alone. With it on, the
		// profile is asked once per name until the cache is cleared.
		return !XRayHooks.renderXRay || blockCache.computeIfAbsent(blockName, XRayHooks.profile::shouldBlockBeRendered);
	}
}
