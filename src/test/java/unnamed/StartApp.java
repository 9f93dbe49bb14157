package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.CloudServers;
import standin.ImageServer;
import standin.SessionGateway;

/**
 * The start command (README): runs the app with the stand-ins up, prints the main screen, then runs each step of
 * -Dstart="tap Label; type Hint=text; wait Text; grant; pick DocumentId" and prints the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        standInsUp(System.getProperty("account", "ada@ixvoro.example"));
        Screen screen = Screen.start();
        print(screen, "start");
        for (String step : System.getProperty("start", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String argument = step.substring(step.indexOf(' ') + 1);
            if (step.startsWith("tap ")) {
                screen.tap(argument);
            } else if (step.startsWith("type ")) {
                screen.type(argument.substring(0, argument.indexOf('=')), argument.substring(argument.indexOf('=') + 1));
            } else if (step.startsWith("wait ")) {
                screen.await(argument);
            } else if (step.equals("grant")) {
                screen.grant();
            } else if (step.startsWith("pick ")) {
                // The document-tree picker, answered with the documents stand-in's folder of that document id.
                Intent picker = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
                Uri folder = DocumentsContract.buildTreeDocumentUri(PhoneProviders.DOCUMENTS, argument);
                shadowOf(screen.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(folder));
                screen.settle();
            } else {
                throw new IllegalArgumentException("Unknown step: " + step);
            }
            print(screen, step);
        }
        for (String section : new String[]{"Sauvegarde", "Phrase secrète", "Installer Ixvoro OS", "Session à distance"}) {
            assertTrue(section, screen.lines().contains(section));
        }
    }

    /** The keystore, the signed-in account, the cloud, gateway and image servers, and the phone's providers. */
    static void standInsUp(String account) throws Exception {
        AndroidKeyStoreDevice.install();
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(account, "ixvoro-drive"));
        Object cloud = CloudServers.drive; // starts the drive, JMAP and photos servers
        new SessionGateway().start();
        // The image server lists this phone; its image manifest is unsigned, so the install stops at the signature check.
        ImageServer images = new ImageServer();
        images.files.put("/devices.json", ("{\"devices\":[{\"manufacturer\":\"" + Build.MANUFACTURER + "\",\"models\":[\""
                + Build.MODEL + "\"],\"product\":\"" + Build.PRODUCT + "\"}]}").getBytes(StandardCharsets.UTF_8));
        images.files.put("/images/manifest.json", "{\"format\":\"1\",\"issuedAt\":\"2026-01-01T00:00:00Z\",\"releases\":[]}".getBytes(StandardCharsets.UTF_8));
        images.files.put("/images/manifest.json.sig", "AAAA".getBytes(StandardCharsets.UTF_8));
        Robolectric.setupContentProvider(PhoneProviders.class, String.join(";", PhoneProviders.AUTHORITIES));
    }

    private static void print(Screen screen, String title) {
        System.out.println("== " + title);
        for (String line : screen.lines()) System.out.println("  " + line);
    }
}
