// Stand-in for the game's class v: the game's version.
public class v {
	public static final String VERSION = "1.17";
}
