// Stand-in for the game's fog renderer (emz) and fog mode (emz$a), printing the fog set up.
public class emz {
	public enum a {
		SKY, TERRAIN
	}

	public static void a(duz camera, a mode, float distance, boolean thick) {
		System.out.println("fog " + mode + " " + distance);
	}

	public static void a(duz camera, a mode, float distance, boolean thick, float partialTicks) {
		a(camera, mode, distance, thick);
	}
}
