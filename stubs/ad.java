// Stand-in for the game's profiler (ad): names the sections of a tick or frame.
public class ad {
	/** starts a section */
	public void a(String section) {
	}

	/** ends the section */
	public void c() {
	}
}
