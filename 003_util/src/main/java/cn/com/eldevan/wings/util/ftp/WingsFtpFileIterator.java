/*
 * Walks an FTP directory tree depth-first, using the client borrowed by the base class. Each
 * non-directory entry goes to finalInvoke together with the path of the directory that listed it.
 * doInvoke changes the working directory, which is only logged on failure, and starts a list-parse
 * engine for the root path. traversal reads entries in pages of 25 and recurses into each
 * subdirectory through its own engine. A failed root listing ends the scan; a failed subdirectory
 * listing skips only that subtree.
 */
package cn.com.eldevan.wings.util.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPListParseEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 扫描ftp 服务器下的目录
 * 然后对于目录下的每一个文件进行finalInvoke操作
 *
 */
public abstract class WingsFtpFileIterator extends BaseWingsFtpCustomInvoker {

    /**
     * Shadows the base class's protected logger, so messages from this class use this class's
     * name.
     */
    private Logger logger = LoggerFactory.getLogger(WingsFtpFileIterator.class);

    public final static String STRING_SUFFIX = "/";

    private FTPListParseEngine engine;

    WingsFtpFileIterator() {
    }

    public WingsFtpFileIterator(WingsFtpUtil ftpUtil) {
        super(ftpUtil);
    }

    /**
     * 扫描ftp 服务器下的目录
     * 然后对于目录下的每一个文件进行相应处理.
     * 处理的方式由子类实现finalInvoke方法.
     */
    @Override
    public void doInvoke(String directory) {

        try {
            boolean flag = client.changeWorkingDirectory(directory);
            if (!flag) {
                logger.info("切换到当前路径失败:" + directory);
            }
            // The listing uses the given path, not the working directory. Returning on IOException
            // still lets the base invoke recycle the client.
            engine = client.initiateListParsing(directory);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            return;
        }

        traversal(engine, directory);

    }


    /**
     * Recursion depth equals the directory depth below the starting path.
     */
    private void traversal(FTPListParseEngine engine, String directory) {

        while (engine.hasNext()) {
            // 每次读取25个条目
            FTPFile[] files = engine.getNext(25);

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    //若是目录，则递归
                    FTPListParseEngine newEngine = null;
                    String nextPath = "";
                    try {
                        // For example, directory "/in" with entry "a" gives "/in/a".
                        nextPath = directory + STRING_SUFFIX + files[i].getName();
                        newEngine = client.initiateListParsing(nextPath);

                    } catch (IOException e) {
                        logger.error(e.getMessage(), e);
                    }
                    // newEngine stays null when listing threw, so that subdirectory is skipped and
                    // the loop continues.
                    if (newEngine != null) {
                        traversal(newEngine, nextPath);
                    }
                } else {
                    // directory is the path this engine listed, so nested files receive their full
                    // parent path.
                    finalInvoke(files[i], directory);
                }
            }

        }
    }

    /**
     * 子类实现。对于每个文件的具体操作。比如入库信息，copy文件到其他路径等
     *
     * @param file      一个文件
     * @param directory 当前文件所在的文件夹路径
     */
    protected abstract void finalInvoke(FTPFile file, String directory);
}
