// Stand-in for the game's block state (cks).
public class cks extends ckr.a {
	public static final cks AIR = new cks(new Block("block.minecraft.air", "Air", false));

	public cks(Block block) {
		super(block);
	}

	/** whether this block is a full opaque cube */
	public boolean l() {
		return b().solid;
	}
}
