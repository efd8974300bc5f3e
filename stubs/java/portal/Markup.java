/*
 * Part of the stand-in for the movie portal server (see PortalServer): builders for its two
 * reply formats, the XML replies of the service calls (<r status="..">...</r>, as the client's
 * response parsers read them) and the portal's XHTML pages (as the client's page tag handler
 * reads them: body class, meta, p id=ticker, div id=alert/credentials/cmd-nav, a with its targets
 * (_picviewer, _audplayer, _vidplayer, _alert, _actionsheet), img, br, form, input, select).
 */
package portal;

import java.util.ArrayList;
import java.util.List;

final class Markup {

    private Markup() {
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * An XML reply: {@code <r status="S">} and its elements, written without white space
     * between them (the client's parsers take the latest text event as an element's value).
     */
    static final class Xml {
        private final StringBuilder b = new StringBuilder();

        Xml(String status) {
            b.append("<r status=\"").append(esc(status)).append("\">");
        }

        /** {@code <name>text</name>}; nothing for a null text. */
        Xml el(String name, String text) {
            if (text != null) {
                b.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append('>');
            }
            return this;
        }

        /** {@code <name a1="v1" a2="v2"/>} from name/value pairs. */
        Xml empty(String name, String... attrs) {
            b.append('<').append(name);
            for (int i = 0; i + 1 < attrs.length; i += 2) {
                b.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
            }
            b.append("/>");
            return this;
        }

        /** {@code <msg text="T"/>}: the client shows T. */
        Xml msg(String text) {
            return empty("msg", "text", text);
        }

        public String toString() {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + b + "</r>";
        }
    }

    /** An XHTML page of the portal. */
    static final class Page {
        private final String title;
        private final StringBuilder head = new StringBuilder();
        private final StringBuilder body = new StringBuilder();
        private final List<String> commands = new ArrayList<String>();

        Page(String title) {
            this.title = title;
        }

        /** {@code <meta name content/>}: vis, displayvis, range, goback, cache, historycache... */
        Page meta(String name, String content) {
            head.append("<meta name=\"").append(esc(name)).append("\" content=\"")
                    .append(esc(content)).append("\"/>\n");
            return this;
        }

        /** A ticker in the theme's dark ticker style, readable on the page's white "form" style. */
        Page ticker(String text) {
            body.append("<p id=\"ticker\" class=\"advtickerfocused\">").append(esc(text)).append("</p>\n");
            return this;
        }

        Page heading(String text) {
            body.append("<div><b>").append(esc(text)).append("</b></div>\n");
            return this;
        }

        Page text(String text) {
            body.append("<div>").append(esc(text)).append("</div>\n");
            return this;
        }

        Page link(String href, String text) {
            return link(href, text, null, null);
        }

        /** A link on a line of its own; target _picviewer, _audplayer, _vidplayer, _alert... */
        Page link(String href, String text, String target, String title) {
            body.append("<a href=\"").append(esc(href)).append('"').append(attr("target", target))
                    .append(attr("title", title)).append('>').append(esc(text)).append("</a><br/>\n");
            return this;
        }

        /** An image link: the image with a title is a button opening href with target. */
        Page imageLink(String href, String target, String src, String title) {
            body.append("<a href=\"").append(esc(href)).append('"').append(attr("target", target))
                    .append(attr("title", title)).append("><img src=\"").append(esc(src)).append('"')
                    .append(attr("title", title)).append("/></a><br/>\n");
            return this;
        }

        /**
         * An _actionsheet link: its text holds the choices as escaped links, each {href, target
         * (or null), label}.
         */
        Page actionSheet(String label, String[][] choices) {
            StringBuilder c = new StringBuilder();
            for (String[] ch : choices) {
                c.append("<a href=\"").append(ch[0]).append('"').append(attr("target", ch[1])).append('>')
                        .append(ch[2]).append("</a>");
            }
            body.append("<a href=\"#\" target=\"_actionsheet\" title=\"").append(esc(label)).append("\">")
                    .append(esc(c.toString())).append("</a><br/>\n");
            return this;
        }

        private static String attr(String name, String value) {
            return value == null ? "" : " " + name + "=\"" + esc(value) + "\"";
        }

        Page image(String src) {
            body.append("<img src=\"").append(esc(src)).append("\"/>\n");
            return this;
        }

        /** Shown by the client as an alert once the page is loaded. */
        Page alert(String text) {
            body.append("<div id=\"alert\">").append(esc(text)).append("</div>\n");
            return this;
        }

        /** Stored by the client, which counts as activated: uid=..|ac=..|un=..|pw=.. */
        Page credentials(String uid, String ac, String un, String pw) {
            body.append("<div id=\"credentials\">uid=").append(esc(uid)).append("|ac=").append(esc(ac))
                    .append("|un=").append(esc(un)).append("|pw=").append(esc(pw)).append("</div>\n");
            return this;
        }

        /** A soft-key command; target is "sub@priority" (e.g. "@5"). */
        Page command(String id, String href, String label, String target) {
            commands.add("<div id=\"cmd-nav\"><a id=\"" + esc(id) + "\" href=\"" + esc(href)
                    + "\" target=\"" + esc(target) + "\">" + esc(label) + "</a></div>\n");
            return this;
        }

        Page form(String action, String method) {
            body.append("<form action=\"").append(esc(action)).append("\" method=\"").append(esc(method))
                    .append("\">\n");
            return this;
        }

        Page hidden(String name, String value) {
            body.append("<input type=\"hidden\" name=\"").append(esc(name)).append("\" value=\"")
                    .append(esc(value)).append("\"/>\n");
            return this;
        }

        /** A text or password field with a title. */
        Page input(String type, String name, String title, String value) {
            body.append("<input type=\"").append(esc(type)).append("\" name=\"").append(esc(name))
                    .append("\" title=\"").append(esc(title)).append("\" value=\"").append(esc(value))
                    .append("\"/>\n");
            return this;
        }

        /**
         * A file field: value is the "|"-separated pickers (URLs with "button=Label") whose
         * buttons the client shows next to it; alt is shown until a file is chosen.
         */
        Page file(String name, String title, String alt, String pickers) {
            body.append("<input type=\"file\" name=\"").append(esc(name)).append("\" title=\"")
                    .append(esc(title)).append("\" alt=\"").append(esc(alt)).append("\" value=\"")
                    .append(esc(pickers)).append("\"/>\n");
            return this;
        }

        Page radio(String name, String value, String title, boolean checked) {
            body.append("<input type=\"radio\" name=\"").append(esc(name)).append("\" value=\"")
                    .append(esc(value)).append("\" title=\"").append(esc(title)).append('"')
                    .append(checked ? " checked=\"checked\"" : "").append("/>\n");
            return this;
        }

        /** A choice: options are {value, label}. */
        Page select(String name, String[][] options, String selected) {
            body.append("<select name=\"").append(esc(name)).append("\">\n");
            for (String[] o : options) {
                body.append("<option value=\"").append(esc(o[0])).append('"')
                        .append(o[0].equals(selected) ? " selected=\"selected\"" : "").append('>')
                        .append(esc(o[1])).append("</option>\n");
            }
            body.append("</select>\n");
            return this;
        }

        Page submit(String label) {
            body.append("<input type=\"submit\" value=\"").append(esc(label)).append("\"/>\n");
            return this;
        }

        Page endForm() {
            body.append("</form>\n");
            return this;
        }

        /** The page; its body takes the client theme's "form" style (a white page). */
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            b.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head>\n<title>").append(esc(title))
                    .append("</title>\n").append(head).append("</head>\n<body class=\"form\">\n").append(body);
            for (String c : commands) {
                b.append(c);
            }
            b.append("</body>\n</html>\n");
            return b.toString();
        }
    }
}
