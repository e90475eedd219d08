package cn.com.eldevan.wings.util.ftp;

import cn.com.eldevan.wings.util.CheckUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;
import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class WingsZipUtil {

    private final static String FOLDER_IS_EMPTY_NOTHING_TO_DELETE = "Folder is Empty! Nothing To Delete!";
    public final static String FILE_RENAME_IS_FAILURE = "File rename is failure";

    private Logger logger = LoggerFactory.getLogger(WingsZipUtil.class);
    @Autowired
    private WingsFtpUtil wingsFtpUtil;
    @Autowired
    private FtpClientProperties baseProperties;

    public static final String JAVA_SUFFIX = "java";
    public static final String PROPERTIES_SUFFIX = "properties";
    public static final String XML_SUFFIX = "xml";

    private static final int BUFFER = 8192;

    /**
     * spot
     */
    private static final String STRING_SPOT = ".";

    /**
     * .zip string
     */
    private static final String STRING_SPOT_ZIP = ".zip";

    private static final String STRING_SUFFIX = "/";

    private final static String FILE_ZIP_PATH_COULD_NOT_BE_EMPTY = "File zip path could not be Empty!";
    private final static String FILE_ZIP_PATH_IS_NOT_CORRECT = "File zip path is not correct!";

    /**
     * Download the zip file from the FTP service to the local device, unzip it
     * and upload the extracted folder to the FTP service
     *
     * @param relativePath zip file relative path
     * @param unZipFileName unzip file name
     * @return success or not
     */
    public boolean unZipFileToZipPath(String relativePath,String unZipFileName) {

        // Strips the absolute path and the separator after it, e.g. "/home/ftp/a/b.zip" with
        // absolute "/home/ftp" gives "a/b.zip".
        if(relativePath.startsWith(baseProperties.getAbsolutePath())){
            relativePath = relativePath.substring(baseProperties.getAbsolutePath().length()+1);
        }

        String sourcePath = baseProperties.getAbsolutePath() + STRING_SUFFIX + relativePath;
        String localPath = baseProperties.getLocalPath();
        // download the zip file from the FTP service into the local device
        String zipPath = wingsFtpUtil.downloadFileToLocal(sourcePath, localPath);
        if (StringUtils.isEmpty(zipPath)) {
            logger.warn("Download Zip File Failed!");
            return false;
        }
        // unzip the compressed files to the current folder.
        String unZipPath = "";
        // Local folder of the downloaded zip, with trailing "/", e.g. "/tmp/b.zip" gives "/tmp/".
        if (zipPath.contains("/")) {
            unZipPath = zipPath.substring(0, zipPath.lastIndexOf("/") + 1);
        } else {
            unZipPath = zipPath.substring(0, zipPath.lastIndexOf(File.separator) + 1);
        }
        String localFilePath = this.unZip(zipPath, unZipPath,unZipFileName);

        // upload the folder to the FTP service
        // get the absolute path of the zip file
        String targetPath = "";
        // Remote folder that holds the zip, so the extracted folder is uploaded beside it.
        if (sourcePath.contains("/")) {
            targetPath = sourcePath.substring(0, sourcePath.lastIndexOf("/"));
        } else {
            targetPath = sourcePath.substring(0, sourcePath.lastIndexOf(File.separator));
        }
        String uploadPath = wingsFtpUtil.uploadEntireLocalFolder(localFilePath, targetPath, CheckUtil.JAVA_SUFFIX);

        // delete the temporary file
        File tmpFile = new File(zipPath);
        this.deleteZip(localFilePath, tmpFile);
        return uploadPath != null;
    }

    /**
     * delete Zip
     *
     * @param absolute
     * @param tmpFile
     */
    private void deleteZip(String absolute, File tmpFile) {
        // The zip is removed first, then the extracted contents, and last the folder, which
        // File.delete removes only once it is empty.
        tmpFile.delete();
        this.deleteTarget(absolute);
        File file = new File(absolute);
        file.delete();
    }

    /**
     * delete a absolute path
     *
     * @param filePath
     */
    private void deleteTarget(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        String[] list = file.list();
        if (list == null) {
            logger.warn(FOLDER_IS_EMPTY_NOTHING_TO_DELETE);
            return;
        }
        File temp = null;
        String path = null;
        // Files are deleted directly; subfolders are emptied by recursion and then deleted.
        for (String item : list) {
            path = filePath + File.separator + item;
            temp = new File(path);
            if (temp.isFile()) {
                temp.delete();
            } else if (temp.isDirectory()) {
                this.deleteTarget(path);
                new File(path).delete();
            }
        }
    }

    /**
     * Decompression method
     *
     * @param zipPath    The path to the compressed file that needs to be decompressed
     * @param unZipPath  The decompressed file path
     * @param unZipFileName unZip the file rename,if unZip file name is null, we will  not rename it.
     */
    public String unZip(String zipPath, String unZipPath,String unZipFileName) {
        if (StringUtils.isEmpty(zipPath)) {
            throw new IllegalArgumentException(FILE_ZIP_PATH_COULD_NOT_BE_EMPTY);
        }
        if (unZipPath.endsWith(STRING_SUFFIX)) {
            unZipPath = StringUtils.removeEnd(unZipPath, STRING_SUFFIX);
        }

        //必须要保证解压缩的文件的结构最外层是唯一的路径
        unZipPath = unZipPath + STRING_SUFFIX;
        File pathFile = new File(zipPath);
        if (!pathFile.exists()) {
            throw new IllegalArgumentException(FILE_ZIP_PATH_IS_NOT_CORRECT);
        }
        ZipFile zipFile = null;
        try {
            OutputStream out = null;
            zipFile = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String zipEntryName = entry.getName();
                InputStream in = zipFile.getInputStream(entry);
                try {
                    // determine if there is a folder. If there is no folder, create it.
                    String outPath = unZipPath + zipEntryName;
                    // skip entries that would be extracted outside the unzip folder
                    if (!new File(outPath).getCanonicalPath()
                            .startsWith(new File(unZipPath).getCanonicalPath() + File.separator)) {
                        logger.warn("Skip zip entry outside the unzip folder :" + zipEntryName);
                        continue;
                    }
                    // Zip entry names always use "/", so the parent folder is cut at the last "/":
                    // "b/sub/A.java" creates ".../b/sub".
                    File file = new File(outPath.substring(0, outPath.lastIndexOf(STRING_SUFFIX)));
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // determine if it is a folder. If it is a folder, there is no need to extract files.
                    if (new File(outPath).isDirectory()) {
                        continue;
                    }
                    /** ok, it must be a file, let's decompress file */
                    out = new FileOutputStream(outPath);
                    byte[] buf = new byte[BUFFER];
                    int len;
                    // read returns -1 at end of stream; 0 cannot occur with a non-empty buffer.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } catch (Exception e) {
                    logger.error("Current error file name :" + zipEntryName);
                    logger.error(e.getMessage(), e);
                    throw new IllegalStateException("Current error file name :" + zipEntryName, e);
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                }
            }
        } catch (IOException e) {
            logger.error("解压缩方法方法中出现IO流异常", e);
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(zipFile);
        }
        String unZipName = "";
        // Assumes one top-level folder named after the zip, e.g. "/tmp/b.zip" yields "/tmp/b".
        if (zipPath.contains("/")) {
            unZipName = unZipPath + zipPath.substring(zipPath.lastIndexOf("/") + 1, zipPath.lastIndexOf("."));
        } else {
            unZipName = unZipPath + zipPath.substring(zipPath.lastIndexOf(File.separator) + 1, zipPath.lastIndexOf("."));
        }
        //如果不需要重命名,直接返回解压后的文件名
        if (StringUtils.isEmpty(unZipFileName)){
            return unZipName;
        }
        String renameUnZipName = unZipPath + unZipFileName;
        File unZipFile = new File(unZipName);
        File renameUnZipFile = new File(renameUnZipName);
        // The rename moves "/tmp/b" to "/tmp/" + unZipFileName; a failed rename is reported as an
        // exception.
        boolean flag = unZipFile.renameTo(renameUnZipFile);
        if(!flag){
            throw new IllegalArgumentException(FILE_RENAME_IS_FAILURE);
        }
        return renameUnZipName;
    }
}
