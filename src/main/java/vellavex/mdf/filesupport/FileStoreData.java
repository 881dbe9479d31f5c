package vellavex.mdf.filesupport;

/**
 * Simple class holding the checksum and size of a file object.
 */
public class FileStoreData {

    /**
     * The checksum format and algorithm are whatever the caller supplies, and no null check is
     * made.
     */
    private String _checkSum;

    private long _size;

    public FileStoreData(String checkSum, long size) {
        _checkSum = checkSum;
        _size = size;
    }

    /**
     * Get the checksum of the file
     *
     * @return The checksum
     */
    public String getCheckSum() {
        return _checkSum;
    }

    /**
     * Get the size of a file in bytes
     *
     * @return The size in bytes
     */
    public long getSize() {
        return _size;
    }

}
