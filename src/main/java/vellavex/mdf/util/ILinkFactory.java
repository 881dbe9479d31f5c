package vellavex.mdf.util;

import vellavex.authentication.ILogin;
import vellavex.linking.exception.CreateLinkException;

import java.net.URL;
import java.util.Map;
import java.util.Set;

import ru.jallezo.mdf.ext.MDFObject;

/**
 * This class is to encapsulate the functionality to provide links to the model (and to get generic links to artifacts)
 */
public interface ILinkFactory
{
	/**
	 * All link methods throw CreateLinkException when a link cannot be built.
	 */
	public URL getShortArtifactLink(MDFObject artifact) throws CreateLinkException;

	public URL getShortLink() throws CreateLinkException;

	/**
	 * The flags choose which parts (servlet, data store path, host) the long link contains.
	 */
	public URL getLongLink(boolean addServlet, String viewerPath, boolean includeDataStorePath, boolean includeHost, Map<String, Boolean> uris,
			MDFObject selectedObject) throws CreateLinkException;

	public URL getLongLink(String externalURL, ILogin login) throws CreateLinkException;

	public String getTextURLs(Set<URL> urls);

	public String getHTMLURLs(Map<URL, String> properties);
}
