/*
 * Computes hex checksums of files with the native PniccJNI hash routine. A single file is read
 * fully into memory and hashed. For a list, each file's hex checksum is appended in list order,
 * and the joined text is UTF-8 encoded and hashed again, so changing the order changes the result.
 */
package com.peltetor.common.util;

import com.peltetor.crypto.jni.PniccJNI;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Check-sum 생성
 */
public class CheckSumUtil {

	public static String getFileCheckSum(final String filePath) throws Exception{
		String checkSum = "";
		
		// 체크섬 데이터 읽어오기
		byte[] bPlain = readBinaryFile(filePath);
		
		// A missing file (null bytes) or an empty file skips hashing and returns an empty string
		// instead of failing.
		if(bPlain != null && bPlain.length > 0){
			PniccJNI pniccJni = new PniccJNI();
			
			// 체크섬 생성
			byte[] bHash = pniccJni.GenHASH((byte) 4, bPlain);
			
			if(bHash != null && bHash.length > 0){
				checkSum = Hex.encode(bHash);
			}else{
				throw new Exception("HASH data vlaue is null");
			}
			
		}
		return checkSum;
	}
	
	public static String getFilesCheckSum(final List<String> filePathList) throws Exception{
		String checkSum = "";
		StringBuffer checksumBuffer = new StringBuffer();
		
		// A null list returns an empty string without hashing.
		if(filePathList != null){
			for (String filePath : filePathList) {
				// A missing or empty file adds an empty string here, so it adds nothing to the
				// combined input.
				String fileCheckSum = getFileCheckSum(filePath);
				if(fileCheckSum != null){
					checksumBuffer.append(fileCheckSum);
				}
			}
			byte[] bPlain = StrUtil.convertByteArray(checksumBuffer.toString(), "UTF-8");
			
			if(bPlain != null && bPlain.length > 0){
				PniccJNI pniccJni = new PniccJNI();
				
				// 체크섬 생성
				byte[] bHash = pniccJni.GenHASH((byte) 4, bPlain);
				
				if(bHash != null && bHash.length > 0){
					checkSum = Hex.encode(bHash);
				}else{
					throw new Exception("HASH data vlaue is null");
				}
			}else{
				throw new Exception("String to byte[] convert error");
			}
			
		}
		return checkSum;
	}
	
	
	/**
	 * Returns null when the file does not exist; otherwise it returns the whole content, read in
	 * 4096-byte chunks. Both streams are closed in finally, even if reading throws.
	 */
	private static byte[] readBinaryFile(String file_path) throws IOException {
		byte[] bReturn = null; 
  
		ByteArrayOutputStream ous = null; 
		DataInputStream ios = null; 

		try { 
			File file = new File(file_path); 
			if(file != null && file.exists()){
				byte[] buffer = new byte[4096]; 
				ous = new ByteArrayOutputStream(); 
				ios = new DataInputStream(new FileInputStream(file)); 
				int read = 0; 
				while ((read = ios.read(buffer)) != -1){ 
					ous.write(buffer, 0, read); 
				} 
				bReturn = ous.toByteArray();
			}
		} finally { 
			try { 
				if (ous != null) ous.close(); 
			} catch (IOException e) { 
				throw e; 
			} 
	  
			try { 
				if (ios != null) ios.close(); 
			} catch (IOException e) { 
				throw e; 
			} 
		}
		
		return bReturn; 
	}
}
