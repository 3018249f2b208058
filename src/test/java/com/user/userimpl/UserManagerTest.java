/*
 * Checks UserManager against the stub inter-process skill installed by RobotHosts: user
 * registration, listing, lookup by face id, status, how dispatch failures reach the listener, and
 * decryption of AES-encrypted files. The listener turns each callback into one string in heard, so
 * a single assertion checks both what arrived and its order. Results are delivered on the main
 * looper, which is why each callback test idles it before checking.
 */
package com.user.userimpl;

import android.app.Application;

import com.calrorex.skill.exception.DispatchException;
import com.calrorex.stubs.InterProcessSkill;
import com.calrorex.stubs.RobotHosts;
import com.calrorex.testutil.Await;
import com.velrerix.cruzr.encrypt.AESHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> heard = new ArrayList<>();
    /**
     * Each callback records a compact string: null users and statuses are recorded as null, and a
     * null list as "no users".
     */
    private final UserManagerListenr listener = new UserListenrAbstract() {
        @Override
        public void getUserByFaceId(User user) {
            heard.add(user == null ? null : user.getName());
        }

        @Override
        public void getUsers(List<User> users) {
            if (users == null) {
                heard.add("no users");
                return;
            }
            for (User user : users) {
                heard.add(user.getFaceId() + "=" + user.getName());
            }
        }

        @Override
        public void getStatus(UserStatus status) {
            heard.add(status == null ? null : status.getOpenId() + "/" + status.getGroupId());
        }

        @Override
        public void register(int code, String msg) {
            heard.add(code + ":" + msg);
        }
    };
    private UserManager manager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        RobotHosts.install(app);
        manager = UserManager.getInstance(app);
    }

    @Test
    public void registeredUsersAreListedAndFoundByFaceIdAndStatusIsGiven() {
        manager.getUsers(listener);
        manager.registerUser(new User("f1", "Ann"), listener);
        manager.registerUser(new User("f2", "Bob"), listener);
        manager.getUsers(listener);
        manager.getUserByFaceId("f2", listener);
        manager.getUserByFaceId("f9", listener);
        manager.getStatus(listener);
        Await.idleMain();
        // Reading the expectation: the first listing finds no users, each registration answers
        // 0:success, f9 matches no user and so gives null, and the stub's status is
        // open-1/group-1.
        assertEquals("[no users, 0:success, 0:success, f1=Ann, f2=Bob, Bob, null, open-1/group-1]",
                heard.toString());
    }

    @Test
    public void dispatchFailuresReachTheListeners() {
        // With the skill stopped, every call fails in dispatch: lookups and status give the
        // listener null, listing gives a null list, and registration gets the not-found code with
        // its message.
        InterProcessSkill.get().stop();
        manager.getUserByFaceId("f1", listener);
        manager.getUsers(listener);
        manager.getStatus(listener);
        manager.registerUser(new User("f1", "Ann"), listener);
        Await.idleMain();
        assertEquals("[null, no users, null, " + DispatchException.CODE_NOT_FOUND
                + ":No skill named inter_process]", heard.toString());
    }

    @Test
    public void decryptsWhatWasEncryptedForAesHelperAndGivesNullForAMissingFile()
            throws Exception {
        // The file layout that decryptInputStream reads is the 16-byte IV followed by the
        // ciphertext made with AESHelper's key and transformation.
        byte[] iv = new byte[16];
        iv[3] = 42;
        Cipher cipher = Cipher.getInstance(AESHelper.TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
                AESHelper.KEY.getBytes(StandardCharsets.US_ASCII), "AES"), new IvParameterSpec(iv));
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(iv);
            out.write(cipher.doFinal("a face picture".getBytes(StandardCharsets.UTF_8)));
        }
        // The returned stream yields the plaintext, and try-with-resources closes it.
        try (InputStream in = manager.decryptInputStream(file.getPath())) {
            assertEquals("a face picture", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // A missing file gives null rather than an exception.
        assertNull(manager.decryptInputStream(new File(folder.getRoot(), "none").getPath()));
    }
}
