// Stand-in for the game's block position (gg).
public record gg(int x, int y, int z) {
	gg[] neighbours() {
		return new gg[] { new gg(x + 1, y, z), new gg(x - 1, y, z), new gg(x, y + 1, z), new gg(x, y - 1, z), new gg(x, y, z + 1), new gg(x, y, z - 1) };
	}
}
