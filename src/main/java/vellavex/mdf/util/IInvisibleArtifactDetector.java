package vellavex.mdf.util;

import javax.jmi.reflect.RefObject;

/**
 * Determines the visibility of specific artifacts, e.g. which configuration entities shall be displayed and which shall be hidden.
 */
public interface IInvisibleArtifactDetector
{
	/**
	 * This function is called to determine the visibility of specific artifacts.
	 * 
	 * @param artifact
	 *            artifact for which the visibility is to be determined
	 * @return <code>true</code> if the artifact shall be hidden, otherwise <code>false</code> to display the artifact.
	 */
	public boolean isInvisibleArtifact(RefObject artifact);
}
