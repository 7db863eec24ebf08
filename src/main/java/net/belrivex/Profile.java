package net.belrivex;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A set of blocks the XRay view shows. A block added with its own flag follows that flag; every
 * other block follows the profile's render flag, which is on for a new profile.
 */
public class Profile {
	private boolean render = true;
	private ConcurrentMap<String, Boolean> blocks = new ConcurrentHashMap<>();

	/**
	 * Changes the answer only for blocks added without their own flag.
	 */
	public final void setRender(boolean render) {
		this.render = render;
	}

	public final void addBlock(String blockName, boolean render) {
		blocks.put(blockName, render);
	}

	/**
	 * A block's own flag wins, e.g. diamond ore added with true shows in a profile whose render
	 * flag is false.
	 */
	public final boolean shouldBlockBeRendered(String blockName) {
		return blocks.getOrDefault(blockName, render);
	}
}
