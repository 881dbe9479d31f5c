package vellavex.mdf.xmisynchronize;

/**
 * Versions of the XMI export format. Version 1.1.0 declares an XML namespace per metamodel URI;
 * version 1.0.0 writes every element with the UML prefix. toString() gives the version as written
 * to XMI.exporterVersion.
 */
public enum XMIExporterVersion
{
    /**
     * Constants are declared oldest first, so ordinal and compareTo follow version order.
     */
    V_1_0_0("1.0.0"),
    V_1_1_0("1.1.0");

    private final String version;

    private XMIExporterVersion(String version)
    {
        this.version = version;
    }

    @Override
    public String toString()
    {
        // Returns the version text, not the constant name, e.g. "1.1.0" for V_1_1_0.
        return version;
    }
}
