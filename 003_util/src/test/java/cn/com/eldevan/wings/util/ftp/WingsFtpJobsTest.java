/*
 * Runs the FTP utilities against an embedded FTP server on a free loopback port, its user rooted
 * at a temporary home folder that holds "wings", the configured root path. The server is started
 * in BeforeClass and its port and the local folder are set as system properties before the Spring
 * context is built, so the context's WingsFtpUtil and pool bind to them. Tests cover pool
 * start-up, storing, reading, uploading and downloading files, uploading folders by suffix,
 * fallback values when no client can be borrowed, unzipping, the folder iterator and the eviction
 * policy. Server, folders and files are shared, so tests use separate remote folders.
 */
package cn.com.eldevan.wings.util.ftp;

import cn.com.eldevan.wings.util.CheckUtil;
import cn.com.eldevan.wings.util.WingsUtilApplication;
import cn.com.eldevan.wings.util.ZipFileUtil;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.EvictionConfig;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.junit4.SpringRunner;

import static org.junit.Assert.*;

/**
 * The FTP jobs against an embedded FTP server on a loopback port, with the pool made by the program's own context.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = WingsUtilApplication.class, webEnvironment = SpringBootTest.WebEnvironment.NONE, properties = {
        "wings.ftp.client.client-switch=true", "wings.ftp.client.host=localhost", "wings.ftp.client.username=wings",
        "wings.ftp.client.password=secret", "wings.ftp.client.absolute-path=/wings"})
public class WingsFtpJobsTest {

    // A class rule, so the folders outlive every test and are deleted only after the last one.
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File home;
    private static File local;
    private static FtpServer server;

    @Autowired
    private WingsFtpUtil ftpUtil;
    @Autowired
    private WingsZipUtil zipUtil;

    @BeforeClass
    public static void startServer() throws Exception {
        home = tmp.newFolder("home");
        local = tmp.newFolder("local");
        // Matches absolute-path=/wings, as the server resolves paths from the home folder.
        new File(home, "wings").mkdirs();
        server = startFtpServer(home);
        // The SpringRunner builds the context when the first test instance is prepared, after this
        // method, so these properties are seen; port 0 below means the real port is known only
        // now.
        System.setProperty("wings.ftp.client.port", String.valueOf(port(server)));
        System.setProperty("wings.ftp.client.local-path", local.getPath());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so later test classes in the same JVM do not inherit this port and folder.
        System.clearProperty("wings.ftp.client.port");
        System.clearProperty("wings.ftp.client.local-path");
    }

    private static FtpServer startFtpServer(File home) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Port 0 lets the system pick a free port; port(...) reads the chosen number back.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("wings");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // WritePermission lets the user upload files and create folders.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer ftpServer = factory.createServer();
        ftpServer.start();
        return ftpServer;
    }

    private static int port(FtpServer ftpServer) {
        // The cast reaches the listener registered as "default" to learn its actual port.
        return ((DefaultFtpServer) ftpServer).getListener("default").getPort();
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startFillsThePoolOnlyWithTheSwitchOnAndARefusedLoginFails() throws Exception {
        // With the switch on the pool starts with idle clients, uses the module's eviction policy
        // and tests 4 clients per run.
        assertTrue(ftpUtil.getPool().getNumIdle() > 0);
        assertEquals(FtpClientPoolEvictionPolicy.class.getName(), ftpUtil.getPool().getEvictionPolicyClassName());
        assertEquals(4, ftpUtil.getPool().getNumTestsPerEvictionRun());

        // Default properties leave clientSwitch false, so init makes no pool at all.
        WingsFtpUtil off = new WingsFtpUtil(new FtpClientProperties(), new FtpClientPoolProperties());
        off.init();
        assertNull(off.getPool());

        FtpClientProperties wrong = new FtpClientProperties();
        wrong.setHost("localhost");
        wrong.setPort(port(server));
        wrong.setUsername("wings");
        wrong.setPassword("wrong");
        try {
            new FtpClientFactory(wrong).create();
            fail("login with a wrong password must fail");
        } catch (IllegalStateException e) {
            // The exception carries the server reply, whose 530 code marks the refused login.
            assertTrue(e.getMessage().contains("530"));
        }
    }

    @Test
    public void filesAreStoredReadUploadedAndDownloaded() throws Exception {
        // A relative folder lands under /wings and is created if missing.
        assertTrue(ftpUtil.saveLocalFileToRemote("src/a", "A.java",
                new ByteArrayInputStream("int a; // one\nint b;\n".getBytes(StandardCharsets.UTF_8))));
        // Read back without the final newline; the comment-stripping read takes an absolute path
        // and removes "// one", leaving "int a; ".
        assertEquals("int a; // one\nint b;", ftpUtil.readRemoteFileToString("src/a/A.java"));
        assertEquals("int a; \nint b;", ftpUtil.readRemoteJavaFileToStringWithoutComment("/wings/src/a/A.java"));
        // A relative path that itself contains "wings" is still placed under the root, giving
        // wings/more/wings.
        assertTrue(ftpUtil.saveLocalFileToRemote("more/wings", "w.txt", new ByteArrayInputStream(new byte[1])));
        assertTrue(new File(home, "wings/more/wings/w.txt").isFile());

        MockMultipartFile file = new MockMultipartFile("file", "m.txt", "text/plain", "multi".getBytes(StandardCharsets.UTF_8));
        // The path returned is relative to the root.
        assertEquals("up/m.txt", ftpUtil.uploadMultipartFile("up", file));
        assertEquals("multi", read(new File(home, "wings/up/m.txt")));
        // only the file's own name is used, and nothing is stored where its folder can't be made
        assertEquals("up/e.txt", ftpUtil.uploadMultipartFile("up", new MockMultipartFile("f", "../e.txt", null, new byte[1])));
        assertTrue(new File(home, "wings/up/e.txt").isFile());
        // A folder under an existing file cannot be made, so "" is returned and nothing is stored.
        assertEquals("", ftpUtil.uploadMultipartFile("up/m.txt/sub", new MockMultipartFile("f", "x.txt", null, new byte[1])));
        assertFalse(new File(home, "wings/up/x.txt").exists());

        // Returns the local path of the downloaded file.
        String downloaded = ftpUtil.downloadFileToLocal("/wings/up/m.txt", local.getPath() + "/dl");
        assertEquals("multi", read(new File(downloaded)));
        // the client that made the download goes back to the pool ready for its next command
        assertEquals("multi", ftpUtil.readRemoteFileToString("up/m.txt"));
    }

    @Test
    public void wholeFoldersAreUploadedBySuffixSkippingTarget() throws Exception {
        File proj = tmp.newFolder("proj");
        write(new File(proj, "A.java"), "a");
        write(new File(proj, "notes.txt"), "n");
        write(new File(proj, "sub/B.xml"), "b");
        write(new File(proj, "target/C.java"), "c");

        // Returns the remote folder named after the local one; the trailing slash in "dest/" is
        // not doubled. The Java suffix filter keeps .java and .xml but not .txt, and target is
        // skipped.
        assertEquals("/wings/dest/proj", ftpUtil.uploadEntireLocalFolder(proj.getPath(), "dest/", CheckUtil.JAVA_SUFFIX));
        assertTrue(new File(home, "wings/dest/proj/A.java").isFile());
        assertTrue(new File(home, "wings/dest/proj/sub/B.xml").isFile());
        assertFalse(new File(home, "wings/dest/proj/notes.txt").exists());
        assertFalse(new File(home, "wings/dest/proj/target/C.java").exists());

        // A null filter uploads every file, yet target is still skipped.
        ftpUtil.uploadEntireLocalFolder(proj.getPath(), "all", null);
        assertTrue(new File(home, "wings/all/proj/notes.txt").isFile());
        assertFalse(new File(home, "wings/all/proj/target/C.java").exists());

        // A folder already standing where a file must go makes the whole upload return null.
        new File(home, "wings/clash/proj/A.java").mkdirs();
        assertNull(ftpUtil.uploadEntireLocalFolder(proj.getPath(), "clash", null));
    }

    @Test
    public void aFailedBorrowGivesTheFallbackValue() throws Exception {
        // Binding then closing gives a port with nothing listening, so every borrow from this pool
        // fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        FtpClientProperties properties = new FtpClientProperties();
        properties.setClientSwitch(true);
        properties.setHost("localhost");
        properties.setPort(closed.getLocalPort());
        properties.setAbsolutePath("/wings");
        WingsFtpUtil dead = new WingsFtpUtil(properties, new FtpClientPoolProperties());
        dead.init();

        // Borrow failures give fallback values: "" for a read and null for a folder upload.
        assertEquals("", dead.readRemoteFileToString("a.txt"));
        assertNull(dead.uploadEntireLocalFolder(tmp.newFolder("empty").getPath(), "x", null));
        try {
            // The iterator borrows its client when built, so construction itself throws with the
            // pool's message.
            new WingsFtpFileIterator(dead) {
                @Override
                protected void finalInvoke(FTPFile file, String directory) {
                }
            };
            fail("an iterator needs a client");
        } catch (IllegalStateException e) {
            assertEquals(WingsFtpUtil.CAN_NOT_BORROW_FTP_CLIENT_FROM_THE_POOL, e.getMessage());
        }
        // Closes the pool made by init.
        dead.destroy();
    }

    @Test
    public void zipsAreUnzippedBesideThemselvesWithOrWithoutNewName() throws Exception {
        // The nested folder makes every zip entry begin with "proj/".
        File proj = tmp.newFolder("zipped", "proj");
        write(new File(proj, "A.java"), "class A {}");
        write(new File(proj, "conf/app.properties"), "k=v");
        write(new File(proj, "notes.txt"), "n");
        File zip = new File(tmp.getRoot(), "proj.zip");
        assertTrue(ZipFileUtil.addZipDefault(zip.getPath(), proj));
        assertTrue(ftpUtil.saveLocalFileToRemote("zips", "proj.zip", new FileInputStream(zip)));

        // Unzips beside the zip into a folder named after the entry folder; notes.txt is not
        // extracted while .java and .properties files are.
        assertTrue(zipUtil.unZipFileToZipPath("zips/proj.zip", null));
        assertEquals("class A {}", read(new File(home, "wings/zips/proj/A.java")));
        assertTrue(new File(home, "wings/zips/proj/conf/app.properties").isFile());
        assertFalse(new File(home, "wings/zips/proj/notes.txt").exists());

        // An absolute path works too, and the second argument renames the folder.
        assertTrue(zipUtil.unZipFileToZipPath("/wings/zips/proj.zip", "renamed"));
        assertTrue(new File(home, "wings/zips/renamed/A.java").isFile());
        // The local temporary folder is emptied after each unzip.
        assertEquals(0, local.list().length);
        new File(home, "wings/zips/clash/A.java").mkdirs();
        // An existing folder of the target name makes the unzip fail with false.
        assertFalse(zipUtil.unZipFileToZipPath("zips/proj.zip", "clash"));

        File unzipTo = tmp.newFolder("unzip");
        write(new File(unzipTo, "taken/x"), "x");
        try {
            // Renaming onto a taken folder throws, yet the extracted "proj" folder is left in
            // place.
            zipUtil.unZip(zip.getPath(), unzipTo.getPath(), "taken");
            fail("renaming onto a taken folder must fail");
        } catch (IllegalArgumentException e) {
            assertEquals(WingsZipUtil.FILE_RENAME_IS_FAILURE, e.getMessage());
        }
        assertTrue(new File(unzipTo, "proj/A.java").isFile());

        // a zip that can't be read, or an entry that can't be written, fails the unzip
        File broken = write(new File(tmp.getRoot(), "broken.zip"), "no zip");
        // A file that is not a zip fails the unzip.
        assertNotNull(fails(() -> zipUtil.unZip(broken.getPath(), unzipTo.getPath(), null)));
        // A plain file named proj blocks the folder the entries need.
        File blocked = write(new File(tmp.newFolder("blocked"), "proj"), "a file where the folder goes");
        assertNotNull(fails(() -> zipUtil.unZip(zip.getPath(), blocked.getParent(), null)));
    }

    // Catches only IllegalStateException and returns its message; any other exception escapes and
    // fails the test.
    private static String fails(Runnable call) {
        try {
            call.run();
        } catch (IllegalStateException e) {
            return e.getMessage();
        }
        return null;
    }

    @Test
    public void iteratorSeesEveryFileOfNestedFoldersAndReturnsItsClient() throws Exception {
        // Three levels of nesting check that the walk goes down into every subfolder.
        write(new File(home, "wings/walk/a.txt"), "a");
        write(new File(home, "wings/walk/d1/b.txt"), "b");
        write(new File(home, "wings/walk/d1/d2/c.txt"), "c");
        List<String> seen = new ArrayList<>();

        new WingsFtpFileIterator(ftpUtil) {
            @Override
            protected void finalInvoke(FTPFile file, String directory) {
                seen.add(directory + "/" + file.getName());
            }
        }.invoke("/wings/walk");

        // Sorted because the listing order is not fixed; no active clients afterwards shows the
        // iterator returned its client.
        Collections.sort(seen);
        assertEquals(Arrays.asList("/wings/walk/a.txt", "/wings/walk/d1/b.txt", "/wings/walk/d1/d2/c.txt"), seen);
        assertEquals(0, ftpUtil.getPool().getNumActive());
    }

    @Test
    public void evictionPolicyEvictsIdleClientsAndThoseWhoseServerHasGone() throws Exception {
        // A second server on its own port shares the home folder, so it can be stopped without
        // affecting the main one.
        FtpServer other = startFtpServer(home);
        FTPClient client = new FTPClient();
        client.connect("localhost", port(other));
        client.login("wings", "secret");
        PooledObject<FTPClient> pooled = new DefaultPooledObject<>(client);
        FtpClientPoolEvictionPolicy policy = new FtpClientPoolEvictionPolicy();
        // The arguments are idle evict time, soft idle evict time and minimum idle; both times at
        // their maximum keep any live client.
        EvictionConfig keep = new EvictionConfig(Long.MAX_VALUE, Long.MAX_VALUE, 0);
        // Sleeping makes the idle time exceed 1 ms.
        Thread.sleep(5);

        assertFalse(policy.evict(keep, pooled, 1));
        // A 1 ms hard idle time evicts. A 1 ms soft time evicts while the idle count 1 is above
        // minimum idle 0, but not when minimum idle is 1.
        assertTrue(policy.evict(new EvictionConfig(1, Long.MAX_VALUE, 0), pooled, 1));
        assertTrue(policy.evict(new EvictionConfig(Long.MAX_VALUE, 1, 0), pooled, 1));
        assertFalse(policy.evict(new EvictionConfig(Long.MAX_VALUE, 1, 1), pooled, 1));

        other.stop();
        // Once its server is gone the client is evicted even under the keep settings.
        assertTrue(policy.evict(keep, pooled, 1));
    }
}
