/*
 * Writes the Java interface named after the model class plus "Class", extending MDF_CLASS, in the
 * class's interface package. The constructor produces the whole file: create methods for
 * non-abstract classes, factory methods for nested structure and enumeration types,
 * classifier-level attributes, references and constants gathered through the supertypes, and
 * public classifier-level operations. collectAttributes must run before
 * generateCreateMethodWithArgs, which reads instanceAttributes. The three generated sets stop a
 * feature reached through several inheritance paths from being written twice.
 */
package ru.jallezo.mdf.generator.jmi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.jmi.model.Attribute;
import javax.jmi.model.Constant;
import javax.jmi.model.DataType;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.MofClass;
import javax.jmi.model.Operation;
import javax.jmi.model.Reference;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.StructureField;
import javax.jmi.model.StructureType;
import javax.jmi.model.VisibilityKindEnum;

import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.GenMM;
import ru.jallezo.mdf.generator.NameUtil;
import ru.jallezo.mdf.generator.impl.CommonState;
import ru.jallezo.mdf.generator.impl.GenMMImplClassProxy;

/** 
* Генератор Type Class для модельного класса.
*/ 
final public class GenMMClassProxy extends GenMMInterfaceWriter {
	private JMIUtil jmi;
    /**
     * Non-derived instance-level attributes, inherited ones first, in create-method parameter
     * order.
     */
    private List instanceAttributes = new ArrayList();
    private HashSet generatedReferences = new HashSet();
    private HashSet generatedAttributes = new HashSet();
    private HashSet generatedConstants = new HashSet();

    public GenMMClassProxy(GenMM gen, MofClass c, JMIUtil jmi)
		throws IOException, GGenException
	{
		super(gen,
			jmi.javaInterfacePackage(c.getContainer()),
			jmi.nameOfInterface(c) + "Class.java",
			jmi);
		// The finally block closes the output even when generation throws.
		try {
			this.jmi = jmi;

			//generate the package
			prolog();
			line("package " + jmi.javaInterfacePackage(c.getContainer()) + ";");
			println();

			//generate the class declaration
			sline(   "public interface "+ jmi.nameOfInterface(c) + "Class ");
			println("extends " + MDF_CLASS);
			sblock();

			//generate creation methods
			collectAttributes(c);
			if (!c.isAbstract()){
				generateCreateMethod(c);
				// The argument-taking create method is skipped when there are no attributes and
				// when there are 255 or more, the JVM limit on method parameter slots.
				if (instanceAttributes.size()>0 && instanceAttributes.size()<255)
					generateCreateMethodWithArgs(c);
			}
			generateFactoryMethods(c);
			generateTemplates(c);
			generateClassOperations(c);
			
			eblock();
		} 
		finally {
			close();
		}
	}

	//generate methods that implemented at Class Scope Level
    private void generateClassOperations(MofClass c) throws IOException{
        Collection operations= new ArrayList();
        for (Iterator i = c.getContents().iterator(); i.hasNext(); ) {
            Object o = i.next();
            if (o instanceof Operation) {
              Operation op = (Operation)o;
              // Only public operations at classifier level are passed to the operation template.
              if( (op.getVisibility() == VisibilityKindEnum.PUBLIC_VIS) &&
		   (op.getScope() == ScopeKindEnum.CLASSIFIER_LEVEL) )
		  operations.add(op);
            }
        }
	// The template is built from this writer's generator, jmi, _charArray, _iterNum and
	// _indentLevel.
	CommonState st = new CommonState(getGenerator(), jmi, _charArray, _iterNum, _indentLevel);
	GenTemplateOperation opTempl = new GenTemplateOperation(st, operations);
	opTempl.generate();
    }


	//generate the create method
	private void generateCreateMethod(MofClass c)
	{
		line( "public " + jmi.type(c)+" "+
			GenMMImplClassProxy.nameOfCreateMethod(c) + "();");
	}

	//generate the create method with the instance attributes as arguments
	private void generateCreateMethodWithArgs(MofClass c)
	{
	  String type = jmi.type(c);
	  String s = "public " + type + " " + GenMMImplClassProxy.nameOfCreateMethod(c) +  "(";
	  sline( s );
	  for (int i = 0; i < instanceAttributes.size(); i++ )
	  {
		  Attribute a = (Attribute)instanceAttributes.get(i);
		  // For an inner data type, the parameter type is the package of the data type's
		  // container's container, followed by the attribute type's name.
		  if( isInnerDataType(a) )
		  {
		    DataType d = (DataType) jmi.dereference(a.getType());
		    print(jmi.javaInterfacePackage(d.getContainer().getContainer()) + ".");
		    print(getName(a.getType()));
		  }
		  else
			print( (jmi.isOptional(a)) ? jmi.type(a.getType()) : (jmi.isSingle(a)) ? scalarOrDualType(a) :jmi.javaCollectionInterface(jmi.type(a.getType()), a) );

		  // Parameter names take a "__" prefix, so attributes x and y give "(T1 __x, T2 __y)" with
		  // a comma only between entries.
		  print(" __" + getName(a));
		  if (i != instanceAttributes.size() -1) print(", ");
	  }
	  println(");");
	}

    /**
     * Recursing into supertypes first puts inherited attributes before the class's own, and the
     * contains check keeps an attribute reached twice through shared supertypes to one entry.
     */
    public void collectAttributes(MofClass c){
        for (Iterator i= c.getSupertypes().iterator();i.hasNext();){
            MofClass c1 = (MofClass)(i.next());
            collectAttributes(c1);
        }
        //continue collecting
        for (Iterator i = c.getContents().iterator(); i.hasNext(); ) {
            Object o = i.next();
            if (o instanceof Attribute && !instanceAttributes.contains(o)) {
              Attribute a = (Attribute)o;
              if(!a.isDerived() && ScopeKindEnum.CLASSIFIER_LEVEL !=a.getScope()) 
                  instanceAttributes.add(a);
			}
		}

    }

	private void generateFactoryMethods(MofClass c){
        for (Iterator i = c.getContents().iterator(); i.hasNext(); ) {
			Object o = i.next();
			// A structure type gets create<Name> taking one parameter per field, in field order.
			if (o instanceof StructureType) {
				StructureType st = (StructureType)o;
				List fields = getFields( st );
				sline( "public " + jmi.javaInterfacePackage(st.getContainer().getContainer()) );
				print(    "." + jmi.nameOfInterface(st));
				print(    " create" + jmi.nameOfInterface(st) + "(");
				for( int j = 0; j < fields.size(); j++ ) {
					StructureField field = (StructureField)fields.get(j);
					print( jmi.scalarOrObjectType(field.getType()) + " " + getName(field) );
					if( j != fields.size()-1) print(", ");
				}
				println(");" );
			} 
			else
				if (o instanceof EnumerationType){
					EnumerationType en = (EnumerationType)o;
					sline( "public " + jmi.javaInterfacePackage(en.getContainer().getContainer()) );
					print(    "." + jmi.nameOfInterface(en));
					println(    " create" + jmi.nameOfInterface(en) + "(String value);");
              }

		}
    }
    
    
    /**
     * Walks supertypes first, emitting each classifier-level attribute and reference and each
     * constant at most once across the whole hierarchy.
     */
    public void generateTemplates(MofClass c) throws GGenException {
        for (Iterator i= c.getSupertypes().iterator();i.hasNext();)
        {
            MofClass c1 = (MofClass)(i.next());
            generateTemplates(c1);
        }
        for (Iterator i = c.getContents().iterator(); i.hasNext(); ) {
          Object o = i.next();
          if (o instanceof Attribute && !generatedAttributes.contains(o)) {
              Attribute a = (Attribute)o;
              if (ScopeKindEnum.CLASSIFIER_LEVEL ==a.getScope()){
                  generatedAttributes.add(a);
                  generateAttribute(a);
              }
          } 
          else if (o instanceof Reference && !generatedReferences.contains(o)) {
              Reference r = (Reference) o;
              if (ScopeKindEnum.CLASSIFIER_LEVEL ==r.getScope())
              {
                  generatedReferences.add(r);
                  generateReference(r);
              }
          } 
          else 
              if (o instanceof Constant && !generatedConstants.contains(o)) {
                  Constant constant = (Constant) o;
                  generatedConstants.add(o);
                  String value = constant.getValue();
                  StringBuffer js=new StringBuffer();
                  // Backslashes, quotes and newlines are escaped. For example, "a\nb" becomes the
                  // Java literal "a\\nb".
                  for (int k = 0; k < value.length(); k++)
                  {
                      char ch = value.charAt(k);
                      if (ch == '\\' || ch == '"') js.append('\\');
                      if (ch == '\n') js.append("\\n"); else js.append(ch);
                  }
                  // The constant becomes a public final field whose initializer is the escaped
                  // value in double quotes.
                  sline("public final "+jmi.type(constant.getType())+" ");
                  print(NameUtil.getId3(getName(constant))+" = \""); 
                  println(js.toString()+"\";");
              }
        }
    }
}
