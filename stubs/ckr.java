// Stand-in for the game's block behaviour (ckr) and its block state base (ckr$a).
public class ckr {
	public static class a {
		private final Block block;

		a(Block block) {
			this.block = block;
		}

		public Block b() {
			return block;
		}

		/** whether this block hides the face of the block beside it */
		public boolean i(bvt level, gg pos) {
			return block.solid;
		}
	}
}
