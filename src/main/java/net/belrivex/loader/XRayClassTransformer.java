package net.belrivex.loader;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;

import net.minecraft.launchwrapper.IClassTransformer;

public class XRayClassTransformer implements IClassTransformer {

    /**
     * Null bytes are returned unchanged. Otherwise the class passes through XRayClassAdapter and
     * the rewritten bytes replace it.
     */
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass != null) {
            ClassReader classReader = new ClassReader(basicClass);
            ClassWriter classWriter = new ClassWriter(classReader, ClassWriter.COMPUTE_MAXS);
            classReader.accept(new XRayClassAdapter(classWriter), 0);

            basicClass = classWriter.toByteArray();
        }
        return basicClass;
    }
}
