package app.radio;

/**
 * Where IconBinder takes its icons from. IconTheme is the one implementation, and IconBinder casts
 * to it for the look-up.
 */
public interface IconSource {
}
