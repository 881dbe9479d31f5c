/*
 * Generates file-extension support for a MOF class that is a MofFile: a static list of
 * MDFFile.MDFFileExtension entries gathered from the class and its supertypes, plus an
 * mdfGetFileExtensions method returning it. For any other class, generate writes nothing.
 */
package ru.jallezo.mdf.generator.impl;

import vellavex.utilities.collections.HashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.jmi.model.FileExtension;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofFile;

import ru.jallezo.mdf.ext.MDFFile;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;

public class GenMdfFileAPI extends GenMMInterfaceWriter
{
	private MofClass fileClass;

	public GenMdfFileAPI(CommonState commonState, MofClass fileClass)
	{
		super(commonState);
		this.fileClass = fileClass;
	}

	public void generate()
	{
		if(fileClass instanceof MofFile)
			generateFileExtensions();
	}

	private void generateFileExtensions()
	{
		final List<FileExtension> exts = collectFileExtensions();
		// Missing values get defaults: a null extension becomes "*" and a null MIME type
		// "undefined/undefined". Every entry except the last is followed by a comma, so the text
		// forms a valid Arrays.asList argument list.
		line("private final static " + List.class.getCanonicalName() + "<" + MDFFile.MDFFileExtension.class.getCanonicalName() + "> _fileExtensions = " + Arrays.class.getCanonicalName() + ".asList(");
		indent();
		for(int i=0; i<exts.size(); i++)
		{
			String ext = exts.get(i).getExtension();
			if(ext == null)
				ext = "*";
			String mime = exts.get(i).getMimeType();
			if(mime == null)
				mime = "undefined/undefined";
			line("new " + MDFFile.MDFFileExtension.class.getCanonicalName() + "(\"" + ext + "\", \"" + mime + "\")" + (i < exts.size() - 1 ? "," : ""));
		}
		unindent();
		line(");");
		line("public List<MDFFileExtension> mdfGetFileExtensions()");
		sblock();
		line("return _fileExtensions;");
		eblock();
	}

	/**
	 * Walks the supertype graph with a worklist, and the visited set lets a shared ancestor
	 * contribute only once. Supertypes of ordinary classes are still explored, so a file ancestor
	 * reached through a non-file class is found. Extensions appear in the order the sets are
	 * iterated.
	 */
	private List<FileExtension> collectFileExtensions()
	{
		List<FileExtension> fileExts = new ArrayList<FileExtension>();
		Set<MofClass> classesVisited = new HashSet();
		Set<MofClass> classesToVisit = new HashSet();
		classesToVisit.add(fileClass);
		while(classesToVisit.size() > 0)
		{
			final MofClass cls = classesToVisit.iterator().next();
			classesToVisit.remove(cls);
			if(classesVisited.add(cls))
			{
				if(cls instanceof MofFile)
				{
					fileExts.addAll(((MofFile)cls).getFileExtensions());
					classesToVisit.addAll((Collection<? extends MofClass>)cls.getSupertypes());
				}
				else
					classesToVisit.addAll((Collection<? extends MofClass>)cls.getSupertypes());
			}
		}
		return fileExts;
	}
}
