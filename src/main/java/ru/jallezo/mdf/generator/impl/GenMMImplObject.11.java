package ru.jallezo.mdf.generator.impl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import javax.jmi.model.AssociationEnd;
import javax.jmi.model.Attribute;
import javax.jmi.model.Classifier;
import javax.jmi.model.MofClass;
import javax.jmi.model.MofContainer;
import javax.jmi.model.ScopeKindEnum;
import ru.jallezo.mdf.ext.SimpleDate;
import ru.jallezo.mdf.generator.GGenException;
import ru.jallezo.mdf.generator.ModelElementComparator;
import ru.jallezo.mdf.generator.NameUtil;
import ru.jallezo.mdf.generator.jmi.GenMMInterfaceWriter;
import ru.jallezo.mdf.impl.MDFOutermostPackageImpl;

public class GenMMImplObject extends GenMMInterfaceWriter
{

    /**
     * The comparator gives a fixed iteration order, so readRelations emits reads in a repeatable
     * sequence. Ends the comparator considers equal are kept only once.
     */
    protected Set<AssociationEnd>       instanceOtherEnds = new TreeSet<AssociationEnd>(new ModelElementComparator());
    public MofClass                   thisCls;

    private void generateReadMethods(Set<Attribute> instanceBooleanAttributes, int flagBlockSize) throws GGenException
    {
        override();
        line(
                "public void readArtifact("+MDFOutermostPackageImpl.SerializationEnvironment.class.getCanonicalName()+" serializationEnvironment, "+ 
                ObjectInputStream.class.getCanonicalName() + 
                " inputStream) throws " + IOException.class.getCanonicalName() +"," + ClassNotFoundException.class.getCanonicalName());
        sblock();
        if(flagBlockSize > 0)
        {
        	int firstBooleanAttributeNumber = getAllNonVolatileBooleanAttributesCount(thisCls,ScopeKindEnum.INSTANCE_LEVEL) - flagBlockSize;
        	// The number of flag bits used by inherited booleans, so the class's own bits start at
        	// this block and offset. For example, if FLAG_BLOCK_SIZE were 8, 10 inherited and 9
        	// own booleans give first bit 10, block 1 and offset 2.
        	int blockNumber = (int) Math.floor(firstBooleanAttributeNumber/FLAG_BLOCK_SIZE );
            int remainingBooleans = flagBlockSize;
            int indexInBlock = firstBooleanAttributeNumber % FLAG_BLOCK_SIZE;
            assertTrue("error in calculating index of boolean attribute in flag block", indexInBlock >= 0);
            // A block already started by inherited booleans is not read here. In the example
            // above, block 1 is skipped, leaving 9 - 6 = 3 bits, and only block 2 is read before
            // the count goes negative.
            do
            {
            	if(indexInBlock % FLAG_BLOCK_SIZE == 0)
            	{
            		line("_flagBlock" + blockNumber +" = inputStream.readByte();");
            	}
                remainingBooleans -= FLAG_BLOCK_SIZE - indexInBlock;
                indexInBlock = 0;
                blockNumber++;
            }
            while (remainingBooleans > 0);
        }
        // The attributes are read in this set's iteration order, which must match the order they
        // were written in. Booleans arrive only through the flag blocks above.
        for (Iterator<Attribute> attr = instanceBooleanAttributes.iterator(); attr.hasNext();)
        {
            Attribute attribute = attr.next();            
            Classifier type = attribute.getType();
            if(_jmi.isString(type))
            {
                // Strings, enums, lazy dates, simple dates, rich text, big numbers and boxed
                // values are preceded by a presence flag. When the flag is false, the field is
                // left unassigned.
                sif("inputStream.readBoolean()");
                    line(vnameAssignment(attribute, "internalReadString(inputStream)", false) + ";");
                eif();
            }
            else if (_jmi.isBoolean(type))
            {
            	throw new GGenException("Error in algorithm, boolean attributes should be already written.");
            }
            else if (_jmi.isInteger(type))
                line(vnameAssignment(attribute, "inputStream.readInt()", false) + ";");
            else if (_jmi.isLong(type))
                line(vnameAssignment(attribute, "inputStream.readLong()", false) + ";");
            else if(_jmi.isFloat(type))
                line(vnameAssignment(attribute, "inputStream.readFloat()", false) + ";");
            else if (_jmi.isDouble(type))
                line(vnameAssignment(attribute, "inputStream.readDouble()", false) + ";");
            else if (_jmi.isEnum(type))
            {
                sif("inputStream.readBoolean()");
                    line(vnameAssignment(attribute, "(" + _jmi.type(type) + ") inputStream.readObject()", false) + ";");
                eif();
            }
            else if (_jmi.isDate(type))
            {
                if(_generator.isLazyFeature(attribute))
                {
                    sif("inputStream.readBoolean()");
                        line(vnameAssignment(attribute, "new " + Date.class.getCanonicalName() +"(inputStream.readLong())", false) + ";");
                    eif();
                }
                else
                {
                    // A non-lazy date is stored as five separate byte fields, suffixed _0 to _4,
                    // rather than as one object.
                    for (int i = 0; i < 5; i++)
                        line(vname(attribute) + "_" + i + " = inputStream.readByte();");
                }
            }
            else if (_jmi.isSimpleDate(type))
            {
                sif("inputStream.readBoolean()");
                    line(vnameAssignment(attribute, "new " + SimpleDate.class.getCanonicalName() + "(inputStream.readLong())", false) + ";");
                eif();
            }
            else if(_jmi.isRichText(type))
            {
                sif("inputStream.readBoolean()");
                    line(vnameAssignment(attribute, "internalReadMDFRichText(inputStream)", false) + ";");
                    // A rich-text value read from the stream is bound to the current repository
                    // before use.
                    line(vnameValue(attribute) + ".setOutermostPackage(repository);");
                eif();                
            }
            else if(_jmi.isStruct(type))
            {
                throw new GGenException("Struct as data type is not supported for attributes - attribute in error is " + attribute.getName());
            }
            else if(_jmi.isBigInteger(type) || _jmi.isBigDecimal(type) || _jmi.isBoxed(type))
            {
                sif("inputStream.readBoolean()");
                line(vnameAssignment(attribute, "(" +_jmi.type(type) +")inputStream.readObject()", false) + ";");
            	eif();
            }
            else
            {
                throw new GGenException("Unsupported attribute type of attribute " + attribute.getName());
            }
        }

        // Subclass fields come first and the superclass's are read last, so the writer has to use
        // the same order.
        line("super.readArtifact(serializationEnvironment, inputStream);");
        eblock();

        override();
        line(
            "public void readRelations("+ MDFOutermostPackageImpl.SerializationEnvironment.class.getCanonicalName()+" serializationEnvironment, "+
            ObjectInputStream.class.getCanonicalName() +
            " inputStream) throws " + IOException.class.getCanonicalName());
        sblock();
        for (Iterator<AssociationEnd> it = instanceOtherEnds.iterator(); it.hasNext();)
        {
            AssociationEnd end = it.next();
            // Ends with composite aggregation are skipped and produce no read.
            if(isComposite(end))
                continue;
            line("//read " + getName(end));
            if (_jmi.isMulti(end))
            {
                AssociationEnd otherEnd = _jmi.oppositeEnd(end); 
                String fieldRaising = _jmi.genCollectionId(otherEnd);
                //we must generate attach lazy feature call
                if(_generator.isLazyFeature(end))
                {
                    line("repository.attachLazyFeature(" + 
                            NameUtil.getConstantName(_jmi.getName(end)) +
                            ", " +
                            "this, " +
                			"internalReadMultiRelation(" + 
                                isTypeOf(otherEnd) + ", " +
                                _jmi.genCollectionId(end) + ", " +
                				NameUtil.getConstantName(_jmi.getName(end)) + ", " +
                                fieldRaising + ", " +
                                _jmi.getConstantFullyQualified(end, otherEnd) + ", " +
                                isUnique(end) +  ", " + 
                    			isComposite(otherEnd) + ",inputStream,serializationEnvironment));");    
                }
                else
                {
                line(vname(end) + " = " + 
                	"internalReadMultiRelation(" + 
                        isTypeOf(otherEnd) + ", " +
                        _jmi.genCollectionId(end) + ", " +
                		NameUtil.getConstantName(_jmi.getName(end)) + ", " +
                        fieldRaising + ", " +
                        _jmi.getConstantFullyQualified(end, otherEnd) + ", " +
                        isUnique(end) +  ", " + 
            			isComposite(otherEnd) + ",inputStream,serializationEnvironment);");
                }
            }
            else
                line(vnameAssignment(end, "internalReadSingleRelation(inputStream,serializationEnvironment)", false) + ";");
        }
        line("super.readRelations(serializationEnvironment, inputStream);");
        eblock();
    }
    
    /**
     Accepts only root types that are not assigned to any container.
     */
    class NonRootTypesFilter implements GenMMInterfaceWriter.ITypesFilter
    {
        @Override
        public boolean shouldAddType(MofClass mc)
        {
            Collection containers = (Collection)_generator.getRootClassesToContainers().get(mc);
            if(containers.size()>0)
                return false;
            else
                return true;
        }
    }
    
    class ContainedRootTypesFilter implements GenMMInterfaceWriter.ITypesFilter
    {
        private MofContainer container;
        ContainedRootTypesFilter(MofContainer container)
        {
            super();
            this.container = container;
        }
        @Override
        public boolean shouldAddType(MofClass mc)
        {
            Collection containers = (Collection)_generator.getRootClassesToContainers().get(mc);
            // Types with no container mapping are accepted. A type is rejected only when its first
            // listed container is one of the containers nested in this container.
            if(containers!=null && containers.size()>0 && container.getContainedMofContainers().contains(containers.iterator().next()))
                return false;
            else
                return true;
        }
    }
    
    
    class ContainedTypesFilter implements GenMMInterfaceWriter.ITypesFilter
    {
        private MofContainer container;
        ContainedTypesFilter(MofContainer container)
        {
            super();
            this.container = container;
        }
        @Override
        public boolean shouldAddType(MofClass mc)
        {
            Collection containers = (Collection)_generator.getRootClassesToContainers().get(mc);
            // Accepts only types whose root-class mapping lists exactly this container.
            if(containers.contains(container))
                return true;
            else
                return false;
        }
    }
}//cls
