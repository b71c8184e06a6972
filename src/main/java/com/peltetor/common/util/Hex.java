/*
 * Converts between byte arrays and uppercase hexadecimal strings, two characters per byte.
 */
package com.peltetor.common.util;

/**
 * Hex Util
 */
public class Hex {
	
	public static String encode(byte[] bPlain){
		String rtnData = "";
		
		if(bPlain != null && bPlain.length > 0){
			StringBuffer sb = new StringBuffer( bPlain.length * 2 );
			for ( int i = 0; i < bPlain.length; i++ ) {
				// A byte below 16 gets a leading zero so it still takes two digits, e.g. 0x0A
				// becomes "0A" after uppercasing.
				if ( ( bPlain[i] & 0xFF ) < 16 ) // check we have 2 digits for number
					sb.append( '0' );
				sb.append( Integer.toString( bPlain[i] & 0xFF, 16 ) );
			}
			
			rtnData =  sb.toString().toUpperCase();
		}
		
		return rtnData;
	}
	
	public static byte[] decode(final String sCipher){
		byte[] result = null;
		
		// Null or empty input returns null, and a non-hex pair makes parseInt throw
		// NumberFormatException.
		if(sCipher != null && !"".equals(sCipher)){
			result = new byte[sCipher.length() / 2];
			for (int i = 0; i < result.length; i++) {
				result[i] = (byte) Integer.parseInt(sCipher.substring(2 * i, 2 * i + 2), 16);
			}
		}
		
		return result;
	}
}
