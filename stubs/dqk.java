// Stand-in for the game's pose stack (dqk).
public class dqk {
}
