package net.belrivex.loader;

import dlb.ct;
import dlb.cw;

import net.minecraft.launchwrapper.IClassTransformer;

public class XRayClassTransformer implements IClassTransformer {

    /**
     * Null bytes are returned unchanged. Otherwise the class passes through XRayClassAdapter and
     * the rewritten bytes replace it.
     */
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass != null) {
            ct classReader = new ct(basicClass);
            cw classWriter = new cw(classReader, 1);
            classReader.a(new XRayClassAdapter(classWriter), 0);

            basicClass = classWriter.ck();
        }
        return basicClass;
    }
}
