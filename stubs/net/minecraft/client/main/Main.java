// Stand-in for the game's start: runs the client, which lies in the unnamed package, then exits.
package net.minecraft.client.main;

public class Main {
	public static void main(String[] args) throws Exception {
		((Runnable) Class.forName("Client").getDeclaredConstructor().newInstance()).run();
		// the game ends here, whatever windows are open
		System.exit(0);
	}
}
