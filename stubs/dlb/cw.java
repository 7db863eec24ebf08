// Stand-in for the mod's obfuscated copy of ASM: ClassWriter, a cv handing on to org.objectweb.asm.
package dlb;

import org.objectweb.asm.ClassWriter;

public class cw extends cv {
	private final ClassWriter writer;

	public cw(ct classReader, int flags) {
		this(new ClassWriter(classReader, flags));
	}

	private cw(ClassWriter writer) {
		super(writer);
		this.writer = writer;
	}

	/** toByteArray */
	public byte[] ck() {
		return writer.toByteArray();
	}
}
