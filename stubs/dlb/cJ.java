// Stand-in for the mod's obfuscated copy of ASM: MethodVisitor, handing on to org.objectweb.asm.
// Each visit method goes to its short-named form, which the mod's visitors override; the short
// forms hand on to the next visitor.
package dlb;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;

public class cJ extends MethodVisitor {
	/** the next visitor */
	protected cJ mE;

	public cJ(int api, cJ methodVisitor) {
		super(api, methodVisitor);
		this.mE = methodVisitor;
	}

	cJ(MethodVisitor methodVisitor) {
		super(cN.ASM9, methodVisitor);
	}

	@Override
	public final void visitCode() {
		bW();
	}

	public void bW() {
		super.visitCode();
	}

	@Override
	public final void visitLdcInsn(Object value) {
		p(value);
	}

	public void p(Object value) {
		super.visitLdcInsn(value);
	}

	@Override
	public final void visitInsn(int opcode) {
		q(opcode);
	}

	public void q(int opcode) {
		super.visitInsn(opcode);
	}

	@Override
	public final void visitVarInsn(int opcode, int varIndex) {
		b(opcode, varIndex);
	}

	public void b(int opcode, int varIndex) {
		super.visitVarInsn(opcode, varIndex);
	}

	@Override
	public final void visitTypeInsn(int opcode, String type) {
		b(opcode, type);
	}

	public void b(int opcode, String type) {
		super.visitTypeInsn(opcode, type);
	}

	@Override
	public final void visitIntInsn(int opcode, int operand) {
		c(opcode, operand);
	}

	public void c(int opcode, int operand) {
		super.visitIntInsn(opcode, operand);
	}

	@Override
	public final void visitFieldInsn(int opcode, String owner, String name, String descriptor) {
		a(opcode, owner, name, descriptor);
	}

	public void a(int opcode, String owner, String name, String descriptor) {
		super.visitFieldInsn(opcode, owner, name, descriptor);
	}

	@Override
	public final void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
		a(opcode, owner, name, descriptor, isInterface);
	}

	public void a(int opcode, String owner, String name, String descriptor, boolean isInterface) {
		super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
	}

	@Override
	public final void visitJumpInsn(int opcode, Label label) {
		a(opcode, (cH) label);
	}

	public void a(int opcode, cH label) {
		super.visitJumpInsn(opcode, label);
	}

	@Override
	public final void visitInvokeDynamicInsn(String name, String descriptor, Handle bootstrapMethodHandle, Object... bootstrapMethodArguments) {
		a(name, descriptor, new cF(bootstrapMethodHandle), bootstrapMethodArguments);
	}

	public void a(String name, String descriptor, cF bootstrapMethodHandle, Object... bootstrapMethodArguments) {
		super.visitInvokeDynamicInsn(name, descriptor, bootstrapMethodHandle.handle, bootstrapMethodArguments);
	}

	@Override
	public final void visitIincInsn(int varIndex, int increment) {
		d(varIndex, increment);
	}

	public void d(int varIndex, int increment) {
		super.visitIincInsn(varIndex, increment);
	}

	/** visitLabel */
	public void c(cH label) {
		super.visitLabel(label);
	}

	/** visitFrame */
	public void a(int type, int numLocal, Object[] local, int numStack, Object[] stack) {
		super.visitFrame(type, numLocal, local, numStack, stack);
	}
}
