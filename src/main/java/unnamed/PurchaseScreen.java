/*
 * Runs a payment transaction through two HTTP POST steps and reports progress in a single status
 * text item. start runs once until retry clears requestSent, and picks a path from params: with an
 * sid it posts to obtain a transaction id, with a table of old transactions it replays one saved
 * query, and otherwise it shows an error and offers retry. Replies arrive through the DataListener
 * callbacks: onStreamReceived parses into parser, onError clears it, and onResponseComplete
 * branches on the parser's pending-id value, saving the transaction in preferences before the
 * purchase post and removing it once the purchase is confirmed. The retry command resets all state
 * and returns to the previous screen.
 */
package unnamed;

import com.velsator.mobile.config.VelsaTorPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class PurchaseScreen extends Form implements Settable,CommandHandler,DataListener {
    /**
     * Request parameters: set by setParams, rebuilt from a query string by processQuery, and
     * extended with transid and proddata after the first reply.
     */
    Hashtable params=null;
    private ResponseParser parser=null;
    /**
     * Saved transactions, each value a query string; onResponseComplete removes entries by
     * transaction id as each is confirmed.
     */
    private Hashtable oldTransactions=null;
    private TextItem statusBox=null;
    private Command2 retryCommand =null;
    /**
     * Guards start so the request goes out once; only the retry command clears it.
     */
    private boolean requestSent;


    public PurchaseScreen(String title) {
        super(null, ThemeStyles.paymentFormStyle);
        requestSent=false;
        retryCommand=new Command2(LocalizedStrings.getString(65),2,20);
        this.statusBox=new TextItem(null,"",0, ThemeStyles.textItemBoldStyle);
        this.add(statusBox);
        this.setListener(this);

    }

    /**
     * Retry resets every piece of request state so the next start begins fresh, turns keep-alive
     * back on after start turned it off, and reloads a fixed page on the popped screen when it is
     * a BrowserForm before showing that screen again.
     */
    public void commandAction(Command2 cmd, Screen scr) {
        if (cmd==this.retryCommand) {
            params=null;
            requestSent=false;
            parser=null;
            oldTransactions=null;
            statusBox.setText("");
            LocationProvider2.getInstance().setKeepAliveActive(true);
            
            Screen browserScreen;
            browserScreen=AppContext.getAlertManager().popScreen(true);
            if (browserScreen instanceof BrowserForm) {
                ((BrowserForm) browserScreen).loadUrl("http://shop.example/mobile/groups.aspx?sid=41");
            }
            AppContext.getAlertManager().showScreen(browserScreen);
        }

    }

    public boolean isReady() {
        return false;
    }

    public void start() {
        // onResponseComplete reads the payment state from the storage manager, so without one the
        // screen stops at once with an error and offers retry.
        if (AppContext.getStorageManager()==null) {
            this.statusBox.setText(LocalizedStrings.getString(173));
            this.addCommand(retryCommand);
            return;
        }
        if (!requestSent) {
            LocationProvider2.getInstance().setKeepAliveActive(false);
            // First path: the sid is posted to obtain a transaction id, and the reply is handled
            // in onResponseComplete.
            if (params!=null&&params.size()>0&& params.get("sid")!=null) {
                this.statusBox.setText(LocalizedStrings.getString(174));
                try {
                    postForm("https://shop.example/mobile/gettransid.aspx","sid="+ params.get("sid"));
                } catch(Exception e) {
                    statusBox.setText(LocalizedStrings.getString(172));
                    addCommand(this.retryCommand);
                    AppContext.getAlertManager().showError(LocalizedStrings.wrapString(7, e.getMessage()),-2,this);
                }
                
            }else if (params!=null&&params.size()>0&&params.get("oldTransactions")!=null) {
                // Second path: sn, when present, only appears in the status text. The first entry
                // in the table's enumeration order is replayed, and the rest follow one by one as
                // each is confirmed.
                String sn;
                if ((sn=(String)params.get("sn"))==null) {
                    sn="";
                }
                this.statusBox.setText(LocalizedStrings.wrapString(8,sn));
                oldTransactions=(Hashtable)params.get("oldTransactions");
                if (oldTransactions!=null&&oldTransactions.size()>0) {
                    String key=(String)oldTransactions.keys().nextElement();
                    processQuery((String)oldTransactions.get(key));
                }
            }else {
                statusBox.setText(LocalizedStrings.getString(182));
                addCommand(retryCommand);
            }
            // Set on all three paths, the error ones included, so a later start does nothing until
            // retry.
            requestSent=true;
        }
    }

    public void stop() {
    }

    public void setParams(Hashtable params) {
        this.params = params;
    }

    /**
     * The parser is cleared first, so a request that yields no stream leaves it null and
     * onResponseComplete reports an error.
     */
    private void postForm(String url,String postdata) {
        Hashtable attribs=new Hashtable();
        // Method and body travel to the connection layer as attribute entries under these keys.
        attribs.put("http://method","POST");
        attribs.put("http://postdata",postdata);
        this.parser=null;
        ConnectionManager.getInstance().connect(url,attribs,null,this,true);
        AppContext.getAlertManager().showOrUpdateAlert(null,null, null, null);
    }

    /**
     * A fresh parser is built for each reply and reads the whole stream here, so
     * onResponseComplete only reads results. The charset comes from the content.encoding header
     * and defaults to UTF-8; headers must not be null.
     */
    public void onStreamReceived(String url,InputStream is,int contentLength,Hashtable headers) throws IOException {

        this.parser=new ResponseParser();
        String encoding=(String)headers.get("content.encoding");
        if (encoding == null) {
            encoding="UTF-8";
        }
        parser.parse(new InputStreamReader(is,encoding));
    }

    /**
     * With the parser cleared, a following onResponseComplete takes its null branch and reports a
     * null response.
     */
    public void onError(String url,Throwable t) {
        this.parser=null;
        AppContext.getAlertManager().showError(LocalizedStrings.wrapString(7, t.getMessage()),-2,this);
        addCommand(this.retryCommand);
    }

    /**
     * Brings this screen back before acting on the reply. Pending-id 0 answers the transaction-id
     * request, pending-id 1 answers the purchase post, and any other value only refreshes the
     * view. Every error branch adds the retry command, and the parser is dropped at the end so the
     * next reply starts from null.
     */
    public void onResponseComplete(String url) {
        AppContext.getAlertManager().showScreen(this);

        if (parser!=null) {
            String msg=parser.getMessage();


            switch (parser.getIdPending()) {
                        case 0: {
                            if ("OK".equalsIgnoreCase(parser.getStatus())) {
                                String id,prodData;
                                try {
                                    id=parser.getId();
                                    prodData=parser.getProdData();
                                    // A missing id or missing product data falls through to the
                                    // error text below; on success the break at the end of this
                                    // block leaves the switch and skips it.
                                    if (id!=null && prodData!=null) {
                                        if (msg==null||msg.length()==0) {
                                            msg=LocalizedStrings.getString(176);
                                        }
                                        statusBox.setText(msg);
                                        if (params==null) {
                                            params=new Hashtable();
                                        }
                                        params.put("transid", id);
                                        params.put("proddata",prodData);
                                        prodData=(String)params.get("proddata");

                                        PaymentManager manager=AppContext.getStorageManager();
                                        try {
                                            // States 0, 2 and 3 stop with a message and retry;
                                            // only state 1 continues. Any exception in here, a
                                            // failed preference write included, is swallowed and
                                            // leaves the last status text showing.
                                            switch (manager.getState()) {
                                                case 0: {
                                                    statusBox.setText(LocalizedStrings.getString(175));
                                                    addCommand(retryCommand);
                                                }break;
                                                case 1: {
                                                    statusBox.setText(LocalizedStrings.getString(179));
                                                    StringBuffer postData=new StringBuffer();
                                                    // Example: sid 41, sc 7 and transid 900 give
                                                    // sid=41&sc=7&transid=900, the same string that is
                                                    // stored under the transaction id and then posted.
                                                    postData.append("sid=").append(params.get("sid")).append("&sc=").append(params.get("sc")).append("&transid=").append(params.get("transid"));
                                                    PreferencesStore storage=AppContext.getPreferencesStore();
                                                    VelsaTorPreferences pref=(VelsaTorPreferences)storage.getPreferences();
                                                    pref.addPaymentTransaction((String)params.get("transid"),postData.toString());
                                                    storage.setPreferences(pref);
                                                    postForm("https://shop.example/mobile/processpurchase.aspx",postData.toString());
                                                }break;
                                                case 2: {
                                                    statusBox.setText(LocalizedStrings.getString(178));
                                                    addCommand(retryCommand);
                                                    DisplayManager alertManager=AppContext.getAlertManager();
                                                    alertManager.showError(LocalizedStrings.getString(178),-2,alertManager.popScreen(true));
                                                }break;
                                                case 3: {
                                                    statusBox.setText(LocalizedStrings.getString(177));
                                                    addCommand(retryCommand);
                                                }break;
                                                default: {

                                                }break;
                                            }

                                        }catch (Exception mee) {
                                        }
                                        break;
                                    }
                                    if (msg==null||msg.length()==0) {
                                        msg= LocalizedStrings.getString(182);
                                    }
                                    statusBox.setText(msg);
                                    addCommand(retryCommand);

                                } catch (Exception e) {
                                }
                            } else {
                                if (msg==null || msg.length()==0) {
                                    msg=LocalizedStrings.getString(182);
                                }
                                statusBox.setText(msg);
                                addCommand(retryCommand);
                            }
                        }break;
                        // Pending-id 1 means the purchase went through: its stored record is
                        // removed from preferences, with a write failure ignored, two group pages
                        // are evicted from the resource cache, and the next saved transaction, if
                        // any, is processed; otherwise only retry is offered.
                        case 1: {
                            if ("OK".equalsIgnoreCase(parser.getStatus())) {
                                // A null message falls back to the default text, but an empty one
                                // is shown as is.
                                statusBox.setText(msg==null?LocalizedStrings.getString(181):msg);
                                PreferencesStore storage=AppContext.getPreferencesStore();
                                VelsaTorPreferences pref=(VelsaTorPreferences)storage.getPreferences();
                                pref.removePaymentTransaction((String)params.get("transid"));
                                try {
                                    storage.setPreferences(pref);
                                } catch(IOException ioe) {

                                }
                                ResourceCache.getInstance().remove("http://shop.example/mobile/groups.aspx?sid=41");
                                ResourceCache.getInstance().remove("http://shop.example/mobile/groups.aspx?sid="+params.get("sid"));
                                String nextQueryString=null;
                                if (oldTransactions!=null) {
                                    oldTransactions.remove(params.get("transid"));
                                    try {
                                        // nextElement throws on an empty table; the catch turns
                                        // that into no next query.
                                        nextQueryString=(String)oldTransactions.elements().nextElement();
                                    } catch(Exception e) {

                                    }
                                }
                                if (nextQueryString!=null) {
                                    processQuery(nextQueryString);
                                }else {
                                    addCommand(this.retryCommand);
                                }

                            } else {
                                addCommand(this.retryCommand);
                                statusBox.setText(LocalizedStrings.getString(180));
                            }
                        }break;
                        default: {

                        }break;
            }

        }else {
             AppContext.getAlertManager().showError(LocalizedStrings.wrapString(7,"response null"),-2, this);
        }
        content.refresh();
        this.parser=null;

    }

    /**
     * Splits a saved query such as sid=41&transid=900 into a new params table so the confirmation
     * step can read transid and sid. Pieces that do not split into exactly two parts around '='
     * are dropped. The unchanged query is then posted. A query that splits into nothing returns
     * without posting.
     */
    private void processQuery(String query) {
        String params[]=DisplayHelper.split(query,'&'),p[];
        if (params!=null&&params.length>0) {
            this.params=new Hashtable();
            for (int i=0; i<params.length;++i) {
                p=DisplayHelper.split(params[i],'=');
                if (p!=null&&p.length==2) {
                    this.params.put(p[0],p[1]);
                }
            }
        }else {
            return;
        }
        try {
            postForm("https://shop.example/mobile/processpurchase.aspx",query);
        } catch(Exception e) {
            String msg= e.getMessage();
            statusBox.setText(LocalizedStrings.wrapString(7, msg));
            addCommand(this.retryCommand);
        }
    }

    public void setContent(Item newContent) {
        super.setContent(newContent);
    }
}
