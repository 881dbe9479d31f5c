/*
 * Writes one Java interface source file, named from the MOF package's interface name plus
 * "Package.java", for a MOF package. The constructor emits the prolog, the package statement, the
 * header and a block holding one member per contained element, then closes the writer even when
 * writing fails. writeContents chooses a member writer by element kind. Contained exceptions are
 * not written into this interface; each one is generated at once as its own file through
 * GenTemplateException.
 */
package ru.jallezo.mdf.generator.jmi;

import java.io.IOException;
import java.util.List;

import javax.jmi.model.Association;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.Import;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofException;
import javax.jmi.model.MofPackage;
import javax.jmi.model.Namespace;
import javax.jmi.model.StructureField;
import javax.jmi.model.StructureType;
import javax.jmi.model.VisibilityKindEnum;

import ru.jallezo.mdf.generator.GenMM;

public final class GenMMPackage extends GenMMInterfaceWriter
{
	private JMIUtil jmi;
	
	public GenMMPackage(GenMM generator, MofPackage pkg, JMIUtil jmi) throws IOException
	{
		// The output package and file name come from the same JMIUtil lookups used for the package
		// statement and header, so the file location and its declared package agree.
		super(generator, jmi.javaInterfacePackage(pkg), jmi.nameOfInterface(pkg) + "Package.java", jmi);
		this.jmi = jmi;
		
		try
		{
			prolog();
			line("package " + jmi.javaInterfacePackage(pkg) + ";");
			println();
			writePackageHeader(pkg);
			sblock();
			writeContents(pkg);
			eblock();
		}
		finally
		{
			// Closing in finally releases the output even if a writer step throws an IOException.
			close();
		}
	}
	
	private void writeContents(final MofPackage pkg) throws IOException
	{
		// Members are emitted in model contents order. The kind checks run in a fixed order:
		// Import, MofPackage, MofClass and Association are tested before the struct, enum and
		// exception tests, so the first match wins.
		for (ModelElement me : (List<ModelElement>)pkg.getContents())
		{
			if (me instanceof Import)
				writeImport((Import)me);
			else if (me instanceof MofPackage)
				writeSubPackageGetter((MofPackage)me);
			else if (me instanceof MofClass)
			{
				MofClass mc = (MofClass)me;

				writeClassGetter(mc);
			}
			else if (me instanceof Association)
			{
				// When association meta access is off, associations produce no member at all.
				if (jmi.isAssociationMetaAccess())
					writeAssociationGetter((Association)me);
			}
			else if (jmi.isStruct(me))
				writeStructCreator((StructureType)me);
			else if (jmi.isEnum(me))
				writeEnumCreator((EnumerationType)me);
			else if (me instanceof MofException)
			{
				String dir;

				// The exception file goes into the interface package of its container when that is
				// a package, otherwise into the package one container further up.
				if (me.getContainer() instanceof MofPackage)
					dir = jmi.javaInterfacePackage(me.getContainer());
				else
					dir = jmi.javaInterfacePackage(me.getContainer().getContainer());

				String fileName = jmi.nameOfInterface(me) + "Exception.java";

				new GenTemplateException(getGenerator(), jmi, (MofException)me, dir, fileName).generate();
			}
		}
	}
	
	private void writeStructCreator(final StructureType struct)
	{
		sline("public ");
		print(jmi.javaInterfacePackage(struct.getContainer()));
		print(".");
		print(jmi.nameOfInterface(struct));
		print(" create");
		print(getName(struct));
		print("(");
		// Parameters follow field order, with a comma after all but the last: fields a and b give
		// "(A a, B b);", and no fields give "();".
		List fields = getFields(struct);
		for (int i = 0; i < fields.size(); i++)
		{
			StructureField field = (StructureField)fields.get(i);
			print(jmi.scalarType(field.getType()));
			print(" ");
			print(getName(field));
			if (i != fields.size() - 1)
				print(", ");
		}
		println(");");
	}

	private void writeEnumCreator(final EnumerationType enum_)
	{
		sline("public ");
		print(jmi.javaInterfacePackage(enum_.getContainer()));
		print(".");
		print(jmi.nameOfInterface(enum_));
		print(" create");
		print(getName(enum_));
		// Unlike structs, an enum creator always takes a single String value.
		println("(String value);");
	}

	private void writePackageHeader(final MofPackage pkg)
	{
		String name = jmi.nameOfInterface(pkg);

		sline("public interface ");
		print(name);
		print("Package extends ");
		List supertypes = pkg.getSupertypes();
		// extended records whether a public supertype has been printed, which drives the comma
		// placement and the RefPackage fallback. For supertypes P (public), Q (not public) and R
		// (public), the header reads "extends PPackage, RPackage".
		boolean extended = false;
		// A package with no public supertypes extends RefPackage directly.
		if (supertypes.size() != 0)
		{
			for (int i = 0; i < supertypes.size(); i++)
			{
				MofPackage superPkg = (MofPackage)supertypes.get(i);
				{
					// only public supertypes are extended
					if (VisibilityKindEnum.PUBLIC_VIS == superPkg.getVisibility())
					{
						if (extended)
							print(", ");
						print(jmi.type(superPkg) + "Package");
						extended = true;
					}
				}
			}
		}
		if (!extended)
			print("javax.jmi.reflect.RefPackage");
		println();
	}
	
	private void writeImport(final Import imp)
	{
		Namespace ns = imp.getImportedNamespace();

		// Only clustered imports of a package yield a getter; any other import writes nothing. The
		// getter is named after the import but returns the imported package's interface type.
		if (imp.isClustered() && ns instanceof MofPackage)
		{
			final MofPackage pkg = (MofPackage)ns;

			{
				sline("public " + jmi.javaInterfacePackage(pkg) + ".");
				print(jmi.nameOfInterface(pkg) + "Package ");
				println("get" + jmi.nameOfInterface(imp) + "();");
			}
		}
	}
	
	private void writeSubPackageGetter(final MofPackage pkg)
	{
		sline("public " + jmi.javaInterfacePackage(pkg) + ".");
		print(jmi.nameOfInterface(pkg) + "Package ");
		println("get" + jmi.nameOfInterface(pkg) + "();");
	}

	private void writeClassGetter(final MofClass cls)
	{
		// A class yields a getter for its class proxy, whose type is the class type plus "Class".
		sline("public " + jmi.type(cls) + "Class ");
		println("get" + jmi.nameOfInterface(cls) + "();");
	}
	
	private void writeAssociationGetter(final Association assoc)
	{
		sline("public " + jmi.type(assoc));
		println(" get" + jmi.nameOfInterface(assoc) + "();");
	}

}
