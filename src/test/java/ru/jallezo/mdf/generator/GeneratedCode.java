package ru.jallezo.mdf.generator;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * What the generator tests share: the test data of this package as files, and the compiler run
 * over the sources GenMM wrote, with the tests' own class path.
 */
public final class GeneratedCode {

	private GeneratedCode() {
	}

	/** A file of src/test/resources/ru/jallezo/mdf/generator. */
	static String resource(String name) throws Exception {
		// Looked up relative to this class's package; an absent resource gives null here and a
		// NullPointerException. Going through toURI turns escapes in the URL, such as for spaces,
		// back into a file path.
		return new File(GeneratedCode.class.getResource(name).toURI()).getPath();
	}

	/** Compiles every .java file under sourceDir into classDir; fails with javac's messages. */
	public static void compile(File sourceDir, File classDir) throws IOException {
		List<File> sources;
		// Files.walk is recursive and must be closed, hence the try.
		try (Stream<Path> files = Files.walk(sourceDir.toPath())) {
			sources = files.filter(p -> p.toString().endsWith(".java")).map(Path::toFile)
					.collect(Collectors.toList());
		}
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		// getSystemJavaCompiler gives null when the tests run on a runtime without a compiler.
		assertNotNull("the tests need a JDK", compiler);
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
		try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null,
				StandardCharsets.UTF_8)) {
			// The tests' class path lets the generated sources see the runtime classes they
			// extend; -proc:none keeps annotation processors on that path from running.
			List<String> options = Arrays.asList("-d", classDir.getPath(), "-cp", System.getProperty("java.class.path"),
					"-encoding", "UTF-8", "-proc:none", "-nowarn");
			boolean ok = compiler.getTask(null, fileManager, diagnostics, options, null,
					fileManager.getJavaFileObjectsFromFiles(sources)).call();
			if (!ok) {
				throw new AssertionError("the generated sources do not compile: " + diagnostics.getDiagnostics());
			}
		}
	}

	/** The text of a written file. */
	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
