// Stand-in for the mod's obfuscated copy of ASM: FieldVisitor, handing on to org.objectweb.asm.
package dlb;

import org.objectweb.asm.FieldVisitor;

public class cC extends FieldVisitor {
	cC(FieldVisitor fieldVisitor) {
		super(cN.ASM9, fieldVisitor);
	}
}
