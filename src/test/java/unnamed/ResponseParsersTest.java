/*
 * Feeds fixed XML strings to each reply parser and compares their getters joined with "|", so one
 * assertEquals checks every field at once. The activation and login replies embed CACHE. Before
 * each of those, the test puts u0 into the shared ResourceCache, so assertCacheCommandsApplied can
 * show that the clear command ran before the items were stored.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The server's XML replies, one kind a parser, as io.md's wire formats give them (the cell position
 * reply is read through the program in HttpRequestTest).
 */
@RunWith(MeRunner.class)
public class ResponseParsersTest {

    /** Cache commands: clear all, store text and Base64 items, an empty item removes its URL. */
    static final String CACHE = "<cache clear=\"true\"/><item url=\"u1\">\n&lt;p&gt;hi&lt;/p&gt;\n</item>"
            + "<item url=\"u2\" mime-type=\"image/png\">AAEC\nAw==</item><item url=\"u3\">x</item><item url=\"u3\"/>";

    static void assertCacheCommandsApplied() {
        ResourceCache cache = ResourceCache.getInstance();
        // u0 was stored before parsing, so its absence shows the clear attribute emptied the
        // cache.
        assertNull(cache.get("u0"));
        // The entities are unescaped, and the newlines around the text are not kept.
        assertEquals("<p>hi</p>", new String(cache.get("u1")));
        // The Base64 text "AAEC" decodes to 0, 1, 2 and "Aw==" to 3; the line break between them
        // is skipped.
        assertArrayEquals(new byte[] {0, 1, 2, 3}, cache.get("u2"));
        // u3 was stored as "x" and then removed by the empty item that follows it.
        assertNull(cache.get("u3"));
        // Puts u0 back, so the cache holds it again after the check.
        cache.put("u0", new byte[] {9});
    }

    @Test
    public void purchaseReplies() throws Exception {
        ResponseParser trans = new ResponseParser();
        // The id's surrounding spaces are trimmed. With an id present, the pending flag reads 0.
        trans.parse(new StringReader("<r status=\"OK\"><id> T-77 </id><proddata>P1</proddata><msg text=\"Buy?\"/></r>"));
        assertEquals("OK|T-77|P1|Buy?|0", trans.getStatus() + "|" + trans.getId() + "|" + trans.getProdData() + "|" + trans.getMessage() + "|" + trans.getIdPending());
        ResponseParser done = new ResponseParser();
        done.parse(new StringReader("<r status=\"OK\"><msg text=\"Thanks\"/></r>"));
        // A reply without an id reads 1 for the pending flag.
        assertEquals("Thanks|1", done.getMessage() + "|" + done.getIdPending());
    }

    @Test
    public void activationRepliesWithCacheCommands() throws Exception {
        ResourceCache.getInstance().put("u0", new byte[] {9});
        ActivationResponseParser act = new ActivationResponseParser();
        act.parse(new StringReader("<r status=\"OK\"><uid>U1001</uid><ac>AC-5001</ac><msg text=\"Welcome\"/>" + CACHE + "</r>"));
        assertEquals("OK|U1001|AC-5001|Welcome|0", act.getStatus() + "|" + act.getUid() + "|" + act.getAccount() + "|" + act.getMessageText() + "|" + act.getAuthMode());
        assertCacheCommandsApplied();

        ActivationResponseParser token = new ActivationResponseParser();
        token.parse(new StringReader("<r status=\"OK\"><tk>TK1</tk><smspn>4242</smspn><smscode>VT</smscode></r>"));
        // A token reply gives auth mode 1.
        assertEquals("TK1|4242|VT|1", token.getToken() + "|" + token.getSmsPhoneNumber() + "|" + token.getSmsCode() + "|" + token.getAuthMode());

        ActivationResponseParser none = new ActivationResponseParser();
        none.parse(new StringReader("<r status=\"NR\"/>"));
        // A reply with status NR and no content gives auth mode 2.
        assertEquals(2, none.getAuthMode());
        ActivationResponseParser cred = new ActivationResponseParser();
        cred.parse(new StringReader("<r status=\"OK\"><un>demo</un><pw>demo123</pw><uid>U1001</uid><msg text=\"Hi\"/></r>"));
        // A reply carrying a user name and password also gives auth mode 2.
        assertEquals("demo|demo123|U1001|2", cred.getUsername() + "|" + cred.getPassword() + "|" + cred.getUid() + "|" + cred.getAuthMode());
    }

    @Test
    public void keepaliveReply() throws Exception {
        KeepAliveResponseParser alive = new KeepAliveResponseParser();
        alive.parse(new StringReader("<r status=\"OK\"><address> Via Roma 1 </address><msg text=\"New\">2 messages</msg></r>"));
        // The address is trimmed. The msg element's text attribute is the message text, and its
        // content is the message body.
        assertEquals("OK|Via Roma 1|New|2 messages", alive.getStatus() + "|" + alive.address + "|" + alive.getMessageText() + "|" + alive.getMessageBody());
    }

    @Test
    public void loginReplyWithCacheCommands() throws Exception {
        ResourceCache.getInstance().put("u0", new byte[] {9});
        LoginResponseParser login = new LoginResponseParser();
        login.parse(new StringReader("<r status=\"OK\"><uid>U1001</uid><vis status=\"0\"/><lpos lat=\"1\" lon=\"2\" alt=\"3\"/>"
                + "<msg text=\"warn\">custom</msg>" + CACHE + "</r>"));
        // The visibility comes from the vis element's status attribute. The lpos element is parsed
        // but not checked here.
        assertEquals("OK|U1001|0|warn|custom", login.getStatus() + "|" + login.getUid() + "|" + login.visibility + "|" + login.getMessageText() + "|" + login.getMessageBody());
        assertCacheCommandsApplied();
    }
}
