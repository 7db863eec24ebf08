// Stand-in for the mod's obfuscated copy of ASM: Opcodes.
package dlb;

import org.objectweb.asm.Opcodes;

public interface cN extends Opcodes {
}
