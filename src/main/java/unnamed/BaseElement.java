/*
 * Abstract base for views that lay out and paint an Item, holding the available size, a view
 * offset copied from the owner, visibility, and focus and selection state derived from an
 * attribute bit mask. attach is the entry point: it records the owning item and size and only then
 * calls the subclass's layout. show and hide set visibility and, when given attributes, recompute
 * focus and selection through applyAttributes. read and write persist the same ten values in one
 * fixed order, so both must change together. update, onTick, handleKey and canFocus do nothing or
 * return false until a subclass overrides them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class BaseElement implements Persistable{

    protected int height;
    protected int width;
    protected int availWidth;
    protected int availHeight;
    /**
     * View offset, copied from the owner item whenever attributes are applied and an owner exists.
     */
    protected int viewY;
    protected int viewX;
    /**
     * Bit mask from the last applied Attributes; only its low two bits decide focused and
     * selectable.
     */
    protected int flags;
    protected boolean focused;
    protected boolean selectable;
    /**
     * Not written by write and not restored by read; it is set again only when attach runs.
     */
    protected transient Item owner;
    /** The container whose items this view lays out; the container sets it when it adopts the view. */
    protected transient Container2 parent;
    protected boolean visible;

    /**
     * Owner and available size are stored before layout runs, so layout can read them.
     */
    protected final void attach( Item item, int first, int availWidth, int availHeight )
    {
        owner = item;
        this.availWidth=availWidth;
        this.availHeight=availHeight;
        layout( item, first, availWidth, availHeight );
    }

	protected abstract void layout( Item item, int first, int availWidth, int availHeight );

	protected abstract void paint( int x, int y, int left, int right, Graphics g );

    /**
     * direction is not used here.
     */
    public void show(Attributes state, int direction)
    {
        visible=true;
        if (state != null) {
            applyAttributes(state);
        }
    }

    public void hide(Attributes state) {
        visible=false;
        if (state != null) {
            applyAttributes(state);
        }
    }

    /**
     * Expects state to be non-null, which show and hide check before calling. With no owner the
     * view offset keeps its previous value.
     */
    protected void applyAttributes( Attributes state )
    {
        if( owner != null )
        {
            viewX = owner.viewX;
            viewY = owner.viewY;
        }

        flags = state.flags;

        // Example: flags 7 has both low bits set, so the element becomes focused and not
        // selectable. Flags 2 gives selectable and unfocused. Flags 1 or 0 clears both.
        if( ( flags & 3 ) == 3 )
        {
            focused = true;
            selectable = false;
        }
        else
        {
            focused = false;
            if( ( flags & 2 ) == 2 )
            selectable = true;
            else
            selectable = false;
        }

        syncView( true );
    }

    protected final void syncView(boolean state) {
        if (!state && owner != null) {
            viewX = owner.viewX;
            viewY = owner.viewY;
        }
    }

    /**
     * Hands the item's border to the caller and clears the field on the item, so afterwards only
     * the caller holds it. Returns null if the item had none.
     */
    protected static BorderBase detachBorder(Item item) {
        BorderBase border = item.border;
        item.border = null;
        return border;
    }

    protected static AbstractWidget detachBackground(Item item) {
        AbstractWidget background = item.widget;
        item.widget = null;
        return background;
    }

    public void update(long time, ClippingRegion clip) {
        return;
    }

    public void onTick() {
        return;
    }

    /**
     * Delegates to the owner, so attach must have run first; with no owner this throws
     * NullPointerException.
     */
    protected Container2 getRoot()
    {
        return owner.getRoot();
    }

    public boolean handleKey(int keyCode, int gameAction) {
        return false;
    }

    public boolean canFocus() {
        return false;
    }

    protected boolean acceptsParent( Item item )
    {
        return true;
    }

    public void paintBackground(AbstractWidget background, int x, int y, int width, int height, Graphics g) {
        background.paint(x, y, width, height, g);
    }

    public void paintBorder(BorderBase border, int x, int y, int width, int height, Graphics g) {
        border.paint(x, y, width, height, g);
    }

    /**
     * Resets the owner's dirty flag; has no effect before attach.
     */
    public void clearOwnerFlag() {
        if (owner != null) {
            owner.dirty=false;
        }
    }

    /**
     * Reads fields in exactly the order write emits them; any mismatch would shift every later
     * value.
     */
    public void read(DataInputStream stream) throws IOException {
        availHeight= stream.readInt();
        availWidth= stream.readInt();

        width=stream.readInt();
        height=stream.readInt();

        visible=stream.readBoolean();
        focused=stream.readBoolean();
        selectable=stream.readBoolean();

        flags=stream.readInt();

        viewX=stream.readInt();
        viewY=stream.readInt();

    }

    public void write(DataOutputStream stream) throws IOException {
        stream.writeInt(availHeight);
        stream.writeInt(availWidth);

        stream.writeInt(width);
        stream.writeInt(height);

        stream.writeBoolean(visible);
        stream.writeBoolean(focused);
        stream.writeBoolean(selectable);

        stream.writeInt(flags);

        stream.writeInt(viewX);
        stream.writeInt(viewY);

    }
}
