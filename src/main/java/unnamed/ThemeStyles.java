/*
 * Holds one fixed visual theme and the lookups over it. The static initializer builds shared
 * backgrounds, borders and title widgets, creates styleMap, then runs initStyles, initMoreStyles
 * and registerStyles in that order to build the Attributes objects and file them under lowercase
 * names. getStyle finds a style by plain name, findStyle by screen name, and resolveStyle for an
 * item by trying screen-, parent- and item-based keys in a fixed cascade, writing each answer back
 * into styleMap as a cache. loadImage reads classpath images, retrying under a language folder and
 * optionally caching them, and the OK and Cancel commands are built last.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ThemeStyles {

    /**
     * Stays null until the first loadImage call that passes caching true, which creates it. Keys
     * are the paths callers pass in. An image that was found only under the language folder is
     * therefore still cached under the plain path, and later calls with that path skip both loads.
     */
    private static Hashtable imageCache;

    /**
     * Built once in the static initializer as a LabelItem with empty text and the style name
     * "subtitleTextStyle". Being public and final, every caller that reads it gets the same
     * instance that titleGradientPair holds, so a change to its text or state is drawn wherever
     * that pair is drawn.
     */
    public final static AbstractWidget subtitleLabel;

    /**
     * Read once, when the static initializer builds titleGradientPair from it. Both title styles
     * reach it only through that pair, not through this field directly.
     */
    private static AbstractWidget titleGradient;

    /**
     * One RoundedHighlight instance shared widely. Five focused styles take it as their background
     * argument: browserimglinkfocused, browsericonlinkfocused, browsermsgitemlinkfocused,
     * treefileitemfocused and treefolderitemfocused. Thirteen others store it as the value paired
     * with key 79, starting with focusedStyle. All of these hold the same object, not copies.
     */
    private static AbstractWidget focusBackground;

    /**
     * Shared HorizontalGradientLine passed as the background of menuStyle, audioPlayerStyle and
     * actionSheetStyle, so those three styles hold the same instance. brandContainerStyle builds
     * its own gradient with identical arguments instead of using this one.
     */
    private static AbstractWidget menuBackground;

    /**
     * Used once, as the value paired with key 393 in audioPlayerFormStyle, rather than as a
     * background argument to any Attributes constructor.
     */
    private static AbstractWidget separatorBackground;

    public final static AbstractWidget titleIcon;

    private static AbstractWidget titleGradientPair;

    /**
     * Shared RoundRectBorder. It is the border argument of memoryNodeItemFocusedStyle and
     * sdcardNodeItemFocusedStyle and the value under key 304 in smallIconWrappedFocusedStyle. The
     * matching unfocused node styles pass null as their border, so only the focused forms draw it.
     */
    private static BorderBase nodeIconBorder;

    private static AbstractWidget fallbackBackground;

    private static BorderBase fallbackBorder;

    /**
     * Fallback that resolveStyle and findStyle return when nothing matches, and the answer
     * resolveStyle gives for any item without an owner screen. Both methods read this field
     * directly. The "default" entry in styleMap only serves getStyle and callers of getStyleMap.
     */
    public static Attributes defaultStyle;

    public static Attributes activationFormStyle;

    public static Attributes titleContainerStyle;

    public static Attributes splashFormStyle;

    public static Attributes infoStyle;

    public static Attributes localeFormStyle;

    public static Attributes textItemBoldStyle;

    public static Attributes smsFormStyle;

    public static Attributes screenInfoStyle;

    public static Attributes preferencesFormStyle;

    public static Attributes loginFormStyle;

    /**
     * Private, like the other private styles declared below. Outside this class it can be reached
     * only by name, through getStyle("activetab"), getStyleMap or resolveStyle, because
     * registerStyles puts it under that key.
     */
    private static Attributes activeTabStyle;

    public static Attributes browserTextStyle;

    public static Attributes menuStyle;

    public static Attributes geocodingFormStyle;

    public static Attributes browserChoiceGroupExclusiveStyle;

    public static Attributes browserTextCodeStyle;

    public static Attributes bottomStyle;

    public static Attributes browserChoiceGroupMultipleStyle;

    public static Attributes picRecorderStringItemStyle;

    public static Attributes contentContainerHoverStyle;

    public static Attributes textItemStyle;

    public static Attributes picViewerStringItemStyle;

    public static Attributes titleStyle;

    public static Attributes scrollbarStyle;

    public static Attributes browserStyle;

    public static Attributes centeredStyle;

    public static Attributes alertContentStyle;

    public static Attributes advTickerStyle;

    public static Attributes searchItemStyle;

    public static Attributes browserFormStyle;

    public static Attributes brandContainerStyle;

    public static Attributes browserCheckboxStyle;

    private static Attributes inactiveTabStyle;

    public static Attributes middleStyle;

    public static Attributes menuBarStyle;

    public static Attributes browserTextItalicStyle;

    public static Attributes leftCommandStyle;

    public static Attributes videoPlayerImgItemStyle;

    public static Attributes blankFormStyle;

    public static Attributes bottomFrameStyle;

    public static Attributes browserRadioStyle;

    public static Attributes copyrightMessageStyle;

    public static Attributes browserTextBoldItalicStyle;

    public static Attributes fileSystemFormStyle;

    public static Attributes audioPlayerStyle;

    public static Attributes browserTextBoldStyle;

    public static Attributes visibilityStatusImageItemStyle;

    public static Attributes gpsStatusImageItemStyle;

    public static Attributes actionSheetStyle;

    private static Attributes rssDescriptionAlertStyle;

    public static Attributes paymentFormStyle;

    public static Attributes titleItemStyle;

    private static Attributes tabBarStyle;

    public static Attributes aboutFormStyle;

    public static Attributes brandImageItemStyle;

    public static Attributes picRecorderImgItemStyle;

    public static Attributes rightCommandStyle;

    /**
     * Unlike most focused styles, it keeps focusBackground as a keyed value (key 79, paired with
     * Integer(6) under 305) and passes null as its own background argument.
     */
    public static Attributes focusedStyle;

    private static Attributes titleItemNoBackgroundStyle;

    private static Attributes titleMediumStyle;

    private static Attributes subtitleTextStyle;

    private static Attributes paragraphStyle;

    private static Attributes advTickerFocusedStyle;

    private static Attributes advInvisibleStyle;

    private static Attributes advVisibleStyle;

    private static Attributes advLinksInvisibleStyle;

    private static Attributes advLinksVisibleStyle;

    private static Attributes invisibleStyle;

    private static Attributes visibleStyle;

    private static Attributes detailLabelStyle;

    private static Attributes detailSeparatorStyle;

    private static Attributes listItemStyle;

    private static Attributes pStyle;

    private static Attributes formStyle;

    private static Attributes listStyle;

    private static Attributes buttonLongFocusedStyle;

    private static Attributes choiceItemFocusedStyle;

    private static Attributes choiceItemCheckedStyle;

    private static Attributes exclusiveChoiceItemFocusedStyle;

    private static Attributes exclusiveChoiceItemCheckedStyle;

    private static Attributes browserButtonFocusedStyle;

    private static Attributes browserButtonLongFocusedStyle;

    private static Attributes browserLinkFocusedStyle;

    private static Attributes browserImgLinkFocusedStyle;

    private static Attributes browserIconLinkFocusedStyle;

    private static Attributes browserMsgItemLinkFocusedStyle;

    private static Attributes messageHeadlineHoverStyle;

    private static Attributes messageHeadlineStarHoverStyle;

    private static Attributes messageTextHoverStyle;

    private static Attributes browserFileInputButtonContainerFocusedStyle;

    private static Attributes browserFileInputButtonFocusedStyle;

    private static Attributes browserTitle1FocusedStyle;

    private static Attributes browserIconTitle1FocusedStyle;

    private static Attributes browserTitle2FocusedStyle;

    private static Attributes browserOptionItemFocusedStyle;

    private static Attributes browserFakeItemFocusedStyle;

    private static Attributes browserTableFocusedStyle;

    private static Attributes advFocusedStyle;

    private static Attributes advContainerFocusedStyle;

    private static Attributes advBannerFocusedStyle;

    private static Attributes advImgLinkContainerFocusedStyle;

    private static Attributes fisheyeListFocusedStyle;

    private static Attributes fisheyeListIconLabelStyle;

    private static Attributes gridListFocusedStyle;

    private static Attributes gridListIconFocusedStyle;

    private static Attributes iconListFocusedStyle;

    private static Attributes iconListTwoRowsIconHoverStyle;

    private static Attributes iconListIconFocusedStyle;

    private static Attributes advInlineContainerFocusedStyle;

    private static Attributes inlineContainerFocusedStyle;

    private static Attributes smallIconFocusedStyle;

    private static Attributes smallIconDarkFontFocusedStyle;

    private static Attributes smallIconWrappedFocusedStyle;

    private static Attributes detailContainerFocusedStyle;

    private static Attributes detailTitleContainerFocusedStyle;

    private static Attributes detailTitleFocusedStyle;

    private static Attributes detailLinkFocusedStyle;

    private static Attributes detailHeaderFocusedStyle;

    private static Attributes detailSubHeaderFocusedStyle;

    private static Attributes gifSpriteFocusedStyle;

    private static Attributes menuItemFocusedStyle;

    private static Attributes labelFocusedStyle;

    private static Attributes treeFileItemFocusedStyle;

    private static Attributes buttonFocusedStyle;

    private static Attributes memoryNodeItemFocusedStyle;

    private static Attributes titleContainerNonFullscreenLabelStyle;

    private static Attributes labelTitleStyle;

    private static Attributes gaugeSpriteFocusedStyle;

    private static Attributes labelTextFieldStyle;

    private static Attributes searchItemIconFocusedStyle;

    private static Attributes sdcardNodeItemFocusedStyle;

    private static Attributes alertGaugeHoverStyle;

    private static Attributes treeFolderItemFocusedStyle;

    private static Attributes audioPlayerTitleStyle;

    private static Attributes labelTextFieldHoverStyle;

    private static Attributes checkboxItemFocusedStyle;

    private static Attributes picViewerImgItemFocusedStyle;

    private static Attributes audioPlayerIconFocusedStyle;

    private static Attributes alertTitleStyle;

    private static Attributes browserChoiceGroupPopupFocusedStyle;

    private static Attributes horizontalChoiceFocusedStyle;

    private static Attributes browserInputFocusedStyle;

    private static Attributes browserFileInputFocusedStyle;

    private static Attributes browserOptionFocusedStyle;

    private static Attributes fisheyeListIconFocusedStyle;

    private static Attributes detailTitleStyle;

    private static Attributes textFieldFocusedStyle;

    private static Attributes textFieldNativeFocusedStyle;

    private static Attributes searchItemTextFieldFocusedStyle;

    private static Attributes labelNewlineAfterStyle;

    private static Attributes checkboxFocusedStyle;

    private static Attributes detailTextFocusedStyle;

    private static Attributes detailTextLeftFocusedStyle;

    private static Attributes detailImageFocusedStyle;

    public static Attributes fileSystemTreeItemStyle;

    public static Attributes picRecorderFormStyle;

    public static Attributes browserChoiceGroupPopupStyle;

    public static Attributes gaugeMessageSplashStyle;

    public static Attributes browserFileInputStyle;

    public static Attributes buttonStyle;

    public static Attributes browserOptionItemStyle;

    public static Attributes browserIconLinkStyle;

    public static Attributes titleContainerNonFullscreenStyle;

    public static Attributes alertStyle;

    public static Attributes detailHeaderStyle;

    public static Attributes memoryNodeItemStyle;

    public static Attributes picViewerFormStyle;

    public static Attributes checkboxItemStyle;

    public static Attributes textAreaStyle;

    public static Attributes exclusiveChoiceStyle;

    public static Attributes detailLinkStyle;

    public static Attributes audioPlayerFormStyle;

    public static Attributes gaugeSpriteStyle;

    public static Attributes browserOptionStyle;

    public static Attributes messageTextStyle;

    public static Attributes labelTextStyle;

    public static Attributes treeRootItemStyle;

    public static Attributes advContainerStyle;

    public static Attributes textFieldNativeStyle;

    public static Attributes browserFakeItemStyle;

    public static Attributes audioPlayerIconStyle;

    public static Attributes browserTableStyle;

    public static Attributes menuItemStyle;

    public static Attributes browserImgLinkStyle;

    public static Attributes browserFileInputButtonStyle;

    public static Attributes messageHeadlineStyle;

    public static Attributes exclusiveChoiceItemStyle;

    public static Attributes treeFolderItemStyle;

    public static Attributes videoPlayerFormStyle;

    public static Attributes gifSpriteStyle;

    public static Attributes choiceItemStyle;

    public static Attributes treeFileItemStyle;

    public static Attributes picViewerImgItemStyle;

    public static Attributes searchItemIconStyle;

    public static Attributes sdcardNodeItemStyle;

    public static Attributes searchItemTextFieldStyle;

    public static Attributes browserFileInputButtonContainerStyle;

    public static Attributes advStyle;

    public static Attributes gaugeMessageStyle;

    public static Attributes browserInputStyle;

    public static Attributes browserLinkStyle;

    public static Attributes alertGaugeStyle;

    public static Attributes alertGaugeSplashStyle;

    public static Attributes htmlBrowserAlertStyle;

    public static Attributes checkboxStyle;

    public static Attributes horizontalChoiceStyle;

    public static Attributes labelStyle;

    private static Attributes browserInputFocStyle;

    private static Attributes buttonLongStyle;

    private static Attributes browserButtonStyle;

    private static Attributes browserButtonLongStyle;

    private static Attributes browserMsgItemLinkStyle;

    private static Attributes messageHeadlineStarStyle;

    private static Attributes browserTitle1Style;

    private static Attributes browserIconTitle1Style;

    private static Attributes browserTitle2Style;

    private static Attributes advBannerStyle;

    private static Attributes advTextLinkStyle;

    private static Attributes advImgLinkStyle;

    private static Attributes advImgLinkContainerStyle;

    private static Attributes fisheyeListStyle;

    private static Attributes fisheyeListIconStyle;

    private static Attributes gridListStyle;

    private static Attributes gridListIconStyle;

    private static Attributes iconListStyle;

    private static Attributes iconListTwoRowsIconStyle;

    private static Attributes iconListIconStyle;

    private static Attributes advInlineContainerStyle;

    private static Attributes inlineContainerStyle;

    private static Attributes labelListStyle;

    private static Attributes smallIconStyle;

    private static Attributes smallIconDarkFontStyle;

    private static Attributes smallIconWrappedStyle;

    private static Attributes detailContainerStyle;

    private static Attributes detailTitleContainerStyle;

    private static Attributes detailTextStyle;

    private static Attributes detailTextLeftStyle;

    private static Attributes detailImageStyle;

    private static Attributes detailSubHeaderStyle;

    private static Attributes textFieldStyle;

    private static Attributes labelNoTextWrapStyle;

    /**
     * Single table for both the registered styles and resolveStyle's cache. The static initializer
     * creates it before the builders run; registerStyles fills it with the named styles.
     * resolveStyle later adds composite keys such as "loginform>button". getStyleMap hands out
     * this same table, so changes made through it are seen by every lookup here.
     */
    private static Hashtable styleMap;

    public static BaseScreen animatedScreen;

    public static MainCanvas mainCanvas;

    public static RepaintThread repaintThread;

    /**
     * Built at the very end of the static initializer, after every style exists. Its label is
     * LocalizedStrings.getString(196), with type Command.OK and priority 2. cancelCommand uses
     * entry 189 and Command.CANCEL. LocalizedStrings is therefore read during this class's
     * initialization.
     */
    public static Command2 okCommand;

    public static Command2 cancelCommand;

    /**
     * Private and empty, so no instance can be made from outside; the class works only through its
     * static members.
     */
    private ThemeStyles()
    {
    }

    /**
     * First of three builders run by the static initializer. No style built here takes another
     * Attributes object as a value. The only shared objects they read are widgets assigned earlier
     * in the static block: menuBackground, focusBackground, titleIcon and titleGradientPair.
     * Nothing is registered here; registerStyles makes every put call. Several focused styles
     * built here are later read as values by styles in initMoreStyles and registerStyles.
     */
    private final static void initStyles()
    {
        // Empty key and value arrays, where bottom, middle and centered pass null for both.
        // Renaming its "default" key would not change what resolveStyle and findStyle fall back
        // to, since they use this field.
        defaultStyle = new Attributes("default", 1024, null, null, new short[0], new Object[0]);
        // The same five keys and five values reappear for loginform, geocodingform and
        // filesystemform: lengths 6, 8 and 0 under -6, -9 and 32712, then Integer(1) under 153 and
        // Integer(33) under 341. Each call builds its own ImageCell from "/form-bg-1.png", so
        // these forms do not share a background instance.
        activationFormStyle = new Attributes("activationform", 2051, new ImageCell(0xf88e03, "/form-bg-1.png", 33, 0, 20), null, new short[] {
            -6, -9, 32712, 153, 341
        }, new Object[] {
            new LengthValue(6, false), new LengthValue(8, false), new LengthValue(0, false), new Integer(1), new Integer(33)
        });
        // Four keys pair with four lengths. Keys 144 and 145 both get 59 here; brandContainerStyle
        // pairs the same two keys with 35, and titleItemStyle pairs them with 24.
        titleContainerStyle = new Attributes("titlecontainer", 2048, null, null, new short[] {
            32712, -6, 144, 145
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(0, false), new LengthValue(59, false), new LengthValue(59, false)
        });
        // Uses "/form-bg-0.png" with colour 0xdedede and Integer(3) under 341.
        // alertGaugeSplashStyle builds a second ImageCell with exactly these arguments and the
        // same 341 value.
        splashFormStyle = new Attributes("splashform", 10275, new ImageCell(0xdedede, "/form-bg-0.png", 3, 0, 0), null, new short[] {
            341
        }, new Object[] {
            new Integer(3)
        });
        // Ten keys pair with ten values. The length under -4 is negative (-24), one of several
        // negative lengths passed in this class, along with -3 in actionSheetStyle and -4 in
        // messageTextStyle.
        infoStyle = new Attributes("info", 50, new SolidFill(0x66ffffff), null, new short[] {
            -3, -4, -7, -6, -8, -9, 145, -16, -17, -15
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(-24, false), new LengthValue(6, false), new LengthValue(1, false), new LengthValue(6, false), new LengthValue(2, false), new LengthValue(18, false), new Integer(64), new ColorSpec(0xffffff, false), new Integer(8)
        });
        // Same entries as activationform plus key 62, placed first, paired with a new
        // SlideTransition. smsform, preferencesform, paymentform and aboutform repeat this exact
        // list, each creating its own SlideTransition and ImageCell.
        localeFormStyle = new Attributes("localeform", 2051, new ImageCell(0xf88e03, "/form-bg-1.png", 33, 0, 20), null, new short[] {
            62, -6, -9, 32712, 153, 341
        }, new Object[] {
            new SlideTransition(), new LengthValue(6, false), new LengthValue(8, false), new LengthValue(0, false), new Integer(1), new Integer(33)
        });
        // Differs from textItemStyle only in the value under -14: Integer(1) here, Integer(0)
        // there. The flag value 2323, colour, size and spacing entries are the same in both.
        textItemBoldStyle = new Attributes("textitembold", 2323, null, null, new short[] {
            -14, -17, -15, 32712, -4
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(0, false), new LengthValue(6, false)
        });
        smsFormStyle = new Attributes("smsform", 2051, new ImageCell(0xf88e03, "/form-bg-1.png", 33, 0, 20), null, new short[] {
            62, -6, -9, 32712, 153, 341
        }, new Object[] {
            new SlideTransition(), new LengthValue(6, false), new LengthValue(8, false), new LengthValue(0, false), new Integer(1), new Integer(33)
        });
        // Eleven keys and eleven values. Both 150 and 253 carry Attributes.UNSET_VALUE, a constant
        // kept apart from Attributes.DEFAULT_VALUE. The same key can take either, as 150 does here
        // against DEFAULT_VALUE in browsertitle1focused, so the two are not interchangeable when
        // editing a style.
        screenInfoStyle = new Attributes("screeninfo", 2051, new SolidFill(0xaaffffff), null, new short[] {
            32712, -4, -6, -8, 286, 7, -16, -17, -15, 150, 253
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(58, false), new LengthValue(1, false), new LengthValue(0, false), new Integer(6), new Integer(1), new Integer(64), new ColorSpec(0x83080, false), new Integer(8), Attributes.UNSET_VALUE, Attributes.UNSET_VALUE
        });
        preferencesFormStyle = new Attributes("preferencesform", 2051, new ImageCell(0xf88e03, "/form-bg-1.png", 33, 0, 20), null, new short[] {
            62, -6, -9, 32712, 153, 341
        }, new Object[] {
            new SlideTransition(), new LengthValue(6, false), new LengthValue(8, false), new LengthValue(0, false), new Integer(1), new Integer(33)
        });
        loginFormStyle = new Attributes("loginform", 2051, new ImageCell(0xf88e03, "/form-bg-1.png", 33, 0, 20), null, new short[] {
            -6, -9, 32712, 153, 341
        }, new Object[] {
            new LengthValue(6, false), new LengthValue(8, false), new LengthValue(0, false), new Integer(1), new Integer(33)
        });
        // Paired with inactiveTabStyle. Both use a RoundRectHalfFill with 8 and 8 and white text
        // under -17, and they differ in fill colour and length entries. Neither is stored as a
        // value by any other style here, so only lookups by name reach them.
        activeTabStyle = new Attributes("activetab", 0, new RoundRectHalfFill(0xf88e03, 8, 8), null, new short[] {
            -7, -6, -8, -9, -14, -17, -15
        }, new Object[] {
            new LengthValue(10, false), new LengthValue(3, false), new LengthValue(8, false), new LengthValue(7, false), new Integer(0), new ColorSpec(0xffffff, false), new Integer(0)
        });
        // First of four browser text styles: browsertext, browsertextitalic, browsertextbold and
        // browsertextbolditalic. They differ only in the value under -14, which is 0, 2, 1 and 3
        // respectively; colour, size and the 261 entry are identical.
        browserTextStyle = new Attributes("browsertext", 0, null, null, new short[] {
            -14, -17, -15, 261
        }, new Object[] {
            new Integer(0), new ColorSpec(0x83080, false), new Integer(8), Attributes.DEFAULT_VALUE
        });
        // Takes menuBackground as its background. The static initializer assigns that field before
        // it calls initStyles. Calling this method any earlier would leave the menu background
        // null. Its border is a fresh SimpleBorder with second argument 2.
        menuStyle = new Attributes("menu", 1024, menuBackground, new SimpleBorder(0xf88e03, 2), new short[] {
            32712, -6, 309, 39
        }, new Object[] {
            new LengthValue(1, false), new LengthValue(0, false), Attributes.DEFAULT_VALUE, new SlideEffect()
        });
        geocodingFormStyle = new Attributes("geocodingform", 2051, new ImageCell(0xf88e03, "/form-bg-1.png", 33, 0, 20), null, new short[] {
            -6, -9, 32712, 153, 341
        }, new Object[] {
            new LengthValue(6, false), new LengthValue(8, false), new LengthValue(0, false), new Integer(1), new Integer(33)
        });
        // This single-entry pattern, key 209 set to UNSET_VALUE with no background or border, is
        // repeated by browserchoicegroupmultiple, browsercheckbox, browserradio and
        // rssdescriptionalert. Each remains a separate object under its own name.
        browserChoiceGroupExclusiveStyle = new Attributes("browserchoicegroupexclusive", 0, null, null, new short[] {
            209
        }, new Object[] {
            Attributes.UNSET_VALUE
        });
        // Adds Integer(32) under -16 to the single UNSET entry; most other styles that set -16
        // give it 64.
        browserTextCodeStyle = new Attributes("browsertextcode", 0, null, null, new short[] {
            209, -16
        }, new Object[] {
            Attributes.UNSET_VALUE, new Integer(32)
        });
        // bottom, middle and centered carry no keyed entries and no background or border, and
        // differ only in their flag values: 32, 48 and 2051.
        bottomStyle = new Attributes("bottom", 32, null, null, null, null);
        browserChoiceGroupMultipleStyle = new Attributes("browserchoicegroupmultiple", 0, null, null, new short[] {
            209
        }, new Object[] {
            Attributes.UNSET_VALUE
        });
        // Matches picviewerstringitem below except for the extra length 14 under -5.
        picRecorderStringItemStyle = new Attributes("picrecorderstringitem", 2563, null, null, new short[] {
            -5, -14, -17, -15
        }, new Object[] {
            new LengthValue(14, false), new Integer(0), new ColorSpec(0x83080, false), new Integer(8)
        });
        // Builds a RoundedHighlight with the same three arguments as focusBackground, but as a
        // separate instance, so it shares no object with the focused styles.
        contentContainerHoverStyle = new Attributes("contentcontainerhover", 3, new RoundedHighlight(0xaaffffff, 12, 12), null, new short[] {
            32712, -4, -6
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(6, false), new LengthValue(6, false)
        });
        textItemStyle = new Attributes("textitem", 2323, null, null, new short[] {
            -14, -17, -15, 32712, -4
        }, new Object[] {
            new Integer(0), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(0, false), new LengthValue(6, false)
        });
        picViewerStringItemStyle = new Attributes("picviewerstringitem", 2563, null, null, new short[] {
            -14, -17, -15
        }, new Object[] {
            new Integer(0), new ColorSpec(0x83080, false), new Integer(8)
        });
        // Relies on titleIcon and titleGradientPair being assigned before this method runs.
        // titleMediumStyle builds a second PairElement around the same two objects.
        titleStyle = new Attributes("title", 2098, new PairElement(titleIcon, titleGradientPair), new SimpleBorder(0x83080, 1), new short[] {
            -5, 32712, -10, -6, -8, -9, -16, -14, -17, -15, 89, 88
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(0, false), new LengthValue(14, false), new LengthValue(12, false), new LengthValue(6, false), new LengthValue(2, false), new Integer(64), new Integer(1), new ColorSpec(0xffffff, false), new Integer(16), new ColorSpec(0, false), new ShadowedTextStyle()
        });
        // Four entries and no background or border: lengths 4 and 180 under 119 and 31, and a
        // ColorSpec under 120.
        scrollbarStyle = new Attributes("scrollbar", 0, null, null, new short[] {
            119, 303, 120, 31
        }, new Object[] {
            new LengthValue(4, false), Attributes.DEFAULT_VALUE, new ColorSpec(0xf88e03, false), new LengthValue(180, false)
        });
        // Carries a new WrapBox under key 39. The type of that value varies between styles:
        // WrapBox here, SlideEffect in menu, CarouselLayout in the fisheye lists, SelectorItem in
        // exclusivechoice and ArrowSelector in the horizontal choice styles.
        browserStyle = new Attributes("browser", 10259, null, null, new short[] {
            32712, -6, -16, -14, -17, -15, 39
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(4, false), new Integer(64), new Integer(0), new ColorSpec(0, false), new Integer(0), new WrapBox()
        });
        centeredStyle = new Attributes("centered", 2051, null, null, null, null);
        alertContentStyle = new Attributes("alertcontent", 10291, null, null, new short[] {
            -4, -14, -17, -15, 286, 7
        }, new Object[] {
            new LengthValue(6, false), new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new Integer(3), new Integer(2)
        });
        // advtickerfocused repeats these eight keys in another order. Every pair matches except
        // -17, which is white here and 0x83080 there. Key 88 holds a TickerEffect in both, where
        // the title styles put a ShadowedTextStyle under the same key.
        advTickerStyle = new Attributes("advticker", 5153, null, null, new short[] {
            261, 88, -11, -6, 32712, -14, -17, -15
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new TickerEffect(), new LengthValue(5, false), new LengthValue(0, false), new LengthValue(0, false), new Integer(1), new ColorSpec(0xffffff, false), new Integer(8)
        });
        searchItemStyle = new Attributes("searchitem", 2049, null, null, new short[] {
            -6, -5, 32712, 39
        }, new Object[] {
            new LengthValue(3, false), new LengthValue(2, false), new LengthValue(0, false), new WrapBox()
        });
        // Unlike the other image-backed forms, it uses "/form-bg-2.png" with last ImageCell
        // argument 38, and a negative length -1 under -3.
        browserFormStyle = new Attributes("browserform", 2067, new ImageCell(0x83080, "/form-bg-2.png", 33, 0, 38), null, new short[] {
            32712, -3, -6, 153, 341
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(-1, false), new LengthValue(0, false), new Integer(1), new Integer(33)
        });
        // Holds a plain String, "15%,70%,15%", under key 5 and Integer(3) under key 4. gridlist
        // and gridlistfocused put the string "equal" under the same key 5, also with 3 under 4.
        // Its gradient repeats menuBackground's arguments in a new object.
        brandContainerStyle = new Attributes("brandcontainer", 2048, new HorizontalGradientLine(0xe8e8e8, 0x909090, 0, 0, 100, true), new FrameBorder(0x83080, 1, 1, 0, 0), new short[] {
            -6, 32712, 5, 4, 144, 145
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(0, false), "15%,70%,15%", new Integer(3), new LengthValue(35, false), new LengthValue(35, false)
        });
        browserCheckboxStyle = new Attributes("browsercheckbox", 0, null, null, new short[] {
            209
        }, new Object[] {
            Attributes.UNSET_VALUE
        });
        inactiveTabStyle = new Attributes("inactivetab", 0, new RoundRectHalfFill(0x83080, 8, 8), null, new short[] {
            -5, -2, -3, -7, -6, -8, -14, -17, -15
        }, new Object[] {
            new LengthValue(1, false), new LengthValue(2, false), new LengthValue(2, false), new LengthValue(6, false), new LengthValue(3, false), new LengthValue(4, false), new Integer(0), new ColorSpec(0xffffff, false), new Integer(0)
        });
        middleStyle = new Attributes("middle", 48, null, null, null, null);
        // Its border argument is a HorizontalLine, not one of the border classes used elsewhere,
        // and its gradient background is built fresh rather than shared.
        menuBarStyle = new Attributes("menubar", 0, new HorizontalGradientLine(0xfcd732, 0xf88e03, 0, 0, 100, true), new HorizontalLine(0xf88e03, 1), new short[] {
            32712, -7, -6, -8, 144
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(6, false), new LengthValue(3, false), new LengthValue(6, false), new LengthValue(24, false)
        });
        browserTextItalicStyle = new Attributes("browsertextitalic", 0, null, null, new short[] {
            -14, -17, -15, 261
        }, new Object[] {
            new Integer(2), new ColorSpec(0x83080, false), new Integer(8), Attributes.DEFAULT_VALUE
        });
        // Identical to rightCommandStyle, with the same keys and values, except for the flag
        // argument: 1 here, 2 there.
        leftCommandStyle = new Attributes("leftcommand", 1, null, null, new short[] {
            -16, -14, -17, -15, 32712, -6
        }, new Object[] {
            new Integer(64), new Integer(1), new ColorSpec(0, false), new Integer(8), new LengthValue(0, false), new LengthValue(0, false)
        });
        videoPlayerImgItemStyle = new Attributes("videoplayerimgitem", 2099, null, null, null, null);
        // Background is a ColorFill wrapping a white ColorSpec, the same construction that
        // formStyle, listStyle, tabBarStyle and the player forms use; blankform has no keyed
        // entries.
        blankFormStyle = new Attributes("blankform", 0, new ColorFill(new ColorSpec(0xffffff, false)), null, null, null);
        bottomFrameStyle = new Attributes("bottomframe", 10275, null, null, new short[] {
            32712, -10, -7, -8, -9
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(4, false), new LengthValue(6, false), new LengthValue(6, false), new LengthValue(4, false)
        });
        browserRadioStyle = new Attributes("browserradio", 0, null, null, new short[] {
            209
        }, new Object[] {
            Attributes.UNSET_VALUE
        });
        copyrightMessageStyle = new Attributes("copyrightmessage", 259, null, null, new short[] {
            -17, -15, -5
        }, new Object[] {
            new ColorSpec(0, false), new Integer(8), new LengthValue(4, false)
        });
        browserTextBoldItalicStyle = new Attributes("browsertextbolditalic", 0, null, null, new short[] {
            -14, -17, -15, 261
        }, new Object[] {
            new Integer(3), new ColorSpec(0x83080, false), new Integer(8), Attributes.DEFAULT_VALUE
        });
        fileSystemFormStyle = new Attributes("filesystemform", 2051, new ImageCell(0xf88e03, "/form-bg-1.png", 33, 0, 20), null, new short[] {
            -6, -9, 32712, 153, 341
        }, new Object[] {
            new LengthValue(6, false), new LengthValue(8, false), new LengthValue(0, false), new Integer(1), new Integer(33)
        });
        // Second holder of menuBackground. Its SimpleBorder gets second argument 1 where
        // menuStyle's gets 2, and Integer(4) sits under key 4.
        audioPlayerStyle = new Attributes("audioplayer", 2051, menuBackground, new SimpleBorder(0xf88e03, 1), new short[] {
            32712, -6, 4
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(4, false), new Integer(4)
        });
        browserTextBoldStyle = new Attributes("browsertextbold", 0, null, null, new short[] {
            -14, -17, -15, 261
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(8), Attributes.DEFAULT_VALUE
        });
        // Sets a single length of 6 with flags 49, under key -2; gpsstatusimageitem below sets the
        // same length under -3 with flags 50.
        visibilityStatusImageItemStyle = new Attributes("visibilitystatusimageitem", 49, null, null, new short[] {
            -2
        }, new Object[] {
            new LengthValue(6, false)
        });
        gpsStatusImageItemStyle = new Attributes("gpsstatusimageitem", 50, null, null, new short[] {
            -3
        }, new Object[] {
            new LengthValue(6, false)
        });
        // Third style built on menuBackground. Its eight keys pair with eight values, including a
        // negative length -3 under -5, a WrapBox under 39 and a SheetEffect under 62. The form
        // styles put a SlideTransition under key 62 instead.
        actionSheetStyle = new Attributes("actionsheet", 5153, menuBackground, new SimpleBorder(0xf88e03, 2), new short[] {
            -5, -2, 32712, -6, 309, 39, 62, 116
        }, new Object[] {
            new LengthValue(-3, false), new LengthValue(10, false), new LengthValue(0, false), new LengthValue(0, false), Attributes.DEFAULT_VALUE, new WrapBox(), new SheetEffect(), Attributes.DEFAULT_VALUE
        });
        rssDescriptionAlertStyle = new Attributes("rssdescriptionalert", 0, null, null, new short[] {
            209
        }, new Object[] {
            Attributes.UNSET_VALUE
        });
        paymentFormStyle = new Attributes("paymentform", 2051, new ImageCell(0xf88e03, "/form-bg-1.png", 33, 0, 20), null, new short[] {
            62, -6, -9, 32712, 153, 341
        }, new Object[] {
            new SlideTransition(), new LengthValue(6, false), new LengthValue(8, false), new LengthValue(0, false), new Integer(1), new Integer(33)
        });
        // titleitemnobackground repeats these entries with 261 added and the gradient background
        // dropped. It keeps an identical FrameBorder, built as a separate instance.
        titleItemStyle = new Attributes("titleitem", 2099, new HorizontalGradientLine(0x708abd, 0x73073, 0, 0, 100, true), new FrameBorder(0x7089bd, 0, 1, 0, 0), new short[] {
            -16, -14, -17, -15, -6, 32712, 144, 145
        }, new Object[] {
            new Integer(64), new Integer(1), new ColorSpec(0xffffff, false), new Integer(8), new LengthValue(1, false), new LengthValue(0, false), new LengthValue(24, false), new LengthValue(24, false)
        });
        // Keys 155 and 157 carry "/arrow-left.png" and "/arrow-right.png". The same paths appear
        // under 135 and 134 in the choice styles and under 57 and 56 in exclusivechoice. A renamed
        // image file has to be changed in every one of these entries.
        tabBarStyle = new Attributes("tabbar", 2048, new ColorFill(new ColorSpec(0xffffff, false)), new SimpleBorder(0xf88e03, 2), new short[] {
            -5, -10, 155, 158, 156, 157
        }, new Object[] {
            new LengthValue(3, false), new LengthValue(0, false), "/arrow-left.png", Attributes.DEFAULT_VALUE, "/arrow-right.png", new Integer(3)
        });
        aboutFormStyle = new Attributes("aboutform", 2051, new ImageCell(0xf88e03, "/form-bg-1.png", 33, 0, 20), null, new short[] {
            62, -6, -9, 32712, 153, 341
        }, new Object[] {
            new SlideTransition(), new LengthValue(6, false), new LengthValue(8, false), new LengthValue(0, false), new Integer(1), new Integer(33)
        });
        brandImageItemStyle = new Attributes("brandimageitem", 51, null, null, null, null);
        picRecorderImgItemStyle = new Attributes("picrecorderimgitem", 2099, null, null, new short[] {
            -5
        }, new Object[] {
            new LengthValue(20, false)
        });
        rightCommandStyle = new Attributes("rightcommand", 2, null, null, new short[] {
            -16, -14, -17, -15, 32712, -6
        }, new Object[] {
            new Integer(64), new Integer(1), new ColorSpec(0, false), new Integer(8), new LengthValue(0, false), new LengthValue(0, false)
        });
        // focusBackground must be assigned before this line runs, which holds because the static
        // initializer sets it ahead of initStyles.
        focusedStyle = new Attributes("focused", 0, null, null, new short[] {
            79, 305
        }, new Object[] {
            focusBackground, new Integer(6)
        });
        titleItemNoBackgroundStyle = new Attributes("titleitemnobackground", 2099, null, new FrameBorder(0x7089bd, 0, 1, 0, 0), new short[] {
            261, -16, -14, -17, -15, -6, 32712, 144, 145
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(64), new Integer(1), new ColorSpec(0xffffff, false), new Integer(8), new LengthValue(1, false), new LengthValue(0, false), new LengthValue(24, false), new LengthValue(24, false)
        });
        // Same entries as titleStyle in another order, plus 261 at the front. The one different
        // value is under -15: Integer(0) here, Integer(16) in titleStyle. It builds its own
        // PairElement around the same two shared objects.
        titleMediumStyle = new Attributes("titlemedium", 2098, new PairElement(titleIcon, titleGradientPair), new SimpleBorder(0x83080, 1), new short[] {
            261, -16, -14, -17, -15, -5, 32712, -10, -6, -8, -9, 89, 88
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(64), new Integer(1), new ColorSpec(0xffffff, false), new Integer(0), new LengthValue(0, false), new LengthValue(0, false), new LengthValue(14, false), new LengthValue(12, false), new LengthValue(6, false), new LengthValue(2, false), new ColorSpec(0, false), new ShadowedTextStyle()
        });
        // Registered as "subtitletextstyle". The mixed-case name "subtitleTextStyle" given to
        // subtitleLabel would be found by getStyle only on its lowercase retry, not on the exact
        // lookup.
        subtitleTextStyle = new Attributes("subtitletextstyle", 2, null, null, new short[] {
            261, -16, -17, -15
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(64), new ColorSpec(0xffffff, false), new Integer(8)
        });
        // Seven keys and seven values, ending with a WrapBox under 39.
        paragraphStyle = new Attributes("paragraph", 2816, null, null, new short[] {
            261, -5, 32712, -3, -4, -6, 39
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(2, false), new LengthValue(0, false), new LengthValue(3, false), new LengthValue(5, false), new LengthValue(1, false), new WrapBox()
        });
        advTickerFocusedStyle = new Attributes("advtickerfocused", 5153, null, null, new short[] {
            261, -14, -17, -15, 88, -11, -6, 32712
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0x83080, false), new Integer(8), new TickerEffect(), new LengthValue(5, false), new LengthValue(0, false), new LengthValue(0, false)
        });
        // advinvisible and advvisible hold the same entries in a different order and differ only
        // under 311: UNSET_VALUE here, DEFAULT_VALUE there. The same split separates invisible
        // from visible and advlinksinvisible from advlinksvisible.
        advInvisibleStyle = new Attributes("advinvisible", 1059, null, null, new short[] {
            261, 32712, -6, -17, -15, 311
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(0, false), new ColorSpec(0x83080, false), new Integer(8), Attributes.UNSET_VALUE
        });
        advVisibleStyle = new Attributes("advvisible", 1059, null, null, new short[] {
            261, 311, 32712, -6, -17, -15
        }, new Object[] {
            Attributes.DEFAULT_VALUE, Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(0, false), new ColorSpec(0x83080, false), new Integer(8)
        });
        advLinksInvisibleStyle = new Attributes("advlinksinvisible", 2065, null, null, new short[] {
            261, 311, 39
        }, new Object[] {
            Attributes.DEFAULT_VALUE, Attributes.UNSET_VALUE, new WrapBox()
        });
        advLinksVisibleStyle = new Attributes("advlinksvisible", 2065, null, null, new short[] {
            261, 311, 39
        }, new Object[] {
            Attributes.DEFAULT_VALUE, Attributes.DEFAULT_VALUE, new WrapBox()
        });
        invisibleStyle = new Attributes("invisible", 2065, null, null, new short[] {
            261, 311, 39
        }, new Object[] {
            Attributes.DEFAULT_VALUE, Attributes.UNSET_VALUE, new WrapBox()
        });
        visibleStyle = new Attributes("visible", 2065, null, null, new short[] {
            261, 311, 39
        }, new Object[] {
            Attributes.DEFAULT_VALUE, Attributes.DEFAULT_VALUE, new WrapBox()
        });
        // Matches labelTextFieldStyle, built later in initMoreStyles, except for the added 261
        // entry at the front.
        detailLabelStyle = new Attributes("detaillabel", 2051, null, null, new short[] {
            261, -14, -17, -15, -5, -4, -10, -6
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0xffffff, false), new Integer(8), new LengthValue(0, false), new LengthValue(6, false), new LengthValue(0, false), new LengthValue(0, false)
        });
        // One of the LengthValue entries built with true as the second argument. The others use
        // 100 under 58 or 59, 80 under 58 in the search text field styles, and 50 under 144 in the
        // alert-like styles.
        detailSeparatorStyle = new Attributes("detailseparator", 2819, null, new SimpleBorder(0xffffff, 1), new short[] {
            261, -5, 32712, -4, 58
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(4, false), new LengthValue(0, false), new LengthValue(4, false), new LengthValue(100, true)
        });
        listItemStyle = new Attributes("listitem", 2065, null, null, new short[] {
            -17, 226
        }, new Object[] {
            new ColorSpec(0x83080, false), new LengthValue(240, false)
        });
        pStyle = new Attributes("p", 2065, null, null, new short[] {
            -14, -17, -15
        }, new Object[] {
            new Integer(0), new ColorSpec(0x83080, false), new Integer(8)
        });
        // listStyle below has the same flags, white fill and two lengths under a different name.
        formStyle = new Attributes("form", 2065, new ColorFill(new ColorSpec(0xffffff, false)), null, new short[] {
            32712, -6
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(8, false)
        });
        listStyle = new Attributes("list", 2065, new ColorFill(new ColorSpec(0xffffff, false)), null, new short[] {
            32712, -6
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(8, false)
        });
        // The button family shares a pattern across its plain and focused forms: button,
        // buttonlong, browserbutton, browserbuttonlong and browserfileinputbutton. Each pairs 144
        // and 145 with 44, 150 with UNSET_VALUE and 341 with 3, and draws an ImageCell whose last
        // three arguments are 3, 0 and 0.
        buttonLongFocusedStyle = new Attributes("buttonlongfocused", 2099, new ImageCell(-1, "/button-long-focus-bg.png", 3, 0, 0), null, new short[] {
            -14, -17, -15, 261, 144, 145, 32712, -4, -6, 150, 341
        }, new Object[] {
            new Integer(1), new ColorSpec(0, false), new Integer(8), Attributes.DEFAULT_VALUE, new LengthValue(44, false), new LengthValue(44, false), new LengthValue(0, false), new LengthValue(6, false), new LengthValue(6, false), Attributes.UNSET_VALUE, new Integer(3)
        });
        // Keys 9 to 12 carry the checkbox and radio button image paths here, in choiceitem, and in
        // browseroptionitem and its focused form. checkboxitem and checkboxitemfocused carry only
        // 9 and 10.
        choiceItemFocusedStyle = new Attributes("choiceitemfocused", 51, null, null, new short[] {
            261, -16, -14, -17, -15, 32712, -2, -3, -7, -8, 150, 388, 9, 10, 11, 12
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(64), new Integer(0), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(1, false), new LengthValue(2, false), new LengthValue(2, false), new LengthValue(4, false), new LengthValue(2, false), Attributes.UNSET_VALUE, new Integer(51), "/checkbox-on.png", "/checkbox-off.png", "/radiobutton-on.png", "/radiobutton-off.png"
        });
        // Filled with a ColorFill of 0x83080 and given white text, where the focused variant has
        // no background. choiceItemStyle points to this object under key 389 and to
        // choiceItemFocusedStyle under key 1.
        choiceItemCheckedStyle = new Attributes("choiceitemchecked", 51, new ColorFill(new ColorSpec(0x83080, false)), null, new short[] {
            -16, -14, -17, -15, 261, -2, 32712, -3, -7, -8, 150, 388
        }, new Object[] {
            new Integer(64), new Integer(0), new ColorSpec(0xffffff, false), new Integer(0), Attributes.DEFAULT_VALUE, new LengthValue(2, false), new LengthValue(1, false), new LengthValue(2, false), new LengthValue(4, false), new LengthValue(2, false), Attributes.UNSET_VALUE, new Integer(51)
        });
        exclusiveChoiceItemFocusedStyle = new Attributes("exclusivechoiceitemfocused", 49, null, null, new short[] {
            261, -16, -14, -17, -15, 32712, -2, -3, -7, -8, 150
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(64), new Integer(0), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(1, false), new LengthValue(2, false), new LengthValue(2, false), new LengthValue(4, false), new LengthValue(2, false), Attributes.UNSET_VALUE
        });
        exclusiveChoiceItemCheckedStyle = new Attributes("exclusivechoiceitemchecked", 49, new ColorFill(new ColorSpec(0x83080, false)), null, new short[] {
            -16, -14, -17, -15, 261, 32712, -2, -3, -7, -8, 150
        }, new Object[] {
            new Integer(64), new Integer(0), new ColorSpec(0xffffff, false), new Integer(0), Attributes.DEFAULT_VALUE, new LengthValue(1, false), new LengthValue(2, false), new LengthValue(2, false), new LengthValue(4, false), new LengthValue(2, false), Attributes.UNSET_VALUE
        });
        browserButtonFocusedStyle = new Attributes("browserbuttonfocused", 2099, new ImageCell(-1, "/button-focus-bg.png", 3, 0, 0), null, new short[] {
            261, -14, -17, -15, 32712, -4, -6, 144, 145, 150, 341
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0, false), new Integer(8), new LengthValue(0, false), new LengthValue(6, false), new LengthValue(6, false), new LengthValue(44, false), new LengthValue(44, false), Attributes.UNSET_VALUE, new Integer(3)
        });
        browserButtonLongFocusedStyle = new Attributes("browserbuttonlongfocused", 2099, new ImageCell(-1, "/button-long-focus-bg.png", 3, 0, 0), null, new short[] {
            261, -14, -17, -15, 144, 145, 32712, -4, -6, 150, 341
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0, false), new Integer(8), new LengthValue(44, false), new LengthValue(44, false), new LengthValue(0, false), new LengthValue(6, false), new LengthValue(6, false), Attributes.UNSET_VALUE, new Integer(3)
        });
        // Builds another RoundedHighlight with focusBackground's arguments, while
        // browserimglinkfocused just below reuses focusBackground itself. The two link styles
        // otherwise have identical keys and values.
        browserLinkFocusedStyle = new Attributes("browserlinkfocused", 0, new RoundedHighlight(0xaaffffff, 12, 12), null, new short[] {
            261, -14, -17, 32712, -6
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0xf88e03, false), new LengthValue(0, false), new LengthValue(6, false)
        });
        browserImgLinkFocusedStyle = new Attributes("browserimglinkfocused", 0, focusBackground, null, new short[] {
            261, -14, -17, 32712, -6
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0xf88e03, false), new LengthValue(0, false), new LengthValue(6, false)
        });
        browserIconLinkFocusedStyle = new Attributes("browsericonlinkfocused", 2048, focusBackground, null, new short[] {
            261, 32712, -14, -17, -15, 150, -6, 7
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new Integer(1), new ColorSpec(0x83080, false), new Integer(0), Attributes.DEFAULT_VALUE, new LengthValue(2, false), new Integer(0)
        });
        browserMsgItemLinkFocusedStyle = new Attributes("browsermsgitemlinkfocused", 2065, focusBackground, null, new short[] {
            261, 32712, -14, -17, -15, -6, 7
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(0, false), new Integer(0)
        });
        // Differs from messageheadlinestarhover only under -14: Integer(1) here, Integer(5) there.
        messageHeadlineHoverStyle = new Attributes("messageheadlinehover", 2049, null, null, new short[] {
            261, -14, -17, -15, 369, 32712, -7, -6, 81, 286, 7
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new Integer(30), new LengthValue(0, false), new LengthValue(6, false), new LengthValue(0, false), new Integer(-6), new Integer(6), new Integer(0)
        });
        messageHeadlineStarHoverStyle = new Attributes("messageheadlinestarhover", 2049, null, null, new short[] {
            261, -14, -17, -15, 369, 32712, -7, -6, 81, 286, 7
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(5), new ColorSpec(0x83080, false), new Integer(0), new Integer(30), new LengthValue(0, false), new LengthValue(6, false), new LengthValue(0, false), new Integer(-6), new Integer(6), new Integer(0)
        });
        messageTextHoverStyle = new Attributes("messagetexthover", 2065, null, null, new short[] {
            261, -14, -17, -15, 32712, -4, -6, 58
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(2), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(0, false), new LengthValue(-4, false), new LengthValue(0, false), new LengthValue(100, true)
        });
        browserFileInputButtonContainerFocusedStyle = new Attributes("browserfileinputbuttoncontainerfocused", 2049, null, null, new short[] {
            261, 32712, -4, 39, -6
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(0, false), new WrapBox(), new LengthValue(6, false)
        });
        browserFileInputButtonFocusedStyle = new Attributes("browserfileinputbuttonfocused", 1075, new ImageCell(-1, "/button-focus-bg.png", 3, 0, 0), null, new short[] {
            261, -14, -17, -15, 32712, -6, 144, 145, 150, 341
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0, false), new Integer(8), new LengthValue(0, false), new LengthValue(6, false), new LengthValue(44, false), new LengthValue(44, false), Attributes.UNSET_VALUE, new Integer(3)
        });
        // browsertitle2focused matches this style except for the text colour under -17: 0x83080
        // here, 0xf88e03 there.
        browserTitle1FocusedStyle = new Attributes("browsertitle1focused", 2051, null, null, new short[] {
            261, -14, -17, -15, 32712, -4, 150, 111
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(1, false), new LengthValue(4, false), Attributes.DEFAULT_VALUE, Attributes.DEFAULT_VALUE
        });
        browserIconTitle1FocusedStyle = new Attributes("browsericontitle1focused", 2051, null, null, new short[] {
            261, 150, 83, 388, -14, -17, -15, 32712, -4, 111
        }, new Object[] {
            Attributes.DEFAULT_VALUE, Attributes.DEFAULT_VALUE, new Integer(6), new Integer(49), new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(1, false), new LengthValue(4, false), Attributes.DEFAULT_VALUE
        });
        browserTitle2FocusedStyle = new Attributes("browsertitle2focused", 2051, null, null, new short[] {
            261, -14, -17, -15, 32712, -4, 150, 111
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0xf88e03, false), new Integer(0), new LengthValue(1, false), new LengthValue(4, false), Attributes.DEFAULT_VALUE, Attributes.DEFAULT_VALUE
        });
        browserOptionItemFocusedStyle = new Attributes("browseroptionitemfocused", 2097, new ColorFill(new ColorSpec(0x83080, false)), null, new short[] {
            261, -14, -17, -15, 32712, -6, 286, 388, 8, 14, 9, 10, 11, 12
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0xffffff, false), new Integer(0), new LengthValue(1, false), new LengthValue(3, false), new Integer(3), new Integer(49), new ColorSpec(0x83080, false), new ColorSpec(0x83080, false), "/checkbox-on.png", "/checkbox-off.png", "/radiobutton-on.png", "/radiobutton-off.png"
        });
        browserFakeItemFocusedStyle = new Attributes("browserfakeitemfocused", 257, null, new SimpleBorder(0, 0), new short[] {
            261
        }, new Object[] {
            Attributes.DEFAULT_VALUE
        });
        // Matches browsertable entry for entry; browsertable adds key 1 pointing back to this
        // object.
        browserTableFocusedStyle = new Attributes("browsertablefocused", 1025, null, null, new short[] {
            261, -6, 322, 197, 59, 39
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new ColorSpec(0xffffff, false), Attributes.DEFAULT_VALUE, new LengthValue(100, true), new WrapBox()
        });
        // Under key 312 it holds the text "advTicker > advTickerFocused". advstyle, which points
        // to this object under key 1, holds the reverse order "advTickerFocused > advTicker". The
        // names inside these strings are mixed-case, while every key put into styleMap is
        // lowercase.
        advFocusedStyle = new Attributes("advfocused", 2083, new RoundedHighlight(0xaaffffff, 12, 12), null, new short[] {
            261, 32712, 312, -10, -7, -8, -9
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(1, false), "advTicker > advTickerFocused", new LengthValue(4, false), new LengthValue(6, false), new LengthValue(6, false), new LengthValue(4, false)
        });
        // Its 312 text names invisible and visible, both registered styles. advcontainer, which
        // refers to this object under key 1, names the ticker pair instead.
        advContainerFocusedStyle = new Attributes("advcontainerfocused", 2083, null, new RoundRectBorder(0xffffff, 1, 12, 12), new short[] {
            261, 312, 32712, -10, -7, -8, -9
        }, new Object[] {
            Attributes.DEFAULT_VALUE, "invisible > visible", new LengthValue(0, false), new LengthValue(4, false), new LengthValue(6, false), new LengthValue(6, false), new LengthValue(4, false)
        });
    }

    /**
     * Second builder. Many styles here take earlier Attributes objects as values, so statements
     * run in dependency order: a style must come after every style it stores, whether built here
     * or in initStyles. For example, horizontalchoicefocused stores labelTextFieldHoverStyle,
     * assigned a few statements earlier. Moving it above that line would store null instead.
     */
    private final static void initMoreStyles()
    {
        advBannerFocusedStyle = new Attributes("advbannerfocused", 19, null, null, new short[] {
            261, 32712, -6
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(0, false)
        });
        advImgLinkContainerFocusedStyle = new Attributes("advimglinkcontainerfocused", 0, null, null, new short[] {
            261, 312, -17, -15
        }, new Object[] {
            Attributes.DEFAULT_VALUE, "invisible > visible", new ColorSpec(0x83080, false), new Integer(8)
        });
        // fisheyelist lists keys 293 and 294 in the opposite order but pairs them with the same
        // numbers: 70 under 293 and 200 under 294. Only the position in the arrays differs between
        // the two styles.
        fisheyeListFocusedStyle = new Attributes("fisheyelistfocused", 10803, null, null, new short[] {
            261, 39, 259, 295, 242, 293, 294
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new CarouselLayout(), new Integer(40), new Integer(80), Attributes.DEFAULT_VALUE, new Integer(70), new Integer(200)
        });
        fisheyeListIconLabelStyle = new Attributes("fisheyelisticonlabel", 0, null, null, new short[] {
            261, -14, -17, -15
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0xf88e03, false), new Integer(0)
        });
        gridListFocusedStyle = new Attributes("gridlistfocused", 19, null, null, new short[] {
            261, 32712, -6, -8, 5, 4
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(4, false), new LengthValue(6, false), "equal", new Integer(3)
        });
        // Sixteen keys to sixteen values. Besides its ImageCell background it stores
        // focusBackground under 79. gridlisticon repeats the other entries in a different order,
        // with white text under -17 where this uses 0x83080.
        gridListIconFocusedStyle = new Attributes("gridlisticonfocused", 2051, new ImageCell(-1, "/icon-bg.png", 17, 0, 0), null, new short[] {
            261, -14, -17, -15, 79, 305, -5, 32712, -4, -6, -9, 286, 7, 388, 369, 341
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0x83080, false), new Integer(8), focusBackground, new Integer(6), new LengthValue(4, false), new LengthValue(1, false), new LengthValue(4, false), new LengthValue(0, false), new LengthValue(14, false), new Integer(12), new Integer(2), new Integer(6163), new Integer(2), new Integer(17)
        });
        iconListFocusedStyle = new Attributes("iconlistfocused", 2065, null, new FrameBorder(0xffffff, 0, 1, 0, 0), new short[] {
            261, 32712, -4, -6
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(6, false), new LengthValue(0, false)
        });
        // Identical to iconlisticonfocused just below, with the same flags, fill, border, keys and
        // values; only the name differs.
        iconListTwoRowsIconHoverStyle = new Attributes("iconlisttworowsiconhover", 2097, new SolidFill(0xaaffffff), new FrameBorder(0xffffff, 1, 0, 0, 0), new short[] {
            261, 32712, -14, -17, -15, -6
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new Integer(1), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(6, false)
        });
        iconListIconFocusedStyle = new Attributes("iconlisticonfocused", 2097, new SolidFill(0xaaffffff), new FrameBorder(0xffffff, 1, 0, 0, 0), new short[] {
            261, 32712, -14, -17, -15, -6
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new Integer(1), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(6, false)
        });
        // inlinecontainerfocused below matches this style entry for entry. Their unfocused forms
        // differ: advinlinecontainer keeps a RoundRectBorder and inlinecontainer passes null. Both
        // unfocused forms hold the reversed text "advVisible > advInvisible".
        advInlineContainerFocusedStyle = new Attributes("advinlinecontainerfocused", 2321, null, new RoundRectBorder(0xf88e03, 1, 10, 10), new short[] {
            261, 312, -15, 32712, 39
        }, new Object[] {
            Attributes.DEFAULT_VALUE, "advInvisible > advVisible", new Integer(8), new LengthValue(0, false), new WrapBox()
        });
        inlineContainerFocusedStyle = new Attributes("inlinecontainerfocused", 2321, null, new RoundRectBorder(0xf88e03, 1, 10, 10), new short[] {
            261, 312, -15, 32712, 39
        }, new Object[] {
            Attributes.DEFAULT_VALUE, "advInvisible > advVisible", new Integer(8), new LengthValue(0, false), new WrapBox()
        });
        // smallicondarkfontfocused below is the same style under another name.
        smallIconFocusedStyle = new Attributes("smalliconfocused", 2049, new SolidFill(0xaaffffff), new FrameBorder(0xffffff, 1, 0, 0, 0), new short[] {
            261, -14, -17, -15, 32712, -6, 286, 83
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(0, false), new LengthValue(4, false), new Integer(6), new Integer(4)
        });
        smallIconDarkFontFocusedStyle = new Attributes("smallicondarkfontfocused", 2049, new SolidFill(0xaaffffff), new FrameBorder(0xffffff, 1, 0, 0, 0), new short[] {
            261, -14, -17, -15, 32712, -6, 286, 83
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(0, false), new LengthValue(4, false), new Integer(6), new Integer(4)
        });
        // Twelve keys pair with twelve values. focusBackground sits under 79 and nodeIconBorder
        // under 304, so both shared objects must exist before initMoreStyles runs, which the
        // static initializer ensures.
        smallIconWrappedFocusedStyle = new Attributes("smalliconwrappedfocused", 2049, null, null, new short[] {
            261, -14, -17, -15, 79, 304, 305, -5, 32712, -6, 286, 83
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0x83080, false), new Integer(8), focusBackground, nodeIconBorder, new Integer(5), new LengthValue(0, false), new LengthValue(5, false), new LengthValue(1, false), new Integer(4), new Integer(3)
        });
        detailContainerFocusedStyle = new Attributes("detailcontainerfocused", 2067, new RoundedHighlight(0xaaffffff, 12, 12), null, new short[] {
            -14, -17, -15, 261, 39, 32712, -4, -6
        }, new Object[] {
            new Integer(0), new ColorSpec(0x83080, false), new Integer(8), Attributes.DEFAULT_VALUE, new WrapBox(), new LengthValue(0, false), new LengthValue(6, false), new LengthValue(6, false)
        });
        detailTitleContainerFocusedStyle = new Attributes("detailtitlecontainerfocused", 2065, new SolidFill(0xaaffffff), new FrameBorder(0xffffff, 1, 1, 0, 0), new short[] {
            -14, -17, -15, 261, 32712, -4, 39, -6
        }, new Object[] {
            new Integer(0), new ColorSpec(0x83080, false), new Integer(8), Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(2, false), new WrapBox(), new LengthValue(6, false)
        });
        // Must be built before detailTitleStyle, which stores it under key 1. detailTitleStyle is
        // in turn the value under key 3 of the detail text, text-left and image styles, both
        // focused and plain. That sets the order of these lines.
        detailTitleFocusedStyle = new Attributes("detailtitlefocused", 2579, null, null, new short[] {
            -14, -17, -15, 261, -5, 32712, -4, -10, -6, 39
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(0), Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(0, false), new LengthValue(4, false), new LengthValue(0, false), new LengthValue(1, false), new WrapBox()
        });
        detailLinkFocusedStyle = new Attributes("detaillinkfocused", 531, new RoundedHighlight(0xaaffffff, 12, 12), null, new short[] {
            261, 32712, -4, -14, -17, -6
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(6, false), new Integer(1), new ColorSpec(0xf88e03, false), new LengthValue(6, false)
        });
        detailHeaderFocusedStyle = new Attributes("detailheaderfocused", 2067, new RoundedHighlight(0xaaffffff, 12, 12), null, new short[] {
            261, -5, 32712, -4, -6, -14, -17, -15, 39
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(4, false), new LengthValue(0, false), new LengthValue(4, false), new LengthValue(6, false), new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new WrapBox()
        });
        detailSubHeaderFocusedStyle = new Attributes("detailsubheaderfocused", 2067, new RoundedHighlight(0xaaffffff, 12, 12), null, new short[] {
            -14, -17, -15, 261, -5, 32712, -4, -6, 39
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(8), Attributes.DEFAULT_VALUE, new LengthValue(4, false), new LengthValue(0, false), new LengthValue(4, false), new LengthValue(4, false), new WrapBox()
        });
        gifSpriteFocusedStyle = new Attributes("gifspritefocused", 3, null, null, new short[] {
            261
        }, new Object[] {
            Attributes.DEFAULT_VALUE
        });
        // Same keys as menuitem minus key 1. The focused form adds a SolidFill background and uses
        // 0xf88e03 under -17 where menuitem uses 0x83080.
        menuItemFocusedStyle = new Attributes("menuitemfocused", 513, new SolidFill(0xaaffffff), new SimpleBorder(0xf88e03, 1), new short[] {
            -16, -14, -17, -15, 32712, -7, -6, -8, 149, 148
        }, new Object[] {
            new Integer(64), new Integer(1), new ColorSpec(0xf88e03, false), new Integer(8), new LengthValue(0, false), new LengthValue(8, false), new LengthValue(6, false), new LengthValue(8, false), new Integer(10), new Integer(8)
        });
        // Stored under key 1 by label, labelnotextwrap and labelnewlineafter, so those three share
        // one focused object.
        labelFocusedStyle = new Attributes("labelfocused", 0, null, null, new short[] {
            -16, -14, -17, -15, 32712, -4
        }, new Object[] {
            new Integer(64), new Integer(1), new ColorSpec(0xf88e03, false), new Integer(0), new LengthValue(3, false), new LengthValue(8, false)
        });
        // Stored under key 1 by both treerootitem and treefileitem, and takes focusBackground as
        // its background argument.
        treeFileItemFocusedStyle = new Attributes("treefileitemfocused", 1, focusBackground, null, new short[] {
            150, 83, -14, -17, -15, 32712, -6, -8, 7
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(4), new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(2, false), new LengthValue(2, false), new LengthValue(5, false), new Integer(0)
        });
        buttonFocusedStyle = new Attributes("buttonfocused", 2099, new ImageCell(-1, "/button-focus-bg.png", 3, 0, 0), null, new short[] {
            -14, -17, -15, 32712, -4, -6, 144, 145, 150, 341
        }, new Object[] {
            new Integer(1), new ColorSpec(0, false), new Integer(8), new LengthValue(0, false), new LengthValue(6, false), new LengthValue(6, false), new LengthValue(44, false), new LengthValue(44, false), Attributes.UNSET_VALUE, new Integer(3)
        });
        // The image path "/memory-24x24.png" sits under key 190 here and in memorynodeitem. The
        // sdcard styles use "/sdcard-24x24.png" under that key, and the tree folder styles use
        // "/folder.png".
        memoryNodeItemFocusedStyle = new Attributes("memorynodeitemfocused", 1, null, nodeIconBorder, new short[] {
            32712, -4, -6, -16, -14, -17, -15, 190, 83
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(6, false), new LengthValue(0, false), new Integer(64), new Integer(1), new ColorSpec(0xf88e03, false), new Integer(8), "/memory-24x24.png", new Integer(4)
        });
        // Single UNSET entry under 311; titlecontainernonfullscreen stores this object under key
        // 3.
        titleContainerNonFullscreenLabelStyle = new Attributes("titlecontainernonfullscreenlabel", 0, null, null, new short[] {
            311
        }, new Object[] {
            Attributes.UNSET_VALUE
        });
        labelTitleStyle = new Attributes("labeltitle", 2563, null, null, new short[] {
            -16, -14, -17, -15, 32712, -4
        }, new Object[] {
            new Integer(64), new Integer(1), new ColorSpec(0xf88e03, false), new Integer(0), new LengthValue(3, false), new LengthValue(8, false)
        });
        gaugeSpriteFocusedStyle = new Attributes("gaugespritefocused", 259, null, null, new short[] {
            209, 32712, -6
        }, new Object[] {
            Attributes.UNSET_VALUE, new LengthValue(0, false), new LengthValue(0, false)
        });
        // Value under key 3 of textarea, textfieldnative, textfield, exclusivechoice,
        // browseroption, browserinput, browserinputfoc, browserfileinput, checkbox,
        // horizontalchoice and both search text field styles. It has to be built before all of
        // them. labeltextfieldhover fills the same key in most focused input styles.
        labelTextFieldStyle = new Attributes("labeltextfield", 2051, null, null, new short[] {
            -14, -17, -15, -5, -4, -10, -6
        }, new Object[] {
            new Integer(1), new ColorSpec(0xffffff, false), new Integer(8), new LengthValue(0, false), new LengthValue(6, false), new LengthValue(0, false), new LengthValue(0, false)
        });
        searchItemIconFocusedStyle = new Attributes("searchitemiconfocused", 48, null, null, new short[] {
            79, 305, 32712, -3, -4, -6
        }, new Object[] {
            focusBackground, new Integer(6), new LengthValue(4, false), new LengthValue(8, false), new LengthValue(8, false), new LengthValue(3, false)
        });
        sdcardNodeItemFocusedStyle = new Attributes("sdcardnodeitemfocused", 1, null, nodeIconBorder, new short[] {
            32712, 190, -6, -16, -14, -17, -15, 83
        }, new Object[] {
            new LengthValue(0, false), "/sdcard-24x24.png", new LengthValue(0, false), new Integer(64), new Integer(1), new ColorSpec(0xf88e03, false), new Integer(8), new Integer(4)
        });
        // Stored under key 1 by gaugemessagesplash, gaugemessage, alertgauge and alertgaugesplash.
        // It must stay above gaugeMessageSplashStyle in this method; the other three are built in
        // registerStyles.
        alertGaugeHoverStyle = new Attributes("alertgaugehover", 3, null, null, new short[] {
            209
        }, new Object[] {
            Attributes.UNSET_VALUE
        });
        treeFolderItemFocusedStyle = new Attributes("treefolderitemfocused", 1, focusBackground, null, new short[] {
            190, -14, -17, -15, 32712, -6, -8, 7, 150, 83
        }, new Object[] {
            "/folder.png", new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(2, false), new LengthValue(2, false), new LengthValue(5, false), new Integer(0), Attributes.UNSET_VALUE, new Integer(4)
        });
        // Stored under key 2 by picrecorderform, audioplayerform and videoplayerform.
        // alerttitlestyle fills the same key for alert, picviewerform and htmlbrowseralert.
        audioPlayerTitleStyle = new Attributes("audioplayertitle", 2099, new ColorFill(new ColorSpec(0xf88e03, false)), null, new short[] {
            -14, -17, -15, -5, 32712, -6
        }, new Object[] {
            new Integer(1), new ColorSpec(0xffffff, false), new Integer(8), new LengthValue(0, false), new LengthValue(1, false), new LengthValue(4, false)
        });
        labelTextFieldHoverStyle = new Attributes("labeltextfieldhover", 2051, null, null, new short[] {
            -14, -17, -15, -5, -4, -10, -6
        }, new Object[] {
            new Integer(1), new ColorSpec(0xf88e03, false), new Integer(8), new LengthValue(0, false), new LengthValue(6, false), new LengthValue(0, false), new LengthValue(0, false)
        });
        checkboxItemFocusedStyle = new Attributes("checkboxitemfocused", 3, null, null, new short[] {
            32712, -10, -6, 9, 10
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(0, false), new LengthValue(1, false), "/checkbox-on.png", "/checkbox-off.png"
        });
        picViewerImgItemFocusedStyle = new Attributes("picviewerimgitemfocused", 2099, null, null, new short[] {
            -5
        }, new Object[] {
            new LengthValue(0, false)
        });
        audioPlayerIconFocusedStyle = new Attributes("audioplayericonfocused", 2099, null, null, new short[] {
            -14, -17, -15, 79, 305, -5, 32712, -4, -6, 286, 7
        }, new Object[] {
            new Integer(0), new ColorSpec(0xf88e03, false), new Integer(8), focusBackground, new Integer(6), new LengthValue(1, false), new LengthValue(3, false), new LengthValue(5, false), new LengthValue(1, false), new Integer(3), new Integer(2)
        });
        alertTitleStyle = new Attributes("alerttitlestyle", 6163, new RoundRectHalfFill(0xffffff, 12, 12), new SimpleBorder(0x83080, 1), new short[] {
            -14, -17, -15, -6
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(5, false)
        });
        browserChoiceGroupPopupFocusedStyle = new Attributes("browserchoicegrouppopupfocused", 0, new ColorFill(new ColorSpec(0xc0c0c0, false)), null, new short[] {
            209
        }, new Object[] {
            Attributes.UNSET_VALUE
        });
        // Fifteen keys to fifteen values, with an ArrowSelector under 39 and the arrow paths under
        // 135 and 134. It is the key-1 target of both horizontalchoice and exclusivechoice.
        horizontalChoiceFocusedStyle = new Attributes("horizontalchoicefocused", 257, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            79, 305, 3, -14, -17, -15, 261, 32712, -7, -6, -8, 58, 39, 135, 134
        }, new Object[] {
            focusBackground, new Integer(6), labelTextFieldHoverStyle, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), Attributes.DEFAULT_VALUE, new LengthValue(6, false), new LengthValue(1, false), new LengthValue(3, false), new LengthValue(1, false), new LengthValue(100, true), new ArrowSelector(), "/arrow-left.png", "/arrow-right.png"
        });
        // Shared under key 1 by browserinput and browserinputfoc, both built in registerStyles.
        browserInputFocusedStyle = new Attributes("browserinputfocused", 257, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            261, 79, 305, 388, 3, -14, -17, -15, 32712, -7, -6, -8, 58, 29
        }, new Object[] {
            Attributes.DEFAULT_VALUE, focusBackground, new Integer(6), new Integer(49), labelTextFieldHoverStyle, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(6, false), new LengthValue(5, false), new LengthValue(3, false), new LengthValue(5, false), new LengthValue(100, true), Attributes.DEFAULT_VALUE
        });
        browserFileInputFocusedStyle = new Attributes("browserfileinputfocused", 257, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            261, 79, 305, 83, 388, 3, -14, -17, -15, 32712, -7, -6, -8, 58, 29
        }, new Object[] {
            Attributes.DEFAULT_VALUE, focusBackground, new Integer(6), new Integer(4), new Integer(49), labelTextFieldHoverStyle, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(6, false), new LengthValue(5, false), new LengthValue(3, false), new LengthValue(5, false), new LengthValue(100, true), Attributes.DEFAULT_VALUE
        });
        browserOptionFocusedStyle = new Attributes("browseroptionfocused", 257, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            261, 79, 305, 388, 3, -14, -17, -15, 32712, -7, -6, -8, 58, 8, 14
        }, new Object[] {
            Attributes.DEFAULT_VALUE, focusBackground, new Integer(6), new Integer(49), labelTextFieldHoverStyle, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(6, false), new LengthValue(5, false), new LengthValue(3, false), new LengthValue(5, false), new LengthValue(100, true), new ColorSpec(0x83080, false), new ColorSpec(0x83080, false)
        });
        // Stores fisheyeListIconLabelStyle under key 3, the same label object fisheyelisticon
        // stores, so both states share one label style.
        fisheyeListIconFocusedStyle = new Attributes("fisheyelisticonfocused", 3, null, null, new short[] {
            261, 3, -14, -17, 7
        }, new Object[] {
            Attributes.DEFAULT_VALUE, fisheyeListIconLabelStyle, new Integer(1), new ColorSpec(0x83080, false), new Integer(2)
        });
        // Placed after detailTitleFocusedStyle, its key-1 value, and before the three focused
        // detail styles that hold it under key 3.
        detailTitleStyle = new Attributes("detailtitle", 2579, null, null, new short[] {
            -14, -17, -15, 261, -5, 32712, -4, 1, -10, -6, 39
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(0), Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(0, false), new LengthValue(4, false), detailTitleFocusedStyle, new LengthValue(0, false), new LengthValue(1, false), new WrapBox()
        });
        textFieldFocusedStyle = new Attributes("textfieldfocused", 257, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            79, 305, 388, 3, -14, -17, -15, 32712, -7, -6, -8, 58, 29
        }, new Object[] {
            focusBackground, new Integer(6), new Integer(49), labelTextFieldHoverStyle, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(6, false), new LengthValue(5, false), new LengthValue(3, false), new LengthValue(5, false), new LengthValue(100, true), Attributes.DEFAULT_VALUE
        });
        // Shared under key 1 by textarea and textfieldnative. Key 29 is UNSET_VALUE here where
        // textfieldfocused uses DEFAULT_VALUE.
        textFieldNativeFocusedStyle = new Attributes("textfieldnativefocused", 257, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            79, 305, 388, 3, 29, -14, -17, -15, 32712, -7, -6, -8, 58
        }, new Object[] {
            focusBackground, new Integer(6), new Integer(49), labelTextFieldHoverStyle, Attributes.UNSET_VALUE, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(6, false), new LengthValue(5, false), new LengthValue(3, false), new LengthValue(5, false), new LengthValue(100, true)
        });
        // Puts LengthValue(80, true) under 58 where the other text inputs use 100;
        // searchitemtextfield repeats that value and points here under key 1.
        searchItemTextFieldFocusedStyle = new Attributes("searchitemtextfieldfocused", 1, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            79, 305, 58, 29, -14, -17, -15, 32712, -7, -6, -8, 388, 3
        }, new Object[] {
            focusBackground, new Integer(6), new LengthValue(80, true), Attributes.UNSET_VALUE, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(6, false), new LengthValue(5, false), new LengthValue(3, false), new LengthValue(5, false), new Integer(49), labelTextFieldStyle
        });
        labelNewlineAfterStyle = new Attributes("labelnewlineafter", 512, null, null, new short[] {
            -16, -14, -17, -15, 32712, -4, 1
        }, new Object[] {
            new Integer(64), new Integer(1), new ColorSpec(0xf88e03, false), new Integer(0), new LengthValue(3, false), new LengthValue(8, false), labelFocusedStyle
        });
        checkboxFocusedStyle = new Attributes("checkboxfocused", 2051, null, null, new short[] {
            79, 305, -16, -14, -17, -15, 209, 3, 32712, -6
        }, new Object[] {
            focusBackground, new Integer(6), new Integer(64), new Integer(1), new ColorSpec(0x83080, false), new Integer(0), Attributes.UNSET_VALUE, labelTextFieldHoverStyle, new LengthValue(6, false), new LengthValue(0, false)
        });
        // detailtextleftfocused and detailimagefocused below carry exactly these keys and values
        // and differ only in the flag argument: 2579, 1041 and 19.
        detailTextFocusedStyle = new Attributes("detailtextfocused", 2579, null, null, new short[] {
            261, -14, -17, -15, -5, 32712, -4, -10, -6, 39, 3
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(0), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(2, false), new LengthValue(0, false), new LengthValue(2, false), new LengthValue(0, false), new LengthValue(1, false), new WrapBox(), detailTitleStyle
        });
        detailTextLeftFocusedStyle = new Attributes("detailtextleftfocused", 1041, null, null, new short[] {
            261, -14, -17, -15, -5, 32712, -4, -10, -6, 39, 3
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(0), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(2, false), new LengthValue(0, false), new LengthValue(2, false), new LengthValue(0, false), new LengthValue(1, false), new WrapBox(), detailTitleStyle
        });
        detailImageFocusedStyle = new Attributes("detailimagefocused", 19, null, null, new short[] {
            261, -14, -17, -15, -5, 32712, -4, -10, -6, 39, 3
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(0), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(2, false), new LengthValue(0, false), new LengthValue(2, false), new LengthValue(0, false), new LengthValue(1, false), new WrapBox(), detailTitleStyle
        });
        // Public style whose key 3 holds labelNewlineAfterStyle, so it depends on that private
        // style built just above.
        fileSystemTreeItemStyle = new Attributes("filesystemtreeitem", 2049, null, null, new short[] {
            -14, -17, -15, -2, 32712, -6, -9, 3
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(6, false), new LengthValue(0, false), new LengthValue(2, false), new LengthValue(0, false), labelNewlineAfterStyle
        });
        // videoplayerform repeats these entries without the 261 entry. Both get their own
        // SlideTransition and white ColorFill.
        picRecorderFormStyle = new Attributes("picrecorderform", 35, new ColorFill(new ColorSpec(0xffffff, false)), null, new short[] {
            261, -6, 62, 2, 32712, 153
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new SlideTransition(), audioPlayerTitleStyle, new LengthValue(0, false), new Integer(1)
        });
        // Points under key 1 to browserchoicegrouppopupfocused, which differs by a grey ColorFill
        // in place of this white one.
        browserChoiceGroupPopupStyle = new Attributes("browserchoicegrouppopup", 0, new ColorFill(new ColorSpec(0xffffff, false)), null, new short[] {
            209, 1
        }, new Object[] {
            Attributes.UNSET_VALUE, browserChoiceGroupPopupFocusedStyle
        });
        gaugeMessageSplashStyle = new Attributes("gaugemessagesplash", 259, null, null, new short[] {
            -14, -17, -15, -4, -6, 1
        }, new Object[] {
            new Integer(1), new ColorSpec(0x3169, false), new Integer(0), new LengthValue(6, false), new LengthValue(3, false), alertGaugeHoverStyle
        });
        // Stores browserFileInputFocusedStyle under key 1 and labelTextFieldStyle under key 3,
        // both built earlier in this method.
        browserFileInputStyle = new Attributes("browserfileinput", 257, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            261, 83, 388, 1, -14, -17, -15, 32712, -7, -6, -8, 58, 29, 3
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(4), new Integer(49), browserFileInputFocusedStyle, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(6, false), new LengthValue(5, false), new LengthValue(3, false), new LengthValue(5, false), new LengthValue(100, true), Attributes.DEFAULT_VALUE, labelTextFieldStyle
        });
        buttonStyle = new Attributes("button", 2099, new ImageCell(-1, "/button-bg.png", 3, 0, 0), null, new short[] {
            -14, -17, -15, 32712, -4, -6, 144, 145, 150, 1, 341
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(0, false), new LengthValue(6, false), new LengthValue(6, false), new LengthValue(44, false), new LengthValue(44, false), Attributes.UNSET_VALUE, buttonFocusedStyle, new Integer(3)
        });
        browserOptionItemStyle = new Attributes("browseroptionitem", 2097, null, null, new short[] {
            -14, -17, -15, 261, 32712, -6, 286, 388, 8, 14, 9, 10, 11, 12, 1
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(0), Attributes.DEFAULT_VALUE, new LengthValue(1, false), new LengthValue(3, false), new Integer(3), new Integer(49), new ColorSpec(0x83080, false), new ColorSpec(0x83080, false), "/checkbox-on.png", "/checkbox-off.png", "/radiobutton-on.png", "/radiobutton-off.png", browserOptionItemFocusedStyle
        });
        browserIconLinkStyle = new Attributes("browsericonlink", 2048, null, null, new short[] {
            261, 32712, -6, -14, -17, -15, 7, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(2, false), new LengthValue(2, false), new Integer(1), new ColorSpec(0xffffff, false), new Integer(0), new Integer(0), browserIconLinkFocusedStyle
        });
        titleContainerNonFullscreenStyle = new Attributes("titlecontainernonfullscreen", 2066, null, null, new short[] {
            32712, -10, -6, 144, 145, 39, 4, 3
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(1, false), new LengthValue(0, false), new LengthValue(23, false), new LengthValue(23, false), new WrapBox(), new Integer(3), titleContainerNonFullscreenLabelStyle
        });
        // alert, picviewerform and htmlbrowseralert share a pattern: a RoundedHighlight of
        // 0xddffffff, a RoundRectBorder, alerttitlestyle under 2, 50 (true) under 144 and a
        // FadeTransition under 62. htmlbrowseralert alone sets 116 to UNSET_VALUE instead of
        // DEFAULT_VALUE.
        alertStyle = new Attributes("alert", 6195, new RoundedHighlight(0xddffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            32712, -6, 2, 144, 116, 62
        }, new Object[] {
            new LengthValue(8, false), new LengthValue(6, false), alertTitleStyle, new LengthValue(50, true), Attributes.DEFAULT_VALUE, new FadeTransition()
        });
        detailHeaderStyle = new Attributes("detailheader", 2067, new RoundedHighlight(0xaaffffff, 12, 12), null, new short[] {
            261, -5, 32712, -4, -6, 1, -14, -17, -15, 39
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(4, false), new LengthValue(0, false), new LengthValue(4, false), new LengthValue(6, false), detailHeaderFocusedStyle, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new WrapBox()
        });
        memoryNodeItemStyle = new Attributes("memorynodeitem", 1, null, null, new short[] {
            -5, 32712, -4, -6, -16, -14, -17, -15, 190, 83, 1
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(2, false), new LengthValue(8, false), new LengthValue(0, false), new Integer(64), new Integer(1), new ColorSpec(0xf88e03, false), new Integer(8), "/memory-24x24.png", new Integer(4), memoryNodeItemFocusedStyle
        });
        picViewerFormStyle = new Attributes("picviewerform", 2099, new RoundedHighlight(0xddffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            -6, 32712, 2, 144, 116, 62
        }, new Object[] {
            new LengthValue(4, false), new LengthValue(8, false), alertTitleStyle, new LengthValue(50, true), Attributes.DEFAULT_VALUE, new FadeTransition()
        });
        checkboxItemStyle = new Attributes("checkboxitem", 3, null, null, new short[] {
            32712, -10, -6, 9, 10, 1
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(0, false), new LengthValue(1, false), "/checkbox-on.png", "/checkbox-off.png", checkboxItemFocusedStyle
        });
        textAreaStyle = new Attributes("textarea", 2049, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            29, 1, -14, -17, -15, 32712, -7, -6, -8, 58, 388, 3
        }, new Object[] {
            Attributes.UNSET_VALUE, textFieldNativeFocusedStyle, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(6, false), new LengthValue(5, false), new LengthValue(3, false), new LengthValue(5, false), new LengthValue(100, true), new Integer(49), labelTextFieldStyle
        });
        // Sixteen keys. The arrow paths appear twice, under 57 and 56 and again under 135 and 134.
        // Key 39 holds a SelectorItem rather than horizontalchoice's ArrowSelector, though both
        // styles point to horizontalChoiceFocusedStyle under key 1.
        exclusiveChoiceStyle = new Attributes("exclusivechoice", 257, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            39, 57, 56, -14, -17, -15, 261, 32712, -7, -6, -8, 58, 3, 135, 134, 1
        }, new Object[] {
            new SelectorItem(), "/arrow-left.png", "/arrow-right.png", new Integer(1), new ColorSpec(0x83080, false), new Integer(0), Attributes.DEFAULT_VALUE, new LengthValue(6, false), new LengthValue(1, false), new LengthValue(3, false), new LengthValue(1, false), new LengthValue(100, true), labelTextFieldStyle, "/arrow-left.png", "/arrow-right.png", horizontalChoiceFocusedStyle
        });
        detailLinkStyle = new Attributes("detaillink", 531, null, null, new short[] {
            261, 32712, -4, -14, -17, 1, -6
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(6, false), new Integer(1), new ColorSpec(0x83080, false), detailLinkFocusedStyle, new LengthValue(6, false)
        });
        // Holds separatorBackground under 393 and a PlayerEffect under 62. No other style here
        // stores either value.
        audioPlayerFormStyle = new Attributes("audioplayerform", 4131, null, null, new short[] {
            32712, -6, -9, 393, 2, 116, 62
        }, new Object[] {
            new LengthValue(0, false), new LengthValue(1, false), new LengthValue(0, false), separatorBackground, audioPlayerTitleStyle, Attributes.DEFAULT_VALUE, new PlayerEffect()
        });
        gaugeSpriteStyle = new Attributes("gaugesprite", 259, null, null, new short[] {
            209, 32712, -6, 1
        }, new Object[] {
            Attributes.UNSET_VALUE, new LengthValue(0, false), new LengthValue(0, false), gaugeSpriteFocusedStyle
        });
        browserOptionStyle = new Attributes("browseroption", 257, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            -14, -17, -15, 261, 32712, -7, -6, -8, 58, 3, 8, 14, 1
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(0), Attributes.DEFAULT_VALUE, new LengthValue(6, false), new LengthValue(5, false), new LengthValue(3, false), new LengthValue(5, false), new LengthValue(100, true), labelTextFieldStyle, new ColorSpec(0x83080, false), new ColorSpec(0x83080, false), browserOptionFocusedStyle
        });
        messageTextStyle = new Attributes("messagetext", 2065, null, null, new short[] {
            -14, -17, -15, 261, 32712, -4, -6, 58, 1
        }, new Object[] {
            new Integer(2), new ColorSpec(0xffffff, false), new Integer(8), Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(-4, false), new LengthValue(0, false), new LengthValue(100, true), messageTextHoverStyle
        });
        labelTextStyle = new Attributes("labeltext", 2051, null, null, new short[] {
            -16, -14, -17, -15, 32712, -6, 3
        }, new Object[] {
            new Integer(64), new Integer(1), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(0, false), new LengthValue(1, false), labelTitleStyle
        });
        treeRootItemStyle = new Attributes("treerootitem", 2049, null, null, new short[] {
            32712, -2, -4, -16, -14, -17, -15, 150, 83, -6, -8, 7, 1
        }, new Object[] {
            new LengthValue(2, false), new LengthValue(0, false), new LengthValue(0, false), new Integer(64), new Integer(1), new ColorSpec(0xf88e03, false), new Integer(8), Attributes.UNSET_VALUE, new Integer(4), new LengthValue(2, false), new LengthValue(5, false), new Integer(0), treeFileItemFocusedStyle
        });
        labelNoTextWrapStyle = new Attributes("labelnotextwrap", 0, null, null, new short[] {
            150, -16, -14, -17, -15, 32712, -4, 1
        }, new Object[] {
            Attributes.UNSET_VALUE, new Integer(64), new Integer(1), new ColorSpec(0xf88e03, false), new Integer(0), new LengthValue(3, false), new LengthValue(8, false), labelFocusedStyle
        });
        // Reads advContainerFocusedStyle, built in initStyles, so this method must run after that
        // one.
        advContainerStyle = new Attributes("advcontainer", 2083, null, new RoundRectBorder(0xffffff, 1, 12, 12), new short[] {
            261, 1, 32712, -10, -7, -8, -9, 312
        }, new Object[] {
            Attributes.DEFAULT_VALUE, advContainerFocusedStyle, new LengthValue(0, false), new LengthValue(4, false), new LengthValue(6, false), new LengthValue(6, false), new LengthValue(4, false), "advTickerFocused > advTicker"
        });
        textFieldNativeStyle = new Attributes("textfieldnative", 257, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            29, 1, -14, -17, -15, 32712, -7, -6, -8, 58, 388, 3
        }, new Object[] {
            Attributes.UNSET_VALUE, textFieldNativeFocusedStyle, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(6, false), new LengthValue(5, false), new LengthValue(3, false), new LengthValue(5, false), new LengthValue(100, true), new Integer(49), labelTextFieldStyle
        });
        browserFakeItemStyle = new Attributes("browserfakeitem", 257, null, new SimpleBorder(0, 0), new short[] {
            261, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, browserFakeItemFocusedStyle
        });
        audioPlayerIconStyle = new Attributes("audioplayericon", 2099, null, null, new short[] {
            -14, -17, -15, -5, 32712, -4, -6, 286, 7, 1
        }, new Object[] {
            new Integer(0), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(1, false), new LengthValue(3, false), new LengthValue(5, false), new LengthValue(1, false), new Integer(3), new Integer(2), audioPlayerIconFocusedStyle
        });
        browserTableStyle = new Attributes("browsertable", 1025, null, null, new short[] {
            261, -6, 322, 197, 59, 39, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new ColorSpec(0xffffff, false), Attributes.DEFAULT_VALUE, new LengthValue(100, true), new WrapBox(), browserTableFocusedStyle
        });
        menuItemStyle = new Attributes("menuitem", 513, null, new SimpleBorder(0xf88e03, 1), new short[] {
            -16, -14, -17, -15, 32712, -7, -6, -8, 149, 148, 1
        }, new Object[] {
            new Integer(64), new Integer(1), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(0, false), new LengthValue(8, false), new LengthValue(6, false), new LengthValue(8, false), new Integer(10), new Integer(8), menuItemFocusedStyle
        });
        browserImgLinkStyle = new Attributes("browserimglink", 0, null, null, new short[] {
            261, 32712, -6, -14, -17, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(6, false), new Integer(1), new ColorSpec(0x83080, false), browserImgLinkFocusedStyle
        });
        browserFileInputButtonStyle = new Attributes("browserfileinputbutton", 1075, new ImageCell(-1, "/button-bg.png", 3, 0, 0), null, new short[] {
            -14, -17, -15, 261, 32712, -6, 144, 145, 150, 1, 341
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(8), Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(6, false), new LengthValue(44, false), new LengthValue(44, false), Attributes.UNSET_VALUE, browserFileInputButtonFocusedStyle, new Integer(3)
        });
        messageHeadlineStyle = new Attributes("messageheadline", 2049, null, null, new short[] {
            -14, -17, -15, 261, 32712, -7, -6, 81, 286, 7, 369, 1
        }, new Object[] {
            new Integer(1), new ColorSpec(0xffffff, false), new Integer(0), Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(6, false), new LengthValue(0, false), new Integer(-6), new Integer(6), new Integer(0), new Integer(2), messageHeadlineHoverStyle
        });
        // Uses key 1 for the focused form and key 389 for the checked form, both built in
        // initStyles.
        exclusiveChoiceItemStyle = new Attributes("exclusivechoiceitem", 49, null, null, new short[] {
            -16, -14, -17, -15, 261, -2, 32712, -3, -7, -8, 150, 1, 389
        }, new Object[] {
            new Integer(64), new Integer(0), new ColorSpec(0x83080, false), new Integer(0), Attributes.DEFAULT_VALUE, new LengthValue(2, false), new LengthValue(1, false), new LengthValue(2, false), new LengthValue(4, false), new LengthValue(2, false), Attributes.UNSET_VALUE, exclusiveChoiceItemFocusedStyle, exclusiveChoiceItemCheckedStyle
        });
        treeFolderItemStyle = new Attributes("treefolderitem", 2049, null, null, new short[] {
            190, 1, -14, -17, -15, 32712, -6, -8, 7, 150, 83
        }, new Object[] {
            "/folder.png", treeFolderItemFocusedStyle, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(2, false), new LengthValue(2, false), new LengthValue(5, false), new Integer(0), Attributes.UNSET_VALUE, new Integer(4)
        });
        videoPlayerFormStyle = new Attributes("videoplayerform", 35, new ColorFill(new ColorSpec(0xffffff, false)), null, new short[] {
            -6, 62, 2, 32712, 153
        }, new Object[] {
            new LengthValue(0, false), new SlideTransition(), audioPlayerTitleStyle, new LengthValue(0, false), new Integer(1)
        });
        gifSpriteStyle = new Attributes("gifsprite", 3, null, null, new short[] {
            261, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, gifSpriteFocusedStyle
        });
        // Seventeen keys. Key 389 points to choiceItemCheckedStyle and key 1 to
        // choiceItemFocusedStyle, the same split exclusivechoiceitem uses.
        choiceItemStyle = new Attributes("choiceitem", 51, null, null, new short[] {
            -16, -14, -17, -15, -2, 32712, -3, -7, -8, 150, 388, 389, 9, 10, 11, 12, 1
        }, new Object[] {
            new Integer(64), new Integer(0), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(2, false), new LengthValue(1, false), new LengthValue(2, false), new LengthValue(4, false), new LengthValue(2, false), Attributes.UNSET_VALUE, new Integer(51), choiceItemCheckedStyle, "/checkbox-on.png", "/checkbox-off.png", "/radiobutton-on.png", "/radiobutton-off.png", choiceItemFocusedStyle
        });
        treeFileItemStyle = new Attributes("treefileitem", 2049, null, null, new short[] {
            -14, -17, -15, 32712, -6, -8, 7, 150, 83, 1
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(2, false), new LengthValue(2, false), new LengthValue(5, false), new Integer(0), Attributes.UNSET_VALUE, new Integer(4), treeFileItemFocusedStyle
        });
        picViewerImgItemStyle = new Attributes("picviewerimgitem", 2099, null, null, new short[] {
            -5, 1
        }, new Object[] {
            new LengthValue(0, false), picViewerImgItemFocusedStyle
        });
        searchItemIconStyle = new Attributes("searchitemicon", 48, null, null, new short[] {
            32712, -3, -4, -6, 1
        }, new Object[] {
            new LengthValue(4, false), new LengthValue(8, false), new LengthValue(8, false), new LengthValue(3, false), searchItemIconFocusedStyle
        });
        sdcardNodeItemStyle = new Attributes("sdcardnodeitem", 1, null, null, new short[] {
            190, 1, -5, 32712, -4, -6, -16, -14, -17, -15, 83
        }, new Object[] {
            "/sdcard-24x24.png", sdcardNodeItemFocusedStyle, new LengthValue(0, false), new LengthValue(2, false), new LengthValue(8, false), new LengthValue(0, false), new Integer(64), new Integer(1), new ColorSpec(0xf88e03, false), new Integer(8), new Integer(4)
        });
        // Mirrors searchitemtextfieldfocused: the same 80 (true) under 58 and labelTextFieldStyle
        // under 3, with that focused style under key 1.
        searchItemTextFieldStyle = new Attributes("searchitemtextfield", 1, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            58, 1, 29, -14, -17, -15, 32712, -7, -6, -8, 388, 3
        }, new Object[] {
            new LengthValue(80, true), searchItemTextFieldFocusedStyle, Attributes.UNSET_VALUE, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(6, false), new LengthValue(5, false), new LengthValue(3, false), new LengthValue(5, false), new Integer(49), labelTextFieldStyle
        });
        browserFileInputButtonContainerStyle = new Attributes("browserfileinputbuttoncontainer", 2049, null, null, new short[] {
            261, 32712, -4, 39, 1, -6
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(0, false), new WrapBox(), browserFileInputButtonContainerFocusedStyle, new LengthValue(6, false)
        });
        advStyle = new Attributes("adv", 2083, null, new RoundRectBorder(0xffffff, 1, 12, 12), new short[] {
            261, 32712, -10, -7, -8, -9, 312, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(4, false), new LengthValue(6, false), new LengthValue(6, false), new LengthValue(4, false), "advTickerFocused > advTicker", advFocusedStyle
        });
    }

    /**
     * Last builder. It first assigns the remaining styles, whose stored styles were built by the
     * two earlier methods, then puts each style into styleMap under its lowercase name.
     * Hashtable.put throws NullPointerException on a null value, so every field put here must
     * already be assigned. styleMap itself must exist, which the static initializer guarantees. A
     * style built but never put can be read only through its field.
     */
    private static final void registerStyles()
    {
        gaugeMessageStyle = new Attributes("gaugemessage", 259, null, null, new short[] {
            -4, -6, -14, -17, -15, 1
        }, new Object[] {
            new LengthValue(6, false), new LengthValue(3, false), new Integer(1), new ColorSpec(0x83080, false), new Integer(0), alertGaugeHoverStyle
        });
        browserInputStyle = new Attributes("browserinput", 257, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            -14, -17, -15, 261, 32712, -7, -6, -8, 58, 388, 29, 3, 1
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(0), Attributes.DEFAULT_VALUE, new LengthValue(6, false), new LengthValue(5, false), new LengthValue(3, false), new LengthValue(5, false), new LengthValue(100, true), new Integer(49), Attributes.DEFAULT_VALUE, labelTextFieldStyle, browserInputFocusedStyle
        });
        browserLinkStyle = new Attributes("browserlink", 0, null, null, new short[] {
            261, 32712, -6, -14, -17, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(6, false), new Integer(1), new ColorSpec(0x83080, false), browserLinkFocusedStyle
        });
        alertGaugeStyle = new Attributes("alertgauge", 10291, new SolidFill(0xb4ffffff), null, new short[] {
            -6, 116, 1
        }, new Object[] {
            new LengthValue(2, false), Attributes.DEFAULT_VALUE, alertGaugeHoverStyle
        });
        alertGaugeSplashStyle = new Attributes("alertgaugesplash", 10291, new ImageCell(0xdedede, "/form-bg-0.png", 3, 0, 0), null, new short[] {
            -6, 1, 341
        }, new Object[] {
            new LengthValue(2, false), alertGaugeHoverStyle, new Integer(3)
        });
        htmlBrowserAlertStyle = new Attributes("htmlbrowseralert", 10291, new RoundedHighlight(0xddffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            261, 116, 62, 32712, -6, 2, 144
        }, new Object[] {
            Attributes.DEFAULT_VALUE, Attributes.UNSET_VALUE, new FadeTransition(), new LengthValue(8, false), new LengthValue(6, false), alertTitleStyle, new LengthValue(50, true)
        });
        checkboxStyle = new Attributes("checkbox", 2051, null, null, new short[] {
            -16, -14, -17, -15, 32712, -6, 209, 3, 1
        }, new Object[] {
            new Integer(64), new Integer(1), new ColorSpec(0xffffff, false), new Integer(0), new LengthValue(6, false), new LengthValue(0, false), Attributes.UNSET_VALUE, labelTextFieldStyle, checkboxFocusedStyle
        });
        horizontalChoiceStyle = new Attributes("horizontalchoice", 257, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            -14, -17, -15, 261, 32712, -7, -6, -8, 58, 3, 39, 135, 134, 1
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(0), Attributes.DEFAULT_VALUE, new LengthValue(6, false), new LengthValue(1, false), new LengthValue(3, false), new LengthValue(1, false), new LengthValue(100, true), labelTextFieldStyle, new ArrowSelector(), "/arrow-left.png", "/arrow-right.png", horizontalChoiceFocusedStyle
        });
        labelStyle = new Attributes("label", 0, null, null, new short[] {
            -16, -14, -17, -15, 32712, -4, 1
        }, new Object[] {
            new Integer(64), new Integer(1), new ColorSpec(0xf88e03, false), new Integer(0), new LengthValue(3, false), new LengthValue(8, false), labelFocusedStyle
        });
        // Uses a RoundRectBorder with colour 0x142850 and second argument 2, unlike the 0x83080, 1
        // border of the other input styles. It shares browserInputFocusedStyle under key 1 with
        // browserinput.
        browserInputFocStyle = new Attributes("browserinputfoc", 2049, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x142850, 2, 12, 12), new short[] {
            -6, 209, -14, -17, -15, 261, 32712, 58, 388, 29, 3, 1
        }, new Object[] {
            new LengthValue(1, false), Attributes.UNSET_VALUE, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), Attributes.DEFAULT_VALUE, new LengthValue(6, false), new LengthValue(100, true), new Integer(49), Attributes.DEFAULT_VALUE, labelTextFieldStyle, browserInputFocusedStyle
        });
        buttonLongStyle = new Attributes("buttonlong", 2099, new ImageCell(-1, "/button-long-bg.png", 3, 0, 0), null, new short[] {
            261, 144, 145, 1, -14, -17, -15, 32712, -4, -6, 150, 341
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(44, false), new LengthValue(44, false), buttonLongFocusedStyle, new Integer(1), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(0, false), new LengthValue(6, false), new LengthValue(6, false), Attributes.UNSET_VALUE, new Integer(3)
        });
        browserButtonStyle = new Attributes("browserbutton", 2099, new ImageCell(-1, "/button-bg.png", 3, 0, 0), null, new short[] {
            261, 1, -14, -17, -15, 32712, -4, -6, 144, 145, 150, 341
        }, new Object[] {
            Attributes.DEFAULT_VALUE, browserButtonFocusedStyle, new Integer(1), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(0, false), new LengthValue(6, false), new LengthValue(6, false), new LengthValue(44, false), new LengthValue(44, false), Attributes.UNSET_VALUE, new Integer(3)
        });
        browserButtonLongStyle = new Attributes("browserbuttonlong", 2099, new ImageCell(-1, "/button-long-bg.png", 3, 0, 0), null, new short[] {
            261, 1, 144, 145, -14, -17, -15, 32712, -4, -6, 150, 341
        }, new Object[] {
            Attributes.DEFAULT_VALUE, browserButtonLongFocusedStyle, new LengthValue(44, false), new LengthValue(44, false), new Integer(1), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(0, false), new LengthValue(6, false), new LengthValue(6, false), Attributes.UNSET_VALUE, new Integer(3)
        });
        browserMsgItemLinkStyle = new Attributes("browsermsgitemlink", 2065, null, null, new short[] {
            261, 32712, -6, 1, -14, -17, -15, 7
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(0, false), browserMsgItemLinkFocusedStyle, new Integer(1), new ColorSpec(0xffffff, false), new Integer(0), new Integer(0)
        });
        messageHeadlineStarStyle = new Attributes("messageheadlinestar", 2049, null, null, new short[] {
            261, -14, -17, -15, 1, 32712, -7, -6, 81, 286, 7, 369
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(5), new ColorSpec(0xffffff, false), new Integer(0), messageHeadlineStarHoverStyle, new LengthValue(0, false), new LengthValue(6, false), new LengthValue(0, false), new Integer(-6), new Integer(6), new Integer(0), new Integer(2)
        });
        browserTitle1Style = new Attributes("browsertitle1", 2051, null, null, new short[] {
            -14, -17, -15, 261, 32712, -4, 150, 111, 1
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(0), Attributes.DEFAULT_VALUE, new LengthValue(1, false), new LengthValue(4, false), Attributes.DEFAULT_VALUE, Attributes.DEFAULT_VALUE, browserTitle1FocusedStyle
        });
        browserIconTitle1Style = new Attributes("browsericontitle1", 2051, null, null, new short[] {
            261, 150, 83, 388, 1, -14, -17, -15, 32712, -4, 111
        }, new Object[] {
            Attributes.DEFAULT_VALUE, Attributes.DEFAULT_VALUE, new Integer(6), new Integer(49), browserIconTitle1FocusedStyle, new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(1, false), new LengthValue(4, false), Attributes.DEFAULT_VALUE
        });
        browserTitle2Style = new Attributes("browsertitle2", 2051, null, null, new short[] {
            261, -14, -17, -15, 1, 32712, -4, 150, 111
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0xf88e03, false), new Integer(0), browserTitle2FocusedStyle, new LengthValue(1, false), new LengthValue(4, false), Attributes.DEFAULT_VALUE, Attributes.DEFAULT_VALUE
        });
        advBannerStyle = new Attributes("advbanner", 19, null, null, new short[] {
            261, 32712, -6, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(0, false), advBannerFocusedStyle
        });
        // Reuses browserLinkFocusedStyle under key 1, and advimglink below reuses
        // browserImgLinkFocusedStyle. The ad link styles therefore share their focused objects
        // with the browser link styles.
        advTextLinkStyle = new Attributes("advtextlink", 0, null, null, new short[] {
            261, 32712, -6, -14, -17, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(6, false), new Integer(1), new ColorSpec(0x83080, false), browserLinkFocusedStyle
        });
        advImgLinkStyle = new Attributes("advimglink", 0, null, null, new short[] {
            261, 32712, -6, -14, -17, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(6, false), new Integer(1), new ColorSpec(0x83080, false), browserImgLinkFocusedStyle
        });
        // Its 312 text is "visible > invisible", the reverse of the "invisible > visible" held by
        // its focused form.
        advImgLinkContainerStyle = new Attributes("advimglinkcontainer", 0, null, null, new short[] {
            261, -17, -15, 312, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new ColorSpec(0x83080, false), new Integer(8), "visible > invisible", advImgLinkContainerFocusedStyle
        });
        fisheyeListStyle = new Attributes("fisheyelist", 10803, null, null, new short[] {
            261, 39, 259, 295, 242, 294, 293, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new CarouselLayout(), new Integer(40), new Integer(80), Attributes.DEFAULT_VALUE, new Integer(200), new Integer(70), fisheyeListFocusedStyle
        });
        fisheyeListIconStyle = new Attributes("fisheyelisticon", 3, null, null, new short[] {
            261, 3, -14, -17, 7, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, fisheyeListIconLabelStyle, new Integer(1), new ColorSpec(0xf88e03, false), new Integer(2), fisheyeListIconFocusedStyle
        });
        gridListStyle = new Attributes("gridlist", 19, null, null, new short[] {
            261, 32712, -6, -8, 5, 4, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(4, false), new LengthValue(6, false), "equal", new Integer(3), gridListFocusedStyle
        });
        gridListIconStyle = new Attributes("gridlisticon", 2051, new ImageCell(-1, "/icon-bg.png", 17, 0, 0), null, new short[] {
            -14, -17, -15, 261, -5, 32712, -4, -6, -9, 286, 7, 388, 369, 1, 341
        }, new Object[] {
            new Integer(1), new ColorSpec(0xffffff, false), new Integer(8), Attributes.DEFAULT_VALUE, new LengthValue(4, false), new LengthValue(1, false), new LengthValue(4, false), new LengthValue(0, false), new LengthValue(14, false), new Integer(12), new Integer(2), new Integer(6163), new Integer(2), gridListIconFocusedStyle, new Integer(17)
        });
        iconListStyle = new Attributes("iconlist", 2065, null, new FrameBorder(0xffffff, 0, 1, 0, 0), new short[] {
            261, 32712, -4, -6, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(6, false), new LengthValue(0, false), iconListFocusedStyle
        });
        iconListTwoRowsIconStyle = new Attributes("iconlisttworowsicon", 2097, null, new FrameBorder(0xffffff, 1, 0, 0, 0), new short[] {
            -14, -17, -15, 261, 32712, -6, 1
        }, new Object[] {
            new Integer(1), new ColorSpec(0xffffff, false), new Integer(8), Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(6, false), iconListTwoRowsIconHoverStyle
        });
        iconListIconStyle = new Attributes("iconlisticon", 2097, null, new FrameBorder(0xffffff, 1, 0, 0, 0), new short[] {
            -14, -17, -15, 261, 1, 32712, -6
        }, new Object[] {
            new Integer(1), new ColorSpec(0xffffff, false), new Integer(8), Attributes.DEFAULT_VALUE, iconListIconFocusedStyle, new LengthValue(0, false), new LengthValue(6, false)
        });
        advInlineContainerStyle = new Attributes("advinlinecontainer", 2321, null, new RoundRectBorder(0xf88e03, 1, 10, 10), new short[] {
            261, -15, 32712, 39, 312, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(8), new LengthValue(0, false), new WrapBox(), "advVisible > advInvisible", advInlineContainerFocusedStyle
        });
        inlineContainerStyle = new Attributes("inlinecontainer", 2321, null, null, new short[] {
            261, -15, 32712, 39, 312, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(8), new LengthValue(0, false), new WrapBox(), "advVisible > advInvisible", inlineContainerFocusedStyle
        });
        // Points to iconListFocusedStyle under key 1, the same focused object iconlist uses.
        labelListStyle = new Attributes("labellist", 2065, null, new FrameBorder(0xffffff, 0, 1, 0, 0), new short[] {
            261, 32712, -2, -3, -4, -6, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(2, false), new LengthValue(2, false), new LengthValue(6, false), new LengthValue(0, false), iconListFocusedStyle
        });
        smallIconStyle = new Attributes("smallicon", 2049, null, new FrameBorder(0xffffff, 1, 0, 0, 0), new short[] {
            -14, -17, -15, 261, 32712, -6, 286, 83, 1
        }, new Object[] {
            new Integer(1), new ColorSpec(0xffffff, false), new Integer(8), Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(4, false), new Integer(6), new Integer(4), smallIconFocusedStyle
        });
        smallIconDarkFontStyle = new Attributes("smallicondarkfont", 2049, null, new FrameBorder(0xffffff, 1, 0, 0, 0), new short[] {
            261, -14, -17, -15, 1, 32712, -6, 286, 83
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new Integer(1), new ColorSpec(0x83080, false), new Integer(8), smallIconDarkFontFocusedStyle, new LengthValue(0, false), new LengthValue(4, false), new Integer(6), new Integer(4)
        });
        smallIconWrappedStyle = new Attributes("smalliconwrapped", 2049, null, null, new short[] {
            261, -5, 32712, -6, 286, -17, -15, 83, 1
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(5, false), new LengthValue(1, false), new Integer(4), new ColorSpec(0x83080, false), new Integer(8), new Integer(3), smallIconWrappedFocusedStyle
        });
        detailContainerStyle = new Attributes("detailcontainer", 2067, new RoundedHighlight(0xaaffffff, 12, 12), null, new short[] {
            -14, -17, -15, 261, 39, 1, 32712, -4, -6
        }, new Object[] {
            new Integer(0), new ColorSpec(0x83080, false), new Integer(8), Attributes.DEFAULT_VALUE, new WrapBox(), detailContainerFocusedStyle, new LengthValue(0, false), new LengthValue(6, false), new LengthValue(6, false)
        });
        detailTitleContainerStyle = new Attributes("detailtitlecontainer", 2065, new SolidFill(0xaaffffff), new FrameBorder(0xffffff, 1, 1, 0, 0), new short[] {
            261, 32712, -4, 1, -14, -17, -15, 39, -6
        }, new Object[] {
            Attributes.DEFAULT_VALUE, new LengthValue(0, false), new LengthValue(2, false), detailTitleContainerFocusedStyle, new Integer(0), new ColorSpec(0x83080, false), new Integer(8), new WrapBox(), new LengthValue(6, false)
        });
        detailTextStyle = new Attributes("detailtext", 2579, null, null, new short[] {
            -14, -17, -15, 261, -5, 32712, -4, -10, -6, 39, 3, 1
        }, new Object[] {
            new Integer(0), new ColorSpec(0x83080, false), new Integer(8), Attributes.DEFAULT_VALUE, new LengthValue(2, false), new LengthValue(0, false), new LengthValue(2, false), new LengthValue(0, false), new LengthValue(1, false), new WrapBox(), detailTitleStyle, detailTextFocusedStyle
        });
        detailTextLeftStyle = new Attributes("detailtextleft", 1041, null, null, new short[] {
            261, 1, -14, -17, -15, -5, 32712, -4, -10, -6, 39, 3
        }, new Object[] {
            Attributes.DEFAULT_VALUE, detailTextLeftFocusedStyle, new Integer(0), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(2, false), new LengthValue(0, false), new LengthValue(2, false), new LengthValue(0, false), new LengthValue(1, false), new WrapBox(), detailTitleStyle
        });
        detailImageStyle = new Attributes("detailimage", 19, null, null, new short[] {
            261, 1, -14, -17, -15, -5, 32712, -4, -10, -6, 39, 3
        }, new Object[] {
            Attributes.DEFAULT_VALUE, detailImageFocusedStyle, new Integer(0), new ColorSpec(0x83080, false), new Integer(8), new LengthValue(2, false), new LengthValue(0, false), new LengthValue(2, false), new LengthValue(0, false), new LengthValue(1, false), new WrapBox(), detailTitleStyle
        });
        detailSubHeaderStyle = new Attributes("detailsubheader", 2067, new RoundedHighlight(0xaaffffff, 12, 12), null, new short[] {
            -14, -17, -15, 261, -6, 1, -5, 32712, -4, 39
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(8), Attributes.DEFAULT_VALUE, new LengthValue(4, false), detailSubHeaderFocusedStyle, new LengthValue(4, false), new LengthValue(0, false), new LengthValue(4, false), new WrapBox()
        });
        // Last assignment before the put calls. It stores textfieldfocused under key 1 and
        // labeltextfield under key 3.
        textFieldStyle = new Attributes("textfield", 257, new RoundRectFill(0xffffff, 12, 12), new RoundRectBorder(0x83080, 1, 12, 12), new short[] {
            -14, -17, -15, 32712, -7, -6, -8, 58, 388, 29, 3, 1
        }, new Object[] {
            new Integer(1), new ColorSpec(0x83080, false), new Integer(0), new LengthValue(6, false), new LengthValue(5, false), new LengthValue(3, false), new LengthValue(5, false), new LengthValue(100, true), new Integer(49), Attributes.DEFAULT_VALUE, labelTextFieldStyle, textFieldFocusedStyle
        });
        // Each put stores a style under the lowercase name it was built with. The order of these
        // calls does not affect lookups, but each field must be non-null here.
        styleMap.put("activationform", activationFormStyle);
        styleMap.put("titlecontainer", titleContainerStyle);
        styleMap.put("splashform", splashFormStyle);
        styleMap.put("info", infoStyle);
        styleMap.put("localeform", localeFormStyle);
        styleMap.put("textitembold", textItemBoldStyle);
        styleMap.put("smsform", smsFormStyle);
        styleMap.put("screeninfo", screenInfoStyle);
        styleMap.put("preferencesform", preferencesFormStyle);
        styleMap.put("loginform", loginFormStyle);
        styleMap.put("activetab", activeTabStyle);
        styleMap.put("browsertext", browserTextStyle);
        styleMap.put("menu", menuStyle);
        styleMap.put("geocodingform", geocodingFormStyle);
        styleMap.put("browserchoicegroupexclusive", browserChoiceGroupExclusiveStyle);
        styleMap.put("browsertextcode", browserTextCodeStyle);
        styleMap.put("bottom", bottomStyle);
        styleMap.put("browserchoicegroupmultiple", browserChoiceGroupMultipleStyle);
        styleMap.put("picrecorderstringitem", picRecorderStringItemStyle);
        styleMap.put("contentcontainerhover", contentContainerHoverStyle);
        styleMap.put("textitem", textItemStyle);
        styleMap.put("picviewerstringitem", picViewerStringItemStyle);
        styleMap.put("title", titleStyle);
        styleMap.put("scrollbar", scrollbarStyle);
        styleMap.put("browser", browserStyle);
        styleMap.put("centered", centeredStyle);
        styleMap.put("alertcontent", alertContentStyle);
        styleMap.put("advticker", advTickerStyle);
        styleMap.put("searchitem", searchItemStyle);
        styleMap.put("browserform", browserFormStyle);
        styleMap.put("brandcontainer", brandContainerStyle);
        styleMap.put("browsercheckbox", browserCheckboxStyle);
        styleMap.put("inactivetab", inactiveTabStyle);
        styleMap.put("middle", middleStyle);
        styleMap.put("menubar", menuBarStyle);
        styleMap.put("browsertextitalic", browserTextItalicStyle);
        styleMap.put("leftcommand", leftCommandStyle);
        styleMap.put("videoplayerimgitem", videoPlayerImgItemStyle);
        styleMap.put("blankform", blankFormStyle);
        styleMap.put("bottomframe", bottomFrameStyle);
        styleMap.put("browserradio", browserRadioStyle);
        // defaultStyle is put here for name lookups. resolveStyle and findStyle return the field
        // itself, so they do not depend on this entry.
        styleMap.put("default", defaultStyle);
        styleMap.put("copyrightmessage", copyrightMessageStyle);
        styleMap.put("browsertextbolditalic", browserTextBoldItalicStyle);
        styleMap.put("filesystemform", fileSystemFormStyle);
        styleMap.put("audioplayer", audioPlayerStyle);
        styleMap.put("browsertextbold", browserTextBoldStyle);
        styleMap.put("visibilitystatusimageitem", visibilityStatusImageItemStyle);
        styleMap.put("gpsstatusimageitem", gpsStatusImageItemStyle);
        styleMap.put("actionsheet", actionSheetStyle);
        styleMap.put("rssdescriptionalert", rssDescriptionAlertStyle);
        styleMap.put("paymentform", paymentFormStyle);
        styleMap.put("titleitem", titleItemStyle);
        styleMap.put("tabbar", tabBarStyle);
        styleMap.put("aboutform", aboutFormStyle);
        styleMap.put("brandimageitem", brandImageItemStyle);
        styleMap.put("picrecorderimgitem", picRecorderImgItemStyle);
        styleMap.put("rightcommand", rightCommandStyle);
        styleMap.put("focused", focusedStyle);
        styleMap.put("titleitemnobackground", titleItemNoBackgroundStyle);
        styleMap.put("titlemedium", titleMediumStyle);
        styleMap.put("subtitletextstyle", subtitleTextStyle);
        styleMap.put("paragraph", paragraphStyle);
        styleMap.put("advtickerfocused", advTickerFocusedStyle);
        styleMap.put("advinvisible", advInvisibleStyle);
        styleMap.put("advvisible", advVisibleStyle);
        styleMap.put("advlinksinvisible", advLinksInvisibleStyle);
        styleMap.put("advlinksvisible", advLinksVisibleStyle);
        styleMap.put("invisible", invisibleStyle);
        styleMap.put("visible", visibleStyle);
        styleMap.put("detaillabel", detailLabelStyle);
        styleMap.put("detailseparator", detailSeparatorStyle);
        styleMap.put("listitem", listItemStyle);
        styleMap.put("p", pStyle);
        styleMap.put("form", formStyle);
        styleMap.put("list", listStyle);
        styleMap.put("buttonlongfocused", buttonLongFocusedStyle);
        styleMap.put("choiceitemfocused", choiceItemFocusedStyle);
        styleMap.put("choiceitemchecked", choiceItemCheckedStyle);
        styleMap.put("exclusivechoiceitemfocused", exclusiveChoiceItemFocusedStyle);
        styleMap.put("exclusivechoiceitemchecked", exclusiveChoiceItemCheckedStyle);
        styleMap.put("browserbuttonfocused", browserButtonFocusedStyle);
        styleMap.put("browserbuttonlongfocused", browserButtonLongFocusedStyle);
        styleMap.put("browserlinkfocused", browserLinkFocusedStyle);
        styleMap.put("browserimglinkfocused", browserImgLinkFocusedStyle);
        styleMap.put("browsericonlinkfocused", browserIconLinkFocusedStyle);
        styleMap.put("browsermsgitemlinkfocused", browserMsgItemLinkFocusedStyle);
        styleMap.put("messageheadlinehover", messageHeadlineHoverStyle);
        styleMap.put("messageheadlinestarhover", messageHeadlineStarHoverStyle);
        styleMap.put("messagetexthover", messageTextHoverStyle);
        styleMap.put("browserfileinputbuttoncontainerfocused", browserFileInputButtonContainerFocusedStyle);
        styleMap.put("browserfileinputbuttonfocused", browserFileInputButtonFocusedStyle);
        styleMap.put("browsertitle1focused", browserTitle1FocusedStyle);
        styleMap.put("browsericontitle1focused", browserIconTitle1FocusedStyle);
        styleMap.put("browsertitle2focused", browserTitle2FocusedStyle);
        styleMap.put("browseroptionitemfocused", browserOptionItemFocusedStyle);
        styleMap.put("browserfakeitemfocused", browserFakeItemFocusedStyle);
        styleMap.put("browsertablefocused", browserTableFocusedStyle);
        styleMap.put("advfocused", advFocusedStyle);
        styleMap.put("advcontainerfocused", advContainerFocusedStyle);
        styleMap.put("advbannerfocused", advBannerFocusedStyle);
        styleMap.put("advimglinkcontainerfocused", advImgLinkContainerFocusedStyle);
        styleMap.put("fisheyelistfocused", fisheyeListFocusedStyle);
        styleMap.put("fisheyelisticonlabel", fisheyeListIconLabelStyle);
        styleMap.put("gridlistfocused", gridListFocusedStyle);
        styleMap.put("gridlisticonfocused", gridListIconFocusedStyle);
        styleMap.put("iconlistfocused", iconListFocusedStyle);
        styleMap.put("iconlisttworowsiconhover", iconListTwoRowsIconHoverStyle);
        styleMap.put("iconlisticonfocused", iconListIconFocusedStyle);
        styleMap.put("advinlinecontainerfocused", advInlineContainerFocusedStyle);
        styleMap.put("inlinecontainerfocused", inlineContainerFocusedStyle);
        styleMap.put("smalliconfocused", smallIconFocusedStyle);
        styleMap.put("smallicondarkfontfocused", smallIconDarkFontFocusedStyle);
        styleMap.put("smalliconwrappedfocused", smallIconWrappedFocusedStyle);
        styleMap.put("detailcontainerfocused", detailContainerFocusedStyle);
        styleMap.put("detailtitlecontainerfocused", detailTitleContainerFocusedStyle);
        styleMap.put("detailtitlefocused", detailTitleFocusedStyle);
        styleMap.put("detaillinkfocused", detailLinkFocusedStyle);
        styleMap.put("detailheaderfocused", detailHeaderFocusedStyle);
        styleMap.put("detailsubheaderfocused", detailSubHeaderFocusedStyle);
        styleMap.put("gifspritefocused", gifSpriteFocusedStyle);
        styleMap.put("menuitemfocused", menuItemFocusedStyle);
        styleMap.put("labelfocused", labelFocusedStyle);
        styleMap.put("treefileitemfocused", treeFileItemFocusedStyle);
        styleMap.put("buttonfocused", buttonFocusedStyle);
        styleMap.put("memorynodeitemfocused", memoryNodeItemFocusedStyle);
        styleMap.put("titlecontainernonfullscreenlabel", titleContainerNonFullscreenLabelStyle);
        styleMap.put("labeltitle", labelTitleStyle);
        styleMap.put("gaugespritefocused", gaugeSpriteFocusedStyle);
        styleMap.put("labeltextfield", labelTextFieldStyle);
        styleMap.put("searchitemiconfocused", searchItemIconFocusedStyle);
        styleMap.put("sdcardnodeitemfocused", sdcardNodeItemFocusedStyle);
        styleMap.put("alertgaugehover", alertGaugeHoverStyle);
        styleMap.put("treefolderitemfocused", treeFolderItemFocusedStyle);
        styleMap.put("audioplayertitle", audioPlayerTitleStyle);
        styleMap.put("labeltextfieldhover", labelTextFieldHoverStyle);
        styleMap.put("checkboxitemfocused", checkboxItemFocusedStyle);
        styleMap.put("picviewerimgitemfocused", picViewerImgItemFocusedStyle);
        styleMap.put("audioplayericonfocused", audioPlayerIconFocusedStyle);
        styleMap.put("alerttitlestyle", alertTitleStyle);
        styleMap.put("browserchoicegrouppopupfocused", browserChoiceGroupPopupFocusedStyle);
        styleMap.put("horizontalchoicefocused", horizontalChoiceFocusedStyle);
        styleMap.put("browserinputfocused", browserInputFocusedStyle);
        styleMap.put("browserfileinputfocused", browserFileInputFocusedStyle);
        styleMap.put("browseroptionfocused", browserOptionFocusedStyle);
        styleMap.put("fisheyelisticonfocused", fisheyeListIconFocusedStyle);
        styleMap.put("detailtitle", detailTitleStyle);
        styleMap.put("textfieldfocused", textFieldFocusedStyle);
        styleMap.put("textfieldnativefocused", textFieldNativeFocusedStyle);
        styleMap.put("searchitemtextfieldfocused", searchItemTextFieldFocusedStyle);
        styleMap.put("labelnewlineafter", labelNewlineAfterStyle);
        styleMap.put("checkboxfocused", checkboxFocusedStyle);
        styleMap.put("detailtextfocused", detailTextFocusedStyle);
        styleMap.put("detailtextleftfocused", detailTextLeftFocusedStyle);
        styleMap.put("detailimagefocused", detailImageFocusedStyle);
        styleMap.put("filesystemtreeitem", fileSystemTreeItemStyle);
        styleMap.put("picrecorderform", picRecorderFormStyle);
        styleMap.put("browserchoicegrouppopup", browserChoiceGroupPopupStyle);
        styleMap.put("gaugemessagesplash", gaugeMessageSplashStyle);
        styleMap.put("browserfileinput", browserFileInputStyle);
        styleMap.put("button", buttonStyle);
        styleMap.put("browseroptionitem", browserOptionItemStyle);
        styleMap.put("browsericonlink", browserIconLinkStyle);
        styleMap.put("titlecontainernonfullscreen", titleContainerNonFullscreenStyle);
        styleMap.put("alert", alertStyle);
        styleMap.put("detailheader", detailHeaderStyle);
        styleMap.put("memorynodeitem", memoryNodeItemStyle);
        styleMap.put("picviewerform", picViewerFormStyle);
        styleMap.put("checkboxitem", checkboxItemStyle);
        styleMap.put("textarea", textAreaStyle);
        styleMap.put("exclusivechoice", exclusiveChoiceStyle);
        styleMap.put("detaillink", detailLinkStyle);
        styleMap.put("audioplayerform", audioPlayerFormStyle);
        styleMap.put("gaugesprite", gaugeSpriteStyle);
        styleMap.put("browseroption", browserOptionStyle);
        styleMap.put("messagetext", messageTextStyle);
        styleMap.put("labeltext", labelTextStyle);
        styleMap.put("treerootitem", treeRootItemStyle);
        styleMap.put("labelnotextwrap", labelNoTextWrapStyle);
        styleMap.put("advcontainer", advContainerStyle);
        styleMap.put("textfieldnative", textFieldNativeStyle);
        styleMap.put("browserfakeitem", browserFakeItemStyle);
        styleMap.put("audioplayericon", audioPlayerIconStyle);
        styleMap.put("browsertable", browserTableStyle);
        styleMap.put("menuitem", menuItemStyle);
        styleMap.put("browserimglink", browserImgLinkStyle);
        styleMap.put("browserfileinputbutton", browserFileInputButtonStyle);
        styleMap.put("messageheadline", messageHeadlineStyle);
        styleMap.put("exclusivechoiceitem", exclusiveChoiceItemStyle);
        styleMap.put("treefolderitem", treeFolderItemStyle);
        styleMap.put("videoplayerform", videoPlayerFormStyle);
        styleMap.put("gifsprite", gifSpriteStyle);
        styleMap.put("choiceitem", choiceItemStyle);
        styleMap.put("treefileitem", treeFileItemStyle);
        styleMap.put("picviewerimgitem", picViewerImgItemStyle);
        styleMap.put("searchitemicon", searchItemIconStyle);
        styleMap.put("sdcardnodeitem", sdcardNodeItemStyle);
        styleMap.put("searchitemtextfield", searchItemTextFieldStyle);
        styleMap.put("browserfileinputbuttoncontainer", browserFileInputButtonContainerStyle);
        styleMap.put("adv", advStyle);
        styleMap.put("gaugemessage", gaugeMessageStyle);
        styleMap.put("browserinput", browserInputStyle);
        styleMap.put("browserlink", browserLinkStyle);
        styleMap.put("alertgauge", alertGaugeStyle);
        styleMap.put("alertgaugesplash", alertGaugeSplashStyle);
        styleMap.put("htmlbrowseralert", htmlBrowserAlertStyle);
        styleMap.put("checkbox", checkboxStyle);
        styleMap.put("horizontalchoice", horizontalChoiceStyle);
        styleMap.put("label", labelStyle);
        styleMap.put("browserinputfoc", browserInputFocStyle);
        styleMap.put("buttonlong", buttonLongStyle);
        styleMap.put("browserbutton", browserButtonStyle);
        styleMap.put("browserbuttonlong", browserButtonLongStyle);
        styleMap.put("browsermsgitemlink", browserMsgItemLinkStyle);
        styleMap.put("messageheadlinestar", messageHeadlineStarStyle);
        styleMap.put("browsertitle1", browserTitle1Style);
        styleMap.put("browsericontitle1", browserIconTitle1Style);
        styleMap.put("browsertitle2", browserTitle2Style);
        styleMap.put("advbanner", advBannerStyle);
        styleMap.put("advtextlink", advTextLinkStyle);
        styleMap.put("advimglink", advImgLinkStyle);
        styleMap.put("advimglinkcontainer", advImgLinkContainerStyle);
        styleMap.put("fisheyelist", fisheyeListStyle);
        styleMap.put("fisheyelisticon", fisheyeListIconStyle);
        styleMap.put("gridlist", gridListStyle);
        styleMap.put("gridlisticon", gridListIconStyle);
        styleMap.put("iconlist", iconListStyle);
        styleMap.put("iconlisttworowsicon", iconListTwoRowsIconStyle);
        styleMap.put("iconlisticon", iconListIconStyle);
        styleMap.put("advinlinecontainer", advInlineContainerStyle);
        styleMap.put("inlinecontainer", inlineContainerStyle);
        styleMap.put("labellist", labelListStyle);
        styleMap.put("smallicon", smallIconStyle);
        styleMap.put("smallicondarkfont", smallIconDarkFontStyle);
        styleMap.put("smalliconwrapped", smallIconWrappedStyle);
        styleMap.put("detailcontainer", detailContainerStyle);
        styleMap.put("detailtitlecontainer", detailTitleContainerStyle);
        styleMap.put("detailtext", detailTextStyle);
        styleMap.put("detailtextleft", detailTextLeftStyle);
        styleMap.put("detailimage", detailImageStyle);
        styleMap.put("detailsubheader", detailSubHeaderStyle);
        styleMap.put("textfield", textFieldStyle);
        // Hashtable.put on an existing key replaces the earlier value. The same objects go back
        // under the same names here, so lookups return what they did after the first puts.
        styleMap.put("textfield", textFieldStyle);
        styleMap.put("listitem", listItemStyle);
        styleMap.put("p", pStyle);
        styleMap.put("form", formStyle);
        styleMap.put("list", listStyle);
    }

    /**
     * Returns a cached image when one exists for path. Otherwise it loads from the classpath and,
     * when that load fails and a language is set, retries under "/" + language + path. For path
     * "/button-bg.png" and language "de", the second try is "/de/button-bg.png". The image is
     * cached under the original path only when caching is true. A failed retry, or a failed first
     * load with no language set, reaches the caller as createImage's IOException.
     */
    public static Image loadImage(String path, boolean caching) throws IOException
    {
        try
        {
            Image image;
            // The cache check runs before any load, so an image cached by an earlier caching call
            // is returned even when this call passes caching false. While imageCache is still
            // null, every call goes to createImage.
            if(imageCache != null && (image = (Image)imageCache.get(path)) != null)
                return image;
            try
            {
                image = javax.microedition.lcdui.Image.createImage(path);
            }
            catch(IOException e)
            {
                // Only an IOException leads to the retry. A null or empty
                // LocalizedStrings.language rethrows the original exception unchanged.
                if(LocalizedStrings.language != null && LocalizedStrings.language.length() != 0)
                    image = javax.microedition.lcdui.Image.createImage(new StringBuffer().append("/").append(LocalizedStrings.language).append(path).toString());
                else
                    throw e;
            }
            // The table is created lazily here, so callers that never ask for caching never
            // allocate it.
            if(caching)
            {
                if(imageCache == null)
                    imageCache = new Hashtable();
                // Keyed by the path as passed, not by the language-prefixed path that may actually
                // have supplied the image.
                imageCache.put(path, image);
            }
            return image;
        }
        catch(Throwable t)
        {
            // Every Throwable, checked or not, is rethrown unchanged through sneakyThrow. The
            // throw keyword only tells the compiler that this path ends, since sneakyThrow never
            // returns.
            throw sneakyThrow(t);
        }
    }

    /**
     * Tries the name exactly, then its lowercase form. Every name put by registerStyles is
     * lowercase, so "ActivationForm" misses first and then matches "activationform". It returns
     * null when neither form is found, with no default fallback, unlike resolveStyle and
     * findStyle. A null name makes Hashtable.get throw NullPointerException.
     */
    public static Attributes getStyle(String styleName)
    {
        Attributes attr = (Attributes)styleMap.get(styleName);
        if(attr == null)
            attr = (Attributes)styleMap.get(styleName.toLowerCase());
        return attr;
    }

    /**
     * Returns the live table, not a copy. Entries added or removed by callers immediately affect
     * getStyle, resolveStyle and findStyle. The table also holds the composite keys resolveStyle
     * has cached.
     */
    public static Hashtable getStyleMap()
    {
        return styleMap;
    }

    /**
     * Works out an item's style from its owner screen's name, its parent's name and its own
     * styleName. Items one or two levels deep build a composite cache key, "screen>style" or
     * "screen>parent>style". A hit returns at once; otherwise looser keys are tried, then the bare
     * style name, then defaultStyle, and the result is stored under the composite key. Deeper
     * items skip composite keys. Because the first answer is cached, a style registered later
     * under a looser key is not seen for a combination already resolved.
     */
    public static Attributes resolveStyle(Item item)
    {
        // An item without an owner screen gets defaultStyle, and nothing is cached.
        if(item.owner == null)
            return defaultStyle;
        String styleName = item.styleName;
        String screenName = item.owner.name;
        Attributes attr = null;
        // StringBuffer.append(String) writes the text "null" for a null reference. A null screen
        // name or styleName therefore becomes part of each key as that text rather than failing.
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(screenName);
        String key;
        // Top-level item. For screen "loginform" and style "button", the tries are
        // "loginform>button", then "loginform button", then "button". The answer, buttonStyle, is
        // cached as "loginform>button", so the next call returns at the first get.
        if(item.parent == null)
        {
            buffer.append('>').append(styleName);
            key = buffer.toString();
            Attributes cached;
            if((cached = (Attributes)styleMap.get(key)) != null)
                return cached;
            // Only the space-joined form is tried for top-level items; the "*" and parent-based
            // forms apply only to second-level items.
            attr = (Attributes)styleMap.get(new StringBuffer().append(screenName).append(" ").append(styleName).toString());
        }
        else if(item.parent.parent == null)
        {
            // Second-level item. For screen "browserform", parent name "P" and style "label", the
            // keys tried in order are "browserform>P>label", "browserform label",
            // "browserform*label", "P>label", "P label", and finally "label" after this branch.
            String parentName;
            Item parent;
            // When the parent's styleName field is null, its getTypeName() supplies the name used
            // in the keys.
            if((parentName = (parent = item.parent).styleName) == null)
                parentName = parent.getTypeName();
            buffer.append('>').append(parentName).append('>').append(styleName);
            key = buffer.toString();
            Attributes cached;
            if((cached = (Attributes)styleMap.get(key)) != null)
                return cached;
            String key2 = new StringBuffer().append(screenName).append(" ").append(styleName).toString();
            // Each looser key is tried only when the previous lookup returned null; the first
            // non-null entry wins.
            if((attr = (Attributes)styleMap.get(key2)) == null)
            {
                String key3 = new StringBuffer().append(screenName).append("*").append(styleName).toString();
                if((attr = (Attributes)styleMap.get(key3)) == null)
                {
                    String key4 = new StringBuffer().append(parentName).append(">").append(styleName).toString();
                    if((attr = (Attributes)styleMap.get(key4)) == null)
                    {
                        String key5 = new StringBuffer().append(parentName).append(" ").append(styleName).toString();
                        attr = (Attributes)styleMap.get(key5);
                    }
                }
            }
        }
        else
        {
            // Items nested deeper than two levels get no cache key. They are looked up by bare
            // style name on every call, and nothing is stored for them.
            key = null;
        }
        // Reached when no screen- or parent-qualified key matched. A null styleName skips the bare
        // lookup, which Hashtable.get would reject, and falls straight to defaultStyle.
        if(attr == null)
        {
            if(styleName != null)
                attr = (Attributes)styleMap.get(styleName);
            if(attr == null)
                attr = defaultStyle;
        }
        // Caches whatever was chosen, defaultStyle included, under the composite key in styleMap
        // itself. Once the static initializer has run, attr is non-null at this point.
        if(key != null && attr != null)
            styleMap.put(key, attr);
        return attr;
    }

    /**
     * Looks a screen up by its exact name only, with no lowercase retry and no caching, and
     * returns defaultStyle on a miss. For a screen named "loginform" it returns loginFormStyle. A
     * null name makes Hashtable.get throw NullPointerException.
     */
    public static Attributes findStyle(BaseScreen screen)
    {
        Attributes attr = (Attributes)styleMap.get(screen.name);
        if(attr == null)
            return defaultStyle;
        else
            return attr;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased at run time, so the original Throwable is thrown
        // as it is, and the declared RuntimeException return is never produced.
        throw (T)thrown;
    }

    /**
     * Runs once, when the class is first used. Shared widgets come first because the builders read
     * focusBackground, menuBackground, separatorBackground, nodeIconBorder, titleIcon and
     * titleGradientPair. styleMap comes next, since registerStyles writes into it. Then the three
     * builders run in order, and the commands are built last.
     */
    static 
    {
        // Font.getFont takes face, style and size. Here 64 is Font.FACE_PROPORTIONAL; style 0 is
        // STYLE_PLAIN, 1 is STYLE_BOLD and 3 is bold with italic; size 0 is SIZE_MEDIUM, 8 is
        // SIZE_SMALL and 16 is SIZE_LARGE.
        Font.getFont(64, 0, 8);
        Font.getFont(64, 0, 0);
        Font.getFont(64, 1, 0);
        Font.getFont(64, 1, 0);
        Font.getFont(64, 1, 0);
        Font.getFont(64, 0, 8);
        Font.getFont(64, 1, 0);
        Font.getFont(64, 1, 16);
        Font.getFont(64, 1, 0);
        Font.getFont(64, 3, 0);
        Font.getFont(64, 0, 8);
        Font.getFont(64, 0, 0);
        Font.getFont(64, 1, 0);
        Font.getFont(64, 1, 8);
        Font.getFont(64, 1, 8);
        Font.getFont(64, 1, 8);
        Font.getFont(64, 1, 8);
        new ColorFill(new ColorSpec(0x83080, false));
        // The anchor argument Graphics.BOTTOM | Graphics.RIGHT evaluates to 32 | 8 = 40.
        subtitleLabel = new LabelItem("", "subtitleTextStyle", -1, Graphics.BOTTOM | Graphics.RIGHT, -2, 2);
        titleGradient = new VerticalGradientLine(0xffffff, 0x83080, 0, 18, 75, true);
        new ColorFill(new ColorSpec(0xf88e03, false));
        // Must be set before initStyles runs. focusedStyle and three link focused styles in that
        // method read this field while they are constructed.
        focusBackground = new RoundedHighlight(0xaaffffff, 12, 12);
        new HorizontalGradientLine(0xffffff, 0xeaeaea, 0, 40, 100, true);
        // Must be set before initStyles, which hands this instance to menuStyle, audioPlayerStyle
        // and actionSheetStyle.
        menuBackground = new HorizontalGradientLine(0xe8e8e8, 0x909090, 0, 0, 100, true);
        separatorBackground = new SolidFill(0xb4ffffff);
        new RoundRectFill(0xf88e03, 12, 12);
        // The title icon reaches titleStyle and titleMediumStyle through titleGradientPair's companion
        // pair built in those two styles. Both styles therefore draw the same ImageCell instance.
        titleIcon = new ImageCell(-1, "/velsator_title_icon.png", 6, 5, 2);
        // Must follow the assignments of subtitleLabel and titleGradient, because the pair captures
        // both references when it is built. The pair itself is shared by titleStyle and
        // titleMediumStyle.
        titleGradientPair = new PairElement(subtitleLabel, titleGradient);
        // Read by initMoreStyles for the two focused node styles and smallIconWrappedFocusedStyle,
        // so it too must be set before the builders run.
        nodeIconBorder = new RoundRectBorder(0x83080, 2, 12, 12);
        fallbackBackground = null;
        fallbackBorder = null;
        // Initial capacity 242. Hashtable grows on its own as registerStyles fills it and
        // resolveStyle adds cached composite keys.
        styleMap = new Hashtable(242);
        // initMoreStyles reads styles built by initStyles, and registerStyles reads styles from
        // both, so these three calls cannot be reordered.
        initStyles();
        initMoreStyles();
        registerStyles();
        // Built after every style, so LocalizedStrings is consulted only once the theme is
        // complete. Both commands use priority 2.
        okCommand = new Command2(LocalizedStrings.getString(196), Command.OK, 2);
        cancelCommand = new Command2(LocalizedStrings.getString(189), Command.CANCEL, 2);
    }
}
