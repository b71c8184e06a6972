/*
 * Collects the host's non-loopback IPv4 addresses from every network interface and can join them
 * into one comma-separated string. If interface lookup fails, the error is logged and the
 * addresses found so far are returned.
 */
package com.peltetor.agt5.common.util;

import com.peltetor.agt5.framework.log.PniLogger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 네트워크 Util
 */
public class NetworkUtil {
	
	private final static PniLogger LOGGER = PniLogger.getLogger();
	
	public static String getServerIp(){
		String serverIp = "";
		List<String> serverIpList = getServerIpList();
		
		int i = 0;
		for(String temp : serverIpList){
			serverIp += temp;
			if(i < serverIpList.size()-1){
				serverIp += ",";
			}
			i ++;
		}
		
		return serverIp;
	}

	
	public static List<String> getServerIpList(){
		List<String> serverIpList = new ArrayList<String>();
		
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
				List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
				
				for(InterfaceAddress interfaceAddress : interfaceAddresses){
					InetAddress address = interfaceAddress.getAddress();
					
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						serverIpList.add(address.getHostAddress());
					}
				}
			}		
		} catch (SocketException e) {
			// The scan stops on a SocketException, but addresses added before it are still
			// returned.
			LOGGER.error(e.getMessage());
		}
		
		return serverIpList;
	}
}
