// Stand-in for the game's chunk building: hands each block and fluid to the block renderer.
import java.util.List;
import java.util.Map;

public class ChunkBuilder {
	private final BlockRenderer renderer = new BlockRenderer();

	/** returns the lines drawn */
	List<String> compile(bvt level) {
		renderer.drawn.clear();
		int opaque = 0;
		for (Map.Entry<gg, cks> entry : level.blocks.entrySet()) {
			cks state = entry.getValue();
			if (state.b().solid) renderer.renderBatched(state, entry.getKey(), level);
			else renderer.renderLiquid(entry.getKey(), level, state);
			if (state.l()) opaque++;
		}
		renderer.drawn.add("opaque " + opaque);
		return List.copyOf(renderer.drawn);
	}
}
