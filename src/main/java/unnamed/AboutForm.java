package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Splash form: a logo image above a copyright text.
 */
public final class AboutForm extends Form {

    public AboutForm(String title, String imagePath, String text) {
        super(title, ThemeStyles.splashFormStyle);

        Image logo = null;
        try {
            // A logo that fails to load leaves the image null; the item is still added.
            logo = Image.createImage(imagePath);
        } catch (Exception e) {
        }
        add(new ImageItem(null, logo, 3, null));

        add(new TextItem(null, text, ThemeStyles.copyrightMessageStyle));
    }
}
