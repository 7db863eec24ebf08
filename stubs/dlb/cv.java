// Stand-in for the mod's obfuscated copy of ASM: ClassVisitor, handing on to org.objectweb.asm.
package dlb;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;

public class cv extends ClassVisitor {
	public cv(int api, cv classVisitor) {
		super(api, classVisitor);
	}

	cv(ClassVisitor classVisitor) {
		super(cN.ASM9, classVisitor);
	}

	@Override
	public cC visitField(int access, String name, String descriptor, String signature, Object value) {
		FieldVisitor fieldVisitor = super.visitField(access, name, descriptor, signature, value);
		return fieldVisitor == null || fieldVisitor instanceof cC ? (cC) fieldVisitor : new cC(fieldVisitor);
	}

	@Override
	public cJ visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
		MethodVisitor methodVisitor = super.visitMethod(access, name, descriptor, signature, exceptions);
		return methodVisitor == null || methodVisitor instanceof cJ ? (cJ) methodVisitor : new cJ(methodVisitor);
	}
}
