/*
 * Reads device details: the first non-loopback IP address with IPv4 preferred, a MAC address from
 * eth0 or else wlan0, the ANDROID_ID and the Bluetooth adapter name. It also has byte, hex and
 * file-reading helpers. The private lookups walk every network interface and give null on failure,
 * and the public properties turn that into an empty string.
 */
package brivitia.common.utility

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.net.NetworkInterface
import java.nio.charset.Charset
import java.util.Collections
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.provider.Settings

/**
 * Information of Mobile
 */
class MobileInformationUtil {

    /**
     * Returns the first non-loopback address of the wanted family, where text without ':' counts
     * as IPv4; no match or any exception gives null.
     */
    private fun getIPAddress(useIPv4: Boolean): String? {
        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                val addrs = Collections.list(intf.inetAddresses)
                for (addr in addrs) {
                    if (!addr.isLoopbackAddress) {
                        val sAddr = addr.hostAddress
                        val isIPv4 = sAddr.indexOf(':') < 0

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr
                        } else {
                            if (!isIPv4) {
                                val delim = sAddr.indexOf('%') // drop ip6 zone suffix
                                // e.g. "fe80::1%wlan0" becomes "FE80::1".
                                return if (delim < 0) sAddr.toUpperCase() else sAddr.substring(0, delim).toUpperCase()
                            }
                        }
                    }
                }
            }
        } catch (ignored: Exception) { }
        return null
    }

    /**
     * Get utf8 byte array.
     * @return byte array
     */
    fun getUTF8Bytes(str: String): ByteArray? {
        var utf8Bytes: ByteArray?
        try {
            utf8Bytes = str.toByteArray(charset("UTF-8"))
        } catch (e: Exception) {
            utf8Bytes = null
        }

        return utf8Bytes
    }

    /**
     * A null name takes the first interface; otherwise the name is matched ignoring case.
     */
    private fun getMACAddress(interfaceName: String?): String? {
        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                if (interfaceName != null) {
                    if (!intf.name.equals(interfaceName, ignoreCase = true)) continue
                }
                // The first matched interface decides the result: one with no hardware address
                // returns "" and ends the search.
                val mac = intf.hardwareAddress ?: return ""
                val buf = StringBuilder()
                for (aMac in mac)
                    // Each byte becomes two uppercase hex digits plus ':', and the last ':' is
                    // then removed, so bytes 0x0A, 0x1B give "0A:1B".
                    buf.append(String.format("%02X:", aMac))
                if (buf.isNotEmpty())
                    buf.deleteCharAt(buf.length - 1)
                return buf.toString()
            }
        } catch (ignored: Exception) {
        }
        return null
    }

    @Throws(IOException::class)
    fun loadFileAsString(filename: String): String {
        val BUFLEN = 1024
        // Errors opening the file propagate as IOException; the finally block closes the stream
        // and ignores close errors.
        val `is` = BufferedInputStream(FileInputStream(filename), BUFLEN)
        try {
            val baos = ByteArrayOutputStream(BUFLEN)
            val buffer = ByteArray(BUFLEN)
            var length: Int = `is`.read(buffer)
            var i = 0
            var isMicrosoftBom = false
            while (length != -1) {
                // i counts the bytes read so far, so only the first chunk is checked. When its
                // first three bytes match, they are dropped and the text is decoded as UTF-8;
                // otherwise the platform default charset is used.
                if (i == 0 && buffer[0] == 0xef.toByte() && buffer[1] == 0xbb.toByte() && buffer[2] == 0xbf.toByte()) {
                    // Microsoft BOM であるらしい
                    isMicrosoftBom = true
                    baos.write(buffer, 3, length - 3)
                } else {
                    baos.write(buffer, 0, length)
                }
                i += length
                length = `is`.read(buffer)
            }
            return if (isMicrosoftBom)
                String(baos.toByteArray(), Charset.forName("UTF-8"))
            else
                String(baos.toByteArray())
        } finally {
            try {
                `is`.close()
            } catch (ex: Exception) {
            }
        }

    }

    fun bytesToHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            // Masking maps the signed byte to 0..255, so -1 gives "FF", and 5 gives "05" after the
            // leading zero.
            val intVal = b.toInt() and 0xff
            if (intVal < 0x10)
                sb.append('0')
            sb.append(Integer.toHexString(intVal).toUpperCase())
        }
        return sb.toString()
    }


     val iPAddress: String
        get() {
            // IPv6 is tried only when no IPv4 address is found; finding neither gives "".
            var ip = getIPAddress(true) // IPv4
            if (ip == null)
                ip = getIPAddress(false) // IPv6
            return ip ?: ""
        }
     val mACAddress: String
        get() {
            // wlan0 is tried only when eth0 gives null, so an eth0 with no hardware address
            // returns "" without the fallback.
            var mac = getMACAddress("eth0")
            if (mac == null)
                mac = getMACAddress("wlan0")
            return mac ?: ""
        }
}

/************ BLUETOOTH权限 ************
<uses-permission android:name="android.permission.BLUETOOTH"></uses-permission>
<uses-permission android:name="android.permission.BLUETOOTH_ADMIN"></uses-permission>
 ************ BLUETOOTH权限 ************/
/**
 * 获取手机唯一标识符（ANDROID_ID）
 */
fun Context?.getMobileId(): String {
    if (this == null) {
        return ""
    }
    // Any exception is printed and gives "".
    return try {
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * 获取手机名称【BLUETOOTH权限】
 */
fun Context?.getPhoneName(): String {
    // A missing Bluetooth adapter or any other exception gives "".
    return try {
        val myDevice = BluetoothAdapter.getDefaultAdapter()
        myDevice.name
    } catch (e: Exception) {
        ""
    }
}
