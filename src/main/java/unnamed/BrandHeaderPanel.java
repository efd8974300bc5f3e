/*
 * Builds a header panel made of an optional brand row, holding a left icon, a brand image and a
 * right icon, followed by a title line. The constructor only checks which keys exist in the
 * supplied table, never their values, and fills the row in left, main, right order. Later calls to
 * setLeftIconState and setGpsStatus swap icons by indexing fixed path tables. Each icon change
 * goes through one of the two path setters, which create the image item on first use and reuse it
 * afterwards.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class BrandHeaderPanel extends Container2 implements LocationStatusListener {

    /**
     * Left icon paths chosen by setLeftIconState, indexed 0 to 2.
     */
    private String[] iconPaths;
    /**
     * Right icon paths chosen by setGpsStatus, indexed 0 to 4; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] gpsStatusPaths;

    private Container2 brandContainer = null;

    private ImageItem leftIconItem = null;
    private ImageItem rightIconItem = null;
    private ImageItem mainImageItem = null;

    TextItem titleItem = null;

    private Image mainImage = null;
    /**
     * Set only in the constructor; while false, setLeftIconState does nothing, although the left
     * item still exists with its blank image.
     */
    private boolean hasLeftIcon = false;
    private Image leftImage = null;
    private boolean hasRightIcon = false;
    private Image rightImage = null;

    public BrandHeaderPanel(String title, Hashtable brandImages, Attributes attributes) {
        super(false, attributes);

        iconPaths = new String[]{"/invisible.png",
                "/visible.png",
                "/semivisible.png"};

        gpsStatusPaths = new String[]{"/gps-status-wait.png",
                "/gps-status-on.png",
                "/gps-status-off.png",
                "/gps-status-geo.png",
                "/gps-status-wait.png"};

        // Add brand container
        if (brandImages != null && brandImages.get("brand.container.key") != null) {
            brandContainer = new Container2(false, ThemeStyles.brandContainerStyle);

            // Add left icon
            if (brandImages.get("left.icon.key") != null) {
                hasLeftIcon = true;
            }
            // Called whether or not the left key is present, so the brand row always starts with a
            // left item showing the blank image.
            setLeftIconPath("/blank-small.png");

            // Add brand image
            if (brandImages.get("main.image.key") != null) {
                mainImage = null;
                try {
                    // A failed load leaves mainImage null, and the item is then built with no
                    // image.
                    mainImage = Image.createImage("/brand-mymovies.png");
                } catch (Exception e) {
                }
                if (mainImageItem == null) {
                    mainImageItem = new ImageItem(null, mainImage, 0, null, ThemeStyles.brandImageItemStyle);
                    brandContainer.add(mainImageItem);
                } else {
                    mainImageItem.setImage(mainImage);
                }
            }

            // Add right icon
            if (brandImages.get("right.icon.key") != null) {
                hasRightIcon = true;

            }
            setRightIconPath("/blank-small.png");

            add(brandContainer);
        }

        // Add panel title
        titleItem = new TextItem(null, title, ThemeStyles.titleItemStyle);
        add(titleItem);
    }

    /**
     * A null path hides the existing item, and an empty path shows it again without reloading. Any
     * other path loads that resource, and a failed load passes a null image on. The first real
     * path creates the item and adds it to brandContainer, so that call needs the brand row to
     * exist.
     */
    public final void setLeftIconPath(String iconPath) {
        if (iconPath == null) {
            if (leftIconItem != null) {
                leftIconItem.setVisible(false);
            }
        } else if ("".equals(iconPath)) {
            if (leftIconItem != null) {
                leftIconItem.setVisible(true);
            }
        } else {
            leftImage = null;
            try {
                leftImage = Image.createImage(iconPath);
            } catch (Exception e) {
            }
            if (leftIconItem == null) {
                leftIconItem = new ImageItem(null, leftImage, 0, null, ThemeStyles.visibilityStatusImageItemStyle);
                brandContainer.add(leftIconItem);
            } else {
                leftIconItem.setImage(leftImage);
            }
        }
    }

    /**
     * Same three cases as setLeftIconPath, applied to the right item with the GPS status style.
     */
    private void setRightIconPath(String iconPath) {
        if (iconPath == null) {
            if (rightIconItem != null) {
                rightIconItem.setVisible(false);
            }
        } else if ("".equals(iconPath)) {
            if (rightIconItem != null) {
                rightIconItem.setVisible(true);
            }
        } else {
            rightImage = null;
            try {
                rightImage = Image.createImage(iconPath);
            } catch (Exception e) {
            }
            if (rightIconItem == null) {
                rightIconItem = new ImageItem(null, rightImage, 0, null, ThemeStyles.gpsStatusImageItemStyle);
                brandContainer.add(rightIconItem);
            } else {
                rightIconItem.setImage(rightImage);
            }
        }
    }

    /**
     * Ignored unless the brand table had the right icon key.
     */
    public final void setGpsStatus(int gpsStatus) {
        if (hasRightIcon) {
            setRightIconPath(gpsStatusPaths[gpsStatus]);
        }
    }

    public final void setLeftIconState(int iconState) {
        if (hasLeftIcon) {
            // -1 restores the blank image; other values index iconPaths.
            if (iconState == -1) {
                setLeftIconPath("/blank-small.png");
            } else {
                setLeftIconPath(iconPaths[iconState]);
            }
        }
    }

    public final void onEvent(LocationPoint point) {

    }

    public final void refresh() {
        super.refresh();
    }
}
