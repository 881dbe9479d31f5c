package ru.jallezo.mdf.generator.impl;

import vellavex.core.mm.container.MContainer;
import vellavex.core.mm.container.MContainerType;

import java.io.IOException;

import javax.jmi.model.MofClass;

import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.jmi.JMIUtil;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

/**
 * Writes the behaviour hook class of a metamodel class: a subclass of the generated implementation
 * class, with the same constructors, in which the behaviour the metamodel cannot give (operations,
 * init(), initInstance(), the business-hook additional data) is written by hand. The repository
 * creates the hook instead of the implementation class (see GenMMImplPackage), and with simple
 * hooks the implementation classes of the subclasses extend it.
 * <p>
 * Two kinds: the business hook ("generateBuisinessHook", named by "businessHookPrefix") beside the
 * implementation class, and the simple hook ("simpleBehaviorHook.generate", named and placed by
 * the "simpleBehaviorHook.*" properties). A hook file that exists already is left as it is, so the
 * hand-written behaviour is kept when the metamodel is generated again.
 */
public final class GenMMBehaviorHook extends GenMMImplWriter
{
	public GenMMBehaviorHook( final GenMM gen, final MofClass cls, final JMIUtil jmi, final boolean simple ) throws IOException
	{
		super( gen, jmi.getPackageOfBehaviorHookClass( cls, simple ), jmi.getNameOfBehaviorHookClass( cls, simple ) + ".java", jmi );

		if ( gen.getFileName( getFilePackage(), jmi.getNameOfBehaviorHookClass( cls, simple ) + ".java", isMMSource() ).exists() )
		{
			// hand-written behaviour; nothing is written
			return;
		}
		try
		{
			final String name = jmi.getNameOfBehaviorHookClass( cls, simple );
			final String implClass = jmi.javaClassPackage( container( cls ) ) + "." + jmi.nameOfClass( name( cls ) );
			final String repository = MDFOutermostPackageImpl.class.getCanonicalName();

			line( "package " + getFilePackage() + ";" );
			println();
			line( "/**" );
			line( " * Behaviour of " + jmi.getFullQualifiedInterfaceName( cls ) + " (" + ( simple ? "simple behaviour hook" : "business hook" )
					+ "), written by hand; generated once by " + getClass().getSimpleName() + "." );
			line( " */" );
			line( "public " + ( cls.isAbstract() ? "abstract " : "" ) + "class " + name + " extends " + implClass );
			sblock();

			line( "public " + name + "(" + repository + " r)" );
			sblock();
			line( "super(r);" );
			eblock();
			println();
			// public: the class proxy, in the package of the implementation class, restores objects with it
			line( "public " + name + "(" + repository + " r, String uuid, String xmiid)" );
			sblock();
			line( "super(r, uuid, xmiid);" );
			eblock();

			// the constructors the implementation class has with container support
			if ( jmi.isGenerateContainerSupport() )
			{
				println();
				line( "public " + name + "(" + repository + " r, " + MContainer.class.getCanonicalName() + " mdfContainer)" );
				sblock();
				line( "super(r, mdfContainer);" );
				eblock();
				println();
				line( "public " + name + "(" + repository + " r, " + MContainerType.class.getCanonicalName()
						+ "<?> containerType, boolean createContainer, String contextUUID)" );
				sblock();
				line( "super(r, containerType, createContainer, contextUUID);" );
				eblock();
			}

			eblock();
		}
		finally
		{
			close();
		}
	}
}
