/*
 * Static helpers over the parent chains of MContainer trees. commonAncestor finds a shared
 * container by calling isDescendant again and again, and collectElementsByType walks a tree
 * downward, gathering matches into a set the caller supplies.
 */
package almeRel;

import vellavex.core.mm.container.MContainer;

import java.util.Iterator;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;

public class ContainerUtil {

	public static MContainer<?> commonAncestor(MContainer<?> c1, MContainer<?> c2){
		if (c1==null|| c2==null){
			return null;
		}else if (c1==c2){
			return c1;
		}else {
			if (isDescendant(c1, c2)){
				//c1 is the ancestor
				return c1;
				
			}else if (isDescendant(c2, c1)){
				//c2 is the ancestor
				return c2;
			}else {
				// Neither container is above the other, so both parent chains are climbed one step
				// per round, and each round asks whether a climbed container sits above the other
				// start. When either chain reaches its top, null is returned.
				MContainer<?> current1=c1.mdfGetParentContainer();
				MContainer<?> current2=c2.mdfGetParentContainer();
				
				while (current1!=null && current2!=null){
					if (isDescendant(current1, c2)){
						return current1;
					}
					
					if (isDescendant(current2, c1)){
						return current2;
					}
					
					current1=current1.mdfGetParentContainer();
					current2=current2.mdfGetParentContainer();
				}
				
				//no ancestor
				return null;
				
				
			}			
		}
	}

	/**
	 * Walks up from descendant's parent until it meets parent or runs out, so isDescendant(c, c)
	 * is false.
	 */
	public static boolean isDescendant(MContainer<?> parent, MContainer<?> descendant){
		MContainer<?> current=descendant.mdfGetParentContainer();
		while (current!=null && current!= parent){
			current=current.mdfGetParentContainer();
		}
		if (current!=null){
			return true;
		}else {
			return false;
		}
	}
	
	public static void collectElementsByType(MContainer<?> container, String typeName, Set<MDFObject> accumulator){
		//current container
		MDFObject self=container.mdfGetElementByTypeUUID(typeName);
		if (self!=null){
			accumulator.add(self);
		}
		
		//children (recursive)
		for (Iterator<?> it=container.mdfGetChildContainer().iterator();it.hasNext();){
			MContainer<?> child=(MContainer<?>)it.next();
			collectElementsByType(child, typeName, accumulator);			
		}				
	}
	
	
}
