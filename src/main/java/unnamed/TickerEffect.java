package unnamed;

/**
 * The text effect of the advertisement ticker styles. It marks their text as ticker text and adds
 * no settings of its own.
 */
public final class TickerEffect extends BaseTextStyle {
}
