package com.h5g.ugplib.util;

import com.h5g.ugplib.log.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class Internet
{
    private static final String TAG = "[Internet.java]:";
    private static final int BUFLEN = 1024;
    /*
     * Converts raw bytes into an all-caps hex string
     *
     * @param pBytes Byte array to convert
     *
     * @return All caps String containing hex representation of pBytes elems
     */
    public static String bytesToHex(byte[] pBytes)
    {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < pBytes.length; i++)
        {
            // Masking drops the sign extension, so -1 prints as FF rather than FFFFFFFF. Values
            // below 16 get a leading 0, so 10 gives 0A.
            int curByteInt = pBytes[i] & 0xff;
            if (curByteInt < 16)
                output.append("0");
            output.append(Integer.toHexString(curByteInt).toUpperCase());
        }
        return output.toString();
    }

    /*
     * Returns UTF-8 bytes of given String.
     *
     * @param pString Any unicode String.
     *
     * @return UTF-8 byte representation of given String, or null on exception/error.
     */
    public static byte[] getUTF8Bytes(String pString)
    {
        // Returns null on failure, so callers must check before use.
        byte[] utf8Bytes = null;
        try
        {
            utf8Bytes = pString.getBytes("UTF-8");
        } catch (Exception e)
        {
            Log.w(TAG, e.toString());
        }
        return utf8Bytes;
    }

    /**
     * Reads the contents of the file into a String
     *
     * @param pFilePath String rep of path to file on disk
     * @return String contents
     * @throws IOException
     */
    public static String loadFileAsString(String pFilePath) throws IOException
    {
        // Opened before the try, so a failed open throws with no stream left to close.
        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(pFilePath), BUFLEN);
        try
        {
            ByteArrayOutputStream contents = new ByteArrayOutputStream(BUFLEN);
            byte[] buffer = new byte[BUFLEN];
            int numRead = 0;
            int runningTotal = 0;
            boolean isUTF8 = false;
            while ((numRead = reader.read(buffer)) != -1)
            {
                if (runningTotal == 0)
                {
                    // A fresh buffer holds zeros, so a first read shorter than three bytes cannot
                    // match the UTF-8 byte order mark. Only the first chunk is checked, since
                    // runningTotal is 0 only then.
                    if (buffer[0] == (byte) 0xEF && buffer[1] == (byte) 0xBB
                            && buffer[2] == (byte) 0xBF)
                    {
                        /* Disregard UTF-8 header */
                        contents.write(buffer, 3, numRead - 3);
                        isUTF8 = true;
                    }
                    else
                        contents.write(buffer, 0, numRead);
                }
                else
                    contents.write(buffer, 0, numRead);
                runningTotal += numRead;
            }
            // With the mark, the bytes are decoded as UTF-8. Without it, the platform default
            // charset is used.
            if (isUTF8)
                return new String(contents.toByteArray(), "UTF-8");
            else
                return new String(contents.toByteArray());
        } finally
        {
            try
            {
                // A close failure is only logged, so it cannot replace the returned text or an
                // exception already thrown by a read.
                reader.close();
            } catch (Exception e)
            {
                Log.w(TAG, e.toString());
            }
        }
    }

    /**
     * Gets the hardware MAC address of the requested interface
     *
     * @param pInterface
     *            String representation of the network interface you seek, null
     *            to get the MAC address of the first interface
     * @return MAC Address String or empty String if none available.
     */
    public static String getMACAddress(String pInterface)
    {
        try
        {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces)
            {
                // Names match ignoring case; a null name matches every interface.
                if (pInterface != null && !intf.getName().equalsIgnoreCase(pInterface))
                    continue;
                byte[] mac = intf.getHardwareAddress();
                // The first interface that passes the name check decides the result. With no
                // hardware address, it returns "" without trying later interfaces.
                if (mac == null)
                    return "";
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception e)
        {
            Log.w(TAG, e.toString());
        }
        return "";
    }

    /**
     * Gets the ip address of your device's network interface.
     *
     * @param pUseIPv4
     *            true if you want the IPv4 address
     * @return address String or "Uninitialized IP address" if none available.
     */
    public static String getIPAddress(boolean pUseIPv4)
    {
        try
        {
            // Returns the first non-loopback address of the requested family in enumeration order.
            // The fixed text at the end comes back instead of null when none is found or
            // enumeration fails.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces)
            {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs)
                {
                    if (!addr.isLoopbackAddress())
                    {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (pUseIPv4)
                        {
                            if (isIPv4)
                                return sAddr;
                        }
                        else
                        {
                            if (!isIPv4)
                            {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            Log.w(TAG, e.toString());
        }
        return "Uninitialized IP address";
    }
}
