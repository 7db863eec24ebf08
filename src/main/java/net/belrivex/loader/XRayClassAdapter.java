package net.belrivex.loader;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import java.util.HashMap;
import java.util.Map;

import net.belrivex.XRayHooks;

/**
 * Rewrites the code of every class it visits. Hook sites are found by owner, name and descriptor
 * strings, and by fixed instruction sequences.
 */
public final class XRayClassAdapter extends ClassVisitor implements Opcodes {
    /**
     * Patterns mix opcodes with the operand expected after BIPUSH, SIPUSH, LDC or NEWARRAY. An
     * operand element must come right after such an opcode, since only advancePatterns consumes it
     * and matchOpcodePattern casts each element to int. 0.2f makes the element a Float, so it
     * equals a float constant of that value but never a Double.
     */
    private static final Object[] noShadowPattern = {
            IFEQ, LDC, 0.2f, GOTO, FCONST_1, FRETURN
    };
    private static final Object[] fullBrightPatternA = {
            ILOAD, BIPUSH, 20, ISHL, ILOAD, ICONST_4, ISHL, IOR, IRETURN
    };
    private static final Object[] fullBrightPatternB = {
            ILOAD, BIPUSH, 20, ISHL, ILOAD, ICONST_4, ISHL, IOR, ISTORE
    };
    /**
     * Strings must equal the constant exactly, e.g. "version:" but not "version: ".
     */
    private static final Object[] saveVersionPattern = {
            LDC, "version:", INVOKEVIRTUAL
    };
    private static final Object[] loadGraphicsPattern = {
            LDC, "graphicsMode", INVOKEVIRTUAL
    };
    /**
     * Completing this pattern inserts nothing. It only fills the sixth slot the matcher loops
     * over.
     */
    private static final Object[] emptyPattern = {
            NOP, NOP, NOP
    };
    private static final String XRAY_CLASS_NAME = Type.getInternalName(XRayHooks.class);
    /**
     * These statics are shared by all adapter instances. They are set while visiting an XRay*
     * class that declares an rh_ or rf_ method, so that class must be transformed before the
     * classes it targets. Until then they are null: no descriptor equals them, so no call is
     * redirected.
     */
    private static String xrayHookOwner;
    private static String xrayHookName;
    private static String xrayHookDesc;
    private static String xrayHookSignature;
    private static String hookTargetSuffix;
    private static String reservedNameA;
    private static String reservedNameB;
    private String className;
    private String superClassName;
    /**
     * Field name to descriptor for the class being visited. TickHookVisitor reads "f" from it, so
     * that field must be visited before the method.
     */
    private Map<String, String> fieldDescriptors;
    private static String secondHookOwner;
    private static String secondHookName;
    private static String secondHookDesc;
    private static String secondHookSignature;
    private static String secondHookSuffix;

    public XRayClassAdapter(ClassVisitor classVisitor) {
        super(ASM9, classVisitor);
        this.fieldDescriptors = new HashMap<>();
    }

    @Override
    public final void visit(int version, int access, String className, String signature, String superClassName, String[] interfaces) {
        this.className = className;
        this.superClassName = superClassName;
        super.visit(version, access, className, signature, superClassName, interfaces);
    }

    @Override
    public final FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
        this.fieldDescriptors.put(name, descriptor);
        return super.visitField(access, name, descriptor, signature, value);
    }

    @Override
    public final MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        MethodVisitor methodVisitor = super.visitMethod(access, name, desc, signature, exceptions);
        // abstract methods have no code to rewrite
        if ((access & ACC_ABSTRACT) != 0) {
            return methodVisitor;
        }
        if (name.startsWith("rh_") && this.className.startsWith("XRay")) {
            XRayClassAdapter.xrayHookOwner = this.className;
            XRayClassAdapter.xrayHookName = name;
            XRayClassAdapter.xrayHookDesc = desc;
            // descriptor without the leading receiver parameter
            XRayClassAdapter.xrayHookSignature = "(" + desc.substring(desc.indexOf(';') + 1);
            // Example: rh_abc with descriptor (Labc;I)V gives signature (I)V and target class abc.
            // The first parameter must be a reference type for the ';' search to cut off the
            // receiver.
            XRayClassAdapter.hookTargetSuffix = name.substring(3);
            return methodVisitor;
        }
        // Recorded like rh_ hooks, in a second slot. When both signatures are equal, the rh_ hook
        // wins in InvokeRedirectVisitor.
        if (name.startsWith("rf_") && this.className.startsWith("XRay")) {
            XRayClassAdapter.secondHookOwner = this.className;
            XRayClassAdapter.secondHookName = name;
            XRayClassAdapter.secondHookDesc = desc;
            XRayClassAdapter.secondHookSignature = "(" + desc.substring(desc.indexOf(';') + 1);
            XRayClassAdapter.secondHookSuffix = name.substring(3);
            return methodVisitor;
        }
        // Redirection applies to the target class and to its direct subclasses.
        if (this.className.equals(XRayClassAdapter.hookTargetSuffix) || this.superClassName.equals(XRayClassAdapter.hookTargetSuffix)) {
            methodVisitor = new InvokeRedirectVisitor(methodVisitor);
        }
        if (this.className.equals("ckr$a") && name.equals("i") && desc.equals("(Lbvt;Lgg;)Z")) {
            methodVisitor = new RenderXRayVisitor(methodVisitor);
        }
        if (this.className.equals("ena") && name.equals("a") && desc.equals("(Lduz;FZ)D")) {
            methodVisitor = new FovZoomVisitor(methodVisitor);
        }
        // Order from the outside in: TickHook, Fly, FogHook, CrashReport, LightLevel,
        // RenderPattern, then the optional wrappers added above. Each non-abstract method gets a
        // new chain, so every state machine restarts per method.
        return new TickHookVisitor(this, new FlyVisitor(new FogHookVisitor(new CrashReportVisitor(new LightLevelVisitor(new RenderPatternVisitor(this, methodVisitor, name))))));
    }

    /**
     * States: 1 after the header constant, 2 after "Time: ", 3 after the "\n" constant. At 3 the
     * version line is added once.
     */
    final class CrashReportVisitor extends MethodVisitor {
        private int crashState;
        
        public CrashReportVisitor(MethodVisitor methodVisitor) {
            super(ASM9, methodVisitor);
        }
        
        @Override
        public final void visitLdcInsn(Object value) {
            mv.visitLdcInsn(value);
            if (this.crashState == 0 && value.equals("---- Minecraft Crash Report ----\n")) {
                this.crashState = 1;
            }
            else if (this.crashState == 1 && value.equals("Time: ")) {
                this.crashState = 2;
            }
            else if (this.crashState == 2 && value.equals("\n")) {
                this.crashState = 3;
            }
        }
        
        @Override
        public final void visitMethodInsn(final int opcode, final String owner, final String name, final String descriptor, final boolean isInterface) {
            mv.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
            // The append call at state 3 is the one taking "\n". It returns the builder, so
            // pushing the version text and repeating the same call chains a second append onto it.
            if (this.crashState == 3 && name.equals("append") && descriptor.equals("(Ljava/lang/String;)Ljava/lang/StringBuilder;")) {
                mv.visitLdcInsn("XRay version: 72-117\n");
                mv.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
                this.crashState = 0;
            }
        }
    }
    
    final class RenderXRayVisitor extends MethodVisitor implements Opcodes {
        RenderXRayVisitor(MethodVisitor methodVisitor) {
            super(ASM9, methodVisitor);
        }

        /**
         * Inserted ahead of the original code: reads renderXRay and branches to label, so the
         * early-return instructions before label run in only one branch.
         */
        @Override
        public final void visitCode() {
            mv.visitCode();
            Label label = new Label();
            mv.visitFieldInsn(GETSTATIC, XRAY_CLASS_NAME, "renderXRay", "Z");
            mv.visitJumpInsn(IFEQ, label);
            mv.visitInsn(ICONST_0);
            mv.visitInsn(IRETURN);
            mv.visitLabel(label);
            mv.visitFrame(F_SAME, 0, null, 0, null);
        }
    }

    final class LightLevelVisitor extends MethodVisitor implements Opcodes {
        LightLevelVisitor(MethodVisitor methodVisitor) {
            super(ASM9, methodVisitor);
        }

        @Override
        public final void visitMethodInsn(final int opcode, final String owner, final String name, final String descriptor, final boolean isInterface) {
            super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
            // The hook is (I)I, so it takes the int returned by erw.a and leaves its replacement
            // in the same place.
            if (owner.equals("erw") && name.equals("a") && descriptor.equals("(Latf;Lgg;)I")) {
                mv.visitMethodInsn(INVOKESTATIC, XRAY_CLASS_NAME, "changeGetBlockLightLevel", "(I)I", false);
            }
        }
    }

    final class FlyVisitor extends MethodVisitor implements Opcodes {
        private boolean aloadZeroSeen;

        public FlyVisitor(MethodVisitor methodVisitor) {
            super(ASM9, methodVisitor);
            this.aloadZeroSeen = false;
        }

        @Override
        public final void visitVarInsn(final int opcode, final int varIndex) {
            mv.visitVarInsn(opcode, varIndex);
            // Set only when the var instruction just before is ALOAD on slot 0. Any later var
            // instruction clears it; other instruction kinds leave it.
            this.aloadZeroSeen = (opcode == ALOAD && varIndex == 0);
        }

        @Override
        public final void visitMethodInsn(final int opcode, final String owner, final String name, final String descriptor, final boolean isInterface) {
            mv.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
            // The float returned by bka.a is combined with flySpeed.
            if (owner.equals("bka") && name.equals("a") && descriptor.equals("()F")) {
                mv.visitFieldInsn(GETSTATIC, XRayClassAdapter.XRAY_CLASS_NAME, "flySpeed", "F");
                mv.visitInsn(FMUL);
            }
        }

        @Override
        public final void visitFieldInsn(final int opcode, final String owner, final String name, final String descriptor) {
            mv.visitFieldInsn(opcode, owner, name, descriptor);
            if (this.aloadZeroSeen && opcode == GETFIELD && owner.equals("bka")) {
                if (name.equals("b")) {
                    // The combined value is stored into flying_ and read back, so the stack is
                    // unchanged and flying_ keeps a copy.
                    mv.visitFieldInsn(GETSTATIC, XRAY_CLASS_NAME, "flying", "Z");
                    mv.visitInsn(IOR);
                    mv.visitFieldInsn(PUTSTATIC, XRAY_CLASS_NAME, "flying_", "Z");
                    mv.visitFieldInsn(GETSTATIC, XRAY_CLASS_NAME, "flying_", "Z");
                }
                if (name.equals("c")) {
                    mv.visitFieldInsn(GETSTATIC, XRAY_CLASS_NAME, "fly", "Z");
                    mv.visitInsn(IOR);
                }
            }
            // Unlike field b, the raw field value goes into ground_ before nofall is combined in,
            // so ground_ holds the unmodified value. No slot-0 load is required here.
            if (opcode == GETFIELD && owner.equals("uf") && name.equals("f")) {
                mv.visitFieldInsn(PUTSTATIC, XRAY_CLASS_NAME, "ground_", "Z");
                mv.visitFieldInsn(GETSTATIC, XRAY_CLASS_NAME, "ground_", "Z");
                mv.visitFieldInsn(GETSTATIC, XRAY_CLASS_NAME, "nofall", "Z");
                mv.visitInsn(IOR);
            }
        }
    }

    /**
     * States: 1 after a call to ad.c, 2 after the "tick" constant, 3 after the next jump, 4 while
     * the last var instruction loaded slot 0. At 4, the next INVOKEVIRTUAL call on this class gets
     * tick() and the worldDirty refresh after it. 22 marks a "gui" constant waiting for dwl.a.
     */
    final class TickHookVisitor extends MethodVisitor {
        private int tickState;
        private XRayClassAdapter adapter;

        public TickHookVisitor(XRayClassAdapter adapter, MethodVisitor methodVisitor) {
            super(ASM9, methodVisitor);
            this.adapter = adapter;
            this.tickState = 0;
        }

        @Override
        public final void visitVarInsn(final int opcode, final int varIndex) {
            if (this.tickState == 3 && opcode == ALOAD && varIndex == 0) {
                this.tickState = 4;
            }
            if (this.tickState == 4 && varIndex != 0) {
                this.tickState = 3;
            }
            mv.visitVarInsn(opcode, varIndex);
        }

        @Override
        public final void visitMethodInsn(final int opcode, final String owner, final String name, final String descriptor, final boolean isInterface) {
            super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
            // Checked before the state-4 branch, so an ad.c call restarts matching instead of
            // firing the hook.
            if (owner.equals("ad") && name.equals("c")) {
                this.tickState = 1;
            }
            if (this.tickState == 4 && opcode == INVOKEVIRTUAL && owner.equals(this.adapter.className)) {
                this.tickState = 0;
                mv.visitMethodInsn(INVOKESTATIC, XRayClassAdapter.XRAY_CLASS_NAME, "tick", "()V", false);
                final Label label = new Label();
                mv.visitFieldInsn(GETSTATIC, XRayClassAdapter.XRAY_CLASS_NAME, "worldDirty", "Z");
                mv.visitJumpInsn(IFEQ, label);
                mv.visitVarInsn(ALOAD, 0);
                // Field f must have been recorded; for a missing entry the descriptor is null.
                mv.visitFieldInsn(GETFIELD, this.adapter.className, "f", this.adapter.fieldDescriptors.get("f"));
                mv.visitMethodInsn(INVOKEVIRTUAL, Type.getType(this.adapter.fieldDescriptors.get("f")).getInternalName(), "f", "()V", false);
                // worldDirty is cleared after the refresh, so each time it is set the refresh runs
                // once.
                mv.visitInsn(ICONST_0);
                mv.visitFieldInsn(PUTSTATIC, XRayClassAdapter.XRAY_CLASS_NAME, "worldDirty", "Z");
                mv.visitLabel(label);
                mv.visitFrame(F_SAME, 0, null, 0, null);
            }
            if (this.tickState == 22 && owner.equals("dwl") && name.equals("a") && descriptor.equals("(Ldqk;F)V")) {
                this.tickState = 0;
                mv.visitMethodInsn(INVOKESTATIC, XRayClassAdapter.XRAY_CLASS_NAME, "ui", "()V", false);
            }
        }

        @Override
        public final void visitJumpInsn(final int opcode, final Label label) {
            // Only the first jump after "tick" advances; later jumps at 3 change nothing.
            if (this.tickState == 2) {
                this.tickState = 3;
            }
            mv.visitJumpInsn(opcode, label);
        }

        @Override
        public final void visitLdcInsn(final Object value) {
            // Any other constant resets the state, so the markers must be adjacent constants. The
            // exceptions are "scheduledExecutables" while at 1 and "clientTick" while at 4.
            if (this.tickState == 1 && value.equals("tick")) {
                this.tickState = 2;
            } else if (this.tickState == 0 && value.equals("gui")) {
                this.tickState = 22;
            } else if (this.tickState == 1 && value.equals("scheduledExecutables")) {
                this.tickState = 1;
            } else if (this.tickState == 4 && value.equals("clientTick")) {
                this.tickState = 4;
            } else {
                this.tickState = 0;
            }
            mv.visitLdcInsn(value);
        }
    }

    final class FogHookVisitor extends MethodVisitor implements Opcodes {
        private int fogState;

        public FogHookVisitor(final MethodVisitor methodVisitor) {
            super(ASM9, methodVisitor);
            this.fogState = 0;
        }

        @Override
        public final void visitMethodInsn(final int opcode, final String owner, final String name, final String descriptor, final boolean isInterface) {
            // the third call after the "fog" marker is replaced by the fog hook
            if (this.fogState == 4) {
                this.fogState = 0;
                // The replacement is a static call with the same descriptor as the original.
                if (descriptor.equals("(Lduz;Lemz$a;FZ)V")) {
                    mv.visitMethodInsn(INVOKESTATIC, "XRay117", "setupFog", "(Lduz;Lemz$a;FZ)V", false);
                } else if (descriptor.equals("(Lduz;Lemz$a;FZF)V")) {
                    mv.visitMethodInsn(INVOKESTATIC, "XRay117", "setupFog", "(Lduz;Lemz$a;FZF)V", false);
                } else {
                    mv.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
                }
            }
            else {
                if (this.fogState == 2) {
                    this.fogState = 3;
                }
                else if (this.fogState == 3) {
                    this.fogState = 4;
                }
                mv.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
            }
        }

        @Override
        public final void visitLdcInsn(final Object value) {
            mv.visitLdcInsn(value);
            // "sky" restarts matching from any state. While waiting after it, constants other than
            // "fog" are ignored.
            if (value.equals("sky")) {
                this.fogState = 1;
            }
            else if (this.fogState == 1 && value.equals("fog")) {
                this.fogState = 2;
            }
        }
    }

    final class InvokeRedirectVisitor extends MethodVisitor implements Opcodes {
        InvokeRedirectVisitor(final MethodVisitor methodVisitor) {
            super(ASM9, methodVisitor);
        }

        @Override
        public final void visitMethodInsn(final int opcode, final String owner, final String name, final String descriptor, final boolean isInterface) {
            // Matches on descriptor alone, whatever the owner or name. The hook's descriptor adds
            // the receiver type in front, so the receiver already pushed becomes its first
            // argument: a call x(I)V on abc becomes rh_abc(Labc;I)V.
            if (descriptor.equals(XRayClassAdapter.xrayHookSignature)) {
                mv.visitMethodInsn(INVOKESTATIC, XRayClassAdapter.xrayHookOwner, XRayClassAdapter.xrayHookName, XRayClassAdapter.xrayHookDesc, false);
            }
            else if (descriptor.equals(XRayClassAdapter.secondHookSignature)) {
                mv.visitMethodInsn(INVOKESTATIC, XRayClassAdapter.secondHookOwner, XRayClassAdapter.secondHookName, XRayClassAdapter.secondHookDesc, false);
            }
            else {
                mv.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
            }
        }
    }

    /**
     * patternPositions[i] is the next index expected in patterns[i], and 0 when idle. The 6 in the
     * array size and loops must equal the number of patterns.
     */
    final class RenderPatternVisitor extends MethodVisitor {
        private final Object[][] patterns;
        private int[] patternPositions;
        private boolean stoppingSeen;
        private String lastOwner;
        private String lastName;
        private String methodName;
        private XRayClassAdapter adapter;

        RenderPatternVisitor(final XRayClassAdapter adapter, final MethodVisitor methodVisitor, final String methodName) {
            super(ASM9, methodVisitor);
            this.adapter = adapter;
            this.methodName = methodName;
            this.patterns = new Object[][] {
                XRayClassAdapter.noShadowPattern, XRayClassAdapter.fullBrightPatternA, XRayClassAdapter.fullBrightPatternB, XRayClassAdapter.saveVersionPattern, XRayClassAdapter.loadGraphicsPattern, XRayClassAdapter.emptyPattern
             };
            this.patternPositions = new int[6];
        }

        // advances every opcode pattern and inserts the matching hook call once a pattern is complete
        private void matchOpcodePattern(final int opcode) {
            for (int patternIndex = 0; patternIndex < 6; ++patternIndex) {
                // On a mismatch the position returns to 0, and the same opcode is not tried as a
                // first element.
                if ((int)this.patterns[patternIndex][this.patternPositions[patternIndex]] == opcode) {
                    ++this.patternPositions[patternIndex];
                    // Callers match before forwarding, so the hook lands in front of the pattern's
                    // last instruction. It must consume and return what that instruction uses:
                    // (F)F, (I)I, ()V, or slot 0 pushed and taken by load.
                    if (this.patternPositions[patternIndex] == this.patterns[patternIndex].length) {
                        this.patternPositions[patternIndex] = 0;
                        if (patternIndex == 0) {
                            mv.visitMethodInsn(INVOKESTATIC, XRayClassAdapter.XRAY_CLASS_NAME, "renderNoShadow", "(F)F", false);
                        } else if (patternIndex == 1) {
                            mv.visitMethodInsn(INVOKESTATIC, XRayClassAdapter.XRAY_CLASS_NAME, "renderFullBright", "(I)I", false);
                        } else if (patternIndex == 2) {
                            mv.visitMethodInsn(INVOKESTATIC, XRayClassAdapter.XRAY_CLASS_NAME, "renderFullBright", "(I)I", false);
                        } else if (patternIndex == 3) {
                            mv.visitMethodInsn(INVOKESTATIC, XRayClassAdapter.XRAY_CLASS_NAME, "save", "()V", false);
                        } else if (patternIndex == 4) {
                            mv.visitVarInsn(ALOAD, 0);
                            mv.visitMethodInsn(INVOKESTATIC, XRayClassAdapter.XRAY_CLASS_NAME, "load", "(Ljava/lang/Object;)V", false);
                        }
                    }
                }
                else if ((int)this.patterns[patternIndex][this.patternPositions[patternIndex]] == -1 && ((int)this.patterns[patternIndex][this.patternPositions[patternIndex] + 1] == opcode || (int)this.patterns[patternIndex][this.patternPositions[patternIndex] + 2] == opcode)) {
                    this.patternPositions[patternIndex] += 3;
                }
                else if ((int)this.patterns[patternIndex][this.patternPositions[patternIndex]] == -2) {
                    if ((int)this.patterns[patternIndex][this.patternPositions[patternIndex] + 1] == opcode) {
                        this.patternPositions[patternIndex] += 2;
                    }
                    else if ((int)this.patterns[patternIndex][this.patternPositions[patternIndex] + 2] == opcode) {
                        this.patternPositions[patternIndex] += 3;
                    }
                    else {
                        this.patternPositions[patternIndex] = 0;
                    }
                }
                else {
                    this.patternPositions[patternIndex] = 0;
                }
            }
        }

        // advances the patterns for an instruction that carries an operand which must match as well
        private void advancePatterns(final int opcode, final Object operand) {
            for (int patternIndex = 0; patternIndex < 6; ++patternIndex) {
                // For operand-carrying opcodes the operand must also equal the next element, e.g.
                // pattern 1's BIPUSH only with operand 20.
                if ((int)this.patterns[patternIndex][this.patternPositions[patternIndex]] == opcode) {
                    ++this.patternPositions[patternIndex];
                    switch (opcode) {
                        case NEWARRAY:
                        case BIPUSH:
                        case SIPUSH:
                        case LDC: {
                            if (operand.equals(this.patterns[patternIndex][this.patternPositions[patternIndex]])) {
                                ++this.patternPositions[patternIndex];
                                break;
                            }
                            this.patternPositions[patternIndex] = 0;
                            break;
                        }
                    }
                    // A pattern completed here is only reset. Hooks come from matchOpcodePattern
                    // alone, so each pattern must end on a plain opcode.
                    if (this.patternPositions[patternIndex] != this.patterns[patternIndex].length) {
                        continue;
                    }
                }
                this.patternPositions[patternIndex] = 0;
            }
        }

        @Override
        public final void visitInsn(final int opcode) {
            this.matchOpcodePattern(opcode);
            super.visitInsn(opcode);
        }

        @Override
        public final void visitIntInsn(final int opcode, final int operand) {
            this.advancePatterns(opcode, operand);
            super.visitIntInsn(opcode, operand);
        }

        @Override
        public final void visitVarInsn(final int opcode, final int varIndex) {
            this.matchOpcodePattern(opcode);
            super.visitVarInsn(opcode, varIndex);
        }

        @Override
        public final void visitTypeInsn(final int opcode, final String type) {
            this.matchOpcodePattern(opcode);
            super.visitTypeInsn(opcode, type);
        }

        @Override
        public final void visitFieldInsn(final int opcode, final String owner, final String name, final String descriptor) {
            this.matchOpcodePattern(opcode);
            super.visitFieldInsn(opcode, owner, name, descriptor);
        }

        @Override
        public final void visitMethodInsn(final int opcode, final String owner, final String name, final String descriptor, final boolean isInterface) {
            this.matchOpcodePattern(opcode);
            super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
            this.lastOwner = owner;
            this.lastName = name;
            // After a "Stopping!" constant, the next call taking a single String gets save() right
            // after it, once.
            if (this.stoppingSeen && descriptor.equals("(Ljava/lang/String;)V")) {
                mv.visitMethodInsn(INVOKESTATIC, XRayClassAdapter.XRAY_CLASS_NAME, "save", "()V", false);
                this.stoppingSeen = false;
            }
            // The ()Z result passes through a (Z)Z hook. Target classes of rh_ hooks use
            // renderXRay, others renderAllSides.
            if (owner.equals("cks") && (name.equals("l") || name.equals("isCacheOpaqueCube")) && descriptor.equals("()Z")) {
                mv.visitMethodInsn(INVOKESTATIC, XRayClassAdapter.XRAY_CLASS_NAME, (this.adapter.className.equals(XRayClassAdapter.hookTargetSuffix) || this.adapter.superClassName.equals(XRayClassAdapter.hookTargetSuffix)) ? "renderXRay" : "renderAllSides", "(Z)Z", false);
            }
        }

        @Override
        public final void visitInvokeDynamicInsn(final String name, final String descriptor, final Handle bootstrap, final Object... bootstrapArgs) {
            // These calls count as INVOKEDYNAMIC for pattern matching.
            this.matchOpcodePattern(INVOKEDYNAMIC);
            super.visitInvokeDynamicInsn(name, descriptor, bootstrap, bootstrapArgs);
        }

        @Override
        public final void visitJumpInsn(final int opcode, final Label label) {
            this.matchOpcodePattern(opcode);
            super.visitJumpInsn(opcode, label);
        }

        @Override
        public final void visitLdcInsn(final Object value) {
            if (value.equals("Stopping!")) {
                this.stoppingSeen = true;
            }
            // Constants are matched as LDC with the value as operand, using equals.
            this.advancePatterns(LDC, value);
            super.visitLdcInsn(value);
        }

        @Override
        public final void visitIincInsn(final int varIndex, final int increment) {
            // Counted as IINC for pattern matching.
            this.matchOpcodePattern(IINC);
            super.visitIincInsn(varIndex, increment);
        }
    }

    /**
     * When a DSTORE to slot 4 directly follows a DMUL among these instructions, slot 4 is
     * reloaded, passed through modifyFovForZoom and stored back. Other instruction kinds in
     * between do not reset the state.
     */
    final class FovZoomVisitor extends MethodVisitor implements Opcodes {
        private int fovState;

        public FovZoomVisitor(final MethodVisitor methodVisitor) {
            super(ASM9, methodVisitor);
            this.fovState = 0;
        }

        @Override
        public void visitInsn(final int opcode) {
            mv.visitInsn(opcode);
            if (opcode == DMUL) {
                this.fovState = 1;
            }
            else {
                this.fovState = 0;
            }
        }

        @Override
        public void visitVarInsn(final int opcode, final int varIndex) {
            mv.visitVarInsn(opcode, varIndex);
            if (this.fovState == 1 && opcode == DSTORE && varIndex == 4) {
                mv.visitVarInsn(DLOAD, 4);
                mv.visitMethodInsn(INVOKESTATIC, "XRay117", "modifyFovForZoom", "(D)D", false);
                mv.visitVarInsn(DSTORE, 4);
            }
            this.fovState = 0;
        }
    }
}
