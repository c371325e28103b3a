/*
 * Records the result of a NAT-type probe: the local address and port used, the public address and
 * port the server reported, an error code and reason, and one NAT category. The prober fills it in
 * through setters. Each category query returns true only when no error was recorded and that
 * category is the one set, so an errored or unclassified result answers false to all of them.
 */
package com.telraria.smarthome.stunservice;

import java.net.InetAddress;

public class DiscoveryInfo {

	/**
	 * Private, so callers reach a category only through the named set and is methods. Only one
	 * value is held, and the last setter called wins.
	 */
	private enum NatType {
		OPEN_ACCESS, BLOCKED_UDP, FULL_CONE, RESTRICTED_CONE, PORT_RESTRICTED_CONE, SYMMETRIC, SYMMETRIC_UDP_FIREWALL
	}

	public InetAddress testIP;
	public int localPort;
	public InetAddress publicIP;
	public int publicPort;

	public boolean error;
	public int errorResponseCode;
	public String errorReason;
	public NatType natType;

	/**
	 * Starts with no error and no category, so every category query is false until a setter runs.
	 * Ports start at zero and publicIP at null.
	 */
	public DiscoveryInfo(InetAddress testIP) {
		this.testIP = testIP;
		error = false;
		errorResponseCode = 0;
		natType = null;
	}

	/**
	 * Returns the address given to the constructor, which DiscoveryTest also binds its sockets to.
	 */
	public InetAddress getLocalIP() {
		return testIP;
	}

	public int getLocalPort() {
		return localPort;
	}

	public InetAddress getPublicIP() {
		return publicIP;
	}

	public int getPublicPort() {
		return publicPort;
	}

	/**
	 * The error check comes before the category check. After setError this returns false even if
	 * BLOCKED_UDP was set, and every query below repeats the same order.
	 */
	public boolean isBlockedUDP() {
		if (error) {
			return false;
		}
		if (natType == null) {
			return false;
		}

		return natType.equals(NatType.BLOCKED_UDP);
	}

	public boolean isError() {
		return error;
	}

	public boolean isFullCone() {
		if (error) {
			return false;
		}
		if (natType == null) {
			return false;
		}

		return natType.equals(NatType.FULL_CONE);
	}

	public boolean isOpenAccess() {
		if (error) {
			return false;
		}
		if (natType == null) {
			return false;
		}

		return natType.equals(NatType.OPEN_ACCESS);
	}

	public boolean isPortRestrictedCone() {
		if (error) {
			return false;
		}
		if (natType == null) {
			return false;
		}

		return natType.equals(NatType.PORT_RESTRICTED_CONE);
	}

	public boolean isRestrictedCone() {
		if (error) {
			return false;
		}
		if (natType == null) {
			return false;
		}

		return natType.equals(NatType.RESTRICTED_CONE);
	}

	public boolean isSymmetric() {
		if (error) {
			return false;
		}
		if (natType == null) {
			return false;
		}

		return natType.equals(NatType.SYMMETRIC);
	}

	public boolean isSymmetricUDPFirewall() {
		if (error) {
			return false;
		}
		if (natType == null) {
			return false;
		}

		return natType.equals(NatType.SYMMETRIC_UDP_FIREWALL);
	}

	public void setBlockedUDP() {
		natType = NatType.BLOCKED_UDP;
	}

	/**
	 * Leaves natType as it is. A category set earlier stays stored but is hidden from every query
	 * by the error flag.
	 */
	public void setError(int responseCode, String reason) {
		error = true;
		errorResponseCode = responseCode;
		errorReason = reason;
	}

	public void setFullCone() {
		natType = NatType.FULL_CONE;
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	public void setOpenAccess() {
		natType = NatType.OPEN_ACCESS;
	}

	public void setPortRestrictedCone() {
		natType = NatType.PORT_RESTRICTED_CONE;
	}

	/**
	 * Despite the parameter name, this stores the server-reported public address; setPublicPort
	 * likewise stores the public port.
	 */
	public void setPublicIP(InetAddress localIP) {
		this.publicIP = localIP;
	}

	public void setPublicPort(int localPort) {
		this.publicPort = localPort;
	}

	public void setRestrictedCone() {
		natType = NatType.RESTRICTED_CONE;
	}

	public void setSymmetric() {
		natType = NatType.SYMMETRIC;
	}

	public void setSymmetricUDPFirewall() {
		natType = NatType.SYMMETRIC_UDP_FIREWALL;
	}
}
