package vellavex.mdf.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.UUID;

public final class UUIDFactory {
    
    protected static InetAddress mAddress = null;
    /**
     * Empty when the host lookup fails, so UUIDs then consist of time and sequence only.
     */
    private static String macAddressId = ""; // hex form of the local host address
    private static long lastTime = System.currentTimeMillis();
    private static int sequence = 0;

    // GUID constants
    private final static int GUID_LENGTH = 32;

    static {
        // initialize local machine ID (with exception handling)
        try {
            mAddress = InetAddress.getLocalHost();
            if (mAddress != null) {
                StringBuffer sb = new StringBuffer();
                int lint = 0;
                byte[] address = mAddress.getAddress();
                for (int idx=0; idx<address.length; idx++) {
                    // Bytes are signed, so negative bytes are added as negatives and can change
                    // higher bits; the result is not a plain byte-wise hex dump and can overflow
                    // int for addresses longer than four bytes.
                    lint = (lint << 8) + address[idx];
                }
                sb.append(Integer.toHexString(lint));
                macAddressId = sb.toString();
            }
        }
        catch(UnknownHostException unEx) {
            System.out.println("ERROR: unable to get localhost information.  UUIDs will not be unique.");
        }
    } // end init
    
    public static synchronized String createUUID() {
        StringBuffer newUUID = new StringBuffer(macAddressId);
        
        appendTimeAndSequence(newUUID);
        
        return newUUID.toString();
    } // end createUUID

    private static void appendTimeAndSequence(StringBuffer pStringBuffer) {
        // reset the sequence once it is exhausted
        if (sequence == Integer.MAX_VALUE) {
            long currentTime;

            // loop until we get a distinct time
            while (true) {
                currentTime = System.currentTimeMillis();
                // Requires at least 10 ms past the previous time before restarting the sequence at
                // 0.
                if (currentTime >= (lastTime + 10)) {
                    break;
                }

                try {
                    Thread.sleep(10);
                } catch (InterruptedException interEx) {
                }
            }

            lastTime = currentTime;
            sequence = 0;
        }

        // append time and sequence information
        pStringBuffer.append(Long.toHexString(lastTime));
        // Neither time nor sequence is padded, so the pieces have variable width.
        pStringBuffer.append(Integer.toHexString(sequence++));

    } // appendTimeAndSequence(StringBuffer)

    public static String getMACAddressID() {
        return macAddressId;
    } // end getMACAddressID

    /**
     * Generates a GUID from a random UUID as upper-case hex digits without dashes.
     */
    public static String generateGUID() {
	// randomUUID yields 36 characters including 4 dashes; dropping them gives exactly GUID_LENGTH
	// (32).
	String uuid = java.util.UUID.randomUUID().toString();

	StringBuffer bf = new StringBuffer(GUID_LENGTH);

	for (int i = 0; i < uuid.length(); i++) {
	    char c = uuid.charAt(i);
	    switch (c) {
	    case 'a':
		bf.append('A');
		break;
	    case 'b':
		bf.append('B');
		break;
	    case 'c':
		bf.append('C');
		break;
	    case 'd':
		bf.append('D');
		break;
	    case 'e':
		bf.append('E');
		break;
	    case 'f':
		bf.append('F');
		break;
	    case '-':
		break;
	    default:
		bf.append(uuid.charAt(i));
	    }
	}
	return bf.toString();
    } // end generateGUID
}
