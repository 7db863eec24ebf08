// Stand-in for the game's block renderer: records each block drawn, with its light, shade and faces.
import java.util.ArrayList;
import java.util.List;

public class BlockRenderer {
	final List<String> drawn = new ArrayList<>();

	public boolean renderBatched(cks state, gg pos, bvt level) {
		gg[] neighbours = pos.neighbours();
		int faces = 0;
		for (gg neighbour : neighbours) {
			if (!level.getBlockState(neighbour).i(level, neighbour)) faces++;
		}
		drawn.add("draw " + state.b().getName() + " light " + light(level, pos) + " shade " + shade(level.getBlockState(neighbours[0])) + " faces " + faces);
		return true;
	}

	public boolean renderLiquid(gg pos, bvt level, cks state) {
		int block = level.light.a(atf.BLOCK, pos);
		int sky = level.light.a(atf.SKY, pos);
		int packed = sky << 20 | block << 4;
		drawn.add("draw " + state.b().getName() + " light " + packed);
		return true;
	}

	private static int light(bvt level, gg pos) {
		return pack(level.light.a(atf.BLOCK, pos), level.light.a(atf.SKY, pos));
	}

	private static int pack(int block, int sky) {
		return sky << 20 | block << 4;
	}

	/** the darkening a full block beside casts */
	private static float shade(cks neighbour) {
		return neighbour.l() ? 0.2F : 1.0F;
	}
}
