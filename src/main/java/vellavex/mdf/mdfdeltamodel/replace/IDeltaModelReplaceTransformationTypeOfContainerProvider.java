package vellavex.mdf.mdfdeltamodel.replace;

import vellavex.utilities.Pair;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * OSGi service that creates, below the modification composite of a replace transformation, the
 * container that takes the artefacts without a match in the existing model. The type of the
 * container depends on the metamodel.
 */
public interface IDeltaModelReplaceTransformationTypeOfContainerProvider {

	/**
	 * Creates the container for additional artefacts below the composite.
	 * 
	 * @param composite the modification composite to add the container to
	 * @param name the name of the new container
	 * @return the new container and the name of its feature that takes the additional artefacts
	 */
	Pair<MDFObject, String> createContainerForAdditionalArtifacts(MDFObject composite, String name);
}
