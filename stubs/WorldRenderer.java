// Stand-in for the game's world renderer: builds the world's chunks and draws them with the fog.
import java.util.List;

public class WorldRenderer {
	private final Client client;
	private List<String> drawn = List.of();

	WorldRenderer(Client client) {
		this.client = client;
	}

	/** rebuilds every chunk */
	public void f() {
		drawn = new ChunkBuilder().compile(client.level);
	}

	void renderLevel(duz camera) {
		client.profiler.a("sky");
		client.profiler.a("terrain");
		drawn.forEach(System.out::println);
		client.profiler.a("fog");
		emz.a(camera, emz.a.TERRAIN, Math.max(client.options.renderDistance * 16, 32.0F), false);
		client.profiler.c();
	}
}
