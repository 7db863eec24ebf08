// Stand-in for launchwrapper, the launcher that loads the game and its mods: a class rewriter.
package net.minecraft.launchwrapper;

public interface IClassTransformer {
	byte[] transform(String name, String transformedName, byte[] basicClass);
}
