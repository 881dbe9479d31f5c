/*
 * Narrows the container contract to instances: castTo and clone return instances, and
 * mdfCreateContainerType yields the type this instance belongs to, creating it when needed.
 */
package vellavex.core.mm.container;

import ru.jallezo.mdf.ext.MDFObject;

public interface MContainerInstance<T_RootType extends MDFObject> extends MContainer<T_RootType> {

	public static final String REVISION = "$Rev: 111241 $";
	

	public void setUUID(String uuid);

	public <T_DestinationRootType extends MDFObject> MContainerInstance<T_DestinationRootType> castTo(
			Class<T_DestinationRootType> destinationClass);

	public MContainerType<T_RootType> mdfCreateContainerType();
	
	public MContainerInstance<T_RootType> clone();
}
