// Stand-in for the game's key binding.
public class KeyMapping {
	private final String name;
	int clicks;
	boolean down;

	/**
	 * The game's constructor also takes a key and category.
	 */
	public KeyMapping(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean consumeClick() {
		if (clicks == 0) return false;
		clicks--;
		return true;
	}

	public boolean isDown() {
		return down;
	}
}
