package ru.jallezo.mdf.generator.impl;
import vellavex.utilities.Pair;
import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.jmi.model.AggregationKindEnum;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.EnumerationType;
import javax.jmi.model.ModelElement;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofContainer;
import javax.jmi.model.ScopeKindEnum;
import javax.jmi.model.TypedElement;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFTag;
import ru.jallezo.mdf.ext.SimpleDate;
import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.ModelElementComparator;
import ru.jallezo.mdf.generator.NameUtil;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;
import ru.jallezo.mdf.impl.MDFListImpl;

public class GenMMImplObject extends GenMMInterfaceWriter
{
	
	protected Set<AssociationEnd> instanceOtherEnds = new TreeSet<AssociationEnd>(new ModelElementComparator());
	
	protected Set<Attribute> instanceAttributes = new TreeSet<Attribute>(new ModelElementComparator());

	//the composite association ends of this class
	public List<AssociationEnd> _thisReuseAsssociationEnds;

    private void generateDefaultValueAssignment( Attribute a ) throws GGenException {
        if( _jmi.isBoolean( a.getType() ) ) {
			// Lazy booleans get no reset code at all.
			if( !_generator.isLazyFeature(a) ){
				// Boolean.valueOf yields false for null and for any text other than "true" in any
				// case.
				boolean value = Boolean.valueOf( a.getInitialValue() );

				Pair bi = _generator.getBooleanAttributeBlockInfo(thisCls, a);
				// The boolean is packed as bit getValue2 of the flag block field numbered
				// getValue1; the test is negated when the default is false, so the setter runs
				// only when the stored bit differs from the default.
				sif(((value)?"(":"!(")+_jmi.getBooleanValueFromByte("_flagBlock"+bi.getValue1(), "(1<<"+bi.getValue2()+")", false)+")");
				line( _jmi.mutator( a, Boolean.toString( value ) ) + ';' );
				eif();
			}
        } else if( _jmi.isByte( a.getType() ) ) {
            byte value = 0;
            // A null or blank initial value means 0; text that does not parse, or lies outside the
            // byte range, throws NumberFormatException while generating.
            if ( a.getInitialValue() != null && a.getInitialValue().trim().length() != 0 ) {
                value = Byte.valueOf( a.getInitialValue() ).byteValue();
            }
            // Every branch below wraps the setter in an "if differs" guard, so an object already
            // holding the default never has its setter called.
            sif(value+" != "+vnameValue(a));
            line( _jmi.mutator( a, Byte.toString( value ) ) + ';' );
            eif();
        } else if( _jmi.isInteger( a.getType() ) ) {
            int value = 0;
            if ( a.getInitialValue() != null && a.getInitialValue().trim().length() != 0 ) {
                value = Integer.valueOf( a.getInitialValue() ).intValue();
            }
            sif(value+" != "+vnameValue(a));
            line( _jmi.mutator( a, Integer.toString( value ) ) + ';' );
            eif();
        } else if( _jmi.isLong( a.getType() ) ) {
            long value = 0;
            if ( a.getInitialValue() != null && a.getInitialValue().trim().length() != 0 ) {
                value = Long.valueOf( a.getInitialValue() ).longValue();
            }
            sif(value+" != "+vnameValue(a));
            line( _jmi.mutator( a, Long.toString( value ) ) + ';' );
            eif();
        } else if( _jmi.isFloat( a.getType() ) ) {
            float value = 0;
            if ( a.getInitialValue() != null && a.getInitialValue().trim().length() != 0 ) {
                value = Float.valueOf( a.getInitialValue() ).floatValue();
            }
            sif(value+" != "+vnameValue(a));
            // The 'f' suffix makes the emitted literal a float, e.g. "1.5" becomes 1.5f, since a
            // bare 1.5 would be a double.
            line( _jmi.mutator( a, Float.toString( value ) + 'f' ) + ';' );
            eif();
        } else if( _jmi.isDouble( a.getType() ) ) {
            double value = 0;
            if ( a.getInitialValue() != null && a.getInitialValue().trim().length() != 0 ) {
                value = Double.valueOf( a.getInitialValue() ).doubleValue();
            }
            sif(value+" != "+vnameValue(a));
            line( _jmi.mutator( a, Double.toString( value ) ) + ';' );
            eif();
        } else if( _jmi.isDate( a.getType() ) ) {
        	if( _generator.isLazyFeature(a) ){
	            Date date = MDFObjectUtil.convertToDate( a.getInitialValue() );
	            // A missing date and the epoch time 0 are both treated as no default, so the field
	            // is reset to null.
	            if( date == null || date.getTime() == 0L ){
	            	sif(vnameValue(a)+" != null");
	            	line( _jmi.mutator( a, "null" ) + ';' );
	            } else {
	            	sif(vnameValue(a)+" == null || "+vnameValue(a)+".getTime() != "+date.getTime());
	                line( _jmi.mutator( a, "new "+ Date.class.getCanonicalName() + '(' + date.getTime() + ')' ) + ';' );
	            }
	            eif();
        	} else {
	            Date date = MDFObjectUtil.convertToDate( a.getInitialValue() );
	            if( date == null || date.getTime() == 0L ){
	            	// Non-lazy dates are stored in five byte fields, _0 to _4; all zero stands for
	            	// null.
	            	sif(vname(a)+"_0 != 0 || "+vname(a)+"_1 != 0 || "+vname(a)+"_2 != 0 || "+vname(a)+"_3 != 0 || "+vname(a)+"_4 != 0");
		            line( _jmi.mutator( a, "null" ) + ';' );
	            } else {
	            	byte[] dt = MDFObjectUtil.getByteFromDate(date);
	            	// The default is compared byte by byte in the same encoding that
	            	// getByteFromDate produces.
	            	sif(vname(a)+"_0 != "+dt[0]+" || "+vname(a)+"_1 != "+dt[1]+" || "+vname(a)+"_2 != "+dt[2]+" || "+vname(a)+"_3 != "+dt[3]+" || "+vname(a)+"_4 != "+dt[4]);
	            	line( _jmi.mutator( a, "new "+ Date.class.getCanonicalName() + '(' + date.getTime() + "l)" ) + ';' );
	            }
	            eif();
        	}
        } else if( _jmi.isSimpleDate( a.getType() ) ) {
            Date date = MDFObjectUtil.convertToDate( a.getInitialValue() );
            if( date == null || date.getTime() == 0L ){
            	sif(vnameValue(a)+" != null");
            	line( _jmi.mutator( a, "null" ) + ';' );
            } else {
            	sif(vnameValue(a)+" == null || "+vnameValue(a)+".getTime() != "+date.getTime());
                line( _jmi.mutator( a, "new " + SimpleDate.class.getCanonicalName() + '(' + date.getTime() + ')' ) + ';' );
            }
            eif();
        } else if( _jmi.isStruct( a.getType() ) ){
        	sif(vname(a)+" != null");
            line( _jmi.mutator( a, "null" ) + ';' );
            eif();
        } else if( _jmi.isString( a.getType() ) ) {
            if ( a.getInitialValue() == null ) {
            	sif(vnameValue(a)+" != null");
                line( _jmi.mutator( a, "null" ) + ';' );
            } else {
            	// Putting the constant first keeps the generated equals call working when the
            	// field holds null.
            	sif("! \""+a.getInitialValue()+"\".equals("+vnameValue(a)+")");
                line( _jmi.mutator( a, '"' + a.getInitialValue() + '"' ) + ';' );
            }
            eif();
        } else if( _jmi.isBigDecimal( a.getType() ) ) {
        	sif(vnameValue(a)+" != null");
            line( _jmi.mutator( a, "null" ) + ';' );
            eif();
        } else if( _jmi.isBigInteger( a.getType() ) ) {
        	sif(vnameValue(a)+" != null");
            line( _jmi.mutator( a, "null" ) + ';' );
            eif();
        } else if( _jmi.isRichText( a.getType() ) ) {
        	sif(vnameValue(a)+" != null");
            line( _jmi.mutator( a, "null" ) + ';' );
            eif();
        } else if( _jmi.isBoxed( a.getType() ) ) {
        	sif(vnameValue(a)+" != null");
            line( _jmi.mutator( a, "null" ) + ';' );
            eif();
        } else if( _jmi.isEnum( a.getType() ) ) {
            // Enum matching trims the initial value and ignores case, so " red " matches the label
            // "RED".
            if ( a.getInitialValue() == null || a.getInitialValue().trim().isEmpty() ) {
                sif(vnameValue(a)+" != null");
                line( _jmi.mutator( a, "null" ) + ';' );
            } else {
                String defValue = a.getInitialValue().trim();
                EnumerationType et = (EnumerationType) a.getType();
                String value = null;
                for ( String lb : (List<String>) et.getLabels() ) {
                    if ( lb.equalsIgnoreCase( defValue ) ) {
                        // Builds a reference of the form package.NameEnum.LABEL_ID to the
                        // generated enum constant.
                        value = _jmi.javaInterfacePackage( et.getContainer() )+"."+_jmi.nameOfInterface(et)+"Enum" + '.' + NameUtil.getId3(_jmi.unprefixEnumLabel( et, lb ));
                        break;
                    }
                }
                
                // An initial value that matches no label stops generation rather than silently
                // emitting null.
                if ( value == null )
                    throw new GGenException( "unable to match initial-value \"" + defValue +"\" as entry in enum " + et.getName() );
                
                sif(vnameValue(a)+" != "+value);
                line( _jmi.mutator( a, value ) + ';' );
            }
            eif();
        } else {
            // Any type not handled above stops generation.
            throw new GGenException( "the default value could not not be assigned cause the type is not implemented here! attributeName="+a.getName()+" type="+a.getType().getName()  );
        }
    }
	    

	private void generateDetachModelReferences() throws GGenException
	{
		line( "public void detachModelReferences()" );
		sblock();
		for( Attribute a : instanceAttributes ){
			if( a.getType() instanceof MofClass ){
				// Class-typed attributes are always cleared; the super call at the end then clears
				// inherited references.
				line( vnameAssignment( a, "null", false )+";" );
			}
		}
		for( AssociationEnd a : instanceOtherEnds ){
			// Lazy multi-valued ends are released through the repository instead of being nulled;
			// composite ends are left in place.
			if( _generator.isLazyFeature(a) && _jmi.isMultiple(a) ){
				line("repository.detachLazyFeature(" + NameUtil.getConstantName(_jmi.getName(a)) + ", this);");
			} else if( !isComposite(a) ) {
				line( vnameAssignment( a, "null", false )+";" );
			}
		}
		//detach ancestor model references
		line("super.detachModelReferences();");
		eblock();
	}
	private void generateGetElementContents()
	{
		// Children are the class-typed attributes plus every end whose opposite end is composite,
		// meaning this object owns the other side.
		line("public Set mdfGetElementContents()");
		sblock();
		line("Set ret = super.mdfGetElementContents();");
		for( Attribute a : instanceAttributes ){
			if( a.getType() instanceof MofClass ){
				if( upper(a) == 1 ){
					line( "ret.add("+_jmi.getter( getName( a ) )+");" );
				} else {
					line( "ret.addAll("+_jmi.getter( getName( a ) )+");" );
				}
			}
		}
		for( AssociationEnd a : instanceOtherEnds ){
			AssociationEnd oppositeEnd = _jmi.oppositeEnd( a );
			if( AggregationKindEnum.COMPOSITE == oppositeEnd.getAggregation() ){
				String name = _jmi.genName(a);
				if( a.getMultiplicity().getUpper() == 1 ){
					line( "ret.add("+_jmi.getter( name )+");" );
				} else {
					line( "ret.addAll("+_jmi.getter( name )+");" );
				}
			}
		}
		// Single-valued children are added even when unset, so the null they contribute is removed
		// here.
		line("ret.remove( null );");
		line("return ret;");
		eblock();
	}

	private void generateGetLoadedElementContents()
	{
		// Like mdfGetElementContents, but it gathers only artifacts that are already loaded.
		line("public Set<" + MDFObject.class.getCanonicalName() + "> mdfGetLoadedElementContents()");
		sblock();
		line("Set<" + MDFObject.class.getCanonicalName() + "> ret = super.mdfGetLoadedElementContents();");
		for( Attribute a : instanceAttributes ){
			if( a.getType() instanceof MofClass ){
				if( upper(a) == 1 ){
					generateLoadedArtifactAdd(a);
				} else {
					generateLoadedArtifactListAdd(a);
				}
			}
		}
		for( AssociationEnd a : instanceOtherEnds ){
			AssociationEnd oppositeEnd = _jmi.oppositeEnd( a );
			if( AggregationKindEnum.COMPOSITE == oppositeEnd.getAggregation() ){
				if( a.getMultiplicity().getUpper() == 1 ){
					generateLoadedArtifactAdd(a);
				} else {
					generateLoadedArtifactListAdd(a);
				}
			}
		}
		
		line("ret.remove( null );");
		line("return ret;");
		eblock();
	}

	/**
	 * Uses the internal getters and the raw MDFListImpl list so that no artifact is loaded while
	 * collecting; proxies stay proxies.
	 */
	private void generateGetInternalElementContents()
	{
		line("/**");
		line("/* DO NOT USE!!! stictly internal method");
		line("/* these method is used to get children without dynamically loading the real artefacts");
		line("/* the returned list may contain @link MDFObjectProxy objects");
		line("*/");
		line("public Set mdfGetInternalElementContents()");
		sblock();
		line("Set ret = super.mdfGetInternalElementContents();");
		for( Attribute a : instanceAttributes ){
			if( a.getType() instanceof MofClass ){
				if( upper(a) == 1 ){
					line( "ret.add("+_jmi.getterInternal( getName( a ) )+");" );
				} else {
					line( "ret.addAll(((ru.jallezo.mdf.impl.MDFListImpl)"+_jmi.getter( getName( a ) )+").internalGetList());" );
				}
			}
		}
		for( AssociationEnd a : instanceOtherEnds ){
			AssociationEnd oppositeEnd = _jmi.oppositeEnd( a );
			if( AggregationKindEnum.COMPOSITE == oppositeEnd.getAggregation() ){
				if( a.getMultiplicity().getUpper() == 1 ){
					line( "ret.add("+_jmi.getterInternal( _jmi.genName(a) )+");" );
				} else {
					line( "ret.addAll(((ru.jallezo.mdf.impl.MDFListImpl)"+_jmi.getter( _jmi.genName(a) )+").internalGetList());" );
				}
			}
		}
		
		line("ret.remove( null );");
		line("return ret;");
		eblock();
	}
	
	private void generateContainsInvisibleElementContents(){
		line("/**");
		line("/* This method is used to check if at least one of the direct children of this artifact is not visible for the user");
		line("*/");
		line("public boolean mdfContainsInvisbleElementContents()");
		sblock();

		// The ancestor check runs first so the search can stop early.
		sif("super.mdfContainsInvisbleElementContents()");
		line("return true;");
		eif();

		for( Attribute a : instanceAttributes ){
			if( a.getType() instanceof MofClass ){
				if( upper(a) == 1 ){
					String getter = _jmi.getterInternal( getName( a ) );
					// A child counts as invisible when it is a not-visible proxy, or a loaded
					// object without read access.
					line( "if("+getter+" instanceof "+MDF_NOT_VISIBLE_OBJECT_PROXY+" || ("+getter+" instanceof "+MDF_OBJECT+" && !(("+MDF_OBJECT+")"+getter+").hasReadAccess())) return true;" );
				} else {
					line("if((("+MDFListImpl.class.getCanonicalName()+")"+_jmi.getter(getName(a))+").containsInvisibleElements()) return true;");
				}
			}
		}
		for( AssociationEnd a : instanceOtherEnds ){
			AssociationEnd oppositeEnd = _jmi.oppositeEnd( a );
			if( AggregationKindEnum.COMPOSITE == oppositeEnd.getAggregation() ){
				if( a.getMultiplicity().getUpper() == 1 ){
					String getter = _jmi.getterInternal( _jmi.genName(a) );
					line( "if("+getter+" instanceof "+MDF_NOT_VISIBLE_OBJECT_PROXY+" || ("+getter+" instanceof "+MDF_OBJECT+" && !(("+MDF_OBJECT+")"+getter+").hasReadAccess())) return true;" );
				} else {
					line("if(((" + MDFListImpl.class.getCanonicalName() + ")" + _jmi.getter( _jmi.genName(a) )+").containsInvisibleElements()) return true;");
				}
			}
		}
		
		line("return false;");
		eblock();
	}

	private void collectCompositeEnds()
	{
		//keep only the composite association ends
		List<AssociationEnd> aes = collectAssociationEnds();
		_thisReuseAsssociationEnds = new ArrayList<AssociationEnd>();

		for( AssociationEnd aei : aes ){
			// Keeps only ends with COMPOSITE aggregation; the list is rebuilt on every call.
			if( aei.getAggregation() == AggregationKindEnum.COMPOSITE ){
					_thisReuseAsssociationEnds.add( aei );
			}
		}
	}

	
	private void generateLoadedArtifactListAdd(ModelElement a) {
		line( "mdfInternalAddLoadedArtifactList("+vnameInternalValue((AssociationEnd) a)+", ret);" );
	}
	
	private void generateLoadedArtifactAdd(ModelElement a) {
		line( "mdfInternalAddLoadedArtifact("+vnameInternalValue((AssociationEnd) a)+", ret);" );
	}
	
	//evaluates whether the given pair of association ends represent a ref-set association
	public boolean isRefSetAssociation( AssociationEnd a1, AssociationEnd a2 )
	{
		// True when either end is single-valued and the other end is a set; the test is symmetric.
		boolean a1a = upper(a1) == 1 && _jmi.isSet(a2);
		boolean a2a = upper(a2) == 1 && _jmi.isSet(a1);
		if( a1a || a2a )
			return true;
		else
			return false;
	}
	
	//evaluates whether the given pair of association ends represent a list-set association
	public boolean isListSetAssociation( AssociationEnd a1, AssociationEnd a2 )
	{
		// Both ends must be multi-valued, and exactly one of them ordered.
		boolean a1a = _jmi.isMultiple(a1) && _jmi.isMultiple(a2);
		boolean a1b = !isOrdered(a2) && isOrdered(a1) && a1a;
		boolean a2b = !isOrdered(a1) && isOrdered(a2) && a1a;
		if( a1b || a2b )
			return true;
		else
			return false;
	}
	
	//evaluates whether the given pair of association ends represent a ref-list association
	public boolean isRefListAssociation( AssociationEnd a1, AssociationEnd a2 )
	{
		// True when either end is a list and the other end is single-valued.
		boolean a1b = _jmi.isList(a1) && upper(a2) == 1;
		boolean a2b = _jmi.isList(a2) && upper(a1) == 1;
		if( a1b || a2b )
			return true;
		else
			return false;
	}
	
	
	

	/**
     * Collects the generation model instance attributes.
     */
    private void collectInstanceFeatures() {
        //collect features into instanceAttributes and instanceOtherEnds
        //so that similar things are only done once

        for( MofClass mci : notImpl() ){
            // The comparator-ordered sets drop duplicates found in several classes and give a
            // stable order to the generated code.
            collectInstanceAttributes( mci );
            collectInstanceOtherEnds( mci );
        }

        //make immutable
        instanceAttributes = Collections.unmodifiableSet( instanceAttributes );
        instanceOtherEnds = Collections.unmodifiableSet( instanceOtherEnds );
    }
    
    private void collectInstanceAttributes( MofClass mci ){
    	for( Object o : mci.getContents() ){
            if( o instanceof Attribute ){
                Attribute attr = (Attribute) o;
                // Derived, classifier-scoped and INTERNAL-tagged attributes get no generated
                // state.
                if( !attr.isDerived() &&
                    ( ScopeKindEnum.INSTANCE_LEVEL == attr.getScope() ) &&
                        !_generator.hasTag(attr, MDFTag.INTERNAL) )
                    instanceAttributes.add( attr );
            }
        }
    }
    
    private void collectInstanceOtherEnds( MofClass mci ){
        for( TypedElement typedElem : (Collection<TypedElement>) _jmi.elementsByType( mci ) ){
            if (typedElem instanceof AssociationEnd) {
                // The end typed by this class points at it; its opposite end is the feature that
                // instances of this class hold.
                AssociationEnd otherEnd = _jmi.oppositeEnd( (AssociationEnd ) typedElem );
                instanceOtherEnds.add( otherEnd );
            }
        }
    }

    class ContainedTypesFilter implements ITypesFilter
	{
	    private MofContainer container;
	    
	    ContainedTypesFilter( MofContainer container )
	    {
	        this.container = container;
	    }
	    
	    @Override
	    public boolean shouldAddType( MofClass mc )
	    {
	        // A type is accepted only when its root class maps to a collection of containers that
	        // includes this filter's container.
	        return ((Collection) _generator.getRootClassesToContainers().get( mc )).contains( container );
	    }
	}

	/**
	 * The class being generated; boolean flag layout is looked up against it.
	 */
	public MofClass thisCls;

}
