// Stand-in for the game's light engine (erw): daylight above the ground, darkness under it.
public class erw {
	public int a(atf layer, gg pos) {
		return layer == atf.SKY && pos.y() >= 64 ? 15 : 0;
	}
}
