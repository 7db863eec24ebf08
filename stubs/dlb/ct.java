// Stand-in for the mod's obfuscated copy of ASM: ClassReader, handing on to org.objectweb.asm.
package dlb;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Label;

public class ct extends ClassReader {
	public ct(byte[] classFile) {
		super(classFile);
	}

	/** accept */
	public void a(cv classVisitor, int parsingOptions) {
		accept(classVisitor, parsingOptions);
	}

	// The mod's visitors take cH labels, so every label read is made one.
	@Override
	protected Label readLabel(int bytecodeOffset, Label[] labels) {
		if (labels[bytecodeOffset] == null) labels[bytecodeOffset] = new cH();
		return labels[bytecodeOffset];
	}
}
