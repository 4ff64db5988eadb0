/*
 * Builds paths under the configured speech and download folders; WAV and MP3 paths share one name
 * scheme, a second-resolution timestamp followed by a random four-digit suffix.
 */
package com.soldevia.voisky;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class FileNameBuilder {

	public String getRandomFileName(){
		Random random = new Random();
		int randomNum = random.nextInt(10000);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateFormater = format.format(new Date());
		// %04d zero-pads the suffix, so 42 becomes 0042 and every name is 18 digits; names made in
		// the same second clash only when the random draws match.
		String fileName = dateFormater + String.format("%04d", randomNum);
		return fileName;
	}

	public String getVoicePath(){
		return Configuration.musicPath;
	}

	public String getVoiceFilePath(){
		return new StringBuffer(getVoicePath()).append("/").append(
				getRandomFileName()).append(".wav").toString();
	}

	public String getMP3FilePath(){
		return new StringBuffer(getVoicePath()).append("/")
				.append(getRandomFileName()).append(".mp3").toString();
	}
	public String getDownloadPath() {
		return Configuration.downloadPath;
	}
	public String getDownloadFilePath( String downloadFileName) {
		return new StringBuffer(getDownloadPath())
		.append("/").append(downloadFileName).toString();
	}
}
