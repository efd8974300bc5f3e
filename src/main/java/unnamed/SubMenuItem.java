/*
 * A menu entry button that can hold a nested menu of further entries in a child container. The
 * entry becomes opened when its first child is added; it then reserves room on its right for an
 * arrow or icon and, while the child menu is shown, paints the children as a popup beside itself,
 * shifted to stay inside the clip. handleKey only signals the start of a press, while
 * handleKeyEvent acts: select or RIGHT opens the menu, digits 1 to 9 pick a child, LEFT or another
 * unhandled key closes it, and an entry without children sends its command to the screen. setOpen
 * shows and hides the children, and dismiss and defocus close them through it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SubMenuItem extends Button
{
   /**
    * Width reserved on the right for the arrow or icon: 5 by default, replaced by a loaded icon's
    * width, a style value or the font height.
    */
   private int iconWidth;
   /**
    * Vertical offset that centres the arrow within the content height.
    */
   private int iconOffsetY;
   private int iconHeight;
   private Image icon;
   private int arrowColor;
   private boolean iconHidden;
   protected final Command2 menuItem;
   /**
    * True while the child container is displayed; only setOpen changes it.
    */
   private boolean childMenuShown;
   private Container2 children;
   /**
    * Set when the first child is added; whenever it is true, children exists.
    */
   protected boolean opened;
   
   public SubMenuItem( Command2 menuItem, Item owner, Attributes state )
   {
      // When no state is given, the command's own attributes style the button.
      super( null, menuItem.getLabel(), null, state==null?menuItem.attributes:state );
      iconHeight=iconWidth=5;
		arrowColor = -1;
      
      // The key handlers below ignore selection while appearanceMode is 0.
      this.appearanceMode = 3;
      this.menuItem = menuItem;
		parent = owner;
      
   }

   /**
    * The first call creates the child container, marks this entry opened and appends that child.
    * Later children go before the first existing one with a higher priority, so equal priorities
    * keep insertion order: priorities 1 and 5 plus a new 3 give 1, 3, 5.
    */
   public final void addChild( SubMenuItem child )
   {
      boolean inserted = false;
      if( children == null )
      {
      
         // nesting level: number of SubMenuItem ancestors
         int level = 0;
         Item parent = this.parent;
         while( parent != null )
         {
            if( parent instanceof SubMenuItem )
            {
               ++level;
            }
            parent = parent.parent;
         }
   
         // Up to two submenu ancestors, the container is built without an owner argument. Either
         // way it ends up with this entry's parent's owner unless its constructor already set one.
         if (level == 0 || level == 1 || level == 2)
         {
            children = new Container2( true );
         }
         if (children==null) {
            children = new Container2(true,this.parent.owner);
         } else if (children.owner==null) {
            children.owner=this.parent.owner;
         }
         this.opened = true;
         children.parent = this;
      }
      else
      {
         int newItemPriority = child.menuItem.getPriority();
         for( int i = 0; i < children.size(); ++i )
         {
            SubMenuItem childItem = (SubMenuItem)children.getItem( i );
         
            if( childItem.menuItem.getPriority() > newItemPriority )
            {
               children.insert( i, child );
            
               inserted = true;
               break;
            }
         }
      }
   
      if( !inserted )
      {
         children.add( child );
      }
   }
   /**
    * Matches by command identity and removes only the first match; opened stays set even after the
    * last child is removed.
    */
   public final boolean removeItem( Command2 command )
   {
      if( this.children == null )
      {
         return false;
      }
      else
      {
         for( int i = 0; i < children.size(); ++i )
         {
            SubMenuItem childItem = (SubMenuItem)children.getItem( i );
            if( childItem.menuItem == command )
            {
               children.removeItem( i );
            
               return true;
            }
         }
      
         return false;
      }
   }
   /**
    * When opened, the icon width plus viewX is taken off both widths before the button lays out,
    * and the content is then shifted right by the same amount. Example: iconWidth 5 and viewX 2
    * remove 7 and move contentX by 7. A taller icon raises the content height; otherwise the arrow
    * is centred, so content height 20 and icon height 6 give offset 7.
    */
   protected final void layoutSizes( int g0, int i, int j )
   {
      if( opened )
      {
         g0 -= ( iconWidth+viewX );
      
         i -= iconWidth+viewX;
      }
   
      super.layoutSizes( g0, i, j );
   
      if( opened )
      {
         contentX += ( iconWidth+viewX );
      
         if( iconHeight > contentHeight )
         {
            contentHeight = iconHeight;
         
         }
         else
         {
            iconOffsetY = ( contentHeight - iconHeight ) / 2;
         }
      }
   }
   /**
    * k is the right edge of the content: an image icon is right-aligned there and centred by its
    * own height, while the drawn arrow is a right-pointing triangle whose tip touches k.
    */
   public final void paintContent( int g0, int i, int j, int k, Graphics graphics )
   {
      super.paintContent( g0, i, j, k, graphics );
      if( opened )
      {
         if( !iconHidden )
         {
            if( icon != null )
            {
               int iconHeight = icon.getHeight();
            
               // The icon's right edge sits at k.
               graphics.drawImage( icon, k, i + ( contentHeight - iconHeight ) / 2, Graphics.TOP | Graphics.RIGHT );
            }
            else
            {
               // -1 means no arrow colour was styled, so the current graphics colour is used.
               if( arrowColor != -1 )
               {
                  graphics.setColor( arrowColor );
               }
            
               int arrowTip = k - iconWidth;
               int arrowTop = i + iconOffsetY;
               graphics.fillTriangle( arrowTip, arrowTop, k, arrowTop + ( iconHeight / 2 ), arrowTip, arrowTop + iconHeight );
            }
         }
      
         // The popup width is measured against two thirds of the clip width. Example: clipX 0 and
         // clipWidth 240 give 160; a measured width of 100 at k plus viewX equal to 200 reaches
         // 300, which does not fit, so if 140 exceeds j plus 10 the popup sits at 139, flush with
         // the right edge, and otherwise left of j but never left of clipX.
         if( childMenuShown )
         {
            int menuItemTop = i;
            int clipX = graphics.getClipX();
            int clipWidth = graphics.getClipWidth();
            int yOffset = graphics.getClipY() - 1;
            int clipHeight = graphics.getClipHeight();
            int newContainerWidth = ( 2 * clipWidth ) / 3;
            int w = children.measureWidth( newContainerWidth, newContainerWidth, height );
            int containerHeight = children.height;
            int containerX;

               if( ( containerX = k + viewX ) + w < clipX+clipWidth )
               {

               }
               else
               {
                  if( ( clipX + clipWidth ) - w > j + 10 )
                  {
                     containerX = ( clipX + clipWidth ) - ( w + 1 );

                  }
                  else
                  {
                     containerX = Math.max( j - w, clipX );
                  }
               }

               // Vertically the popup starts at the entry's top and moves up by its overflow past
               // the clip bottom, but never above yOffset, one pixel above the clip top.
               if( i + containerHeight > yOffset + clipHeight )
               {

                  if( ( i -= ( i + containerHeight ) - ( yOffset + clipHeight ) ) < yOffset )
                  {

                     i = yOffset;
                  }
               }
            
               // The container keeps its position relative to j and to the entry's original top.
               children.x = containerX - j;
            
               children.y = i - menuItemTop;
            
               children.setClipHeight( clipHeight );
            
               children.paint( containerX, i, containerX, containerX + w, graphics );
            
         }
      }
   
   }
   /**
    * Returns true whenever the child menu is shown, so no key reaches the base class then. Digits
    * 1 to 9 map to indices 0 to 8; a digit with no matching child signals this entry instead.
    */
   protected final boolean handleKey( int keyCode, int gameAction )
   {
      boolean event = Container2.isSelectKey( keyCode, gameAction );
      if( childMenuShown )
      {

         // KEY_NUM4 can also report the LEFT game action, so it is excluded here and reaches the
         // children as a digit.
         if( gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4 )
         {
            notifyPressStarted();
         
         }
         else
         {
            children.hasFocus = true;
            if( !children.handleKey( keyCode, gameAction ) )
            {
               // digit keys '1'..'9' pick a child directly
               if( ( keyCode < Canvas.KEY_NUM1 ) || ( keyCode > Canvas.KEY_NUM9 ) )
               {
                  notifyPressStarted();
               }
               else
               {
                  int index;
                  if( ( index = keyCode - Canvas.KEY_NUM1 ) < children.size() )
                  {
                     return ((SubMenuItem)children.getItem( index )).notifyPressStarted();
                  }
                  notifyPressStarted();
               }
            }
         }
      
         return true;
      }
      else if( opened && appearanceMode!=0)
      {
         if( event || gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6 )
         {
            return notifyPressStarted();
         }
      }
      else if( event && appearanceMode!=0)
      {
         return notifyPressStarted();
      }
      
      return super.handleKey( keyCode, gameAction );
   }
   /**
    * While the child menu is shown, keys go to the children first. Unhandled digits pick a child
    * only if its mode is not 0. UP and DOWN are left unconsumed, and anything else closes the
    * menu.
    */
   protected final boolean handleKeyEvent( int keyCode, int gameAction){
     // Acts only when focused or when the menu is shown; otherwise the button's own handling runs.
     if (hasFocus || childMenuShown) {
         if (childMenuShown) {

             if (gameAction!=Canvas.LEFT||keyCode==Canvas.KEY_NUM4) {
                 if (children.handleKeyEvent(keyCode, gameAction))
                     return true;
                 else if (keyCode>=Canvas.KEY_NUM1&&keyCode<=Canvas.KEY_NUM9) {
                     // digit keys '1'..'9' pick a child directly
                     int index;
                     SubMenuItem item;
                     if ((index=keyCode-Canvas.KEY_NUM1)<children.size()&&(item=(SubMenuItem)children.getItem(index)).appearanceMode!=0) {
                         item.notifyPressEnded();
                         // The chosen child then handles FIRE itself, so it opens its own submenu
                         // or sends its command.
                         item.handleKeyEvent(0, Canvas.FIRE);
                         return true;
                     }
                     return false;
                 }else if (gameAction==Canvas.UP||gameAction==Canvas.DOWN) {
                     return false;
                 }
             }
             setOpen(false);
             notifyPressEnded();
             return true;
         }else {
             boolean consumeEvent = Container2.isSelectKey(keyCode, gameAction);
             // RIGHT opens the submenu like select; KEY_NUM6 is excluded because it can also
             // report RIGHT.
             if (opened&&appearanceMode!=0) {
                 if (consumeEvent||(gameAction==Canvas.RIGHT&&keyCode!=Canvas.KEY_NUM6)) {
                     notifyPressEnded();
                     setOpen(true);
                     return true;
                 }
             }else {
                 if (consumeEvent&&appearanceMode!=0) {
                     notifyPressEnded();
                     // An item with no submenu sends its command to the screen.
                     getScreen().handleCommand(menuItem);
                     return true;
                 }
             }
         }
     }
     return super.handleKeyEvent(keyCode, gameAction);
   }

   /**
    * Opening activates the container and focuses its first entry; closing dismisses it, clears
    * focus and scrolls back to the top, so the next opening starts fresh. Opening relies on
    * children existing, which holds because it is only called for an opened entry.
    */
   private void setOpen( boolean state )
   {
      this.childMenuShown = state;
      if( state )
      {
         children.onActivate();
         children.focus(children.getFocusStyle(),0);
         children.setFocusIndex( 0 );
      }
      else if( children != null )
      {
         children.dismiss();
         children.setFocusIndex( -1 );
         children.setScrollOffset( 0, false );
      }
   }
   /**
    * The children are dismissed even when the menu is hidden, then the menu is closed if shown,
    * before the button's own dismiss.
    */
   protected final void dismiss()
   {
      if( opened )
      {
         children.dismiss();
      
         if( childMenuShown )
         {
            setOpen( false );
         }
      }
   
      super.dismiss();
   }
   /**
    * For an opened entry, style key 146 names an icon image whose size replaces the icon size; a
    * failed load is ignored. Without an icon, a zero icon width is replaced by the font height for
    * both dimensions.
    */
   public final void setStyle( Attributes state )
   {
      super.setStyle( state );
      String value;
      if( opened && ( value = state.getString( 146 ) ) != null )
      {
         try {
            icon = ThemeStyles.loadImage( value, true );
            iconWidth = icon.getWidth();
            iconHeight = icon.getHeight();
         } catch(IOException e) {}
      }
      if( opened && icon == null )
      {
         if( font == null )
         {
            font = Font.getDefaultFont();
         }
      
         if( iconWidth == 0 )
         {
            iconHeight = iconWidth = font.getHeight();
         }
      }
   }
   /**
    * Each value is applied only when its key is present in the state, so missing keys keep earlier
    * values.
    */
   public final void applyStyle( Attributes state, boolean reset )
   {
      super.applyStyle( state, reset );
      Integer arrowColor;
      if( ( arrowColor = state.getInteger( 147 ) ) != null )
      {
         this.arrowColor = arrowColor;
      }
   
      Integer iconWidth;
      if( ( iconWidth = state.getInteger( 148 ) ) != null )
      {
         this.iconWidth = iconWidth;
      }
   
      Integer iconHeight;
      if( ( iconHeight = state.getInteger( 149 ) ) != null )
      {
         this.iconHeight = iconHeight;
      }
   
      Boolean iconHidden;
      if( ( iconHidden = state.getBoolean( -1 ) ) != null )
      {
         this.iconHidden = iconHidden;
      }
   
   }
    
   /**
    * Losing focus hides the child menu before the button defocuses.
    */
   protected final void defocus( Attributes state )
   {
      if( childMenuShown )
      {
         setOpen( false );
      }
   
      super.defocus( state );
   }
   /**
    * Searches down through open menus via the focused item and focuses the first container
    * holding child. It stops at a closed item or a missing focused item.
    */
   public final void selectChild( Item child )
   {
      SubMenuItem item = this;
      while( item.opened )
      {
         int focusIndex;
         if( ( focusIndex = item.children.indexOf( child ) ) != -1 )
         {
            item.children.setFocusIndex( focusIndex );
         
            return;
         }
      
         if( item.children.focusedItem == null )
         {
            break;
         }
      
         item = (SubMenuItem)item.children.focusedItem;
      }
   
   }
   /**
    * Children receive time updates only while shown and updatable.
    */
   public final void update( long time, ClippingRegion clip )
   {
      super.update( time, clip );
      if( childMenuShown && updatable )
      {
         children.update( time, clip );
      }
   
   }

}
