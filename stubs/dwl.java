// Stand-in for the game's HUD (dwl), printing the text drawn on it.
public class dwl {
	/** draws the game's own HUD */
	public void a(dqk poseStack, float partialTicks) {
	}

	public void drawString(String text, int x, int y) {
		System.out.println("text " + x + " " + y + " " + text);
	}
}
