package ru.jallezo.mdf.impl;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.jmi.reflect.RefObject;
import javax.jmi.reflect.RefPackage;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import ru.jallezo.mdf.generator.GenMM;
import vellavex.modelbridge.MDFRepositoryBridge;

/**
 * The metamodel notes.xmi (a class Note with a name and a rich text attribute "text") generated
 * by GenMM into a folder and compiled there, and its repositories, each with its model bridge and
 * its rich text folder.
 */
public final class NotesTestModel implements AutoCloseable {

	private final URLClassLoader loader;

	private NotesTestModel(URLClassLoader loader) {
		this.loader = loader;
	}

	/** Generates and compiles the Notes metamodel in the folder. */
	public static NotesTestModel generate(File folder) throws Exception {
		File sources = new File(folder, "src");
		File classes = new File(folder, "classes");
		// Made up front because the compiler's -d option names it as the output folder for the
		// class files.
		classes.mkdirs();
		GenMM.main(new String[] { "-model", resource("notes.xmi"), "-d", sources.getPath(), "-config",
				resource("notes.properties"), "-version", "1.3" });
		compile(sources, classes);
		// The parent is the test's own loader, so generated classes resolve
		// MDFOutermostPackageImpl to the same class the test uses; otherwise the cast in
		// newRepository would fail.
		return new NotesTestModel(new URLClassLoader(new URL[] { classes.toURI().toURL() },
				NotesTestModel.class.getClassLoader()));
	}

	private static String resource(String name) throws Exception {
		// The resource must exist and lie on the file system: a missing one gives a
		// NullPointerException, and a non-file URL makes the File constructor throw.
		return new File(NotesTestModel.class.getResource(name).toURI()).getPath();
	}

	private static void compile(File sourceDir, File classDir) throws IOException {
		List<File> sources;
		try (Stream<java.nio.file.Path> files = Files.walk(sourceDir.toPath())) {
			sources = files.filter(p -> p.toString().endsWith(".java")).map(java.nio.file.Path::toFile)
					.collect(Collectors.toList());
		}
		// Null when the running Java has no compiler, which ends in a NullPointerException below.
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
		try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null,
				StandardCharsets.UTF_8)) {
			// The test class path lets the generated sources see the runtime classes; -proc:none
			// keeps annotation processors from running on them.
			List<String> options = Arrays.asList("-d", classDir.getPath(), "-cp", System.getProperty("java.class.path"),
					"-encoding", "UTF-8", "-proc:none", "-nowarn");
			// A failed compilation reports every collected diagnostic in the AssertionError.
			if (!compiler.getTask(null, fileManager, diagnostics, options, null,
					fileManager.getJavaFileObjectsFromFiles(sources)).call()) {
				throw new AssertionError("the generated sources do not compile: " + diagnostics.getDiagnostics());
			}
		}
	}

	/** A new, empty repository of the metamodel that keeps its rich texts in the folder. */
	public MDFOutermostPackageImpl newRepository(File richTextFolder) throws Exception {
		MDFOutermostPackageImpl repository = (MDFOutermostPackageImpl) loader
				.loadClass("example.notes.impl.NotesPackageImpl").getConstructor().newInstance();
		repository.setRichTextWorkspaceDirectory(richTextFolder);
		new MDFRepositoryBridge(repository);
		return repository;
	}

	/** A new note in the repository. */
	public static RefObject newNote(MDFOutermostPackageImpl repository, String name) {
		RefObject note = ((RefPackage) repository).refGetClass("Note").refCreateInstance(Collections.emptyList());
		note.refSetValue("name", name);
		return note;
	}

	@Override
	public void close() throws IOException {
		// Closing the loader after the repositories are done with the generated classes.
		loader.close();
	}
}
