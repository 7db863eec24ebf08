// Stand-in for the game's light layer (atf).
public enum atf {
	SKY, BLOCK
}
