package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MeRunner.class)
public class SmsFormTest {

    @Test
    public void theFormRefusesAnEmptyNumberAndSendsTheMessageIntoTheOutbox() throws Exception {
        File outbox = new File("target/sms-form-test/outbox");
        File[] old = outbox.listFiles();
        // Clears earlier runs so the count of files starts at zero and the first file listed is
        // this run's message.
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        outbox.mkdirs();
        System.setProperty("sms.outbox", outbox.getPath());
        MIDlet midlet = MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        StartActivationTest.waitFor(AlertScreen.class); // the start ends on its prompt
        new DisplayConnection(midlet).openConnection("display://sms"); // as a page's link opens it
        SmsForm form = (SmsForm) StartActivationTest.waitFor(SmsForm.class);

        ((TextItem) form.content.getItem(1)).setText("See you at the cinema");
        MeTestSupport.command("Send");
        assertEquals("Please fill in: Number\n", MediaTest.alertText());
        assertEquals(0, outbox.list().length);
        // Dismisses the alert; the form must be shown again before the number is typed.
        MeTestSupport.command("OK");
        StartActivationTest.waitFor(form);

        ((TextItem) form.content.getItem(0)).setText("+15550123");
        MeTestSupport.command("Send");
        assertEquals("Message sent to +15550123", MediaTest.alertText());
        String sms = new String(Files.readAllBytes(outbox.listFiles()[0].toPath()), "UTF-8");
        // The first line is the recipient header; the message is whatever follows the first blank
        // line.
        assertEquals("To: +15550123", sms.substring(0, sms.indexOf('\n')));
        assertEquals("See you at the cinema", sms.substring(sms.indexOf("\n\n") + 2).trim());
    }
}
