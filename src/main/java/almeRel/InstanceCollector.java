package almeRel;

import vellavex.mdf.util.filter.IFilterExtension;

import com.elredor.generalStore.utilities.mofmodel.MDFObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.jmi.reflect.RefClass;
import javax.jmi.reflect.RefObject;

import ru.jallezo.mdf.ext.MDFObject;
import ru.jallezo.mdf.ext.MDFOutermostPackage;

/**
 * Collects instances of one class name from every element of the given RefClass types, searching
 * inside a single outermost package.
 */
public class InstanceCollector 
{
	/** das outermostPackage in dem gesucht wird */
	private MDFOutermostPackage _outermostPackage = null;
	/** contains the classes that are being searched for */
	private Collection<Class<? extends RefClass>> classes = null;
	/** der Name des Classes */
	protected String		_className = null;
	/** subclasses are included */
	private boolean includeSubclasses = true;
	
	/** the filter to apply to the instances */
	private IFilterExtension filter = null;
	

	/**
	 * Convenience form with no filter, so every instance that is found is returned.
	 */
	public InstanceCollector(MDFOutermostPackage op, Class<? extends RefClass> classFilter, String className)
	{
		this(op,classFilter,className,null);
	}

	public InstanceCollector(MDFOutermostPackage op, Class<? extends RefClass> classFilter, String className,IFilterExtension filter)
	{
		this(op,asCollection(classFilter),className,filter);
	}

	/**
	 * @param outermostPackage das outermostPackage in dem gesucht werden soll
	 * @param classFilter the classes to consider
	 * @param className the classname of the instance
	 * @param filter the filter to apply to the instances, may be null
	 */
    public InstanceCollector(
            MDFOutermostPackage outermostPackage, 
            Collection<Class<? extends RefClass>>  classFilter, 
            String className, 
            IFilterExtension filter)
    {
        super();
        _outermostPackage = outermostPackage;
        this.classes = classFilter;
        _className = className;	
        this.filter = filter;
    }

	/**
	 * Wraps the single class in a new mutable list, so the main constructor only has to handle
	 * collections.
	 */
	private static Collection<Class<? extends RefClass>> asCollection(Class<? extends RefClass> classFilter)
	{
		Collection<Class<? extends RefClass>> list = new ArrayList<Class<? extends RefClass>>();
		list.add(classFilter);
		return list;
	}

	/**
	 * The result keeps the order in which the classes and references are searched. An instance
	 * reachable from two references appears twice, because duplicates are never removed.
	 */
	public List<MDFObject> getAllInstances()
	{
		List<MDFObject> list = new ArrayList<MDFObject>();
		for( Class<? extends RefClass> clazz : classes)
		{
			// Each object found for the type is used as a root for the instance search by class
			// name.
			Collection<? extends RefObject> navigableResults= MDFObjectUtil.getAllOfType(_outermostPackage, clazz);
			for (RefObject reference : navigableResults)
			{

				List<MDFObject> instances = MDFObjectUtil.getAllInstancesOfType(_className,
						(MDFObject) reference, includeSubclasses);

				for (MDFObject template : instances)
				{
				  // A null from the filter means the instance is dropped. Any other return value
				  // only lets the original instance through; the returned object is not added.
				  if(applyFilter(template) == null)
				  {
				    continue;
				  }
				  list.add(template);
				}
			}
		}
		return list;
	}

	/**
	 * Applies the filter to the instance
	 * returns null if the filter filters out
	 * @param instance
	 * @return the filtered instance or null
	 */
    private MDFObject applyFilter(MDFObject instance)
    {
      if(filter == null)
      {
        return instance;
      }
        // The second argument of the filter call is always passed as null.
        return (MDFObject) filter.filter(instance,null);
    }
	
}
