// Stand-in for the game's movement packet (uf), which the player sends the server each tick.
public class uf {
	/** on the ground */
	public final boolean f;

	public uf(boolean onGround) {
		this.f = onGround;
	}
}
