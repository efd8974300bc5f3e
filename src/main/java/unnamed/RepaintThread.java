/*
 * A background loop that drives animation. Roughly every 50 ms it updates the animated screen and
 * every registered TickListener against one shared ClippingRegion. It then repaints the bounding
 * box of whatever they marked dirty and waits for the repaint to finish. The sleep is whatever is
 * left of the 50 ms budget, or 10 ms when a frame overran. When no animated screen is shown, or it
 * has seen no activity for 180000 ms, the loop polls every 300 ms instead. The static listener
 * list is shared by the thread and addListener and removeListener.
 */
package unnamed;

public final class RepaintThread extends Thread
{
    private static IdentityArrayList listeners;

    public final void run()
    {
        // Long.MIN_VALUE-like sentinel (-2147483648) means the frame overran its budget
        long sleepMillis = 50L;
        // One region is reused for every frame and is reset to empty after each repaint.
        ClippingRegion region = new ClippingRegion();

        // Any throwable, including InterruptedException, is swallowed and the loop starts again,
        // so the thread never ends on its own.
        while (true)
        {
            try
            {
                while (true)
                {
                    BaseScreen screen;
                    if ((screen = ThemeStyles.animatedScreen) != null && screen.isShown())
                    {
                        long now;
                        // Frames run only while the screen has had activity in the last 180000 ms,
                        // which is three minutes.
                        if ((now = System.currentTimeMillis()) - screen.lastActivityMillis < 180000L)
                        {
                            screen.update(now, region);
                            if (listeners != null)
                            {
                                IdentityArrayList list = listeners;
                                Object[] internalArray = list.elements;
                                TickListener listener;
                                // The loop walks the list's backing array directly and stops at
                                // the first null slot.
                                for (int i = 0; i < internalArray.length && (listener = (TickListener) internalArray[i]) != null; ++i)
                                {
                                    listener.update(now, region);
                                }
                            }

                            if (region.dirty)
                            {
                                // The MAX_VALUE and MIN_VALUE sentinels mean no bound was
                                // recorded. Example: minX 10 and maxX 29 give x 10 and width 20,
                                // while unset bounds give 0 and a width of 1.
                                int x = region.minX == Integer.MAX_VALUE ? 0 : region.minX;
                                int y = region.minY == Integer.MAX_VALUE ? 0 : region.minY;
                                int width = (region.maxX == Integer.MIN_VALUE ? 0 : region.maxX - region.minX) + 1;
                                screen.repaint(x, y, width, (region.maxY == Integer.MIN_VALUE ? 0 : region.maxY - region.minY) + 1);
                                region.minX = Integer.MAX_VALUE;
                                region.minY = Integer.MAX_VALUE;
                                region.maxX = Integer.MIN_VALUE;
                                region.maxY = Integer.MIN_VALUE;
                                region.dirty = false;
                                // Repaints are flushed here so the frame is drawn before the
                                // elapsed time is measured.
                                MainCanvas.instance.serviceRepaints();
                            }

                            long elapsed;
                            // Example: a 12 ms frame sleeps 38 ms, while a 60 ms frame sets the
                            // overrun sentinel and sleeps only 10 ms.
                            if ((elapsed = System.currentTimeMillis() - now) >= 50L)
                            {
                                sleepMillis = -2147483648L;
                            }
                            else
                            {
                                sleepMillis = 50L - elapsed;
                            }
                        }
                        else if (sleepMillis != 300L)
                        {
                            // idle for too long: switch to slow polling
                            sleepMillis = 300L;
                            // The loop goes round again without sleeping. sleepMillis is now 300,
                            // so the next pass skips this branch and sleeps 300 ms.
                            continue;
                        }

                        if (sleepMillis == -2147483648L)
                        {
                            Thread.sleep(10L);
                        }
                        else
                        {
                            Thread.sleep(sleepMillis);
                        }

                        System.currentTimeMillis();
                        continue;
                    }

                    // No animated screen is shown, so the loop polls slowly until one appears.
                    sleepMillis = 300L;
                    Thread.sleep(300L);
                }
            }
            catch (InterruptedException e)
            {
            }
            catch (Throwable e)
            {
            }
        }
    }

    public static void addListener(TickListener tl)
    {
        if (listeners == null)
        {
            listeners = new IdentityArrayList();
        }

        // The identity check keeps a listener from being registered, and so updated, twice per
        // tick.
        if (!listeners.containsIdentity(tl))
        {
            listeners.add(tl);
        }
    }

    public static void removeListener(TickListener tl)
    {
        // Before any listener has been added this does nothing.
        if (listeners != null)
        {
            listeners.remove(tl);
        }
    }
}
