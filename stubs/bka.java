// Stand-in for the game's player abilities (bka).
public class bka {
	/** flying */
	public boolean b;
	/** may fly */
	public boolean c;
	private float flyingSpeed = 0.05F;

	public float a() {
		return flyingSpeed;
	}
}
