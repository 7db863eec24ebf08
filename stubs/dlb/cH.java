// Stand-in for the mod's obfuscated copy of ASM: Label.
package dlb;

import org.objectweb.asm.Label;

public class cH extends Label {
}
