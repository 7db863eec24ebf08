// Stand-in for the game's player: falls to the ground at y 64, flies while flying, and is hurt by
// the server when it lands from more than three blocks.
public class Player {
	public double x = 0.5;
	public double y = 70;
	public double z = 0.5;
	public final bka abilities = new bka();
	private float fallDistance;
	private int health = 20;

	void tick(boolean jump) {
		if (jump && abilities.c) abilities.b = !abilities.b;
		if (abilities.b) {
			y += abilities.a() * 20;
		} else if (y > 64) {
			y -= 1;
			fallDistance += 1;
		}
		handle(new uf(y <= 64));
	}

	/** the server's side of the movement packet */
	private void handle(uf packet) {
		if (packet.f) {
			if (fallDistance > 3) {
				health -= (int) (fallDistance - 3);
				System.out.println("hurt, health " + health);
			}
			fallDistance = 0;
		}
	}
}
