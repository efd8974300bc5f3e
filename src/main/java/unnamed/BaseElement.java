package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class BaseElement implements Persistable{

    protected int height;
    protected int width;
    protected int posX;
    protected int posY;
    protected int viewY;
    protected int viewX;
    protected int flags;
    protected boolean focused;
    protected boolean selectable;
    protected transient Item owner;
    /** The container whose items this view lays out; the container sets it when it adopts the view. */
    protected transient Container2 parent;
    protected boolean visible;

    /**
     * Owner and position are stored before layout runs, so layout can read them.
     */
    protected final void attach( Item item, int layoutWidth, int x, int y )
    {
        owner = item; // assign to owner
        posX=x;
        posY=y;
        layout( item, layoutWidth, x, y );
    }

	protected abstract void layout( Item item, int layoutWidth, int x, int y );

	protected abstract void paint( int g0, int i, int j, int k, Graphics graphics );

    /**
     * focusedIndex is not used here.
     */
    public void show(Attributes state, int focusedIndex)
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

    protected void applyAttributes( Attributes state )
    {
        if( owner != null )
        {
            viewX = owner.viewX;
            viewY = owner.viewY;
        }

        flags = state.flags;

        // Both low bits set means focused and not selectable. Bit 1 alone means selectable. For
        // example, flags 3 gives focused, 2 gives selectable, and 1 or 0 gives neither.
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

    /**
     * Copies the owner's view offsets only when state is false and an owner is set.
     */
    protected final void syncView(boolean state) {
        if (!state && owner != null) {
            viewX = owner.viewX;
            viewY = owner.viewY;
        }
    }

    /**
     * Hands the border over to the caller and clears it on the item. Returns null if the item had
     * none.
     */
    protected static BorderBase detachItems(Item item) {
        BorderBase bundle = item.border;
        item.border = null;
        return bundle;
    }

    protected static AbstractWidget detachSprite(Item item) {
        AbstractWidget sprite = item.widget;
        item.widget = null;
        return sprite;
    }

    public void update(long time, ClippingRegion clip) {
        return;
    }

    public void onTick() {
        return;
    }

    /**
     * Needs an owner; without one this throws NullPointerException.
     */
    protected Container2 getRoot()
    {
        return owner.getRoot();
    }

    public boolean handleKey(int keyAction, int layoutWidth) {
        return false;
    }

    public boolean canFocus() {
        return false;
    }

    protected boolean acceptsParent( Item item )
    {
        return true;
    }

    public void paintSprite(AbstractWidget sprite, int g0, int i, int j, int k, Graphics graphics) {
        sprite.paint(g0, i, j, k, graphics);
    }

    public void paintBundle(BorderBase bundle, int g0, int i, int j, int k, Graphics graphics) {
        bundle.paint(g0, i, j, k, graphics);
    }

    public void clearOwnerFlag() {
        if (owner != null) {
            owner.dirty=false;
        }
    }

    /**
     * Fields must be read in exactly the order write() emits them. The owner is transient and
     * never stored, so it must be attached again after reading.
     */
    public void read(DataInputStream stream) throws IOException {
        posY= stream.readInt();
        posX= stream.readInt();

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
        stream.writeInt(posY);
        stream.writeInt(posX);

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
