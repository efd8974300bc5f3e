package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// Main Canvas - Switches between screens
public final class MainCanvas
extends Canvas
implements CommandListener
{

   // The static instance of the display
   public static MainCanvas instance;

   // Current page
   private Screen currentScreen;

   // Contains the "screen" that is actively drawn
   protected Screen2 activeDisplayable;

   // Handles the display MIDP service
   public Adapter navigator;

   // The screen dimensions
   private int cachedWidth;
   private int cachedHeight;

   // Can support animated transitions
   private boolean transitionsEnabled = true;

   /**
    * When set, this handler receives every Command2; setScreen drops it once a new screen is shown
    * while the canvas is visible.
    */
   private CommandHandler commandListener;
   
   
   /**
    * Captured at construction and refilled in showNotify if it was still 0.
    */
   protected int screenHeight;

   private MainCanvas(MIDlet midlet, Adapter navigator) {
      this.navigator = navigator;
      
      // Read before full screen mode is switched on below.
      this.screenHeight = super.getHeight();
      
      super.setFullScreenMode(true);
   }

   /**
    * Creates the single canvas once and also stores it as ThemeStyles.mainCanvas; later calls
    * ignore the midlet argument.
    */
   public static MainCanvas initInstance(MIDlet midlet) {
      if (instance == null) {
         DisplayHelper navigator = DisplayHelper.create(midlet);
         ThemeStyles.mainCanvas = instance = new MainCanvas(midlet, navigator);
      }
      return instance;
   }

   public final Screen getCurrentScreen() {
      return this.currentScreen;
   }


   public final void setScreen(Screen page) {

      // Check if we are setting the same screen
      if (page == this.currentScreen) {
         // Setting the same screen again only repaints; commands are not reinstalled.
         super.repaint();
         return;
      }

      // A null screen is still passed on to the navigator.
      // If the new page is a Screen2 instance - treat it specially
      if (page == null || !(page instanceof Screen2)) {

         // Else the user must have set an entirely new screen
         // If the other handler was a screen2 drawn by us, hide it
         if (page != null) {
            // A Screen2 this canvas was drawing loses its commands and is no longer painted. A
            // null page leaves both fields unchanged.
            if (this.activeDisplayable != null) {
               this.activeDisplayable.hideCommands();
               this.activeDisplayable = null;
            }
            this.currentScreen = page;
         }

         // Hand it to the navigator for display
         this.navigator.showScreen(page);
         return;
      }

      if (page instanceof AlertScreen) {
         if (this.currentScreen != page) {

            AlertScreen alert = (AlertScreen)page;

            // Remember which screen the user was looking at
            if (alert.previous == null) {
               // The alert records the previous screen only once. If a transition is running, the
               // page it leads to is recorded instead of the task.
               Screen source = MainCanvas.getInstance().currentScreen;

               if (source instanceof RenderTask) {
                  source = ((RenderTask)source).page;
               }
               alert.previous = source;
            }
         }
      }

      // If we have gotten this far, we are showing a "Screen2" style instance
      final Screen2 screen = (Screen2)page;

      // Now we need to hide the current one
      if (this.activeDisplayable instanceof RenderTask) {
         ((RenderTask)activeDisplayable).markCancelled();


         // hide the commands of the element the task was showing
         RenderTask task = ((RenderTask)this.activeDisplayable);

         // The interrupted transition's element must drop its commands, or they stay installed
         // next to the new screen's.
         if (task.element != null) {
            task.element.hideCommands();
         }
      }


      // Don't start secondary task chains
      if (this.transitionsEnabled && !(this.activeDisplayable instanceof RenderTask)) {
         // Transitions are not started from inside another transition, and any exception falls
         // through to the plain swap below.
         try {

            BaseScreen displayScreen = null;

            if (page instanceof BaseScreen) {
               displayScreen = (BaseScreen)page;
            }

            boolean back = false;
            RenderTask effect = null;
            Attributes style = null;

            // The incoming screen's own transition is tried first.
            if (displayScreen != null && displayScreen.attributes != null && displayScreen.renderable) {
               style = displayScreen.attributes;
               effect = (RenderTask)style.getObject(62);
            }

            Screen viewScreen = this.currentScreen;
            if (viewScreen != null && viewScreen instanceof RenderTask) {
               viewScreen = ((RenderTask)viewScreen).page;
            }

            BaseScreen outgoing = null;

            // Check if there is an existing screen showing
            if (viewScreen != null && viewScreen instanceof BaseScreen) {

               outgoing = (BaseScreen)viewScreen;

               // The outgoing screen supplies the transition only when the incoming one has none,
               // or when the outgoing screen is an AlertScreen; either way the move counts as
               // back.
               if ((effect != null && !(outgoing instanceof AlertScreen)) ||
                   outgoing.attributes == null ||
                   !outgoing.renderable) {
                  // Do nothing
               } else {

                  if (effect == null || outgoing.attributes.getObject(62) != null) {
                     style = outgoing.attributes;
                     effect = (RenderTask)style.getObject(62);
                  }
                  back = true;
               }
            }

            // Check for a transition
            if (effect != null) {


               int lockWidth = this.cachedWidth;
               int lockHeight = this.cachedHeight;

               // A zero width means sizeChanged has not arrived yet, so the size is queried and
               // cached now.
               if (lockWidth == 0) {
                  // The screen has not been sized yet. Do it now!
                  lockWidth = getScreenWidth();
                  lockHeight = getScreenHeight();
               }

               // Now we can launch the transition and let it handle it
               this.currentScreen = page;
               // The task paints both screens here, off the event thread, so it takes the lock
               // the canvas paints under: MicroEmulator's colour table is not thread-safe, and a
               // frame of the task's last run must not end it meanwhile (RenderTask.run).
               synchronized (this) {
                  effect.configure(style, this, lockWidth, lockHeight, viewScreen, page,
                     !back);
               }

               // While the transition runs, both fields point at the task; code reading
               // currentScreen unwraps it through its page field.
               this.activeDisplayable = effect;
               this.currentScreen = effect;

               // Force the commands to install
               if (displayScreen != null) {
                  // Incoming commands are shown before the outgoing ones are hidden, then the
                  // transition's own commands are added.
                  displayScreen.showCommands();
               }
               if (outgoing != null) {
                  outgoing.hideCommands();
               }

               effect.showCommands();


               // Make sure the page is visible
               if (!this.isShown()) {
                  this.navigator.showCanvas(this);
               } else {
                  super.repaint();
               }
               return;
            }
         } catch (Exception e) {
            // do nothing
         }
      }

      // Start the new page and swap render
      // Don't install commands unless we are shown
      if (this.isShown()) {

         // A handler installed through setCommandListener is dropped, and full screen mode is set
         // again.
         if (this.commandListener != null) {
            this.commandListener = null;

            super.setFullScreenMode(true);
         }

         // Init the new display
         if (screen != null) {
            screen.showCommands();
         }

         // The size is pushed only once it is known; showNotify pushes it later otherwise.
         if (this.cachedWidth != 0) {
            screen.sizeChanged(this.cachedWidth, this.cachedHeight);
         }
      }

      // Hide the old, set the new
      Screen2 oldActive = this.activeDisplayable;

      this.activeDisplayable = screen;
      this.currentScreen = page;

      // Force the commands to hide
      if (oldActive != null) {
         // The old screen's commands are hidden only after the new screen's are installed.
         oldActive.hideCommands();
      }

      // The animated screen is cleared unless the new page is that screen or a BaseScreen.
      if (ThemeStyles.animatedScreen != page && !(page instanceof BaseScreen)) {
          ThemeStyles.animatedScreen = null;
      }

      // Make sure the page is visible
      if (!this.isShown()) {
         // When the canvas is not shown, the navigator is asked to show it, and showNotify then
         // installs commands.
         this.navigator.showCanvas(this);
      } else {
         super.repaint();
      }
   }

   /**
    * A key that maps to a direction game action is never treated as a soft key.
    */
   public static boolean isLeftSoftKey(int c, int a) {
      if (a == Canvas.LEFT || a == Canvas.RIGHT || a == Canvas.UP || a== Canvas.DOWN) {
         return false;
      } else {
         return c == -6;
      }
   }

   public static boolean isRightSoftKey(int c, int a) {
      if (a == Canvas.LEFT || a == Canvas.RIGHT || a == Canvas.UP || a== Canvas.DOWN) {
         return false;
      } else {
         return c == -7;
      }
   }

   // Detect soft keys from a key code
   public final boolean isSoftKey(int key) {
      int action = 0;

      try {
         // getGameAction throws IllegalArgumentException for invalid key codes; action then stays
         // 0.
         action = getGameAction(key);
      } catch (Exception e) {}

      return isSoftKey(key, action);
   }

   public final boolean isSoftKey(int key, int action) {
      return isLeftSoftKey(key, action) || isRightSoftKey(key, action);
   }


   protected final synchronized void paint(Graphics g) {
      if (this.activeDisplayable != null) {
         this.activeDisplayable.paint(g);
      }
   }

   public static MainCanvas getInstance() {
      return instance;
   }


   public final void setCommandListener(CommandHandler commandListener) {
      this.commandListener = commandListener;
      // The canvas registers itself with MIDP and forwards Command2 events to the handler in
      // commandAction.
      super.setCommandListener(this);
   }


   /**
    * Commands change from the event thread and from the thread of a picked command, and the
    * emulator's command list is not thread-safe: they change one at a time.
    */
   public final synchronized void addCommand(Command cmd) {
      super.addCommand(cmd);
   }

   public final synchronized void removeCommand(Command cmd) {
      super.removeCommand(cmd);
   }

   protected final void hideNotify() {
      // After BaseMidlet.exit has dropped the instance the platform still hides the canvas. A
      // canvas set current twice before it showed gets a late hide while it is shown: ignored.
      if (this.activeDisplayable != null && instance != null && !isShown()) {
         this.activeDisplayable.hide();
      }
   }

   protected final void showNotify() {

      if (this.screenHeight == 0) {
         this.screenHeight = this.getHeight();
      }

      // Make sure full screen is on
      setFullScreenMode(true);

      boolean createThread = false;

      // The background repaint thread is created only once across all calls and is started only
      // after the size and commands below are set up.
      if (ThemeStyles.repaintThread == null) {

         // Start the background painter!
         createThread = true;
         ThemeStyles.repaintThread = new RepaintThread();
      }

      // Set the width and height so we can layout
      getScreenWidth();
      getScreenHeight();

      if (this.activeDisplayable != null) {
         // Install the commands
         this.activeDisplayable.showCommands();

         if (this.cachedWidth != 0) {
            activeDisplayable.sizeChanged(cachedWidth, cachedHeight);
         }
      }

      if (createThread) {
         ThemeStyles.repaintThread.start();
      }
   }

   protected final void keyPressed(int c) {
      if (this.activeDisplayable != null) {
         this.activeDisplayable.keyPressed(c);
      }
   }

   protected final void keyRepeated(int c) {
      if (this.activeDisplayable != null) {
         this.activeDisplayable.keyRepeated(c);
      }
   }

   protected final void keyReleased(int c) {
      if (this.activeDisplayable != null) {
         this.activeDisplayable.keyReleased(c);
      }
   }

   /**
    * The cached size feeds setScreen, transitions and the static size getters.
    */
   public final void sizeChanged(int w, int h) {

      this.cachedWidth = w;
      this.cachedHeight = h;

      if (this.activeDisplayable != null) {
         this.activeDisplayable.sizeChanged(w, h);
      }

      this.repaint();
   }

   public static int getScreenHeight() {
      int height = 0;

      if (MainCanvas.instance != null) {
         height = MainCanvas.instance.cachedHeight;
         // A zero cache is filled from the live canvas; with no instance yet, a temporary canvas
         // is measured and nothing is cached.
         if (height == 0) {
            height = MainCanvas.instance.getHeight();
            MainCanvas.instance.cachedHeight = height;
         }
      } else {
         HeightMeasureCanvas tempDisplay = new HeightMeasureCanvas();
         height = tempDisplay.getHeight();
      }

      return height;
   }

   public static int getScreenWidth() {
      int width = 0;

      if (MainCanvas.instance != null) {
         width = MainCanvas.instance.cachedWidth;
         if (width == 0) {
            width = MainCanvas.instance.getWidth();
            MainCanvas.instance.cachedWidth = width;
         }
      } else {
         HeightMeasureCanvas tempDisplay = new HeightMeasureCanvas();
         width = tempDisplay.getWidth();
      }

      return width;
   }

   public final void commandAction(Command cmd, Displayable s) {
      // Plain Command objects are ignored. During a transition the handler receives the transition
      // task as the current screen.
      if (cmd instanceof Command2) {

         if (this.commandListener != null) {
            this.commandListener.commandAction((Command2)cmd, this.currentScreen);
         } else {
            if (this.activeDisplayable instanceof BaseScreen) {
               ((BaseScreen)this.activeDisplayable).handleCommand((Command2)cmd);
            }
         }
      }
   }
}
