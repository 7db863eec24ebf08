// Stand-in for the game's camera (duz).
public class duz {
}
