/*
 * Packs a folder into a zip archive with zip4j, either with plain DEFLATE compression or with
 * standard zip password encryption. Both public methods build ZipParameters, call addFolder on a
 * ZipFile at targetPath, and then use checkFileExists to report success by whether the archive
 * file is present. A ZipException is logged through LoggerUtil and turned into false, while other
 * runtime exceptions propagate.
 */
package cn.com.eldevan.wings.util;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
  * @ClassName ZipFileUtil.java
  * @Description zip压缩包管理，将文件添加到压缩包
 */
@SuppressWarnings("all")
public class ZipFileUtil {
	private static Logger logger = LoggerFactory.getLogger(ZipFileUtil.class);

	int COMP_STORE = 0;
	int COMP_DEFLATE = 8;
	int COMP_AES_ENC = 99;

	int DEFLATE_LEVEL_FASTEST = 1; // Ultra fast compression
	int DEFLATE_LEVEL_FAST = 3; // Fast compression
	int DEFLATE_LEVEL_NORMAL = 5; // Normal compression
	int DEFLATE_LEVEL_MAXIMUM = 7; // High compression
	int DEFLATE_LEVEL_ULTRA = 9; // Ultra high compression

	int ENC_NO_ENCRYPTION = -1;
	int ENC_METHOD_STANDARD = 0;
	int ENC_METHOD_AES = 99;

	int AES_STRENGTH_128 = 1;
	int AES_STRENGTH_192 = 2;
	int AES_STRENGTH_256 = 3;

	/**
	 * 用压缩后的方式生成压缩包
	 * @param targetPath 压缩包路径
	 * @param file 文件夹或文件夹
	 * @return boolean 压缩是否成功
	 */
	public static boolean addZipDefault(String targetPath, File file) {
		try {
			// Only the compression method is set, so the compression level stays at the
			// ZipParameters default.
			ZipFile zipFile = new ZipFile(targetPath);
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(CompressionMethod.DEFLATE);
			zipFile.addFolder(file, parameters);
			return checkFileExists(targetPath);
		} catch (ZipException e) {
            LoggerUtil.error(logger, "add zip file is failure: {0}", e.getMessage());
		}
		return false;
	}

	/**
	 * Success means only that a file exists at targetPath, so an archive already at that path also
	 * yields true.
	 */
	private static boolean checkFileExists(String targetPath) {
		File file = new File(targetPath);
		if (!file.exists()) {
            LoggerUtil.info(logger, "add zip file is exists");
			return false;
		}
        LoggerUtil.info(logger, "add zip file is success,target path is : {0}", targetPath);
		return true;
	}

	/**
	 * 使用加密的方式生成压缩包
	 * @param targetPath 压缩包路径
	 * @param file 文件夹或文件夹
	 * @param password 密码
	 * @return boolean 压缩是否成功
	 */
	public static boolean addZipEncrypt(String targetPath, File file, String password) {
		try {
			ZipFile zipFile = new ZipFile(targetPath);
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(CompressionMethod.DEFLATE);
			parameters.setCompressionLevel(CompressionLevel.NORMAL);
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
			// The password is set before addFolder so the entries are encrypted with it; a null
			// password throws NullPointerException here, outside the ZipException catch.
			zipFile.setPassword(password.toCharArray());
			zipFile.addFolder(file, parameters);
			return checkFileExists(targetPath);
		} catch (ZipException e) {
            LoggerUtil.error( logger, "add zip file is failure: {0}", e.getMessage());
		}
		return false;
	}

}
