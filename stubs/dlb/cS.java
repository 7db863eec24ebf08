// Stand-in for the mod's obfuscated copy of ASM: Type. ASM's Type is final, so this one carries it.
package dlb;

import org.objectweb.asm.Type;

public final class cS {
	private final Type type;

	private cS(Type type) {
		this.type = type;
	}

	/** getInternalName(Class) */
	public static String p(Class<?> type) {
		return Type.getInternalName(type);
	}

	/** getType(String) */
	public static cS X(String typeDescriptor) {
		return new cS(Type.getType(typeDescriptor));
	}

	/** getInternalName() */
	public String cW() {
		return type.getInternalName();
	}
}
