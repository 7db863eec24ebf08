// Stand-in for the game's world (bvt): four blocks and a fluid under the ground, which lies at y 64.
import java.util.LinkedHashMap;
import java.util.Map;

public class bvt {
	final Map<gg, cks> blocks = new LinkedHashMap<>();
	final erw light = new erw();

	bvt() {
		blocks.put(new gg(0, 60, 0), new cks(new Block("block.minecraft.stone", "Stone", true)));
		blocks.put(new gg(1, 60, 0), new cks(new Block("block.minecraft.dirt", "Dirt", true)));
		blocks.put(new gg(2, 60, 0), new cks(new Block("block.minecraft.diamond_ore", "Diamond Ore", true)));
		blocks.put(new gg(3, 60, 0), new cks(new Block("block.minecraft.lava", "Lava", false)));
	}

	public cks getBlockState(gg pos) {
		return blocks.getOrDefault(pos, cks.AIR);
	}
}
