/*
 * Holds an IPv4 address as four integer octets and converts it to a byte array or an InetAddress.
 * Equality compares the byte forms, and the hash packs the octets.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpAddress {

	public int firstOctet; // 第一个字节
	public int secondOctet; // 第二个字节
	public int thirdOctet; // 第三个字节
	public int fourthOctet; // 第四个字节

	public IpAddress(int firstOctet, int secondOctet, int thirdOctet,
			int fourthOctet) throws AppException3 {
		// Each octet must lie in 0 to 255, so 256 or -1 throws.
		if (firstOctet < 0 || firstOctet > 255 || secondOctet < 0
				|| secondOctet > 255 || thirdOctet < 0 || thirdOctet > 255
				|| fourthOctet < 0 || fourthOctet > 255) {
			throw new AppException3("Address is malformed.");
		}
		this.firstOctet = firstOctet;
		this.secondOctet = secondOctet;
		this.thirdOctet = thirdOctet;
		this.fourthOctet = fourthOctet;
	}

	public byte[] toBytes() {
		byte[] ipByte = new byte[4];
		ipByte[0] = ByteUtil.toByte(firstOctet);
		ipByte[1] = ByteUtil.toByte(secondOctet);
		ipByte[2] = ByteUtil.toByte(thirdOctet);
		ipByte[3] = ByteUtil.toByte(fourthOctet);
		return ipByte;
	}

	public InetAddress getAddress() throws UnknownHostException {
		return InetAddress.getByAddress(toBytes());
	}

	/**
	 * A null argument returns false; otherwise the byte forms are compared position by position.
	 */
	public boolean equals(Object another) {
		if (another == null)
			return false;

		byte[] anotherByte;
		try {
			if (false) {
				throw (AppException3) null;
			}
			byte[] thisByte = toBytes();
			anotherByte = ((IpAddress) another).toBytes();
			if (thisByte[0] == anotherByte[0] && thisByte[1] == anotherByte[1]
					&& thisByte[2] == anotherByte[2]
					&& thisByte[3] == anotherByte[3]) {
				return true;
			}
		} catch (AppException3 e) {
			// 不可能发生
		}
		return false;
	}

	public int hashCode() {
		int hash = (firstOctet << 24) + (secondOctet << 16)
				+ (thirdOctet << 8) + (fourthOctet);
		return hash;
	}

	public String toString() {
		return firstOctet + "." + secondOctet + "." + thirdOctet + "."
				+ fourthOctet;
	}
}
