/*
 * Runs XRayClassTransformer over game classes from the test classpath and reads the rewritten
 * bytecode back with ASM. It checks that each class calls exactly the mod hooks expected for it,
 * and that a call of a different form at the fog site is left alone.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import net.belrivex.loader.XRayClassTransformer;

/** XRayClassTransformer on the game's classes. */
class TransformerTest {
	private final XRayClassTransformer transformer = new XRayClassTransformer();

	@Test
	void transformHandsNullBack() {
		// No bytes in, null out.
		assertNull(transformer.transform("v", "v", null));
	}

	/** The hooks and strings a class calls or loads once rewritten: owner.name, or the string. */
	private Set<String> hooks(String className) throws IOException {
		byte[] bytes;
		// The class is read as a resource of the system class loader, then rewritten under the
		// same name.
		try (InputStream in = ClassLoader.getSystemResourceAsStream(className + ".class")) {
			bytes = transformer.transform(className, className, in.readAllBytes());
		}
		Set<String> hooks = new TreeSet<>();
		new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
				return new MethodVisitor(Opcodes.ASM9) {
					@Override
					public void visitFieldInsn(int opcode, String owner, String name, String descriptor) {
						// Owner names keep only the part after the last slash:
						// net/belrivex/XRayHooks gives XRayHooks, and XRay117, which has no slash,
						// stays whole because lastIndexOf returns -1.
						if (owner.startsWith("net/belrivex/") || owner.startsWith("XRay")) hooks.add(owner.substring(owner.lastIndexOf('/') + 1) + "." + name);
					}

					@Override
					public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
						// Method calls are recorded exactly as field accesses are.
						visitFieldInsn(opcode, owner, name, descriptor);
					}

					@Override
					public void visitLdcInsn(Object value) {
						// Loaded constants starting with XRay, such as the crash report line, are
						// recorded as the string itself.
						if (value.toString().startsWith("XRay")) hooks.add(value.toString());
					}
				};
			}
		}, 0);
		return hooks;
	}

	@Test
	void eachSiteOfTheGameCallsItsHook() throws IOException {
		// the edition comes first, so that its rh_ and rf_ hooks are recorded
		hooks("XRay117");
		// Each class's set must match exactly, so a hook appearing where it is not expected also
		// fails.
		Map<String, Set<String>> expected = Map.of(
				"ckr$a", Set.of("XRayHooks.renderXRay"),
				"ChunkBuilder", Set.of("XRay117.rh_ChunkBuilder", "XRay117.rf_ChunkBuilder", "XRayHooks.renderXRay"),
				"BlockRenderer", Set.of("XRayHooks.changeGetBlockLightLevel", "XRayHooks.renderFullBright", "XRayHooks.renderNoShadow", "XRayHooks.renderAllSides"),
				"Player", Set.of("XRayHooks.fly", "XRayHooks.flying", "XRayHooks.flying_", "XRayHooks.flySpeed", "XRayHooks.ground_", "XRayHooks.nofall"),
				"Options", Set.of("XRayHooks.load", "XRayHooks.save"),
				"Client", Set.of("XRayHooks.tick", "XRayHooks.worldDirty", "XRayHooks.ui", "XRayHooks.save"),
				"WorldRenderer", Set.of("XRay117.setupFog"),
				"ena", Set.of("XRay117.modifyFovForZoom"),
				"CrashReport", Set.of("XRay version: 72-117\n"));
		// Map.of has no fixed iteration order, so the edition, which must be rewritten first, is
		// kept out of the map.
		for (Map.Entry<String, Set<String>> site : expected.entrySet()) {
			// Copied into a TreeSet so both sides print in the same order on failure.
			assertEquals(new TreeSet<>(site.getValue()), hooks(site.getKey()), site.getKey());
		}
	}

	@Test
	void theFogSiteKeepsACallOfAnotherForm() {
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		writer.visit(Opcodes.V16, Opcodes.ACC_PUBLIC, "Sky", null, "java/lang/Object", null);
		// Loads two strings and calls a static a taking two Strings, not the parameters of the fog
		// call that setupFog replaces.
		MethodVisitor draw = writer.visitMethod(Opcodes.ACC_STATIC, "draw", "()V", null, null);
		draw.visitLdcInsn("sky");
		draw.visitLdcInsn("fog");
		draw.visitMethodInsn(Opcodes.INVOKESTATIC, "Sky", "a", "(Ljava/lang/String;Ljava/lang/String;)V", false);
		draw.visitMethodInsn(Opcodes.INVOKESTATIC, "Sky", "b", "()V", false);
		draw.visitMethodInsn(Opcodes.INVOKESTATIC, "Sky", "c", "()V", false);
		draw.visitInsn(Opcodes.RETURN);
		draw.visitMaxs(0, 0);
		List<String> calls = new ArrayList<>();
		new ClassReader(transformer.transform("Sky", "Sky", writer.toByteArray())).accept(new ClassVisitor(Opcodes.ASM9) {
			@Override
			public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
				return new MethodVisitor(Opcodes.ASM9) {
					@Override
					public void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
						calls.add(name);
					}
				};
			}
		}, 0);
		// All three calls stay in place and in order: none was swapped for XRay117.setupFog.
		assertEquals(List.of("a", "b", "c"), calls);
	}
}
