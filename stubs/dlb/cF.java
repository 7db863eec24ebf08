// Stand-in for the mod's obfuscated copy of ASM: Handle. ASM's Handle is final, so this one carries it.
package dlb;

import org.objectweb.asm.Handle;

public final class cF {
	final Handle handle;

	cF(Handle handle) {
		this.handle = handle;
	}
}
