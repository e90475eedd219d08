/*
 * Wraps a pool of Apache Commons Net FTP clients and uses it to read remote text files, store
 * streams and whole local folders on the server, and download remote files to local disk. The pool
 * exists only after init has run with the client switch on, and destroy tears it down and sets it
 * back to null. Every public operation that borrows a client hands it to recycle in a finally
 * block, which resets the working directory to the configured absolute path before returning it.
 * Relative remote paths are placed under that absolute path, joined with "/".
 */
package cn.com.eldevan.wings.util.ftp;

import cn.com.eldevan.wings.util.stringutil.WingsStringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public class WingsFtpUtil {

    /**
     * Separator used to join remote paths and, in downloadFileToLocal, to find the last segment of
     * a remote path.
     */
    private final static String STRING_SUFFIX = "/";
    /**
     * Suffix recorded for a file name with no ".", so a filter list containing "NONE" selects such
     * files in upload.
     */
    private final static String STRING_NONE = "NONE";
    private final static String STRING_SPOT = ".";

    private final static String EMPTY_PARAM_MESSAGE = "The param '%s' is empty ! Please check the param and try again.";
    static final String CAN_NOT_BORROW_FTP_CLIENT_FROM_THE_POOL = "Can not borrow FtpClient From the pool!";
    private final static String FILE_NAME_COULD_NOT_BE_EMPTY = "File name could not be Empty!";
    private final static String FILE_PATH_COULD_NOT_BE_EMPTY = "File path could not be Empty!";
    private final static String FILE_SOURCE_PATH_COULD_NOT_BE_EMPTY = "File source path could not be Empty!";
    private final static String FILE_LOCAL_PATH_COULD_NOT_BE_EMPTY = "File local path could not be Empty!";
    private final static String FILE_SOURCE_PATH_IS_NOT_CORRECT = "File source path is not correct!";
    private final static String INPUT_STEAM_IS_EMPTY_BLACK_MAN_FACE = "InputSteam is Empty??? Black man ? face";
    private final static String CAN_NOT_CLOSE_THE_INPUT_STREAM_FROM_THE_FTP_CLIENT = "can not close the InputStream From the FtpClient!";
    private final static String FOLDER_CREATE_FAILED = "Folder create failed!";
    private final static String MULTIPART_FILE_COULD_NOT_BE_NULL = "MultipartFile could not be null!";
    private final static String SOURCE_PATH_MUST_BE_POINT_TO_A_FOLDER = "SourcePath must be point to a Folder!";
    private final static String FILE_UPLOAD_FAILED = "File upload failed:";
    /**
     * Any remote destination path containing this text anywhere, such as "/data/target/x" or
     * "/data/targets", has its files skipped by upload.
     */
    public static final String TARGET = "target";
    /** client switch */
    public static final String FILEUPLOAD_SWITCH_IS_FALSE = "fileupload switch is false";
    public static final String FILEUPLOAD_SWITCH_IS_TRUE = "fileupload switch is true";

    private Logger logger = LoggerFactory.getLogger(WingsFtpUtil.class);

    /**
     * Null until init builds it with the switch on, and null again after destroy; recycle uses
     * that null to decide whether to disconnect a client rather than return it.
     */
    private GenericObjectPool<FTPClient> pool;

    private FtpClientProperties baseProperties;

    private FtpClientPoolProperties poolProperties;

    /**
     * Marker handed to WingsStringUtil.deleteFromSubStr for each line read by
     * readRemoteJavaFileToStringWithoutComment.
     */
    private final static String COMMENT_STYLE_1 = "//";

    /**
     * Package-level access to the live pool; it returns null when the switch is off or after
     * destroy.
     */
    GenericObjectPool<FTPClient> getPool() {
        return pool;
    }

    /**
     * public constructor
     *
     * @param baseConfig
     * @param poolConfig
     */
    public WingsFtpUtil(FtpClientProperties baseConfig, FtpClientPoolProperties poolConfig) {
        // Only stores the configuration; no connection is made until init runs.
        this.baseProperties = baseConfig;
        this.poolProperties = poolConfig;
    }

    /**
     * Pool initializing
     */
    @PostConstruct
    public final void init() {
        // Check client switch
        boolean flag = baseProperties.isClientSwitch();
        // With the switch off the method returns before the pool is created, so pool stays null.
        if (!flag) {
            logger.info(FILEUPLOAD_SWITCH_IS_FALSE);
            return;
        } else {
            logger.info(FILEUPLOAD_SWITCH_IS_TRUE);
        }
        GenericObjectPoolConfig<FTPClient> genericObjectPoolConfig = assemblePoolConfig();
        FtpClientFactory factory = new FtpClientFactory(baseProperties);
        // The pool owns every client from here on and calls back into the factory whenever it
        // needs a new one.
        pool = new GenericObjectPool<>(factory, genericObjectPoolConfig);
        try {
            // preparePool creates idle clients until the minimum idle count is reached, so a bad
            // server address or login shows up at startup. The catch only logs; the pool stays
            // assigned and later borrows try to create clients again.
            pool.preparePool();
            int idles = pool.getNumIdle();
            int active = pool.getNumActive();
            logger.info("FtpClient Connection Pool init success!Current idle num is " + idles + " ,active num is " + active + " !");
        } catch (Exception e) {
            logger.error("FtpClient Connection Pool init failed!Please Check Config and Restart The server!", e);
        }
    }

    /**
     * Pool configuration initialization
     *
     * @return
     */
    private GenericObjectPoolConfig<FTPClient> assemblePoolConfig() {
        // Copies each pool setting from poolProperties. Because block-when-exhausted is fixed to
        // true, borrowObject waits up to maxWaitMillis for a free client when maxTotal are in use
        // and then throws, which each caller's catch turns into a logged failure.
        GenericObjectPoolConfig<FTPClient> genericObjectPoolConfig = new GenericObjectPoolConfig<>();
        // Max idle connection
        genericObjectPoolConfig.setMaxIdle(poolProperties.getMaxIdle());
        // Min idle connection
        genericObjectPoolConfig.setMinIdle(poolProperties.getMinIdle());
        // Max total pool size
        genericObjectPoolConfig.setMaxTotal(poolProperties.getMaxTotal());

        // Always BlockWhenExhausted to true.
        genericObjectPoolConfig.setBlockWhenExhausted(true);

        // set wait timeout
        genericObjectPoolConfig.setMaxWaitMillis(poolProperties.getMaxWaitMillis());

        // set time of a connection idle
        genericObjectPoolConfig.setMinEvictableIdleTimeMillis(poolProperties.getMinEvictableIdleTimeMillis());

        // set interval time of the check
        genericObjectPoolConfig.setTimeBetweenEvictionRunsMillis(poolProperties.getTimeBetweenEvictionRunsMillis());

        // set timeout to close pool
        genericObjectPoolConfig.setEvictorShutdownTimeoutMillis(poolProperties.getEvictorShutdownTimeoutMillis());

        // set test before borrow from the pool
        genericObjectPoolConfig.setTestOnBorrow(poolProperties.isTestOnBorrow());

        // set test before create
        genericObjectPoolConfig.setTestOnCreate(poolProperties.isTestOnCreate());

        // set test before return to the pool
        genericObjectPoolConfig.setTestOnReturn(poolProperties.isTestOnReturn());

        // Set run test request
        genericObjectPoolConfig.setTestWhileIdle(poolProperties.isTestWhileIdle());

        // set fairness
        genericObjectPoolConfig.setFairness(poolProperties.isFairness());

        // set eviction policy and the number of objects to examine during each run of the idle object evictor
        genericObjectPoolConfig.setEvictionPolicy(new FtpClientPoolEvictionPolicy());
        // Each evictor run, every timeBetweenEvictionRunsMillis, examines at most this many idle
        // clients, and FtpClientPoolEvictionPolicy decides which of them are removed.
        genericObjectPoolConfig.setNumTestsPerEvictionRun(poolProperties.getNumTestsPerEvictionRun());
        return genericObjectPoolConfig;
    }

    /**
     * destroy the pool
     */
    @PreDestroy
    public final void destroy() {
        // Guarded so a second call, or a call when init never built the pool, does nothing.
        if (pool != null) {
            // clear destroys the idle clients first, then close shuts the pool so no further
            // borrows succeed.
            pool.clear();
            pool.close();
            // Clearing the field makes any client returned later go through the
            // logout-and-disconnect branch of recycle.
            pool = null;
        }
    }

    /**
     * Read the Java file (without comments) in the folder to a string
     *
     * @param fileName Java file name
     * @return the data in the Java file as a string
     */
    public final String readRemoteJavaFileToStringWithoutComment(String fileName) {
        FTPClient ftpClient = null;
        // Stays "" when anything fails, so callers can't tell a failed read from an empty file.
        String resultStr = "";
        try {
            ftpClient = pool.borrowObject();
            if (ftpClient == null) {
                throw new IllegalStateException(CAN_NOT_BORROW_FTP_CLIENT_FROM_THE_POOL);
            }
            // retrieveFileStream opens a data transfer and returns null when the server refuses
            // it, for example for a missing file. A relative name is resolved against the current
            // working directory, which for a client that has been through recycle is the
            // configured absolute path.
            InputStream in = ftpClient.retrieveFileStream(fileName);
            StringBuilder result = new StringBuilder();
            if (in == null) {
                throw new IllegalStateException("Can not Open InputStream From the Remote File!");
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String data;
            try {
                while ((data = br.readLine()) != null) {
                    // Each line is passed through WingsStringUtil.deleteFromSubStr with "//", and
                    // lines that come out empty are dropped rather than kept as blank lines.
                    data = WingsStringUtil.deleteFromSubStr(data, COMMENT_STYLE_1);
                    if (StringUtils.isNotEmpty(data)) {
                        result.append(data).append('\n');
                    }
                }
                // chomp drops only the final newline: lines "a" and "b" give "a\nb\n" and then
                // "a\nb".
                resultStr = StringUtils.chomp(result.toString());
            } catch (IOException e) {
                logger.error("Read File Failed!");
                logger.error(e.getMessage());
            } finally {
                try {
                    in.close();
                    // completePendingCommand reads the server reply that ends the transfer; it has
                    // to follow the close, and without it later commands on this pooled client may
                    // get an out-of-step reply.
                    ftpClient.completePendingCommand();
                } catch (IOException ioee) {
                    logger.error(CAN_NOT_CLOSE_THE_INPUT_STREAM_FROM_THE_FTP_CLIENT);
                    logger.error(ioee.getMessage());
                }
            }
        } catch (Exception e) {
            // Any failure, including the null-stream case above, lands here and is logged with the
            // borrow message whatever its cause; the method then returns "".
            logger.error(e.getMessage());
            logger.error(CAN_NOT_BORROW_FTP_CLIENT_FROM_THE_POOL);
        } finally {
            // Runs even when borrowing failed, in which case ftpClient is still null and recycle
            // does nothing.
            recycle(ftpClient);
        }
        return resultStr;
    }

    /**
     * 读取ftp指定路径的文件
     *
     * @param fileName 文件名称
     * @return 文件内容
     */
    public final String readRemoteFileToString(String fileName) {
        // Same flow as readRemoteJavaFileToStringWithoutComment, but every line, blank ones
        // included, is kept as read.
        FTPClient ftpClient = null;
        String resultStr = "";
        try {
            ftpClient = pool.borrowObject();
            if (ftpClient == null) {
                throw new IllegalStateException(CAN_NOT_BORROW_FTP_CLIENT_FROM_THE_POOL);
            }
            InputStream in = ftpClient.retrieveFileStream(fileName);
            StringBuilder result = new StringBuilder();
            if (in == null) {
                throw new IllegalStateException("Can not Open InputStream From the Remote File!");
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String data;
            try {
                while ((data = br.readLine()) != null) {
                    result.append(data).append('\n');
                }
                resultStr = StringUtils.chomp(result.toString());
            } catch (IOException e) {
                logger.error("Read File Failed!");
                logger.error(e.getMessage());
            } finally {
                try {
                    // closeQuietly swallows close errors, so the catch below only sees failures
                    // from completePendingCommand.
                    IOUtils.closeQuietly(in);
                    ftpClient.completePendingCommand();
                } catch (IOException e) {
                    logger.error(CAN_NOT_CLOSE_THE_INPUT_STREAM_FROM_THE_FTP_CLIENT);
                    logger.error(e.getMessage());
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            logger.error(CAN_NOT_BORROW_FTP_CLIENT_FROM_THE_POOL);
        } finally {
            recycle(ftpClient);
        }
        return resultStr;
    }

    /**
     * recycle connection
     *
     * @param object
     */
    void recycle(FTPClient object) {
        // Reached when the pool was cleared after this client was borrowed; since it can no longer
        // go back, it is logged out and disconnected instead.
        if (pool == null && object != null) {
            try {
                object.logout();
                object.disconnect();
            } catch (IOException ioe) {
                logger.error(ioe.getMessage());
            }
        }
        if (pool != null && object != null) {
            try {
                // Resets the working directory so the next borrower starts at the configured
                // absolute path, whatever directory the previous user left. A failure here is only
                // logged, and the client is returned anyway.
                object.changeWorkingDirectory(baseProperties.getAbsolutePath());
            } catch (IOException e) {
                logger.info(e.getMessage(), e);
            }
            pool.returnObject(object);
        }
    }

    /**
     * 上传文件夹,会自动切换目录
     *
     * @param path        上传的文件夹
     * @param remote      上传时的名称
     * @param inputStream 输入流
     * @return
     */
    public final boolean saveLocalFileToRemote(String path, String remote, InputStream inputStream) {
        // Arguments are checked before borrowing, so these errors reach the caller instead of
        // being logged. path must not be null, because startsWith is called on it.
        if (StringUtils.isEmpty(remote)) {
            throw new IllegalArgumentException(FILE_NAME_COULD_NOT_BE_EMPTY);
        }
        if (inputStream == null) {
            throw new IllegalArgumentException(INPUT_STEAM_IS_EMPTY_BLACK_MAN_FACE);
        }
        if (!path.startsWith(baseProperties.getAbsolutePath())) {
            // A path not under the absolute path is put below it: absolute path "/data" and path
            // "img" give "/data/img".
            path = baseProperties.getAbsolutePath() + STRING_SUFFIX + path;
        }
        FTPClient ftpClient = null;
        try {
            // Each call borrows its own client. When upload calls this while already holding one,
            // two clients are out of the pool at once, and with maxTotal 1 the second borrow waits
            // and then fails.
            ftpClient = pool.borrowObject();
            if (ftpClient == null) {
                throw new IllegalStateException(CAN_NOT_BORROW_FTP_CLIENT_FROM_THE_POOL);
            }
            // Creates any missing directories on the way; a false result stops the upload before
            // storeFile.
            boolean folderExist = makeAbsolutePath(path, ftpClient);
            logger.info("上传绝对路径为:"+path+"上传的文件名为:"+remote);
            if (!folderExist) {
                throw new IllegalStateException(FOLDER_CREATE_FAILED);
            }
            // makeAbsolutePath normally leaves the client in path already; this switch repeats it,
            // and its result is only logged.
            boolean flagDirectory = ftpClient.changeWorkingDirectory(path);
            logger.info("是否切换到当前路径"+flagDirectory);
            // storeFile writes under the name remote in the current working directory and returns
            // the server's success flag, which becomes the result.
            return ftpClient.storeFile(remote, inputStream);
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            // Once the borrow attempt starts, the caller's stream is closed here on success or
            // failure, so it can't be reused afterwards.
            IOUtils.closeQuietly(inputStream);
            recycle(ftpClient);
        }
        // Only reached after an exception, since the try block returns on every other path.
        logger.info("上传成功不应该执行这步");
        return false;
    }

    /**
     * 支持递归创建文件夹
     *
     * @param path
     * @param ftpClient
     * @return
     */
    private boolean makeAbsolutePath(String path, FTPClient ftpClient) {
        try {
            // A directory that already exists is entered directly and nothing is created.
            boolean existFlag = ftpClient.changeWorkingDirectory(path);
            if (existFlag) {
                return true;
            }
            if (path.endsWith(STRING_SUFFIX)) {
                path = StringUtils.removeEnd(path, STRING_SUFFIX);
            }
            // Drops the first character, taken to be the leading "/", so the split below doesn't
            // yield an empty first segment.
            path = path.substring(1);
            String[] stringList = path.split(STRING_SUFFIX);
            StringBuilder pathBuilder = new StringBuilder();
            String parentPath = null;
            // Walks the path one segment at a time. For "/data/a/b" with only "/data" present,
            // "/data" is entered; "/data/a" fails, so the client moves to "/data" and creates "a";
            // then "/data/a/b" fails, so it moves to "/data/a" and creates "b".
            for (int i = 0; i < stringList.length; i++) {
                String subPath = STRING_SUFFIX + stringList[i];
                pathBuilder.append(subPath);
                parentPath = pathBuilder.toString();
                if (!ftpClient.changeWorkingDirectory(parentPath)) {
                    // Parent of the segment just tried, e.g. "/data" for "/data/a". makeDirectory
                    // then creates the segment relative to it, and its result is not checked.
                    String changeWorkPath = parentPath.substring(0, parentPath.lastIndexOf(STRING_SUFFIX));
                    ftpClient.changeWorkingDirectory(changeWorkPath);
                    ftpClient.makeDirectory(stringList[i]);
                }

            }
            // This final change of directory is the only check that the whole path now exists.
            return ftpClient.changeWorkingDirectory(parentPath);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * upload MultipartFile
     *
     * @param path MultipartFile
     * @return target path
     */
    public String uploadMultipartFile(String path, MultipartFile file) {
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException(FILE_PATH_COULD_NOT_BE_EMPTY);
        }
        if (file == null) {
            throw new IllegalArgumentException(MULTIPART_FILE_COULD_NOT_BE_NULL);
        }
        InputStream inputStream = null;
        String targetPath = "";
        try {
            inputStream = file.getInputStream();
            // keep only the file's own name, so that it is stored inside the given folder
            String fileName = FilenameUtils.getName(file.getOriginalFilename());
            if (saveLocalFileToRemote(path, fileName, inputStream)) {
                // The returned path is built from the caller's path, not the one prefixed with the
                // absolute path: path "img" and file "a.png" give "img/a.png". An empty string
                // means the store failed.
                targetPath = path + STRING_SUFFIX + fileName;
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return targetPath;
    }

    /**
     * Download a file to local
     *
     * @param sourcePath source path
     * @param localPath  local path
     * @return target path
     */
    public String downloadFileToLocal(String sourcePath, String localPath) {
        if (StringUtils.isEmpty(sourcePath)) {
            throw new IllegalArgumentException(FILE_SOURCE_PATH_COULD_NOT_BE_EMPTY);
        }
        if (StringUtils.isEmpty(localPath)) {
            throw new IllegalArgumentException(FILE_LOCAL_PATH_COULD_NOT_BE_EMPTY);
        }
        // The local folder is created if missing; the mkdirs result is not checked, so a failure
        // only shows when the file is written.
        File tmpFile = new File(localPath);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        FTPClient ftpClient = null;
        InputStream inputStream = null;
        File tmpFileDir = null;
        try {
            ftpClient = pool.borrowObject();
            // Last segment after "/", e.g. "x.zip" for "/data/z/x.zip"; a path with no "/" is used
            // whole.
            String subPath = sourcePath.substring(sourcePath.lastIndexOf(STRING_SUFFIX) + 1);
            inputStream = ftpClient.retrieveFileStream(sourcePath);
            if (inputStream == null) {
                throw new IllegalArgumentException(FILE_SOURCE_PATH_IS_NOT_CORRECT);
            }
            // The file is written directly inside localPath under that name, replacing an existing
            // file of the same name.
            tmpFileDir = new File(tmpFile.getPath() + File.separator + subPath);
            try {
                FileUtils.copyInputStreamToFile(inputStream, tmpFileDir);
            } finally {
                // In a finally so the transfer is completed even when the local write fails,
                // leaving the pooled client usable.
                ftpClient.completePendingCommand();
            }
            // Built from localPath as passed, e.g. "/tmp/x.zip" for localPath "/tmp"; null is
            // returned instead when anything above fails.
            return localPath + STRING_SUFFIX + subPath;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(inputStream);
            recycle(ftpClient);
        }
        return null;
    }

    /**
     * Upload the whole folder to ftpClient
     *
     * @param sourcePath local path
     * @param targetPath target path(ftp path)
     */
    public String uploadEntireLocalFolder(String sourcePath, String targetPath, List<String> list) {
        // Only sourcePath is checked for emptiness; targetPath must be non-null, because
        // startsWith is called on it.
        if (StringUtils.isEmpty(sourcePath)) {
            throw new IllegalArgumentException(FILE_SOURCE_PATH_COULD_NOT_BE_EMPTY);
        }
        File folder = new File(sourcePath);
        if (!folder.isDirectory()) {
            throw new IllegalArgumentException(SOURCE_PATH_MUST_BE_POINT_TO_A_FOLDER);
        }
        // Prefix the target path with the ftp absolute path if it does not start with it yet
        if (!targetPath.startsWith(baseProperties.getAbsolutePath())) {
            targetPath = baseProperties.getAbsolutePath() + STRING_SUFFIX + targetPath;
        }
        // Removing a trailing "/" keeps the paths built in upload free of a double separator, e.g.
        // "/data/code/" becomes "/data/code".
        if (targetPath.endsWith(STRING_SUFFIX)) {
            targetPath = StringUtils.removeEnd(targetPath, STRING_SUFFIX);
        }
        FTPClient ftpClient = null;
        try {
            // This client creates the directory tree; the files themselves are stored by
            // saveLocalFileToRemote on clients it borrows.
            ftpClient = pool.borrowObject();
            if (ftpClient == null) {
                throw new IllegalArgumentException(CAN_NOT_BORROW_FTP_CLIENT_FROM_THE_POOL);
            }
            upload(folder, targetPath, ftpClient, list);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // upload rethrows any failure as IllegalStateException, which is logged here and
            // reported as null; directories and files already sent stay on the server.
            return null;
        } finally {
            recycle(ftpClient);
        }
        // Remote location of the uploaded folder: sourcePath "/tmp/proj" and targetPath "code"
        // under "/data" give "/data/code/proj".
        return targetPath + STRING_SUFFIX + folder.getName();
    }

    /**
     * loop to upload
     *
     * @param folder
     * @param ftpClient
     * @param list      : 本次上传的是什么后缀名,为null的话表示全部后缀名都上传
     */
    private void upload(File folder, String targetPath, FTPClient ftpClient, List<String> list) {
        try {
            // Mirrors folder as a child named after it under targetPath, then handles each entry
            // depth-first.
            String sourceName = folder.getName();
            ftpClient.changeWorkingDirectory(targetPath);
            // The makeDirectory result is ignored, so an existing directory is simply reused; the
            // change of directory that follows is not checked either.
            ftpClient.makeDirectory(sourceName);
            String path = targetPath + STRING_SUFFIX + sourceName;
            ftpClient.changeWorkingDirectory(path);
            // list returns null when folder can't be read as a directory, which ends this level
            // with a warning; an empty folder gives an empty array and nothing is uploaded.
            String[] files = folder.list();
            if (files == null) {
                logger.warn("Local Folder is Empty! Nothing to upload!");
                return;
            }
            for (int i = 0; i < files.length; i++) {
                File childFile = new File(folder.getPath() + File.separator + files[i]);
                if (childFile.isDirectory()) {
                    // The recursion reuses the same client and passes the new remote folder as the
                    // parent for the child.
                    upload(childFile, path, ftpClient, list);
                } else {
                    String fileName = childFile.getName();
                    // A null filter list uploads every file.
                    if (list == null) {
                        FileInputStream inputStream = new FileInputStream(childFile);
                        // The "target" test short-circuits the store, and the stream opened above
                        // is still closed below; a false result from the store aborts the whole
                        // folder upload.
                        if (!path.contains(TARGET) && !saveLocalFileToRemote(path, fileName, inputStream)) {
                            throw new IllegalStateException(FILE_UPLOAD_FAILED + childFile.getPath());
                        }
                        IOUtils.closeQuietly(inputStream);
                    } else {
                        String suffixName = "";
                        // The suffix keeps the dot: "A.java" gives ".java", "a.b.xml" gives ".xml"
                        // and "Makefile" gives "NONE", so list entries must be written in that
                        // form.
                        if (fileName.contains(STRING_SPOT)) {
                            suffixName = fileName.substring(fileName.lastIndexOf(STRING_SPOT));
                        } else {
                            suffixName = STRING_NONE;
                        }
                        // If the suffix name of the current file belongs to the one I specified
                        if (list.contains(suffixName) && !path.contains(TARGET)) {
                            // The stream is opened only for files that pass the filter, and it is
                            // closed by saveLocalFileToRemote as well as below.
                            FileInputStream inputStream = new FileInputStream(childFile);
                            if (!saveLocalFileToRemote(path, fileName, inputStream)) {
                                throw new IllegalStateException(FILE_UPLOAD_FAILED + childFile.getPath());
                            }
                            IOUtils.closeQuietly(inputStream);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Wrapping and rethrowing sends the failure up through every recursive level to
            // uploadEntireLocalFolder, so one failed file stops the rest of the upload.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
