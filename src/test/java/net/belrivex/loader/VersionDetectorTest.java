/*
 * Tests VersionDetector on jars built in a temporary directory, each holding one entry. The
 * version is expected from a v.class at the jar's root, even when a method handle constant comes
 * before the version string. The tests also check that versions are mapped onto known ones.
 */
package net.belrivex.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

class VersionDetectorTest {
	@TempDir
	Path dir;

	private Path jar(String entry, byte[] content) throws IOException {
		// The name joins the entry, with slashes made underscores, and the content length, so
		// "a/v.class" with 4 bytes gives a_v.class4.jar and jars in one test don't clash.
		Path jar = dir.resolve(entry.replace('/', '_') + content.length + ".jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(content);
		}
		return jar;
	}

	@Test
	void readsTheVersionFromTheJarsClassV() throws IOException {
		byte[] game;
		try (InputStream v = ClassLoader.getSystemResourceAsStream("v.class")) {
			game = v.readAllBytes();
		}
		assertEquals("1.17", VersionDetector.detectVersionFromJar(jar("v.class", game).toFile()));
		// The same bytes under a subfolder give an empty string, not the version.
		assertEquals("", VersionDetector.detectVersionFromJar(jar("a/v.class", game).toFile()));
		IOException notAClass = assertThrows(IOException.class, () -> VersionDetector.detectVersionFromJar(jar("v.class", "1.17".getBytes()).toFile()));
		assertEquals("invalid magic number in file header", notAClass.getMessage());
	}

	@Test
	void readsPastAMethodHandleConstant() throws IOException {
		ClassWriter game = new ClassWriter(0);
		game.visit(Opcodes.V16, Opcodes.ACC_PUBLIC, "v", null, "java/lang/Object", null);
		// newHandle also adds the Methodref, NameAndType and Utf8 entries the handle points to, so
		// the reader must step over several kinds of entry before it reaches "1.17".
		game.newHandle(Opcodes.H_INVOKESTATIC, "v", "m", "()V", false);
		game.newConst("1.17");
		assertEquals("1.17", VersionDetector.detectVersionFromJar(jar("v.class", game.toByteArray()).toFile()));
	}

	@Test
	void mapsVersionsToTheKnownOnes() {
		assertEquals("1.8.4", VersionDetector.mapToKnownVersion("1.8.7"));
		assertEquals("1.17", VersionDetector.mapToKnownVersion("1.17"));
	}
}
